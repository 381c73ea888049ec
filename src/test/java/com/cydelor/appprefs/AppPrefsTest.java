/*
 * Checks, under Robolectric with native graphics, the app preference store, bitmap decoding with
 * EXIF and extra rotation, the camera permission helper and the rounded-corner Glide
 * transformations. Every test works against the Robolectric application. The jpeg helper makes
 * in-memory JPEG bytes, which the decode test either feeds straight to decodeBitmap or writes to a
 * temporary file so an EXIF orientation tag can be added. The tests call production code directly
 * and only read results back, so they need no order among themselves.
 */
package com.cydelor.appprefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppPrefsTest {
    /**
     * Gives each test its own folder, removed afterwards, for the EXIF file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Encodes a blank w×h ARGB bitmap at quality 90; only its size and JPEG framing matter, since
     * decodeBitmap and ExifInterface read nothing else here.
     */
    private static byte[] jpeg(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void settingsSavedReadBack() {
        // Read before any write, so this checks the default: the watermark starts on.
        assertTrue(AppStorageUtils.isWatermarkEnabled(app));
        AppStorageUtils.setWatermarkEnabled(app, false);
        AppStorageUtils.setMirrorEnabled(app, true);
        AppStorageUtils.setDefaultSticker(app, "sticker/-1000.bundle");
        assertFalse(AppStorageUtils.isWatermarkEnabled(app));
        assertTrue(AppStorageUtils.isMirrorEnabled(app));
        assertEquals("sticker/-1000.bundle", AppStorageUtils.getDefaultSticker(app));
        // The temporary image path must fall under the app's private files directory.
        assertTrue(AppStorageUtils.getTempImagePath(app, 0).startsWith(app.getFilesDir().getAbsolutePath()));
    }

    @Test
    public void decodeTurnsByExifThenTurnsPortraitResults() throws Exception {
        // With 90 as the last argument, the landscape 40×20 source keeps its width of 40, while
        // the portrait 20×40 source below comes back 40×20, so in these two cases the extra turn
        // is applied only to the portrait result.
        Bitmap landscape = AppStorageUtils.decodeBitmap(jpeg(40, 20), 100, 100, 90);
        assertEquals(40, landscape.getWidth());
        Bitmap portrait = AppStorageUtils.decodeBitmap(jpeg(20, 40), 100, 100, 90);
        assertEquals(40, portrait.getWidth());
        assertEquals(20, portrait.getHeight());
        assertEquals(Bitmap.Config.ARGB_8888, portrait.getConfig());

        File f = tmp.newFile("exif.jpg");
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(jpeg(40, 20));
        }
        ExifInterface exif = new ExifInterface(f.getAbsolutePath());
        // Tags the landscape file ROTATE_90; the decode below passes 0 as the extra turn, so the
        // 40×20 image becoming 20×40 comes from the EXIF tag alone.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap turned = AppStorageUtils.decodeBitmap(Files.readAllBytes(f.toPath()), 100, 100, 0);
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
    }

    @Test
    public void cameraPermissionIsAskedOnceThenGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // While the permission is missing, requestCamera returns false and issues a request with
        // code 1 for CAMERA alone.
        assertFalse(PermissionUtils.requestCamera(activity));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // The code maps back to its permission, so a result callback can tell which permission was
        // answered.
        assertEquals(Manifest.permission.CAMERA, PermissionUtils.permissionForRequestCode(request.requestCode));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionUtils.requestCamera(activity));
    }

    @Test
    public void roundedCornersAreTransparentAndCircleIsSquare() {
        Bitmap source = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        // With radius 10 on a 100×60 red source, the corner pixel (0,0) lies outside the rounded
        // outline and is transparent, while the centre (50,30) stays opaque red; BitmapPoolAdapter
        // is Glide's pool that keeps nothing, so each transform allocates.
        Bitmap rounded = new RoundTransformation(app, 10).transform(new BitmapPoolAdapter(), source, 100, 60);
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
        assertEquals(Color.RED, rounded.getPixel(50, 30));
        // A third argument of -1 gives a circle cut to the shorter side: 60×60 from the 100×60
        // source.
        Bitmap circle = new RoundTransformation(app, 10, -1).transform(new BitmapPoolAdapter(), source, 100, 60);
        assertEquals(60, circle.getWidth());
        assertEquals(60, circle.getHeight());
        // RoundedCenterCrop fits the source to the 50×50 target and rounds it, so again the corner
        // is transparent and the centre red.
        Bitmap cropped = new RoundedCenterCrop(app, 10).transform(new BitmapPoolAdapter(), source, 50, 50);
        assertEquals(0, Color.alpha(cropped.getPixel(0, 0)));
        assertEquals(Color.RED, cropped.getPixel(25, 25));
    }
}
