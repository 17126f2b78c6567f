/*
 * Exercises the library screens against the stub server: the core, intensive, extensive, free and
 * My Library lists, their sort options, search, the bookmark star and coins. Each test logs in
 * through the host rule, or stays logged out, and moves between screens with host.menuItem. It
 * reads results either from the rendered screen text or from the server's recorded state, which
 * state() fetches as JSON. Screens are compared as newline-joined text, so a section header such
 * as a letter, a level or a genre always appears on the line right before the first title of its
 * group.
 */
package com.quavevik.highlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The libraries, search, bookmarks and coins. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Rule
    public AppHost host = new AppHost();

    /**
     * Asks the stub's control channel for its whole state; members, bookmarks, unlocked, readlog
     * and grades are all read from this object.
     */
    private static JSONObject state() throws Exception {
        return new JSONObject(AppHost.control("state", "{}"));
    }

    @Test
    public void coreLibrarySortsIntoSectionsAndOffersTheStudyModes() {
        host.start("demo", "demo1234").follow();
        assertTrue(host.screen().startsWith("R\nRain on the Farm\n"));
        // The grade is set as the view's background resource, not as its image, so getDrawable is
        // null and the resource id tells which star is shown.
        ImageView grade = host.row(R.id.library_listview, "Rain on the Farm").findViewById(R.id.content_grade);
        assertNull(grade.getDrawable());
        assertEquals(R.drawable.icon_star3_on, shadowOf(grade.getBackground()).getCreatedFromResId());
        // Each sort option changes the header and the order: genre starts with Fiction, a
        // descending title sort starts with S, lexile with 150L, and subject with 100.
        host.option(R.id.library_genre);
        assertTrue(host.screen().startsWith("Fiction\nSam and the Kite\n"));
        host.option(R.id.library_title_down);
        assertTrue(host.screen().startsWith("S\nSam and the Kite\n"));
        host.option(R.id.library_lexile);
        assertTrue(host.screen().startsWith("150L\nSam and the Kite\n"));
        host.option(R.id.library_subject);
        assertTrue(host.screen().startsWith("100\n"));
        host.clickRow(R.id.library_listview, "Rain on the Farm");
        // For a member whose coupon opens the book, the popup lists the title and then the three
        // study modes.
        assertEquals("Rain on the Farm\nReading\nListening\nSpeaking\n", host.popupText());
    }

    @Test
    public void coreLibraryLoggedOutOffersLoginOrTheFreeLibrary() {
        // Logged out, the first dialog is answered yes; opening the core library then asks for a
        // log-in, and no leads to the Free Library.
        host.start(null, null);
        host.click(host.find(R.id.alert_yes));
        host.follow().menuItem(1);
        assertTrue(host.dialogText().contains("Log in to read this book."));
        host.click(host.find(R.id.alert_no));
        assertEquals("Free Library", host.title());
    }

    @Test
    public void intensiveLibrarySortsByDateAndKeepsVipBooksShut() {
        AppHost.control("reset", "{}");
        // With this coupon the intensive library opens Rain on the Farm, but A Trip to the Moon
        // shows the VIP dialog and no popup is built.
        AppHost.control("member", "{\"id\":\"demo\",\"couponType\":\"CN12\"}");
        host.start("demo", "demo1234", false).follow();
        host.menuItem(2);
        assertEquals("Intensive Library", host.title());
        host.option(R.id.library_date);
        assertTrue(host.screen().startsWith("2026-10-01\nRain on the Farm\n"));
        host.clickRow(R.id.library_listview, "A Trip to the Moon");
        // The VIP text is matched exactly as the app shows it, and popupText is empty because no
        // mode popup opened.
        assertTrue(host.dialogText().contains("购买 VIP 学习卡以后可以使用"));
        assertEquals("", host.popupText());
        host.click(host.find(R.id.alert_yes));
        host.clickRow(R.id.library_listview, "Rain on the Farm");
        assertTrue(host.popupText().startsWith("Rain on the Farm\nReading"));
    }

    @Test
    public void extensiveLibraryShowsCategoriesTheirBooksAndSearch() {
        host.start("demo", "demo1234").follow();
        host.menuItem(3);
        assertEquals("Extensive Library", host.title());
        assertTrue(host.screen().startsWith("Animal & Plants\nFamily & Friends\n"));
        android.widget.GridView grid = host.find(R.id.Category_GridView);
        // Child 1 of the grid is the second category, Family & Friends; its books are loaded in
        // the background, hence the run.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        host.run(3000);
        assertTrue(host.screen().contains("The Little Red Boat\n"));
        assertTrue(host.screen().contains("A Trip to the Moon\n"));
        assertTrue(!host.screen().contains("Rain on the Farm"));

        // Opening the screen again gives a fresh options menu; its collapsible search item holds
        // the EditText, and a search only runs on IME_ACTION_SEARCH, not on typing.
        host.menuItem(3);
        EditText search = (EditText) host.optionsMenu().findItem(R.id.collapsible_search_menu_item).getActionView();
        search.setText("moon");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.run(3000);
        assertTrue(host.screen().contains("A Trip to the Moon\n"));
        assertTrue(!host.screen().contains("Sam and the Kite"));
        host.menuItem(3);
        search = (EditText) host.optionsMenu().findItem(R.id.collapsible_search_menu_item).getActionView();
        search.setText("dragon");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.run(3000);
        // A word that matches no book leaves the list empty, with a count of 0 rather than a
        // placeholder row.
        assertEquals(0, ((android.widget.ListView) host.find(R.id.library_listview)).getCount());
    }

    @Test
    public void freeLibraryOpensItsBooksWithoutCoins() {
        host.start("demo", "demo1234").follow();
        host.menuItem(5);
        assertEquals("Free Library", host.title());
        android.widget.ListAdapter free = host.<android.widget.ListView>find(R.id.library_listview).getAdapter();
        ((android.widget.Filterable) free).getFilter().filter("kite");
        host.runUntil(() -> free.getCount() == 1, 3000);
        ((android.widget.Filterable) free).getFilter().filter("");
        host.runUntil(() -> free.getCount() == 2, 3000);
        host.clickRow(R.id.library_listview, "The Little Red Boat");
        host.click(host.popupItem("Reading"));
        // A free book that has not been downloaded shows this dialog, and the free preference is
        // set to free.
        assertTrue(host.dialogText().contains("This book is not downloaded yet"));
        assertEquals("free", AppHost.prefs().getString("free", ""));
    }

    @Test
    public void theStarAddsABookToMyLibraryAndTakesItOff() throws Exception {
        host.start("demo", "demo1234").follow();
        // Tapping the star adds the book; the server then holds the list ["1003"] under the
        // member.
        host.click(host.row(R.id.library_listview, "Rain on the Farm").findViewById(R.id.content_bookmark));
        assertTrue(host.dialogText().contains("My Library is updated."));
        assertEquals("[\"1003\"]", state().getJSONObject("bookmarks").getJSONArray("demo").toString());
        host.click(host.find(R.id.alert_yes));
        host.menuItem(2);
        // In the intensive library the same book is already starred, so its star asks about
        // removal; no keeps the bookmark.
        host.click(host.row(R.id.library_listview, "Rain on the Farm").findViewById(R.id.content_bookmark));
        assertTrue(host.dialogText().contains("Remove this book from My Library?"));
        host.click(host.find(R.id.alert_no));

        host.menuItem(4);
        assertEquals("My Library", host.title());
        assertTrue(host.screen().contains("Rain on the Farm\n"));
        // In My Library the same question answered yes empties the server's list and removes the
        // row.
        host.click(host.row(R.id.mylibrary_listview, "Rain on the Farm").findViewById(R.id.content_bookmark));
        assertTrue(host.dialogText().contains("Remove this book from My Library?"));
        host.click(host.find(R.id.alert_yes));
        assertEquals(0, state().getJSONObject("bookmarks").getJSONArray("demo").length());
        assertTrue(!host.screen().contains("Rain on the Farm"));
    }

    @Test
    public void myLibrarySortsItsBooksAndOpensThem() throws Exception {
        host.start("demo", "demo1234").follow();
        host.click(host.row(R.id.library_listview, "Rain on the Farm").findViewById(R.id.content_bookmark));
        host.click(host.find(R.id.alert_yes));
        host.click(host.row(R.id.library_listview, "Sam and the Kite").findViewById(R.id.content_bookmark));
        host.click(host.find(R.id.alert_yes));
        host.menuItem(4);
        host.option(R.id.library_title_up);
        assertTrue(host.screen(), host.screen().startsWith("R\nRain on the Farm\n"));
        host.option(R.id.library_title_down);
        assertTrue(host.screen().startsWith("S\nSam and the Kite\n"));
        host.option(R.id.library_level);
        assertTrue(host.screen().startsWith("Lv1\n"));
        // After leaving and coming back, the level sort is still in force, so the chosen sort is
        // kept between visits.
        host.menuItem(1);
        host.menuItem(4);
        assertTrue(host.screen(), host.screen().startsWith("Lv1\n"));
        host.clickRow(R.id.mylibrary_listview, "Rain on the Farm");
        assertTrue(host.popupText().startsWith("Rain on the Farm\nReading"));
        host.click(host.popupItem("Reading"));
        // This member has no coins, so the paid book asks for one; no closes the dialog without
        // paying.
        assertTrue(host.dialogText().contains("You have no coins left."));
        host.click(host.find(R.id.alert_no));

        host.menuItem(1);
        // Tapping both stars from the core library takes the two bookmarks off, leaving the
        // server's list empty.
        for (String title : new String[] {"Sam and the Kite", "Rain on the Farm"}) {
            host.click(host.row(R.id.library_listview, title).findViewById(R.id.content_bookmark));
            host.click(host.find(R.id.alert_yes));
        }
        assertEquals(0, state().getJSONObject("bookmarks").getJSONArray("demo").length());
    }

    @Test
    public void aCoinOpensAPaidBookOnceAndForAll() throws Exception {
        host.start("demo", "demo1234").follow();
        host.clickRow(R.id.library_listview, "Rain on the Farm");
        host.click(host.popupItem("Reading"));
        assertTrue(host.dialogText().contains("You have no coins left."));
        // Yes on the no-coins dialog goes to the Payment screen.
        host.click(host.find(R.id.alert_yes));
        host.run(2000);
        assertEquals("Payment", host.title());

        // The member is given two coins; opening the book spends one, adds 1003 to the unlocked
        // list and writes a read log entry.
        AppHost.control("member", "{\"id\":\"demo\",\"coin\":\"2\"}");
        host.menuItem(1);
        host.clickRow(R.id.library_listview, "Rain on the Farm");
        host.click(host.popupItem("Reading"));
        assertTrue(host.dialogText().contains("Opening this book uses one coin."));
        host.click(host.find(R.id.alert_yes));
        host.run(3000);
        assertEquals("1", state().getJSONObject("members").getJSONObject("demo").getString("coin"));
        assertEquals("[\"1003\"]", state().getJSONObject("unlocked").getJSONArray("demo").toString());
        assertEquals("Reading", host.title());
        assertEquals("1003", state().getJSONArray("readlog").getJSONObject(0).getString("code"));

        host.menuItem(1);
        host.clickRow(R.id.library_listview, "Rain on the Farm");
        host.click(host.popupItem("Reading"));
        // Once unlocked, the book opens with no coin question and the count stays at 1.
        assertTrue(!host.dialogText().contains("coin"));
        host.run(2000);
        assertEquals("Reading", host.title());
        assertEquals("1", state().getJSONObject("members").getJSONObject("demo").getString("coin"));
        host.menuItem(6);
        // The Downloads list shows the opening date as yyyy-MM-dd, so the expected text is built
        // from today's date when the test runs.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertTrue(host.screen(), host.screen().contains("\n" + today));
    }
}
