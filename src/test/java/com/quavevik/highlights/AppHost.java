/*
 * A JUnit rule that gives each Robolectric test a fresh app. before() resets the AShared
 * singleton's fields and installs the shadows for frames, storage, media and the microphone. start
 * and follow build the activities, and after() destroys every one that was built. Between these,
 * tests act through tap, click, type, menuItem and option, each of which advances the clock with
 * run. They read results through title, screen, dialogText and the other readers, all of which
 * work on the current activity field. The server is reached separately, through control.
 */
package com.quavevik.highlights;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import com.quavevik.ccmodel.AShared;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, as a phone gives it: media durations for the player, read from the files, and a
 * microphone that hears a voice or silence. It starts the app at LauncherActivity, lets the
 * looper, the clock and the background tasks run, and reads what the screen shows.
 */
public class AppHost extends ExternalResource {
    /** Loudness of the microphone's voice; 0 is silence. */
    public static volatile int voice = 0;
    /**
     * The activity every helper reads and acts on; start and follow replace it, and it is null
     * until start runs.
     */
    public Activity activity;
    /**
     * Every controller built, kept so that after() can destroy them.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Override
    protected void before() {
        // Each test is a new start of the app's process: its shared state begins as it is made.
        AShared fresh = ReflectionHelpers.callConstructor(AShared.class);
        // Only instance fields are copied, into the same object getInstance already returns, so
        // anything holding that object sees the reset. Static fields are left as they are.
        for (java.lang.reflect.Field f : AShared.class.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                ReflectionHelpers.setField(AShared.getInstance(), f.getName(), ReflectionHelpers.getField(fresh, f.getName()));
            }
        }
        // Frames come as the clock is advanced, as on a phone, not in a loop of their own.
        ShadowChoreographer.setPaused(true);
        // At 16 ms a frame, each 100 ms step of run produces six frames.
        ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        // The app's cache at the path it has on a phone, which the reading screen names.
        try {
            java.nio.file.Path link = java.nio.file.Paths.get("/data/data/com.quavevik.highlights/cache");
            Files.createDirectories(link.getParent());
            // createSymbolicLink fails on a path that already exists, such as one an earlier test
            // left behind. deleteIfExists removes only the link, not the directory it points to.
            Files.deleteIfExists(link);
            Files.createSymbolicLink(link, org.robolectric.RuntimeEnvironment.getApplication().getCacheDir().toPath());
        } catch (IOException e) {
            // Failing here stops the test during setup.
            throw new IllegalStateException(e);
        }
        // A 16 GB card, half of it free.
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 4_000_000, 2_000_000, 2_000_000);
        // The player's duration is worked out from the file named in the data source's private
        // dataSource field; the 0 means no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                new ShadowMediaPlayer.MediaInfo(durationOf(ReflectionHelpers.getField(source, "dataSource")), 0));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across all reads, so the tone continues without a jump from one
            // buffer to the next.
            private int t;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // A microphone gives its samples as they come: 11025 16-bit samples a second.
                    Thread.sleep(size * 1000L / 22050);
                } catch (InterruptedException e) {
                    // An interrupted read delivers no bytes.
                    return 0;
                }
                // Fills little-endian 16-bit samples of a 220 Hz tone with amplitude voice, about
                // 50 samples per cycle at 11025 samples a second. A voice of 0 gives all-zero
                // bytes. An odd last byte is left untouched.
                for (int i = offset; i + 1 < offset + size; i += 2, t++) {
                    int s = (int) (voice * Math.sin(t * 2 * Math.PI * 220 / 11025));
                    data[i] = (byte) s;
                    data[i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
    }

    /** Resets the stand-in server, then starts the app; a stored login is given as id and pw. */
    public AppHost start(String id, String pw) {
        return start(id, pw, true);
    }

    public AppHost start(String id, String pw, boolean reset) {
        // With reset false the server keeps its data, so a test can relaunch the app on top of
        // what it has already done.
        if (reset) {
            control("reset", "{}");
        }
        if (id != null) {
            // commit writes synchronously, so the launcher finds the login on its first start.
            // With no id, the preferences are left untouched.
            prefs().edit().putString("ID", id).putString("PW", pw).commit();
        }
        // setup takes the activity through create, start and resume; the 3000 ms run lets its
        // tasks and first requests finish.
        activity = track(Robolectric.buildActivity(LauncherActivity.class)).setup().get();
        run(3000);
        return this;
    }

    /** Follows the activity that the current one started, as the system would. */
    public AppHost follow() {
        // Takes the next started intent off the queue, so a second follow does nothing until
        // something new starts. QuavevikActivity is built from the intent whatever class the
        // intent names.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = track(Robolectric.buildActivity(QuavevikActivity.class, next)).setup().get();
            run(3000);
        }
        return this;
    }

    private <T extends Activity> ActivityController<T> track(ActivityController<T> c) {
        started.add(c);
        return c;
    }

    /** The activities end with the test, as they would when the app is closed. */
    @Override
    protected void after() {
        // Controllers whose activity is already destroyed are skipped.
        for (ActivityController<? extends Activity> c : started) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    /** Lets ms of the clock pass, in steps, while the background tasks and the server answer; the
     * app's own timer threads keep to real time, so real time passes too, at 40 % of the clock. */
    public void run(int ms) {
        // Each 100 ms clock step costs 40 ms of real time, so run(3000) is 30 steps and 1.2 s
        // real. The ms value rounds up to whole steps, so 250 runs 300. The final idle runs
        // whatever is due without moving the clock.
        for (int t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap on the view: down and up, as touch and click listeners both see it. */
    public void tap(View v) {
        // Both events use the Robolectric clock and the point (1, 1), 50 ms apart. They go
        // straight to the view, so its parents never see them; the 1500 ms run lets the result
        // appear.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        run(1500);
    }

    /** Lets the clock run until the condition holds, at most ms. */
    public void runUntil(java.util.function.BooleanSupplier condition, int ms) {
        // Checked before each 100 ms step and once more after the loop, so a condition met during
        // the last step still passes.
        for (int t = 0; t < ms && !condition.getAsBoolean(); t += 100) {
            run(100);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("not reached in " + ms + " ms");
        }
    }

    public void click(View v) {
        // performClick calls only the click listener; touch listeners see nothing, unlike with
        // tap.
        v.performClick();
        run(1500);
    }

    /** Opens the side menu's entry at position (0 is its header). */
    public void menuItem(int position) {
        ListView list = AShared.getInstance().getMenuFragment().getView().findViewById(R.id.list);
        // The row is built afresh by the adapter rather than taken from the screen, and position
        // also serves as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        run(3000);
    }

    /** The row of the list that shows text, as the list shows it. */
    public View row(int listId, String text) {
        ListView list = find(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A shown row is used as it is, taken from the child at its offset from the first
            // visible position; a row off screen is built by the adapter.
            View shown = list.getChildAt(i - list.getFirstVisiblePosition());
            View row = shown != null ? shown : list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text + "\n")) {
                // The index is stored on the row under the R.id.list key, where clickRow reads it.
                row.setTag(R.id.list, i);
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the row of the list that shows text. */
    public void clickRow(int listId, String text) {
        ListView list = find(listId);
        View row = row(listId, text);
        int i = (Integer) row.getTag(R.id.list);
        // Unlike menuItem, this passes the adapter's own item id.
        list.performItemClick(row, i, list.getAdapter().getItemId(i));
        run(2000);
    }

    /** The options menu, as the activity and its screens build it. */
    public android.view.Menu optionsMenu() {
        android.view.Menu menu = new com.android.internal.view.menu.MenuBuilder(activity);
        // A fresh menu is made on each call and filled and prepared through the panel callbacks,
        // so the activity and its fragments add their items as the system would.
        activity.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Chooses an item of the options menu. */
    public void option(int id) {
        android.view.Menu menu = optionsMenu();
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        run(1000);
    }

    /**
     * setText triggers any text watchers, but no key events and no focus change.
     */
    public void type(int id, String text) {
        ((TextView) find(id)).setText(text);
    }

    /** The texts of the popup window on top, or "" when none shows. */
    public String popupText() {
        android.widget.PopupWindow p = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only the most recent popup is checked, and a closed one counts as none.
        return p == null || !p.isShowing() ? "" : texts(p.getContentView());
    }

    /** The item of the popup menu that shows text. */
    public View popupItem(String text) {
        android.view.ViewGroup items = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(com.selraro.android.lib.newpopupmenu.R.id.items);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Equality with a single line end means the item must show this text and nothing else.
            if (texts(items.getChildAt(i)).equals(text + "\n")) {
                return items.getChildAt(i);
            }
        }
        throw new AssertionError("no popup item " + text);
    }

    /** The texts of the dialog on top, or "" when none shows. */
    public String dialogText() {
        Dialog d = dialog();
        // Reads the whole window, so title, message and button labels come together.
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    /** The dialog on top: the last shown that still shows. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Dialogs stay in the list after they are dismissed, so the loop walks back from the
        // latest to the first one still showing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    public <T extends View> T find(int id) {
        Dialog d = dialog();
        // The top dialog is searched first, so an id present in both resolves to the dialog's
        // view. The unchecked cast fails at the caller if the view is of another type.
        View v = d != null ? d.findViewById(id) : null;
        return (T) (v != null ? v : activity.findViewById(id));
    }

    /** The texts that the view shows, one a line, in the order of the view tree. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Views that are GONE are skipped together with all their children; INVISIBLE ones still
        // count. A row with texts A and B gives "A\nB\n".
        if (v == null || v.getVisibility() == View.GONE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    public static android.content.SharedPreferences prefs() {
        // The preference file the tests seed and read, opened in private mode (0).
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("Highlights", 0);
    }

    public String title() {
        // Without an action bar, or with no title set, the result is the text "null".
        CharSequence t = activity.getActionBar() == null ? null : activity.getActionBar().getTitle();
        return String.valueOf(t);
    }

    public String screen() {
        // Only the main fragment container is read; the action bar, the side menu and any dialogs
        // are left out.
        return texts(activity.findViewById(R.id.fragment_mainContainer));
    }

    /** A view of the side menu's header. */
    public View menuHeader(int id) {
        return AShared.getInstance().getMenuFragment().getView().findViewById(id);
    }

    public String menu() {
        ListView list = AShared.getInstance().getMenuFragment().getView().findViewById(R.id.list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row is built by the adapter, so entries scrolled off screen are included too.
            sb.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    public void screenshot(File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Before layout the decor view can measure 0 in either direction, and a bitmap needs at
        // least 1 by 1.
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A call to the stand-in server's test control: reset, member, set or state. */
    public static String control(String what, String json) {
        try {
            // setDoOutput makes the request a POST that carries json. The start-of-input delimiter
            // reads the whole answer as one token. Any I/O failure becomes an
            // IllegalStateException that stops the test.
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/_control/" + what).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                return s.useDelimiter("\\A").next();
            }
        } catch (IOException e) {
            throw new IllegalStateException("the stand-in server does not answer", e);
        }
    }

    /** Milliseconds of a CBR MP3 or a WAV file, from its header and size. */
    static int durationOf(String uri) {
        try {
            File f = new File(URLDecoder.decode(uri.replace("file://", ""), "UTF-8"));
            try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
                byte[] h = new byte[44];
                // A file shorter than 44 bytes makes readFully throw, which gives a duration of 0.
                r.readFully(h);
                // For a RIFF header, the byte rate is read little-endian from bytes 28 to 30, and
                // the data is taken to follow the 44-byte header. A rate of 22050 and a
                // 220,544-byte file give 10,000 ms.
                if (h[0] == 'R' && h[1] == 'I') {
                    int byteRate = (h[28] & 0xff) | (h[29] & 0xff) << 8 | (h[30] & 0xff) << 16;
                    return (int) ((f.length() - 44) * 1000 / byteRate);
                }
                int[] mpeg1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
                int[] mpeg2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
                // Otherwise the first bytes are read as an MP3 frame header: bit 0x08 of byte 1
                // picks a table, and the high four bits of byte 2 index the bit rate in it.
                int kbps = ((h[1] & 0x08) != 0 ? mpeg1 : mpeg2)[(h[2] & 0xf0) >> 4];
                // Bytes times 8, divided by kilobits per second, gives milliseconds: 160,000 bytes
                // at 128 give 10,000.
                return (int) (f.length() * 8 / kbps);
            }
        } catch (IOException e) {
            // A file that cannot be read gives a duration of 0.
            return 0;
        }
    }
}
