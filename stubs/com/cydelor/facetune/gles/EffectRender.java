/*
 * Stand-in for facetune's brush renderer (a renderer, not rebuilt): takes the brush calls, keeps
 * the last brush, and hands back the image it was given as the result.
 */
package com.cydelor.facetune.gles;

import android.content.Context;
import android.graphics.Bitmap;

public class EffectRender {

    private Bitmap image;
    private BTType brushType = BTType.NONE;
    private BSWork brushWork = BSWork.Paint;
    private int brushLevel;

    public EffectRender(int width, int height, Bitmap image, Context context) {
        this.image = image;
    }

    public void setBrush(BTType type, BSWork work, int level, int state) {
        brushType = type;
        brushWork = work;
        brushLevel = level;
    }

    public void setBrushMode(BTType type, BSWork work, int level, int state) {
        setBrush(type, work, level, state);
    }

    public void setReshapeMode(float scale, int mode, int state) {
        setBrush(BTType.NONE, BSWork.Paint, mode, state);
    }

    public void setPaintMode(int mode) {
    }

    public BTType getBrushType() {
        return brushType;
    }

    public BSWork getBrushWork() {
        return brushWork;
    }

    public int getBrushLevel() {
        return brushLevel;
    }

    public boolean isReady() {
        return image != null;
    }

    public Bitmap getResultBitmap() {
        return image.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void release() {
        image = null;
    }
}
