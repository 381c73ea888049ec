/*
 * Listens to the sticker, filter and beauty tabs of the host's face menu; a click shows the
 * matching panel through FaceMenu.showPanel, then calls the host's matching click listener.
 */
package com.cydelor.justshot.camera.editor;

import android.view.View;

import com.cydelor.justshot.R;
import com.cydelor.justshot.album.FaceMenu;
import com.cydelor.justshot.ui.base.BasePresenter;

/**
 * The face menu's tabs: each opens its panel and tells the host which tab was used.
 */
public class FaceMenuPresenter extends BasePresenter implements EditorContract.FaceMenuPresenter, View.OnClickListener {
    private final EditorContract.Host host;

    public FaceMenuPresenter(EditorContract.Host host) {
        this.host = host;
    }

    @Override
    public void onCreate() {
        FaceMenu menu = host.getFaceMenu();
        // The presenter is registered on exactly these three tabs, which are the ids the switch
        // below handles.
        for (int id : new int[]{R.id.tab_sticker, R.id.tab_filter, R.id.tab_beauty}) {
            menu.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        FaceMenu menu = host.getFaceMenu();
        switch (v.getId()) {
            case R.id.tab_sticker:
                menu.showPanel(menu.getStickerMenu());
                ((EditorContract.StickerClickListener) host).onStickerClick();
                break;
            case R.id.tab_filter:
                menu.showPanel(menu.findViewById(R.id.filter_panel));
                ((EditorContract.FilterClickListener) host).onFilterClick();
                break;
            case R.id.tab_beauty:
                menu.showPanel(menu.findViewById(R.id.beauty_seekbar));
                ((EditorContract.BeautyClickListener) host).onBeautyClick();
                break;
        }
    }
}
