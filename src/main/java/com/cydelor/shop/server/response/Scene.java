/*
 * Serializable holder for one scene from a server response: name, icon, id, new flag, modification
 * time and material ids. Identity is the scene id alone, because equals and hashCode both read
 * only scene_id. As a result, createById gives a key that matches any full Scene with the same id
 * in lists and hash sets. isFakeSticker links a scene to the placeholder icon constant defined in
 * Sticker.
 */
package com.cydelor.shop.server.response;

import java.io.Serializable;
import java.util.Arrays;

public class Scene implements Serializable {

    public static final String LOCAL_PROMOTION_NAME = "promotion";
    public static final int HOT_SCENE_ID = 150;
    public static final String LOCAL_SCENE_NAME = "HOT";
    public static final String LOCAL_SCENE_ICON = "local_scene_icon";
    public static final int MY_SCENE_ID = -1;
    private String scene_name;
    private int scene_id;
    private long gmt_modified;
    private String scene_icon;
    private int is_new;
    private String[] materialID;

    public Scene() {
    }

    /**
     * Takes the id first, then name and icon. gmt_modified and materialID stay at their defaults,
     * 0 and null.
     */
    public Scene(int sceneId, String sceneName, String sceneIcon, int isNew) {
        scene_name = sceneName;
        scene_icon = sceneIcon;
        is_new = isNew;
        scene_id = sceneId;
    }

    public String getScene_name() {
        return scene_name;
    }

    public void setScene_name(String scene_name) {
        this.scene_name = scene_name;
    }

    public String getScene_icon() {
        return scene_icon;
    }

    public void setScene_icon(String scene_icon) {
        this.scene_icon = scene_icon;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public int getScene_id() {
        return scene_id;
    }

    public void setScene_id(int scene_id) {
        this.scene_id = scene_id;
    }

    public String[] getMaterialID() {
        return materialID;
    }

    public void setMaterialID(String[] materialID) {
        this.materialID = materialID;
    }

    @Override
    public String toString() {
        return "Scene{" +
                "materialID=" + Arrays.toString(materialID) +
                ", scene_id=" + scene_id +
                ", is_new=" + is_new +
                ", scene_icon='" + scene_icon + '\'' +
                ", scene_name='" + scene_name + '\'' +
                '}';
    }

    /**
     * Scenes with the same id are equal even when name, icon or materials differ. A null or
     * non-Scene argument is never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof Scene) {
            return ((Scene) obj).getScene_id() == scene_id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, which keeps it consistent with equals; for example, HOT_SCENE_ID
        // 150 hashes to 150.
        return scene_id;
    }

    /**
     * Only the id is set and every other field keeps its default. That is enough for equals-based
     * lookups such as contains or indexOf.
     */
    static public Scene createById(int id) {
        Scene scene = new Scene();
        scene.scene_id = id;
        return scene;
    }

    /**
     * True only when the icon string equals Sticker.FAKE_STICKER_RES_ICON; a null icon gives
     * false.
     */
    public boolean isFakeSticker() {
        return Sticker.FAKE_STICKER_RES_ICON.equals(scene_icon);
    }

    public long getGmt_modified() {
        return gmt_modified;
    }

    public void setGmt_modified(long gmt_modified) {
        this.gmt_modified = gmt_modified;
    }
}
