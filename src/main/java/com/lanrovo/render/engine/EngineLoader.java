/*
 * Loads the media bridge SDK and a fixed set of native libraries once, then gives the application
 * context to the sticker resource provider, filter factory and filter utility. initEngine reports
 * whether native loading succeeded.
 */
package com.lanrovo.render.engine;

import android.content.Context;

import com.lanrovo.render.engine.filter.FilterFactory;
import com.lanrovo.render.engine.util.FilterUtil;
import com.cydelor.common.utils.DebugUtil;
import com.cydelor.mediabridgelib.MediaBridgeSDK;
import com.cydelor.stickersdk.sticker.ResProvider;

public class EngineLoader {
    /**
     * Set true only after every library loads; any failure leaves it false, so the next call tries
     * the whole set again.
     */
    public static boolean initialized = false;

    public static void loadNativeLibraries() {
        if (!initialized) {
            try {
                MediaBridgeSDK.load();
                System.loadLibrary("glbeauty");
                System.loadLibrary("gpubeauty");
                System.loadLibrary("bling");
                System.loadLibrary("Halloween");
                System.loadLibrary("facewrap");
                System.loadLibrary("sticker");
                System.loadLibrary("FaceTest");
                System.loadLibrary("threedimension");

                initialized = true;
            } catch (Exception | UnsatisfiedLinkError e) {
                e.printStackTrace();
                initialized = false;
            }
        }
    }

    public static boolean initEngine(Context context, boolean debug) {
        loadNativeLibraries();

        DebugUtil.setDebug(debug);

        // for sticker
        ResProvider.setContext(context);

        FilterFactory.init(context);

        FilterUtil.init(context);

        // Context setup runs even when loading failed, so callers must check this result.
        return initialized;
    }
}
