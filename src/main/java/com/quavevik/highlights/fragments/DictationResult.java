/*
 * Shows the dictation score and lets the user retest or submit. The score and total come from
 * AShared, and the percentage grade is kept for submitting. The key decides between the online and
 * offline paths: "none" means no saved ID. Online, the buttons post work to DictationThread tasks
 * on short-lived executors, with Handler delays as the only ordering between tasks. In every path,
 * the per-sentence strings are kept in shared preferences under the saved title plus the sentence
 * index. Retest and the free-user alert reset these strings by turning each '1' into '0'. An
 * online submit empties them instead.
 */
package com.quavevik.highlights.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.ccmodel.Sentence;
import com.quavevik.component.DictationThread;
import com.quavevik.highlights.BaseActivity;
import com.quavevik.highlights.R;
import com.quavevik.widget.CCAlertOne;
import com.quavevik.widget.CCAlertWait;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DictationResult extends SherlockFragment {

    private View rootView;
    private RelativeLayout result_retest_layout;
    private RelativeLayout result_submit_layout;
    private TextView result_sub_title;
    private TextView result_words_point_title;
    private TextView result_words_point;
    private TextView result_dictation_point_title;
    private TextView result_dictation_point;
    private TextView result_retest;
    private TextView result_submit;

    private CCAlertOne ccAlertOne;
    SharedPreferences pref;

    /**
     * Percentage computed in onActivityCreated and sent as the SUBMIT argument.
     */
    private int grade;

    /**
     * Copy of the "ID" preference, read once in onCreateView; a later change to it is not seen
     * until the view is rebuilt.
     */
    private String key = "";

    /**
     * Runs after onCreateView, so the TextViews it writes are already found.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {


        // The point is printed before the total.
        result_words_point.setText(String.format("%d / %d",
                AShared.getInstance().getDictationPoint(),
                AShared.getInstance().getDictationTotal()));

        // For 7 of 9 this is 77.78, rounded to 78. When both point and total are 0, the float
        // division gives NaN, which Math.round turns into 0.
        grade = Math.round(((float) AShared.getInstance().getDictationPoint() /
                (float) AShared.getInstance().getDictationTotal()) * 100);
        result_dictation_point.setText(String.format("%d ", grade) +
                getResources().getString(R.string.result_point));

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.fragment_result, container, false);
        result_retest_layout = (RelativeLayout) rootView.findViewById(
                R.id.result_retest_layout);
        result_submit_layout = (RelativeLayout) rootView.findViewById(
                R.id.result_submit_layout);

        result_sub_title = (TextView) rootView.findViewById(R.id.result_sub_title);
        result_words_point_title = (TextView) rootView.findViewById(R.id.result_words_point_title);
        result_words_point = (TextView) rootView.findViewById(R.id.result_words_point);
        result_dictation_point_title = (TextView) rootView.findViewById(R.id.result_dictation_point_title);
        result_dictation_point = (TextView) rootView.findViewById(R.id.result_dictation_point);

        result_retest = (TextView) rootView.findViewById(R.id.result_retest);
        result_submit = (TextView) rootView.findViewById(R.id.result_submit);

        pref = AShared.getInstance().getPref();
        key = pref.getString("ID", "none");
        result_retest_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String title = "";
                SharedPreferences.Editor editor = AShared.getInstance().getEditor();
                int i = 0;
                // Online retest: send blank answers, reset the stored sentence flags, clear the
                // in-memory answers, then fetch fresh data.
                if (!key.equals("none")) {

                    // one ":" per word gap and "||" per sentence, i.e. every answer blank
                    String res = "";

                    for (Sentence s : AShared.getInstance().getSentCheckList()) {

                        // For example, sentences whose word_info lengths are 3 and 2 give
                        // "::||:||"; a length of 0 or 1 adds only "||".
                        for (i = 0; i < s.word_info.length() - 1; i++) {
                            res += ":";
                        }
                        res += "||";
                    }

                    // A five-thread pool runs a single task. shutdown lets that task finish but
                    // does not wait for it, so the click handler carries on at once.
                    ExecutorService executor = Executors.newFixedThreadPool(5);
                    executor.execute(new DictationThread("SET", res, "step3"));
                    executor.shutdown();

                    title = pref.getString("title", "");
                    for (i = 0; i < AShared.getInstance().getSentCheckList().size(); i++) {

                        // Keys are title plus index, e.g. title "Book" and index 2 give "Book2". A
                        // missing key reads as "" and is written back as "".
                        String info = pref.getString(title + String.format("%d", i), "");
                        Log.i(AShared.getInstance().ApplicationKey, "[" + i + "]Sentence Info : " + info);

                        // Every '1' becomes '0', e.g. "101" becomes "000"; other characters are
                        // left as they are.
                        info = info.replace("1", "0");
                        Log.i(AShared.getInstance().ApplicationKey, "[" + i + "]Sentence Info Replace: " + info);

                        editor.putString(title + String.format("%d", i), info);
                    }
                    // commit writes all the replaced strings at once and synchronously, before the
                    // answers are cleared.
                    editor.commit();


                    for (Sentence s : AShared.getInstance().getSentCheckList()) {
                        for (int j = 0; j < s.words.size(); j++) {
                            // Only non-null answers are reset to ""; null answers stay null.
                            if (s.words.get(j).userAnser != null)
                                s.words.get(j).userAnser = "";
                        }
                    }


                    // The Handler is created on the UI thread, where this click runs. The GET runs
                    // 1.5 seconds later, and that delay is all that separates it from the SET
                    // task, which nothing waits on.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ExecutorService executor = Executors.newFixedThreadPool(5);
                            executor.execute(new DictationThread("GET"));
                            executor.shutdown();
                        }
                    }, 1500);


                } else {
                    // Offline retest does the same flag reset with no server calls. It leaves the
                    // in-memory answers as they are and goes straight back to the DICTATION
                    // screen.
                    title = pref.getString("title", "");
                    for (i = 0; i < AShared.getInstance().getSentCheckList().size(); i++) {

                        String info = pref.getString(title + String.format("%d", i), "");
                        Log.i(AShared.getInstance().ApplicationKey, "[" + i + "]Sentence Info : " + info);

                        info = info.replace("1", "0");
                        Log.i(AShared.getInstance().ApplicationKey, "[" + i + "]Sentence Info Replace: " + info);

                        editor.putString(title + String.format("%d", i), info);
                    }
                    editor.commit();

                    AShared.getInstance().getBaseActivity().fragmentReplace(CCMenu.DICTATION);
                }
            }
        });

        result_submit_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!key.equals("none")) {
                    final CCAlertWait ccAlertWait = new CCAlertWait(getActivity(),
                            getResources().getString(R.string.result_submit),
                            getResources().getString(R.string.result_alert));
                    ccAlertWait.show();
                    ExecutorService executor = Executors.newFixedThreadPool(5);
                    // The grade is sent as a plain decimal string, e.g. "78".
                    executor.execute(new DictationThread("SUBMIT", String.format("%d", grade)));
                    executor.shutdown();

                    ((BaseActivity) getActivity()).threeFragment();

                    // delay to alert dismiss (2 S)
                    Handler handler = new Handler();
                    // Dismissal is tied only to the 2-second delay, not to whether the SUBMIT task
                    // has finished.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ccAlertWait.dismiss();
                        }
                    }, 2000);


                    //delete current book
                    SharedPreferences pref = AShared.getInstance().getPref();
                    SharedPreferences.Editor editor = AShared.getInstance().getEditor();
                    // Each pass empties one sentence's string and writes the same title+"un" value
                    // again, then commits. The repeated write ends the same as doing it once. An
                    // empty sentence list writes nothing, including the "un" entry.
                    for (int i = 0; i < AShared.getInstance().getSentCheckList().size(); i++) {

                        String title = pref.getString("title", "");
                        editor.putString(title + String.format("%d", i), "");
                        editor.putString(title + "un", "Unscramble");

                        editor.commit();
                    }

                } else {

                    // Free users get a gray-titled alert; each span covers its whole string.
                    SpannableStringBuilder b = new SpannableStringBuilder(
                            getActivity().getResources().getString(R.string.result_free_info_title));
                    b.setSpan(new ForegroundColorSpan(getActivity().getResources().
                                    getColor(R.color.highlights_gray_title)), 0, b.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                    SpannableStringBuilder c = new SpannableStringBuilder(
                            getActivity().getResources().getString(R.string.result_free_info_subtitle));
                    c.setSpan(new ForegroundColorSpan(getActivity().getResources().
                                    getColor(R.color.highlights_gray_text)), 0, c.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                    // Confirming resets the sentence flags just as the offline retest does, then
                    // opens FREELIBRARY instead of DICTATION.
                    ccAlertOne = new CCAlertOne(AShared.getInstance().getBaseActivity(), b,
                            c, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            SharedPreferences pref = AShared.getInstance().getPref();
                            SharedPreferences.Editor editor = AShared.getInstance().getEditor();

                            String title = pref.getString("title", "");
                            for (int i = 0; i < AShared.getInstance().getSentCheckList().size(); i++) {


                                String info = pref.getString(title + String.format("%d", i), "");
                                Log.i(AShared.getInstance().ApplicationKey, "[" + i + "]Sentence Info : " + info);

                                info = info.replace("1", "0");
                                Log.i(AShared.getInstance().ApplicationKey, "[" + i + "]Sentence Info Replace: " + info);

                                editor.putString(title + String.format("%d", i), info);
                            }
                            editor.commit();


                            ccAlertOne.dismiss();
                            AShared.getInstance().getBaseActivity().fragmentReplace(CCMenu.FREELIBRARY);
                        }
                    });

                    ccAlertOne.show();
                }
            }
        });
        return rootView;
    }

}
