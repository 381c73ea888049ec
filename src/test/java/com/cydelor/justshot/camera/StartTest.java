/*
 * Runs two paths through the app under Robolectric with native graphics. start adds the cameras,
 * starts ShopServer, grants the camera permission and builds whichever activity the package's
 * launch intent names. It expects that activity to be CameraActivity and draws its window into a
 * PNG. albumPickReachesTheNextScreen follows the album button into GalleryActivity over
 * MediaFixture's photos. It then taps one photo by its path and builds PhotoEditActivity from the
 * intent the gallery starts.
 */
package com.cydelor.justshot.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.justshot.R;
import com.cydelor.shop.server.ShopServer;
import com.cydelor.justshot.camera.editor.PhotoEditActivity;
import com.melnetor.gallery.MediaFixture;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.version2.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start under Robolectric: the device (a back and a front camera, the camera
 * permission granted) and the app's server (the replacement on this machine) are there, the app's
 * MAIN/LAUNCHER Activity from the manifest is launched, and the screen is saved to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void start() throws Exception {
        CameraActivityTest.addCameras();
        ShopServer.start(new File("stubs/shopserver"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The launch intent is resolved from the manifest, so the test checks the real
        // MAIN/LAUNCHER entry instead of naming CameraActivity itself.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name arrives as a string, so this cast cannot be checked at compile time.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        assertEquals(CameraActivity.class, screen.getClass());

        View root = screen.getWindow().getDecorView();
        // A fixed 480x800 layout before drawing. Without measure and layout the views have no size
        // and the bitmap stays blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/start.png");
        try (FileOutputStream o = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect. The size check below
            // only proves that something was written.
            shot.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        assertTrue(out.length() > 0);
    }

    /** Album, then a tap on a photo: under NATIVE graphics the gallery decodes the file and the photo editor opens on it. */
    @Test
    public void albumPickReachesTheNextScreen() throws Exception {
        CameraActivityTest.addCameras();
        MediaFixture media = MediaFixture.install();
        Activity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.btn_album).performClick();
        // Robolectric records the intent the camera starts instead of launching it, so the test
        // builds the gallery from that intent.
        Intent open = shadowOf(camera).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
        // Runs what the gallery posted to the main looper, so its photo cells exist before the
        // search.
        shadowOf(Looper.getMainLooper()).idle();
        click(gallery.getWindow().getDecorView(), media.cam2.getPath());
        Intent next = shadowOf(gallery).getNextStartedActivity();
        // The gallery hands the picked file to the editor in the filePath extra.
        assertEquals(media.cam2.getPath(), next.getStringExtra("filePath"));
        Activity editor = Robolectric.buildActivity(PhotoEditActivity.class, next).setup().get();
        assertFalse(editor.isFinishing());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.sticker_menu).getVisibility());
    }

    private static void click(View v, String path) {
        // Walks the view tree depth-first and taps each photoview whose PhotoInfo tag has the
        // given path; if several match, each one is tapped.
        if (v.getId() == R.id.photoview && path.equals(((PhotoInfo) v.getTag(R.id.data)).path)) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                click(((ViewGroup) v).getChildAt(i), path);
            }
        }
    }
}
