/*
 * Tests the contact tab rows: phone call, LINE, a social link, version, the developer screen and
 * credits. Each is checked through the intents Phone records in events or through the texts on
 * screen.
 */
package com.calsatia.chinhuaheng.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calsatia.chinhuaheng.AppTestBase;

import org.junit.Test;

public class ContactTest extends AppTestBase {

    @Test
    public void callAsksThenNeedsThePermission() throws Exception {
        // The call row first shows a confirmation dialog with the shop's number.
        open("ติดต่อเรา", "โทรศัพท์");
        assertShows("โทรหาร้าน", "021234567");
        // Without CALL_PHONE, confirming shows a denial toast and nothing is handed to another
        // app.
        phone.tap("โทร");
        assertShows("toast: Call Permission deny");
        assertTrue(phone.events.isEmpty());

        // After the permission is granted, the same steps produce a CALL intent with a tel: URI.
        phone.grant("CALL_PHONE");
        phone.tap("โทรศัพท์");
        phone.tap("โทร");
        assertEquals("[opens: android.intent.action.CALL tel:021234567]", phone.events.toString());
    }

    @Test
    public void lineAsksThenOpensTheProfile() throws Exception {
        open("ติดต่อเรา", "LINE");
        assertShows("เพิ่มเพื่อนทาง LINE", "examplegoldshop");
        // Confirming opens the LINE profile for the shown ID as a plain VIEW intent.
        phone.tap("ตกลง");
        assertEquals("[opens: android.intent.action.VIEW http://line.me/ti/p/~examplegoldshop]", phone.events.toString());
    }

    @Test
    public void socialRowOpensInTheBrowser() throws Exception {
        open("ติดต่อเรา", "Twitter");
        assertEquals("[opens: android.intent.action.VIEW https://mobile.twitter.com/examplegoldshop]", phone.events.toString());
    }

    @Test
    public void versionRowShowsNameAndCode() throws Exception {
        open("ติดต่อเรา");
        // The version appears as the name followed by the code in brackets.
        assertShows("เวอร์ชัน", "2.3 (24)");
    }

    @Test
    public void developerRowsSendMailAndOpenTheLinks() throws Exception {
        open("ติดต่อเรา", "About Developer");
        assertTrue(phone.top() instanceof DevActivity);
        assertShows("About Developer", "Contact & Report");
        phone.tap("Contact & Report");
        // A chooser wrapping a SEND intent with the mail type, To, CC and subject, in the layout
        // that Phone.describe produces.
        assertEquals("[opens: android.intent.action.CHOOSER android.intent.action.SEND message/rfc822"
                + " to=[developer@dev.example] cc=[pr@goldshop.example] subject=[Contact & Report] Gold Shop Application]",
                phone.events.toString());
        phone.tap("Reference");
        // contains is used here because events still holds the mail entry from the earlier tap.
        assertTrue(phone.events.contains("opens: android.intent.action.VIEW http://dev.example/reference"));
    }

    @Test
    public void creditsRowOpensCredits() throws Exception {
        open("ติดต่อเรา", "Credits");
        assertTrue(phone.top() instanceof CreditActivity);
        assertShows("Credits");
        phone.back();
        assertTrue(phone.top() instanceof com.calsatia.chinhuaheng.main.BaseActivity);
    }
}
