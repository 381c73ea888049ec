/*
 * Stand-in for the GL shader program that draws a filter (one GL program; the code imports it
 * from several packages). It keeps the filter, the input texture and the parameters it is given;
 * nothing is drawn.
 */
package com.lanrovo.render.engine.program;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.Texture;

public class FilterDrawer {
    protected Filter filter;
    protected Texture inputTexture;
    protected float[] params;

    public FilterDrawer(Filter filter) {
        this.filter = filter;
    }

    public void activate() {
    }

    public void setOutputRatio(float ratio) {
    }

    public void setStrength(float strength) {
    }

    public void setRegion(RectF region) {
    }

    public void setTime(int time) {
    }

    public void enableMirror() {
    }

    public void setMatrix(Matrix matrix) {
    }

    public void skipFrame(int width, int height) {
    }

    public void setParams(float[] params) {
        this.params = params;
    }

    public float[] getParams() {
        return params;
    }

    public void setInputTexture(Texture texture) {
        inputTexture = texture;
    }

    public void setTexture(Texture texture) {
        setInputTexture(texture);
    }

    public void setUniform1i(String name, int value) {
    }

    public void setUniform1f(String name, float value) {
    }

    public void setUniformTexture(String name, Texture texture) {
    }

    public void draw() {
    }

    public void recycle() {
        inputTexture = null;
    }
}
