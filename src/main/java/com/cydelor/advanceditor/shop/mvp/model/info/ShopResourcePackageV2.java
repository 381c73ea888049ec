/*
 * Holds a shop package's fields, filled by Gson or by plain setters. Only some fields have
 * getters, and those keep their own spellings, such as getShoptype and getPackageurl.
 */
package com.cydelor.advanceditor.shop.mvp.model.info;

import java.util.List;

/**
 * A shop package as the download and install code handles it.
 */
public class ShopResourcePackageV2 {

    private int id;
    private int category;
    /**
     * Returned by getShoptype and passed, with category and event name, when a finished download
     * is recorded.
     */
    private int shopType;
    private int shopTipType;
    private int tipType;
    private int isRecommend;
    private String productId;
    private String eventName;
    private String title;
    private String description;
    private String indexImgUrl;
    private String imgUrl;
    private String thumbUrl;
    /**
     * When read through getPackageDetail, a relative value here has already been made absolute,
     * because its JSON key packageUrl ends in url.
     */
    private String packageUrl;
    private String detailImgUrl;
    /**
     * No setter exists, so this is filled only when Gson maps the JSON, and it stays null when the
     * field is absent.
     */
    private List<StickInfo> stickerThumbList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getShoptype() {
        return shopType;
    }

    public void setShopType(int shopType) {
        this.shopType = shopType;
    }

    public void setShopTipType(int shopTipType) {
        this.shopTipType = shopTipType;
    }

    public void setTipType(int tipType) {
        this.tipType = tipType;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getEventname() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIndexImgUrl(String indexImgUrl) {
        this.indexImgUrl = indexImgUrl;
    }

    public String getImgurl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getPackageurl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public void setDetailImgUrl(String detailImgUrl) {
        this.detailImgUrl = detailImgUrl;
    }

    public List<StickInfo> getStickerThumbList() {
        return stickerThumbList;
    }
}
