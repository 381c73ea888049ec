/*
 * Checks that the detector from DetectUtils turns a face preset on a tracker singleton into
 * callback results: 2D marks mapped for camera facing and IMAGE_ORIENT, 66-point marks, and one
 * translate row per face. Each test goes through start, which calls init, startDetect and then
 * setDetectCallBack, before it feeds detectFrame. The callback only stores the last arrays it
 * received, in fields the assertions read. tearDown stops the shared detector and resets the
 * static USE_ULS and IMAGE_ORIENT, so settings made by one test do not reach the next.
 */
package com.cydelor.mediabridgelib.detect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydelor.rttracker.RtFaceTracker;
import com.uls.multifacetrackerlib.UlsMultiTracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A 640x480 NV21 frame handed to the active tracker, as the render view hands preview frames.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceTrackingTest {
    private static final int W = 640, H = 480;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * NV21 size is 640*480 luma bytes plus half as many chroma bytes, 460800 in all; the marks
     * asserted below follow the face preset on the tracker.
     */
    private final byte[] frame = new byte[W * H * 3 / 2];
    /**
     * 106 points x = 200 + k, y = 100 + 2k.
     */
    private final float[] face = new float[212];
    /**
     * Both stay null until a callback arrives, and a frame with no face sets them back to null.
     */
    private float[][] marks, marks66;

    {
        // Point k sits at indices 2k and 2k+1, so the last point, k = 105, is (305, 310).
        for (int k = 0; k < 106; k++) {
            face[k * 2] = 200 + k;
            face[k * 2 + 1] = 100 + 2 * k;
        }
    }

    /**
     * Only marks2D and marks66s are kept; angles, raw marks, 3D marks, translates and scales are
     * dropped here and read through the detector where needed.
     */
    private final IDetectCallback callback = new IDetectCallback() {
        @Override
        public void onDetect2D(float[][] marks2D, float[][] eulerAngles, float[][] rawMarks, float[][] rawEulerAngles) {
            marks = marks2D;
        }

        @Override
        public void onDetect3D(float[][] marks66s, float[][] marks3D, float[][] translates, float[] scales) {
            marks66 = marks66s;
        }
    };

    @After
    public void tearDown() {
        DetectUtils.getDetectInterface().stopDetect();
        DetectUtils.USE_ULS = false;
        DetectUtils.IMAGE_ORIENT = 90;
    }

    /**
     * The callback is the only writer of marks and marks66, so start has to run before any
     * detectFrame whose result a test reads.
     */
    private IDetectInterface start(int value, boolean flag) {
        IDetectInterface detector = DetectUtils.getDetectInterface();
        detector.init(context, value, flag);
        detector.startDetect();
        detector.setDetectCallBack(callback);
        return detector;
    }

    @Test
    public void frontFrameYieldsUprightMarksThatRevertToTheFrame() {
        IDetectInterface detector = start(0, true);
        RtFaceTracker.getInstance(context).setFaces(face);
        DetectUtils.IMAGE_ORIENT = 90;

        detector.detectFrame(frame, W, H, true, 270);

        assertEquals(106, DetectUtils.getFaceCountNum());
        assertTrue(DetectUtils.checkIsUls());
        assertEquals(1, marks.length);
        assertSame(marks, detector.getMarks());
        // Mirrored at IMAGE_ORIENT 90: (height - y, width - x).
        assertEquals(H - 100, marks[0][0], 0);
        // 440 is 640 minus the first point's x of 200.
        assertEquals(W - 200, marks[0][1], 0);
        // Index 210 holds the first coordinate of point 105: 480 - 310 = 170.
        assertEquals(H - 310, marks[0][210], 0);
        assertEquals(1, marks66.length);
        // 66 points with two coordinates each.
        assertEquals(132, marks66[0].length);
        assertEquals(1, detector.getTranslate().length);
        // Reverting a copy of the marks with the same facing and frame size gives the preset face
        // back exactly; the clone keeps the callback's array as it was.
        assertArrayEquals(face, DetectUtils.revertProcessMarks(marks[0].clone(), true, false, 0, W, H), 0);

        // With no faces preset, the next frame clears the callback fields and the detector's own
        // marks.
        RtFaceTracker.getInstance(context).setFaces();
        detector.detectFrame(frame, W, H, true, 270);
        assertNull(marks);
        assertNull(marks66);
        assertNull(detector.getMarks());
    }

    @Test
    public void backFrameThroughUlsOnceItsSearchFindsTheFace() throws InterruptedException {
        DetectUtils.USE_ULS = true;
        DetectUtils.IMAGE_ORIENT = 270;
        IDetectInterface detector = start(720, false);
        // With USE_ULS set, the face is preset on UlsMultiTracker rather than RtFaceTracker.
        UlsMultiTracker.getInstance(context, 3, UlsMultiTracker.UlsTrackerInterfaceType.NV21_BYTEARRAY).setFaces(face);

        // The tracker is made on its own thread and the search runs on another: frames are
        // tracked until the face shows.
        long end = System.currentTimeMillis() + 5000;
        do {
            detector.detectFrame(frame, W, H, false, 0);
            Thread.sleep(5);
        } while (marks == null && System.currentTimeMillis() < end);

        // If the deadline passed without a callback, marks is still null, and this line fails the
        // test with a NullPointerException.
        assertEquals(1, marks.length);
        // Back camera at IMAGE_ORIENT 270: (height - y, x).
        assertEquals(H - 100, marks[0][0], 0);
        // The back camera is not mirrored, so the first point's x of 200 comes through unchanged
        // in the second slot.
        assertEquals(200, marks[0][1], 0);
        assertEquals(1, marks66.length);
    }

    @Test
    public void eachFaceOfAFrameKeepsItsOwnOffset() {
        IDetectInterface detector = start(0, false);
        float[] second = face.clone();
        for (int k = 0; k < 106; k++) {
            // Only x is shifted, which moves every point of the second face 100 pixels along x.
            second[k * 2] += 100;
        }
        RtFaceTracker.getInstance(context).setFaces(face, second);

        detector.detectFrame(frame, W, H, false, 90);

        float[][] translates = detector.getTranslate();
        // One translate row for each preset face.
        assertEquals(2, translates.length);
        // The second face lies 100 pixels further along x, so its offset is 100 less.
        assertEquals(translates[0][1] - 100, translates[1][1], 0);
    }
}
