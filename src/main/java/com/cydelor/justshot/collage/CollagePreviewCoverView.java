/*
 * Overlay drawn above the collage preview. It dims the area outside a target aspect ratio with a
 * translucent white fill and, in circle mode, also covers the corners of a square outside its
 * inscribed circle. The view's size comes from onSizeChanged or, once setPreviewFilter is called,
 * from the filter rectangle's top and bottom. setTargetRatio then derives the clear region through
 * getOptimalSize and places its top edge using screen and config offsets. onDraw only reads the
 * fields these setters computed, so the region keeps zero size until a preview filter is set.
 */
package com.cydelor.justshot.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.lanrovo.render.engine.filter.FilterRect;
import com.cydelor.appprefs.AppStorageUtils;
import com.cydelor.appprefs.ScreenInfo;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.justshot.AppConfig;

public class CollagePreviewCoverView extends View {

  private int contentTop;
  private int viewWidth;
  private int viewHeight;

  private int optimalWidth;
  private int optimalHeight;

  private int shadowTop = 0;
  private int shadowBottom = 0;
  private int optimalLeft = 0;
  private int optimalRight = 0;

  private FilterRect previewFilter = null;
  private Paint shadowPaint = null;
  private Paint maskPaint = null;
  /**
   * SRC_OUT keeps source pixels only where the destination is empty, which cuts the circle out of
   * the square.
   */
  private PorterDuffXfermode maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
  /**
   * Width divided by height of the clear region; at 0.75 no rectangular bands are drawn.
   */
  private float ratio = 0.75f;
  private boolean circleMode = false;

  public CollagePreviewCoverView(Context context) {
    super(context);
    initPaints();
  }

  public CollagePreviewCoverView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaints();
  }

  public CollagePreviewCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initPaints();
  }

  private void initPaints() {
    //白色阴影
    shadowPaint = new Paint();
    shadowPaint.setColor(Color.parseColor("#99FFFFFF"));
    shadowPaint.setAntiAlias(true);
    shadowPaint.setStyle(Paint.Style.FILL);

    //圆形合成遮罩画笔，同样使用白色阴影
    maskPaint = new Paint();
    maskPaint.setAntiAlias(true);
    maskPaint.setColor(Color.parseColor("#99FFFFFF"));
    maskPaint.setStyle(Paint.Style.FILL);
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Once a preview filter is set, its top and bottom own contentTop and viewHeight, so a resize
    // only updates the width.
    if (previewFilter == null) {
      contentTop = 0;
      viewHeight = getHeight();
    }
    viewWidth = getWidth();
  }

  public void setTargetRatio(float ratio, boolean isCircle) {
    this.circleMode = isCircle;
    this.ratio = ratio;
    if (previewFilter != null) {
      getOptimalSize();   //得到白底区域最优尺寸。

      ScreenInfo screenInfo = AppStorageUtils.getScreenSize(getContext());
      // Treated as a tall full-screen display when one side is at least twice the other.
      boolean allScreen = (screenInfo.getHeight() / screenInfo.getWidth() >= 2) || (screenInfo.getWidth() / screenInfo.getHeight() >= 2);  //全面屏适配
      if (ratio >= 1) { //合成比例 1:1
        if (allScreen) {
          shadowTop = AppConfig.getInstance().realScreenHeight - DensityUtil.dp2px(getContext(), 230) - screenInfo.getWidth();
        } else {
          shadowTop = AppConfig.getInstance().getTopOffset() + DensityUtil.dp2px(getContext(), 65);
        }

        // Centres the square vertically: viewWidth 1080 and optimalHeight 1000 push shadowTop down
        // by 40.
        int diff = (viewWidth - optimalHeight) / 2;
        if (diff > 0) shadowTop += diff;
      } else { //合成比例 1:1.333
        if (allScreen) {
          shadowTop = AppConfig.getInstance().realScreenHeight - DensityUtil.dp2px(getContext(), 188) - screenInfo.getWidth() * 4 / 3;
        } else {
          shadowTop = 0;
        }
      }

      // Centres horizontally: viewWidth 1080 and optimalWidth 810 give left 135 and right 945.
      optimalLeft = (viewWidth - optimalWidth) / 2;
      optimalRight = optimalLeft + optimalWidth;
      shadowBottom = shadowTop + optimalHeight;
    }
    invalidate();
  }

  /**
   * Fits the largest box of the target ratio inside the view. Example: 1080x1920 at ratio 0.75
   * gives viewRatio 0.5625 <= 0.75, so width 1080 and height 1440. A 1080x1000 view at ratio 1
   * gives viewRatio 1.08, so height 1000 and width 1000.
   */
  private void getOptimalSize() {
    //视图尺寸比例设定白色背景区域尺寸
    float viewRatio = viewWidth * 1.f / viewHeight;
    if (viewRatio <= ratio) {   //视图宽高比比目标比例更小，保留整个宽度
      optimalWidth = viewWidth;
      optimalHeight = (int) (optimalWidth / ratio);
    } else {                    //视图宽高比比目标比例更大，保留整个高度
      optimalHeight = viewHeight;
      optimalWidth = (int) (optimalHeight * ratio);
    }
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // When the region spans the full width, bands go above and below it. When it spans the full
    // height, bands go left and right. Both apply if it fills the view.
    if (ratio != 0.75) { //4:3的比例不需要进行遮罩绘制
      canvas.save();
      //宽度靠边丢弃
      if (viewWidth == optimalWidth) {
        //上下阴影绘制
        canvas.drawRect(0, contentTop, viewWidth, shadowTop, shadowPaint);
        canvas.drawRect(0, shadowBottom, viewWidth, viewHeight + contentTop, shadowPaint);
      }

      if (viewHeight == optimalHeight) {  //高度靠边丢弃
        //左右阴影绘制
        canvas.drawRect(0, contentTop, optimalLeft, viewHeight + contentTop, shadowPaint);
        canvas.drawRect(optimalRight, contentTop, viewWidth, viewHeight + contentTop, shadowPaint);
      }
      canvas.restore();
    }
    //圆形遮罩绘制
    if (circleMode) {
      // The offscreen layer makes SRC_OUT composite only against the black circle just drawn, not
      // the preview underneath. The result is the square's white fill minus the circle.
      int actSaveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
      maskPaint.setColor(Color.BLACK);
      canvas.drawCircle(optimalWidth / 2, shadowTop + optimalWidth / 2, optimalWidth / 2, maskPaint);
      // Because the paint is reused on every draw, the colour is reset for the square and the
      // xfermode is cleared afterwards.
      maskPaint.setColor(Color.parseColor("#99FFFFFF"));
      maskPaint.setXfermode(maskXfermode);
      canvas.drawRect(0, shadowTop, optimalWidth, shadowTop + optimalWidth, maskPaint);
      maskPaint.setXfermode(null);
      canvas.restoreToCount(actSaveCount);
    }
  }

  /**
   * Keeps the current circle mode and changes only the ratio.
   */
  public void setRatio(float desRatio) {
    setTargetRatio(desRatio, circleMode);
    invalidate();
  }

  public void setPreviewFilter(FilterRect previewFilter) {
    this.previewFilter = previewFilter;
    // previewFilter must be non-null. Its top offsets every band, and its bottom becomes the
    // height used for ratio fitting.
    contentTop = previewFilter.top;
    viewHeight = previewFilter.bottom;
    setRatio(this.ratio);
  }
}
