/*
 * Runs one page of a sentence-unscrambling exercise. The constructor loads a Sentence by position
 * from the shared check list and inflates the page layout. It then waits for the first layout
 * pass, so the scramble area has a real height, and calls reset. reset builds a shuffled set of
 * tappable word tiles and a row of answer slots in sentence order. setFontSize then lowers the
 * font until both sets fit the measured height and wraps them into lines. Each tap is checked
 * against the next unfilled slot (anserNumber); matches go to the OnUnscrambleListener and the
 * word's unscramble flag, and too many misses rebuild the page. A configuration change re-measures
 * and refits without reshuffling.
 */
package com.quavevik.highlights.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.Sentence;
import com.quavevik.ccmodel.Word;
import com.quavevik.effect.ImageUtils;
import com.quavevik.highlights.BaseActivity;
import com.quavevik.highlights.R;

import java.util.ArrayList;
import java.util.Random;

public class UnscramblePage extends RelativeLayout {
    private static final String KEY_CONTENT = "UnscramblePage:Content";

    private Sentence sentence = null;
    /**
     * Pixel height allowed for each block of tiles: scramble_parent's height minus 12 dp, e.g. 600
     * px at density 2 gives 576. It stays 0 until a layout pass has run, which is why fitting only
     * starts from onGlobalLayout.
     */
    private int layout_height = 0;
    /**
     * Text size in sp, as given to TextView.setTextSize(float); calcurateFontSize overwrites it
     * while searching for a size that fits.
     */
    private int fontSize = DEFUALTFONTSIZE;
    /**
     * fontSize divided by 30, used to scale padding and margins with the text, e.g. a size of 24
     * gives 0.8.
     */
    private float fontRatio = 1.0f;

    private int currWord = 0;
    private int failCount = 0;

    private ArrayList<TextView> scrambleTextViewList = new ArrayList<TextView>();
    private ArrayList<TextView> unscrambleTextViewList = new ArrayList<TextView>();

    /**
     * Records the shuffle: entry i is the sentence word index shown on scramble tile i.
     */
    private ArrayList<Integer> scrambleAnser = new ArrayList<Integer>();
    /**
     * Index of the next answer slot to fill, which is also the number of solved words.
     * generateTextView(true) sets it to 0 and generateTextView(false) then counts already-solved
     * words into it, so the two must run in that order.
     */
    private int anserNumber = 0;

    private LayoutInflater mInflater;
    private Context mContext;
    private float densitiy;
    private int screenWidth;

    private RelativeLayout unscramble_layout;
    private View lineView;
    private RelativeLayout scramble_parent;
    private RelativeLayout unscramble_parent;
    private RelativeLayout scramble;
    private RelativeLayout unscramble;

    /**
     * Must be non-null: reset and the tile click handler call it without a check.
     */
    private OnUnscrambleListener onUnscrambleListener;
    private int wordsSize;
    private int position;

    /**
     * Sizes in dp at the default font, multiplied by density and fontRatio; per tile the width
     * allowance is 2 × (20 + 4) = 48 dp and the height allowance 2 × (10 + 10) = 40 dp.
     */
    private final static int MINPADDING_TOP = 10;
    private final static int MINPADDING_LEFT = 20;
    private final static int MINMARGIN_LEFT = 4;    //總寬度為 24
    private final static int MINMARGIN_TOP = 10;
    private final static int MINFONTSIZE = 10;
    private final static int MAXFONTSIZE = 80;
    private final static int DEFUALTFONTSIZE = 30;

    /**
     * Callers get the inflated layout, not the UnscramblePage; the page object stays reachable
     * through the listeners its constructor registers on that layout.
     */
    public static View newInstance(Context context, int position, OnUnscrambleListener onUnscrambleListener) {
        UnscramblePage mPage = new UnscramblePage(context, position, onUnscrambleListener);

        return mPage.unscramble_layout;
    }

    public UnscramblePage(Context context, int position, OnUnscrambleListener onUnscrambleListener) {
        super(context);

        this.position = position;

        // position must index the shared check list, and that element must be a Sentence, or the
        // constructor throws.
        sentence = (Sentence) AShared.getInstance().getSentCheckList().get(position);
        wordsSize = sentence.words.size();

        this.onUnscrambleListener = onUnscrambleListener;

        this.mContext = context;
        densitiy = context.getResources().getDisplayMetrics().density;
        // The context must be a BaseActivity, or this cast throws.
        screenWidth = ImageUtils.getScreenWidth((BaseActivity)mContext);
        mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the attachToRoot flag has no effect, so the layout is returned
        // detached.
        unscramble_layout = (RelativeLayout) mInflater.inflate(R.layout.unscramble_viewpage, null, true);
        lineView = unscramble_layout.findViewById(R.id.line_image);

        // The scramble area's height is only known after layout, so sizing and tile creation are
        // deferred to the first global layout pass.
        unscramble_layout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    @SuppressLint("NewApi")
                    public void onGlobalLayout() {
                        // The listener removes itself so it runs once; otherwise every later
                        // layout pass would call reset and reshuffle the tiles. API 16 renamed the
                        // removal method, hence the two branches.
                        if (Build.VERSION.SDK_INT >= 16) {
                            unscramble_layout.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            unscramble_layout.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }

                        int layoutTop[] = new int[2];
                        lineView.getLocationOnScreen(layoutTop);
                        layout_height = scramble_parent.getHeight() - (int) (12 * densitiy);

                        reset();
                    }
                });

        // These lookups run before any layout pass can fire the listener above, so the fields are
        // set by the time it uses them.
        scramble = (RelativeLayout) unscramble_layout.findViewById(R.id.layout_scramble);
        scramble_parent = (RelativeLayout) unscramble_layout.findViewById(R.id.layout_scramble_parent);
        unscramble = (RelativeLayout) unscramble_layout.findViewById(R.id.layout_unscramble);
        unscramble_parent = (RelativeLayout) unscramble_layout.findViewById(R.id.layout_unscramble_parent);
    }

    /**
     * Both orientation branches do the same thing, apart from the log line. They wait for a layout
     * of the whole page, then for a layout of scramble_parent, and then refit from the default
     * size. Tiles and progress are kept, because generateTextView is not called.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            unscramble_layout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        @SuppressLint("NewApi")
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT >= 16) {
                                unscramble_layout.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            } else {
                                unscramble_layout.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            }

                            scramble_parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (Build.VERSION.SDK_INT >= 16) {
                                        scramble_parent.getViewTreeObserver()
                                                .removeOnGlobalLayoutListener(this);
                                    } else {
                                        scramble_parent.getViewTreeObserver()
                                                .removeGlobalOnLayoutListener(this);
                                    }

                                    layout_height = scramble_parent.getHeight() - (int) (12 * densitiy);
                                    screenWidth = ImageUtils.getScreenWidth((BaseActivity) mContext);

                                    Log.i("Kangaroo", String.format("LANDSCAPE >> w : %d, h : %d", screenWidth, layout_height));

                                    // The refit restarts at 30; setFontSize only ever lowers the
                                    // size from here until it fits.
                                    fontSize = DEFUALTFONTSIZE;

                                    setFontSize(fontSize);
                                }
                            });

                        }
                    });
        } else {
            unscramble_layout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        @SuppressLint("NewApi")
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT >= 16) {
                                unscramble_layout.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            } else {
                                unscramble_layout.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            }

                            scramble_parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (Build.VERSION.SDK_INT >= 16) {
                                        scramble_parent.getViewTreeObserver()
                                                .removeOnGlobalLayoutListener(this);
                                    } else {
                                        scramble_parent.getViewTreeObserver()
                                                .removeGlobalOnLayoutListener(this);
                                    }

                                    layout_height = scramble_parent.getHeight() - (int) (12 * densitiy);
                                    screenWidth = ImageUtils.getScreenWidth((BaseActivity) mContext);

                                    fontSize = DEFUALTFONTSIZE;

                                    setFontSize(fontSize);
                                }
                            });

                        }
                    });
        }
    }

    /**
     * Rebuilds tiles and slots from the sentence's unscramble flags, fits the font, and then
     * reports the reset. Words already solved stay solved, so a reshuffle after misses keeps
     * progress.
     */
    private void reset() {
        if (sentence != null) {
            generateTextView(true);
            generateTextView(false);

            setFontSize(DEFUALTFONTSIZE);

            onUnscrambleListener.onUnscrambleReset(position);
        }
    }

    /**
     * true rebuilds the scramble tiles and resets anserNumber to 0; false rebuilds the answer
     * slots in sentence order and counts solved words into anserNumber.
     */
    private void generateTextView(boolean isScrambleTextView) {
        //Create TextView
        final float density = mContext.getResources().getDisplayMetrics().density;

        if(isScrambleTextView) {
            //先移除原本產生過的 TextView
            for(int i = 0; i < scrambleTextViewList.size(); i++) {
                TextView tv = scrambleTextViewList.get(i);
                final ViewManager scrambleParent = (ViewManager) tv.getParent();
                if(scrambleParent != null) {
                    scrambleParent.removeView(tv);
                }
            }
            scrambleTextViewList.clear();
            scrambleAnser.clear();
            anserNumber = 0;

            // Draws each word index exactly once by taking a random entry from the remaining ones
            // and removing it. For three words [0,1,2], drawing position 1 yields 1 and leaves
            // [0,2]; drawing 0 yields 0 and leaves [2].
            Random rand = new Random();
            //亂數產生順序(註:index 從 0 開始)
            final ArrayList<Integer> intList = new ArrayList<Integer>();
            for (int i = 0; i < wordsSize; i++) {
                intList.add(i);
            }

            for (int i = 0; i < wordsSize; i++) {
                int index = rand.nextInt(intList.size());
                final int idx = intList.get(index);
                scrambleAnser.add(idx);

                final TextView tv = new TextView(unscramble.getContext());

                tv.setLines(1);
                tv.setText(sentence.words.get(idx).word);
                // Ids are what the RIGHT_OF, BELOW and ALIGN_BASELINE rules in positioningTextView
                // refer to.
                tv.setId(tv.hashCode());
                tv.setTextColor(0xFFECF0F1);
                tv.setBackgroundResource(R.drawable.unscramble_scramble);
                tv.setTextSize(fontSize);

                scrambleTextViewList.add(tv);

                tv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TextView scrambleTextView = (TextView) v;
                        // The slot at anserNumber holds the next word in sentence order. Matching
                        // is by text, so when a word appears twice, either of its tiles is
                        // accepted.
                        TextView unscrambleTextView = unscrambleTextViewList.get(anserNumber);

                        if(scrambleTextView.getText().equals(unscrambleTextView.getText())) {
                            // The slot's own word is solved, even when a same word's tile was tapped.
                            onUnscrambleListener.onUnscrambleWordSubmit(position, anserNumber);
                            sentence.words.get(anserNumber).unscramble = true;

                            unscrambleTextView.setTextColor(0xFF000000);
                            unscrambleTextView.setBackgroundResource(R.drawable.unscramble_success);
                            scrambleTextView.setVisibility(INVISIBLE);
                            anserNumber++;

                            // Once every slot is filled, the whole sentence is reported, after the
                            // word callback for the last word.
                            if(anserNumber == unscrambleTextViewList.size()) {
                                onUnscrambleListener.onUnscrambleSentenceSubmit(position);
                            }
                        } else {
                            // failCount is not cleared by a correct tap, so misses add up across
                            // the page. The sixth miss (6 > 5) clears it and reshuffles the
                            // unsolved tiles.
                            failCount++;

                            if(failCount > 5) {
                                failCount = 0;
                                reset();
                            }
                        }
                    }
                });

                // intList.get(index) is idx here; tiles for words already solved start hidden, so
                // a rebuilt page does not offer them again.
                if(sentence.words.get(intList.get(index)).unscramble) {
                    tv.setVisibility(INVISIBLE);
                }

                // Removing only after the tile is built keeps index and idx valid for the uses
                // above.
                intList.remove(index);
            }
        } else {
            //先移除原本產生過的 TextView
            for(int i = 0; i < unscrambleTextViewList.size(); i++) {
                TextView tv = unscrambleTextViewList.get(i);
                final ViewManager scrambleParent = (ViewManager) tv.getParent();
                scrambleParent.removeView(tv);
            }
            unscrambleTextViewList.clear();

            for(Word w : sentence.words) {
                TextView tv = new TextView(unscramble.getContext());

                tv.setLines(1);
                tv.setText(w.word);
                tv.setId(tv.hashCode());

                // Because taps mark words in slot order, the solved words form a prefix of the
                // sentence, and counting them restores anserNumber to the next open slot.
                if(w.unscramble) {
                    anserNumber++;

                    tv.setTextColor(0xFF000000);
                    tv.setBackgroundResource(R.drawable.unscramble_success);
                } else {
                    tv.setTextColor(0xFFFFFFFF);
                    tv.setBackgroundResource(R.drawable.unscramble_default);
                }
                tv.setTextSize(fontSize);

                unscrambleTextViewList.add(tv);
            }

            // If every word was already solved, completion is reported at once. This runs inside
            // reset, before onUnscrambleReset.
            if(anserNumber == unscrambleTextViewList.size()) {
                onUnscrambleListener.onUnscrambleSentenceSubmit(position);
            }
        }
    }

    /**
     * Lays tiles out greedily in lines. A running width of text bounds plus the padding and margin
     * allowance is kept, against a limit of the screen width minus 40 dp. For example, with a 960
     * px limit and tiles 400, 400 and 300 wide, the sums are 400, 800 and 1100; the third tile
     * starts a new line and the sum restarts at 300. bringToFront keeps this block above its
     * siblings.
     */
    private void positioningTextView(ArrayList<TextView> textViewList, RelativeLayout rl) {
        rl.bringToFront();
        int prevID = 0;
        int viewID = 0;
        int startMargin = (int) (40 * densitiy);
        int calculateWidth = 0;
        int textViewPM = (int) (fontRatio * (MINPADDING_LEFT + MINMARGIN_LEFT) * 2 * densitiy);
        int textViewPMHeight = (int) (fontRatio * (MINPADDING_TOP + MINMARGIN_TOP) * 2 * densitiy);
        int textViewHeight = 0;
        int totalHeight = 0;
        int rayout_width = screenWidth - startMargin;
        int textLine = 1;

        for(TextView tv : textViewList) {
            // Each tile is detached before being re-added, since addView throws for a view that
            // already has a parent.
            tv.setTextSize(fontSize);
            final ViewGroup scrambleParent = (ViewGroup) tv.getParent();
            if(scrambleParent != null) {
                scrambleParent.removeView(tv);
            }
        }

        for(int i = 0; i < textViewList.size(); i++) {
            final TextView tv = textViewList.get(i);
            LayoutParams rp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tv.setPadding((int) (MINPADDING_LEFT * densitiy * fontRatio), (int) (MINPADDING_TOP * densitiy * fontRatio), (int) (MINPADDING_LEFT * densitiy * fontRatio), (int) (MINPADDING_TOP * densitiy * fontRatio));
            rp.setMargins((int) (MINMARGIN_LEFT * densitiy * fontRatio), (int) (MINMARGIN_TOP * densitiy * fontRatio), (int) (MINMARGIN_LEFT * densitiy * fontRatio), (int) (MINMARGIN_TOP * densitiy * fontRatio));

            Rect bounds = new Rect();
            Paint textPaint = tv.getPaint();
            textPaint.getTextBounds((String) tv.getText(), 0, tv.getText().length(), bounds);
            int currWidth = bounds.width() + textViewPM;
            calculateWidth += currWidth;

            // viewID is 0 only for the first tile, which is pinned to the top and starts the first
            // line.
            if (viewID == 0) {
                textViewHeight = tv.getLineHeight() + textViewPMHeight;
                totalHeight = textViewHeight;
                viewID = tv.getId();

                rp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                rl.addView(tv, rp);
            } else {
                if (rayout_width <= calculateWidth) {
                    textLine++;

                    // viewID holds the first tile of the current line, so a new line goes below it
                    // and starts at the left edge.
                    rp.addRule(RelativeLayout.BELOW, viewID);
                    rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    rl.addView(tv, rp);

                    calculateWidth = currWidth;
                    totalHeight += textViewHeight;
                    viewID = tv.getId();
                } else {
                    // Tiles continuing a line sit right of the previous tile, with text baselines
                    // aligned.
                    rp.addRule(RelativeLayout.RIGHT_OF, prevID);
                    rp.addRule(RelativeLayout.ALIGN_BASELINE, prevID);
                    rl.addView(tv, rp);
                }
            }

            prevID = tv.getId();
        }
    }

    /**
     * Runs the same wrapping as positioningTextView without adding views, summing one line height
     * plus 40 dp × fontRatio per line. While the total reaches layout_height, it lowers fontSize
     * by 1 and recurses; once it fits, it takes 2 more off as a margin. For example, if 26 is the
     * first size that fits, it returns 24. It updates fontSize and fontRatio as a side effect.
     */
    private int calcurateFontSize(ArrayList<TextView> textViewList) {
        int viewID = 0;
        int startMargin = (int) (40 * densitiy);
        int calculateWidth = 0;
        int textViewPM = (int) (fontRatio * (MINPADDING_LEFT + MINMARGIN_LEFT) * 2 * densitiy);
        int textViewPMHeight = (int) (fontRatio * (MINPADDING_TOP + MINMARGIN_TOP) * 2 * densitiy);
        int textViewHeight = 0;
        int totalHeight = 0;
        int rayout_width = screenWidth - startMargin;
        int textLine = 1;

        for(TextView tv : textViewList) {
            // The text size is applied before measuring, so each pass measures the tiles at the
            // size being tried.
            tv.setTextSize(fontSize);
            final ViewGroup scrambleParent = (ViewGroup) tv.getParent();
            if(scrambleParent != null) {
                scrambleParent.removeView(tv);
            }

            Rect bounds = new Rect();
            Paint textPaint = tv.getPaint();
            textPaint.getTextBounds((String) tv.getText(), 0, tv.getText().length(), bounds);
            int currWidth = bounds.width() + textViewPM;
            calculateWidth += currWidth;

            if (viewID == 0) {
                textViewHeight = tv.getLineHeight() + textViewPMHeight;
                totalHeight = textViewHeight;
                viewID = tv.getId();
            } else {
                if (rayout_width <= calculateWidth) {
                    textLine++;

                    calculateWidth = currWidth;
                    totalHeight += textViewHeight;
                }
            }
        }

        if(totalHeight >= layout_height) {
            fontSize--;
            fontRatio = (float) fontSize / DEFUALTFONTSIZE;

            return calcurateFontSize(textViewList);
        } else {
            fontSize = fontSize - 2;
            fontRatio = (float) fontSize / DEFUALTFONTSIZE;

            return fontSize;
        }
    }

    /**
     * Because calcurateFontSize changes fontSize, the second call starts from the first call's
     * result and lowers it by at least 2 more. With both blocks fitting at 30, sizeA is 28 and
     * sizeB 26, and both blocks are laid out at 26.
     */
    private void setFontSize(int size) {
        this.fontSize = size;

        if (sentence != null) {
            int sizeA = calcurateFontSize(scrambleTextViewList);
            int sizeB = calcurateFontSize(unscrambleTextViewList);

            fontSize = (sizeA < sizeB ? sizeA : sizeB);
            fontRatio = (float) fontSize / DEFUALTFONTSIZE;

            positioningTextView(scrambleTextViewList, scramble);
            positioningTextView(unscrambleTextViewList, unscramble);
        }
    }

    /**
     * Raises the size by 5, capped at 80, e.g. 78 becomes 80. The refit in setFontSize can still
     * lower it.
     */
    private void sizeUpFont() {
        fontSize += 5;

        if (fontSize > MAXFONTSIZE) {
            fontSize = MAXFONTSIZE;
        }

        setFontSize(fontSize);
    }

    /**
     * Lowers the size by 5 with a floor of 10, e.g. 12 becomes 10; the refit can still lower it
     * further.
     */
    private void sizeDownFont() {
        fontSize -= 5;

        if (fontSize < MINFONTSIZE) {
            fontSize = MINFONTSIZE;
        }

        setFontSize(fontSize);
    }

    /**
     * onUnscrambleReset follows every reset. onUnscrambleWordSubmit receives the slot index of
     * each correctly placed word. onUnscrambleSentenceSubmit fires when all slots are filled,
     * either after a tap or, for a sentence that is already complete, during reset.
     */
    public interface OnUnscrambleListener {
        public void onUnscrambleReset(int position);
        public void onUnscrambleWordSubmit(int position, int wordIndex);
        public void onUnscrambleSentenceSubmit(int position);
    }
}
