/*
 * Builds ParticleImageEditInfo entries for bundled particles under the assets folder "particle/"
 * and downloaded ones under ResourcePaths.particleDir. Asset folder names are listed once and
 * cached in assetNames, after dropping empty folders. loadParticleInfos returns the downloaded
 * names known to ResourceUsageReporter first, skipping those that match an asset name, and then
 * the asset particles. createParticleInfo derives every path from a base path plus the name and
 * rewrites the image names in the config to full paths.
 */
package com.cydelor.advanceditor.photoedit.particle;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.base.ResourceUsageReporter;
import com.cydelor.advanceditor.editbase.util.FileUtil;
import com.cydelor.advanceditor.filter.resource.ResourcePaths;
import com.cydelor.asset.AssetFolder;
import com.cydelor.common.utils.JsonUtil;
import com.cydelor.particlelib.bean.ImageParticleAttribute;
import com.cydelor.particlelib.bean.ImageParticleBean;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;
import com.cydelor.particlelib.util.TextResourceReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ParticleLoader {

    /**
     * Paths relative to a particle folder; the gif serves as the grid thumbnail.
     */
    public static final String THUMB_GIF_PATH = "thumb" + File.separator + "show.gif";
    public static final String THUMB_ORIGIN_PATH = "thumb" + File.separator + "origin.png";
    public static final String THUMB_SHAN_PATH = "thumb" + File.separator + "shan.png";

    /**
     * Null until the first successful listing; if listing throws, it stays null, loadParticleInfos
     * returns an empty list, and the next call tries again.
     */
    private static String[] assetNames = null;

    private static void loadAssetNames() {
        if (assetNames == null) {
            try {
                assetNames = AssetFolder.listFolders(EditConfig.getInstance().context, "particle").toArray(new String[0]);
                filterAssetFolders();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 过滤一下对应文件夹内是否有文件，没有就删除
     */
    private static void filterAssetFolders() {
        if (assetNames != null && assetNames.length > 0) {
            List<String> foldersWithFiles = new ArrayList<>();
            for (String folderName : assetNames) {
                String[] files;
                try {
                    // A folder whose listing throws or comes back empty is dropped.
                    files = EditConfig.getInstance().context.getResources().
                        getAssets().list("particle/" + folderName);
                } catch (IOException e) {
                    e.printStackTrace();
                    files = null;
                }
                if (files != null && files.length > 0) {
                    foldersWithFiles.add(folderName);
                }
            }
            // Replaces the cache with only the folders that contain files.
            assetNames = foldersWithFiles.toArray(new String[foldersWithFiles.size()]);
        }
    }

    public static List<ParticleImageEditInfo> loadParticleInfos(Context context) {
        loadAssetNames();
        List<ParticleImageEditInfo> resultInfos = new ArrayList<>();
        if (assetNames != null) {
            // Downloaded names are added first so they appear before the bundled ones.
            String[] localNames = ResourceUsageReporter.getNamesByCategory(17);
            if (localNames != null && localNames.length != 0) {
                for (String localName : localNames) {
                    // Names that match a bundled folder are skipped so the particle is listed only
                    // once, from assets.
                    if (!isBuiltinName(localName)) {
                        resultInfos.add(ParticleLoader.createParticleInfo(context, false, localName));
                    }
                }
            }
            if (assetNames.length > 0) {
                for (String assetName : assetNames) {
                    resultInfos.add(ParticleLoader.createParticleInfo(context, true, assetName));
                }
            }

        }
        return resultInfos;
    }

    /**
     * isAsset chooses both the base path and how config.json is read: from assets when true, from
     * the file system when false.
     */
    public static ParticleImageEditInfo createParticleInfo(Context context, boolean isAsset, String name) {
        // Asset paths are relative, for example "particle/<name>/config.json". Downloaded paths
        // sit under particleDir.
        String basePath = isAsset ? "particle" + File.separator
            : ResourcePaths.particleDir;
        ParticleImageEditInfo info = new ParticleImageEditInfo();
        info.setName(name);
        info.setParticleConfig(basePath + name + File.separator + "config.json");
        info.setThumbnailPath(basePath + name + File.separator + THUMB_GIF_PATH);
        info.setThumbnailLessNormalPath(basePath + name + File.separator + THUMB_ORIGIN_PATH);
        info.setThumbnailLessSelectedPath(basePath + name + File.separator + THUMB_SHAN_PATH);

        String configData = isAsset
            ? TextResourceReader.readStringFromAssets(context, info.getParticleConfig())
            : FileUtil.readString(info.getParticleConfig());
        // If the config does not parse, the info is returned with its paths but no particle bean.
        ImageParticleBean data = JsonUtil.fromJson(configData, ImageParticleBean.class);
        if (data != null) {
            List<ImageParticleAttribute> attrs = data.getParticleAttribute();
            if (attrs != null) {
                String originalImgName;
                for (ImageParticleAttribute attr : attrs) {
                    originalImgName = attr.getImageName();
                    // Keeps only the last path segment, e.g. "images/star.png" becomes "star.png"
                    // and then "particle/snow/star.png" for the asset "snow".
                    if (!TextUtils.isEmpty(originalImgName) && originalImgName.contains("/")) {
                        String[] ss = originalImgName.split("/");
                        originalImgName = ss[ss.length - 1];
                    }
                    attr.setImageName(basePath + name + File.separator + originalImgName);
                }
            }
            info.setParticleBean(data);
        }
        return info;
    }

    /**
     * Expects assetNames to be non-null; its only caller runs after that check. With endsWith,
     * "my_snow" matches the asset "snow".
     */
    private static boolean isBuiltinName(String localName) {
        // A local name counts as builtin if it ends with any asset folder's name.
        for (String assetName : assetNames) {
            if (localName.endsWith(assetName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLocalParticle(ParticleImageEditInfo info) {
        // Treated as local only when the config path starts with particleDir. Asset particles
        // start with "particle/".
        return info.getParticleConfig().startsWith(ResourcePaths.particleDir);
    }

}
