/*
 * Robolectric tests of the app's start through the AppHost rule. They cover a guest skipping
 * login, a stored login, a missing network, a newer served version, the login dialog and the home
 * button toggling the side menu. Each test starts with an id and password or with nulls, answers
 * the first dialog with alert_yes or alert_no, and checks the title, the screen text, the
 * preferences or the activity.
 */
package com.quavevik.highlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void newUserSkipsLoginIntoTheFreeLibrary() {
        host.start(null, null);
        // alert_yes on the start dialog skips login, so the guest lands in the Free Library.
        host.click(host.find(R.id.alert_yes));
        host.follow();
        assertEquals("Free Library", host.title());
        assertTrue(host.screen().contains("Sam and the Kite\n"));
        assertTrue(host.screen().contains("The Little Red Boat\n"));
    }

    @Test
    public void storedLoginOpensTheCoreLibraryOfTheMembersLevel() {
        host.start("demo", "demo1234").follow();
        // A stored login opens the core library at the member's level, Lv1 in the title, where A
        // Trip to the Moon is not listed.
        assertEquals("Core Library(Lv1)▲", host.title());
        assertTrue(host.screen().contains("Rain on the Farm\n"));
        assertTrue(host.screen().contains("Sam and the Kite\n"));
        assertTrue(!host.screen().contains("A Trip to the Moon"));
    }

    @Test
    public void withoutNetworkTheAlertClosesTheApp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the start shows an alert, and confirming it finishes the
        // activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        host.start(null, null);
        assertTrue(host.dialogText().contains("No network connection"));
        host.click(host.find(R.id.alert_yes));
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void aNewerServerVersionOffersTheUpdate() {
        AppHost.control("reset", "{}");
        // 1.0.1 is newer than the installed 1.0.0, so the start offers an update. Yes starts a
        // view intent and finishes the activity.
        AppHost.control("set", "{\"version\":\"1.0.1\"}");
        host.start(null, null, false);
        assertTrue(host.dialogText().contains("A new version is available"));
        host.click(host.find(R.id.alert_yes));
        assertEquals(Intent.ACTION_VIEW, shadowOf(host.activity).getNextStartedActivity().getAction());
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void theLoginDialogLogsInWithTheMembersPassword() {
        host.start(null, null);
        host.type(R.id.alert_edit_id, "demo");
        host.type(R.id.alert_edit_pass, "nope");
        // alert_no is the button that submits the typed ID and password.
        host.click(host.find(R.id.alert_no));
        assertTrue(host.dialogText().contains("The ID or the password is wrong"));
        // Confirming the error returns to the login dialog with the ID still typed, so only the
        // password is typed again; success stores ID in the preferences.
        host.click(host.find(R.id.alert_yes));
        host.type(R.id.alert_edit_pass, "demo1234");
        host.click(host.find(R.id.alert_no));
        host.follow();
        assertEquals("Core Library(Lv1)▲", host.title());
        assertEquals("demo", AppHost.prefs().getString("ID", ""));
    }

    @Test
    public void theHomeButtonOpensAndClosesTheSideMenu() {
        host.start("demo", "demo1234").follow();
        BaseActivity activity = (BaseActivity) host.activity;
        // The home item is added to the options menu, so onMenuItemSelected gets an item with
        // android.R.id.home. Selecting it opens sm, and selecting it again closes it.
        android.view.Menu menu = host.optionsMenu();
        android.view.MenuItem home = menu.add(0, android.R.id.home, 0, "Home");
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, home);
        host.run(500);
        assertTrue(activity.sm.isMenuShowing());
        assertEquals(android.view.View.VISIBLE, host.menuHeader(R.id.list).getVisibility());
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, home);
        host.run(500);
        assertTrue(!activity.sm.isMenuShowing());
    }
}
