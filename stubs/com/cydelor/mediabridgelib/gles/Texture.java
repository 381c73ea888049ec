/*
 * Stand-in for the media bridge's GL texture (native GL resource). It keeps a texture name and a
 * size, taken from what is loaded; no pixels reach a GPU.
 */
package com.cydelor.mediabridgelib.gles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Texture {
    private static int lastName = 0;

    private int name;
    private int width;
    private int height;

    public Texture() {
    }

    Texture(int width, int height) {
        setSize(width, height);
    }

    void setSize(int width, int height) {
        if (name == 0) {
            name = ++lastName;
        }
        this.width = width;
        this.height = height;
    }

    public void load(Bitmap bitmap) {
        setSize(bitmap.getWidth(), bitmap.getHeight());
    }

    /** Loads encoded image data; the size is read from its header. */
    public void load(byte[] data) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        setSize(Math.max(opts.outWidth, 0), Math.max(opts.outHeight, 0));
    }

    /** Loads encoded image data with a LUT strength; the strength only matters on the GPU. */
    public void load(byte[] data, float strength) {
        load(data);
    }

    public int getTexName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void recycle() {
        name = 0;
        width = 0;
        height = 0;
    }
}
