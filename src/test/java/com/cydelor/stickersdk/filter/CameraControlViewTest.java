package com.cydelor.stickersdk.filter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.cydelor.stickersdk.shadow.ShadowFacialShapeEngine;
import com.lanrovo.camerabase.camera1.Camera1Imp;
import com.lanrovo.camerabase.options.SessionType;
import com.lanrovo.render.engine.view.GlThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * The camera view on the front camera (the device's part: a back camera, id 0, sensor 90, and a
 * front one, id 1, sensor 270, with ShadowCamera's default parameters). Its render surface appears
 * when the test calls onSurfaceCreated on the GL thread.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraControlViewTest {
    private CameraControlView view;

    @Before
    public void setUp() {
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new CameraControlView(activity);
        activity.setContentView(view);
        view.setCaptureMode(CameraModuleView.CaptureMode.CAPTURE_MODE_NORMAL);
        view.openCamera(SessionType.PICTURE);
        ((Camera1Imp) view.cameraController).waitForOpenThread();
        shadowOf(getMainLooper()).idle();
        // The preview surface appears.
        shadowOf((SurfaceView) view.getChildAt(0)).getFakeSurfaceHolder().emitSurfaceChanged(0, 1, 1);
        shadowOf(getMainLooper()).idle();
        shadowOf(device()).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        shadowOf(getMainLooper()).idle();
    }

    private static Camera.CameraInfo info(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    private Camera device() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(view.cameraController, "camera"), "camera");
    }

    @Test
    public void mapsATapToAFocusArea() {
        assertTrue(view.handleTouchFocus(view.getWidth() / 2f, view.getHeight() / 2f));
        shadowOf(getMainLooper()).idle();
        Rect centre = device().getParameters().getFocusAreas().get(0).rect;
        assertEquals(0, centre.centerX());
        assertEquals(0, centre.centerY());

        // A tap in a corner gives an area cut at the edge of the -1000..1000 space.
        view.handleTouchFocus(1, view.getHeight() - 2);
        shadowOf(getMainLooper()).idle();
        Rect corner = device().getParameters().getFocusAreas().get(0).rect;
        assertTrue(corner.width() < centre.width());
        assertTrue(Math.abs(corner.left) == 1000 || Math.abs(corner.right) == 1000);

        // A tap outside the picture is not taken.
        assertFalse(view.handleTouchFocus(-5, -5));
    }

    @Test
    public void turnsAPhotoAndItsFacesIntoTheSavedPicture() throws Exception {
        GlThread.run(view.getRenderSurface(), () -> view.getRenderSurface().onSurfaceCreated(GlThread.GL, null));
        // The tracker found one face in the last 640x360 preview frame: 106 points on a line.
        float[] face = new float[212];
        for (int i = 0; i < 106; i++) {
            face[i * 2] = 100 + i;
            face[i * 2 + 1] = 180;
        }
        view.onDetect2D(new float[][]{face}, null, null, null);
        final String[] saved = {null};
        view.captureCallback = (path, ratio) -> saved[0] = path;

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        view.onPictureTaken(jpeg.toByteArray());
        GlThread.run(view.getRenderSurface(), () -> { });
        shadowOf(getMainLooper()).idle();

        assertNotNull(saved[0]);
        byte[] data = Files.readAllBytes(new File(saved[0]).toPath());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        assertEquals(view.pictureWidth * view.pictureHeight, bounds.outWidth * bounds.outHeight);
        // The face reached the reshaping engine, moved from the preview frame onto the picture.
        assertEquals(212, ShadowFacialShapeEngine.landmarks.length);
    }

    @Test
    public void capturesTheScreenInScreenMode() throws Exception {
        renderSurfaceReady();
        view.setCaptureMode(CameraModuleView.CaptureMode.CAPTURE_MODE_SCREEN);
        final String[] saved = {null};
        view.takePicture((path, ratio) -> saved[0] = path);
        for (int i = 0; i < 4; i++) {
            shadowOf(getMainLooper()).idle();
            GlThread.run(view.getRenderSurface(), () -> { });
        }
        shadowOf(getMainLooper()).idle();

        assertNotNull(saved[0]);
        assertTrue(new File(saved[0]).length() > 0);
        // The capture has ended: the next picture can be taken.
        assertTrue(view.captureReady);
    }

    /** The render surface appears and draws the next preview frame. */
    private void renderSurfaceReady() throws Exception {
        GlThread.run(view.getRenderSurface(), () -> view.getRenderSurface().onSurfaceCreated(GlThread.GL, null));
        shadowOf(device()).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        GlThread.draw(view.getRenderSurface());
    }
}
