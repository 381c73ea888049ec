/*
 * Checks that a started DetectWatcher calls its finish listener within ten seconds, with the
 * tracker singleton primed to report one face. Only the call is checked; the boolean result is
 * ignored.
 */
package com.lanrovo.uls.detect;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.uls.multifacetrackerlib.UlsMultiTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DetectWatcherTest {

    @Test
    public void speedCheckOnTheSampleFrameReports() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        float[] face = new float[212];
        // 106 landmarks stored as x,y pairs: point k sits at (200 + k, 100 + 2k), so the last
        // point, k = 105, is at (305, 310).
        for (int k = 0; k < 106; k++) {
            face[k * 2] = 200 + k;
            face[k * 2 + 1] = 100 + 2 * k;
        }
        // The tracker finds the face the run hands it in the 640x480 sample asset.
        UlsMultiTracker.getInstance(context, 3, UlsMultiTracker.UlsTrackerInterfaceType.NV21_BYTEARRAY).setFaces(face);
        final CountDownLatch reported = new CountDownLatch(1);
        DetectWatcher watcher = new DetectWatcher();
        watcher.setFinishListener(new DetectWatcher.OnFinishListener() {
            @Override
            public void onFinish(boolean result) {
                reported.countDown();
            }
        });

        watcher.start(context);

        assertTrue(reported.await(10, TimeUnit.SECONDS));
        // The watcher is released after the wait even though only the callback is asserted.
        watcher.destroy();
    }
}
