/*
 * Lists the render component kinds, each paired with an order value. RenderComponent.init copies
 * the value into the component's order, and StickerComponent sorts its sub-components ascending by
 * it, so lower numbers draw first. CPUBeauty and GLBeauty share 200, and StickerComponent keeps
 * only one component per order value.
 */
package com.lanrovo.render.engine.component;

/**
 * 组件类型
 * RenderComponent 类型，order值越大，渲染越靠后
 */
public enum ComponentType {
    NULL(0),
    NV21Convertor(100),
    CPUBeauty(200),
    GLBeauty(200),
    FacialMakeup(210),
    FacialShape(220),
    Point2dDrawer(230),
    Rotate(300),
    Mirror(350),
    Transform(360),  //位置和尺寸
    Crop(400),
    Filter(500),
    Point3dDrawer(550),
    FaceMask(1000),
    FaceDistort(1100),
    FaceGlass(1200),
    FaceSticker(1300),
    StickerParticle(1400),
    StickerSingle(1450),
    StickerMulti(1480),
    StickerAll(1500),
    MultiGrid(2000),
    Brightness(3000),
    ColorAdjust(3100),
    FrameEffect(4000),
    MaskMix(5000),
    WaterMark(10000);

    private int order;

    ComponentType(int order) {
        this.order = order;
    }

    public int order() {
        return order;
    }

}
