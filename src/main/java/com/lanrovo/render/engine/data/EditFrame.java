package com.lanrovo.render.engine.data;

/**
 * A frame whose front part the user picks: frontOperate is the index of that choice.
 */
public class EditFrame extends Frame {
    private final int frontOperate;

    public EditFrame(String scaleType, int frontOperate) {
        super(scaleType, false);
        this.frontOperate = frontOperate;
    }

    public int getFrontOperate() {
        return frontOperate;
    }
}
