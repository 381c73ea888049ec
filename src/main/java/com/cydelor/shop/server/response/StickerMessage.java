/*
 * Serializable record describing a sticker share or promotion message: media and share urls, copy
 * text, day, resource and scene ids, type and name. The enabled state is stored as an int but
 * exposed as a boolean. isZipType classifies the main url by its file suffix.
 */
package com.cydelor.shop.server.response;

import java.io.Serializable;

public class StickerMessage implements Serializable {

  private String gifUrl;

  private String url;

  private String day;

  private String copyWriting;
  private int resId;
  private int sceneId;
  /**
   * 1 means enabled; setEnable writes only 1 or 0.
   */
  private int enable;
  private String resType;
  private String resName;

  private String shareUrl;

  public int getSceneId() {
    return sceneId;
  }

  public void setSceneId(int sceneId) {
    this.sceneId = sceneId;
  }

  public String getCopyWriting() {
    return copyWriting;
  }

  public void setCopyWriting(String copyWriting) {
    this.copyWriting = copyWriting;
  }

  public int getResId() {
    return resId;
  }

  public void setResId(int resId) {
    this.resId = resId;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  /**
   * true is stored as 1 and false as 0, matching the check in isEnable.
   */
  public void setEnable(boolean enable) {
    this.enable = enable ? 1 : 0;
  }

  public String getResName() { return resName; }

  public void setResName(String resName) { this.resName = resName; }

  public String getResType() { return resType; }

  public void setResType(String resType) { this.resType = resType; }

  public String getShareUrl() { return shareUrl; }

  public void setShareUrl(String shareUrl) { this.shareUrl = shareUrl; }

  public String getGifUrl() {
    return gifUrl;
  }

  public void setGifUrl(String gifUrl) {
    this.gifUrl = gifUrl;
  }

  public boolean isEnable() {
    // Only the value 1 counts as enabled.
    return enable == 1;
  }

  public String getDay() {
    return day;
  }

  public void setDay(String day) {
    this.day = day;
  }

  public boolean isZipType() {
    // Case-sensitive suffix check with no dot required. For example, "a.7z" and "a.zip" give true,
    // "a.ZIP" gives false, and a null url gives false.
    return url != null && (url.endsWith("7z") || url.endsWith("zip"));
  }
}
