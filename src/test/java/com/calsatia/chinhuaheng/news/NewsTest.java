/*
 * Tests the news tab: the listed titles and dates, the URL opened for a tapped item, and an empty
 * list when the server fails.
 */
package com.calsatia.chinhuaheng.news;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calsatia.chinhuaheng.AppTestBase;
import com.calsatia.chinhuaheng.common.Connector;

import org.junit.Test;

public class NewsTest extends AppTestBase {

    @Test
    public void listsNewsAndOpensATappedOne() throws Exception {
        open("ข่าว");
        assertShows("ราคาทองวันนี้ปรับขึ้น 250 บาท", "2026-12-16 15:45", "ร้านเปิดทำการวันหยุดปีใหม่",
                "2026-12-12 09:00", "แนวโน้มราคาทองสัปดาห์หน้า", "2026-12-10 18:30");
        phone.tap("ร้านเปิดทำการวันหยุดปีใหม่");
        // The tapped item has id 6, so its URL ends in "api/1.0/news/6".
        assertTrue(phone.events.contains("opens: android.intent.action.VIEW " + Connector.API_URL + "api/1.0/news/6"));
    }

    @Test
    public void serverErrorShowsNoRows() throws Exception {
        // Set before the tab opens, so the very first load fails and no row ever appears.
        phone.api.failWith(500);
        open("ข่าว");
        assertFalse(phone.screen().contains("ราคาทองวันนี้ปรับขึ้น 250 บาท"));
    }
}
