package com.cydelor.beautyedit.bean;

import android.graphics.Rect;

/**
 * A face on a photo: its rectangle and the rectangles of its eyes and mouth.
 */
public class FaceInfo {

    public Rect face;
    public Rect eye1;
    public Rect eye2;
    public Rect mouth;
}
