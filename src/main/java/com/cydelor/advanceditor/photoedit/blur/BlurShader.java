/*
 * Holds the position, size and angle of a focus mask and turns them into gradient shaders. One set
 * is for the on-screen preview and one is scaled into bitmap space for the final mask. create
 * builds a radial (type 1) or linear (type 2) subclass and caches it per type, so its state
 * survives between calls until clearCache. update moves and resizes the mask, and rotates the
 * linear kind, keeping every value inside limits set at construction.
 */
package com.cydelor.advanceditor.photoedit.blur;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.SparseArray;

import com.cydelor.advanceditor.editbase.util.EditLog;
import com.cydelor.common.utils.DensityUtil;

abstract class BlurShader {
    float centerX;
    float centerY;
    float radius;
    float angle;
    float maxX;
    float maxY;
    float maxRadius;
    float minRadius;

    /**
     * Keyed by type; a cached instance is returned as is, so later maxX and maxY values are
     * ignored until the cache is cleared.
     */
    private static SparseArray<BlurShader> shaderCache = new SparseArray<>();

    // type 1 is radial, type 2 is linear
    static BlurShader create(Context context, float maxX, float maxY, int type) {
        BlurShader shader = shaderCache.get(type);
        if (shader == null) {
            // Any other type gives null and is not cached.
            if (type == 1) {
                shader = new RadialMaskShader(context, maxX, maxY);
            }
            if (type == 2) {
                shader = new LinearMaskShader(context, maxX, maxY);
            }
            if (shader != null) {
                shaderCache.put(type, shader);
            }
        }
        return shader;
    }

    static void clearCache() {
        shaderCache.clear();
    }

    /**
     * The base returns null and ignores updates; only the two subclasses yield shaders.
     */
    Shader[] getScaledShaders(float s, float startX, float startY) {
        return null;
    }

    Shader[] getShaders() {
        return null;
    }

    void update(float dX, float dY, float dR, float dD) {
        // empty
    }

    static class RadialMaskShader extends BlurShader {

        /**
         * Preview: almost clear inside a third of the radius, then a sharp step to faint white
         * that thickens to mostly opaque white at the radius.
         */
        private int[] colors = new int[]{0x01FFFFFF, 0x22FFFFFF, 0xEEFFFFFF};
        private float[] positions = new float[]{0.33F, 0.335F, 1.0F};

        RadialMaskShader(Context context, float width, float height) {
            // Receives half the view size, so the limits span the whole view and the mask starts
            // centred. maxRadius is the view diagonal, about 2203 px for a 1080x1920 view.
            maxX = width * 2;
            maxY = height * 2;
            radius = DensityUtil.dp2px(context, 90.0f);
            minRadius = DensityUtil.dp2px(context, 40.0f);
            maxRadius = (float) Math.sqrt(maxX * maxX + maxY * maxY);
            this.centerX = width;
            this.centerY = height;
            angle = 0f;
        }

        @Override
        void update(float dx, float dy, float dr, float dd) {
            // Gesture deltas are damped to 80%; rotation is ignored for a circle.
            centerX = (centerX + dx * 0.8f);
            centerY = (centerY + dy * 0.8f);
            radius = (radius + dr * 0.8f);
            clampState();
        }

        private void clampState() {
            centerX = Math.max(0, Math.min(centerX, maxX));
            centerY = Math.max(0, Math.min(centerY, maxY));
            radius = Math.max(minRadius, Math.min(radius, maxRadius));
        }

        @Override
        Shader[] getShaders() {
            return new Shader[]{new RadialGradient(centerX, centerY, radius, colors, positions, Shader.TileMode.CLAMP),
            };
        }

        @Override
        Shader[] getScaledShaders(float s, float startX, float startY) {
            // Mask: transparent out to a third of the radius, ramping to opaque white at the
            // radius and, with CLAMP, white beyond.
            int[] cl = new int[]{0x00000000, 0xFFFFFFFF};
            float[] ps = new float[]{0.33F, 1.0F};
            // Maps view coordinates into bitmap space with the scale and offsets from
            // BlurMaskView.createBlurBitmap.
            float cx = centerX * s + startX;
            float cy = centerY * s + startY;
            float sr = radius * s;
            return new Shader[]{new RadialGradient(cx, cy, sr, cl, ps, Shader.TileMode.CLAMP)};
        }
    }

    static class LinearMaskShader extends BlurShader {

        private int[] colors = new int[]{0x00000000, 0x22FFFFFF, 0xEEFFFFFF};
        private float[] positions = new float[]{0.4f, 0.405F, 1.0F};
        float dx = 0;
        float dy = 0;

        LinearMaskShader(Context context, float width, float height) {
            this.maxX = width * 2;
            this.maxY = height * 2;
            centerX = width;
            centerY = height;
            minRadius = DensityUtil.dp2px(context, 40.0f);
            maxRadius = Math.max(maxX, maxY);
            radius = DensityUtil.dp2px(context, 80.0f);
            // At 90 degrees the offset points straight down, so the clear band starts horizontal.
            angle = 90.0f;
            computeOffsets();
        }

        void update(float dx, float dy, float dr, float dd) {
            centerX = (centerX + dx * 0.6f);
            centerY = (centerY + dy * 0.6f);
            radius = (radius + dr * 0.6f);
            // Deltas are damped to 60%, while rotation is applied in full.
            angle = (angle + dd);
            clampState();
            computeOffsets();
        }

        private void clampState() {
            centerX = Math.max(0, Math.min(centerX, maxX));
            centerY = Math.max(0, Math.min(centerY, maxY));
            radius = Math.max(minRadius, Math.min(radius, maxRadius));
            // With dd in [0, 360) from BlurMaskView, one subtraction keeps the angle in [0, 360).
            if (angle >= 360f) {
                angle -= 360f;
            }
            if (angle <= -360f) {
                angle += 360f;
            }
            EditLog.log("MaskShader", "mDegree " + angle);
        }

        private void computeOffsets() {
            // Offset to the gradient's far end, of length radius along angle; with radius 160 px
            // and angle 90 it is about (0, 160). It is recomputed after every change because both
            // shader methods read it.
            dx = radius * (float) Math.cos(angle * Math.PI / 180);
            dy = radius * (float) Math.sin(angle * Math.PI / 180);
        }

        @Override
        Shader[] getShaders() {
            // Two gradients mirrored about the centre, each clamped to its first colour behind the
            // centre line. Together they leave a clear band of 0.4 radius on each side of a line
            // through the centre, perpendicular to the offset.
            return new Shader[]{new LinearGradient(centerX, centerY, centerX + dx, centerY + dy, colors, positions,
                    Shader.TileMode.CLAMP),
                    new LinearGradient(centerX, centerY, centerX - dx, centerY - dy, colors, positions,
                            Shader.TileMode.CLAMP),
            };
        }

        @Override
        Shader[] getScaledShaders(float s, float startX, float startY) {
            float cx = centerX * s + startX;
            float cy = centerY * s + startY;
            float sdx = dx * s;
            float sdy = dy * s;
            int[] cl = new int[]{0x00000000, 0xFFFFFFFF};
            float[] ps = new float[]{0.33F, 1.0F};
            // The same mirrored pair in bitmap space: transparent out to 0.33 of the radius on
            // each side, then ramping to opaque white.
            return new Shader[]{new LinearGradient(cx, cy, cx + sdx, cy + sdy, cl, ps,
                    Shader.TileMode.CLAMP),
                    new LinearGradient(cx, cy, cx - sdx, cy - sdy, cl, ps,
                            Shader.TileMode.CLAMP),
            };
        }
    }
}
