/*
 * Builds the terms-agreement screen. It sizes two scroll views to a share of the screen height,
 * loads two bundled text assets into text views and sets the shared clickable flag on AShared. The
 * agree button handles raw touches itself. On release it moves the host BaseActivity to the
 * REGISTER screen only when both check boxes are ticked; otherwise it shows a one-button alert.
 */
package com.quavevik.highlights.fragments;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.highlights.BaseActivity;
import com.quavevik.highlights.R;
import com.quavevik.highlights.adapter.ReadingInterestAdapter;
import com.quavevik.util.DeviceUtils;
import com.quavevik.widget.CCAlertOne;

import java.io.IOException;
import java.io.InputStream;

public class AgreementFragment extends SherlockFragment {

    /**
     * Held in a field so the alert's own click listener can reach it to hide it.
     */
    private CCAlertOne ccAlert;
    /**
     * Layout ids of the scroll views; scrollView is filled in the same order.
     */
    private int[] scrollView_id = {R.id.Agreement01, R.id.Agreement02};
    private ScrollView[] scrollView;
    private Button agreeBtn;
    private TextView agree01;
    private TextView agree02;
    private CheckBox check01;
    private CheckBox check02;
    ReadingInterestAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_agree, container, false);
        AShared.getInstance().clickable = true;
        scrollView = new ScrollView[scrollView_id.length];
        for (int i = 0; i < scrollView_id.length; i++) {
            scrollView[i] = (ScrollView) v.findViewById(scrollView_id[i]);
            // The cast requires each scroll view's parent to be a LinearLayout, or a
            // ClassCastException is thrown.
            LinearLayout.LayoutParams scrollview_lp =
                    (LinearLayout.LayoutParams) scrollView[i].getLayoutParams();
            // Integer cast truncates, e.g. a 1920-pixel-tall screen gives each box 1920 / 3.7 =
            // 518.9, so 518 pixels.
            scrollview_lp.height = (int) (DeviceUtils.getScreenHeight(getActivity()) / 3.7);
            scrollView[i].setLayoutParams(scrollview_lp);
        }

        agreeBtn = (Button) v.findViewById(R.id.agree_ok);
        // The touch listener darkens the button on press and restores its color on release. It
        // returns true for every event, so it consumes all touches and the release is the only
        // point that acts. The release counts wherever the finger is lifted.
        agreeBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    agreeBtn.setBackgroundColor(Color.rgb(23, 99, 123));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    agreeBtn.setBackgroundColor(Color.rgb(36, 138, 178));
                    // check01 and check02 are assigned further down, before the view is returned,
                    // so they are set by the time any touch arrives. The cast requires the host
                    // activity to be a BaseActivity.
                    if (check01.isChecked() && check02.isChecked()) {
                        ((BaseActivity) getActivity()).fragmentReplace(CCMenu.REGISTER);
                    } else {
                        // alert view
                        ccAlert = new CCAlertOne(getActivity(), getActivity().getResources().getString(R.string.alert_title_content_agreement),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Only hides the alert; the user stays on this screen to
                                        // tick the boxes.
                                        ccAlert.hide();
                                    }
                                });
                        ccAlert.show();
                    }
                }
                return true;
            }
        });

        check01 = (CheckBox) v.findViewById(R.id.check01);
        check02 = (CheckBox) v.findViewById(R.id.check02);

        // Both listeners do nothing; the checked states are read only when the button is released.
        check01.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        check02.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        // Empty defaults mean a failed read leaves the matching text view blank.
        String memeber = "";
        String protect = "";
        agree01 = (TextView) v.findViewById(R.id.agree01);

        // If member.txt fails, protect.txt is never read, so both stay empty. If only protect.txt
        // fails, the member text is still shown.
        try {
            memeber = readText("member.txt");
            protect = readText("protect.txt");
        } catch (IOException e1) {
            e1.printStackTrace();
        }


        TextView agree03 = (TextView) v.findViewById(R.id.agree03);
        TextView agree04 = (TextView) v.findViewById(R.id.agree04);
        agree03.setText(memeber);
        agree04.setText(protect);

        agree02 = (TextView) v.findViewById(R.id.agree02);

        return v;
    }

    /**
     * Reads an asset file whole into a byte array sized by available(). It decodes the bytes with
     * the default charset, which is UTF-8 on Android. Errors opening or reading the asset are
     * thrown to the caller.
     */
    private String readText(String name) throws IOException {
        AssetManager am = getActivity().getAssets();
        InputStream is = am.open(name);

        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();

        String text = new String(buffer);
        return text;
    }
}
