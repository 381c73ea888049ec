/*
 * Full-screen photo browser. Once storage permission is held, initViews reads launch flags from
 * the intent and wires the toolbar buttons. It then waits for the shared BucketLoader to have
 * buckets, and for the pager to have a nonzero size, before setupAdapter builds a
 * PhotoBrowseAdapter over the requested bucket's photos. The field index tracks the current page
 * and is read by share, edit, delete and the button-enabling code, so it must stay within photos
 * after every change. Many exits call setResult with a return type or a target class name before
 * finish, and every finish plays the push-out animation.
 */
package com.melnetor.gallery.imgbrowse;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.gallery.BucketLoader;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.analytics.EventTracker;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.event.DeleteImageEvent;
import com.melnetor.gallery.event.StyleChangeEvent;
import com.melnetor.gallery.util.ClickThrottle;
import com.melnetor.gallery.util.LayoutWatcher;
import com.melnetor.gallery.util.Utils;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.common.dialog.DialogUtil;
import com.cydelor.common.ui.permission.PermissionUtil;
import com.cydelor.gallery.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

/**
 * 图片浏览器主页面
 */
public class BrowseImgActivity extends Activity
        implements OnPageChangeListener, OnClickListener, BucketLoader.OnLoadListener, TouchViewPager.DispatchListener {
    private TouchViewPager pager;
    private ImageView backView, cameraView, editorView;
    private TextView editorText;
    private TextView positionText = null;
    private ImageButton deleteButton, shareButton;
    private LinearLayout editorLayout;
    private PhotoBrowseAdapter adapter;
    private List<PhotoInfo> photos;
    /**
     * Set from the "isPhotoEvent" extra. When true, camera and share are hidden, and the editor
     * button posts a StyleChangeEvent and closes.
     */
    private boolean photoEvent = false;
    /**
     * Current page within photos. It starts from the "index" extra (default 1), follows
     * onPageSelected, and is clamped after a delete.
     */
    private int index;
    private boolean fromMkCamera = false;
    private boolean goToSticker = false;
    private boolean fromCamera;
    /**
     * Bucket id from the "img_list_dir" extra (default 0). It is passed to findBucket to choose
     * which photo list is browsed.
     */
    int imgListDir;
    /**
     * Last position given to onPageScrolled, or -1 before the first callback. It is used to tell
     * which end a drag bounced against.
     */
    private int lastScrollPosition = -1;
    /**
     * Previous scroll state, kept so onPageScrollStateChanged can spot a DRAGGING-to-IDLE
     * transition.
     */
    private int pageScrollState = ViewPager.SCROLL_STATE_IDLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the onCreate time under this class name for start-up tracing; onStart and
        // onResume record their own times the same way.
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.gallery.imgbrowse.BrowseImgActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_img);

        // When requestStoragePermission returns false, setup is deferred:
        // onRequestPermissionsResult calls initViews once request code 10 comes back granted.
        if (PermissionUtil.requestStoragePermission(this)) {
            initViews();
        }
    }

    private void initViews() {
        photoEvent = getIntent().getBooleanExtra("isPhotoEvent", false);
        fromMkCamera = getIntent().getBooleanExtra("mIsFromMKCamera", false);
        goToSticker = getIntent().getBooleanExtra("mIsGoToSticker", false);
        fromCamera = getIntent().getBooleanExtra("isFromCamera", false);

        backView = (ImageView) findViewById(R.id.iv_back);
        cameraView = (ImageView) findViewById(R.id.iv_camera);
        deleteButton = (ImageButton) findViewById(R.id.ibtn_delete);
        editorLayout = (LinearLayout) findViewById(R.id.ibtn_editor);
        shareButton = (ImageButton) findViewById(R.id.ibtn_share);
        editorView = (ImageView) findViewById(R.id.iv_editor);
        editorText = (TextView) findViewById(R.id.tv_editor);
        positionText = (TextView) findViewById(R.id.tv_image_position);

        // The editor button shows one of two looks. The choose-picture icon and label are used for
        // photo events and for launches with either camera flag; otherwise the advanced-editor
        // icon and label are used.
        if (photoEvent) {
            cameraView.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            editorView.setImageResource(R.drawable.gallery_browse_pre_editor_selector);
            editorText.setText(R.string.gallery_choose_picture);
        } else {
            if (fromCamera || fromMkCamera) {
                editorView.setImageResource(R.drawable.gallery_browse_pre_editor_selector);
                editorText.setText(R.string.gallery_choose_picture);
            } else {
                editorView.setImageResource(R.drawable.gallery_browse_advance_editor_selector);
                editorText.setText(R.string.gallery_from_share_to_galler);
            }
        }

        backView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        editorLayout.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // Ripple drawables exist only from API 21, so older versions keep the layout's own
        // backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // android 5.0
            backView.setBackgroundResource(R.drawable.commonui_ripple_round_bg); // 返回按钮
            cameraView.setBackgroundResource(R.drawable.commonui_ripple_round_bg);
            editorLayout.setBackgroundResource(R.drawable.commonui_ripple_bg);
            deleteButton.setBackgroundResource(R.drawable.commonui_ripple_round_bg);
            shareButton.setBackgroundResource(R.drawable.commonui_ripple_round_bg);
        }

        pager = (TouchViewPager) findViewById(R.id.pager_img);
        pager.addOnPageChangeListener(this);
        // Keeps one page on each side of the current one alive in the pager.
        pager.setOffscreenPageLimit(1);

        imgListDir = getIntent().getIntExtra("img_list_dir", 0);
        BucketLoader loader = BucketLoader.getInstance(this);
        List<GalleryUtil.BucketInfo> ls = loader.getBuckets();
        // If the shared loader has no buckets yet, register for onBucketsLoaded and start a load.
        // Both paths end in observeViewSize, so the adapter is built only after bucket data
        // exists.
        if (ls == null || ls.size() <= 0) {
            loader.addListener(this);
            loader.load();
        } else {
            observeViewSize();
        }

        // Layout direction is only settable from API 17. The whole window is flipped according to
        // Utils.isRtlSupported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(Utils.isRtlSupported() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Adapter creation waits until the pager has been laid out, because the adapter needs the
     * pager's width and height as its target size. A callback with either dimension zero is
     * ignored.
     */
    private void observeViewSize() {
        LayoutWatcher.watchLayout(pager, new LayoutWatcher.SizeCallback() {

            @Override
            public void onSizeChanged(int width, int height) {
                if (width != 0 && height != 0) {
                    setupAdapter(width, height);
                }
            }
        });
    }

    /**
     * If no bucket matches imgListDir, photos stays null and the pager has no adapter. The guards
     * in share, edit, delete and updateEditorEnabled then return without acting.
     */
    private void setupAdapter(int width, int height) {
        BucketLoader loader = BucketLoader.getInstance(this);
        GalleryUtil.BucketInfo info = loader.findBucket(imgListDir);
        if (info != null) {
            photos = info.photos;
            index = getIntent().getIntExtra("index", 1);
            adapter = new PhotoBrowseAdapter(this, photos);
            adapter.setTargetSize(width, height);
            // The start position is given to the adapter before it is attached, and the pager is
            // then moved there. The adapter is also registered as a page-change listener so it
            // hears page moves alongside this activity.
            adapter.setPendingPosition(index);
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(adapter);
            pager.setCurrentItem(index);
            // Touch-state callbacks, which toggle the toolbar, begin only once an adapter is
            // attached.
            pager.setDispatchListener(this);
        }
        // Runs even when no bucket matched; with photos null the call changes nothing.
        updateEditorEnabled(index);
    }

    /**
     * Disables the editor button when the photo at index has type 2 and enables it for any other
     * type. A null list or an out-of-range index leaves the button unchanged; for example, with 5
     * photos, index 5 fails size() > index.
     */
    public void updateEditorEnabled(int index) {
        if (photos != null && photos.size() > index && index >= 0) {
            final PhotoInfo info = photos.get(index);
            if (info != null && info.getType() == 2) {
                editorLayout.setEnabled(false);
            } else {
                editorLayout.setEnabled(true);
            }
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        lastScrollPosition = position;
        // The counter reads index plus one over the total, so index 0 of 12 photos shows "1/12".
        positionText.setText((index + 1) + "/" + photos.size());
    }


    @Override
    public void onPageSelected(int position) {
        // Each page selection updates index and re-evaluates the editor button for the newly shown
        // photo.
        index = position;
        updateEditorEnabled(index);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only a drag that reaches IDLE without passing through SETTLING enters this branch.
        // lastScrollPosition then tells whether the drag ended on the first page (0) or on the
        // last page (size - 1).
        if (pageScrollState == ViewPager.SCROLL_STATE_DRAGGING
                && state == ViewPager.SCROLL_STATE_IDLE) {
            // toast移动到最后或者最前
            if (lastScrollPosition == 0) {
                Toast.makeText(
                        BrowseImgActivity.this,
                        getResources().getString(
                                R.string.gallery_browse_img_last),
                        Toast.LENGTH_SHORT).show();
            } else if (lastScrollPosition == photos.size() - 1) {
                Toast.makeText(
                        BrowseImgActivity.this,
                        getResources().getString(
                                R.string.gallery_browse_img_last),
                        Toast.LENGTH_SHORT).show();
            }

        }
        // Saved after the check so the next state change is compared with this one.
        pageScrollState = state;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.gallery.imgbrowse.BrowseImgActivity");

        super.onResume();
        if (adapter != null) {
            // Each time the browser comes back to the foreground, the adapter is told to show all
            // its covers.
            adapter.showAllCovers();
        }
    }

    /**
     * Non-OK results go to the superclass. OK results carrying data are relayed to this activity's
     * caller: return types 1, 4 and 5 are forwarded unchanged with finish, and then the request
     * code may relay more.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            if (data != null) {
                int shareActivityReturnChoice = data.getIntExtra("shareActivityReturnType", 0);
                if (shareActivityReturnChoice == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("shareActivityReturnType", 1);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (shareActivityReturnChoice == 4) {
                    Intent intent = new Intent();
                    intent.putExtra("shareActivityReturnType", 4);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (shareActivityReturnChoice == 5) {
                    Intent intent = new Intent();
                    intent.putExtra("shareActivityReturnType", 5);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                // In each case "toback" is relayed only when it names a class other than this one,
                // so a target naming this activity keeps it open.
                switch (requestCode) {
                    case 0:
                        if (data.hasExtra("toback")) {
                            if (!BrowseImgActivity.this.getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                                Intent intent = new Intent();
                                intent.putExtra("toback", data.getStringExtra("toback"));
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                        break;
                    // After the "toback" check, type 5 is forwarded. Otherwise the result's data
                    // Uri and "shareImagePath" are copied into a new result and the activity
                    // closes.
                    case 101:
                        if (data.hasExtra("toback")) {
                            if (!BrowseImgActivity.this.getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                                Intent intent = new Intent();
                                intent.putExtra("toback", data.getStringExtra("toback"));
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                        if (shareActivityReturnChoice == 5) {
                            Intent intent = new Intent();
                            intent.putExtra("shareActivityReturnType", 5);
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                        }
                        Uri srcUri = data.getData();
                        String path = data.getStringExtra("shareImagePath");
                        Intent intent = new Intent();
                        intent.putExtra("shareImagePath", path);
                        intent.setData(srcUri);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    // Type 2 is relayed back to the caller, the same value returnToCamera sends.
                    case 4097:
                        if (data.hasExtra("toback")) {
                            if (!BrowseImgActivity.this.getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                                Intent it = new Intent();
                                it.putExtra("toback", data.getStringExtra("toback"));
                                setResult(RESULT_OK, it);
                                finish();
                            }
                        }
                        if (shareActivityReturnChoice == 2) {
                            // 回到拍照
                            Intent intent1 = new Intent();
                            intent1.putExtra("shareActivityReturnType", 2);
                            setResult(RESULT_OK, intent1);
                            finish();
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // All five toolbar buttons pass through ClickThrottle, so a tap it rejects is dropped
        // entirely.
        if (ClickThrottle.allowOncePerSecond()) {
            final int id = view.getId();
            if (id == R.id.iv_back) {
                finish();
            } else if (id == R.id.iv_camera) {
                returnToCamera();
            } else if (id == R.id.ibtn_delete) {
                showDeleteDialog();
            } else if (id == R.id.ibtn_editor) {
                openEditor();
            } else if (id == R.id.ibtn_share) {
                shareImage();
            }
        }
    }

    private void shareImage() {
        // Returns early when photos is null or index falls outside it; for example, index -1 after
        // every photo was deleted.
        if (index < 0 || (photos != null && index >= photos.size()) || photos == null) {
            return;
        }
        File file = new File(photos.get(index).path);
        if (!file.exists()) {
            Toast.makeText(BrowseImgActivity.this, getResources().getString(R.string.gallery_edt_tst_load_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        // The share event is tracked only after the file is confirmed to exist on disk.
        EventTracker.onEvent(getApplicationContext(), "browseImage_share_click");
        Uri.fromFile(file);
    }

    /**
     * Hands return type 2 to the caller and closes, the same result the 4097 request relays.
     */
    private void returnToCamera() {
        Intent intent = new Intent();
        intent.putExtra("shareActivityReturnType", 2);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Held in a field because the dialog's two button listeners are created before the dialog
     * exists and must dismiss it later.
     */
    Dialog deleteDialog;

    private void showDeleteDialog() {
        EventTracker.onEvent(getApplicationContext(), "browseImage_delete_click");

        deleteDialog = DialogUtil.createConfirmDialog(this, getResources().getString(R.string.gallery_dialog_delete_alter_main_text2),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (photos != null && photos.size() > 0 && (index >= 0 && index < photos.size())) {
                            if (!TextUtils.isEmpty(photos.get(index).path)) {
                                String deletePath = photos.get(index).path; // 删除的图片
                                String tag = null;
                                // tag is the path of the photo after the deleted one. At index
                                // size-2 both branches pick the same photo: with 4 photos and
                                // index 2, tag is photos[3]. Deleting the last photo leaves tag
                                // null.
                                if (index == photos.size() - 2) {
                                    // 倒数第二个，tag = last
                                    if (photos.size() - 1 >= 0) {
                                        tag = photos.get(photos.size() - 1).path;
                                    }
                                } else {
                                    if (index + 1 < photos.size()) {
                                        tag = photos.get(index + 1).path;
                                    }
                                }

                                photos.remove(index);
                                if (tag != null) {
                                    adapter.setPositionTag(tag);
                                    adapter.notifyDataSetChanged();
                                }
                                adapter.setPositionTag(deletePath);
                                adapter.notifyDataSetChanged();
                                // Keeps index inside the shrunk list. Deleting index 4 of 5 photos
                                // makes index 3, and deleting the only photo gives -1, after which
                                // the activity finishes.
                                index = Math.min(index, photos.size() - 1);
                                pager.setCurrentItem(index);
                                if (photos.size() == 0) {
                                    finish();
                                }
                                // The same path goes to both the image and video deletion helpers,
                                // because a browsed item can be either kind.
                                String[] projection = new String[]{deletePath};
                                Utils.deleteImages(BrowseImgActivity.this, projection);
                                Utils.deleteVideos(BrowseImgActivity.this, projection);

                                // Posted on the default EventBus so subscribers elsewhere learn
                                // that a photo was deleted.
                                DeleteImageEvent event = new DeleteImageEvent();
                                event.setDeleted(true);
                                EventBus.getDefault().post(event);
                                // Refreshes the editor button for whichever photo is now current;
                                // when index is -1 nothing changes.
                                updateEditorEnabled(index);
                                if (deleteDialog != null)
                                    deleteDialog.dismiss();
                            }
                        }
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteDialog != null)
                            deleteDialog.dismiss();
                    }
                });
        // If show throws, the exception is printed and the activity keeps running.
        try {
            deleteDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The click is tracked before the index guard. Only when the activity was launched with
     * photoEvent, fromMkCamera or goToSticker does it post a StyleChangeEvent with Style.SINGLE
     * and the current photo, then close; otherwise nothing further happens.
     */
    private void openEditor() {
        EventTracker.onEvent(getApplicationContext(), "browseImage_edit_click");
        if (index < 0 || (photos != null && index >= photos.size()) || photos == null) {
            return;
        }
        Uri srcUri = Uri.fromFile(new File(photos.get(index).path));
        if (photoEvent || fromMkCamera || goToSticker) {
            EventBus.getDefault().post(new StyleChangeEvent(Style.SINGLE, photos.get(index)));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Adapter resources are released when the activity is destroyed; onPause asks it only
            // to pause.
            adapter.releaseAll();
        }
    }

    /**
     * While the pager reports a touch, all six toolbar controls are disabled so taps during a
     * swipe do nothing. On release, the four icon buttons come back, and the editor controls
     * return only when the current photo is not a video.
     */
    @Override
    public void onTouchStateChanged(boolean touching) {
        if (touching) {
            Log.e("tp", "viewpager onTouch");
            backView.setEnabled(false);
            cameraView.setEnabled(false);
            deleteButton.setEnabled(false);
            shareButton.setEnabled(false);
            editorLayout.setEnabled(false);
            editorView.setEnabled(false);
        } else {
            Log.e("tp", "viewpager not onTouch");
            backView.setEnabled(true);
            cameraView.setEnabled(true);
            deleteButton.setEnabled(true);
            shareButton.setEnabled(true);
            if (photos != null && index >= 0 && photos.size() > index) {
                if (!photos.get(index).isVideo()) {
                    editorLayout.setEnabled(true);
                    editorView.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onBucketsLoaded(BucketLoader loader) {
        // Continues the setup that initViews deferred until the loader had buckets.
        observeViewSize();
    }

    /**
     * Only request code 10 is handled. A grant runs initViews. A denial for which the system would
     * still show a rationale brings dialog 2 to ask again; otherwise dialog 4 points to app
     * settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initViews();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionDialog(2);
                } else {
                    showPermissionDialog(4);
                }
                break;
            default:
                break;
        }
    }

    /**
     * type selects text and buttons. Types 1 and 2 hide cancel, and confirm re-requests camera or
     * storage permission. Types 3 and 4 keep cancel, which closes the activity, and confirm opens
     * app settings. Because the dialog is not cancelable, back and outside taps do not dismiss it.
     */
    private void showPermissionDialog(final int type) {
        final Dialog dialog = DialogUtil.createAlertDialog(this, null, null, null);
        dialog.setCancelable(false);
        TextView mainText, confirmText, cancelText;
        mainText = (TextView) dialog.findViewById(R.id.alter_dialog_main_text);
        confirmText = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        cancelText = (TextView) dialog.findViewById(R.id.alter_dialog_cancel);
        dialog.setCancelable(false);
        if (type == 2) {
            mainText.setText(getString(R.string.request_storage_show_tips));
            cancelText.setVisibility(View.GONE);
        } else if (type == 1) {
            mainText.setText(R.string.request_camera_show_tips);
            cancelText.setVisibility(View.GONE);
        } else if (type == 3) {
            mainText.setText(R.string.request_setting_camera_permission);
            confirmText.setText(getString(R.string.request_permission_setting));
        } else if (type == 4) {
            mainText.setText(R.string.request_setting_storage_permission);
            confirmText.setText(getString(R.string.request_permission_setting));
        }

        confirmText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == 1) {
                    PermissionUtil.requestCameraPermission(BrowseImgActivity.this);
                } else if (type == 2) {
                    PermissionUtil.requestStoragePermission(BrowseImgActivity.this);
                } else if (type == 4 ||
                        type == 3) {
                    openAppSettings(BrowseImgActivity.this);
                }
                dialog.dismiss();
            }
        });
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From API 9 this uses the application-details settings action for this package; API 8 and
     * below target the settings class directly. NEW_TASK lets the settings screen start in a task
     * of its own.
     */
    private void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            // Mirrors onResume: the adapter is paused while the activity is in the background.
            adapter.pauseAll();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish in this class, including relayed results, uses no enter animation and
        // gallery_push_out as the exit animation.
        overridePendingTransition(0, R.anim.gallery_push_out);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.gallery.imgbrowse.BrowseImgActivity");
        super.onStart();
    }

}
