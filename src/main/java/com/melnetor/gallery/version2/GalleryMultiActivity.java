/*
 * Runs a multi-select photo picking screen. It takes the GalleryConfig stored under the intent's
 * "uniquekey" extra, or builds a default one, and inflates a configurable layout. GalleryLayoutEx
 * shows either the bucket list or one bucket's photos, fed by BucketLoader callbacks into
 * onBucketsLoaded. Grid actions arrive as EventBus events: PhotoClickEvent adds to or removes from
 * selectedPhotos, which drives the count text and the confirm button, and BrowseEvent opens a
 * full-screen TouchViewPager over the current bucket. Storage permission gates initGallery, which
 * can run from onCreate, onResume or the permission result and is guarded by dataReady.
 */
package com.melnetor.gallery.version2;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.gallery.BucketLoader;
import com.melnetor.gallery.GalleryConfig;
import com.melnetor.gallery.GalleryRequest;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.event.BrowseEvent;
import com.melnetor.gallery.event.CameraClickEvent;
import com.melnetor.gallery.event.DeleteImageEvent;
import com.melnetor.gallery.event.EditChangedEvent;
import com.melnetor.gallery.event.EmptyStateEvent;
import com.melnetor.gallery.event.PhotoClickEvent;
import com.melnetor.gallery.stat.EventTracker;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.imgbrowse.PhotoBrowseAdapter;
import com.melnetor.gallery.imgbrowse.TouchViewPager;
import com.melnetor.gallery.util.LayoutWatcher;
import com.melnetor.gallery.util.Utils;
import com.melnetor.gallery.widget.GalleryDelLayout;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.ui.permission.PermissionUtil;
import com.cydelor.common.utils.ToastUtil;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.gallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GalleryMultiActivity extends FragmentActivity
        implements ViewPager.OnPageChangeListener
        , View .OnClickListener, BucketLoader.OnLoadListener{
    /**
     * Style handed to GalleryLayoutEx.showBucket on every call in this class.
     */
    private Style currentStyle = Style.MULTI;
    public View backButton = null;
    public View folderButton = null;
    public TextView folderTitle = null;
    public GalleryUtil galleryUtil = null;
    /**
     * Title for the current bucket, taken from displayName in onBucketsLoaded and
     * onPhotoFolderClick, and put back into the title when the pager or the bucket list is left.
     */
    public String currentBucketName = "";
    public BitmapDrawable loadingCover = null;
    public FragmentManager fragmentManager = null;
    /**
     * True while one bucket's photos are shown, or should be shown on the next load; false while
     * the bucket list is shown. onBucketsLoaded decides what to render from it.
     */
    private boolean folderMode = false;
    private BucketLoader galleryManager = null;
    private GalleryLayoutEx galleryLayout = null;
    private GalleryDelLayout delLayout = null;
    private TouchViewPager viewPager = null;
    private String enterEdit = "edit";
    public boolean fromThirdPart = false;
    private View nullDataView = null;
    /**
     * Set at the end of initGallery so that onResume does not initialize a second time once
     * permission exists.
     */
    private boolean dataReady = false;
    private GalleryConfig config = null;
    /**
     * Key of the pending GalleryConfig in GalleryRequest; the entry is removed under the same key
     * in onDestroy.
     */
    private long uniqueKey = 0;
    private RelativeLayout rootLayout = null;
    private ViewGroup viewPagerParent = null;
    private TextView pageNumberText = null;
    private TextView selectNumText = null;
    private TextView countText = null;
    private View confirmButton = null;
    private View browseLayout = null;
    private View browseExtraButton = null;
    private View browseConfirmButton = null;
    /**
     * Ids of the configured layout. Its fields are used as view ids under the names they have, for
     * example marginTop for the back button and paddingY for the confirm button.
     */
    private GalleryConfig.LayoutConfig viewIds = null;
    /**
     * Photos and current page of the full-screen pager. browseIndex follows onPageSelected and is
     * -1 when the opened photo was not found in the bucket.
     */
    private List<PhotoInfo> browsePhotos = null;
    public List<PhotoInfo> selectedPhotos = new ArrayList<>();
    private int browseIndex = 0;
    private int scrollState = 0;
    /**
     * Page reported by the last onPageScrolled; it is read when a drag settles to decide whether
     * to show the end-of-list toast.
     */
    private int lastScrollPosition = -1;
    private GalleryUtil.BucketInfo currentBucket = new GalleryUtil.BucketInfo();
    private List<GalleryUtil.BucketInfo> bucketList = null;
    private PhotoBrowseAdapter browseAdapter = null;
    /**
     * maxSelect caps selectedPhotos in every case. When hasSelectLimit is set, selectLimit is
     * checked first, and the confirm button needs exactly that many photos.
     */
    private int maxSelect = Integer.MAX_VALUE;
    private boolean hasSelectLimit =false;
    private int selectLimit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.gallery.version2.GalleryMultiActivity");
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);

        // A missing extra gives key 0. When no config is pending under the key, a default is built
        // that allows unlimited multi-select without video.
        uniqueKey = getIntent().getLongExtra("uniquekey", 0);
        config = GalleryRequest.getPending(uniqueKey);
        if(config == null) {
            config = new GalleryConfig();
            config.showVideo = false;
            config.allowMultiSelect = true;
            config.maxSelectCount = Integer.MAX_VALUE;
            config.columnCount = 0;
        }
        // A nonzero columnCount is taken as an exact selection count. With 3, a fourth pick is
        // refused and confirm stays off until exactly three photos are chosen.
        maxSelect = config.maxSelectCount;
        if(config.columnCount!=0){
            hasSelectLimit = true;
            selectLimit = config.columnCount;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        if(config.layoutConfig == null) { // auto assemble if not provided
            View v = inflater.inflate(R.layout.gallery_multi_content_layout, null);
            // The default layout maps its view ids onto LayoutConfig slots. initViews and onClick
            // find views only through those slots, so a custom layout must fill the same ones.
            config.layoutConfig = GalleryConfig.LayoutConfig.create()
                    .setView(v)
                    .setMargins(
                            R.id.rl_top_layout_gallery,
                            R.id.top_back,
                            R.id.top_title,
                            R.id.top_other_bucket,
                            R.id.box_ad)
                    .setSize(
                            R.id.layout_multiphotolayout,
                            R.id.two_btn_left,
                            R.id.tv_select_num,
                            R.id.two_btn_right)
                    .setDrawableRes(R.id.fm_gallerylayout)
                    .setDecoration(
                            R.id.viewpage_li,
                            R.id.fm_touchviewpager_parent,
                            R.id.top_title,
                            R.id.iv_extra,
                            R.id.fm_confirm);
        }
        viewIds = config.layoutConfig;

        // The root must be the content view before initViews runs, because initViews adds the
        // configured view to it and then looks views up by id from the activity.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.activity_gallery_snd, null);
        setContentView(rootLayout);
        initViews(inflater);

        String action = getIntent().getAction();
        // Picks started by other apps (GET_CONTENT or PICK) load with flag 1 and are tracked as
        // "thirdpart"; otherwise the configured thumbSize is used as the flag.
        if (!TextUtils.isEmpty(action)
                && (action.equals(Intent.ACTION_GET_CONTENT) || action.equals(Intent.ACTION_PICK))){
            fromThirdPart = true;
            BucketLoader.getInstance(this).setLoadFlags(1);
        }
        else{
            BucketLoader.getInstance(this).setLoadFlags(config.thumbSize);
        }
        // Without storage permission nothing loads here; onResume or the permission result for
        // request 10 calls initGallery later.
        boolean hasPermission = PermissionUtil.checkStoragePermission(this);
        if(hasPermission)
            initGallery();
    }
    protected void initGallery(){
        galleryManager = BucketLoader.getInstance(this);
        // Listeners left on the shared loader by an earlier screen are dropped before this
        // activity adds itself.
        galleryManager.clearListeners();
        // Hook for subclasses, run before the intent is read.
        onInitData();
        Uri data = getIntent().getData();
        try {
            // The optional enter_edit extra replaces the default value "edit".
            String editstr = getIntent().getStringExtra("enter_edit");
            enterEdit = editstr == null ? enterEdit : editstr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragmentManager = getSupportFragmentManager();
        // Only an intent without data shows the default title and registers for bucket loads here;
        // onResume adds the listener and loads in both cases.
        if(data == null) {
            showDefaultTitle();// init folder title
            if (galleryManager != null) {
                galleryManager.addListener(this);
            }
        }
        dataReady = true;
    }
    /**
     * Builds the screen on top of the root. The startY parent and the startX browse layout must
     * exist, because they are used without null checks.
     */
    private void initViews(LayoutInflater inflater) {
        // add main layout
        rootLayout.addView(viewIds.view, new RelativeLayout.LayoutParams(-1, -1));
        // add divider line below API 21
        if(Build.VERSION.SDK_INT < 21){
            View lineview = new View(this);
            lineview.setBackgroundColor(Color.parseColor("#d4d4d4"));
            RelativeLayout.LayoutParams lineviewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,DensityUtil.dp2px(this,0.5f));
            lineviewLp.addRule(RelativeLayout.BELOW,viewIds.marginLeft);
            rootLayout.addView(lineview,lineviewLp);
        }
        // add null view
        nullDataView = inflater.inflate(R.layout.gallery_layout_null_data, null);
        // The empty-state view fills the area below the marginLeft view and starts hidden;
        // onEnsureDataValideEvent toggles it.
        RelativeLayout.LayoutParams nullLP = new RelativeLayout.LayoutParams(-1, -1);
        nullLP.addRule(RelativeLayout.BELOW, viewIds.marginLeft);
        nullLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(nullDataView, nullLP);
        nullDataView.setVisibility(View.GONE);

        //select number text
        selectNumText = (TextView) findViewById(viewIds.heightDp);
        // With a fixed selectLimit, the hint uses the format string with that count. Otherwise a
        // single-pick cap uses the same format, and a larger cap replaces each '9' character in
        // gallery_select_1_9 with maxSelect, so a cap of 20 turns every 9 into 20.
        if(hasSelectLimit){
            String selectNumStr = String.format(getResources().getString(R.string.gallery_select_number_lint_format), String.valueOf(selectLimit));
            if(selectNumText!=null){selectNumText.setText(selectNumStr);}
        }else {
            String selectNumStr = maxSelect == 1
                    ? String.format(getResources().getString(R.string.gallery_select_number_lint_format), String.valueOf(maxSelect))
                    : getResources().getString(R.string.gallery_select_1_9).replace("9", String.valueOf(maxSelect));
            if(selectNumText!=null){selectNumText.setText(selectNumStr);}
        }
        // selected Count text
        countText = (TextView) findViewById(viewIds.paddingX);
        // Stays hidden until updateSelectedCount sees at least one selection.
        if(countText!=null){countText.setVisibility(View.GONE);}

        // confirm button
        confirmButton = findViewById(viewIds.paddingY);
        if(confirmButton != null) {
            // Confirm starts disabled because nothing is selected yet; updateSelectedCount enables
            // it later.
            confirmButton.setEnabled(false);
            confirmButton.setOnClickListener(this);
        }
        // browse layout and pager
        browseLayout = findViewById(viewIds.startX);
        pageNumberText  = (TextView) findViewById(viewIds.endX);
        viewPagerParent = (ViewGroup) findViewById(viewIds.startY);
        browseExtraButton = findViewById(viewIds.endY);
        browseConfirmButton = findViewById(viewIds.shadowRadius);
        // This button confirms the current pager photo as a MULTI pick, through onClick and
        // confirmCurrentPhoto.
        if(browseConfirmButton != null) {
            applyConfigImage(browseConfirmButton, "browseconfirmbtn");
            browseConfirmButton.setOnClickListener(this);
        }
        // The pager is created in code and placed in the startY container. This activity listens
        // for its page changes, and initBrowsePager later adds the adapter as a second listener.
        viewPager = new TouchViewPager(this);
        viewPager.setOnPageChangeListener(this);
        viewPagerParent.addView(viewPager, new ViewGroup.LayoutParams(-1,-1)); // 添加ViewPager
        // delete layout
        browseLayout.setVisibility(View.GONE);
        // delLayout receives selectedPhotos after every MULTI pick. It and galleryLayout are
        // attached only when their container ids exist in the layout.
        delLayout = new GalleryDelLayout(this);
        ViewGroup lineParent = (ViewGroup) findViewById(viewIds.widthDp);
        if(lineParent != null) {
            lineParent.addView(delLayout, new ViewGroup.LayoutParams(-1, -1));
        }
        // gallery layout ex
        galleryLayout = new GalleryLayoutEx(this);
        // galleryLayout gets the whole config before it is attached.
        galleryLayout.setProperty(config);
        ViewGroup layoutParent = (ViewGroup) findViewById(viewIds.drawableRes);
        if(layoutParent != null) {
            layoutParent.addView(galleryLayout, new ViewGroup.LayoutParams(-1, -1));
        }
        // cover image
        loadingCover = (BitmapDrawable) getResources().getDrawable(R.drawable.gallery_image_loding_cover);
        galleryUtil = GalleryUtil.getInstance(getApplicationContext());

        backButton = findViewById(viewIds.marginTop);
        applyConfigImage(backButton, "gallerybackicon");
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        folderButton = findViewById(viewIds.marginBottom);
        applyConfigImage(folderButton, "galleryfoldericon");
        if(Build.VERSION.SDK_INT >= 21 && backButton != null && folderButton != null)
        {
            backButton.setBackgroundResource(R.drawable.commonui_ripple_round_bg);
            folderButton.setBackgroundResource(R.drawable.commonui_ripple_round_bg);
        }
        folderTitle = (TextView) findViewById(viewIds.marginRight);
    }

    /**
     * Applies the resource of the config action stored under actionKey: an image for an ImageView,
     * a string for a TextView, a background for any other view. It returns true only when
     * something was set, and showBrowse uses that result to decide whether the extra button
     * appears.
     */
    private boolean applyConfigImage(View view, String actionKey) {
        if(config != null) {
            GalleryConfig.PendingAction act = config.pendingActions.get(actionKey);
            if (act != null && act.resId != 0 && view != null) {
                if (view instanceof ImageView)
                    ((ImageView) view).setImageResource(act.resId);
                else if (view instanceof TextView)
                    ((TextView) view).setText(act.resId);
                else
                    view.setBackgroundResource(act.resId);
                return true;
            }
        }
        return false;
    }
    /**
     * Runs the Runnable of the config action stored under actionKey, if there is one. A true
     * result tells onClick to skip its built-in behaviour, so a config can replace how the back,
     * folder and extra buttons act.
     */
    private boolean runConfigAction(String actionKey) {
        if(config != null) {
            GalleryConfig.PendingAction act = config.pendingActions.get(actionKey);
            if (act != null && act.action != null) {
                act.action.run();
                return true;
            }
        }
        return false;
    }

    public void onInitData() {
        // Override in derived class
    }
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.gallery.version2.GalleryMultiActivity");
        super.onResume();
        // Only WRITE_EXTERNAL_STORAGE is checked here, and dataReady prevents a second initGallery
        // after onCreate or the permission result already ran it.
        boolean hasPermission = PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(hasPermission && !dataReady)
            initGallery();
        // The listener removed in onPause is added back and buckets reload on every resume, so
        // coming back from the camera or the picker refreshes the grid.
        if(galleryManager!=null) {
            galleryManager.addListener(this);
            galleryManager.load();
        }
        EventTracker.track(getApplicationContext(),"gallery_onresume");
        // If the pager was ever opened, its adapter shows its covers again after a pause.
        if(browseAdapter != null)
            browseAdapter.showAllCovers();
    }

    /**
     * Tracks id with a "from" attribute that tells whether another app started the pick.
     */
    protected void trackEvent(String id) {
        String from = fromThirdPart ? "thirdpart" : "homepage";
        EventTracker.track(getApplicationContext(),id,"from", from);
    }


    @Override
    protected void onPause() {
        if (galleryManager!=null) {
            galleryManager.removeListener(this);
        }
        // The state is saved from galleryLayout: any type other than 2 counts as folderMode, so
        // the next onBucketsLoaded after a resume redraws the same view.
        folderMode = galleryLayout == null || galleryLayout.getType() != 2;
        super.onPause();
        if(browseAdapter != null)
            browseAdapter.pauseAll();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == viewIds.marginTop) {
            if(!runConfigAction("gallerybackicon"))
                handleBack(true);
        } else if (id == viewIds.marginBottom) {
            if(!runConfigAction("galleryfoldericon"))
                toggleFolderMode();
        } else if(id == viewIds.shadowRadius){
            confirmCurrentPhoto();
        } else if(id == viewIds.paddingY){
            launchPicker();
        } else if(id == viewIds.endY) {
            if(!runConfigAction("browseextrabtn"))
                onExtraButtonClick();
        }
    }
    protected void confirmCurrentPhoto() {
        // Does nothing when the pager has no valid current page, for example an index of -1 for a
        // photo missing from the bucket.
        if (browsePhotos != null && browseIndex >= 0 && browseIndex < browsePhotos.size())
            onPhotoEvent(new PhotoClickEvent(Style.MULTI, browsePhotos.get(browseIndex)));
    }
    protected void launchPicker() {
        // The config's intentFactory builds the follow-up intent from selectedPhotos; with no
        // factory, or when it returns null, the activity just finishes.
        Intent returnIntent = null;
        if(config != null && config.intentFactory != null)
            returnIntent = config.intentFactory.createIntent(selectedPhotos);
        if(returnIntent == null) {
            finish(); // fall back
        } else {
            // A random code in 0..32767 (2^15 = 32768 values) is drawn only while requestCode is
            // unset or equals 258, the camera code, so onActivityResult never treats the result as
            // a capture. Once drawn, the code is reused by later launches.
            int num = 258;
            while (requestCode == -1 || requestCode == num)
                requestCode = new Random().nextInt((int) Math.pow(2, 15)); // between 0~32767
            startActivityForResult(returnIntent,requestCode);
        }
    }
    protected void onExtraButtonClick() {
        // reserved
    }

    protected void toggleFolderMode() {
        EventTracker.track(getApplicationContext(),"edit_selectpage_file_click");
        // folderMode true means one bucket is shown, so the click reloads the data and switches to
        // the bucket list. The list appears only if buckets were loaded before.
        if (folderMode) {
            if(galleryManager!=null) galleryManager.load();//点击更新数据
            if(folderTitle!=null) folderTitle.setText(R.string.gallery_selbucket);//设置文件夹名称
            folderMode = false;
            if (bucketList != null) {//显示所有文件夹
                galleryLayout.showBucketList(bucketList);
            }
        } else {
            // The other direction returns to the current bucket's photos under its name.
            if(folderTitle!=null)
                folderTitle.setText(currentBucketName);//设置文件夹名称
            folderMode = true;
            if (currentBucket != null) {     //显示单个文件夹照片
                galleryLayout.showBucket(currentStyle, currentBucket, this);
            }
        }
    }
    @Override
    public void onBackPressed(){
        // The hardware back key runs the same steps as the back button, but it is not tracked as a
        // button click.
        handleBack(false);
    }
    private void handleBack(boolean bViaButton){
        // Back steps out one level at a time. An open pager is closed first and its pages paused,
        // which restores the grid, the title and the folder button.
        if(browseLayout !=null && browseLayout.getVisibility() == View.VISIBLE) {
            if(pageNumberText!=null)
                pageNumberText.setVisibility(View.GONE);
            galleryLayout.setVisibility(View.VISIBLE);
            browseLayout.setVisibility(View.GONE);
            if(browseAdapter != null)
                browseAdapter.pauseAll();
            if(folderTitle!=null) {
                folderTitle.setVisibility(View.VISIBLE);
                folderTitle.setText(currentBucketName);
            }
            if(browseExtraButton != null)
                browseExtraButton.setVisibility(View.GONE);
            if(folderButton != null)
                folderButton.setVisibility(View.VISIBLE);
        }
        else {
            trackEvent("gallery_backpressed");
            // Type 2 is left by showing the current bucket again; any other state ends the
            // activity with RESULT_OK.
            if (galleryLayout != null && galleryLayout.getType() == 2) {
                galleryLayout.showBucket(currentStyle, currentBucket, this);
                if(folderTitle!=null)
                    folderTitle.setText(currentBucketName);
                folderMode = true;
            } else {
                if(bViaButton)
                    EventTracker.track(getApplicationContext(),"edit_selectpage_back_click");
                setResult(RESULT_OK);
                finish();
            }
            EventCollector.onEvent(this, "gallery_click_back");
        }
    }
    @Subscribe
    public void onToCameraEvent(CameraClickEvent e) {
        // A camera click from the grid arrives as an event and starts a capture.
        onCameraClick();
    }
    protected void onCameraClick(){
        trackEvent("gallery_camerabtn_click");
        openCameraCapture();
    }
    @Subscribe
    public void onPhotoEvent(PhotoClickEvent e) {
        PhotoInfo photoInfo = e.getPhoto();
        // MULTI adds the photo and DEL removes it and refreshes the grid. A refused add shows a
        // toast built from gallery_limit_nine_pictures with each '9' replaced by the limit.
        switch (e.getStyle()) {
            case MULTI:
                // The exact selectLimit is checked before maxSelect; with selectLimit 3 and three
                // photos already chosen, the toast shows 3 and nothing is added.
                if(hasSelectLimit && selectedPhotos.size()>=selectLimit) {
                    ToastUtil.show(this, getResources().getString(R.string.gallery_limit_nine_pictures).replace("9",String.valueOf(selectLimit)));
                    break;
                }
                if (selectedPhotos.size() >= maxSelect) {
                    ToastUtil.show(this, getResources().getString(R.string.gallery_limit_nine_pictures).replace("9",String.valueOf(maxSelect)));
                }
                else {
                    selectedPhotos.add(photoInfo);
                    // delLayout gets the updated list after each add; the DEL branch below only
                    // refreshes the grid.
                    if(delLayout!=null) delLayout.setPhotos(selectedPhotos);
                    updateSelectedCount();
                }
                break;
            case DEL:
                if (selectedPhotos.contains(photoInfo)) {
                    selectedPhotos.remove(photoInfo);
                }
                if(galleryLayout!=null) galleryLayout.refreshGrid(1);
                updateSelectedCount();
                break;
            default:
                break;
        }
    }
    private void updateSelectedCount() {
        // The count text hides at zero. When a limit is set, the confirm button needs exactly
        // selectLimit photos (2 of 3 keeps it off); otherwise it needs at least one.
        int count = selectedPhotos.size();
        if(countText!=null) {
            countText.setVisibility(count == 0 ? View.GONE: View.VISIBLE);
            countText.setText(""+count);
        }
        if(confirmButton!=null) {
            if(hasSelectLimit)
                confirmButton.setEnabled(count == selectLimit);
            else
                confirmButton.setEnabled(count > 0);
        }
    }

    @Subscribe
    public void onBrowseEvent(BrowseEvent e) {
        showBrowse(e.getPhoto());
        trackEvent("gallery_browsebtn_click");
    }

    /**
     * Opens the full-screen pager at photo. It hides the folder button, shows the browse layout,
     * and shows the extra button only when the config gives it an image. Building the pager waits
     * until the pager has a size, because the adapter needs the target width and height.
     */
    protected void showBrowse(final PhotoInfo photo) {
        if (folderButton != null)
            folderButton.setVisibility(View.GONE);
        if(browseLayout != null)
            browseLayout.setVisibility(View.VISIBLE);
        if(browseExtraButton != null && applyConfigImage(browseExtraButton, "browseextrabtn")) {
            browseExtraButton.setVisibility(View.VISIBLE);
            browseExtraButton.bringToFront();
            browseExtraButton.setOnClickListener(this);
        }
        if(browseConfirmButton != null) {
            browseConfirmButton.setVisibility(View.VISIBLE);
            browseConfirmButton.bringToFront();
        }
        LayoutWatcher.watchLayout(viewPager, new LayoutWatcher.SizeCallback() {
            @Override
            public void onSizeChanged(int w, int h) {
                // Reports with a zero width or height are ignored, so the pager is built only once
                // layout gives real dimensions.
                if (w != 0 && h != 0)
                    initBrowsePager(photo, w, h);
            }
        });
    }
    private void initBrowsePager( PhotoInfo photo, int w, int h) {
        // When no bucket is current, one is looked up by the photo's height field as it stands.
        if (currentBucket == null) {
            currentBucket = galleryManager.findBucket(photo.height);
        }
        if(currentBucket != null) {
            if (currentBucket != null) {
                // The pager shows the whole current bucket and opens at the clicked photo: index 4
                // of 20 photos gives the label 5/20, and a photo that is not found gives index -1
                // and the label 0/20.
                browsePhotos = currentBucket.photos;
                browseIndex = indexOfPhoto(photo);
                if(pageNumberText!=null) {
                    pageNumberText.setVisibility(View.VISIBLE);
                    pageNumberText.setText((browseIndex + 1) + "/" + currentBucket.photos.size());
                }
                // An earlier adapter is unhooked and released before the new one replaces it, so
                // it stops receiving page changes.
                if (browseAdapter != null) {
                    viewPager.removeOnPageChangeListener(browseAdapter);
                    browseAdapter.releaseAll();
                }
                browseAdapter = new PhotoBrowseAdapter(this, browsePhotos);
                browseAdapter.setTargetSize(w, h);
                // The pending position is set before setAdapter and setCurrentItem, so the adapter
                // knows which page opens first.
                browseAdapter.setPendingPosition(browseIndex);
                viewPager.setAdapter(browseAdapter);
                viewPager.addOnPageChangeListener(browseAdapter);
                viewPager.setCurrentItem(browseIndex);
                // While a touch is in progress, the back and extra buttons are disabled. Browse
                // confirm is enabled only when no touch is active and a valid current photo exists
                // that is not a video, because the whole OR chain is the condition of the ternary.
                viewPager.setDispatchListener(new TouchViewPager.DispatchListener() {
                    @Override
                    public void onTouchStateChanged(boolean isTouchStart) {
                        if(backButton != null) backButton.setEnabled(!isTouchStart);
                        if(browseExtraButton != null) browseExtraButton.setEnabled(!isTouchStart);
                        if(browseConfirmButton != null) browseConfirmButton.setEnabled(isTouchStart ||
                                browsePhotos == null || browseIndex < 0 || browsePhotos.size() <= browseIndex
                                || browsePhotos.get(browseIndex).isVideo() ? false : true);
                    }
                });
            }
            // Applies the type-based confirm rule to the page that was opened.
            updateConfirmEnabled(browseIndex);
        }
    }

    /**
     * Finds info with List.indexOf, so equals decides a match, in the current bucket or in a
     * bucket looked up by its height field. Returns -1 when the loader is not set up, info is null
     * or nothing matches.
     */
    public int indexOfPhoto(PhotoInfo info) {
        int index = -1;
        if (galleryManager != null && info != null) {
            GalleryUtil.BucketInfo bi = currentBucket;
            if (bi == null) {
                bi = galleryManager.findBucket(info.height);
            }
            if (bi != null && bi.photos != null) {
                index = bi.photos.indexOf(info);
            }
        }
        return index;
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onModeEvent(EditChangedEvent e){
        if(galleryLayout!=null) {
            galleryLayout.setDeleteButtonState(e.isEditing(), e.isSingle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onDeleteImageEvent(DeleteImageEvent e) {
        if (e != null) {
            // Each path is handed to both the image deletion and the video deletion; afterwards a
            // configured gallerydeletebtn action runs unless the pager is open.
            String[] ids = e.getPaths();
            if(ids != null && ids.length > 0) {
                Utils.deleteImages(this,ids);
                Utils.deleteVideos(this,ids);
            }
            // When the pager is open, or there is no browse layout, handling ends after the
            // deletion.
            if(browseLayout == null || browseLayout.getVisibility() == View.VISIBLE)
                return;
            if(config != null) {
                GalleryConfig.PendingAction act = config.pendingActions.get("gallerydeletebtn");
                if (act != null && act.action != null){
                    act.action.run();
                    return;
                }
            }
        }
    }

    /**
     * Disables browse confirm when the photo at curPosition has type 2 and enables it for any
     * other type; out-of-range positions, including -1, leave the button unchanged.
     */
    public void updateConfirmEnabled(int curPosition) {
        if (browsePhotos != null && browsePhotos.size() > curPosition && curPosition>=0) {
            PhotoInfo curPhotoInfo = browsePhotos.get(curPosition);
            if (curPhotoInfo != null && curPhotoInfo.getType() == 2) {
                if(browseConfirmButton!=null)
                    browseConfirmButton.setEnabled(false);
            } else {
                if (browseConfirmButton != null)
                    browseConfirmButton.setEnabled(true);
            }
        }
    }

    protected void showDefaultTitle() {
        // Setting folderMode makes the first onBucketsLoaded show a bucket's photos rather than
        // the bucket list.
        folderMode = true;
        if(folderTitle!=null)
            folderTitle.setText(currentBucketName);
        if (folderButton != null) {
            folderButton.setVisibility(View.VISIBLE);
            folderButton.setOnClickListener(this);
        }
    }


    @Override
    protected void onDestroy() {
        // Ends the EventBus registration made in onCreate; the pending config is then dropped from
        // GalleryRequest under its key.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if(galleryLayout!=null)
            galleryLayout.resetSelection();
        if(browseAdapter != null)
            browseAdapter.releaseAll();
        GalleryRequest.removePending(uniqueKey);
    }

    /**
     * Request code for the picker intent from launchPicker; -1 means no code has been drawn yet.
     * Camera captures use the fixed code 258.
     */
    int requestCode = -1;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with null data are not passed to super, except a camera capture with a preset
        // output URI.
        if(resultCode == RESULT_OK){
            if(data == null && (requestCode != 258 || cameraUri == null)) { // not supported
            } else {
                // For code 258, the photo comes from cameraUri, or from the returned data URI when
                // no output URI was set. It is added through onPhotoEvent, so the same selection
                // limits apply.
                if(requestCode == 258) {
                    if(cameraUri!= null || data.getData() != null){ // camera call back
                        PhotoInfo photo = new PhotoInfo();
                        photo.uri = cameraUri != null ? cameraUri : data.getData();
                        photo.path = photo.uri.getPath();
                        onPhotoEvent(new PhotoClickEvent(Style.MULTI, photo));
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBucketsLoaded(BucketLoader sender) {
        // Takes the fresh bucket list and swaps currentBucket for its newly loaded match: an empty
        // bucket becomes the all-photos bucket, and a non-empty one is found again by bucketId. A
        // bucket whose photos list is null is kept as it is.
        bucketList = sender.getBuckets();
        if(currentBucket != null && currentBucket.photos != null){
            if (currentBucket.photos.size() == 0) {
                currentBucket = sender.findAllBucket();
            } else {
                currentBucket = sender.findBucket(currentBucket.bucketId);
            }
        }
        // When no bucket matched, an empty BucketInfo is used so that later showBucket and
        // indexOfPhoto calls still get an object.
        if (currentBucket == null ) {// data empty
            currentBucket = new GalleryUtil.BucketInfo();
        }
        if (folderMode) {
            Log.e("Layout","isShow Photo update photo");
            if(galleryLayout!=null)
                galleryLayout.showBucket(currentStyle, currentBucket, this);
            currentBucketName = currentBucket.displayName;
            // The title is updated only when the browse layout exists and is hidden, so an open
            // pager keeps its own title state.
            if(browseLayout == null || browseLayout.getVisibility() == View.VISIBLE || folderTitle == null)
                return;
            folderTitle.setText(currentBucketName);
        } else {
            galleryLayout.showBucketList(bucketList);
        }
    }
    @Subscribe
    public void onEnsureDataValideEvent(EmptyStateEvent e) {
        // Shows the empty-state view while the event reports no data.
        nullDataView.setVisibility(e.empty ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onPhotoFolderClick(GalleryUtil.BucketInfo photoFolder) {
        if(photoFolder!=null) {
            Log.d("GalleryMultiActivity", "bucketInfo=" + photoFolder.displayName + "," + photoFolder.bucketId);
            if(folderTitle!=null) {
                folderTitle.setText(photoFolder.displayName);
            }
            currentBucketName = photoFolder.displayName ;
            currentBucket = photoFolder ;
            galleryLayout.showBucket(currentStyle, currentBucket, this);
            folderMode = true;
            if(folderButton!=null) {
                folderButton.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 1 is the camera permission and request 10 is storage. A grant retries the
        // capture or runs initGallery; a denial shows a permission dialog whose kind depends on
        // whether Android suggests showing a rationale.
        switch (requestCode) {
            case 1:{
                if (grantResults.length > 0
                        && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                    openCameraCapture();
                } else if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
                    PermissionUtil.showPermissionDialog(this, 1, true);
                else
                    PermissionUtil.showPermissionDialog(this, 4, true);
                break;
            } case 10:{
                if (grantResults.length > 0
                        && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                    initGallery();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    PermissionUtil.showPermissionDialog(this, 2, true);
                else
                    PermissionUtil.showPermissionDialog(this, 5, true);
                break;
            } default:
                break;
        }
    }
    /**
     * Output URI placed in the camera intent, or null; for request 258, onActivityResult prefers
     * it to the result's data.
     */
    protected Uri cameraUri = null;
    private void openCameraCapture() {
        // Utils builds the capture intent, and its EXTRA_OUTPUT is kept so the picture can be
        // found after returning. If the launch throws, the exception is only printed and no result
        // arrives.
        Intent intent = Utils.createIntent(Utils.TYPE.CAMERA);
        cameraUri = (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            startActivityForResult(intent, 258);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The page label is refreshed from browseIndex on each scroll callback; position only
        // feeds the edge toast.
        lastScrollPosition = position;
        if(pageNumberText != null)
            pageNumberText.setText("" + (browseIndex+1) +"/" + browsePhotos.size());
    }

    @Override
    public void onPageSelected(int position) {
        // The selected page becomes browseIndex, which browse confirm reads.
        browseIndex = position;
        updateConfirmEnabled(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A drag that settles (state 1 to 0, dragging to idle) while the last scrolled position is
        // the first or the last page shows the end-of-list toast, with the same text at both ends.
        if( scrollState == 1 && state == 0){
            if(lastScrollPosition == 0){
                Toast.makeText(this,getResources().getString(R.string.gallery_browse_img_last), Toast.LENGTH_SHORT).show();
            }else if(lastScrollPosition == browsePhotos.size()-1){
                Toast.makeText(this,getResources().getString(R.string.gallery_browse_img_last), Toast.LENGTH_SHORT).show();
            }
        }
        scrollState = state;
    }
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (Build.VERSION.SDK_INT >= 24) {
            {
                Uri uri = intent.getData();
                if (uri != null && uri.getScheme().equals("file")) {
                    File file = new File(uri.getPath());
                    try {
                        uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    } catch (Exception ex) {
                        // If the data URI cannot be converted, the launch is dropped without any
                        // message.
                        return;
                    }
                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            {
                Uri uri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null && uri.getScheme().equals("file")) {
                    File file = new File(uri.getPath());
                    uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        }
        // Every launch through this override, including the camera and the picker, gets the slide
        // transition.
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.gallery.version2.GalleryMultiActivity");
        super.onStart();
    }
}
