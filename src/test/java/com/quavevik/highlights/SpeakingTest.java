/*
 * Robolectric tests of the read aloud screen, the shadowing recorder, its result and the Sound
 * Files list, driven through the AppHost rule. The static AppHost.voice steers what a recording
 * yields: in these tests 3000 lets sentences pass, 0 gives the not recognised message, and 300
 * gives a score popup containing 40. Progress and grades are read from the JSON that
 * AppHost.control returns for state. Files are read from the book's folder given by
 * DownloadTest.folder, and many steps wait with runUntil up to a timeout in milliseconds.
 */
package com.quavevik.highlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Read aloud with speech scoring, shadowing, its result and the recordings. */
@RunWith(RobolectricTestRunner.class)
public class SpeakingTest {
    @Rule
    public AppHost host = new AppHost();

    @After
    public void quiet() {
        // voice is static and would outlive this test's host, so it goes back to 0 before the next
        // test starts.
        AppHost.voice = 0;
    }

    private String said() {
        return ((TextView) host.find(R.id.recoding_result)).getText().toString();
    }

    /**
     * Progress is kept under the member id and the book code joined by a bar, demo|1003. The
     * shadowing test finds the same 1003 under recording_bookcode.
     */
    private static JSONObject readAloud() throws Exception {
        return new JSONObject(AppHost.control("state", "{}")).getJSONObject("readaloud").getJSONObject("demo|1003");
    }

    @Test
    public void readAloudScoresEachRecordingAndKeepsTheProgress() throws Exception {
        AppHost.voice = 3000;
        ReadingTest.openBook(host, "Speaking");
        assertEquals("Read Aloud", host.title());
        // 2 / 4 means the first of four sentences passed, which the state records as
        // saveCompSentence 1. Opening the book again from the library below resumes at sentence 2.
        host.runUntil(() -> host.screen().contains("2 / 4\n"), 30000);
        assertEquals("1", readAloud().getString("saveCompSentence"));

        host.menuItem(1);
        host.clickRow(R.id.library_listview, DownloadTest.BOOK);
        host.click(host.popupItem("Speaking"));
        host.runUntil(() -> "Read Aloud".equals(host.title()), 10000);
        assertTrue(host.screen().contains("The cows walk to the barn.\n"));
        assertTrue(host.screen().contains("2 / 4\n"));

        // With voice 0 the current sentence is not recognised. With 300 it gets a popup with 40,
        // and the pass layout still moves on to sentence 3.
        AppHost.voice = 0;
        host.runUntil(() -> said().equals("Not recognised. Try again."), 30000);
        AppHost.voice = 300;
        host.runUntil(() -> host.popupText().contains("40"), 30000);
        host.click(host.find(R.id.recognition_passlayout));
        assertTrue(host.screen().contains("3 / 4\n"));
        AppHost.voice = 3000;
        host.runUntil(() -> host.screen().contains("4 / 4\n"), 30000);
        // The test waits until next_button's tag is the ic_btn_next_on drawable id before clicking
        // it. Moving on opens Shadowing, and the state holds saveStep 4.
        host.runUntil(() -> host.find(R.id.next_button).getTag().equals(R.drawable.ic_btn_next_on), 30000);
        host.click(host.find(R.id.next_button));
        host.run(2000);
        assertEquals("Shadowing", host.title());
        assertEquals("4", readAloud().getString("saveStep"));
        recordAndGoOn();
        assertTrue(host.screen(), host.screen().startsWith("2\n0\n0\nPoint\n100 points\n"));
        TextView great = host.find(R.id.result_greatscore);
        assertTrue(great.getWidth() > 2 * great.getPaint().measureText("2"));
    }

    /** Shadowing of the book from the read aloud menu, its recording stopped, then its result. */
    private void shadowing() {
        // Voice 3000 lets the read aloud screen run; the dictation option then switches the book
        // to the Shadowing screen.
        AppHost.voice = 3000;
        ReadingTest.openBook(host, "Speaking");
        host.runUntil(() -> "Read Aloud".equals(host.title()), 10000);
        host.option(R.id.action_dictation);
    }

    private void recordAndGoOn() {
        // Eight seconds of playback pass before the record button is tapped. The next button then
        // leads on, with two seconds allowed for the result to open.
        host.run(8000);
        host.tap(host.find(R.id.Shadowing_RecBtn));
        host.click(host.find(R.id.next_button));
        host.run(2000);
    }

    @Test
    public void shadowingRecordsWhileItPlaysAndItsResultIsSubmitted() throws Exception {
        shadowing();
        assertEquals("Shadowing", host.title());
        // The recording is a WAV file named after DownloadTest.BOOK in the book's folder. After
        // four seconds it must exceed 44 bytes, the size of a plain WAV header, so samples were
        // written while the book played.
        java.io.File wav = new java.io.File(DownloadTest.folder(DownloadTest.BOOK), DownloadTest.BOOK + ".wav");
        host.run(4000);
        assertTrue(wav.length() > 44);
        host.click(host.find(R.id.Shadowing_AutoBtn));
        recordAndGoOn();
        assertEquals("Result", host.title());
        // The result stores the book code, and under recording_ plus that code it stores a value
        // holding no http: address.
        assertEquals("1003", AppHost.prefs().getString("recording_bookcode", ""));
        assertEquals(-1, AppHost.prefs().getString("recording_1003", "").indexOf("http:"));

        // Retest turns its label to Stop. Submit sends a grade with job readaloud and leaves a
        // copy named after the book, an underscore, digits and .wav.
        host.click(host.find(R.id.result_retest_layout));
        assertEquals("Stop", ((TextView) host.find(R.id.result_retest)).getText().toString());
        host.click(host.find(R.id.result_submit_layout));
        host.run(3000);
        JSONObject grade = new JSONObject(AppHost.control("state", "{}")).getJSONArray("grades").getJSONObject(0);
        assertEquals("readaloud", grade.getString("job"));
        String[] files = DownloadTest.folder(DownloadTest.BOOK).list();
        assertTrue(java.util.Arrays.toString(files).matches(".*Rain on the Farm_[0-9]+\\.wav.*"));
        host.menuItem(1);
        host.clickRow(R.id.library_listview, DownloadTest.BOOK);
        host.click(host.popupItem("Reading"));
        host.run(3000);
        assertEquals("Reading", host.title());
    }

    @Test
    public void theRecordingsListPlaysAndDeletesARecording() {
        shadowing();
        recordAndGoOn();
        // Position 7 opens Sound Files. Picking the row plays the recording and shows its name and
        // a line of 20, eight digits or dashes, a space and eight digits or colons.
        host.menuItem(7);
        assertEquals("Sound Files", host.title());
        host.clickRow(R.id.donwload_listview, DownloadTest.BOOK);
        host.run(1000);
        assertTrue(host.screen(), host.screen().contains(DownloadTest.BOOK + "\n"));
        assertTrue(host.screen(), host.screen().matches("(?s).*\n20[0-9-]{8} [0-9:]{8}\n.*"));
        String end = ((TextView) host.find(R.id.Hearing_EndTime)).getText().toString();
        // The end time lies between 00:01 and 00:09. Two seconds later the start time has moved
        // off 00:00.
        assertTrue(end, end.matches("00:0[1-9]"));
        host.run(2000);
        assertTrue(!((TextView) host.find(R.id.Hearing_StartTime)).getText().toString().equals("00:00"));
        host.click(host.find(R.id.Hearing_Play));
        host.click(host.find(R.id.Hearing_Forward));

        host.menuItem(7);
        // The content_downloaded button in the row asks to delete. Yes removes the WAV file, and
        // the list built again after visiting position 1 no longer names the book.
        host.click(host.row(R.id.donwload_listview, DownloadTest.BOOK).findViewById(R.id.content_downloaded));
        assertTrue(host.dialogText().contains("Delete this book?"));
        host.click(host.find(R.id.alert_yes));
        assertTrue(!new java.io.File(DownloadTest.folder(DownloadTest.BOOK), DownloadTest.BOOK + ".wav").exists());
        host.menuItem(1);
        host.menuItem(7);
        assertTrue(host.screen(), !host.screen().contains(DownloadTest.BOOK));
    }
}
