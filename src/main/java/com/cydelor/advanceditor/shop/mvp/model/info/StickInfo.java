package com.cydelor.advanceditor.shop.mvp.model.info;

/**
 * One stamp of a stamp pack: the address of its image.
 */
public class StickInfo {

    private String imgurl;

    public String getImgurl() {
        return imgurl;
    }
}
