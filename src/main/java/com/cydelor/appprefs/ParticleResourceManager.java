/*
 * Builds the list of particle effects for the picker from bundled assets, from the server list
 * cached on the last run, and then from a fresh server request, and reports each stage through
 * ParticleListCallback. initResource starts a worker thread that runs loadAssetParticles and sends
 * the first callback. It then enqueues the server request, whose response appends more entries and
 * sends the callback again. existingNames, filled from the local load, lets buildParticleInfos
 * skip server entries already shown. An effect whose folder exists under AppConfig's
 * defaultSourceTag is read from disk by fillParticleInfo; any other server effect keeps only its
 * name, thumbnail URL and package URL.
 */
package com.cydelor.appprefs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.bean.ParticleAttribute;
import com.cydelor.bzmedia.bean.ParticleBean;
import com.cydelor.bzmedia.utils.BZFileUtils;
import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.particlelib.util.TextResourceReader;
import com.cydelor.common.utils.Logger;
import com.cydelor.justshot.AppConfig;
import com.cydelor.justshot.bean.ParticleInfoWarp;
import com.cydelor.justshot.bean.PhotoParticleBean;
import com.cydelor.particlelib.bean.ImageParticleAttribute;
import com.cydelor.shop.cache.ShopDataCache;
import com.cydelor.shop.server.ShopServerApi;
import com.cydelor.shop.server.response.BaseResponse;
import com.cydelor.shop.server.response.Particle;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParticleResourceManager {
    private static String logTag = "bz_ParticleResourceManage";
    /**
     * Static, so it blocks a second initialization across all instances. It is set on the calling
     * thread before the worker starts and reset at the end of the worker's run, which does not
     * wait for the enqueued server request.
     */
    private static volatile boolean isInitializing = false;
    /**
     * Static flag set by release and cleared by initResource. The server response drops its
     * entries while it is true, and the worker clears the lists again if it is set when the run
     * ends.
     */
    private static volatile boolean released = false;  // 是否释放中
    /**
     * The same list instance is passed to every onLoaded call, so a receiver keeping the reference
     * sees it grow when the server entries are appended.
     */
    private List<ParticleInfoWarp> particleInfoList = new ArrayList<>();
    private List<String> particleNames = new ArrayList<>();
    /**
     * Holds the names returned by the local load. buildParticleInfos only reads it, to skip server
     * entries with those names.
     */
    private List<String> existingNames = new ArrayList<>();//存储所有已经获取到的粒子名称

    /**
     * Called once or twice per initResource: first from the worker thread after the local load,
     * then from the server response if it adds entries. items holds the names of list in the same
     * order.
     */
    public interface ParticleListCallback {
        void onLoaded(List<ParticleInfoWarp> list, List<String> items);

    }

    /**
     * Setting the static flag first makes a server response that is still in flight discard its
     * results. The next initResource clears the flag again.
     */
    public void release() {
        BZLogUtil.d(logTag, "releaseResource");
        released = true;
        particleInfoList.clear();
        particleNames.clear();
        existingNames.clear();
    }


    /**
     * Loads a downloaded effect from <defaultSourceTag>/<name>/Scene, for example
     * ".../files/particle/snow/Scene/config.json" for the name "snow". Returns false only when the
     * config text gives no ParticleBean; the caller then falls back to the server URLs.
     */
    public static boolean fillParticleInfo(Context context, final ParticleInfoWarp particleInfo, String name) {
        particleInfo.setPackageUrl(null);
        particleInfo.setName(name);
        particleInfo.setThumbnailPath(AppConfig.getInstance().defaultSourceTag + "/" + name + "/Scene/thumb/show.gif");
        particleInfo.setThumbnailLessNormalPath(AppConfig.getInstance().defaultSourceTag + "/" + name + "/Scene/thumb/origin.png");
        particleInfo.setThumbnailLessSelectedPath(AppConfig.getInstance().defaultSourceTag + "/" + name + "/Scene/thumb/shan.png");
        particleInfo.setParticleConfig(AppConfig.getInstance().defaultSourceTag + "/" + name + "/Scene/config.json");
        // The same config text is parsed twice, once as each bean type, so both objects describe
        // the same attributes.
        ParticleBean particleBean = new Gson().fromJson(FileTextReader.readText(particleInfo.getParticleConfig()), ParticleBean.class);
        if (particleBean != null) {//异常处理
            com.cydelor.justshot.bean.PhotoParticleBean photoParticleBean = new Gson().fromJson(FileTextReader.readText(particleInfo.getParticleConfig()), PhotoParticleBean.class);
            List<ParticleAttribute> particleAttributes = particleBean.getParticleAttribute();
            List<ImageParticleAttribute> imageParticleAttributes = photoParticleBean.getParticleAttribute();

            // Rewrites each relative imageName into a full path, for example "star.png" becomes
            // "<defaultSourceTag>/snow/Scene/star.png". The photo attribute at the same index
            // receives that path only when its list is long enough.
            for (int i = 0; i < particleAttributes.size(); i++) {
                ParticleAttribute particleAttribute = particleAttributes.get(i);
                String imageName = particleAttribute.getImageName();
                particleAttribute.setImageName(AppConfig.getInstance().defaultSourceTag + "/" + name
                        + "/Scene/" + imageName);
                if (imageParticleAttributes != null && imageParticleAttributes.size() > i) {
                    ImageParticleAttribute attribute = imageParticleAttributes.get(i);
                    attribute.setImageName(particleAttribute.getImageName());
                }
            }
            particleInfo.setPhotoParticleBean(photoParticleBean);
            particleInfo.setParticleBean(particleBean);
            particleInfo.setThumbnailBitmapLessNormal(BitmapFactory.decodeFile(particleInfo.getThumbnailLessNormalPath()));
            particleInfo.setThumbnailBitmapLessSelected(BitmapFactory.decodeFile(particleInfo.getThumbnailLessSelectedPath()));

            // The GIF is copied to a file in the app files directory whose name carries the
            // current time in milliseconds, and the copy is parsed.
            String tempPath = context.getFilesDir().getAbsolutePath() + "/temp_" + System.currentTimeMillis() + ".gif";
            BZFileUtils.fileCopy(particleInfo.getThumbnailPath(), tempPath);
            BZMedia.parseVideo4Gif(tempPath, -1,
                    1, new BZMedia.OnGifBitmapParseListener() {
                        @Override
                        public void onBitmapParseSuccess(Bitmap bitmap) {
                            // Only the first bitmap delivered becomes the icon; later frames are
                            // ignored.
                            if (particleInfo.getIconBitmap() == null){
                                particleInfo.setIconBitmap(bitmap);
                            }
                        }
                    });
            return true;
        }

        return false;
    }

    @SuppressWarnings("unchecked")
    public void initResource(final Context context, final ParticleListCallback callback) {
        BZLogUtil.d(logTag, "initResource");
        if (isInitializing) {
            BZLogUtil.e(logTag, "initResourceIsRunning");
            return;
        }
        particleInfoList.clear();
        particleNames.clear();

        // Falls back to "<filesDir>/particle" as the root folder, which isParticleDownloaded and
        // fillParticleInfo both build their paths from.
        if (TextUtils.isEmpty(AppConfig.getInstance().defaultSourceTag)) {
            String sdCardFilesPath = context.getFilesDir().getAbsolutePath() + File.separator;
            AppConfig.defaultSourceTag = sdCardFilesPath + "particle";
        }

        if (isInitializing) {
            BZLogUtil.e(logTag, "initResourceIsRunning");
        } else {
            // The flag is set on the calling thread before the thread starts, so a call made right
            // afterwards already sees it.
            isInitializing = true;
            released = false;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    long startTime = System.currentTimeMillis();
                    particleInfoList.clear();
                    particleNames.clear();
                    existingNames.clear();
                    // loadAssetParticles returns null on any exception. The list then stays empty
                    // and the first callback is skipped.
                    List<ParticleInfoWarp> list = loadAssetParticles(context);//本地的粒子
                    if (list != null && particleInfoList != null) {
                        for (ParticleInfoWarp particleInfo : list) {
                            existingNames.add(particleInfo.getName());
                        }
                        particleInfoList.addAll(list);
                    }

                    // The first callback fires only when at least one effect was loaded.
                    if (callback != null && particleInfoList != null && particleInfoList.size() > 0) {
                        for (ParticleInfoWarp info : particleInfoList) {
                            particleNames.add(info.getName());
                        }
                        callback.onLoaded(particleInfoList, particleNames);
                    }

                    // Retrofit's enqueue returns immediately, so the rest of run continues without
                    // waiting for the response.
                    ShopServerApi.getInstance(context).getParticleList().enqueue(new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                            if (response.code() == 200 && response.body() != null) {
                                // A body code of 304 means the server list is unchanged. The
                                // cached list already used by the local load stays as it is.
                                if (response.body().getCode() == 304) {
                                    Logger.log(logTag, "获取粒子效果素材无更改,无需再次获取");
                                } else {
                                    String data = response.body().getData();
                                    Logger.log(logTag, "getParticleList >>>> " + data);
                                    // Returning here leaves the cached JSON and timestamp from the
                                    // previous run untouched.
                                    if (TextUtils.isEmpty(data)) {
                                        return;
                                    }
                                    // Caching the JSON lets the next loadAssetParticles build
                                    // these entries before any network reply arrives.
                                    ShopDataCache.getInstance().setParticleTimestamp(response.body().getTimestamp());
                                    ShopDataCache.getInstance().setParticleListJson(data);
                                    Gson gson = new Gson();
                                    List<Particle> particlesFromServer = gson.fromJson(data, new TypeToken<List<Particle>>() {
                                    }.getType());
                                    if (particlesFromServer != null && particlesFromServer.size() > 0) {
                                        // Names already loaded, including those built from the
                                        // cached JSON, are skipped, so only effects new on the
                                        // server are appended.
                                        List<ParticleInfoWarp> stickers = buildParticleInfos(context, particlesFromServer);
                                        if (!released && stickers != null && stickers.size() > 0 && particleInfoList != null) {
                                            particleInfoList.addAll(stickers);
                                            if (callback != null && particleInfoList != null && particleInfoList.size() > 0) {
                                                // Names are rebuilt from scratch so they stay in
                                                // step with particleInfoList after the append.
                                                particleNames.clear();
                                                for (ParticleInfoWarp info : particleInfoList) {
                                                    particleNames.add(info.getName());
                                                }
                                                callback.onLoaded(particleInfoList, particleNames);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse> call, Throwable t) {
                            Logger.d(logTag, "getParticleList Failure");

                        }
                    });

                    // If release ran while the local load was in progress, clearing again removes
                    // entries the worker added after that release.
                    if (released) {
                        release();
                    }
                    // Reset here rather than in the response, so a new initResource can start
                    // while the server request is still pending.
                    isInitializing = false;
                    BZLogUtil.d(logTag, "initResource 耗时=" + (System.currentTimeMillis() - startTime));
                }
            }).start();
        }
    }

    /**
     * Converts server particles whose names are not in existingNames into entries, keeping their
     * order. For an effect whose folder exists and parses, the entry is read from disk; otherwise
     * it carries only the name, thumbnail URL and package URL from the server.
     */
    private List<ParticleInfoWarp> buildParticleInfos(Context context, List<Particle> particles) {
        List<ParticleInfoWarp> list = new ArrayList<>();
        for (Particle particle : particles) {
            String name = particle.getName();
            if (!existingNames.contains(name)) {
                ParticleInfoWarp particleInfo = new ParticleInfoWarp();
                boolean success = false;
                if (isParticleDownloaded(name)) {
                    success = fillParticleInfo(context.getApplicationContext(), particleInfo, name);
                }
                if (!success) {
                    particleInfo.setName(particle.getName());
                    particleInfo.setThumbUrl(particle.getThumbUrl());
                    particleInfo.setPackageUrl(particle.getPackageUrl());
                }
                list.add(particleInfo);
            }
        }
        return list;
    }

    /**
     * Reads "particle/particleInfo.json" from assets and, for each entry, loads its config, both
     * thumbnail bitmaps and a GIF icon from the asset paths the entry names. It then appends
     * entries built from the cached server JSON. Any exception returns null, which discards both
     * the asset entries and the cached ones.
     */
    private List<ParticleInfoWarp> loadAssetParticles(final Context context) {
        List<ParticleInfoWarp> particleList = null;
        try {
            String stringFromAssets = TextResourceReader.readStringFromAssets(context,
                    "particle/particleInfo.json");
            if (stringFromAssets == null) {
                return null;
            }
            Gson gson = new Gson();
            particleList = gson.fromJson(stringFromAssets, new TypeToken<List<ParticleInfoWarp>>() {
            }.getType());
            for (final ParticleInfoWarp info : particleList) {
                info.setParticleBean(new Gson().fromJson(TextResourceReader.readStringFromAssets(context,
                        info.getParticleConfig()), ParticleBean.class));
                info.setPhotoParticleBean(new Gson().fromJson(TextResourceReader.readStringFromAssets(context, info.getParticleConfig()),
                        PhotoParticleBean.class));
                InputStream normalStream = context.getAssets().open(info.getThumbnailLessNormalPath());
                // Closing in finally releases the asset stream even when decoding throws.
                try {
                    info.setThumbnailBitmapLessNormal(BitmapFactory.decodeStream(normalStream));
                } finally {
                    normalStream.close();
                }
                InputStream selectedStream = context.getAssets().open(info.getThumbnailLessSelectedPath());
                try {
                    info.setThumbnailBitmapLessSelected(BitmapFactory.decodeStream(selectedStream));
                } finally {
                    selectedStream.close();
                }

                String tempPath = context.getFilesDir().getAbsolutePath() + "/temp_" + System.currentTimeMillis() + ".gif";
                BZFileUtils.fileCopy(context.getAssets().open(info.getThumbnailPath()), tempPath);

                BZMedia.parseVideo4Gif(tempPath, -1,
                        1, new BZMedia.OnGifBitmapParseListener() {
                            @Override
                            public void onBitmapParseSuccess(Bitmap bitmap) {
                                if (info.getIconBitmap() == null){
                                    info.setIconBitmap(bitmap);
                                }
                            }
                        });
            }
            // Stores the first bundled effect as the preferred one only when nothing is stored
            // yet.
            if (TextUtils.isEmpty(AppStorageUtils.getPreUseParticle(context)) &&
                    particleList != null && particleList.size() > 0) {
                AppStorageUtils.setPreUseParticle(context, particleList.get(0).getName());
            }

            // When this runs from initResource, existingNames has just been cleared, so no cached
            // entry is skipped here.
            String particlesFromServer = ShopDataCache.getInstance().getParticleListJson();
            if (!TextUtils.isEmpty(particlesFromServer)) {
                List<Particle> particles = new Gson().fromJson(particlesFromServer, new TypeToken<List<Particle>>() {
                }.getType());
                if (particles != null && particles.size() > 0) {
                    List<ParticleInfoWarp> list = buildParticleInfos(context, particles);
                    if (list != null) {
                        particleList.addAll(list);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return particleList;
    }

    /**
     * Counts an effect as downloaded when its folder path exists and File.length returns a nonzero
     * value for it.
     */
    private boolean isParticleDownloaded(String name) {
        String particlePath = AppConfig.getInstance().defaultSourceTag + File.separator + name;
        File file = new File(particlePath);
        return file.exists() && file.length() > 0;
    }
}
