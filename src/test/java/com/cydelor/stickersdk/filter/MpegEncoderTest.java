/*
 * Drives a RenderSurface wired to an MpegEncoder and a VideoRecorderCallBack, records a few drawn
 * frames, and checks the reported progress, the segment path passed to onVideoStop, the file
 * length and the attachEdgeTime flag. setUp creates the GL surface and gives it one 64x48 NV21
 * image, which each GlThread.draw renders for the encoder. The tests idle the main looper after
 * drawing and stopping, before they read the lists the callback fills. tearDown puts the cap back
 * to 20000 ms after the cap test lowers it.
 */
package com.cydelor.stickersdk.filter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.cydelor.mediabridgelib.encoder.VideoRecorderCallBack;
import com.lanrovo.render.engine.manager.ComponentUtil;
import com.lanrovo.render.engine.view.GlThread;
import com.lanrovo.render.engine.view.RenderSurface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Recording camera frames from a render surface into video segments. The bzmedia recorder
 * stand-in writes 4 bytes per frame and counts 1000 / 30 ms per frame.
 */
@RunWith(RobolectricTestRunner.class)
public class MpegEncoderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MpegEncoder encoder = new MpegEncoder();
    /**
     * Every duration passed to onProcess, in order; the tests read the last one.
     */
    private final List<Long> progress = new ArrayList<>();
    private final List<String> segments = new ArrayList<>();
    private RenderSurface surface;

    @Before
    public void setUp() throws Exception {
        surface = new RenderSurface(context);
        surface.setComponents(ComponentUtil.getSnapComponents(true, false), true);
        surface.setEncoder(encoder);
        surface.setVideoRecorderCallBack(new VideoRecorderCallBack() {
            @Override public void onProcess(long duration) { progress.add(duration); }
            @Override public void onVideoStop(String path) { segments.add(path); }
        });
        GlThread.run(surface, () -> surface.onSurfaceCreated(GlThread.GL, null));
        // 64*48*3/2 = 4608 bytes, the NV21 size of a 64x48 image.
        surface.setImage(new byte[64 * 48 * 3 / 2], 64, 48, null, null);
    }

    /** Starts recording and lets the encoder's own GL-thread start run before the next frame. */
    private void start(File video) throws Exception {
        surface.startRecording(video.getPath());
        GlThread.run(surface, () -> { });
        GlThread.run(surface, () -> { });
    }

    @After
    public void tearDown() {
        encoder.setMaxRecordDuration(20000);
    }

    @Test
    public void recordsASegmentFromStartToStop() throws Exception {
        File video = new File(context.getCacheDir(), "segment.mp4");
        start(video);
        for (int i = 0; i < 3; i++) {
            GlThread.draw(surface);
        }
        shadowOf(getMainLooper()).idle();
        surface.stopRecording();
        // The extra draw and the empty GL run after stopRecording come before the segment list and
        // file length are read.
        GlThread.draw(surface);
        GlThread.run(surface, () -> { });
        shadowOf(getMainLooper()).idle();

        // Three frames at 1000 / 30 ms each add up to 100 ms.
        assertEquals(100L, (long) progress.get(progress.size() - 1));
        assertEquals(video.getPath(), segments.get(0));
        // Three frames at 4 bytes each give 12 bytes.
        assertEquals(3 * 4, video.length());
        // A segment stopped by hand does not set the edge-time flag.
        assertTrue(!encoder.attachEdgeTime());
    }

    @Test
    public void stopsRecordingAtTheMaximumDuration() throws Exception {
        // A 60 ms cap lies between one frame (33 ms) and two frames (66 ms), so the second frame
        // reaches it.
        encoder.setMaxRecordDuration(60);
        File video = new File(context.getCacheDir(), "capped.mp4");
        start(video);
        GlThread.draw(surface);
        GlThread.draw(surface);
        // Advances the main looper's clock by 50 ms and runs what is due by then, before the three
        // further draws.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 0; i < 3; i++) {
            GlThread.draw(surface);
        }
        GlThread.run(surface, () -> { });
        shadowOf(getMainLooper()).idle();

        // Two frames (66 ms) reach the cap; the rest are not recorded.
        assertEquals(video.getPath(), segments.get(0));
        assertEquals(2 * 4, video.length());
        // Reaching the cap sets the flag, and delVideo clears it again.
        assertTrue(encoder.attachEdgeTime());
        encoder.delVideo();
        assertTrue(!encoder.attachEdgeTime());
    }
}
