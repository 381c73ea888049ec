/*
 * Loads each particle effect's description, groups the effects by placement type and builds one
 * delegate per type. It then passes every call on to those delegates in order. The constructor
 * does all loading. setLandMarks, draw, drawCache, onPause and release each pass their arguments
 * unchanged to every delegate.
 */
package com.lanrovo.render.engine.particle;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.bzmedia.bean.ParticleBean;
import com.cydelor.common.utils.JsonUtils;
import com.lanrovo.render.engine.particle.delegate.AbsEngineDelegate;
import com.lanrovo.render.engine.util.StickerUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The particle effects of one sticker. Each effect's description is read from
 * dir/name/config.json; effects that share a placement type share a delegate. An effect without a
 * readable description is left out.
 */
public class StickerParticleEngine {
    private final List<AbsEngineDelegate> delegates = new ArrayList<>();

    public StickerParticleEngine(Context context, String dir, List<StickerParticleBeanWrapper> infos) {
        // LinkedHashMap keeps types in the order they first appear, so delegates run in Config
        // order: types 2, 0, 2 give a follow delegate, then a screen one.
        Map<Integer, List<StickerParticleBeanWrapper>> byType = new LinkedHashMap<>();
        for (StickerParticleBeanWrapper info : infos) {
            String config = StickerUtil.loadStringFromFile(context, dir + info.name + "/config.json");
            // A missing file, or a parse that yields null, skips the effect, so no delegate is
            // made for a type whose effects all fail.
            ParticleBean bean = TextUtils.isEmpty(config) ? null : JsonUtils.fromJson(config, ParticleBean.class);
            if (bean == null) {
                continue;
            }
            // The bean is stored on the caller's wrapper object, not on a copy.
            info.setParticleBean(bean);
            if (!byType.containsKey(info.type)) {
                byType.put(info.type, new ArrayList<StickerParticleBeanWrapper>());
            }
            byType.get(info.type).add(info);
        }
        for (Map.Entry<Integer, List<StickerParticleBeanWrapper>> entry : byType.entrySet()) {
            delegates.add(AbsEngineDelegate.create(entry.getKey(), entry.getValue()));
        }
    }

    public void setLandMarks(float[][] landMarks, int imgWidth, int imgHeight, boolean isPortrait) {
        for (AbsEngineDelegate delegate : delegates) {
            delegate.setLandMarks(landMarks, imgWidth, imgHeight, isPortrait);
        }
    }

    public void draw(float[][] points) {
        for (AbsEngineDelegate delegate : delegates) {
            delegate.draw(points);
        }
    }

    public void drawCache() {
        for (AbsEngineDelegate delegate : delegates) {
            delegate.drawCache();
        }
    }

    public void onPause() {
        for (AbsEngineDelegate delegate : delegates) {
            delegate.onPause();
        }
    }

    public void release() {
        for (AbsEngineDelegate delegate : delegates) {
            delegate.release();
        }
    }
}
