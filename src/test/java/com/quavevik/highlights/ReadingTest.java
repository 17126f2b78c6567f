/*
 * Tests the Reading screen of a downloaded book: the sentence shown as a subtitle follows LibVLC's
 * playback time, and the pager turns to the page of the current sentence. The media controls are
 * also checked, covering pause, repeat, A-B repeat, seeking, muting, speed, resizing and a turn to
 * landscape. openBook, which ListeningTest also uses, resets the stub server, logs in a member who
 * can open every book, and downloads the book for a mode. Tests wait for LibVLC.getInstance() to
 * be playing before using the controls, and check time ranges rather than exact positions.
 */
package com.quavevik.highlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.videolan.libvlc.LibVLC;

/** Reading a downloaded book with its sentences following the audio. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    @Rule
    public AppHost host = new AppHost();

    /** A member whose coupon opens every book downloads it from the core library for mode. */
    static void openBook(AppHost host, String mode) {
        AppHost.control("reset", "{}");
        AppHost.control("member", "{\"id\":\"demo\",\"couponType\":\"C12\"}");
        // The false argument is passed to start as in DownloadTest's member setup; the 4000 ms run
        // covers the download and the opening of the mode's first screen.
        host.start("demo", "demo1234", false).follow();
        host.clickRow(R.id.library_listview, DownloadTest.BOOK);
        host.click(host.popupItem(mode));
        host.click(host.find(R.id.alert_yes));
        host.run(4000);
    }

    private String subtitle() {
        return ((TextView) host.find(R.id.video_subtitle_en)).getText().toString();
    }

    @Test
    public void theSentencesFollowTheAudioToTheEndAndTheLastPageIsSaved() throws Exception {
        openBook(host, "Reading");
        assertEquals("Reading", host.title());
        // Playback starts only after the player has loaded, so the test polls for up to 5000 ms
        // instead of checking at once.
        host.runUntil(() -> LibVLC.getInstance().isPlaying(), 5000);
        ViewPager pages = host.find(R.id.view_pager);
        assertEquals(2, pages.getAdapter().getCount());
        ListView list = host.find(R.id.sentence_list);
        // Position 1 selects the first sentence, position 2 the second; a click seeks the audio to
        // that sentence.
        list.performItemClick(null, 1, 1);
        host.run(300);
        assertEquals("Dark clouds come over the farm.", subtitle());
        assertEquals(0, pages.getCurrentItem());
        // Playback moves the subtitle on by itself: after 3.5 s it is the second sentence, still
        // on page 0, and 3 s later the third, now on page 1.
        host.run(3500);
        assertEquals("The cows walk to the barn.", subtitle());
        assertEquals(0, pages.getCurrentItem());
        host.run(3000);
        assertEquals("Rain falls on the green fields.", subtitle());
        assertEquals(1, pages.getCurrentItem());

        // Clicking an earlier sentence seeks back below 4000 ms and turns the pager back to page
        // 0.
        list.performItemClick(null, 2, 2);
        host.run(300);
        assertTrue("" + LibVLC.getInstance().getTime(), LibVLC.getInstance().getTime() < 4000);
        assertEquals("The cows walk to the barn.", subtitle());
        assertEquals(0, pages.getCurrentItem());

        // 12 s is enough to play to the end; the next button then shows and the server has saved
        // page 2 for this member and book.
        host.run(12000);
        assertEquals(View.VISIBLE, host.find(R.id.next_button02).getVisibility());
        assertEquals("2", new JSONObject(AppHost.control("state", "{}")).getJSONObject("pages").getString("demo|1003"));
        host.click(host.find(R.id.next_button02));
        host.run(5000);
        assertEquals("Unscramble", host.title());
    }

    @Test
    public void theControlsPauseSpeedRepeatAndResize() {
        openBook(host, "Reading");
        host.runUntil(() -> LibVLC.getInstance().isPlaying(), 5000);
        host.click(host.find(R.id.mediacontroller_play_pause));
        // While paused, the player's time does not move over the next 2000 ms.
        long paused = LibVLC.getInstance().getTime();
        host.run(2000);
        assertEquals(paused, LibVLC.getInstance().getTime());
        host.click(host.find(R.id.mediacontroller_play_pause));
        host.run(1000);
        assertTrue(LibVLC.getInstance().isPlaying());

        ((ListView) host.find(R.id.sentence_list)).performItemClick(null, 1, 1);
        // With repeat on, the first sentence plays again and again, so after 5 s the time is still
        // below 3373 ms.
        host.click(host.find(R.id.mediacontroller_repeate));
        host.run(5000);
        assertEquals("Dark clouds come over the farm.", subtitle());
        assertTrue(LibVLC.getInstance().getTime() < 3373);
        host.click(host.find(R.id.mediacontroller_repeate));

        ((ListView) host.find(R.id.sentence_list)).performItemClick(null, 1, 1);
        host.run(500);
        // The first tap marks A and the second, one second later, marks B; playback then stays in
        // that span until the third tap clears it.
        host.click(host.find(R.id.mediacontroller_repeate_ab));
        host.run(1000);
        host.click(host.find(R.id.mediacontroller_repeate_ab));
        host.run(4000);
        assertTrue(LibVLC.getInstance().getTime() < 3373);
        host.click(host.find(R.id.mediacontroller_repeate_ab));
        host.click(host.find(R.id.mediacontroller_auto_scroll));

        android.widget.SeekBar seek = host.find(R.id.mediacontroller_seekbar);
        android.widget.SeekBar.OnSeekBarChangeListener seeking = shadowOf(seek).getOnSeekBarChangeListener();
        seeking.onStartTrackingTouch(seek);
        // The seek bar's listener is called directly, as a drag would call it; progress 75 must
        // put the time past 9000 ms.
        seeking.onProgressChanged(seek, 75, true);
        seeking.onStopTrackingTouch(seek);
        host.run(300);
        assertTrue(LibVLC.getInstance().getTime() > 9000);
        // B before A: a seek back between the taps
        ((ListView) host.find(R.id.sentence_list)).performItemClick(null, 3, 3);
        host.run(500);
        host.click(host.find(R.id.mediacontroller_repeate_ab));
        ((ListView) host.find(R.id.sentence_list)).performItemClick(null, 1, 1);
        host.run(500);
        host.click(host.find(R.id.mediacontroller_repeate_ab));
        host.run(1000);
        host.click(host.find(R.id.mediacontroller_repeate_ab));

        android.media.AudioManager audio = (android.media.AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE);
        // The sound button mutes the music stream and a second tap restores the volume it had,
        // here 7.
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 7, 0);
        host.click(host.find(R.id.mediacontroller_sound));
        assertEquals(0, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        host.click(host.find(R.id.mediacontroller_sound));
        assertEquals(7, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));

        host.click(host.find(R.id.mediacontroller_speed_onoff));
        // One step up from normal speed shows X 1.1.
        host.click(host.find(R.id.image_speed_up));
        assertEquals("X 1.1", ((TextView) host.find(R.id.playbackspeed)).getText().toString());

        // The ratio button hides the sentence list as INVISIBLE, keeping its space, and a second
        // tap shows it again.
        host.click(host.find(R.id.mediacontroller_ratio));
        assertEquals(View.INVISIBLE, host.find(R.id.sentence_list).getVisibility());
        host.click(host.find(R.id.mediacontroller_ratio));
        assertEquals(View.VISIBLE, host.find(R.id.sentence_list).getVisibility());

        // The changed configuration is built from a copy and passed to the activity directly; the
        // subtitle must still show text afterwards.
        Configuration landscape = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        host.activity.onConfigurationChanged(landscape);
        host.run(1000);
        assertTrue(subtitle().length() > 0);
        assertEquals(View.VISIBLE, host.find(R.id.video_subtitle_en).getVisibility());

        // The study_listen option leaves Reading for Listening, which opens on Unscramble.
        host.option(R.id.study_listen);
        host.run(3000);
        assertEquals("Unscramble", host.title());
    }
}
