/*
 * instantiateItem takes the last pooled view of the page's type, or creates one, then binds it and
 * adds it to the container. destroyItem removes it and returns it to that type's pool. Subclasses
 * supply the type, creation and binding, and the view itself is the page key.
 */
package com.melnetor.gallery.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A pager adapter that reuses its page views: a destroyed page's view is kept by its view type and
 * handed to the next page of that type.
 */
public abstract class BaseGalleryAdapter extends PagerAdapter {
    /**
     * Detached views kept by view type, each list used as a stack.
     */
    private final SparseArray<List<View>> recycled = new SparseArray<>();
    /**
     * Identity keys match views by instance rather than by equals.
     */
    private final Map<View, Integer> viewTypes = new IdentityHashMap<>();

    public abstract int getItemViewType(int position);

    public abstract View createItemView(ViewGroup container, int type);

    public abstract void bindItemView(int position, View view);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int type = getItemViewType(position);
        List<View> views = recycled.get(type);
        View view = views != null && !views.isEmpty() ? views.remove(views.size() - 1) : null;
        if (view == null) {
            view = createItemView(container, type);
            // Only new views are registered, because recycled ones already carry their type.
            viewTypes.put(view, type);
        }
        bindItemView(position, view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        Integer type = viewTypes.get(view);
        // A view this adapter did not create has no type, so it is dropped and not pooled.
        if (type != null) {
            List<View> views = recycled.get(type);
            if (views == null) {
                views = new ArrayList<>();
                recycled.put(type, views);
            }
            views.add(view);
        }
    }
}
