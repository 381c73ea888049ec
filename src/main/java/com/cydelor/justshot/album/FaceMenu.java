package com.cydelor.justshot.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydelor.justshot.R;
import com.cydelor.justshot.camera.editor.FaceMainMenu;
import com.cydelor.justshot.menu.CameraMenu;
import com.cydelor.justshot.menu.StickerMenu;

/**
 * The photo edit screen's menu around the photo: back, save (or next), the sticker, filter and
 * beauty tabs and the one panel of them that is open.
 */
public class FaceMenu extends LinearLayout {
    private final ImageView saveBtn;
    private final FaceMainMenu faceMainMenu;
    private final StickerMenu stickerMenu;
    private final ViewGroup panels;
    private CameraMenu.CameraMenuListener listener;

    public FaceMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.face_menu, this);
        saveBtn = (ImageView) findViewById(R.id.iv_save);
        faceMainMenu = (FaceMainMenu) findViewById(R.id.face_main_menu);
        stickerMenu = (StickerMenu) findViewById(R.id.sticker_menu);
        panels = (ViewGroup) findViewById(R.id.face_panels);
        saveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSaveClick();
                }
            }
        });
    }

    public ImageView getSaveBtn() {
        return saveBtn;
    }

    public void setCameraMenuListener(CameraMenu.CameraMenuListener listener) {
        this.listener = listener;
    }

    public FaceMainMenu getFaceMainMenu() {
        return faceMainMenu;
    }

    public StickerMenu getStickerMenu() {
        return stickerMenu;
    }

    /** Opens the panel (sticker menu, filter list or beauty bar) and closes the others. */
    public void showPanel(View panel) {
        for (int i = 0; i < panels.getChildCount(); i++) {
            View child = panels.getChildAt(i);
            child.setVisibility(child == panel ? VISIBLE : GONE);
        }
    }

    /** Closes the open panel; false when none was open. */
    public boolean handleBackPressed() {
        for (int i = 0; i < panels.getChildCount(); i++) {
            if (panels.getChildAt(i).getVisibility() == VISIBLE) {
                showPanel(null);
                return true;
            }
        }
        return false;
    }

    public void setEnableFilterChange(boolean enabled) {
        setChildrenEnabled((ViewGroup) findViewById(R.id.filter_list), enabled);
    }

    public void setMenuEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    private static void setChildrenEnabled(ViewGroup group, boolean enabled) {
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setEnabled(enabled);
        }
    }

    public void setShowStickTip(boolean show) {
        findViewById(R.id.stick_tip).setVisibility(show ? VISIBLE : GONE);
    }

    /** The sticker menu gets its own steps from its presenter; the menu itself keeps no state. */
    public void onMenuResume() {
    }

    public void onMenuPause() {
    }

    public void onMenuStop() {
    }
}
