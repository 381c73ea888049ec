/*
 * Benchmarks face tracking on a sample NV21 frame to judge whether the device is fast enough.
 * start spawns a worker that activates and configures the tracker, then loads the asset frame into
 * mRawData. That same worker opens a HandlerThread and runs calCostTime. calCostTime times update
 * calls inline and posts findFacesAndAdd calls to the handler thread, with running averages kept
 * in volatile fields that both threads share. When the loop ends, the listener receives the same
 * verdict that isGoodDevices computes, and destroy stops the handler thread.
 */
package com.lanrovo.uls.detect;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.cydelor.common.utils.j;
import com.uls.multifacetrackerlib.UlsMultiTracker;
import com.uls.multifacetrackerlib.UlsTrackerMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DetectWatcher {

    private static final String TAG = DetectWatcher.class.getSimpleName();

    protected static final String ACTIVATION_KEY = "YOUR_ULS_ACTIVATION_KEY";

    /**
     * Maximum number of faces tracked at once, passed to getInstance.
     */
    private static final int mMaxTrackers = 3;

    private UlsMultiTracker mTracker; //MultiFaceDetectionTrack
    /**
     * Set while a detection is queued or running on the handler thread, so at most one detection
     * is pending; the detection runnable clears it when it ends.
     */
    private volatile boolean mbFaceDetectionThreadRunning = false;

    //thread for running face detection off the benchmark loop
    private volatile Handler mTrackerHandler;
    private HandlerThread mTrackerThread;
    private byte[] mRawData = null;


    /**
     * Thresholds in milliseconds that the averages must stay strictly below: an update average of
     * 20 passes and 21 fails.
     */
    private static final int GOOD_TIME_FOR_UPDATE = 21;
    private static final int GOOD_TIME_FOR_DETECT = 251;
    /**
     * -1 means no sample has been taken yet, which makes isGoodDevices return false.
     */
    private volatile int mUpdateAverTime = -1;
    private volatile int mDetectAverTime = -1;
    /**
     * Time the last detection finished, used to space later detections at least 500 ms apart.
     */
    private volatile long mTimeDoFaceDet = 0;

    /**
     * Running sum and count of detection costs, written only by the runnable on the handler
     * thread.
     */
    int mDectectSum = 0;
    int mDectectIndex = 0;

    private OnFinishListener mListener;

    public void start(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {


                // Tracker setup, file loading and the benchmark loop all run on this worker thread
                // rather than on the caller's thread.
                UlsMultiTracker tracker = UlsMultiTracker.getInstance(context,
                        mMaxTrackers, UlsMultiTracker.UlsTrackerInterfaceType.NV21_BYTEARRAY);
                boolean isActivated = tracker.activate(ACTIVATION_KEY);
                if (!isActivated) {
                    j.d(TAG, "Activation key failed.");
                } else {
                    tracker.initialise();
                }

                //set tracker config
                tracker.setTrackerConfidenceThreshold(0.3F, 0.2F);

                tracker.setTrackMode(UlsTrackerMode.TRACK_COMBINED);
                tracker.setHighPrecision(false);
                tracker.setSticky(true);
                tracker.setMinFaceSize(120);
                tracker.enableAutoScaleDown();

                mTracker = tracker;
                InputStream in = null;
                ByteArrayOutputStream out = null;
                try {
                    // sample NV21 frame used for benchmarking
                    in = context.getAssets().open("raw/moto.nv21");
                    int offset;
                    byte[] buffer = new byte[1024];
                    out = new ByteArrayOutputStream();
                    // read returns the number of bytes copied into buffer, or -1 at end of stream.
                    while ((offset = in.read(buffer)) != -1) {
                        out.write(buffer, 0, offset);
                    }
                    out.flush();
                    // If reading throws, mRawData keeps its previous value.
                    mRawData = out.toByteArray();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs the whole benchmark synchronously on this init thread.
                openTrackerThread();
            }
        }, "UlsAdjustInitThread").start();
    }


    private void openTrackerThread() {
        // Quits a previous handler thread if start is called again.
        if (mTrackerThread != null) {
            mTrackerThread.quit();
        }
        mTrackerThread = new HandlerThread("DetectWatcherThread");

        mTrackerThread.start();
        mTrackerHandler = new Handler(mTrackerThread.getLooper());
        // Reset so the new thread accepts a first detection request.
        mbFaceDetectionThreadRunning = false;
        calCostTime();
    }

    private void closeTrackerThread() {
        // Setting mTrackerHandler to null makes the loop in calCostTime exit at its next check.
        if (mTrackerHandler != null && mTrackerThread != null && mTrackerThread.isAlive()) {
            mTrackerHandler.removeCallbacksAndMessages(null);
            mTrackerHandler = null;
            mTrackerThread.quit();
        }
    }

    /**
     * Number of timed updates that each tracked at least one face, needed before the loop ends.
     */
    private static final int MAX_COUNT = 50;
    int index = 0;
    int sum = 0;

    // measures average update and detection cost on the sample frame
    private void calCostTime() {
        final byte[] nv21 = mRawData;
        // The sample is treated as 640x480, which for NV21 is 640*480*3/2 = 460800 bytes.
        final int width = 640;
        final int height = 480;

        if (mTracker != null) {

            while (index < MAX_COUNT && mTrackerHandler != null) {

                long start = System.currentTimeMillis();
                final int trackSize = mTracker.update(nv21, width, height,
                        UlsMultiTracker.ImageDataType.NV21);
                long end = System.currentTimeMillis();
                // Only updates that track a face count toward the average: costs of 18 and 22 give
                // sum 40, index 2 and an integer average of 20.
                if (trackSize > 0) {
                    sum += (end - start);
                    index++;
                    mUpdateAverTime = sum / index;
                }

                final int maxTracker = 3;

                // A detection is requested when fewer than 3 faces are tracked and either none are
                // tracked or at least 500 ms have passed since the last detection finished.
                if (trackSize < maxTracker && (trackSize==0 || (System.currentTimeMillis() - mTimeDoFaceDet) >= 500L)) {
                    final Handler handler = mTrackerHandler;
                    if (!mbFaceDetectionThreadRunning && handler != null) {
                        mbFaceDetectionThreadRunning = true;
                        // Drops any queued work so this detection is the only one pending.
                        handler.removeCallbacksAndMessages(null);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                long start = System.currentTimeMillis();
                                mTracker.findFacesAndAdd(nv21, width, height,
                                        90, UlsMultiTracker.ImageDataType.NV21);
                                // The flag is cleared before the timestamp is taken, so the loop
                                // may request the next detection right away if no face is tracked.
                                mbFaceDetectionThreadRunning = false;
                                mTimeDoFaceDet = System.currentTimeMillis();
                                long cost = mTimeDoFaceDet - start;
                                j.a(TAG, " detect cost = " + cost);

                                mDectectSum += cost;
                                mDectectIndex++;
                                // The average uses integer division: costs of 240 and 270 average
                                // to 255, which fails the 251 threshold.
                                mDetectAverTime = mDectectSum / mDectectIndex;
                            }
                        });
                    }
                }
            }

            // Called on the init thread once the loop ends, using the same test as isGoodDevices.
            if (mListener != null) {
                mListener.onFinish((mUpdateAverTime > -1 && mUpdateAverTime < GOOD_TIME_FOR_UPDATE
                        && mDetectAverTime > -1 && mDetectAverTime < GOOD_TIME_FOR_DETECT));

            }

            j.a(TAG, " update aver = " + mUpdateAverTime);
            j.a(TAG, " detect aver = " + mDetectAverTime);
        }
    }


    public void destroy() {
        // Stops the handler thread and discards any detections still queued.
        closeTrackerThread();
    }

    public boolean isGoodDevices() {
        return mUpdateAverTime > -1 && mUpdateAverTime < GOOD_TIME_FOR_UPDATE
                && mDetectAverTime > -1 && mDetectAverTime < GOOD_TIME_FOR_DETECT;
    }

    public void setFinishListener(OnFinishListener listener) {
        mListener = listener;
    }

    /**
     * Receives true only when both averaged costs are below their thresholds.
     */
    public interface OnFinishListener {
        void onFinish(boolean result);
    }
}
