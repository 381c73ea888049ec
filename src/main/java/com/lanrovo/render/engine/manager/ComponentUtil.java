package com.lanrovo.render.engine.manager;

import com.lanrovo.render.engine.component.ComponentType;

/**
 * The component chains the app renders with.
 */
public class ComponentUtil {

    /**
     * The chain of a shot. Camera frames (realtime) arrive as NV21 bytes and are first turned into
     * a texture, with the skin beauty on the CPU or the GPU; a still picture arrives as a texture.
     */
    public static ComponentType[] getSnapComponents(boolean realtime, boolean cpuBeauty) {
        ComponentType source = !realtime ? null
                : cpuBeauty ? ComponentType.CPUBeauty : ComponentType.GLBeauty;
        ComponentType[] effects = {ComponentType.FacialShape, ComponentType.Rotate, ComponentType.Crop,
                ComponentType.Filter, ComponentType.StickerMulti, ComponentType.Brightness,
                ComponentType.ColorAdjust, ComponentType.MaskMix};
        if (source == null) {
            return effects;
        }
        ComponentType[] types = new ComponentType[effects.length + 1];
        types[0] = source;
        System.arraycopy(effects, 0, types, 1, effects.length);
        return types;
    }

    /**
     * The chain inside one sticker layer: its filter, the face warp, the 3-D model, the face
     * sticker and its particles.
     */
    public static ComponentType[] getSnapStickerComponents() {
        return new ComponentType[]{ComponentType.Filter, ComponentType.FaceDistort, ComponentType.FaceGlass,
                ComponentType.FaceSticker, ComponentType.StickerParticle};
    }
}
