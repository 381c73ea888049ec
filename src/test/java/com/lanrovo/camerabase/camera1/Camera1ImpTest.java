/*
 * Exercises Camera1Imp through a Host that counts lifecycle callbacks and keeps the last picture,
 * focus point and preview frame. setUp registers the two camera infos, then builds a controller
 * facing the default camera with a 16:9 preview ratio and a target width of 480. Each test then
 * calls open, which starts the open thread, waits for it and idles the main looper so that posted
 * callbacks reach the host. device reaches the android.hardware.Camera inside the controller by
 * reflection, so tests can fire its shadow's preview callback and read the parameters it was
 * given. The last test checks CameraUtil's orientation math on its own.
 */
package com.lanrovo.camerabase.camera1;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.OrientationEventListener;
import android.view.SurfaceView;

import com.lanrovo.camerabase.config.TargetWidthProvider;
import com.lanrovo.camerabase.listener.CameraListener;
import com.lanrovo.camerabase.listener.FaceListener;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.SessionType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives Camera1Imp as the camera screen does: the host is its CameraListener and FaceListener.
 * The device's part: a back camera (id 0, sensor 90) and a front camera (id 1, sensor 270) with
 * ShadowCamera's default parameters (preview 320x240 and 640x480, flash auto/on/off, focus auto).
 */
@RunWith(RobolectricTestRunner.class)
public class Camera1ImpTest {

    /**
     * Counters and last values start at zero or null, so each assertion shows whether and how
     * often the controller called back.
     */
    static class Host implements CameraListener, FaceListener {
        int cameraStarts, cameraOpens, previewSizes, closes;
        PointF focusPoint;
        byte[] picture, frame;
        int frameWidth, frameHeight;

        @Override public void onCameraStart() { cameraStarts++; }
        @Override public void onCameraOpened() { cameraOpens++; }
        @Override public void onPreviewSizeReady() { previewSizes++; }
        @Override public void onCameraClosed() { closes++; }
        @Override public void onZoomChanged(int offset, int length) { }
        @Override public void onFlashStateChanged(int photoSourceType) { }
        @Override public void onPictureTaken(byte[] data) { picture = data; }
        @Override public void onFocusPoint(PointF point) { focusPoint = point; }
        @Override public void onFocusFinished() { }

        @Override
        public void onPreviewFrame(byte[] data, int width, int height) {
            frame = data;
            frameWidth = width;
            frameHeight = height;
        }
    }

    private Host host;
    private Activity activity;
    private Camera1Imp controller;

    @Before
    public void setUp() {
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new Host();
        controller = new Camera1Imp(activity, host, host, false, 720);
        // The first test shows this default is the front camera, id 1.
        controller.setFacing(Facing.fromValue(CameraUtil.getDefaultCameraId()));
        controller.setSurfaceHolder(new SurfaceView(activity).getHolder());
        // The ratio the preview frames are cropped to before they reach the host.
        controller.setPreviewRatio(new Point(16, 9));
        // A target width of 480 leads to 640x480 here; the second test shows that 240 leads to
        // 320x240.
        TargetWidthProvider.getInstance().setTargetWidth(480);
    }

    private static Camera.CameraInfo info(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    private void open(SessionType type) {
        controller.openCamera(type);
        // Blocks until the open thread ends; the idle then runs whatever that thread posted to the
        // main looper.
        controller.waitForOpenThread();
        shadowOf(getMainLooper()).idle();
    }

    private Camera device() {
        // Two reflective steps: the controller's camera field holds a wrapper whose own camera
        // field is the device.
        Object wrapper = ReflectionHelpers.getField(controller, "camera");
        return ReflectionHelpers.getField(wrapper, "camera");
    }

    /**
     * A 640x480 NV21 frame: luma rows hold their row number, chroma rows 1000 + row.
     */
    private static byte[] frame() {
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < 640 * 480; i++) {
            // Every luma byte holds its row number cast to byte, so row 300 stores 300 - 256 = 44.
            nv21[i] = (byte) (i / 640);
        }
        for (int i = 0; i < 640 * 240; i++) {
            // 640*240 bytes are the 240 interleaved chroma rows of a 640x480 NV21 frame.
            nv21[640 * 480 + i] = (byte) (1000 + i / 640);
        }
        return nv21;
    }

    @Test
    public void opensTheFrontCameraFirstAndStartsThePreview() {
        open(SessionType.PICTURE);

        assertEquals(Facing.FRONT, controller.getFacing());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(270, controller.getCameraOrientation());
        // The front sensor at 270 with the display at rotation 0 needs the preview turned by 90.
        assertEquals(90, shadowOf(device()).getDisplayOrientation());
        assertTrue(shadowOf(device()).isPreviewing());
        assertEquals(640, controller.getPreviewWidth());
        assertEquals(480, controller.getPreviewHeight());
        assertEquals(800, controller.getPictureWidth());
        // Preview-size and start callbacks come during open, but onCameraOpened waits for the
        // first preview frame, as the next lines show.
        assertEquals(1, host.previewSizes);
        assertEquals(1, host.cameraStarts);
        assertEquals(0, host.cameraOpens);

        shadowOf(device()).invokePreviewCallback(frame());
        shadowOf(getMainLooper()).idle();
        assertEquals(1, host.cameraOpens);
        assertEquals(CameraState.STATE_IDLE, controller.getCameraState());
    }

    @Test
    public void widthTheHostSetsPicksThePreviewSize() {
        TargetWidthProvider.getInstance().setTargetWidth(240);
        open(SessionType.VIDEO);
        assertEquals(320, controller.getPreviewWidth());
        assertEquals(240, controller.getPreviewHeight());
    }

    @Test
    public void framesArriveCroppedToThePreviewRatio() {
        open(SessionType.PICTURE);
        shadowOf(device()).invokePreviewCallback(frame());
        // The first preview frame after opening is not passed to onPreviewFrame; only the second
        // one arrives.
        assertNull(host.frame);

        shadowOf(device()).invokePreviewCallback(frame());
        // 640x480 at 16:9 is a 640x360 view port, 60 rows down.
        assertEquals(640, host.frameWidth);
        assertEquals(360, host.frameHeight);
        assertEquals(640 * 360 * 3 / 2, host.frame.length);
        // The view port starts (480 - 360) / 2 = 60 rows down, so the first luma byte is row 60.
        assertEquals((byte) 60, host.frame[0]);
        // The last luma byte is in row 60 + 359 = 419.
        assertEquals((byte) 419, host.frame[359 * 640 + 639]);
        // Chroma rows are half as many, so the crop starts at chroma row 30 and holds 1030.
        assertEquals((byte) 1030, host.frame[640 * 360]);
        // The last chroma row of the crop is 30 + 179 = 209, holding 1209.
        assertEquals((byte) 1209, host.frame[640 * 360 + 179 * 640]);
    }

    @Test
    public void switchesToTheBackCamera() {
        open(SessionType.PICTURE);
        Camera front = device();
        shadowOf(front).invokePreviewCallback(frame());

        controller.switchCamera();
        // The flag stays set until the new camera delivers a frame, as the last line shows.
        assertTrue(controller.isSwitchingCamera());
        controller.waitForOpenThread();
        shadowOf(getMainLooper()).idle();

        // The front camera is released before the back one opens.
        assertTrue(shadowOf(front).isReleased());
        assertEquals(Facing.BACK, controller.getFacing());
        assertEquals(0, controller.getCameraId());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(90, controller.getCameraOrientation());
        assertTrue(shadowOf(device()).isPreviewing());
        shadowOf(device()).invokePreviewCallback(frame());
        assertFalse(controller.isSwitchingCamera());
    }

    @Test
    public void setsFlashAndTorchModesTheCameraOffers() {
        controller.setFacing(Facing.BACK);
        // A flash mode set before opening is applied when the camera opens.
        controller.setFlash(Flash.ON);
        open(SessionType.PICTURE);
        Camera.Parameters parameters = device().getParameters();
        assertEquals("on", parameters.getFlashMode());
        assertTrue(controller.isFlashSupport());
        // ShadowCamera's default flash list is auto/on/off, so torch is not offered.
        assertFalse(controller.isFlashModeSupport(Flash.TORCH));

        controller.setFlash(Flash.TORCH);
        // A mode the camera does not offer leaves the current mode as it was.
        assertEquals("on", parameters.getFlashMode());

        // The assertions read this same Parameters object, so adding torch to its list makes torch
        // available to the controller's later calls.
        parameters.set("flash-mode-values", "off,on,torch");
        controller.setFlash(Flash.OFF);
        controller.setFlash(Flash.TORCH);
        assertEquals("torch", parameters.getFlashMode());
        controller.setFlash(Flash.OFF);
        assertEquals("off", parameters.getFlashMode());
    }

    @Test
    public void touchFocusReachesTheHostAndSetsTheFocusArea() {
        open(SessionType.PICTURE);
        Rect area = new Rect(-100, -50, 100, 150);
        controller.setFocusArea(area);
        // Before the first preview frame the focus area is not applied.
        assertNull(device().getParameters().getFocusAreas());

        shadowOf(device()).invokePreviewCallback(frame());
        controller.manualFocus(120, 340);
        // The tapped point is passed to the host unchanged, and an autofocus is requested.
        assertEquals(new PointF(120, 340), host.focusPoint);
        assertTrue(shadowOf(device()).hasRequestedAutoFocus());

        controller.setFocusArea(area);
        Camera.Parameters parameters = device().getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
        assertEquals(area, parameters.getFocusAreas().get(0).rect);
        // One rectangle sets both the focus area and the metering area.
        assertEquals(area, parameters.getMeteringAreas().get(0).rect);
    }

    @Test
    public void takesAPictureTurnedForTheDevice() {
        open(SessionType.PICTURE);
        // The front sensor at 270 with the device at 90 gives 270 - 90 = 180 for the picture
        // rotation.
        controller.setDeviceOrientation(90);
        controller.capturePicture();

        // The picture reaches the host within capturePicture, with no looper idle needed.
        assertNotNull(host.picture);
        assertEquals(180, device().getParameters().getInt("rotation"));
        assertEquals(CameraState.STATE_SNAPSHOT_IN_PROGRESS, controller.getCameraState());
    }

    @Test
    public void closingReleasesTheCameraAndTellsTheHost() {
        open(SessionType.PICTURE);
        Camera camera = device();
        controller.closeCamera();
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(1, host.closes);
    }

    @Test
    public void aFinishingScreenOpensNoCamera() {
        // Finishing the activity before open leaves the preview size at 0, and no preview-size
        // callback arrives.
        activity.finish();
        open(SessionType.PICTURE);
        assertEquals(0, controller.getPreviewWidth());
        assertEquals(0, host.previewSizes);
    }

    @Test
    public void roundsOrientationWithHysteresis() {
        // With no earlier orientation, 10 rounds to 0.
        assertEquals(0, CameraUtil.roundOrientation(10, OrientationEventListener.ORIENTATION_UNKNOWN));
        // Starting from 0, 49 stays at 0 while 51 moves to 90, so the switch lies past the
        // 45-degree midpoint.
        assertEquals(0, CameraUtil.roundOrientation(49, 0));
        assertEquals(90, CameraUtil.roundOrientation(51, 0));
        assertEquals(90, CameraUtil.roundOrientation(131, 90));
        // 300 rounds to 270 even from an earlier 0.
        assertEquals(270, CameraUtil.roundOrientation(300, 0));
        // The expected values fit (360 - (sensor + rotation) % 360) % 360 for the front camera and
        // (sensor - rotation + 360) % 360 for the back.
        assertArrayEquals(new int[]{90, 0, 270},
                new int[]{CameraUtil.getDisplayOrientation(Facing.BACK, 90, 0),
                        CameraUtil.getDisplayOrientation(Facing.FRONT, 270, 90),
                        CameraUtil.getDisplayOrientation(Facing.BACK, 90, 180)});
    }
}
