/*
 * Drives the app through the AppHost rule to download a book, then checks the files on disk, the
 * saved preferences and the screens that follow. Each test resets the stub server and registers a
 * member whose coupon opens every book. It logs in, picks a study mode from the library row popup
 * and confirms the Wi-Fi dialog, which starts the download; host.run then gives the background
 * work time to finish. Expected bytes are read from the stub server's content folder, so the
 * stored and cached files can be compared with exactly what was served.
 */
package com.quavevik.highlights;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Downloading a book, opening it from the download folder, and the download list. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    static final String BOOK = "Rain on the Farm";

    @Rule
    public AppHost host = new AppHost();

    /**
     * The book's own folder under external storage; both deleting and cancelling are checked by
     * this folder no longer existing.
     */
    static File folder(String title) {
        return new File(Environment.getExternalStorageDirectory(), "Download/Highlights/" + title);
    }

    /**
     * The path is relative, so it resolves against the working directory, and tests must run from
     * the directory that holds stubs/server.
     */
    static byte[] served(String path) throws Exception {
        return Files.readAllBytes(new File("stubs/server/content/Highlights_Content/" + path).toPath());
    }

    /** A member whose coupon opens every book, in the core library. */
    private void member() {
        AppHost.control("reset", "{}");
        AppHost.control("member", "{\"id\":\"demo\",\"couponType\":\"C12\"}");
        host.start("demo", "demo1234", false).follow();
    }

    /**
     * Takes the same steps a user would: the row, the mode in its popup, yes on the not-on-Wi-Fi
     * dialog, then 4000 ms for the download and the opening of the mode's screen.
     */
    private void download(String title, String mode) {
        host.clickRow(R.id.library_listview, title);
        host.click(host.popupItem(mode));
        host.click(host.find(R.id.alert_yes));
        host.run(4000);
    }

    @Test
    public void aDownloadStoresTheBookEncryptedAndOpensItDecrypted() throws Exception {
        member();
        host.clickRow(R.id.library_listview, BOOK);
        host.click(host.popupItem("Reading"));
        assertTrue(host.dialogText().contains("You are not on Wi-Fi. Download anyway?"));
        host.click(host.find(R.id.alert_yes));
        host.run(4000);

        byte[] mp3 = served(BOOK + "/" + BOOK + ".mp3");
        File stored = new File(folder(BOOK), BOOK);
        // Integer division rounds the plain length down to whole 16-byte blocks and one more block
        // is added, so 1000 bytes are stored as 1008, and an exact 1008 still grows to 1024.
        assertEquals(mp3.length / 16 * 16 + 16, stored.length());
        // The stored bytes must differ from the served audio, so the file on disk is not the plain
        // mp3.
        assertFalse(java.util.Arrays.equals(mp3, Files.readAllBytes(stored.toPath())));
        assertTrue(new File(folder(BOOK), BOOK + "2").exists());
        // The bookcode preference holds the downloaded book's code, and the entry saved under that
        // code must not contain the text http:.
        assertEquals("1003", AppHost.prefs().getString("bookcode", ""));
        assertEquals(-1, AppHost.prefs().getString("1003", "").indexOf("http:"));
        assertEquals("Reading", host.title());
        // Opening the book writes plain copies into the app cache; the audio and the first image
        // there must match the served files byte for byte.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Highlights/" + BOOK);
        assertArrayEquals(mp3, Files.readAllBytes(new File(cache, BOOK).toPath()));
        assertArrayEquals(served(BOOK + "/img/" + BOOK + "1.jpg"), Files.readAllBytes(new File(cache, BOOK + "1").toPath()));
    }

    @Test
    public void aFailedDownloadIsDeletedAndTriedAgain() throws Exception {
        member();
        // With fail_downloads set on the stub, the first attempt fails and the app shows its
        // network toast; the further 4000 ms lets the retry run.
        AppHost.control("set", "{\"fail_downloads\":1}");
        download(BOOK, "Listening");
        assertEquals("网络不给力，请重新下载。", ShadowToast.getTextOfLatestToast());
        host.run(4000);
        // After the retry, the second image is in the folder at its padded size, and Listening
        // mode has opened Unscramble.
        assertEquals(served(BOOK + "/img/" + BOOK + "2.jpg").length / 16 * 16 + 16, new File(folder(BOOK), BOOK + "2").length());
        assertEquals("Unscramble", host.title());
    }

    @Test
    public void cancellingADownloadRemovesItsFolder() throws Exception {
        member();
        // download_delay keeps the download running, so the dialog that appears next is still the
        // Cancel one when it is answered.
        AppHost.control("set", "{\"download_delay\":1}");
        host.clickRow(R.id.library_listview, BOOK);
        host.click(host.popupItem("Reading"));
        host.click(host.find(R.id.alert_yes));
        assertEquals("Cancel\n", host.dialogText());
        host.click(host.find(R.id.alert_yes));
        // A real sleep comes before host.run so work on other threads has wall-clock time to stop
        // before the folder and bookcode are checked.
        Thread.sleep(1500);
        host.run(3000);
        assertFalse(folder(BOOK).exists());
        assertEquals("", AppHost.prefs().getString("bookcode", ""));
    }

    @Test
    public void theDownloadListShowsSortsOpensAndDeletesBooks() {
        member();
        download(BOOK, "Reading");
        // Menu item 6 is the Downloads screen; its first line is used and total storage.
        host.menuItem(6);
        assertEquals("Downloads", host.title());
        assertTrue(host.screen().startsWith("7.6GB/15.3GB\n"));
        assertTrue(host.screen().contains(BOOK + "\n"));
        assertTrue(host.screen().contains("65.1KB\n"));
        // Sorting by size puts the book under a Size header; the title sort is then restored so
        // the row can be found as before.
        host.option(R.id.library_size);
        assertTrue(host.screen(), host.screen().contains("Size\n" + BOOK + "\n"));
        host.option(R.id.library_title_up);
        host.clickRow(R.id.donwload_listview, BOOK);
        assertTrue(host.popupText().startsWith(BOOK + "\nReading"));
        host.click(host.popupItem("Reading"));
        host.run(3000);
        assertEquals("Reading", host.title());

        // A second download, made from the core library, means the title sort now shows the R
        // section header above this book.
        host.menuItem(1);
        download("Sam and the Kite", "Reading");
        host.menuItem(6);
        assertTrue(host.screen(), host.screen().contains("\nR\n" + BOOK + "\n"));
        host.run(3000);
        assertEquals(android.view.View.VISIBLE, host.find(R.id.storage_d).getVisibility());
        android.view.View row = host.row(R.id.donwload_listview, BOOK);
        // The grade star in a download row has no image drawable.
        assertNull(((android.widget.ImageView) row.findViewById(R.id.content_grade)).getDrawable());
        // Deleting asks first; yes removes the folder, and bookcode then holds 1001 instead of the
        // deleted 1003.
        host.click(row.findViewById(R.id.content_downloaded));
        assertTrue(host.dialogText().contains("Delete this book?"));
        host.click(host.find(R.id.alert_yes));
        assertFalse(folder(BOOK).exists());
        assertEquals("1001", AppHost.prefs().getString("bookcode", ""));
        // Leaving for the core library and coming back rebuilds the download list, which must no
        // longer list the book.
        host.menuItem(1);
        host.menuItem(6);
        assertFalse(host.screen().contains(BOOK));
    }
}
