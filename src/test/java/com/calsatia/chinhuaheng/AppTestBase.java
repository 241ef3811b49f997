package com.calsatia.chinhuaheng;

import static org.junit.Assert.assertTrue;

import com.calsatia.chinhuaheng.main.BaseActivity;

import java.util.List;

import launcher.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app as the launcher does, on a tall screen so whole lists show, against the API
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public abstract class AppTestBase {

    protected Phone phone;
    protected BaseActivity base;

    @Before
    public void startApp() throws Exception {
        phone = new Phone();
        base = (BaseActivity) phone.start();
    }

    @After
    public void closeApp() {
        phone.close();
    }

    /** Closes the start popup, then taps each text in turn. */
    protected void open(String... texts) throws Exception {
        phone.tap("ปิด");
        for (String text : texts) {
            phone.tap(text);
        }
    }

    protected void assertShows(String... texts) {
        List<String> screen = phone.screen();
        for (String text : texts) {
            assertTrue(text + " not in " + screen, screen.contains(text));
        }
    }
}
