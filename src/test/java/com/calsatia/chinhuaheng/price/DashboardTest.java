/*
 * Tests the price tab's labels for the newest announcement, and that a failed reload keeps them.
 */
package com.calsatia.chinhuaheng.price;

import com.calsatia.chinhuaheng.AppTestBase;
import com.calsatia.chinhuaheng.common.BusMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

public class DashboardTest extends AppTestBase {

    @Test
    public void showsTheNewestAnnouncement() {
        // 2026-12-16 15:40, the third announcement of that day
        assertShows("16/12/26 15:40", "3", "+250", "44,300", "44,400", "42,750", "42,850", "42,700", "42,900",
                "42,950", "42,650", "44,250", "2,903", "41,900", "2,744", "17,370", "1,138", "2,669");
    }

    @Test
    public void serverErrorKeepsTheShownPrices() throws Exception {
        phone.api.failWith(500);
        // AppActive triggers a reload that fails. The earlier date, move and prices must stay on
        // screen.
        EventBus.getDefault().post(new BusMessage.AppActive());
        phone.settle();
        assertShows("16/12/26 15:40", "+250", "44,300", "44,400");
    }
}
