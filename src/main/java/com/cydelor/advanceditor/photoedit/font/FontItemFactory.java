/*
 * Builds the text tool's font list by scanning the downloaded font directory and then the asset
 * font folder, wrapping each folder name in a FontItem that loads its typeface lazily. A
 * downloaded folder is listed only if it holds typeface.ttf, while every asset folder is taken. If
 * the asset listing fails, the downloaded fonts found so far are still returned. Each item uses
 * its asset flag to resolve the same name to an asset path or to a path under the font directory.
 */
package com.cydelor.advanceditor.photoedit.font;

import android.content.Context;
import android.graphics.Typeface;

import com.cydelor.advanceditor.filter.resource.ResourcePaths;
import com.cydelor.asset.AssetFolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The installed fonts: downloaded ones (ResourcePaths.fontDir/NAME) first, then the ones in the
 * assets (font/NAME); each folder holds typeface.ttf and thumb.png.
 */
public class FontItemFactory {

    public static List<FontItem> loadFontItems(Context context) {
        List<FontItem> items = new ArrayList<>();
        // A null fontDir, or a directory that is missing or unreadable (listFiles then gives
        // null), yields no downloaded fonts rather than an error.
        File[] downloaded = ResourcePaths.fontDir == null ? null : new File(ResourcePaths.fontDir).listFiles();
        if (downloaded != null) {
            for (File dir : downloaded) {
                // Plain files and folders without typeface.ttf are skipped, so this scan never
                // lists a font whose typeface cannot be read.
                if (new File(dir, "typeface.ttf").isFile()) {
                    items.add(createFontItem(context, false, dir.getName()));
                }
            }
        }
        try {
            for (String name : AssetFolder.listFolders(context, "font")) {
                items.add(createFontItem(context, true, name));
            }
        } catch (IOException e) {
        }
        return items;
    }

    public static FontItem createFontItem(Context context, boolean isAsset, String name) {
        return new LocalFontItem(context, isAsset, name);
    }

    private static class LocalFontItem implements FontItem {
        private final Context context;
        private final boolean isAsset;
        private final String name;
        private Typeface typeface;

        LocalFontItem(Context context, boolean isAsset, String name) {
            this.context = context;
            this.isAsset = isAsset;
            this.name = name;
        }

        private String path(String file) {
            return (isAsset ? "font/" : ResourcePaths.fontDir) + name + "/" + file;
        }

        @Override
        public Typeface getTypeface() {
            // The typeface is built on first use and then cached, so a font that is never shown
            // never reads its file.
            if (typeface == null) {
                typeface = isAsset ? Typeface.createFromAsset(context.getAssets(), path("typeface.ttf"))
                        : Typeface.createFromFile(path("typeface.ttf"));
            }
            return typeface;
        }

        /** A downloaded font is a recommendation; it keeps its "new" tag until it is chosen. */
        @Override
        public boolean isRecommend() {
            return !isAsset;
        }

        @Override
        public String getFontName() {
            return name;
        }

        @Override
        public String getThumbPath() {
            return isAsset ? "file:///android_asset/" + path("thumb.png") : path("thumb.png");
        }

        @Override
        public String toString() {
            // Only the name forms this key, so an asset font and a downloaded font with the same
            // name share one key.
            return "font_" + name;
        }
    }
}
