/*
 * Robolectric tests that drive the settings screens and the side menu through the AppHost rule;
 * JUnit builds a new instance, and so a new host, for every test. Each test starts as a guest or
 * as the stored member demo, picks side menu entries by position and taps buttons. It then checks
 * the action bar title, the screen text, the preferences or the JSON that AppHost.control returns
 * for state. Tests that change what control serves call reset first, so values set by an earlier
 * test are not seen.
 */
package com.quavevik.highlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** Settings, reading interests, payments, notices, the side menu's quick start and exit. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Side menu position of Settings for host.menuItem, as the title check after it confirms.
     * Other positions appear as plain numbers below, such as 10 for Notices.
     */
    private static final int SETTINGS = 9;

    @Rule
    public AppHost host = new AppHost();

    /**
     * A null id starts a guest with no password, and the start alert is confirmed with alert_yes,
     * which StartTest shows leads into the Free Library. Any other id logs in with demo1234 and no
     * alert is answered.
     */
    private void settings(String id) {
        host.start(id, id == null ? null : "demo1234");
        if (id == null) {
            host.click(host.find(R.id.alert_yes));
        }
        host.follow().menuItem(SETTINGS);
    }

    @Test
    public void settingsShowTheVersionAndAskAGuestToLogIn() {
        settings(null);
        assertEquals("Settings", host.title());
        assertEquals("1.0.0", ((TextView) host.find(R.id.text_version)).getText().toString());
        // A guest gets the same login prompt from all four buttons. Each prompt is confirmed
        // before the next tap, so every prompt is read on its own.
        for (int button : new int[] {R.id.ib_reading_interest, R.id.ib_mypage, R.id.ib_pay_info, R.id.ib_paylist_info}) {
            host.tap(host.find(button));
            assertTrue(host.dialogText().contains("Log in to use this."));
            host.click(host.find(R.id.alert_yes));
        }
        host.tap(host.find(R.id.ib_operation_guide));
        assertEquals("Operation Guide", host.title());
        assertTrue(host.screen().startsWith("Choose a library from the side menu."));
    }

    @Test
    public void theVersionScreenOffersTheNewerVersion() {
        // Reset drops what earlier tests told the control. The served version is then set to
        // v1.0.0, with a leading v, and the version screen must show it beside the installed
        // 1.0.0.
        AppHost.control("reset", "{}");
        AppHost.control("set", "{\"version\":\"v1.0.0\"}");
        host.start("demo", "demo1234", false).follow().menuItem(SETTINGS);
        host.tap(host.find(R.id.ib_version_info));
        assertEquals("Version", host.title());
        assertTrue(host.screen(), host.screen().contains("1.0.0\n") && host.screen().contains("v1.0.0\n"));
        host.tap(host.find(R.id.button_update_version));
        assertEquals(Intent.ACTION_VIEW, shadowOf(host.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theSubtitleSizeGoesToTheReadingScreen() {
        ReadingTest.openBook(host, "Listening");
        host.menuItem(SETTINGS);
        host.tap(host.find(R.id.ib_video_settings));
        // The large option stores 32 under SubtitleSize. getInt defaults to 0 here, so a missing
        // key fails the check.
        host.click(host.find(R.id.radio_large));
        assertEquals(32, AppHost.prefs().getInt("SubtitleSize", 0));
        // Position 6 shows donwload_listview. Reading the book from its popup must pick up the
        // stored size, and the English subtitle is checked for 32 within 0.1.
        host.menuItem(6);
        host.clickRow(R.id.donwload_listview, DownloadTest.BOOK);
        host.click(host.popupItem("Reading"));
        host.run(3000);
        assertEquals("Reading", host.title());
        assertEquals(32f, ((TextView) host.find(R.id.video_subtitle_en)).getTextSize(), 0.1f);
    }

    @Test
    public void readingInterestsAreLoadedChangedAndSavedOnLeaving() throws Exception {
        settings("demo");
        host.tap(host.find(R.id.ib_reading_interest));
        assertEquals("Reading Interests", host.title());
        ListView list = host.find(R.id.listview);
        // Row 0 starts with its 3 button checked. After 5 is clicked, the save below shows fiction
        // as 5 while non_fiction keeps 3.
        RadioButton fiction5 = list.getChildAt(0).findViewById(R.id.overall02_5);
        assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.overall02_3)).isChecked());
        fiction5.performClick();
        // Leaving with the back key triggers the save. Two seconds pass before the control's state
        // is read, which keeps the levels as strings per member id.
        host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.run(2000);
        JSONObject saved = new JSONObject(AppHost.control("state", "{}")).getJSONObject("interests").getJSONObject("demo");
        assertEquals("5", saved.getString("fiction"));
        assertEquals("3", saved.getString("non_fiction"));

        // Reopening shows 5 checked, so the screen loads the saved levels.
        host.tap(host.find(R.id.ib_reading_interest));
        list = host.find(R.id.listview);
        assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.overall02_5)).isChecked());
    }

    @Test
    public void productsAndThePaymentHistory() {
        settings("demo");
        host.tap(host.find(R.id.ib_pay_info));
        assertEquals("Payment", host.title());
        assertEquals(3, ((ListView) host.find(R.id.paylist)).getCount());
        host.menuItem(SETTINGS);
        host.tap(host.find(R.id.ib_paylist_info));
        // With no payments yet, the history button gives only a dialog, and confirming it leaves
        // Settings on screen.
        assertTrue(host.dialogText().contains("There are no payments yet."));
        host.click(host.find(R.id.alert_yes));
        assertEquals("Settings", host.title());

        // One Alipay payment is added for demo. The history then opens as a screen with its date
        // and shows the payment as 支付宝, not as the stored value.
        AppHost.control("member", "{\"id\":\"demo\",\"payments\":[{\"payment\":\"Alipay\",\"cost\":\"30\","
                + "\"account_info\":\"1-month study card\",\"account_date\":\"2026-12-01\",\"coupon_type\":\"C1\"}]}");
        host.tap(host.find(R.id.ib_paylist_info));
        assertEquals("Payment History", host.title());
        assertTrue(host.screen(), host.screen().contains("2026-12-01"));
        assertTrue(host.screen().contains("支付宝"));
    }

    @Test
    public void noticesOpenToTheirText() {
        settings(null);
        host.menuItem(10);
        assertEquals("Notices", host.title());
        assertTrue(host.screen().startsWith("Welcome to Highlights\n2026-11-02\nNew books this month\n2026-12-01\n"));
        ListView list = host.find(R.id.notice_listview);
        // Child 1 is the second notice, New books this month; one second lets its text load.
        host.click(list.getChildAt(1));
        host.run(1000);
        assertTrue(host.screen(), host.screen().contains("Rain on the Farm and A Trip to the Moon are in the core library."));
    }

    @Test
    public void theMenuHeaderOpensTheLastBook() {
        // After a Listening book is opened and picked again in the library at position 1, the read
        // header reopens the reading screen and the listen header opens Unscramble.
        ReadingTest.openBook(host, "Listening");
        host.menuItem(1);
        host.clickRow(R.id.library_listview, DownloadTest.BOOK);
        host.popupItem("Reading");
        host.click(host.menuHeader(R.id.menu_header_read01));
        host.run(4000);
        assertEquals("Reading", host.title());
        host.click(host.menuHeader(R.id.menu_header_listen01));
        host.run(4000);
        assertEquals("Unscramble", host.title());

        host.menuItem(5);
        host.clickRow(R.id.library_listview, "Sam and the Kite");
        host.click(host.popupItem("Reading"));
        host.click(host.find(R.id.alert_yes));
        host.run(4000);
        assertEquals("free", AppHost.prefs().getString("free", ""));
        // After the free book Sam and the Kite is read, the listen header opens Unscramble with
        // its text, ending in kite., so the header follows the book read last.
        host.click(host.menuHeader(R.id.menu_header_listen01));
        host.run(4000);
        assertEquals("Unscramble", host.title());
        assertTrue(host.screen().contains("kite.\n"));
    }

    @Test
    public void backOnALibraryAsksThenEndsTheApp() {
        settings(null);
        host.menuItem(5);
        host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.run(500);
        assertTrue(host.dialogText().contains("Quit Highlights?"));
        host.click(host.find(R.id.alert_yes));
        // Confirming the quit dialog kills the app's own process, which Robolectric records so the
        // test can check it.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
