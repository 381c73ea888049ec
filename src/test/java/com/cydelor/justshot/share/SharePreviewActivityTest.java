/*
 * Checks that the share preview screen shows a saved photo in its image view, plays a saved video
 * in its video area, and closes when given no path. The open helper calls the screen's static
 * launch method from a plain host activity, takes the Intent that was started and builds the
 * preview from it. Each test therefore also covers what launch puts in that Intent.
 */
package com.cydelor.justshot.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.cydelor.justshot.R;
import com.cydelor.justshot.edit.FixFullScreenVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SharePreviewActivityTest {

    private SharePreviewActivity open(String path) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The host's shadow records the started Intent instead of opening anything.
        SharePreviewActivity.launch(host, path);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SharePreviewActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SharePreviewActivity.class, started).setup().get();
    }

    @Test
    public void savedPhotoIsShown() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SharePreviewActivity preview = open(photo.getPath());
        FitRatioImageView image = preview.findViewById(R.id.iv_img);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The width of 64 shows the drawable holds the saved 64x48 picture at its full size.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, preview.findViewById(R.id.rl_video).getVisibility());
        preview.findViewById(R.id.iv_back).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void savedVideoPlaysAndATapPausesIt() {
        // No file is written for clip.mp4; the test only needs the path handed to the video view,
        // whose shadow records it.
        SharePreviewActivity preview = open(new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4").getPath());
        FixFullScreenVideoView video = preview.findViewById(R.id.vv_view);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.rl_video).getVisibility());
        assertNotNull(shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        // Tapping the video area pauses playback and shows the control button, and tapping that
        // button resumes it.
        preview.findViewById(R.id.rl_video).performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.iv_control).getVisibility());
        preview.findViewById(R.id.iv_control).performClick();
        assertTrue(video.isPlaying());
    }

    @Test
    public void noPathClosesTheScreen() {
        // Built with no Intent extras, so there is no path to show.
        assertTrue(Robolectric.buildActivity(SharePreviewActivity.class).setup().get().isFinishing());
    }
}
