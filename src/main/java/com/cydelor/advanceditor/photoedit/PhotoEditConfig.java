/*
 * Holds the photo editor's settings in one lazily created shared instance and starts the helper
 * libraries the editor relies on. init takes the context, and for the particle library also the
 * params, from EditConfig's shared instance, so EditConfig must be set up before init is called.
 * Setters return this, so calls can be chained, e.g. getInstance().setLocale(l).init().
 */
package com.cydelor.advanceditor.photoedit;

import com.lanrovo.render.engine.filter.FilterFactory;
import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.shop.mvp.model.ShopResourceHelper;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;
import com.cydelor.particlelib.BZParticleUtil;
import com.cydelor.particlelib.util.BZResourceParserUtil;

import java.util.Locale;

/**
 * Photo edit configuration entry
 */
public class PhotoEditConfig {

    private static PhotoEditConfig instance = null;

    private String rootPath = "";
    private Locale locale = null;
    /**
     * Used until setQuality replaces it; setQuality does not check the range.
     */
    private int quality = 114;
    private int mode = 0;

    private PhotoEditConfig() {
    }

    public static PhotoEditConfig getInstance() {
        if (instance == null) {
            instance = new PhotoEditConfig();
        }
        return instance;
    }

    /**
     * Every helper gets the same EditConfig context, so call this once that context is set and
     * before any filter, particle or shop resource is used.
     */
    public PhotoEditConfig init() {
        ShopResourceHelper.init(EditConfig.getInstance().context);
        FilterFactory.init(EditConfig.getInstance().context);
        ScreenSizeUtil.initScreenSize(EditConfig.getInstance().context);
        BZParticleUtil.init(EditConfig.getInstance().context, EditConfig.getInstance().getParams());
        BZResourceParserUtil.init(EditConfig.getInstance().context);
        return this;
    }

    public int getQuality() {
        return quality;
    }

    public PhotoEditConfig setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public Locale getLocale() {
        return locale;
    }

    public PhotoEditConfig setLocale(Locale locale) {
        this.locale = locale;
        return this;
    }

}
