/*
 * Tests the main activity: the start screen, the opening image popup, tab switching with page
 * titles and the action bar, and the reaction to a push message received while the app is open.
 */
package com.calsatia.chinhuaheng.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.calsatia.chinhuaheng.AppTestBase;
import androidx.recyclerview.widget.RecyclerView;

import com.calsatia.chinhuaheng.R;
import com.calsatia.chinhuaheng.common.Connector;
import com.calsatia.chinhuaheng.common.Model;
import com.calsatia.chinhuaheng.history.HistoryFragment;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class BaseActivityTest extends AppTestBase {

    @Test
    public void startsOnThePriceTabWithoutActionBar() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CHHApplication);
        // Page 0 is the price tab, the only page shown without an action bar.
        assertEquals(0, base.mViewPager.getCurrentItem());
        assertFalse(base.getSupportActionBar().isShowing());
    }

    @Test
    public void popupShowsTheImageAndClosesOnButtonOrImage() throws Exception {
        // A popup is already open right after start, before any tap.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        phone.tap("ปิด");
        assertFalse(popup.isShowing());

        // Loads the popup image from the test server's media path. settle waits for the download
        // before the dialog is checked.
        base.showPopup(phone.api.url() + "media/popup.png");
        phone.settle();
        popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.imageView).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void popupAnsweredAfterLeavingIsNotShown() throws Exception {
        phone.tap("ปิด");
        // checkPopup starts a request, and back finishes the activity before the answer is
        // handled. No dialog may be added after that.
        int shown = ShadowDialog.getShownDialogs().size();
        base.checkPopup();
        phone.back();
        assertTrue(base.isFinishing());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void tabsSetPageTitleAndActionBar() throws Exception {
        String[] titles = {"ราคาทอง", "ประวัติราคา", "สินค้า", "ข่าวสาร", "ติดต่อเรา"};
        // Tab labels start at page 1 and end on page 0, so with (i + 1) % 5 the last tap returns
        // to the price tab and hides the action bar again. Tab labels and page titles need not
        // match.
        String[] tabs = {"ประวัติราคา", "สินค้า", "ข่าว", "ติดต่อเรา", "ราคาทอง"};
        open();
        for (int i = 0; i < tabs.length; i++) {
            phone.tap(tabs[i]);
            int page = (i + 1) % 5;
            assertEquals(page, base.mViewPager.getCurrentItem());
            assertEquals(titles[page], base.getSupportActionBar().getTitle());
            assertEquals(page != 0, base.getSupportActionBar().isShowing());
        }
    }

    @Test
    public void foregroundPushPlaysTheAlertAndReloadsTheHistory() throws Exception {
        open("ประวัติราคา");
        // Empties both the shown list and the saved history cache, so any rows that appear after
        // the push must come from a new request.
        RecyclerView list = base.mAdapter.mHistoryFragment.getView().findViewById(R.id.recyclerView);
        ((HistoryFragment.HistoryAdapter) list.getAdapter()).setHistoryData(new ArrayList<Model.HistoryData>());
        Connector.getInstance().savePreference("history", "{\"data\": []}");
        phone.notifyPush();
        // The entry names the raw sound resource that Phone matched from the player's data source.
        assertTrue(phone.events.contains("plays: alert"));
        assertShows("16/12/26 15:40", "16/12/26 11:05", "16/12/26 09:28");
    }
}
