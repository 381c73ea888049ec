package com.lanrovo.render.engine.data;

/**
 * A 3-D model of a sticker: its folder name and the distance between its temples.
 */
public class ThreeDimenStickerInfo {
    public String name;
    public float templeLength;
}
