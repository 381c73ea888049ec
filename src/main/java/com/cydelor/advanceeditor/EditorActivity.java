/*
 * Decodes the photo named by the intent extra, sets up the shared edit config and an
 * EditorViewMain on it, then stacks at most one tool view over the main view in a single
 * FrameLayout. The action-listener callbacks open and close that tool. onConfirm opens the tool
 * for a dispatch id, or closes the open one. onCancel refreshes the shared params and closes the
 * tool, or leaves the editor when no tool is open. The handler given to the main view runs save on
 * message 12290, which writes a JPEG in the background and passes the file to the share preview.
 */
package com.cydelor.advanceeditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.base.EditActionListener;
import com.cydelor.advanceditor.editbase.util.EditUtil;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;
import com.cydelor.advanceditor.photoedit.PhotoEditConfig;
import com.cydelor.advanceeditor.tool.FilterEditView;
import com.cydelor.advanceeditor.tool.ParticleEditView;
import com.cydelor.advanceeditor.tool.StampEditView;
import com.cydelor.advanceeditor.tool.TextEditView;
import com.cydelor.advanceeditor.view.EditorViewMain;
import com.cydelor.advanceeditor.view.ManualEditorView;
import com.cydelor.justshot.share.SharePreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The advanced editor: EditorViewMain on the photo named by the "filePath" extra. A tile's
 * dispatch id opens that tool's view over it; the tool's confirm (0) or cancel closes it again.
 * Save (message 12290) writes the photo to the camera folder and opens it in the share preview.
 */
public class EditorActivity extends Activity implements EditActionListener {

    public static final String EXTRA_PATH = "filePath";
    private static final int MSG_SAVE = 12290;
    /**
     * The application context that last ran PhotoEditConfig init; being static it outlives each
     * activity, so init runs once per application context rather than on every onCreate.
     */
    private static Context started = null;

    protected EditorConfig params;
    private FrameLayout root;
    private EditorViewMain mainView;
    private EditorViewBase toolView;
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SAVE) {
                save();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap photo = BitmapFactory.decodeFile(getIntent().getStringExtra(EXTRA_PATH));
        // A missing or undecodable file gives null, and the activity closes before the config or
        // any view is touched.
        if (photo == null) {
            finish();
            return;
        }
        EditConfig config = EditConfig.getInstance();
        // Both fields get the application context, not the activity, so the static config keeps no
        // reference to this activity.
        config.context = config.appContext = getApplicationContext();
        if (started != config.context) {
            PhotoEditConfig.getInstance().init();
            started = config.context;
        }
        // These params are shared by the main view and by every tool that createTool builds later.
        params = new EditorConfig(photo);
        config.setParams(params);
        mainView = new EditorViewMain(this, params);
        mainView.setOnActionListener(this);
        mainView.setHandler(handler);
        mainView.setEditorTagIcon();
        root = new FrameLayout(this);
        root.addView(mainView);
        setContentView(root);
        mainView.showPanels();
        mainView.refreshDisplay();
    }

    /**
     * The tool view for a dispatch id of EditorViewMain, or null where the id has no tool. Each
     * tool is an EditorViewBase made on the shared params with its id as the edit mode.
     */
    protected EditorViewBase createTool(int id) {
        // Ids 9, 14 and 17 share ManualEditorView, which picks its panel from the id; any other id
        // gives null, and onConfirm then opens nothing.
        switch (id) {
            case 9:
            case 14:
            case 17:
                return new ManualEditorView(this, params, id);
            case 2:
                return new StampEditView(this, params);
            case 4:
                return new FilterEditView(this, params);
            case 21:
                return new TextEditView(this, params);
            case 23:
                return new ParticleEditView(this, params);
            default:
                return null;
        }
    }

    @Override
    public void onConfirm(int mode) {
        // With a tool open, any confirm closes it, so the tool's own OK (mode 0) lands here;
        // otherwise mode is a dispatch id, e.g. onConfirm(4) adds a FilterEditView.
        if (toolView != null) {
            closeTool();
            return;
        }
        toolView = createTool(mode);
        if (toolView != null) {
            toolView.setOnActionListener(this);
            // Added after the main view, so the tool draws on top of it.
            root.addView(toolView);
            toolView.showPanels();
        }
    }

    @Override
    public void onCancel(int what) {
        if (toolView != null) {
            // Only a cancel with a tool open calls refreshEdit before removing the tool; a confirm
            // closes without it.
            params.refreshEdit();
            closeTool();
        } else {
            finish();
        }
    }

    private void closeTool() {
        root.removeView(toolView);
        toolView = null;
        mainView.updateNavButtons();
        mainView.invalidateDisplay();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the open tool first; otherwise the main view gets it, and the activity's
        // default back runs only when the main view returns false.
        if (toolView != null) {
            toolView.onBackPressed();
        } else if (!mainView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void save() {
        // The bitmap is read here on the UI thread; the file name uses the current millis, as in
        // edit_<millis>.jpg.
        final Bitmap photo = params.getEditBitmap().getBitmap();
        final File file = new File(EditUtil.cameraPath, "edit_" + System.currentTimeMillis() + ".jpg");
        EditUtil.runWithProgress(this, new Runnable() {
            @Override
            public void run() {
                // The mkdirs result is ignored; if the folder can't be made, opening the stream
                // throws and the failure toast shows.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (IOException e) {
                    // The handler was built on the UI thread, so the toast and the share launch
                    // run there and not on the worker.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(EditorActivity.this, R.string.file_save_failed, Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SharePreviewActivity.launch(EditorActivity.this, file.getPath());
                    }
                });
            }
        }, handler);
    }

    @Override
    protected void onDestroy() {
        if (mainView != null) {
            // mainView is null when onCreate finished early on an unreadable photo, so there is
            // then no engine to release.
            mainView.getEngine().release();
        }
        super.onDestroy();
    }
}
