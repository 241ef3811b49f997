/*
 * Tests the products tab: categories and related articles, a category's product grid, the image
 * slides and detail screen with weight prices, a product that asks for a phone call, article
 * links, and server errors on each screen.
 */
package com.calsatia.chinhuaheng.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calsatia.chinhuaheng.AppTestBase;
import com.calsatia.chinhuaheng.common.Connector;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProductTest extends AppTestBase {

    @Test
    public void listsCategoriesAndArticles() throws Exception {
        open("สินค้า");
        // Category names and article titles appear under their two section headers.
        assertShows("หมวดหมู่สินค้า", "ทองคำแท่ง", "สร้อยคอ", "แหวน", "บทความที่เกี่ยวข้อง",
                "วิธีดูแลเครื่องประดับทองคำ", "ทองคำแท่งกับทองรูปพรรณต่างกันอย่างไร");
    }

    @Test
    public void categoryOpensItsGrid() throws Exception {
        // A category opens BrowseActivity, which lists each product's name and "SKU: " code.
        open("สินค้า", "ทองคำแท่ง");
        assertTrue(phone.top() instanceof BrowseActivity);
        assertShows("ทองคำแท่ง", "ทองคำแท่ง 1 บาท", "SKU: BAR-001", "ทองคำแท่ง 10 บาท", "SKU: BAR-010");
    }

    @Test
    public void productOpensSlidesAtItsIndexThenDetailWithPrices() throws Exception {
        open("สินค้า", "สร้อยคอ", "สร้อยคอลายโซ่");
        ImageSlide slides = (ImageSlide) phone.top();
        // The slides open at the tapped product's index. The counter shows position over total,
        // here "1/1".
        assertEquals(0, slides.viewPager.getCurrentItem());
        assertShows("1/1");
        phone.tap("รายละเอียด");
        assertTrue(phone.top() instanceof ProductDetailActivity);
        // Each weight row is paired with its price, formatted with thousands grouping and two
        // decimals, followed by the product's description line.
        assertShows("น้ำหนัก", "1 สลึง", "11,250.50", "2 สลึง", "22,300.00", "1 บาท", "44,350.00",
                "สร้อยคอลายโซ่ SKU: NCK-201   สร้อยคอทองคำ 96.5% ค่ากำเหน็จรวมแล้ว");
    }

    @Test
    public void needCallProductShowsOneAskRow() throws Exception {
        open("สินค้า", "ทองคำแท่ง", "ทองคำแท่ง 10 บาท");
        // The second bar product opens at index 1, and the counter shows "2/2".
        assertEquals(1, ((ImageSlide) phone.top()).viewPager.getCurrentItem());
        assertShows("2/2");
        phone.tap("รายละเอียด");
        assertShows("สอบถามราคาทางโทรศัพท์");
        // The detail list of this product has exactly four children, one of them the row asking to
        // call.
        assertEquals(4, ((android.view.ViewGroup) phone.top().findViewById(com.calsatia.chinhuaheng.R.id.recyclerView)).getChildCount());
    }

    @Test
    public void articleOpensInTheBrowser() throws Exception {
        open("สินค้า", "ทองคำแท่งกับทองรูปพรรณต่างกันอย่างไร");
        // The tapped article has id 16, so its VIEW URL ends in "api/1.0/article/16".
        assertTrue(phone.events.contains("opens: android.intent.action.VIEW " + Connector.API_URL + "api/1.0/article/16"));
    }

    @Test
    public void serverErrorLeavesTheRowsAndClosesTheLoading() throws Exception {
        // With the tab's first load failing, no category row appears.
        phone.api.failWith(500);
        open("สินค้า");
        assertFalse(phone.screen().contains("ทองคำแท่ง"));

        phone.api.failWith(0);
        phone.tap("ราคาทอง");
        phone.tap("สินค้า");
        phone.api.failWith(500);
        // The category request fails. BrowseActivity still opens, with its loading dialog closed
        // and no products listed.
        phone.tap("ทองคำแท่ง");
        assertTrue(phone.top() instanceof BrowseActivity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(phone.screen().contains("ทองคำแท่ง 1 บาท"));

        phone.back();
        phone.api.failWith(0);
        phone.tap("สร้อยคอ");
        phone.tap("สร้อยคอลายโซ่");
        phone.api.failWith(500);
        // The detail request fails. The detail screen still opens, with the loading dialog closed
        // and no weight rows.
        phone.tap("รายละเอียด");
        assertTrue(phone.top() instanceof ProductDetailActivity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(phone.screen().contains("น้ำหนัก"));
    }
}
