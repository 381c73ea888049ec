/*
 * Maps a ComponentType to a newly constructed component of the matching class and passes the
 * context through. Every call builds a new object and nothing is cached. Two calls with the same
 * type therefore give two independent components, each with its own texture and FBO references.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

public final class ComponentFactory {

    /**
     * A type that no case matches falls through the switch and returns null, so callers must check
     * the result. For example, a constant added to ComponentType without a case here yields null
     * rather than an error.
     */
    public static RenderComponent createComponent(ComponentType type, Context context) {
        RenderComponent component = null;
        // A switch on an enum throws NullPointerException when type is null, before any case is
        // tried.
        switch (type) {
            case NV21Convertor:
                component = new NV21Component(context);
                break;
            case CPUBeauty:
                component = new CpuBeautyComponent(context);
                break;
            case GLBeauty:
                component = new GLBeautyComponent(context);
                break;
            case Rotate:
                component = new RotateComponent(context);
                break;
            case Mirror:
                component = new MirrorComponent(context);
                break;
            case Crop:
                component = new CropComponent(context);
                break;
            case Filter:
                component = new FilterComponent(context);
                break;
            case FacialShape:
                component = new FacialShapeComponent(context);
                break;
            case StickerMulti:
                component = new StickerMultiComponent(context);
                break;
            case MaskMix:
                component = new MaskMixComponent(context);
                break;
            case WaterMark:
                component = new WatermarkComponent(context);
                break;
            case FaceMask:
                component = new FaceMaskComponent(context);
                break;
            case FaceDistort:
                component = new FaceDistortComponent(context);
                break;
            case FaceGlass:
                component = new FaceGlassComponent(context);
                break;
            case StickerAll:
                component = new StickerComponent(context);
                break;
            case FaceSticker:
                component = new FaceStickerComponent(context);
                break;
            case StickerParticle:
                component = new StickerParticleComponent(context);
                break;
            case FrameEffect:
                component = new FrameEffectComponent(context);
                break;
            case MultiGrid:
                component = new MultiGridComponent(context);
                break;
            case Brightness:
                component = new BrightnessComponent(context);
                break;
            case ColorAdjust:
                component = new ColorAdjustComponent(context);
                break;
        }

        return component;
    }
}
