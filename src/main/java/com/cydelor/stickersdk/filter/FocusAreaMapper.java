/*
 * Converts a tap on the preview into a camera focus area in the [-1000, 1000] coordinate range.
 * updateMatrix combines mirroring, rotation and the on-screen preview rectangle into one
 * view-to-camera matrix, and rebuilds it whenever any of the three changes. focusAt draws a
 * fixed-size square around the tap on the optional render view, maps the same square through that
 * matrix, clamps it and hands it to the callback. Until setFocusRect has been called the matrix
 * stays identity and focusAt does nothing.
 */
package com.cydelor.stickersdk.filter;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.lanrovo.camerabase.util.DisplayUtil;

public class FocusAreaMapper {

    private Context context = null;

    private boolean mirrored = false;

    private int rotation = 0;

    private RectF focusRect = null;

    private Matrix matrix = null;

    private FocusCallback callback;

    /**
     * Side of the square focus box in pixels: 110 dp converted once in the constructor and used
     * for both the drawn box and the mapped area.
     */
    private int focusSize = 0;

    private FocusRenderView renderView = null;

    public FocusAreaMapper(Context c, FocusCallback callback) {
        context = c;
        focusSize = DisplayUtil.dpToPx(context, 110.0F);
        matrix = new Matrix();
        this.callback = callback;
    }

    public interface FocusCallback {
        void onFocusRect(RectF rect);
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
        updateMatrix();
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
        updateMatrix();
    }

    public void setFocusRect(RectF rect) {
        // Copied, so later edits to the caller's rect cannot change the mapping without a matrix
        // rebuild.
        rect = new RectF(rect);
        this.focusRect = rect;
        updateMatrix();
    }

    private void updateMatrix() {
        if (focusRect != null) {
            // Builds the forward camera-to-view transform. With focusRect (0,0,1080,1920),
            // rotation 0 and no mirroring, camera x -1000 lands on view x 0 and camera 0 lands on
            // 540; the inverse then sends view 540 back to 0.
            Matrix reverseMatrix = new Matrix();
            // 预览画面如果被镜像，需要在竖直方向时给横坐标取反，水平方向时给纵坐标取反
            if (rotation % 180 == 0) {
                reverseMatrix.setScale(mirrored ? -1 : 1, 1);
            } else {
                reverseMatrix.setScale(1, mirrored ? -1 : 1);
            }
            // 1. 先根据旋转角度反向旋转到不旋转的坐标
            reverseMatrix.postRotate(rotation);
            // 2. 再根据 focusRect 的宽高比例恢复到 -1000 ~ 1000 的范围
            reverseMatrix.postScale(focusRect.width() / 2000, focusRect.height() / 2000);
            // 3. 再恢复到中心点为 focusRect 左上角的坐标系
            reverseMatrix.postTranslate(focusRect.width() / 2, focusRect.height() / 2);
            // 4. 再加上 focusRect 左上角的偏移转换成绝对坐标
            reverseMatrix.postTranslate(focusRect.left, focusRect.top);
            // 求4个部分的合起来的矩阵的逆矩阵，即可实现从绝对坐标映射到 [-1000, 1000] 范围
            reverseMatrix.invert(matrix);
        }
    }

    public void focusAt(float x, float y) {
        if (focusRect != null) {

            // 画出聚焦的矩形框
            RectF uiRect = new RectF(x - focusSize / 2f, y - focusSize / 2f,
                    x - focusSize / 2f + focusSize, y - focusSize / 2f + focusSize);
            if (renderView != null) {
                renderView.showFocus(uiRect);
            }

            // 映射到相机坐标系 [-1000~1000]
            uiRect.set(x - focusSize / 2f, y - focusSize / 2f,
                    x - focusSize / 2f + focusSize, y - focusSize / 2f + focusSize);
            matrix.mapRect(uiRect);

            // 校正一下范围
            uiRect.set(clamp(uiRect.left), clamp(uiRect.top), clamp(uiRect.right), clamp(uiRect.bottom));

            if (callback != null) {
                callback.onFocusRect(uiRect);
            }
        }
    }

    /**
     * Pins one coordinate to the camera range, so 1200 becomes 1000 and -1500 becomes -1000;
     * values already inside pass through unchanged.
     */
    private float clamp(float x) {
        if (x < -1000) {
            x = -1000;
        } else if (x > 1000) {
            x = 1000;
        }
        return x;
    }

    public void setRenderView(FocusRenderView renderView) {
        this.renderView = renderView;
    }
}
