/*
 * Stand-in for the GL sticker renderer that draws a sticker package's images over the faces (GL
 * shader program). It keeps its listener; nothing is drawn.
 */
package com.lanrovo.render.engine.filter;

import android.content.Context;

import com.lanrovo.render.engine.program.BlendFilter;

public class StickerRenderer extends BlendFilter {

    public interface StickerListener {
        void onRenderComplete();
    }

    private StickerListener listener;

    public StickerRenderer() {
    }

    public StickerRenderer(Context context) {
    }

    public void setListener(StickerListener listener) {
        this.listener = listener;
    }

    public void reset() {
    }
}
