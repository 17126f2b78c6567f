/*
 * Tests the Listening modes of a downloaded book: Unscramble, where word tiles are tapped into
 * answer slots on a pager, and Dictation, whose blanks are typed, checked, graded and submitted.
 * Each test opens the book through ReadingTest.openBook. The helpers find views by walking the
 * view tree: page picks the pager page whose slots hold a sentence, tile a visible tile by its
 * word, and blanks every EditText of the dictation list in layout order. Progress is read back
 * from shared preferences and from the stub server's state.
 */
package com.quavevik.highlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Unscramble, dictation and its result. */
@RunWith(RobolectricTestRunner.class)
public class ListeningTest {
    /**
     * The book's four sentences in order, split into words; each word must match a tile's text
     * exactly, full stops included.
     */
    private static final String[][] SENTENCES = {
        {"Dark", "clouds", "come", "over", "the", "farm."},
        {"The", "cows", "walk", "to", "the", "barn."},
        {"Rain", "falls", "on", "the", "green", "fields."},
        {"Plants", "drink", "the", "water", "and", "grow."}};

    @Rule
    public AppHost host = new AppHost();

    /** The page of the unscramble pager whose answer slots spell the sentence. */
    private ViewGroup page(String[] words) {
        ViewPager pager = host.find(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup slots = pager.getChildAt(i).findViewById(R.id.layout_unscramble);
            // The words joined with newlines and a final newline must equal the slot texts, so
            // {"The","cows"} gives "The\ncows\n"; only pages the pager currently holds as children
            // are searched.
            if (slots != null && AppHost.texts(slots).equals(String.join("\n", words) + "\n")) {
                return (ViewGroup) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page for " + words[0]);
    }

    private TextView tile(ViewGroup page, String word) {
        ViewGroup tiles = page.findViewById(R.id.layout_scramble);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView tv = (TextView) tiles.getChildAt(i);
            // Only VISIBLE tiles count, and the first match wins when a word repeats, as "the"
            // does.
            if (tv.getVisibility() == View.VISIBLE && tv.getText().toString().equals(word)) {
                return tv;
            }
        }
        throw new AssertionError("no tile " + word);
    }

    private void unscramble(String[] words) {
        for (String w : words) {
            // The page is found again before every tap rather than kept from the first lookup.
            host.click(tile(page(words), w));
        }
    }

    /** The blanks of the dictation list, in order. */
    private List<EditText> blanks() {
        List<EditText> all = new ArrayList<>();
        ListView list = host.find(R.id.list_dictation);
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), all);
        }
        return all;
    }

    /**
     * Walks depth first, so blanks come out in layout order, which get(3) in the tests relies on
     * as the fourth blank.
     */
    private static void collect(View v, List<EditText> all) {
        if (v instanceof EditText) {
            all.add((EditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), all);
            }
        }
    }

    @Test
    public void unscrambleTakesTheWordsInOrderAndLeadsToDictation() {
        ReadingTest.openBook(host, "Listening");
        assertEquals("Unscramble", host.title());
        host.run(4000);
        host.tap(host.find(R.id.play));
        assertEquals("Stop", ((TextView) host.find(R.id.textview_play)).getText().toString());
        host.run(4000);
        assertEquals("Play", ((TextView) host.find(R.id.textview_play)).getText().toString());

        ViewGroup first = page(SENTENCES[0]);
        host.click(tile(first, "farm."));
        // A wrong first tile leaves the progress saved under the book title plus 0 at all zeros;
        // it becomes all ones only once every sentence is done.
        assertEquals("000000", AppHost.prefs().getString(DownloadTest.BOOK + "0", ""));
        TextView before = tile(first, "Dark");
        // Six wrong taps in all detach the Dark tile found before, so the page's tiles have been
        // replaced.
        for (int i = 0; i < 5; i++) {
            host.click(tile(first, "farm."));
        }
        assertNull(before.getParent());
        for (String[] s : SENTENCES) {
            unscramble(s);
        }
        assertEquals("111111", AppHost.prefs().getString(DownloadTest.BOOK + "0", ""));
        host.click(host.find(R.id.next_button));
        host.run(3000);
        assertEquals("Dictation", host.title());
    }

    private static JSONObject state() throws Exception {
        return new JSONObject(AppHost.control("state", "{}"));
    }

    /** Fills the blanks as typed, one focus after another; wrong gives a word its typo. */
    private void answer(String wrong) {
        // Each blank gets focus before its text is set and 300 ms to settle; focus then moves to
        // the list so the last blank loses it too, and the extra second lets the answers be saved.
        for (EditText blank : blanks()) {
            blank.requestFocus();
            String word = blank.getHint().toString();
            // The hint holds the expected word; null never equals it, so answer(null) fills every
            // blank correctly.
            blank.setText(word.equals(wrong) ? "wlak" : word);
            host.run(300);
        }
        host.find(R.id.list_dictation).requestFocus();
        host.run(1000);
    }

    @Test
    public void dictationSavesTheAnswersAndReviewsTheWrongOnes() throws Exception {
        ReadingTest.openBook(host, "Listening");
        host.option(R.id.action_dictation);
        host.run(3000);
        assertEquals("Dictation", host.title());
        assertEquals(8, blanks().size());
        answer("walk");
        // The answers are saved on the server under the member and book code, with the typo
        // between colons.
        assertTrue(state().toString(), state().getJSONObject("listen").getJSONObject("demo|1003").getString("dictation").contains(":wlak:"));

        // Switching to Unscramble and back reloads the saved answers, so the fourth blank still
        // shows the typo.
        host.option(R.id.action_unscramble);
        host.run(3000);
        host.option(R.id.action_dictation);
        host.run(3000);
        assertEquals("wlak", blanks().get(3).getText().toString());

        host.tap(host.find(R.id.next));
        assertTrue(host.dialogText().contains("Go on to dictation?"));
        host.click(host.find(R.id.alert_yes));
        host.run(1000);
        assertEquals("Check", host.title());
        // In Check mode a wrong blank is drawn in orange.
        assertEquals(android.graphics.Color.parseColor("#F57C00"), blanks().get(3).getCurrentTextColor());

        blanks().get(3).requestFocus();
        host.run(300);
        assertTrue(host.screen().contains("Answer : walk\n"));
        for (EditText blank : blanks()) {
            if (blank.getHint().toString().equals("walk")) {
                blank.setText("WALK");
            }
        }
        host.run(300);
        host.tap(host.find(R.id.next));
        host.run(1500);
        assertEquals("Result", host.title());
        // 7 of 8 is 87.5 percent, which appears as 88 and is the grade sent on submit.
        assertTrue(host.screen().contains("7 / 8\n"));
        assertTrue(host.screen().contains("88 "));

        host.click(host.find(R.id.result_submit_layout));
        host.run(2000);
        JSONObject grade = state().getJSONArray("grades").getJSONObject(0);
        assertEquals("dictation", grade.getString("job"));
        assertEquals(88, grade.getInt("grade"));
    }

    @Test
    public void retestStartsTheDictationAfreshAndAFreeUserIsToldToLogIn() throws Exception {
        ReadingTest.openBook(host, "Listening");
        host.option(R.id.action_dictation);
        host.run(3000);
        answer(null);
        host.tap(host.find(R.id.next));
        host.click(host.find(R.id.alert_yes));
        host.run(1500);
        assertEquals("Result", host.title());
        // Retest returns to Dictation with the blanks cleared.
        host.click(host.find(R.id.result_retest_layout));
        host.run(3000);
        assertEquals("Dictation", host.title());
        assertEquals("", blanks().get(0).getText().toString());

        // An ID of none in the preferences makes submitting ask for a member log-in; yes then
        // leads to the Free Library.
        AppHost.prefs().edit().putString("ID", "none").commit();
        answer(null);
        host.tap(host.find(R.id.next));
        host.click(host.find(R.id.alert_yes));
        host.run(1500);
        host.click(host.find(R.id.result_submit_layout));
        assertTrue(host.dialogText().contains("Log in as a member to submit your results."));
        host.click(host.find(R.id.alert_yes));
        assertEquals("Free Library", host.title());
    }
}
