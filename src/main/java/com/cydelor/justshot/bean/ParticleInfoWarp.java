package com.cydelor.justshot.bean;

import android.graphics.Bitmap;

import com.cydelor.bzmedia.bean.ParticleBean;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;

/**
 * A particle effect of the camera's list: the editor's particle entry, its photo effect as the
 * entry's particle bean, plus the media engine's description, the server's URLs of a package not
 * yet downloaded, and the decoded thumbnails.
 */
public class ParticleInfoWarp extends ParticleImageEditInfo {
    private String packageUrl;
    private String thumbUrl;
    private transient ParticleBean mediaParticleBean;
    private transient Bitmap thumbnailBitmapLessNormal;
    private transient Bitmap thumbnailBitmapLessSelected;
    private transient Bitmap iconBitmap;

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setParticleBean(ParticleBean particleBean) {
        mediaParticleBean = particleBean;
    }

    public void setPhotoParticleBean(PhotoParticleBean photoParticleBean) {
        super.setParticleBean(photoParticleBean);
    }

    public void setThumbnailBitmapLessNormal(Bitmap bitmap) {
        thumbnailBitmapLessNormal = bitmap;
    }

    public void setThumbnailBitmapLessSelected(Bitmap bitmap) {
        thumbnailBitmapLessSelected = bitmap;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }
}
