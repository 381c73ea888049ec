/*
 * Holds a shop resource's fields for list display and for the refresh or use event. Apart from the
 * public title, only action and resourceName have setters in this class. Every other field is read
 * through a getter and starts at its Java default (0, null or false).
 */
package com.cydelor.advanceditor.editbase.base;

/**
 * A shop resource (filter, stamp, font, particle pack...) as the editor's lists show it. It is also
 * the event posted when a resource changes: action 1 asks the lists to refresh, 2 to use it.
 */
public class ResourceInfo {

    /**
     * The field is public, and getTitle returns this same field, so a direct write shows up
     * through the getter too.
     */
    public String title;
    private int id;
    private int category;
    private int shoptype;
    private int action;
    private int shopTipType;
    private int tipType;
    private int isRecommended;
    private String resourceName;
    private String eventname;
    private String productId;
    private String description;
    private String thumburl;
    private String indexImgUrl;
    private String imgurl;
    private String packageurl;
    private String detailImgUrl;
    private boolean newTag;
    private boolean hotTag;
    private boolean resourceLocked;
    private boolean resourceConsumption;

    public int getId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    public int getShoptype() {
        return shoptype;
    }

    public int getAction() {
        return action;
    }

    /**
     * Returning this lets a caller build the event in one expression, for example
     * resource.setAction(1) to ask the lists to refresh before it is posted.
     */
    public ResourceInfo setAction(int action) {
        this.action = action;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getResourceName() {
        return resourceName;
    }

    /**
     * The resource name is one of the two values this class lets a caller change.
     */
    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getEventname() {
        return eventname;
    }

    public String getProductId() {
        return productId;
    }

    public String getDescription() {
        return description;
    }

    public int getShopTipType() {
        return shopTipType;
    }

    public int getTipType() {
        return tipType;
    }

    public int getIsRecommended() {
        return isRecommended;
    }

    public String getThumburl() {
        return thumburl;
    }

    public String getIndexImgUrl() {
        return indexImgUrl;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getPackageurl() {
        return packageurl;
    }

    public String getDetailImgUrl() {
        return detailImgUrl;
    }

    public boolean isNewTag() {
        return newTag;
    }

    public boolean isHotTag() {
        return hotTag;
    }

    public boolean isResourceLocked() {
        return resourceLocked;
    }

    public boolean isResourceConsumption() {
        return resourceConsumption;
    }
}
