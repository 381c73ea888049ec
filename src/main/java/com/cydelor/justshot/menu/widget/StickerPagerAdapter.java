/*
 * ViewPager adapter that shows one StickerPageItemView per Scene. Stickers for each scene are held
 * in pageStickers by scene id, with -1 holding the recommended stickers. pageViews caches built
 * pages by pager position, and scenePositions maps scene ids to positions. instantiateItem reuses
 * a cached page only when that mapping still matches the scene at the position; otherwise it
 * builds a new page. getItemPosition forces every page to be instantiated again after
 * notifyDataSetChanged, so pages rebind to current data.
 */
package com.cydelor.justshot.menu.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cydelor.justshot.bean.SpecialSticker;
import com.cydelor.justshot.menu.StickerAdapter;
import com.cydelor.shop.server.response.Scene;
import com.cydelor.shop.server.response.Sticker;

import java.util.ArrayList;
import java.util.List;

public class StickerPagerAdapter extends PagerAdapter {

    private Context context;
    private SparseArray<List<Sticker>> pageStickers = new SparseArray<>();
    private List<Scene> scenes = new ArrayList<>();
    private SparseArray<StickerPageItemView> pageViews = new SparseArray<>();
    private SparseIntArray scenePositions = new SparseIntArray();

    public StickerPagerAdapter(Context context) {
        this.context = context;
    }

    public void setPageStickers(SparseArray<List<Sticker>> pageStickers)
    { this.pageStickers = pageStickers; }

    /**
     * Dropping cached views makes getPageView return null for each position, so instantiateItem
     * builds new pages. The old scenePositions entries remain until createPage overwrites them.
     */
    public void setScenes(List<Scene> scenes) {
        this.scenes = scenes;
        pageViews.clear();
    }

    private StickerAdapter.StickerClickListener mListener;

    public void setListener(StickerAdapter.StickerClickListener listener)
    { this.mListener = listener; }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every page, instead
        // of keeping stale ones.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return scenes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in pageViews for reuse.
        container.removeView((View)object);
    }

    /**
     * An unknown scene is looked up as position -1, so no cached view is found. If no view exists
     * there, the page is appended at scenePositions.size(): with 3 mapped scenes, at position 3.
     */
    public void refreshPage(int sceneId) {
        int pagePosition = scenePositions.get(sceneId, -1);
        if (pageViews.indexOfKey(pagePosition) != -1) {
            StickerPageItemView pageView = pageViews.get(pagePosition);
            List<Sticker> stickers = pageStickers.get(sceneId);
            // An empty page with no stickers is cleared; any other page is rebound, even with a
            // null list.
            if (pageView.isEmptyPage() && (stickers == null || stickers.isEmpty())) {
                pageView.clearPage();
            } else{
                pageView.setData(pageStickers.get(sceneId), sceneId);
            }
        } else {
            createPage(scenePositions.size(), sceneId);
        }
    }

    /**
     * Does nothing when no page has been built for the sticker's scene.
     */
    public void updateSpecialSticker(SpecialSticker sticker) {
        int sceneId = sticker.getSceneId();
        int targetSticker = sticker.getStickerIndex();
        int pagePosition = scenePositions.get(sceneId, -1);
        if (pageViews.indexOfKey(pagePosition) != -1) {
            StickerPageItemView pageView = pageViews.get(pagePosition);
            pageView.updateSticker(targetSticker);
        }
    }

    /**
     * Records both mappings for the new page. If another scene already mapped to this position,
     * that entry stays, and getSceneOfPage returns whichever one indexOfValue finds first.
     */
    public StickerPageItemView createPage(int position, int sceneId) {
        StickerPageItemView pageItemView = new StickerPageItemView(context);
        pageItemView.setmListener(mListener);
        pageItemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pageItemView.setData(pageStickers.get(sceneId), sceneId);
        pageViews.put(position, pageItemView);
        scenePositions.put(sceneId, position);
        return pageItemView;
    }

    /**
     * Reverse lookup by linear scan; returns -1 when no scene is mapped to the position.
     */
    private int getSceneOfPage(int pagePosition) {
        int result = -1;
        int pageIndex = scenePositions.indexOfValue(pagePosition);
        if (pageIndex != -1) {
            result = scenePositions.keyAt(pageIndex);
        }
        return result;
    }

    /**
     * The list is stored even when no page exists yet, so a page built later picks it up through
     * createPage.
     */
    public void setRecommendedStickers(List<Sticker> stickers) {
        pageStickers.put(-1, stickers);
        int position = scenePositions.get(-1, -1);
        if (position != -1) {
            if (pageViews.indexOfKey(position) != -1) {
                pageViews.get(position).setData(stickers, -1);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        StickerPageItemView pageItemView = getPageView(position);
        if (pageItemView == null) {
            pageItemView = createPage(position, scenes.get(position).getScene_id());
            pageViews.put(position, pageItemView);
        } else {
            int sceneId = getSceneOfPage(position);
            if (sceneId != -1) {
                pageItemView.setData(pageStickers.get(sceneId), sceneId);
            } else {
                pageItemView.clearPage();
            }
        }

        // The page is detached from any previous parent first, because addView throws
        // IllegalStateException for a view that already has a parent.
        if (pageItemView.getParent() != null && pageItemView.getParent() instanceof ViewGroup) {
            ((ViewGroup)pageItemView.getParent()).removeView(pageItemView);
        }
        container.addView(pageItemView);
        return pageItemView;
    }

    private StickerPageItemView getPageView(int position){
        int sceneId = getSceneOfPage(position);
        // The bounds check keeps scenes.get from throwing after the scene list has shrunk.
        if (sceneId == -1 || scenes.size() <= position){
            return null;
        }
        Scene scene = scenes.get(position);
        if (scene == null || sceneId != scene.getScene_id()){
            return null;
        } else {
            return pageViews.get(position);
        }
    }

}
