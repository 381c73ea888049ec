/*
 * Links the face menu's beauty seek bar to the render view: onCreate registers this presenter as
 * the bar's listener, and each progress change goes through the host to
 * FaceMainMenu.setBeautyStrength.
 */
package com.cydelor.justshot.camera.editor;

import android.widget.SeekBar;

import com.cydelor.justshot.R;
import com.cydelor.justshot.ui.base.BasePresenter;

/**
 * The beauty bar: its level, 0..100, beautifies the photo.
 */
public class BeautyPresenter extends BasePresenter implements EditorContract.BeautyPresenter, SeekBar.OnSeekBarChangeListener {
    private final EditorContract.Host host;

    public BeautyPresenter(EditorContract.Host host) {
        this.host = host;
    }

    @Override
    public void onCreate() {
        ((SeekBar) host.getFaceMenu().findViewById(R.id.beauty_seekbar)).setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so progress set from code re-renders too; FaceMainMenu divides
        // by 100, so 50 becomes a strength of 0.5.
        host.getMenuListener().getFaceMainMenu2().setBeautyStrength(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
