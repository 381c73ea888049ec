/*
 * Exercises three separate pieces under Robolectric: counted user properties sent to Firebase
 * Analytics, a sticker's A/B override read from JSON, and a looping video player driven by a
 * TextureView's surface callbacks. The two video tests share one helper that registers a clip with
 * ShadowMediaPlayer, fires the surface callback and drains the main looper. A second helper reads
 * the player's private MediaPlayer by reflection.
 */
package com.cydelor.justshot.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;

import com.cydelor.justshot.video.player.SimpleVideoPlayer;
import com.cydelor.shop.server.response.Sticker;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PropertiesAndPlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void shareCountsGoToAnalyticsAsUserProperties() {
        // Two calls for the same key must add up, so the property ends as the string "2".
        UserPropertyManager.getInstance().recordCount(app, "share_photo_num");
        UserPropertyManager.getInstance().recordCount(app, "share_photo_num");
        assertEquals("2", FirebaseAnalytics.getInstance(app).getUserProperty("share_photo_num"));
        // The first check reports "new" and the second an empty string, so the manager keeps state
        // between calls.
        assertEquals("new", UserPropertyManager.checkVersionUpdate(app));
        assertEquals("", UserPropertyManager.checkVersionUpdate(app));
    }

    @Test
    public void serverAbTestOverridesOnlyNonDefaultFields() {
        Sticker sticker = new Sticker(7, "thumb.png", "http://host/7.zip", 0);
        // A res_id of 0 in the JSON does not replace 7, while the given package does; the
        // unparsable string after it leaves that override in place.
        sticker.checkAbTest("{\"res_package\":\"http://host/7b.zip\",\"res_id\":0}");
        assertEquals("http://host/7b.zip", sticker.getRes_package());
        assertEquals(7, sticker.getRes_id());
        sticker.checkAbTest("not json");
        assertEquals("http://host/7b.zip", sticker.getRes_package());
    }

    @Test
    public void videoLoopsInItsTextureOnceTheSurfaceIsThere() throws Exception {
        TextureView view = new TextureView(app);
        SimpleVideoPlayer player = loopingPlayerShownIn(view);
        MediaPlayer mp = mediaPlayerOf(player);
        assertTrue(mp.isPlaying());
        assertTrue(mp.isLooping());
        player.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, ((ShadowMediaPlayer) Shadow.extract(mp)).getState());
    }

    @Test
    public void videoPausesAndStartsAgainAfterItsSurfaceCameBack() throws Exception {
        TextureView view = new TextureView(app);
        SimpleVideoPlayer player = loopingPlayerShownIn(view);
        // Destroying and re-creating the surface must leave playback running once queued
        // main-looper work has run.
        view.getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(0));
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer mp = mediaPlayerOf(player);
        assertTrue(mp.isPlaying());
        player.pause();
        player.start();
        assertTrue(mp.isPlaying());
    }

    private SimpleVideoPlayer loopingPlayerShownIn(TextureView view) {
        String path = app.getFilesDir() + "/guide.mp4";
        // Registers a 1000 ms clip with no preparation delay for this path so the shadow player
        // can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        SimpleVideoPlayer player = new SimpleVideoPlayer(app, view, path);
        player.setLooping(true);
        // The view is never attached to a window, so the surface callback is fired by hand; idling
        // then runs what the player posted.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    private static MediaPlayer mediaPlayerOf(SimpleVideoPlayer player) throws Exception {
        // Reads the private field named mediaPlayer, so renaming that field breaks both video
        // tests.
        Field f = SimpleVideoPlayer.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(player);
    }
}
