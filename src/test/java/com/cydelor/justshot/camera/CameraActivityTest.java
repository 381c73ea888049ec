/*
 * Drives CameraActivity as launched, with two shadow cameras registered, through the permission
 * request, preview, capture, camera switch, flash, tap to focus, recording, collage choice and the
 * album. start grants the permission, waits for the camera controller's open thread, emits a
 * surface change so the preview starts, then creates the render surface through GlThread and
 * pushes two preview frames, each drawn on the GlThread. Several checks read private fields
 * (cameraController, its camera, mFlash, collage, focusRect, ratio) by reflection, so renaming any
 * of them breaks these tests. Results that leave the screen are read as started intents from the
 * shadow activity.
 */
package com.cydelor.justshot.camera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.cydelor.appprefs.AppStorageUtils;
import com.cydelor.justshot.R;
import com.cydelor.justshot.camera.editor.PhotoEditActivity;
import com.cydelor.justshot.share.SharePreviewActivity;
import com.cydelor.mediabridgelib.bean.Collage;
import com.cydelor.stickersdk.filter.CameraControlView;
import com.lanrovo.camerabase.camera1.Camera1Imp;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.render.engine.view.GlThread;
import com.lanrovo.render.engine.view.RenderSurface;
import com.melnetor.gallery.GalleryRequest;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.version2.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The camera screen as the launcher starts it, with the device's part added: a back camera (id 0,
 * sensor 90) and a front one (id 1, sensor 270). Robolectric has no EGL, so the test plays the GL
 * thread's part through GlThread.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {
    /**
     * Set by start, or directly by the permission test, which cannot use start.
     */
    private CameraActivity activity;
    private CameraControlView cameraView;

    /**
     * Registers id 0 as the back camera and id 1 as the front; package-private and static, so
     * other tests in this package can call it.
     */
    static void addCameras() {
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
    }

    private static Camera.CameraInfo info(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    /** Starts the screen with the camera permission granted and brings the preview up. */
    private void start() throws Exception {
        addCameras();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(CameraActivity.class).setup().visible().get();
        cameraView = activity.findViewById(R.id.camera_view);
        previewUp();
        GlThread.run(surface(), () -> surface().onSurfaceCreated(GlThread.GL, null));
        frame();
        frame();
    }

    /**
     * Blocks until the controller's background open has completed, then drains the main looper;
     * without the wait the drain could run before the camera exists. The emitted 1×1 surface
     * change on the preview SurfaceView, child 0 of the camera view, is what starts the preview.
     */
    private void previewUp() {
        ((Camera1Imp) ReflectionHelpers.getField(cameraView, "cameraController")).waitForOpenThread();
        shadowOf(getMainLooper()).idle();
        shadowOf((SurfaceView) cameraView.getChildAt(0)).getFakeSurfaceHolder().emitSurfaceChanged(0, 1, 1);
        shadowOf(getMainLooper()).idle();
    }

    private RenderSurface surface() {
        return cameraView.getRenderSurface();
    }

    private Camera device() {
        // The Camera sits three fields deep: the camera view, its cameraController, that
        // controller's camera, and that object's camera.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(cameraView, "cameraController"), "camera"), "camera");
    }

    /** A preview frame arrives and is drawn. */
    private void frame() throws Exception {
        // A 640×480 YUV 4:2:0 frame takes 640·480·3/2 = 460800 bytes; the content is all zeros.
        shadowOf(device()).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        shadowOf(getMainLooper()).idle();
        // Draws on the GlThread after the frame's posted work, then drains again for anything the
        // draw posts back.
        GlThread.draw(surface());
        shadowOf(getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startAsksForTheCameraThenShowsThePreviewAndTheGrid() {
        addCameras();
        AppStorageUtils.setCameraGridlineShown(RuntimeEnvironment.getApplication(), true);
        activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Without the permission, setup requests it with code 1 and leaves the camera unopened.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        cameraView = activity.findViewById(R.id.camera_view);
        assertSame(null, ReflectionHelpers.getField(ReflectionHelpers.getField(cameraView, "cameraController"), "camera"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Result 0 is PERMISSION_GRANTED; calling the callback directly stands for the system
        // dialog's answer.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        previewUp();
        assertTrue(shadowOf(device()).isPreviewing());
        // The grid shows because its preference was set before launch.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.grid_line).getVisibility());
    }

    @Test
    public void shotOpensTheSavedPictureInThePreview() throws Exception {
        start();
        activity.findViewById(R.id.btn_capture).performClick();
        // Four rounds alternate draining the main looper with an empty GlThread task, giving
        // capture work queued on either side its turns before the preview intent is read.
        for (int i = 0; i < 4; i++) {
            shadowOf(getMainLooper()).idle();
            GlThread.run(surface(), () -> { });
        }
        shadowOf(getMainLooper()).idle();
        Intent preview = nextStarted();
        assertEquals(SharePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The saved picture file must exist with content.
        assertTrue(new File(preview.getStringExtra("filePath")).length() > 0);
    }

    @Test
    public void switchTurnsToTheOtherCamera() throws Exception {
        start();
        int first = ShadowCamera.getLastOpenedCameraId();
        activity.findViewById(R.id.btn_switch).performClick();
        previewUp();
        // With ids 0 and 1, 1 - first is the other camera whichever opened first.
        assertEquals(1 - first, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void flashCyclesThroughTheModesTheCameraOffers() throws Exception {
        start();
        // Makes sure the back camera is in use before the flash is tried.
        if (ShadowCamera.getLastOpenedCameraId() != Camera.CameraInfo.CAMERA_FACING_BACK) {
            activity.findViewById(R.id.btn_switch).performClick();
            previewUp();
        }
        View flash = activity.findViewById(R.id.btn_flash);
        flash.performClick();
        // One click from the start shows on; two more show off.
        assertEquals("Flash: on", ((android.widget.TextView) flash).getText().toString());
        // With the flash on, the shot asks the back camera for its torch.
        activity.findViewById(R.id.btn_capture).performClick();
        shadowOf(getMainLooper()).idle();
        // During the shot with the flash on, the controller's mFlash is TORCH.
        assertEquals(Flash.TORCH, ReflectionHelpers.getField(ReflectionHelpers.getField(cameraView, "cameraController"), "mFlash"));
        flash.performClick();
        flash.performClick();
        assertEquals("Flash: off", ((android.widget.TextView) flash).getText().toString());
    }

    @Test
    public void tapShowsTheRingAndFocusesThere() throws Exception {
        start();
        float x = cameraView.getWidth() / 2f, y = cameraView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        cameraView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        cameraView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
        // Camera focus areas use coordinates from -1000 to 1000 around the frame centre, so a tap
        // in the middle of the view maps to an area centred at 0.
        assertEquals(0, device().getParameters().getFocusAreas().get(0).rect.centerX());
        android.graphics.RectF ring = ReflectionHelpers.getField(activity.findViewById(R.id.focus_view), "focusRect");
        // The ring's focusRect is in view pixels and lands within one pixel of the tap.
        assertEquals(x, ring.centerX(), 1f);
        assertEquals(y, ring.centerY(), 1f);
    }

    @Test
    public void recordingIsHandedToThePreview() throws Exception {
        start();
        activity.findViewById(R.id.btn_record).performClick();
        // Two empty GL tasks let recording start on the GL side before frames arrive.
        GlThread.run(surface(), () -> { });
        GlThread.run(surface(), () -> { });
        frame();
        frame();
        activity.findViewById(R.id.btn_record).performClick();
        // After stop, one more frame and a GL task let the recording finish before the preview
        // intent is read.
        frame();
        GlThread.run(surface(), () -> { });
        shadowOf(getMainLooper()).idle();
        Intent preview = nextStarted();
        assertEquals(SharePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The recording reaches the preview as a non-empty .mp4 file.
        assertTrue(preview.getStringExtra("filePath").endsWith(".mp4"));
        assertTrue(new File(preview.getStringExtra("filePath")).length() > 0);
    }

    @Test
    public void collagePickShowsItsRatioAndReachesTheCamera() throws Exception {
        start();
        activity.findViewById(R.id.btn_collage).performClick();
        android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.rv_collage);
        // Measures and lays out the list at 480 px wide and up to 200 tall, since the RecyclerView
        // adds its item views only during layout; four items result.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        assertEquals(4, list.getChildCount());
        // The fourth item's first child is the clickable square collage.
        View square = ((android.view.ViewGroup) list.getChildAt(3)).getChildAt(0);
        square.performClick();
        Collage collage = ReflectionHelpers.getField(cameraView, "collage");
        assertEquals("collage/layout_square", collage.getPath());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collage_cover).getVisibility());
        // The square collage shows its cover at a ratio of 1.
        assertEquals(1f, (float) ReflectionHelpers.getField(activity.findViewById(R.id.collage_cover), "ratio"), 0f);
        activity.findViewById(R.id.btn_collage).performClick();
        // Clicking the collage button again clears the choice.
        assertSame(null, ReflectionHelpers.getField(cameraView, "collage"));
    }

    @Test
    public void albumOpensTheGallery() throws Exception {
        start();
        activity.findViewById(R.id.btn_album).performClick();
        Intent gallery = nextStarted();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // A picked photo opens in the album photo editor.
        PhotoInfo photo = new PhotoInfo();
        photo.path = "/sdcard/DCIM/Camera/a.jpg";
        // The gallery intent's "uniquekey" extra finds the pending request, whose intentFactory
        // builds the intent for a picked photo.
        Intent next = GalleryRequest.getPending(gallery.getLongExtra("uniquekey", 0)).intentFactory.createIntent(photo);
        assertEquals(PhotoEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photo.path, next.getStringExtra("filePath"));
    }
}
