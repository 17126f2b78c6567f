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
        AppHost.voice = 0;
    }

    private String said() {
        return ((TextView) host.find(R.id.recoding_result)).getText().toString();
    }

    private static JSONObject readAloud() throws Exception {
        return new JSONObject(AppHost.control("state", "{}")).getJSONObject("readaloud").getJSONObject("demo|1003");
    }

    @Test
    public void readAloudScoresEachRecordingAndKeepsTheProgress() throws Exception {
        AppHost.voice = 3000;
        ReadingTest.openBook(host, "Speaking");
        assertEquals("Read Aloud", host.title());
        host.runUntil(() -> host.screen().contains("2 / 4\n"), 30000);
        assertEquals("1", readAloud().getString("saveCompSentence"));

        host.menuItem(1);
        host.clickRow(R.id.library_listview, DownloadTest.BOOK);
        host.click(host.popupItem("Speaking"));
        host.runUntil(() -> "Read Aloud".equals(host.title()), 10000);
        assertTrue(host.screen().contains("The cows walk to the barn.\n"));
        assertTrue(host.screen().contains("2 / 4\n"));

        AppHost.voice = 0;
        host.runUntil(() -> said().equals("Not recognised. Try again."), 30000);
        AppHost.voice = 300;
        host.runUntil(() -> host.popupText().contains("40"), 30000);
        host.click(host.find(R.id.recognition_passlayout));
        assertTrue(host.screen().contains("3 / 4\n"));
        AppHost.voice = 3000;
        host.runUntil(() -> host.screen().contains("4 / 4\n"), 30000);
        host.runUntil(() -> host.find(R.id.next_button).getTag().equals(R.drawable.ic_btn_next_on), 30000);
        host.click(host.find(R.id.next_button));
        host.run(2000);
        assertEquals("Shadowing", host.title());
        assertEquals("4", readAloud().getString("saveStep"));
    }
}
