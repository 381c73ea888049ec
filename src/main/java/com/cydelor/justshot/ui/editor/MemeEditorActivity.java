/*
 * The meme editor screen. It reads the media path from the intent, builds its presenter and
 * forwards lifecycle calls to it, and turns button taps into presenter calls. The presenter works
 * back through this view: it takes the widgets from the getters, switches between video and image
 * display, and reads the duration. After saving it calls onSaveComplete, which opens the share
 * preview with the saved path.
 */
package com.cydelor.justshot.ui.editor;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cydelor.bzmedia.widget.BZVideo4GifView;
import com.cydelor.common.ui.editor.CtrlTransEditorView;
import com.cydelor.justshot.BaseActivity;
import com.cydelor.justshot.R;
import com.cydelor.justshot.share.SharePreviewActivity;
import com.cydelor.justshot.ui.base.BasePresenter;

/**
 * The meme editor's screen: text stamps on the image, GIF or video named by the "filePath" extra,
 * normal or double scale, and save; a save opens the saved file in the share preview.
 */
public class MemeEditorActivity extends BaseActivity implements EditorContract.EditorView, EditorHost, View.OnClickListener {
    /**
     * Set through setPresenter and cleared by onPresenterDestroy.
     */
    private EditorContract.EditorPresenter presenter;
    /**
     * The EditorPresenterImpl under its BasePresenter type, used only to forward the activity's
     * lifecycle.
     */
    private BasePresenter lifecycle;
    private String filePath;
    private BZVideo4GifView videoView;
    private ImageView previewImage;
    private CtrlTransEditorView editorView;
    private ImageView addButton;
    private EditText textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meme_editor);
        setupWindow();
        filePath = getIntent().getStringExtra("filePath");
        // The activity is passed twice, once as the EditorView and once as the EditorHost. The
        // presenter field must be filled through setPresenter during this construction or the
        // following onCreate, because onFileSelected uses it right after.
        lifecycle = new EditorPresenterImpl(this, this);
        lifecycle.onCreate();
        // The file is handed over only after the presenter's onCreate, and the add button is
        // refreshed last, once the file is known.
        presenter.onFileSelected(filePath);
        presenter.updateAddButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.onResume();
    }

    @Override
    protected void onPause() {
        // On pause and destroy the presenter goes before super, the reverse of onResume, where
        // super goes first.
        lifecycle.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        lifecycle.onDestroy();
        super.onDestroy();
    }

    @Override
    public void setPresenter(EditorContract.EditorPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initViews() {
        videoView = (BZVideo4GifView) findViewById(R.id.meme_video);
        previewImage = (ImageView) findViewById(R.id.meme_image);
        editorView = (CtrlTransEditorView) findViewById(R.id.meme_stamps);
        addButton = (ImageView) findViewById(R.id.meme_add);
        textInput = (EditText) findViewById(R.id.meme_text);
        // Normal scale starts selected, and onClick keeps exactly one of the two scale buttons
        // selected.
        findViewById(R.id.meme_scale_normal).setSelected(true);
        // All four buttons share this one listener, and onClick tells them apart by view id.
        for (int id : new int[]{R.id.meme_add, R.id.meme_scale_normal, R.id.meme_scale_double, R.id.meme_save}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.meme_add:
                // Input is trimmed, and empty or whitespace-only input falls back to the default
                // meme text, so every tap adds a stamp. For example, " hi " adds "hi" and "   "
                // adds the default text.
                String text = textInput.getText().toString().trim();
                editorView.addText(TextUtils.isEmpty(text) ? getString(R.string.meme_text) : text);
                textInput.setText(null);
                presenter.updateAddButton();
                break;
            case R.id.meme_scale_normal:
            case R.id.meme_scale_double:
                boolean normal = v.getId() == R.id.meme_scale_normal;
                // clearFlags runs only when switching to the other scale. Tapping the scale
                // already selected reapplies it without clearing. For example, with normal
                // selected, a tap on double calls clearFlags and then setScaleDouble, and double
                // becomes the selected button.
                if (!v.isSelected()) {
                    presenter.clearFlags();
                }
                if (normal) {
                    presenter.setScaleNormal();
                } else {
                    presenter.setScaleDouble();
                }
                findViewById(R.id.meme_scale_normal).setSelected(normal);
                findViewById(R.id.meme_scale_double).setSelected(!normal);
                break;
            case R.id.meme_save:
                // Shows the loading view before the save starts; hideLoading hides it again.
                findViewById(R.id.meme_loading).setVisibility(View.VISIBLE);
                presenter.save();
                break;
        }
    }

    /**
     * This screen has no filter, sticker, skin or beauty setting, so these return empty names and
     * zero values.
     */
    @Override
    public String getFilterName() {
        return "";
    }

    @Override
    public String getStickerName() {
        return "";
    }

    @Override
    public float getSkinValue() {
        return 0;
    }

    @Override
    public float getBeautyValue() {
        return 0;
    }

    /** The media's duration in milliseconds, or null where the file gives none. */
    @Override
    public String getDuration() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource throws IllegalArgumentException, a RuntimeException, for a bad path.
            // That case returns null here, the same as a file with no duration.
            retriever.setDataSource(filePath);
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Release runs in finally so the retriever is freed on both paths. Any failure during
            // release is swallowed so it can't replace the value being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void showVideoMode() {
        // Only the still image is hidden or shown. The video view's visibility is never changed
        // here.
        previewImage.setVisibility(View.GONE);
    }

    @Override
    public void showImageMode() {
        previewImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        findViewById(R.id.meme_loading).setVisibility(View.GONE);
    }

    @Override
    public void onSaveComplete() {
        // The path is read from the presenter at this point, so the presenter must already hold it
        // when it calls back.
        SharePreviewActivity.launch(this, presenter.getSavedPath());
    }

    @Override
    public void onPresenterDestroy() {
        presenter = null;
    }

    @Override
    public ImageView getAddButton() {
        return addButton;
    }

    @Override
    public ImageView getPreviewImage() {
        return previewImage;
    }

    @Override
    public BZVideo4GifView getVideoView() {
        return videoView;
    }

    @Override
    public CtrlTransEditorView getEditorView() {
        return editorView;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public View getWatermarkView() {
        // Looked up on each call instead of being kept from initViews.
        return findViewById(R.id.meme_watermark);
    }
}
