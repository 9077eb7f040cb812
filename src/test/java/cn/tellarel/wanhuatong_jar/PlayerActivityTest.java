/*
 * Robolectric tests of the player activity. Each test opens the activity with a page extra, fakes
 * the media through ShadowMediaPlayer at a port set by stub.port (8765 by default), creates its
 * surface by hand, and then drives it with key presses. The tests cover playback, seeking, volume,
 * the exit panel with its recommendations and download notice, failure handling and duration
 * formatting. waitFor, pump, texts and next come from AppTest.
 */
package cn.tellarel.wanhuatong_jar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveren.recipetv.AppTest;
import com.cyveren.recipetv.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PlayerActivityTest extends AppTest {
    private static final String PAGE = "http://www.recipes.example/video/201.html";
    /**
     * The media address the player is expected to resolve the page to; open registers it so
     * ShadowMediaPlayer can prepare it.
     */
    private static final String MEDIA = "http://127.0.0.1:" + System.getProperty("stub.port", "8765") + "/media/201.mp4";
    private ActivityController<PlayerActivity> controller;

    @After
    public void closePlayer() {
        // Tears down the test's activity; a test that opens several activities nulls this itself.
        if (controller != null)
            controller.pause().stop().destroy();
    }

    /** Starts the player on a page (its media, as a device would have it, lasts 10 minutes) and creates its surface. */
    private PlayerActivity open(String page) {
        // MediaInfo(600000, 0) means a duration of 600000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA), new ShadowMediaPlayer.MediaInfo(600000, 0));
        controller = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("web_url", page)).setup();
        PlayerActivity a = controller.get();
        SurfaceView sv = a.findViewById(R.id.playSurfaceView);
        // Robolectric's fake holder doesn't call surfaceCreated on its own, so the player's
        // callbacks are fired here to let playback start.
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
            cb.surfaceCreated(sv.getHolder());
        return a;
    }

    private static void press(PlayerActivity a, int... keys) {
        for (int k : keys) {
            // Each key is a down followed by an up, sent straight to the activity's handlers
            // rather than through view focus dispatch.
            a.onKeyDown(k, new KeyEvent(KeyEvent.ACTION_DOWN, k));
            a.onKeyUp(k, new KeyEvent(KeyEvent.ACTION_UP, k));
        }
    }

    private static String text(PlayerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(PlayerActivity a, int id) {
        // isShown also needs every ancestor to be visible, so a view inside a hidden panel counts
        // as not shown.
        return a.findViewById(id).isShown();
    }

    @Test
    public void playsTheLookedUpUrlAndBackShowsThePartnersRecommendations() {
        PlayerActivity a = open(PAGE);
        // Waits both for the media to be prepared and for AppUtils to report the APK as
        // downloaded, so later checks don't race those loads.
        assertTrue(waitFor(() -> a.getDuration() > 0 && AppUtils.hasDownloadedApk(a)));
        assertEquals(DataSource.toDataSource(MEDIA), shadowOf(a.player.mediaPlayer).getDataSource());
        assertTrue(a.player.mediaPlayer.isPlaying());

        press(a, KeyEvent.KEYCODE_BACK);
        assertTrue(shown(a, R.id.linExit));
        // The exit panel lists four recommendation names in this order, and the fourth picture
        // loads afterwards.
        assertEquals(Arrays.asList("红烧肉", "麻婆豆腐", "糖醋排骨", "可乐鸡翅"), texts(a.findViewById(R.id.linExit)));
        assertTrue(waitFor(() -> ((ImageView) a.findViewById(R.id.iv4)).getDrawable() != null));
    }

    @Test
    public void pageWithItsOwnQueryIsLookedUpWhole() {
        // The page's own query is kept in the lookup, so the resolved media carries the same
        // query.
        String media = MEDIA.replace("201.mp4", "224.mp4?from=tv&ch=2");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(600000, 0));
        PlayerActivity a = open("http://www.recipes.example/video/224.html?from=tv&ch=2");
        assertTrue(waitFor(() -> a.player.mediaPlayer != null && a.player.mediaPlayer.isPlaying()));
        assertEquals(DataSource.toDataSource(media), shadowOf(a.player.mediaPlayer).getDataSource());
    }

    @Test
    public void okPausesAndResumesArrowsSeekAndChangeTheVolume() {
        PlayerActivity a = open(PAGE);
        // A position above 0 shows that playback has moved, so the pause below starts from a
        // playing state.
        assertTrue(waitFor(() -> a.getDuration() > 0 && a.currentPosition > 0));
        // ENTER and DPAD_CENTER both toggle between play and pause; the status icon shows only
        // while paused.
        press(a, KeyEvent.KEYCODE_ENTER);
        assertFalse(a.player.mediaPlayer.isPlaying());
        assertTrue(shown(a, R.id.playStatusIcon));
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(a.player.mediaPlayer.isPlaying());
        assertFalse(shown(a, R.id.playStatusIcon));
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(a.player.mediaPlayer.isPlaying());
        int at = a.currentPosition;
        assertTrue(shown(a, R.id.curDuration));
        assertEquals(MediaUtils.formatDuration(at), text(a, R.id.curDuration));

        // the paused media moves only by the seek, which then resumes playback
        press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        pump(50);
        // RIGHT adds 10000 ms to the shown position at once: at 30000 it shows
        // formatDuration(40000), with 600000 - 40000 = 560000 left.
        assertEquals(MediaUtils.formatDuration(at + 10000), text(a, R.id.curDuration));
        assertEquals(MediaUtils.formatDuration(600000 - at - 10000), text(a, R.id.leftDuration));
        assertTrue(waitFor(() -> a.player.mediaPlayer.getCurrentPosition() >= at + 10000 && a.player.mediaPlayer.isPlaying()));
        int from = a.currentPosition;
        press(a, KeyEvent.KEYCODE_DPAD_LEFT);
        pump(50);
        assertTrue(shown(a, R.id.curDuration));
        // LEFT takes 10000 ms off the position reached after the forward seek.
        assertEquals(MediaUtils.formatDuration(from - 10000), text(a, R.id.curDuration));

        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // UP and DOWN step the music stream volume by one and show the volume bar with its level
        // image.
        press(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(shown(a, R.id.play_volume_progress));
        assertNotNull(((ImageView) a.findViewById(R.id.volumeSize)).getDrawable());
        press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void exitPanelLeadsFromRecommendationsToTheDownloadNoticeOrTheCloudBox() {
        PlayerActivity a = open(PAGE);
        assertTrue(waitFor(() -> AppUtils.hasDownloadedApk(a) && text(a, R.id.tv1).length() > 0));
        // Back opens the exit panel, and RIGHT then gives ivHover1 its highlight background.
        press(a, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertNotNull(a.findViewById(R.id.ivHover1).getBackground());
        // RIGHT, LEFT and OK replace the exit panel with the download notice ivDown.
        press(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(shown(a, R.id.ivDown));
        assertFalse(shown(a, R.id.linExit));
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // A second OK asks to install the APK saved as temp.apk in the cache directory; Back then
        // returns to the exit panel.
        Intent install = next(a);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File(a.getCacheDir(), "temp.apk").getAbsolutePath(), install.getData().getPath());
        press(a, KeyEvent.KEYCODE_BACK);
        assertTrue(shown(a, R.id.linExit));

        ComponentName box = new ComponentName("cn.tellarel.cloudbox", "cn.tellarel.cloudbox.Main");
        // Registers a launcher activity for the box package so that the player finds it installed.
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(box);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(box, launcher);
        // Opening a recommendation while that app is present starts it with the recommendation's
        // page under detail_key and finishes the player.
        press(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent open = next(a);
        assertEquals("cn.tellarel.cloudbox", open.getComponent().getPackageName());
        assertEquals("http://www.recipes.example/video/202.html", open.getStringExtra("detail_key"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void exitPanelWithRecommendationsOffOffersContinueOrExit() {
        PlayerActivity a = open(PAGE);
        assertTrue(waitFor(() -> AppUtils.hasDownloadedApk(a) && text(a, R.id.tv1).length() > 0));
        PlayInfo off = new PlayInfo();
        StreamItem item = new StreamItem();
        item.name = "一道菜";
        off.streams.add(item);
        // A PlayInfo with a single stream fills only the first slot and hides relPic2.
        a.exitPanel.setRecommendData(off);
        assertEquals("一道菜", text(a, R.id.tv1));
        assertEquals(View.GONE, a.findViewById(R.id.relPic2).getVisibility());

        press(a, KeyEvent.KEYCODE_BACK);
        // Back now shows the continue-or-exit choice ivExit1 instead of the recommendation list.
        assertTrue(shown(a, R.id.ivExit1));
        assertFalse(shown(a, R.id.linExit));
        // RIGHT then OK closes the panel and leaves the player running; Back then OK, with no
        // move, finishes it.
        press(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(shown(a, R.id.relExit));
        assertFalse(a.isFinishing());
        press(a, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(a.isFinishing());
    }

    /** An unknown page, no page at all, and media that can't be reached. */
    @Test
    public void failuresShowTheFailureStateUntilOkLeaves() {
        ShadowMediaPlayer.addException(DataSource.toDataSource(MEDIA.replace("201", "202")), new IOException("unreachable"));
        // A page with no media, a null page, and a page whose media data source throws IOException
        // all end in the same failure state.
        for (String page : new String[] { "http://www.recipes.example/video/999.html", null, PAGE.replace("201", "202") }) {
            PlayerActivity a = open(page);
            assertTrue(page, waitFor(() -> text(a, R.id.playToastContentView).equals("加载失败")));
            assertTrue(shown(a, R.id.playToastView));
            assertTrue(shown(a, R.id.playStatusIcon));
            // In the failure state UP shows no volume bar, and OK finishes the activity.
            press(a, KeyEvent.KEYCODE_DPAD_UP);
            assertFalse(shown(a, R.id.play_volume_progress));
            press(a, KeyEvent.KEYCODE_DPAD_CENTER);
            assertTrue(a.isFinishing());
            // Each pass closes its own player before the next open overwrites controller.
            closePlayer();
        }
        // Nulled so that the @After hook doesn't tear down the last player a second time.
        controller = null;
    }

    @Test
    public void formatDurationGivesHoursMinutesSecondsOfMilliseconds() {
        // Sub-second parts are dropped (999 ms shows as 00:00:00), 3725000 ms is 1 h 2 min 5 s,
        // hours go past 24, and negative values show as zero.
        assertEquals("00:00:00", MediaUtils.formatDuration(999));
        assertEquals("01:02:05", MediaUtils.formatDuration(3725000));
        assertEquals("25:00:00", MediaUtils.formatDuration(90000000));
        assertEquals("00:00:00", MediaUtils.formatDuration(-5000));
    }
}
