/*
 * Builds RenderEngine instances over a 40x30 source bitmap, each with a chosen list of component
 * types. It checks the order components are kept in and that each setter turns an idle component
 * into one that draws. It also covers the sticker load callback, frame dropping when a CPU
 * component has no frame, and the mirror append and remove pair used around captures. engine calls
 * EngineLoader.initEngine before each construction. renderFrame returns the texture at the end of
 * the chain, so comparing it by identity with the first render shows whether any component drew.
 */
package com.lanrovo.render.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.Texture;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.component.RenderComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The component chain over a 40x30 picture. Textures are the GL stand-ins: a component that draws
 * hands on its frame buffer's texture, one with nothing to do hands on its input.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderEngineTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Lets the case table hold each engine call as a lambda next to its component type.
     */
    private interface Setter {
        void apply(RenderEngine engine);
    }

    private RenderEngine engine(ComponentType... types) {
        EngineLoader.initEngine(context, false);
        RenderEngine engine = new RenderEngine(context, types, false);
        engine.setSourceBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        return engine;
    }

    @Test
    public void keepsComponentsInRenderOrderOnePerOrder() {
        // Six types are passed with Filter twice; five components come out, ordered by render
        // order rather than argument order.
        RenderEngine engine = engine(ComponentType.MaskMix, ComponentType.Filter, ComponentType.ColorAdjust,
                ComponentType.Filter, ComponentType.StickerMulti, ComponentType.Crop);
        List<ComponentType> types = new ArrayList<>();
        for (RenderComponent component : engine.getComponents()) {
            types.add(component.getType());
        }
        assertEquals("[Crop, Filter, StickerMulti, ColorAdjust, MaskMix]", types.toString());

        // A mirror filter is drawn over the stickers.
        engine.setFilter(new Filter(context, "filters/default/mirror-l"), 0);
        // After a mirror filter is set, StickerMulti and Filter swap places at indices 1 and 2.
        assertSame(engine.findComponent(ComponentType.StickerMulti), engine.getComponents().get(1));
        assertSame(engine.findComponent(ComponentType.Filter), engine.getComponents().get(2));
    }

    @Test
    public void eachSetterGivesItsComponentWork() {
        // Each row holds a component type, the setter that gives it work, and the expected output
        // width and height.
        Object[][] cases = {
                {ComponentType.Brightness, (Setter) e -> e.setBrightness(0.8f), 40, 30},
                {ComponentType.ColorAdjust, (Setter) e -> e.setSaturation(0.5f), 40, 30},
                {ComponentType.ColorAdjust, (Setter) e -> e.setLightness(0.5f), 40, 30},
                {ComponentType.ColorAdjust, (Setter) e -> e.setSharpen(0.5f), 40, 30},
                {ComponentType.Filter, (Setter) e -> e.setFilter(new Filter(context, "filters/default/Girly"), 0), 40, 30},
                {ComponentType.MaskMix, (Setter) e -> e.setMaskBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ALPHA_8)), 40, 30},
                {ComponentType.Crop, (Setter) e -> e.setCropRatio(1f), 30, 30},
                {ComponentType.Rotate, (Setter) e -> e.setRotationAndMirror(90, false), 30, 40},
                {ComponentType.Mirror, (Setter) e -> e.setRotationAndMirror(0, true), 40, 30},
        };
        for (Object[] c : cases) {
            RenderEngine engine = engine((ComponentType) c[0]);
            Texture source = engine.renderFrame();
            String what = c[0].toString();
            // With nothing set, repeated renders hand on the same source texture.
            assertSame(what, source, engine.renderFrame());

            ((Setter) c[1]).apply(engine);
            Texture output = engine.renderFrame();
            assertNotSame(what, source, output);
            // Crop at ratio 1 cuts 40x30 to 30x30; Rotate by 90 swaps it to 30x40.
            assertEquals(what, c[2], output.getWidth());
            assertEquals(what, c[3], output.getHeight());
        }
    }

    @Test
    public void aStickerReachesTheStickerLayers() {
        RenderEngine engine = engine(ComponentType.StickerMulti);
        final int[] progress = {0};
        engine.setSticker("sticker/-1000.bundle", p -> progress[0] = p);
        // Progress has reached 100 by the time setSticker returns.
        assertEquals(100, progress[0]);
        // One layer, showing no face yet.
        assertEquals(4, engine.getStickerPoints().length);
        assertNull(engine.getStickerPoints()[0]);
    }

    @Test
    public void aCpuComponentWithoutAFrameDropsTheFrame() {
        RenderEngine engine = engine(ComponentType.GLBeauty, ComponentType.Brightness);
        // A GLBeauty component with no processed frame makes renderFrame return null.
        assertNull(engine.renderFrame());

        // 40*30*3/2 = 1800 bytes, an NV21 frame at the source size, after which a 40-wide texture
        // comes out.
        engine.processFrame(new byte[40 * 30 * 3 / 2], 40, 30);
        assertEquals(40, engine.renderFrame().getWidth());
    }

    @Test
    public void aCaptureWithoutAMirrorLeavesTheNextCaptureItsMirror() {
        RenderEngine engine = engine(ComponentType.Filter);
        // RenderSurface's capture steps, first for a capture that appends no mirror.
        RenderComponent none = engine.appendMirrorComponent(true);
        engine.renderFrame();
        engine.removeSticker();
        engine.removeMirrorComponent(none);

        RenderComponent mirror = engine.appendMirrorComponent(false);
        assertNotNull(mirror);
        // The returned mirror is the same component the engine then finds by type.
        assertSame(mirror, engine.findComponent(ComponentType.Mirror));
    }
}
