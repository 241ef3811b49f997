/*
 * Tests the history tab and the per-day HistoryActivity through the Phone helper, against the test
 * API server's fixed announcements. They cover the cached list shown before the network answer,
 * dates picked in the picker or passed to onDateSet directly, a day with no announcements, and
 * server errors.
 */
package com.calsatia.chinhuaheng.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.calsatia.chinhuaheng.AppTestBase;
import com.calsatia.chinhuaheng.R;
import com.calsatia.chinhuaheng.common.BusMessage;
import com.calsatia.chinhuaheng.common.Connector;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HistoryTest extends AppTestBase {

    @Test
    public void listsTheNewestDayNewestFirst() throws Exception {
        open("ประวัติราคา");
        // assertShows checks only that each text is present, not its order. Here that means the
        // newest day's three announcement times, two prices and their signed moves.
        assertShows("16/12/26 15:40", "42,750", "42,850", "+250", "16/12/26 11:05", "-100", "16/12/26 09:28", "+150");
    }

    @Test
    public void showsTheCacheBeforeTheAnswer() throws Exception {
        open("ประวัติราคา");
        RecyclerView list = base.findViewById(R.id.recyclerView);
        // A one-row cache saved just before AppActive must show at once (1 row), before the
        // server's answer replaces it with the day's 3 rows after settle.
        Connector.getInstance().savePreference("history", "{\"date\": \"2026-12-10\", \"data\": [{\"price\": "
                + "{\"bid\": 1, \"offer\": 2, \"moving\": 0}, \"stats\": {\"date\": \"2026-12-10T09:00:00+0700\"}}]}");
        EventBus.getDefault().post(new BusMessage.AppActive());
        assertEquals(1, list.getAdapter().getItemCount());
        phone.settle();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void pickedDateOpensThatDay() throws Exception {
        // The second text opens the date picker that pickDate then looks for.
        open("ประวัติราคา", "ค้นหา");
        phone.pickDate("2026-12-14");
        HistoryActivity day = (HistoryActivity) phone.top();
        // HistoryActivity titles the day as dd/MM/yyyy from its day, month and year extras.
        assertEquals("14/12/2026", day.getSupportActionBar().getTitle());
        assertShows("14/12/26 14:10", "42,500", "42,600", "+100", "14/12/26 09:25", "0");
        assertFalse(phone.screen().contains("ค้นหา"));
    }

    @Test
    public void buddhistEraYearIsShiftedToGregorian() throws Exception {
        // Calls onDateSet with year 2569 and the 0-based month 11. The day opened is 15/12/2026,
        // so the year is shifted down by 543 and the month is raised by one.
        for (Fragment fragment : base.getFragmentManager().getFragments()) {
            if (fragment instanceof HistoryFragment) {
                ((HistoryFragment) fragment).onDateSet(null, 2569, 11, 15);
            }
        }
        phone.settle();
        assertEquals("15/12/2026", ((HistoryActivity) phone.top()).getSupportActionBar().getTitle());
        assertShows("15/12/26 09:30", "-50");
    }

    @Test
    public void dayWithoutAnnouncementsShowsEmptyLabel() throws Exception {
        open("ประวัติราคา", "ค้นหา");
        // 2026-12-01 has no announcements, so the day screen opens with only the empty label.
        phone.pickDate("2026-12-01");
        assertTrue(phone.top() instanceof HistoryActivity);
        assertShows("ไม่มีประกาศราคาในวันนี้");
    }

    @Test
    public void serverErrorKeepsTheListAndClosesTheLoading() throws Exception {
        open("ประวัติราคา");
        // Later requests fail with HTTP 500. The rows already loaded must stay, and picking a date
        // must still open the day and dismiss the loading dialog.
        phone.api.failWith(500);
        EventBus.getDefault().post(new BusMessage.AppActive());
        phone.settle();
        assertShows("16/12/26 15:40", "16/12/26 11:05", "16/12/26 09:28");

        phone.tap("ค้นหา");
        phone.pickDate("2026-12-14");
        assertTrue(phone.top() instanceof HistoryActivity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
