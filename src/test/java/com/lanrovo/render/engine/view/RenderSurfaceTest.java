/*
 * Drives a RenderSurface through photo-editor use under Robolectric. Each test sets a picture,
 * filter or sticker from the test thread, then calls GlThread.draw so the change is applied on the
 * GL thread before the test asserts. Sticker packages are written as Config JSON files under the
 * app cache. The slimming level the surface passes on is read back from the static field of
 * ShadowFaceWrapEngine.
 */
package com.lanrovo.render.engine.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.stickersdk.shadow.ShadowFaceWrapEngine;
import com.lanrovo.render.engine.manager.ComponentUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

/**
 * A render surface editing a still picture, as the photo editor drives it. The surface's GL calls
 * run on its GL thread; the surface appears when the test calls onSurfaceCreated there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderSurfaceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RenderSurface surface;

    @Before
    public void setUp() throws Exception {
        surface = new RenderSurface(context);
        // Components and preview size are set before onSurfaceCreated is queued below, so surface
        // creation runs with both already in place.
        surface.setComponents(ComponentUtil.getSnapComponents(false, false), true);
        surface.setPreviewSize(720, 1280);
        // GlThread.run blocks until the call has run on the GL thread, so every test starts with
        // the surface created; the EGL config argument is passed as null.
        GlThread.run(surface, () -> surface.onSurfaceCreated(GlThread.GL, null));
    }

    /**
     * Compresses a blank ARGB bitmap at quality 90, so setImage gets real JPEG bytes that decode
     * to exactly width by height.
     */
    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Writes a sticker Config into the folder, which is made first. */
    private static void config(File dir, String json) throws Exception {
        // FileWriter does not create parent folders; the result of mkdirs is ignored, so a folder
        // that already exists is fine.
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, "Config"))) {
            out.write(json);
        }
    }

    /** A sticker package on disk whose Config names a filter and a face-slimming level. */
    private File sticker() throws Exception {
        // The caller gets the package root, the parent of Scene; the Config holding the sticker
        // settings sits inside Scene.
        File scene = new File(context.getCacheDir(), "sticker7/Scene");
        config(scene, "{\"type\": \"normal\", \"filter\": \"filters/default/Girly\", \"slimLevel\": 0.4}");
        return scene.getParentFile();
    }

    /** A pipeline sticker package: stage i starts at frame counts[i], and its slimming level is (i + 1) / 10. */
    private File pipeline(String name, int... counts) throws Exception {
        // For pipeline("pipeB", 0, 2): s0/Config gets slimLevel 0.1, s1/Config gets 0.2, and
        // Scene/Config lists the layers s0/ with count 0 and s1/ with count 2.
        File scene = new File(context.getCacheDir(), name + "/Scene");
        StringBuilder layers = new StringBuilder();
        for (int i = 0; i < counts.length; i++) {
            config(new File(scene, "s" + i), "{\"slimLevel\": 0." + (i + 1) + "}");
            // A comma goes only before the second and later layers, so the layers array stays
            // valid JSON.
            layers.append(i == 0 ? "" : ",").append("{\"dir\": \"s" + i + "/\", \"count\": " + counts[i] + "}");
        }
        config(scene, "{\"type\": \"pipeLine\", \"layers\": [" + layers + "]}");
        return scene.getParentFile();
    }

    /**
     * With pipeB's second stage starting at frame 2, the first draw after the switch must give 0.1
     * and the third 0.2. If the five frames already drawn under pipeA carried over, the first draw
     * would already be past frame 2 and give 0.2.
     */
    @Test
    public void aPipelineStickerSetAfterAnotherPlaysItsStagesFromTheStart() throws Exception {
        surface.setImage(jpeg(60, 80));
        surface.setSticker(pipeline("pipeA", 0, 100).getPath(), p -> { });
        for (int i = 0; i < 5; i++) {
            GlThread.draw(surface);
        }
        surface.setSticker(pipeline("pipeB", 0, 2).getPath(), p -> { });
        GlThread.draw(surface);
        assertEquals(0.1f, ShadowFaceWrapEngine.slimLevel, 1e-4);
        GlThread.draw(surface);
        GlThread.draw(surface);
        assertEquals(0.2f, ShadowFaceWrapEngine.slimLevel, 1e-4);
    }

    @Test
    public void editsAStillPictureAndSavesTheCapture() throws Exception {
        surface.setImage(jpeg(60, 80));
        Filter purity = new Filter(context, "filters/default/purity");
        // Filters, like the other settings, take effect only on the next draw on the GL thread;
        // the assertion below therefore follows a draw.
        surface.setFilter(purity, 0);
        GlThread.draw(surface);
        assertEquals(purity, surface.getMainEngine().getFilter());

        final int[] progress = {0};
        surface.setSticker(sticker().getPath(), p -> progress[0] = p);
        surface.setSlimFaceStrength(0.8f);
        GlThread.draw(surface);
        // One draw is enough for the sticker to finish loading and report progress 100 to its
        // listener.
        assertEquals(100, progress[0]);
        // The sticker brings its filter, and its slimming level rises with the user's: 0.4 + 0.6 * 0.6.
        assertEquals(new Filter(context, "filters/default/Girly"), surface.getMainEngine().getFilter());
        assertEquals(0.76f, ShadowFaceWrapEngine.slimLevel, 1e-4);

        File saved = new File(context.getCacheDir(), "capture.jpg");
        final String[] reported = {null};
        surface.setFrameCaptureListener(new RenderSurface.FrameCaptureListener() {
            @Override public void onFrameSaved(String path) { reported[0] = path; }
            @Override public void onCaptureStart() { }
            @Override public void onCaptureStop() { }
        });
        surface.startCapture(true);
        surface.saveFrameToFile(saved.getPath());
        // The empty job waits for the GL work queued before it, which includes the frame save;
        // idling the main looper then runs the work posted there, where onFrameSaved is expected.
        GlThread.run(surface, () -> { });
        shadowOf(getMainLooper()).idle();

        assertEquals(saved.getPath(), reported[0]);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size, and 60x80 shows the saved frame matches the
        // picture, not the 720x1280 preview.
        bounds.inJustDecodeBounds = true;
        byte[] data = Files.readAllBytes(saved.toPath());
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        assertEquals(60, bounds.outWidth);
        assertEquals(80, bounds.outHeight);
    }

    @Test
    public void refusesAFilterWithoutShaders() throws Exception {
        // No filter folder of this name exists, so the filter has no shaders; both the surface and
        // its main engine are expected to keep no filter.
        surface.setFilter(new Filter(context, "filters/default/missing"), 3);
        GlThread.draw(surface);
        assertNull(surface.getFilter());
        assertNull(surface.getMainEngine().getFilter());
    }

    @Test
    public void aNewPictureReplacesTheOneShown() throws Exception {
        surface.setImage(jpeg(60, 80));
        GlThread.draw(surface);
        surface.setImage(jpeg(40, 30));
        GlThread.draw(surface);
        // The engine's size must follow the second picture, 40x30, not stay at the first, 60x80.
        assertEquals(40, surface.getMainEngine().getWidth());
        assertEquals(30, surface.getMainEngine().getHeight());
    }

    @Test
    public void aPictureOfOddWidthIsDrawnAtAnEvenWidth() throws Exception {
        surface.setImage(jpeg(61, 80));
        GlThread.draw(surface);
        // A width of 61 is expected to be drawn as 60, the even width just below it.
        assertEquals(60, surface.getMainEngine().getWidth());
    }
}
