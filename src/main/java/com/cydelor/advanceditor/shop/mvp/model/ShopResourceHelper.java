/*
 * Maps shop resource packages to folders under the app's internal files directory, tells whether a
 * package is bundled with the app, reports install state, registers downloaded filters with
 * FilterFactory and deletes packages. Every path getter switches on the integer category with the
 * same mapping, and an unmapped category yields an empty string. The static path roots are null
 * until init runs, so init must come first. Asset listings are read lazily and cached in static
 * lists on first query. Install checks return 2 for present and 0 otherwise, the same codes
 * ShopResourceManager hands on.
 */
package com.cydelor.advanceditor.shop.mvp.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanrovo.render.engine.filter.FilterCategory;
import com.lanrovo.render.engine.filter.FilterFactory;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceUsageReporter;
import com.cydelor.advanceditor.filter.resource.ResourcePaths;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.shop.mvp.model.info.ShopResourcePackageV2;
import com.cydelor.advanceditor.stamp.StampResource;
import com.cydelor.common.utils.DownloadUtils;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShopResourceHelper {

    /**
     * Absolute roots set by init, each ending in the separator so a package name can be appended
     * directly.
     */
    public static String rootPath;
    public static String makeupPath;
    public static String filtersPath;
    public static String particlePath;
    public static String fontPath;
    public static String graffitiPath;

    /**
     * Asset folder listings, read once on first use by isPackageLocal and kept for the process
     * lifetime; null means not yet read.
     */
    private static List<String> makeupList = null;
    private static List<String> particleList = null;
    private static List<String> fontList = null;
    private static List<String> graffitiList = null;

    /**
     * 管理下载资源的位置
     *
     * @param context
     */
    public static void init(Context context) {
        // Stamps are placed in this root with a stamp_ prefix rather than in a folder of their
        // own; registerFilters also creates a Filters subfolder here.
        rootPath = context.getFilesDir().getAbsolutePath() + File.separator + ".CandySelfie" + File.separator;
        makeupPath = context.getFilesDir().getAbsolutePath() + File.separator + "makeup_v2" + File.separator;
        filtersPath = context.getFilesDir().getAbsolutePath() + File.separator + "filters" + File.separator;
        particlePath = context.getFilesDir().getAbsolutePath() + File.separator + "particle" + File.separator;
        fontPath = context.getFilesDir().getAbsolutePath() + File.separator + "font" + File.separator;
        graffitiPath = context.getFilesDir().getAbsolutePath() + File.separator + "graffiti" + File.separator;
        // Also lets ResourcePaths set up its own directories from the same context.
        ResourcePaths.initDirs(context);
    }

    public static String getTempPath(ShopResourcePackageV2 resource) {
        // Sibling of the package folder with a fixed suffix, where checkPackageStatus looks for
        // marker files; for an unmapped category only the suffix is returned, a relative name.
        return getPackagePath(resource) + "_tempv0403";
    }

    /**
     * 获取下载的资源在本地的存放位置
     *
     * @param resource
     * @return
     */
    public static String getPackagePath(ShopResourcePackageV2 resource) {

        String path = "";
        // Example: category 4 with event name "vivid" gives <files>/filters/vivid, and category 7
        // gives rootPath + "stamp_vivid". A category with no case, such as 9, leaves the path
        // empty.
        switch (resource.getCategory()) {
            case 4:
                path = filtersPath + resource.getEventname();
                break;
            case 7:
                path = rootPath + "stamp_" + resource.getEventname();
                break;
            case 12:
                path = fontPath + resource.getEventname();
                break;
            case 14:
                path = graffitiPath + resource.getEventname();
                break;
            case 16:
                path = makeupPath + resource.getEventname();
                break;
            case 17:
                path = particlePath + resource.getEventname();
                break;
            default:
                break;
        }
        return path;
    }

    /**
     * Same category-to-folder mapping as getPackagePath but keyed on the resource name of a
     * ResourceInfo, so both switches must be changed together.
     */
    public static String getResourcePath(ResourceInfo resource) {

        String path = "";
        switch (resource.getCategory()) {
            case 4:
                path = filtersPath + resource.getResourceName();
                break;
            case 7:
                path = rootPath + "stamp_" + resource.getResourceName();
                break;
            case 12:
                path = fontPath + resource.getResourceName();
                break;
            case 14:
                path = graffitiPath + resource.getResourceName();
                break;
            case 16:
                path = makeupPath + resource.getResourceName();
                break;
            case 17:
                path = particlePath + resource.getResourceName();
                break;
            default:
                break;
        }
        return path;
    }

    /**
     * Rootless form used instead of the absolute path when isPackageLocal reports a built-in
     * package; stamps use a "stamps" folder here, unlike the stamp_ prefix of the absolute path.
     */
    public static String getRelativePath(ShopResourcePackageV2 resource) {

        String path = "";
        switch (resource.getCategory()) {
            case 4:
                path = "filters" + File.separator + resource.getEventname();
                break;
            case 7:
                path = "stamps" + File.separator + resource.getEventname();
                break;
            case 12:
                path = "font" + File.separator + resource.getEventname();
                break;
            case 14:
                path = "graffiti" + File.separator + resource.getEventname();
                break;
            case 16:
                path = "makeup_v2" + File.separator + resource.getEventname();
                break;
            case 17:
                path = "particle" + File.separator + resource.getEventname();
                break;
            default:
                break;
        }
        return path;
    }

    /**
     * 下载完成之后，更新注册信息
     *
     * @param resource
     */
    public static boolean registerFilters(Context context, ShopResourcePackageV2 resource) {
        // Every category other than 4 returns true, so only a filter package can report a failed
        // registration.
        boolean result = true;
        final int category = resource.getCategory();
        switch (category) {
            // 滤镜下载
            case 4:
                // Built-in filters are addressed by relative path and downloaded ones by absolute
                // path; getInstallState and deletePackage make the same choice so their
                // FilterCategory compares equal to the one registered here.
                String localPath = isPackageLocal(context, resource) ? getRelativePath(resource) : getPackagePath(resource);
                FilterCategory filterCategory = new FilterCategory(context, localPath);
                // Added at the front only when absent, so registering the same package twice does
                // not list it twice.
                if (!FilterFactory.refreshCategories().contains(filterCategory)) {
                    FilterFactory.refreshCategories().add(0, filterCategory);
                }

                List<Filter> filters = filterCategory.getFilters();
                // A null filter list leaves result true and skips the list update.
                if (filters != null) {
                    String filtersPath = rootPath + "Filters/";
                    Closeable fos = null;
                    try {
                        File filterFile = new File(filtersPath);
                        if (!filterFile.exists()) {
                            filterFile.mkdir();
                        }
                        // Removing before inserting at index 0 moves known filters to the top
                        // instead of duplicating them, e.g. re-registering a package with filters
                        // A and B leaves one A and one B first.
                        FilterFactory.getFilters().removeAll(filters);
                        FilterFactory.getFilters().addAll(0, filters);
                    } catch (NullPointerException e) {
                    } finally {
                        CommonUtil.closeSilently(fos);
                    }
                    // Persists the reordered lists; an empty filter list makes the result false,
                    // which ShopResourceManager reports as a failed download.
                    FilterFactory.saveState();
                    result = filters.size() > 0;
                }
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * @param resource 是否在内部资源内
     * @return
     */
    public static boolean isPackageLocal(Context context, ShopResourcePackageV2 resource) {

        // Each matching branch returns directly; an IOException while listing assets instead falls
        // through the later checks to the makeup listing, which then decides the answer.
        if (resource.getCategory() == 17) {
            try {
                if (particleList == null) {
                    // Matching is exact and case-sensitive against the event name.
                    particleList = Arrays.asList(context.getAssets().list("particle"));
                }
                return particleList.contains(resource.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (resource.getCategory() == 12) {
            try {
                if (fontList == null) {
                    fontList = Arrays.asList(context.getAssets().list("font"));
                }
                return fontList.contains(resource.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (resource.getCategory() == 14) {
            try {
                if (graffitiList == null) {
                    graffitiList = Arrays.asList(context.getAssets().list("graffiti"));
                }
                return graffitiList.contains(resource.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Filters and stamps ask their own registries rather than listing an asset folder.
        if (resource.getCategory() == 4) {
            return FilterFactory.isTagName(resource.getEventname());
        }

        if (resource.getCategory() == 7) {
            return StampResource.isBuiltIn(resource.getEventname());
        }

        // Every category not handled above, not only 16, is checked against the makeup_v2 asset
        // folder.
        boolean result = false;
        try {
            if (makeupList == null) {
                makeupList = Arrays.asList(context.getAssets().list("makeup_v2"));
            }
            result = makeupList.contains(resource.getEventname());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Probes the temporary folder rather than the final one for a marker file: typeface.ttf for
     * 12, string.json for 16, config.json for 4, 7, 14 and 17; an unmapped category always reports
     * 0.
     */
    public static int checkPackageStatus(ShopResourcePackageV2 resource) {
        boolean isdouwnload = false;
        switch (resource.getCategory()) {
            case 4:
                isdouwnload = DownloadUtils.isFileExist(getTempPath(resource) + File.separator + "config.json");
                break;
            case 7:
                isdouwnload = DownloadUtils.isFileExist(getTempPath(resource) + File.separator + "config.json");
                break;
            case 17:
                isdouwnload = DownloadUtils.isFileExist(getTempPath(resource) + File.separator + "config.json");
                break;
            case 12:
                isdouwnload = DownloadUtils.isFileExist(getTempPath(resource) + File.separator + "typeface.ttf");
                break;
            case 14:
                isdouwnload = DownloadUtils.isFileExist(getTempPath(resource) + File.separator + "config.json");
                break;
            case 16:
                isdouwnload = DownloadUtils.isFileExist(getTempPath(resource) + File.separator + "string.json");
                break;
            default:
                break;
        }

        // 2: 已完成, 0: 未下载
        return isdouwnload ? 2 : 0;
    }

    /**
     * Unlike checkPackageStatus this looks at the final package folder, and for non-filter
     * categories it asks ResourceUsageReporter first, recording any package found on disk so later
     * calls are answered from the record.
     */
    public static int getInstallState(Context context, ShopResourcePackageV2 resource) {
        boolean isDownloaded = false;

        switch (resource.getCategory()) {
            case 4:
                boolean isFilterLocal = isPackageLocal(context, resource);
                String filterPath = isFilterLocal ? getRelativePath(resource) : getPackagePath(resource);
                FilterCategory filterCategory = new FilterCategory(context, filterPath);
                // For filters, being registered in FilterFactory counts as installed.
                isDownloaded = FilterFactory.refreshCategories().contains(filterCategory);

                // 如果在assets 里面，filter是一定可以使用的
                if (!isFilterLocal) {
                    // Built-in filters skip this; a downloaded filter also needs its folder on
                    // disk, so one that is registered but whose folder was removed reports 0.
                    if (isDownloaded) {
                        isDownloaded = DownloadUtils.isDirExist(filterPath);
                    }
                }
                break;
            case 17:
            case 14:
            case 7:
                isDownloaded = ResourceUsageReporter.isRecorded(resource.getCategory(), resource.getEventname());
                if (!isDownloaded) {
                    isDownloaded = DownloadUtils.isFileExist(getPackagePath(resource) + File.separator + "config.json");
                    if (isDownloaded) {
                        ResourceUsageReporter.addRecord(resource.getShoptype(), resource.getCategory(), resource.getEventname());
                    }
                }
                break;
            case 16:
                isDownloaded = ResourceUsageReporter.isRecorded(resource.getCategory(), resource.getEventname());
                if (!isDownloaded) {
                    String downPath = getPackagePath(resource);
                    File downFile = new File(downPath);
                    String[] list = downFile.list();
                    // Makeup has no single marker file: a folder with more than five entries
                    // counts as installed, e.g. six entries pass and five do not.
                    if (list != null && list.length > 5) {
                        isDownloaded = true;
                    }
                    if (!isDownloaded) {
                        // Falls back to the bundled makeup order list, compared
                        // case-insensitively, so built-in looks count as installed without any
                        // folder.
                        String[] assetsMakeup = context.getResources().getStringArray(R.array.adedit_makeup_order);
                        if (assetsMakeup != null) {
                            for (String makeup : assetsMakeup) {
                                if (makeup.equalsIgnoreCase(resource.getEventname())) {
                                    isDownloaded = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (isDownloaded) {
                        ResourceUsageReporter.addRecord(resource.getShoptype(), resource.getCategory(), resource.getEventname());
                    }
                }
                break;
            case 12:
                isDownloaded = ResourceUsageReporter.isRecorded(resource.getCategory(), resource.getEventname());
                if (!isDownloaded) {
                    // Fonts use typeface.ttf as their marker, the same file checkPackageStatus
                    // checks.
                    isDownloaded = DownloadUtils.isFileExist(getPackagePath(resource) + File.separator + "typeface.ttf");
                    if (isDownloaded) {
                        ResourceUsageReporter.addRecord(resource.getShoptype(), resource.getCategory(), resource.getEventname());
                    }
                }
                break;
            default:
                break;
        }

        // 2: 已完成, 0: 未下载
        return isDownloaded ? 2 : 0;
    }

    /**
     * 删除已下载的资源
     *
     * @param resource
     */
    public static void deletePackage(Context context, ShopResourcePackageV2 resource) {
        switch (resource.getCategory()) {
            case 4:
                // The path is chosen as in registerFilters so the new FilterCategory equals the
                // registered one and can be removed.
                boolean isFilterLocal = isPackageLocal(context, resource);
                String path = isFilterLocal ? getRelativePath(resource) : getPackagePath(resource);
                FilterCategory filterCategory = new FilterCategory(context, path);
                ArrayList<Filter> filterList = filterCategory.getFilters();
                if (filterList != null) {
                    // Dropped from the main, favorite and category lists before saving; this also
                    // happens for built-in filters, while only downloaded ones lose their files
                    // below.
                    FilterFactory.getFilters().removeAll(filterList);
                    FilterFactory.getFavoriteFilters().removeAll(filterList);
                    FilterFactory.refreshCategories().remove(filterCategory);
                    FilterFactory.saveState();
                }
                if (!isFilterLocal) {
                    // Recomputed because path may hold the relative form.
                    path = getPackagePath(resource);
                    if (!TextUtils.isEmpty(path)) {
                        DownloadUtils.deleteFile(path);
                    }
                }
                break;
            case 7:
            case 16:
            case 12:
            case 14:
            case 17:
                // The usage record goes first so getInstallState no longer answers from it, then
                // the folder is deleted.
                ResourceUsageReporter.removeRecord(resource.getShoptype(), resource.getCategory(), resource.getEventname());
                path = getPackagePath(resource);
                if (!TextUtils.isEmpty(path)) {
                    DownloadUtils.deleteFile(path);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies the identity, text and URL fields of a ResourceInfo into a new package so the path
     * helpers and download tasks can work on it; fields not set here keep the defaults of the new
     * object.
     */
    public static ShopResourcePackageV2 toShopPackage(ResourceInfo resourceInfo) {
        ShopResourcePackageV2 spackage = new ShopResourcePackageV2();

        spackage.setCategory(resourceInfo.getCategory());
        spackage.setId(resourceInfo.getId());
        spackage.setShopType(resourceInfo.getShoptype());
        spackage.setProductId(resourceInfo.getProductId());
        spackage.setEventName(resourceInfo.getEventname());
        spackage.setTitle(resourceInfo.title);
        spackage.setDescription(resourceInfo.getDescription());
        spackage.setShopTipType(resourceInfo.getShopTipType());
        spackage.setTipType(resourceInfo.getTipType());

        spackage.setIndexImgUrl(resourceInfo.getIndexImgUrl());
        spackage.setImgUrl(resourceInfo.getImgurl());
        spackage.setThumbUrl(resourceInfo.getThumburl());
        spackage.setPackageUrl(resourceInfo.getPackageurl());
        spackage.setDetailImgUrl(resourceInfo.getDetailImgUrl());
        spackage.setIsRecommend(resourceInfo.getIsRecommended());
        return spackage;
    }
}
