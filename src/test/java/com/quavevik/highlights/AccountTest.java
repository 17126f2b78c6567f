/*
 * Robolectric tests that drive the app's account screens through AppHost, a JUnit rule that is set
 * up fresh for each test. Each test starts the app either logged out or with a stored login, types
 * into fields by id, taps buttons and lets the clock run. It then checks the dialog text, the
 * action bar title, the stored preferences or the member data held behind the server's control
 * endpoint.
 */
package com.quavevik.highlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login, logout, registration, finding the ID and password, my page, member info and level. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Side-menu position of the entry that leads to the login screen; tapping it while logged in
     * logs the member out first.
     */
    private static final int LOGIN = 11;
    @Rule
    public AppHost host = new AppHost();

    /**
     * Starts with no stored login, dismisses the launch dialog with its yes button, then follows
     * into the main activity.
     */
    private void loggedOut() {
        host.start(null, null);
        host.click(host.find(R.id.alert_yes));
        host.follow();
    }

    /**
     * Fills both fields and taps login; the 3000 ms run lets the request answer before the caller
     * reads the screen.
     */
    private void login(String id, String pw) {
        host.type(R.id.edit_text_id, id);
        host.type(R.id.edit_text_pass, pw);
        host.tap(host.find(R.id.button_login));
        host.run(3000);
    }

    @Test
    public void loginScreenLetsTheRightPasswordInOnly() {
        loggedOut();
        host.menuItem(LOGIN);
        assertEquals("Log In", host.title());
        login("demo", "wrong");
        // The same wrong-password text is matched again in the password test for the old password,
        // so both checks depend on one message.
        assertTrue(host.dialogText(), host.dialogText().contains("密码有误"));
        host.click(host.find(R.id.alert_yes));
        login("nobody", "demo1234");
        assertTrue(host.dialogText().contains("账号不存在"));
        host.click(host.find(R.id.alert_yes));
        // An empty ID and password get the same answer as an ID that does not exist, not a
        // separate empty-field message.
        login("", "");
        assertTrue(host.dialogText().contains("账号不存在"));
        host.click(host.find(R.id.alert_yes));
        login("demo", "demo1234");
        // A good login lands on the level 1 library and keeps the ID and a couponType of F in
        // preferences.
        assertEquals("Core Library(Lv1)▲", host.title());
        assertEquals("demo", AppHost.prefs().getString("ID", ""));
        assertEquals("F", AppHost.prefs().getString("couponType", ""));
    }

    @Test
    public void logoutClearsTheMemberAndShowsTheLoginScreen() {
        host.start("demo", "demo1234").follow();
        // The bookmark is made and confirmed under the stored login, before logging out.
        host.click(host.row(R.id.library_listview, "Rain on the Farm").findViewById(R.id.content_bookmark));
        host.click(host.find(R.id.alert_yes));
        host.menuItem(4);
        assertTrue(host.menu(), host.menu().contains("demo"));
        host.menuItem(LOGIN);
        assertEquals("Log In", host.title());
        // ID is removed, so the default "none" comes back. memberCode stays present but empty,
        // hence "" rather than "none".
        assertEquals("none", AppHost.prefs().getString("ID", "none"));
        assertEquals("", AppHost.prefs().getString("memberCode", "none"));
        // After logging in as a second member, the bookmark on the same book is accepted for that
        // member.
        login("mia", "mia12345");
        host.click(host.row(R.id.library_listview, "Rain on the Farm").findViewById(R.id.content_bookmark));
        assertTrue(host.dialogText().contains("My Library is updated."));
    }

    @Test
    public void registrationNeedsTheAgreementAndAFreeIdThenTheMemberCanLogIn() throws Exception {
        loggedOut();
        host.menuItem(LOGIN);
        host.tap(host.find(R.id.login_register));
        assertEquals("Agreement", host.title());
        assertTrue(host.screen().contains("Highlights membership terms"));
        host.tap(host.find(R.id.agree_ok));
        assertTrue(host.dialogText().contains("Agree to both terms"));
        host.click(host.find(R.id.alert_yes));
        ((CheckBox) host.find(R.id.check01)).setChecked(true);
        ((CheckBox) host.find(R.id.check02)).setChecked(true);
        // Both checkboxes were set directly with setChecked rather than tapped; with both ticked,
        // OK now passes.
        host.tap(host.find(R.id.agree_ok));
        assertEquals("Register", host.title());

        host.type(R.id.regi_edit_name, "Lin Mei");
        host.type(R.id.regi_edit_id, "demo");
        // The ID demo already exists on the server, so the ID check refuses it.
        host.tap(host.find(R.id.Btn_id_check));
        assertTrue(host.dialogText().contains("already taken"));
        host.click(host.find(R.id.alert_yes));
        host.type(R.id.regi_edit_id, "linmei");
        // Typing a new ID means the earlier check no longer counts, and OK is refused until the
        // new ID itself is checked.
        host.tap(host.find(R.id.regi_btn_ok));
        assertTrue(host.dialogText().contains("Check the ID first"));
        host.click(host.find(R.id.alert_yes));
        host.tap(host.find(R.id.Btn_id_check));
        assertTrue(host.dialogText().contains("available"));
        host.click(host.find(R.id.alert_yes));
        host.type(R.id.regi_edit_pw, "abc12");
        // The confirmation has only four characters, so the length rule reports before any
        // mismatch between the two fields.
        host.type(R.id.regi_edit_pw_check, "abc1");
        host.tap(host.find(R.id.regi_btn_ok));
        assertTrue(host.dialogText().contains("at least 5"));
        host.click(host.find(R.id.alert_yes));
        host.type(R.id.regi_edit_pw_check, "abc12");
        // Seven digits fail the 10-or-11-digit rule; the 11-digit number typed next passes.
        host.type(R.id.regi_edit_phone, "1380000");
        host.tap(host.find(R.id.regi_btn_ok));
        assertTrue(host.dialogText().contains("10 or 11 digits"));
        host.click(host.find(R.id.alert_yes));
        host.type(R.id.regi_edit_phone, "13812345678");
        host.tap(host.find(R.id.regi_btn_ok));
        assertTrue(host.dialogText().contains("Registration is complete"));
        host.click(host.find(R.id.alert_yes));
        // Reads the new member straight from the server state. The phone comes back grouped 3-4-4
        // with hyphens, the coupon type is F, and the coin count is "0" as text.
        JSONObject member = new JSONObject(AppHost.control("state", "{}")).getJSONObject("members").getJSONObject("linmei");
        assertEquals("138-1234-5678", member.getString("mobile"));
        assertEquals("F", member.getString("couponType"));
        assertEquals("0", member.getString("coin"));

        // Registration returns to the login screen, where the new password works at once.
        assertEquals("Log In", host.title());
        login("linmei", "abc12");
        assertEquals("Core Library(Lv1)▲", host.title());
    }

    /**
     * Takes the verification number the server generated for this ID from the server state, so the
     * test never needs to know it.
     */
    private static String sentNumber(String id) throws Exception {
        return new JSONObject(AppHost.control("state", "{}")).getJSONObject("codes").getString(id);
    }

    @Test
    public void findIdShowsTheIdForTheNumberSent() throws Exception {
        loggedOut();
        host.menuItem(LOGIN);
        host.tap(host.find(R.id.login_id_find));
        assertEquals("Find ID", host.title());
        host.type(R.id.edit_text_name, "Nobody");
        host.type(R.id.edit_text_phonenum, "13800001234");
        host.tap(host.find(R.id.Btn_id_auth));
        // No button dismisses this dialog; the clock just runs on. find still reaches the fields
        // underneath because it falls back to the activity.
        host.run(800);
        assertTrue(host.dialogText().contains("No member has this name"));
        host.run(1000);
        host.type(R.id.edit_text_name, "Demo Reader");
        host.tap(host.find(R.id.Btn_id_auth));
        // 2500 ms let the number be sent before it is read from the server state.
        host.run(2500);
        // A made-up number is refused before the real one is tried.
        host.type(R.id.edit_text_authnum, "000000x");
        host.tap(host.find(R.id.Btn_find_id));
        assertTrue(host.dialogText().contains("verification number is wrong"));
        host.click(host.find(R.id.alert_yes));
        host.type(R.id.edit_text_authnum, sentNumber("demo"));
        host.tap(host.find(R.id.Btn_find_id));
        assertTrue(host.dialogText().contains("demo"));
    }

    @Test
    public void findPasswordThenANewPasswordReplacesTheOldOne() throws Exception {
        loggedOut();
        host.menuItem(LOGIN);
        host.tap(host.find(R.id.login_pw_find));
        host.type(R.id.edit_text_id, "demo");
        // The phone is typed with hyphens here, while the ID search used plain digits; both forms
        // find the same member.
        host.type(R.id.edit_text_phonenum, "138-0000-1234");
        host.tap(host.find(R.id.Btn_pw_auth));
        host.run(2500);
        host.type(R.id.edit_text_authnum, sentNumber("demo"));
        host.tap(host.find(R.id.Btn_find_pw));
        host.type(R.id.change_pw01, "fresh99");
        host.type(R.id.change_pw02, "fresh98");
        host.click(host.find(R.id.change_btn));
        // A mismatch on this screen shows a toast rather than a dialog, hence ShadowToast.
        assertEquals("The two passwords differ.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        host.type(R.id.change_pw02, "fresh99");
        host.click(host.find(R.id.change_btn));
        assertTrue(host.dialogText().contains("new password is saved"));
        host.click(host.find(R.id.alert_yes));
        assertEquals("Log In", host.title());
        login("demo", "demo1234");
        // The old password now gets the wrong-password answer.
        assertTrue(host.dialogText().contains("密码有误"));
        host.click(host.find(R.id.alert_yes));
        login("demo", "fresh99");
        assertEquals("Core Library(Lv1)▲", host.title());
    }

    @Test
    public void myPageShowsTheMemberAndLeadsToChangingIt() {
        host.start("demo", "demo1234").follow();
        host.menuItem(9);
        host.tap(host.find(R.id.ib_mypage));
        assertEquals("My Page", host.title());
        for (String value : new String[] {"Demo Reader", "2015-03-04", "138-0000-1234", "Demo Parent"}) {
            // Each value is matched together with its line end, so it must be a whole shown text,
            // not part of one.
            assertTrue(host.screen().contains(value + "\n"));
        }
        host.tap(host.find(R.id.mypage_change));
        // The year spinner starts at the year of the stored birth date.
        assertEquals("2015", ((android.widget.Spinner) host.find(R.id.sp1)).getSelectedItem());
        host.type(R.id.regi_edit_pw, "demo1234");
        host.type(R.id.regi_edit_pw_check, "demo");
        host.type(R.id.regi_edit_phone, "13911112222");
        host.tap(host.find(R.id.regi_btn_ok));
        // Here the mismatch shows in a dialog, unlike the toast on the password-change screen.
        assertTrue(host.dialogText().contains("The two passwords differ."));
        host.click(host.find(R.id.alert_yes));
        host.type(R.id.regi_edit_pw_check, "demo1234");
        host.type(R.id.regi_edit_phone, "1391111");
        host.tap(host.find(R.id.regi_btn_ok));
        assertTrue(host.dialogText(), host.dialogText().contains("10 or 11 digits"));
        host.click(host.find(R.id.alert_yes));
        host.type(R.id.regi_edit_phone, "13911112222");
        host.type(R.id.regi_edit_pro_name, "Wang Fang");
        host.tap(host.find(R.id.regi_btn_ok));
        assertTrue(host.dialogText(), host.dialogText().contains("information is saved"));
        host.click(host.find(R.id.alert_yes));
        host.menuItem(9);
        host.tap(host.find(R.id.ib_mypage));
        // The reopened page shows the new number with hyphens and the new parent name, so the
        // change was kept.
        assertTrue(host.screen(), host.screen().contains("139-1111-2222"));
        assertTrue(host.screen().contains("Wang Fang"));
    }

    @Test
    public void theCoreTitleChangesTheReadingLevelAndReloadsTheList() {
        host.start("demo", "demo1234").follow();
        assertTrue(host.screen().contains("Rain on the Farm"));
        // The action bar's title view is looked up by the platform's own id name; clicking it
        // opens the level choice.
        host.click(host.activity.findViewById(android.content.res.Resources.getSystem().getIdentifier("action_bar_title", "id", "android")));
        ((android.widget.Spinner) host.find(R.id.spinner1)).setSelection(1);
        // Spinner item 1 stands for level 2, as the stored memberLevel shows below; the yes button
        // then confirms the change.
        host.run(500);
        host.click(host.find(R.id.alert_yes));
        assertTrue(host.dialogText().contains("information is saved"));
        assertEquals("2", AppHost.prefs().getString("memberLevel", ""));
        host.click(host.find(R.id.alert_yes));
        // 2000 ms let the list reload at the new level, and the reloaded list no longer contains
        // the level 1 book.
        host.run(2000);
        assertEquals("Core Library(Lv2)▲", host.title());
        assertTrue(host.screen(), host.screen().contains("A Trip to the Moon"));
        assertTrue(!host.screen().contains("Rain on the Farm"));
    }
}
