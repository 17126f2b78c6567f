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
            if (tv.getVisibility() == View.VISIBLE && tv.getText().toString().equals(word)) {
                return tv;
            }
        }
        throw new AssertionError("no tile " + word);
    }

    private void unscramble(String[] words) {
        for (String w : words) {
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
        assertEquals("000000", AppHost.prefs().getString(DownloadTest.BOOK + "0", ""));
        TextView before = tile(first, "Dark");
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
}
