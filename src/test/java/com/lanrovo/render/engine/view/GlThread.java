package com.lanrovo.render.engine.view;

import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/**
 * Test helper: runs work on a GLSurfaceView's GL thread and waits for it, so it is ordered after
 * everything queued before. Robolectric has no EGL, so the surface's renderer calls are made here.
 */
public class GlThread {
    public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class[]{GL10.class}, (proxy, method, args) -> null);

    public static void run(GLSurfaceView view, Runnable work) throws Exception {
        final Throwable[] failure = {null};
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(() -> {
            try {
                work.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
            done.countDown();
        });
        assertTrue("GL thread stuck", done.await(10, TimeUnit.SECONDS));
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    public static void draw(RenderSurface surface) throws Exception {
        run(surface, () -> surface.onDrawFrame(GL));
    }
}
