/*
 * Runs the launcher camera screen: it wires the camera control view to buttons for capture,
 * recording, flash, front and back switch, collage layouts, album and stickers, and moves to the
 * share preview once a photo or video is saved. The camera opens only when two conditions both
 * hold, the view having a size and the camera permission being granted, whichever comes last.
 * Sticker choices go through a StickerController that gets this activity as both its sticker view
 * and camera view and follows the activity's lifecycle calls. Camera callbacks that touch views
 * are posted to the UI thread.
 */
package com.cydelor.justshot.camera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cydelor.appprefs.AppStorageUtils;
import com.cydelor.appprefs.PermissionUtils;
import com.cydelor.asset.AssetFolder;
import com.cydelor.justshot.BaseActivity;
import com.cydelor.justshot.R;
import com.cydelor.justshot.camera.editor.PhotoEditActivity;
import com.cydelor.justshot.camera.ui.CameraContract;
import com.cydelor.justshot.camera.ui.StickerController;
import com.cydelor.justshot.collage.CollagePreviewCoverView;
import com.cydelor.justshot.collage.CollageRecyclerAdapter;
import com.cydelor.justshot.share.SharePreviewActivity;
import com.cydelor.justshot.menu.StickerMenu;
import com.cydelor.justshot.view.GridLine;
import com.cydelor.mediabridgelib.bean.Collage;
import com.cydelor.mediabridgelib.encoder.VideoRecorderCallBack;
import com.cydelor.stickersdk.filter.CameraControlView;
import com.cydelor.stickersdk.filter.CameraModuleView;
import com.cydelor.stickersdk.filter.FocusRenderView;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.SessionType;
import com.lanrovo.render.engine.filter.FilterRect;
import com.melnetor.collage.CollageListItemView;
import com.melnetor.gallery.GalleryRequest;
import com.melnetor.gallery.IntentFactory;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.util.LayoutWatcher;
import com.melnetor.gallery.version2.GalleryActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera screen, the app's launcher: live preview with tap to focus, photo, video, flash,
 * front/back switch, collage layouts, the album and the sticker menu.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener,
        CameraModuleView.CameraStateListener, CollageListItemView.OnCollageListener,
        CameraContract.StickerView, CameraContract.CameraView {
    /**
     * Request code under which the gallery is started from the album button.
     */
    private static final int REQUEST_ALBUM = 0x101;

    private CameraControlView cameraView;
    private GridLine gridLine;
    private CollagePreviewCoverView collageCover;
    private RecyclerView collageList;
    private View screenFlash;
    private TextView flashButton;
    private TextView recordButton;
    private StickerMenu stickerMenu;
    private TextView stickerTip;
    private StickerController stickerController;
    /**
     * Current flash mode; it starts off and only cycleFlash advances it.
     */
    private Flash flash = Flash.OFF;
    /**
     * True between a start and a stop of recording; onPause uses it to stop a running record.
     */
    private boolean recording;
    /**
     * Set by the layout callback; together with cameraAllowed it gates openCamera.
     */
    private boolean laidOut;
    private boolean cameraAllowed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        setupWindow();
        cameraView = (CameraControlView) findViewById(R.id.camera_view);
        cameraView.setFocusView((FocusRenderView) findViewById(R.id.focus_view));
        cameraView.setOnStateChangeListener(this);
        cameraView.getRenderSurface().setVideoRecorderCallBack(new VideoRecorderCallBack() {
            @Override
            public void onProcess(long duration) {
            }

            @Override
            public void onVideoStop(final String path) {
                // A null path means no video was saved, so the screen stays; otherwise the share
                // preview opens on the UI thread.
                if (path != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SharePreviewActivity.launch(CameraActivity.this, path);
                        }
                    });
                }
            }
        });
        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus runs when the finger lifts, at the lift point, and the event counts as
                // handled only when the view accepted the focus request.
                return event.getAction() == MotionEvent.ACTION_UP && cameraView.handleTouchFocus(event.getX(), event.getY());
            }
        });
        gridLine = (GridLine) findViewById(R.id.grid_line);
        gridLine.setVisibility(AppStorageUtils.isCameraGridlineShown(this) ? View.VISIBLE : View.GONE);
        collageCover = (CollagePreviewCoverView) findViewById(R.id.collage_cover);
        screenFlash = findViewById(R.id.screen_flash);
        flashButton = (TextView) findViewById(R.id.btn_flash);
        recordButton = (TextView) findViewById(R.id.btn_record);
        collageList = (RecyclerView) findViewById(R.id.rv_collage);
        collageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The collage list starts at index 0 and reports choices to onCollageSelected.
        collageList.setAdapter(new CollageRecyclerAdapter(this, loadCollages(), 0, this));
        stickerMenu = (StickerMenu) findViewById(R.id.sticker_menu);
        stickerTip = (TextView) findViewById(R.id.sticker_tip);
        // All seven buttons share onClick, which switches on the view id.
        for (int id : new int[]{R.id.btn_capture, R.id.btn_switch, R.id.btn_flash, R.id.btn_record, R.id.btn_collage, R.id.btn_album, R.id.btn_sticker}) {
            findViewById(id).setOnClickListener(this);
        }
        // The camera opens once it may and the view has its size, which the focus mapping takes.
        LayoutWatcher.watchLayout(cameraView, new LayoutWatcher.SizeCallback() {
            @Override
            public void onSizeChanged(int width, int height) {
                // Any non-zero dimension counts as laid out; a report of 0 by 0 clears the flag
                // again.
                laidOut = width != 0 || height != 0;
                openCamera();
            }
        });
        // True when the camera permission is already held; otherwise the request is made and the
        // grant is handled in onRequestPermissionsResult.
        cameraAllowed = PermissionUtils.requestCamera(this);
        // The sticker chosen last time is drawn again.
        cameraView.setSticker(AppStorageUtils.getDefaultSticker(this));
        stickerController = new StickerController(this);
        // Sticker state saved in onSaveInstanceState is restored before the controller attaches;
        // savedInstanceState is null on a fresh start.
        stickerController.restoreState(savedInstanceState);
        stickerController.onAttach();
    }

    private void openCamera() {
        // Opens the camera in picture mode only when size and permission are both in place; both
        // sides call this, so whichever arrives last opens it.
        if (laidOut && cameraAllowed) {
            cameraView.openCamera(SessionType.PICTURE);
        }
    }

    private List<Collage> loadCollages() {
        List<Collage> collages = new ArrayList<>();
        // An IOException ends the scan silently, leaving the layouts read before it, possibly
        // none, so the collage bar may be empty.
        try {
            // One layout a folder.
            for (String folder : AssetFolder.listFolders(this, "collage")) {
                collages.add(new Collage(this, "collage/" + folder));
            }
        } catch (IOException ignored) {
        }
        return collages;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is mapped back to its permission; only a granted camera request opens
        // the camera, and a refusal leaves it closed with nothing further done here.
        if (Manifest.permission.CAMERA.equals(PermissionUtils.permissionForRequestCode(requestCode))
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cameraAllowed = true;
            openCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.onResume();
        stickerController.onResume();
    }

    @Override
    protected void onPause() {
        // A running record is stopped before the camera pauses, and the button label goes back to
        // record.
        if (recording) {
            toggleRecording();
        }
        cameraView.onPause();
        stickerController.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stickerController.saveState(outState);
    }

    @Override
    protected void onDestroy() {
        // The controller is released before the activity's own teardown.
        stickerController.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_capture:
                cameraView.takePicture(new CameraControlView.CaptureCallback() {
                    @Override
                    public void onCaptured(String savedPath, float aspectRatio) {
                        // A null path means the capture was not saved; the screen then stays on
                        // the camera.
                        if (savedPath != null) {
                            SharePreviewActivity.launch(CameraActivity.this, savedPath);
                        }
                    }
                });
                break;
            case R.id.btn_switch:
                cameraView.switchCamera();
                break;
            case R.id.btn_flash:
                cycleFlash();
                break;
            case R.id.btn_record:
                toggleRecording();
                break;
            case R.id.btn_collage:
                // Toggles the collage bar; hiding it also hides the cover and removes the collage
                // from the camera view.
                boolean show = collageList.getVisibility() != View.VISIBLE;
                collageList.setVisibility(show ? View.VISIBLE : View.GONE);
                if (!show) {
                    collageCover.setVisibility(View.GONE);
                    cameraView.setCollage(null);
                }
                break;
            case R.id.btn_album:
                // The photo chosen in the gallery opens PhotoEditActivity, with its path under the
                // filePath extra.
                GalleryRequest.newBuilder(17).showCamera().setCallback(new IntentFactory<PhotoInfo>() {
                    @Override
                    public Intent createIntent(PhotoInfo photo) {
                        return new Intent(CameraActivity.this, PhotoEditActivity.class).putExtra("filePath", photo.getPath());
                    }
                }).startForResult(this, REQUEST_ALBUM, GalleryActivity.class);
                break;
            case R.id.btn_sticker:
                stickerMenu.setVisibility(stickerMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
        }
    }

    /** The next mode the camera offers after the current one; off is always offered. */
    private void cycleFlash() {
        // Tries the modes after the current one in declaration order, wrapping around; i runs up
        // to modes.length, so the current mode is tried last. With three modes and the current at
        // index 2, indices 0, 1 and 2 are tried in turn. OFF is always accepted, so the loop stops
        // on a mode at the latest when it reaches OFF.
        Flash[] modes = Flash.values();
        for (int i = 1; i <= modes.length; i++) {
            Flash next = modes[(flash.ordinal() + i) % modes.length];
            if (next == Flash.OFF || cameraView.isFlashModeSupported(next)) {
                flash = next;
                break;
            }
        }
        // The chosen mode goes to the view's status, to the camera, and to the button label as its
        // string value.
        cameraView.setFlashStatus(flash.getStringValue());
        cameraView.setFlashMode(flash);
        flashButton.setText(getString(R.string.flash_mode, flash.getStringValue()));
    }

    private void toggleRecording() {
        if (!recording) {
            // Each record is written to the temporary video path given by AppStorageUtils.
            cameraView.startRecord(AppStorageUtils.getTempVideoPath(this));
            recording = true;
        } else {
            cameraView.stopRecord();
            recording = false;
        }
        // The label shows stop while recording and record otherwise.
        recordButton.setText(recording ? R.string.stop : R.string.record);
    }

    @Override
    public void onCollageSelected(Collage collage) {
        // The cover takes the collage's aspect ratio and circle flag before it shows.
        collageCover.setTargetRatio(collage.getRatio(), collage.isCircle());
        collageCover.setVisibility(View.VISIBLE);
        cameraView.setCollage(collage);
    }

    @Override
    public void onCameraReady() {
    }

    @Override
    public void onZoomChanged(float diff) {
    }

    @Override
    public void onViewPortChanged(final FilterRect port) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                collageCover.setPreviewFilter(port);
                // FilterRect's right and bottom are used here as width and height, so they are
                // added to left and top to build the grid's bounds.
                gridLine.setDrawBounds(new RectF(port.left, port.top, port.left + port.right, port.top + port.bottom));
            }
        });
    }

    @Override
    public void onFlashChanged(boolean on) {
    }

    @Override
    public void onCameraClosed() {
    }

    @Override
    public void onScreenFlash(final boolean on) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Alpha is reset to full, undoing any fade from setFlashAlpha, before the flash
                // layer is shown or hidden.
                screenFlash.setAlpha(1f);
                screenFlash.setVisibility(on ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void setFlashAlpha(final float alpha) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the flash layer at the given alpha, which lets the camera fade it step by
                // step.
                screenFlash.setVisibility(View.VISIBLE);
                screenFlash.setAlpha(alpha);
            }
        });
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public CameraContract.CameraView getCameraView() {
        // The activity serves as both contract views, so the controller reaches camera calls
        // through it.
        return this;
    }

    @Override
    public void onStickerSelected(String guid) {
        cameraView.setSticker(guid);
    }

    @Override
    public void onStickerIndexChanged(int id, int position) {
        // Only the scene id is saved as the default; the position is not kept.
        AppStorageUtils.setDefaultSceneResId(this, id);
    }

    @Override
    public CameraControlView getBgmController() {
        return cameraView;
    }

    @Override
    public StickerMenu getStickerMenu() {
        return stickerMenu;
    }

    @Override
    public boolean postDelayed(Runnable action, long delayMillis) {
        // Uses the content root that BaseActivity sets in setContentView, so it needs the layout
        // set in onCreate first.
        return rootView.postDelayed(action, delayMillis);
    }

    @Override
    public void showTip(int tipType) {
        // The tip type is not checked; every call shows the push tip text.
        stickerTip.setText(R.string.sticker_push_tip);
        stickerTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void setStickerShowing(boolean showing) {
        findViewById(R.id.btn_sticker).setSelected(showing);
    }

    @Override
    public void setShowStickTip(boolean show) {
        // Shares one TextView with showTip, so whichever of the two runs last decides the text.
        stickerTip.setText(R.string.sticker_stick_tip);
        stickerTip.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
