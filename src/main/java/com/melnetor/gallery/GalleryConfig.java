/*
 * Holds the options a gallery screen is opened with: feature switches, grid size, a selection
 * limit, an intent factory, keyed pending actions, section factories and an optional layout
 * description. LayoutConfig is a fluent builder: it is obtained from create(), and each setter
 * fills fields and returns the same object so calls chain. copy() builds a new config with its own
 * map and list holding the same entries, so the intentFactory, the layoutConfig, each
 * PendingAction and each section object stay shared with the original.
 */
package com.melnetor.gallery;

import android.view.View;

import com.melnetor.gallery.version2.BrowseItemFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryConfig {
    /**
     * Pairs a runnable with a priority and a resource id for the button it belongs to.
     */
    public static class PendingAction {
        public Runnable action;
        public int priority;
        /**
         * Image, text or background the screen puts on the button of this key; 0 keeps its own.
         */
        public int resId;

        public PendingAction(Runnable action) {
            this.action = action;
        }
    }

    public static class LayoutConfig {
        /**
         * Private so instances come only from create().
         */
        private LayoutConfig() {
        }

        public static LayoutConfig create() {
            return new LayoutConfig();
        }

        public View view = null;

        public LayoutConfig setView(View view) {
            this.view = view;
            return this;
        }

        public int marginLeft = 0;
        public int marginTop = 0;
        public int marginRight = 0;
        public int marginBottom = 0;
        public int gravity = 0;

        /**
         * Gravity is set together with the margins, so a call always overwrites both.
         */
        public LayoutConfig setMargins(int left, int top, int right, int bottom, int gravity) {
            this.marginLeft = left;
            this.marginTop = top;
            this.marginRight = right;
            this.marginBottom = bottom;
            this.gravity = gravity;
            return this;
        }

        public int drawableRes = 0;

        public LayoutConfig setDrawableRes(int res) {
            this.drawableRes = res;
            return this;
        }

        public int widthDp = 0;
        public int heightDp = 0;
        public int paddingX = 0;
        public int paddingY = 0;

        public LayoutConfig setSize(int w, int h, int px, int py) {
            this.widthDp = w;
            this.heightDp = h;
            this.paddingX = px;
            this.paddingY = py;
            return this;
        }

        public int startX = 0;
        public int startY = 0;
        public int endX = 0;
        public int endY = 0;
        public int radius = 0;
        public int strokeWidth = 0;
        public int elevation = 0;
        public int shadowRadius = 0;


        /**
         * Takes the end point as y then x (sx, sy, ey, ex), unlike setDecoration, and stores each
         * value in its matching field; shadowRadius is left untouched.
         */
        public LayoutConfig setAppearance(int sx, int sy, int ey, int ex, int radius, int strokeW, int evl) {
            this.startX = sx;
            this.startY = sy;
            this.endX = ex;
            this.endY = ey;
            this.radius = radius;
            this.strokeWidth = strokeW;
            this.elevation = evl;
            return this;
        }

        /**
         * Writes the same start and end fields as setAppearance, so whichever of the two runs
         * later wins; radius, stroke and elevation are kept.
         */
        public LayoutConfig setDecoration(int sx, int sy, int ex, int ey, int shadow) {
            this.startX = sx;
            this.startY = sy;
            this.endX = ex;
            this.endY = ey;
            this.shadowRadius = shadow;
            return this;
        }
    }

    public boolean showCamera;
    public boolean showVideo;
    public boolean allowEdit;
    public boolean allowMultiSelect;
    public int thumbSize;
    public int columnCount;
    public int maxSelectCount = Integer.MAX_VALUE; // unlimited

    public IntentFactory intentFactory = null;

    /**
     * One action per string key; putting a second action under the same key replaces the first.
     */
    public Map<String, PendingAction> pendingActions = new HashMap<>();

    public List<BrowseItemFactory> sections = new ArrayList<>();

    public LayoutConfig layoutConfig = null;

    /**
     * Returns copy() rather than calling super.clone, so the class need not implement Cloneable
     * and this never throws.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public GalleryConfig copy() {
        GalleryConfig newConfig = new GalleryConfig();
        newConfig.showCamera = showCamera;
        newConfig.showVideo = showVideo;
        newConfig.allowEdit = allowEdit;
        newConfig.allowMultiSelect = allowMultiSelect;
        newConfig.intentFactory = intentFactory;
        newConfig.thumbSize = thumbSize;
        newConfig.columnCount = columnCount;
        newConfig.maxSelectCount = maxSelectCount;
        // The new map holds the same PendingAction objects, so changing an action's fields shows
        // in both configs.
        newConfig.pendingActions.putAll(this.pendingActions);
        newConfig.layoutConfig = layoutConfig;
        // The list is new but its factories are shared with this config.
        newConfig.sections.addAll(sections);

        return newConfig;
    }
}
