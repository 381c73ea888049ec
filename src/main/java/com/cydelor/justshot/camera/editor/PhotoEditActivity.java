/*
 * Hosts the photo editor and forwards its lifecycle and back key to a PhotoEditPresenter, which
 * drives the screen through the EditView methods. attach inflates the layout and hands the file's
 * bytes to the render surface, setRenderSize resizes the render view, and showResult opens
 * SharePreviewActivity with the saved path.
 */
package com.cydelor.justshot.camera.editor;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.cydelor.justshot.BaseActivity;
import com.cydelor.justshot.R;
import com.cydelor.justshot.album.FaceMenu;
import com.cydelor.justshot.share.SharePreviewActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The album photo editor: the photo of the String extra "filePath" with stickers, filters and
 * beauty; saving shows the result in the share preview. A path that can't be read closes it.
 */
public class PhotoEditActivity extends BaseActivity implements EditorContract.EditView {
    private PhotoEditPresenter presenter;
    private FaceMenu faceMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter field is assigned only in setPresenter, so the constructor must have
        // called it by now, or the next call throws NullPointerException.
        new PhotoEditPresenter(this, this);
        presenter.onCreate();
    }

    @Override
    public void setPresenter(PhotoEditPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void attach() {
        setContentView(R.layout.activity_photo_edit);
        setupWindow();
        faceMenu = (FaceMenu) findViewById(R.id.face_menu);
        try {
            faceMenu.getFaceMainMenu().getRenderSurface().setImage(Files.readAllBytes(Paths.get(getIntent().getStringExtra("filePath"))));
        } catch (IOException | RuntimeException e) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        presenter.onStop();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The presenter returns true when it handled the back press itself; only otherwise does
        // the activity close.
        if (!presenter.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /** Storage granted: the save that asked for it goes on. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is looked at; a denial or an empty result array leaves the
        // save undone.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            faceMenu.getSaveBtn().performClick();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public FaceMainMenu getFaceMainMenu() {
        return faceMenu.getFaceMainMenu();
    }

    @Override
    public FaceMenu getFaceMenu() {
        return faceMenu;
    }

    @Override
    public void setRenderProgress(int progress) {
        // Any value below 100 shows the render_progress view, e.g. 40 keeps it visible and 100
        // hides it.
        findViewById(R.id.render_progress).setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showResult(String path) {
        SharePreviewActivity.launch(this, path);
    }

    @Override
    public void beforeStickerChange() {
    }

    @Override
    public void afterStickerChange() {
    }

    @Override
    public void setRenderSize(int width, int height) {
        getFaceMainMenu().getLayoutParams().width = width;
        getFaceMainMenu().getLayoutParams().height = height;
        // Changing the params object in place has no effect until requestLayout asks for a new
        // layout pass.
        getFaceMainMenu().requestLayout();
    }
}
