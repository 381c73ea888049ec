/*
 * Serializable sticker resource record: package, local path, id, thumbnail, and integer flags for
 * new, lock, music, AB test and magic type. Identity is res_id alone, shared by equals and
 * hashCode. clone copies the fields that describe a resource, and checkAbTest overlays values
 * parsed from JSON onto an existing instance. The constants hold negative ids and marker strings
 * for special stickers, and Scene.isFakeSticker compares its icon against FAKE_STICKER_RES_ICON.
 */
package com.cydelor.shop.server.response;

import com.cydelor.common.utils.JsonUtils;

import java.io.Serializable;

public class Sticker implements Serializable {

  /**
   * Marker string that Scene.isFakeSticker compares with a scene icon. isFakeSticker in this class
   * checks the id against FAKE_STICKER_RES_ID instead.
   */
  public static final String FAKE_STICKER_RES_ICON = "FAKE";
  public static final int FAKE_STICKER_RES_ID = -100;

  private String res_package;
  /**
   * When null, getRes_local falls back to res_package.
   */
  private String res_local;
  private int res_id;
  private String res_thumb;
  private String scene_id;
  public String time;
  private int is_new;
  private int lock_type;
  private int bgm_type;
  private int ab_type;
  private String ab_key;
  private int magic_type;

  public static final int EMPTY_STICKER_ID = -4097;
  public static final int DEFUALT_STICKER_ID = -4098;
  public static final int ONE_KEY_DOWNLOADED_STICKER_ID = -4099;
  public static final String DEFUALT_STICKER_RES = "default";
  public static final String FAKE_ONE_KEY_DOWNLOAD_STICKER = "fake_one_key_download";
  public static final String DEFUALT_STICKER_ICON = "http://default_icon";
  public static final String EMPTY_STICKER_ICON = "sticker/icon";
  public static final String CONFIG_NAME = "Config";

  public Sticker() {}

  /**
   * Builds a sticker with only the id set, which is enough for equals-based lookups.
   */
  public static Sticker stickerWithId(int id) {
    Sticker savedSticker = new Sticker();
    savedSticker.res_id = id;
    return savedSticker;
  }

  /**
   * Passes an empty string as res_local, so getRes_local returns "" rather than falling back to
   * the package. For example, new Sticker(1, "t", "p", 0) reports a local path of "", not "p".
   */
  public Sticker(int resId, String resThumb, String resPackage, int isNew) {
    this(resId, resThumb, resPackage, isNew, "");
  }

  public Sticker(int resId, String resThumb, String resPackage, int isNew, String local) {
    res_package = resPackage;
    res_id = resId;
    res_thumb = resThumb;
    is_new = isNew;
    res_local = local;
  }

  public int getIs_new() {
    return is_new;
  }

  public String getRes_package() {
    return res_package;
  }

  public void setRes_package(String res_package) {
    this.res_package = res_package;
  }

  public void setRes_local(String res_local) {
    this.res_local = res_local;
  }

  public String getRes_local() {
    // The fallback applies only to null, not to an empty string.
    return res_local == null ? res_package : res_local;
  }

  public int getRes_id() {
    return res_id;
  }

  public void setRes_id(int res_id) {
    this.res_id = res_id;
  }

  public String getRes_thumb() {
    return res_thumb;
  }

  public void setRes_thumb(String res_thumb) {
    this.res_thumb = res_thumb;
  }

  public int getLock_type() {
    return lock_type;
  }

  public void setLock_type(int lock_type) {
    this.lock_type = lock_type;
  }

  public void setIs_new(int is_new) {
    this.is_new = is_new;
  }

  public int getAb_type() {
    return ab_type;
  }

  public void setAb_type(int ab_type) {
    this.ab_type = ab_type;
  }

  public String getAb_key() {
    return ab_key;
  }

  public void setAb_key(String ab_key) {
    this.ab_key = ab_key;
  }

  public int getMagic_type() {
    return magic_type;
  }

  public void setMagic_type(int magic_type) {
    this.magic_type = magic_type;
  }

  /** AB 实验的贴纸 */
  public boolean isABTest() {
    // AB_TEST_STICKER is 1, so this holds only when ab_type is exactly 1.
    return ab_type == AB_TEST_STICKER;
  }

  @Override
  public int hashCode() {
    // Multiplication binds tighter than XOR, so this is (res_id * 2) ^ 4. For example, id 3 gives
    // 6 ^ 4 = 2. Equal ids always give equal hashes, which keeps it consistent with equals.
    return res_id * 2 ^ 4;
  }

  @Override
  public boolean equals(Object obj) {
    // Any two stickers with the same res_id are equal, whatever their other fields. Other objects
    // fall through to identity comparison, so a null or non-Sticker argument is not equal.
    if (obj != null && obj instanceof Sticker) {
      return getRes_id() == ((Sticker) obj).getRes_id();
    } else {
      return super.equals(obj);
    }
  }

  @Override
  public Sticker clone() {
    // The local path is read through getRes_local, so a null res_local becomes the package name in
    // the copy. scene_id and time are not carried over and stay null.
    Sticker clone = new Sticker(getRes_id(), getRes_thumb(), getRes_package(), getIs_new(), getRes_local());
    clone.setLock_type(getLock_type());
    clone.setBgm_type(getBgm_type());
    clone.setMagic_type(getMagic_type());
    clone.setAb_type(getAb_type());
    clone.setAb_key(getAb_key());
    return clone;
  }

  @Override
  public String toString() {
    return "Sticker{" +
        "res_package='" + res_package + '\'' +
        ", res_local='" + res_local + '\'' +
        ", res_id=" + res_id +
        ", res_thumb='" + res_thumb + '\'' +
        ", scene_id='" + scene_id + '\'' +
        ", time='" + time + '\'' +
        ", is_new=" + is_new +
        ", lock_type=" + lock_type +
        ", bgm_type=" + bgm_type +
        ", ab_type=" + ab_type +
        ", ab_key='" + ab_key + '\'' +
        ", magic_type='" + magic_type + '\'' +
        '}';
  }

  public boolean isFakeSticker() {
    // Checks only the id against -100; the icon is ignored.
    return res_id == FAKE_STICKER_RES_ID;
  }

  public boolean isNeedLockSticker() {
    // LOCK_STICKER is 1, so any other lock_type counts as unlocked.
    return lock_type == LOCK_STICKER;
  }

  // 是否贴纸音乐
  public int getBgm_type() {
    return bgm_type;
  }

  // 设置贴纸音乐
  public void setBgm_type(int bgm_type) {
    this.bgm_type = bgm_type;
  }

  // Overrides fields with the non-default values parsed from the given JSON
  public void checkAbTest(String json) {
    // Values are first parsed into a throwaway Sticker. A null parse result leaves this instance
    // unchanged.
    Sticker stickerTmp = JsonUtils.fromJson(json, Sticker.class);
    if (stickerTmp == null) {
      return;
    }

    // Zero and null mean "absent" here, so JSON cannot reset a field back to 0 or null. ab_type,
    // ab_key and magic_type are never touched.
    if (stickerTmp.getRes_id() != 0) {
      setRes_id(stickerTmp.getRes_id());
    }

    // The temporary object's getRes_local falls back to its package. JSON carrying only
    // {"res_package":"p"} therefore sets both res_local and res_package to "p".
    if (stickerTmp.getRes_local() != null) {
      setRes_local(stickerTmp.getRes_local());
    }

    if (stickerTmp.getRes_package() != null) {
      setRes_package(stickerTmp.getRes_package());
    }

    if (stickerTmp.getRes_thumb() != null) {
      setRes_thumb(stickerTmp.getRes_thumb());
    }

    if (stickerTmp.getBgm_type() != 0) {
      setBgm_type(stickerTmp.getBgm_type());
    }

    if (stickerTmp.getLock_type() != 0) {
      setLock_type(stickerTmp.getLock_type());
    }

    if (stickerTmp.getIs_new() != 0) {
      setIs_new(stickerTmp.getIs_new());
    }
  }

  /**
   * Value compared by isNeedLockSticker; NORMAL_STICKER is 0, the default lock_type.
   */
  public static int LOCK_STICKER = 1;
  public static int NORMAL_STICKER = 0;

  public static int AB_TEST_STICKER = 1;
}
