/*
 * Runs a media gallery screen with three views: a bucket list, the photo grid of one bucket (both
 * drawn by GalleryLayoutEx), and a full-screen pager for browsing one bucket. Settings come from a
 * GalleryConfig fetched by the "uniquekey" extra, and its pendingActions entries can replace
 * button resources and click handlers by key. BucketLoader reports through onBucketsLoaded, while
 * EventBus events from child views drive browsing, folder choice, selection, deletion and picking.
 * A picked photo goes either into an intent built by config.intentFactory, whose result is relayed
 * through onActivityResult, or back to a GET_CONTENT/PICK caller as a uri. The pager callbacks,
 * the delete dialog and the confirm button all share photos and currentIndex, and inFolderMode
 * decides what each reload redraws.
 */
package com.melnetor.gallery.version2;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.melnetor.gallery.GalleryConfig.LayoutConfig;
import com.melnetor.gallery.GalleryRequest;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.GalleryUtil.BucketInfo;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.event.CameraClickEvent;
import com.melnetor.gallery.event.DeleteImageEvent;
import com.melnetor.gallery.event.EditChangedEvent;
import com.melnetor.gallery.event.EmptyStateEvent;
import com.melnetor.gallery.event.PhotoClickEvent;
import com.melnetor.gallery.event.StyleChangeEvent;
import com.melnetor.gallery.stat.EventTracker;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.imgbrowse.PhotoBrowseAdapter;
import com.melnetor.gallery.imgbrowse.TouchViewPager;
import com.melnetor.gallery.util.LayoutWatcher;
import com.melnetor.gallery.util.Utils;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.common.dialog.DialogUtil;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.ui.permission.PermissionUtil;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.gallery.R;

import java.io.File;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GalleryActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        BucketLoader.OnLoadListener {
    /**
     * Request code for camera launches; onPhotoEvent redraws its random code while it equals this
     * value, so onActivityResult can tell camera results from intentFactory results.
     */
    private static final int REQUEST_CODE_CAMERA = 0x102;

    /**
     * Passed to every layoutEx.showBucket call and never reassigned here.
     */
    private Style style = Style.SINGLE;

	public View backIcon = null;
	public View folderIcon = null;

	public TextView titleText = null;
	public GalleryUtil galleryUtil = null;
	/**
	 * Display name of the bucket whose grid is shown; handleBack and toggleBucketView put it back
	 * into the title.
	 */
	public String bucketName = "";
	public BitmapDrawable loadingCover = null;
	public FragmentManager fragmentManager = null;

	/**
	 * True when the grid of one bucket is, or should be, on screen and false for the bucket list;
	 * onBucketsLoaded and toggleBucketView branch on it.
	 */
	private boolean inFolderMode = false;
	private BucketLoader galleryManager = null;
	private GalleryLayoutEx layoutEx = null;
	private TouchViewPager viewPager = null;

	// mode for enter edit page
	private String enterEditMode = "edit";

	/**
	 * Set for GET_CONTENT/PICK launches; it picks load flag 1, tags analytics as "thirdpart" and
	 * lets onPhotoEvent return the picked uri.
	 */
	public boolean fromThirdPart = false;

	private View emptyView = null;
	/**
	 * Stops initGallery from running a second time when onResume finds the storage permission
	 * granted.
	 */
	private boolean initialized = false;
	private GalleryConfig config = null;
	/**
	 * Key of the pending GalleryConfig; defaults to 0 when the extra is absent and is released in
	 * onDestroy.
	 */
	private long uniqueKey = 0;

    private RelativeLayout rootLayout = null;
    private ViewGroup pagerContainer = null;
    private TextView pageIndicator = null;
    private View browseLayout = null;
    private View extraButton = null;
    private View deleteButton = null;
    private View shareButton = null;
    private View confirmButton = null;

	/**
	 * The int fields of this LayoutConfig hold view ids; setupViews finds views by them and
	 * onClick compares clicked ids against them.
	 */
	private LayoutConfig viewHolder = null;

    /**
     * Same list object as currentBucket.photos once initBrowser runs, so a removal in the delete
     * dialog also changes the bucket.
     */
    private List<PhotoInfo> photos = null;
    private int currentIndex = 0;
    private int scrollState = 0;
    /**
     * Last page reported by onPageScrolled; -1 until the pager scrolls.
     */
    private int scrollPosition = -1;
    // bucket for browse
    private BucketInfo currentBucket = new BucketInfo();
    private List<BucketInfo> buckets = null;
    private PhotoBrowseAdapter browseAdapter = null;
    private Dialog deleteDialog = null;
    /**
     * Created with the activity, so refreshTask runs on the thread that built it.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Start-time tracing is recorded before super.onCreate so setup time is included.
		AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.gallery.version2.GalleryActivity");
		// Registered before any view exists so no event posted during setup is missed; onDestroy
		// unregisters.
		EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
		// getLongExtra returns 0 without the extra, and a null config falls back to a default
		// GalleryConfig.
		uniqueKey = getIntent().getLongExtra("uniquekey", 0);
		config = GalleryRequest.getPending(uniqueKey);
		if (null == config) {
			config = new GalleryConfig();
		}

        LayoutInflater inflator = LayoutInflater.from(this);

		// With no caller layout, builds the default single-content layout and stores its ids in
		// LayoutConfig fields that setupViews and onClick read back.
		if (null == config.layoutConfig) {
            View contentLayout = inflator.inflate(R.layout.gallery_single_content_layout, null);
            config.layoutConfig = LayoutConfig.create().setView(contentLayout)
                    .setMargins(R.id.rl_top_layout_gallery, R.id.top_back, R.id.top_title, R.id.top_other_bucket,
                            R.id.box_ad)
                    .setDrawableRes(R.id.fm_gallerylayout)
                    .setAppearance(R.id.viewpage_li, R.id.fm_touchviewpager_parent, R.id.iv_extra, R.id.top_title,
                            R.id.ibtn_delete, R.id.ibtn_share, R.id.ibtn_editor);
			// The share area of the default layout is shown only when config.allowEdit is set.
			contentLayout.findViewById(R.id.fm_sharelayout).setVisibility(config.allowEdit ? View.VISIBLE : View.GONE);
		}

		this.viewHolder = config.layoutConfig;
        rootLayout = (RelativeLayout) inflator.inflate(R.layout.activity_gallery_snd, null);
        setContentView(rootLayout);

        setupViews(inflator);

        Intent intent = getIntent();
        String action = intent.getAction();
        // GET_CONTENT and PICK switch to picker mode with load flag 1; all other launches use
        // config.thumbSize.
        if (!TextUtils.isEmpty(action) && (action.equals(Intent.ACTION_GET_CONTENT) || action.equals(Intent.ACTION_PICK))) {
            fromThirdPart = true;
            BucketLoader.getInstance(this).setLoadFlags(1);
        } else {
            BucketLoader.getInstance(this).setLoadFlags(config.thumbSize);
        }

        // Without the permission, initGallery waits for onRequestPermissionsResult code 10 or a
        // later onResume.
        if (PermissionUtil.checkStoragePermission(GalleryActivity.this)) {
            initGallery();
        }
    }

    /**
     * Must run once before loading; it resets listeners, calls the onInitialized hook, reads
     * "enter_edit" and, only when the intent carries no data uri, enters grid mode and listens for
     * loads.
     */
    protected void initGallery() {
        galleryManager = BucketLoader.getInstance(this);
        // The loader comes from getInstance, so listeners left by earlier activity instances are
        // dropped before this one is added.
        galleryManager.clearListeners();
		onInitialized();

        Intent intent = getIntent();
        Uri uri = intent.getData();
        try {
        	String str = getIntent().getStringExtra("enter_edit");
        	// A missing "enter_edit" extra keeps the default "edit".
        	enterEditMode = str == null ? enterEditMode : str;
        } catch (Exception e) {
        	e.printStackTrace();
        }
        fragmentManager = getSupportFragmentManager();

        // With a data uri no listener is added here, though onResume still adds one.
        if (uri == null) {
            this.showBucketList();
            if (null != galleryManager) {
                galleryManager.addListener(this);
            }
        }

        initialized = true;
    }

    private void setupViews(LayoutInflater inflator) {
        // -1 is MATCH_PARENT for both width and height.
        rootLayout.addView(viewHolder.view, new RelativeLayout.LayoutParams(-1, -1));
        // Below API 21 a 0.5dp grey divider is placed under the view whose id is
        // viewHolder.marginLeft.
        if (android.os.Build.VERSION.SDK_INT < 21) {
        	View view = new View(this);
        	view.setBackgroundColor(Color.parseColor("#d4d4d4"));
        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, DensityUtil.dp2px(this, 0.5f));
        	params.addRule(RelativeLayout.BELOW, viewHolder.marginLeft);
        	rootLayout.addView(view, params);
        }

        // The empty-state view sits below that same view and stays hidden until an EmptyStateEvent
        // says the data is empty.
        emptyView = inflator.inflate(R.layout.gallery_layout_null_data, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        params.addRule(RelativeLayout.BELOW, viewHolder.marginLeft);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(emptyView, params);

        emptyView.setVisibility(View.GONE);

        browseLayout = findViewById(viewHolder.startX);
        pageIndicator = (TextView) findViewById(viewHolder.endX);
        pagerContainer = (ViewGroup) findViewById(viewHolder.startY);
        extraButton = findViewById(viewHolder.endY);

		deleteButton = findViewById(viewHolder.radius);
		// Each button may first get its image, text or background from the config entry with the
		// given key.
		applyConfigResource(deleteButton, "browsedeletebtn");
		if (null != deleteButton) {
			deleteButton.setOnClickListener(this);
		}
		shareButton = findViewById(viewHolder.strokeWidth);
		applyConfigResource(shareButton, "browsesharebtn");
		if (null != shareButton) {
			// The share button follows config.allowEdit, like the share area in onCreate.
			shareButton.setVisibility(config.allowEdit ? View.VISIBLE : View.GONE);
			shareButton.setOnClickListener(this);
		}
		confirmButton = findViewById(viewHolder.elevation);
		applyConfigResource(confirmButton, "browseconfirmbtn");
		if (null != confirmButton) {
			confirmButton.setOnClickListener(this);
		}

        // The pager is built in code and fills pagerContainer; the browse layout stays hidden
        // until a photo is clicked.
        viewPager = new TouchViewPager(this);
        viewPager.setOnPageChangeListener(this);

        pagerContainer.addView(viewPager, new ViewGroup.LayoutParams(-1, -1));
        browseLayout.setVisibility(View.GONE);

		// The grid/list view is added only if a view with id viewHolder.drawableRes exists.
		layoutEx = new GalleryLayoutEx(this);
		layoutEx.setProperty(config);
		android.view.ViewGroup fm_gallerylayout = (ViewGroup) this.findViewById(viewHolder.drawableRes);
		if (null != fm_gallerylayout) {
			fm_gallerylayout.addView(layoutEx, new android.view.ViewGroup.LayoutParams(-1, -1));
		}

        // The cast requires this drawable resource to be a bitmap.
        loadingCover = (BitmapDrawable) getResources().getDrawable(R.drawable.gallery_image_loding_cover);
        galleryUtil = GalleryUtil.getInstance(getApplicationContext());

        backIcon = findViewById(viewHolder.marginTop);
        applyConfigResource(backIcon, "gallerybackicon");
		if (null != backIcon) {
			backIcon.setOnClickListener(this);
		}
        folderIcon = findViewById(viewHolder.marginBottom);
        applyConfigResource(folderIcon, "galleryfoldericon");
		// On API 21+ both icons get the ripple background, and only when both were found.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			if (backIcon != null && folderIcon != null) {
				backIcon.setBackgroundResource(R.drawable.commonui_ripple_round_bg);
				folderIcon.setBackgroundResource(R.drawable.commonui_ripple_round_bg);
			}
		}

		titleText = (TextView) findViewById(viewHolder.marginRight);
    }

	/**
	 * Looks up the pendingActions entry for key; with a non-zero resId and a view, sets an
	 * ImageView's image, a TextView's text or any other view's background. It returns true only
	 * when something was applied, which is how showBrowser decides whether the extra button
	 * appears.
	 */
	private boolean applyConfigResource(View view, String key) {
		if (null != config && null != config.pendingActions.get(key)) {
			int resId = config.pendingActions.get(key).resId;
			if (0 != resId && null != view) {
				if (view instanceof ImageView) {
					((ImageView) view).setImageResource(resId);
				} else if (view instanceof TextView) {
					((TextView) view).setText(resId);
				} else {
					view.setBackgroundResource(resId);
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * Runs the Runnable of the pendingActions entry for key and returns true only if one existed,
	 * so onClick performs its default only when no action is configured.
	 */
	private boolean runConfigAction(String key) {
		if (null != config && null != config.pendingActions.get(key)) {
			Runnable action = config.pendingActions.get(key).action;
			if (null != action) {
				action.run();
				return true;
			}
		}
		return false;
	}

    /**
     * Empty hook that initGallery calls after clearing loader listeners and before reading the
     * intent.
     */
    public void onInitialized() {

    }

    @Override
    protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.gallery.version2.GalleryActivity");
        super.onResume();
        // Covers the case where storage permission was granted while the activity was paused.
        if (PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !initialized) {
            initGallery();
        }
        // onPause removes the listener, so each resume re-adds it and reloads to pick up changes
        // made elsewhere.
        if (null != galleryManager) {
            galleryManager.addListener(this);
            galleryManager.load();
        }

        EventTracker.logEvent(getApplicationContext(), "gallery_onresume");
        if (null != browseAdapter) {
            browseAdapter.showAllCovers();
        }
    }

    /**
     * Logs the event with "from" set to "thirdpart" or "homepage".
     */
    protected void logGalleryEvent(String name) {
        String from = fromThirdPart ? "thirdpart" : "homepage";
        EventTracker.logEvent(getApplicationContext(), name, "from", from);
    }

    @Override
    protected void onPause() {
        if (null != galleryManager) {
            galleryManager.removeListener(this);
        }
        // Unless layoutEx reports type 2, the next onBucketsLoaded after resuming redraws a bucket
        // grid, not the list.
        inFolderMode = (layoutEx == null) || (layoutEx.getType() != 2);
        super.onPause();

        if (null != browseAdapter) {
            browseAdapter.pauseAll();
        }
    }

	@Override
	public void onClick(View view) {
		// Each branch tries the configured action for its key first and falls back to the built-in
		// behaviour.
		int id = view.getId();
		if (id == viewHolder.marginTop) {
			if (!runConfigAction("gallerybackicon")) {
				handleBack(true);
			}
		} else if (id == viewHolder.radius) {
			if (!runConfigAction("browsedeletebtn")) {
				showDeleteDialog();
			}
		} else if (id == viewHolder.strokeWidth) {
			// The share branch acts only when currentIndex points at a photo with a non-empty
			// path.
			if (null != this.photos && this.photos.size() > 0
					&& (currentIndex >= 0 && currentIndex < this.photos.size())
					&& !TextUtils.isEmpty(this.photos.get(this.currentIndex).path)) {
				if (null != config && null != config.intentFactory) {
					config.intentFactory.createIntent(this.photos.get(this.currentIndex));
				}
				// When a configured share action ran, the activity closes.
				if (!runConfigAction("browsesharebtn")) {
					showShareButton();
				} else {
					finish();
				}
			}
		} else if (id == viewHolder.elevation) {
			if (!runConfigAction("browseconfirmbtn")) {
				confirmSelection();
			}
		} else if (id == viewHolder.marginBottom) {
			if (!runConfigAction("galleryfoldericon")) {
				this.toggleBucketView();
			}
		} else if (id == viewHolder.endY) {
			// A configured extra action closes the activity; otherwise subclasses handle it
			// through onExtraAction.
			if (runConfigAction("browseextrabtn")) {
				finish();
			} else {
				onExtraAction();
			}
		}
	}

	protected void onExtraAction() {
	}

    /**
     * Switches between grid and bucket list. From the grid it reloads and shows cached buckets at
     * once; with inFolderMode now false, the later onBucketsLoaded redraws the list again.
     */
    protected void toggleBucketView() {
		EventTracker.logEvent(getApplicationContext(), "edit_selectpage_file_click");
		layoutEx.dismissDeleteIfSingle();
        if (inFolderMode) {
            if (null != galleryManager) {
                galleryManager.load();
            }
            if (titleText != null) {
                titleText.setText(R.string.gallery_selbucket);
            }
            inFolderMode = false;
            if (null != buckets) {
				layoutEx.showBucketList(buckets);
			}
        } else {
			if (titleText != null) {
				titleText.setText(bucketName);
			}
			inFolderMode = true;
			if (null != currentBucket) {
				// currentBucket is never null after onBucketsLoaded, which replaces null with an
				// empty BucketInfo.
				layoutEx.showBucket(style, currentBucket, this);
			}
        }
    }

	/**
	 * Treats the browsed photo as picked by calling onPhotoEvent directly rather than through the
	 * event bus.
	 */
	protected void confirmSelection() {
		if (confirmButton != null) {
			confirmButton.setVisibility(View.VISIBLE);
		}
        if (null != this.photos && this.photos.size() > 0
                && (currentIndex >= 0 && currentIndex < this.photos.size())
                && !TextUtils.isEmpty(this.photos.get(this.currentIndex).path)) {
            onPhotoEvent(new StyleChangeEvent(Style.SINGLE, this.photos.get(this.currentIndex)));
        }
	}

	protected void showShareButton() {
		if (shareButton != null) {
			shareButton.setVisibility(View.VISIBLE);
		}
	}

	protected void showDeleteDialog() {
		EventTracker.logEvent(getApplicationContext(),"browseImage_delete_click");
		deleteDialog = DialogUtil.createConfirmDialog(GalleryActivity.this,getResources().getString(R.string.gallery_dialog_delete_alter_main_text2),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
                        // The confirm handler acts only while the browser is visible and the
                        // current index holds a photo with a path.
                        if (browseLayout != null && browseLayout.getVisibility() == View.VISIBLE) {
                            if (null == photos || photos.size() <= 0) {
                                return;
                            }
                            if (currentIndex < 0 || currentIndex >= photos.size()) {
                                return;
                            }
                            if (TextUtils.isEmpty(photos.get(currentIndex).path)) {
                                return;
                            }
                            String currentItem = photos.get(currentIndex).path;
                            String refreshADIndex = null;
                            // Picks a neighbour path to retag. With 5 photos, index 3 retags index
                            // 4 and index 1 retags index 2, while index 4, the last, retags
                            // nothing.
                            if (currentIndex == photos.size() - 2) {
                                if (photos.size() - 1 >= 0) {
                                    refreshADIndex = photos.get(photos.size() - 1).path;
                                }
                            } else if (currentIndex + 1 < photos.size()) {
                                refreshADIndex = photos.get(currentIndex + 1).path;
                            }

                            // Removing from photos shrinks the adapter's own list, so the
                            // following notifyDataSetChanged calls see the new size.
                            photos.remove(currentIndex);
                            if (null != refreshADIndex) {
                                browseAdapter.setPositionTag(refreshADIndex);
                                browseAdapter.notifyDataSetChanged();
                            }
                            browseAdapter.setPositionTag(currentItem);
                            browseAdapter.notifyDataSetChanged();
                            // Clamps the index after removal: deleting index 4 of 5 leaves min(4,
                            // 3) = 3, and deleting the only photo gives -1 and closes the browser.
                            currentIndex = Math.min(currentIndex, photos.size() - 1);
                            viewPager.setCurrentItem(currentIndex);
                            if (photos.size() == 0) {
                                handleBack(false);
                            }
                            // Files are deleted as both image and video only after the UI has been
                            // updated.
                            String[] paths = {currentItem};
                            Utils.deleteImages(GalleryActivity.this, paths);
                            Utils.deleteVideos(GalleryActivity.this, paths);

                            if (null != handler) {
                                // Removing the pending task first makes quick repeated deletes
                                // produce one reload, 400 ms after the last one.
                                handler.removeCallbacks(refreshTask);
                                handler.postDelayed(refreshTask, 400);
                            }
                            updateConfirmState(currentIndex);
                        }
                        // Confirm dismisses the dialog whether or not anything was deleted.
                        if(null != deleteDialog){
							deleteDialog.dismiss();
						}
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(null != deleteDialog){
							deleteDialog.dismiss();
						}
					}
				});
		try {
			deleteDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		handleBack(false);
	}

	/**
	 * isAction is true only for the back icon and only adds an analytics event. An open browser is
	 * closed back to the grid. Otherwise, if layoutEx does not consume the back through
	 * dismissDeleteIfSingle, type 2 returns to the current bucket's grid and any other type
	 * finishes with RESULT_OK.
	 */
	private void handleBack(boolean isAction) {
		if (browseLayout != null && browseLayout.getVisibility() == View.VISIBLE) {
			if (pageIndicator != null) {
				pageIndicator.setVisibility(View.GONE);
			}
			layoutEx.setVisibility(View.VISIBLE);
			// Closing the browser restores the title, hides the extra button and shows the folder
			// icon, reversing showBrowser.
			browseLayout.setVisibility(View.GONE);
            if (null != browseAdapter) {
                browseAdapter.pauseAll();
            }
			if (titleText != null) {
				titleText.setVisibility(View.VISIBLE);
				titleText.setText(this.bucketName);
			}
			if (null != extraButton) {
				extraButton.setVisibility(View.GONE);
			}
			if (folderIcon != null) {
				folderIcon.setVisibility(View.VISIBLE);
			}
		} else {
			logGalleryEvent("gallery_backpressed");
			if (null == layoutEx || !layoutEx.dismissDeleteIfSingle()) {
				if (null != layoutEx && layoutEx.getType() == 2) {
					layoutEx.showBucket(style, currentBucket, this);
					if (null != titleText) {
						titleText.setText(bucketName);
					}
					this.inFolderMode = true;
				} else {
					if (isAction) {
						EventTracker.logEvent(getApplicationContext(), "edit_selectpage_back_click");
					}
					this.setResult(RESULT_OK);
					finish();
				}
				EventCollector.onEvent(GalleryActivity.this, "gallery_click_back");
			}
        }
    }

	@Subscribe
	public void onToCameraEvent(CameraClickEvent event) {
		if (runConfigAction("gallerycamerabtn")) {
			finish();
		} else {
			onCameraClicked();
		}
	}

	protected void onCameraClicked() {
		logGalleryEvent("gallery_camerabtn_click");
		launchCamera();
	}

	/**
	 * With an intentFactory, the photo's intent is started for a result, or the activity finishes
	 * if the factory returns null. Without one, picker and "from_web" launches return the uri, and
	 * other launches do nothing.
	 */
	@Subscribe
	public void onPhotoEvent(StyleChangeEvent event) {
		PhotoInfo info = event.getPhotoInfo();
		if (null != config && null != config.intentFactory) {
			Intent resultIntent = config.intentFactory.createIntent(info);
			if (null != resultIntent) {
				// Draws a code in 0..32767 while it is -1 or 258; onActivityResult resets it to -1
				// once matched, so later picks draw a fresh code.
				while (requestCode == -1 || requestCode == REQUEST_CODE_CAMERA) {
					requestCode = new Random().nextInt((int) Math.pow(2, 15));
				}
				startActivityForResult(resultIntent, requestCode);
			} else {
			    finish();
            }
		} else if (fromThirdPart || getIntent().getBooleanExtra("from_web", false)) {
			Intent intent = new Intent();
			Uri uri = event.getUri();
            intent.setData(uri);
			this.setResult(RESULT_OK, intent);
			this.finish();
        }
    }

    @Subscribe
    public void onBrowseEvent(PhotoClickEvent event) {
        this.showBrowser(event.getPhotoInfo());
        logGalleryEvent("gallery_browsebtn_click");
    }

    /**
     * Shows the browse layout at once but builds the adapter only after the pager reports a
     * non-zero size, since the adapter needs its target size.
     */
    protected void showBrowser(final PhotoInfo info) {
        if (null != folderIcon) {
            folderIcon.setVisibility(View.GONE);
        }
        if (null != browseLayout) {
            browseLayout.setVisibility(View.VISIBLE);
        }
		// The extra button appears only when the config supplies a resource for "browseextrabtn".
		if (null != extraButton && applyConfigResource(extraButton, "browseextrabtn")) {
			extraButton.setVisibility(View.VISIBLE);
            extraButton.bringToFront();
            extraButton.setOnClickListener(this);
        }

		LayoutWatcher.watchLayout(viewPager, new LayoutWatcher.SizeCallback() {
            @Override
            public void onSizeChanged(int width, int height) {
				if (0 != width && 0 != height) {
					initBrowser(info, width, height);
				}
			}
		});
	}

    /**
     * Fills photos and currentIndex from the bucket, replaces the adapter and opens the page of
     * the clicked photo.
     */
    private void initBrowser(PhotoInfo info, int width, int height) {
        if (currentBucket == null) {
            // Falls back to the loader's bucket found by info.height when no bucket is set.
            currentBucket = galleryManager.findBucket(info.height);
        }
        if (currentBucket != null) {
            if (currentBucket != null) {
                photos = currentBucket.photos;
                // A photo not in the list yields -1, so the indicator would read "0/n".
                currentIndex = indexOfPhoto(info);
                if (pageIndicator != null) {
                    pageIndicator.setVisibility(View.VISIBLE);
                    pageIndicator.setText((currentIndex + 1) + "/" + currentBucket.photos.size());
                }
                if (null != browseAdapter) {
                    // Detaches the old adapter so page changes do not also reach it.
                    viewPager.removeOnPageChangeListener(browseAdapter);
                }
                browseAdapter = new PhotoBrowseAdapter(this, photos);
                browseAdapter.setTargetSize(width, height);
                browseAdapter.setPendingPosition(currentIndex);
                viewPager.setAdapter(browseAdapter);
                viewPager.addOnPageChangeListener(browseAdapter);
                viewPager.setCurrentItem(currentIndex);

                // While the pager is touched, the buttons are disabled; confirm also stays
                // disabled for videos and out-of-range indexes.
                viewPager.setDispatchListener(new TouchViewPager.DispatchListener() {
                    @Override
                    public void onTouchStateChanged(boolean touching) {
                        if (backIcon != null) {
                            backIcon.setEnabled(!touching);
                        }
                        if (extraButton != null) {
                            extraButton.setEnabled(!touching);
                        }
						if (deleteButton != null) {
							deleteButton.setEnabled(!touching);
						}
						if (shareButton != null) {
							shareButton.setEnabled(!touching);
						}
                        if (confirmButton != null) {
							confirmButton.setEnabled(!touching && null != photos && currentIndex >= 0 && photos.size() > currentIndex && !photos.get(currentIndex).isVideo());
                        }
                    }
                });
            }
            updateConfirmState(this.currentIndex);
        }
    }

    /**
     * Searches currentBucket, or else the bucket found by info.height, using List.indexOf and
     * therefore PhotoInfo.equals; returns -1 when nothing matches.
     */
    public int indexOfPhoto(PhotoInfo info) {
        if (null != galleryManager && null != info) {
            BucketInfo bucket = this.currentBucket;
            if (null != bucket || null != (bucket = galleryManager.findBucket(info.height))) {
                if (null != bucket.photos) {
                    return bucket.photos.indexOf(info);
                }
            }
        }
        return -1;
    }

	/**
	 * MAIN_ORDERED queues delivery on the main thread even when posted from it, so the post never
	 * runs this inline.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onModeEvent(EditChangedEvent event) {
		if (null != layoutEx) {
			layoutEx.setDeleteButtonState(event.getEditState(), event.getSelectedCount());
		}
	}

	/**
	 * Deletes the event's paths as images and videos, then runs the "gallerydeletebtn" action only
	 * when deletion came from the grid, not the browser.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onDeleteImageEvent(DeleteImageEvent event) {
		if (null != event) {
			// delete images
			String[] paths = event.getPaths();
			if (null != paths && paths.length > 0) {
				Utils.deleteImages(this, paths);
				Utils.deleteVideos(this, paths);
			}

			if (browseLayout != null && browseLayout.getVisibility() != View.VISIBLE && null != config && null != config.pendingActions.get("gallerydeletebtn")) {
				Runnable action = config.pendingActions.get("gallerydeletebtn").action;
				if (null != action) {
					action.run();
				}
			}
		}
    }

	/**
	 * Re-adds the listener, which onPause may have removed, before reloading the buckets.
	 */
	Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
			if (null != galleryManager) {
				// update buckets
				galleryManager.addListener(GalleryActivity.this);
				galleryManager.load();
			}
		}
	};

	/**
	 * Code of the pending intentFactory launch; -1 means none has been drawn or the last one was
	 * answered.
	 */
	int requestCode = -1;

	/**
	 * Disables confirm for items of type 2 and enables it for other items; out-of-range positions
	 * leave it unchanged.
	 */
	public void updateConfirmState(int position) {
		if (null != photos && photos.size() > position && position >= 0) {
			PhotoInfo info = photos.get(position);
			if (null != info && info.getType() == 2) {
				if (null != confirmButton) {
					confirmButton.setEnabled(false);
				}
			} else if (null != confirmButton) {
				confirmButton.setEnabled(true);
			}
		}
	}

	/**
	 * Enters grid mode and wires the folder icon, whose click handler is attached only here.
	 */
	protected void showBucketList() {
		this.inFolderMode = true;
		if (titleText != null) {
			titleText.setText(this.bucketName);
		}
		if (folderIcon != null) {
			folderIcon.setVisibility(View.VISIBLE);
			folderIcon.setOnClickListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the views are released so no event reaches a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
        if (null != layoutEx) {
            layoutEx.resetSelection();
        }
        if (null != browseAdapter) {
            browseAdapter.releaseAll();
        }
        if (null != handler) {
            handler.removeCallbacks(refreshTask);
        }
		// Drops the pending config so its key no longer holds it.
		GalleryRequest.removePending(uniqueKey);
	}

	/**
	 * Only RESULT_OK with non-null data, or any RESULT_OK from the camera, is handled here; everything else goes straight to the
	 * superclass.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (null != data || requestCode == REQUEST_CODE_CAMERA) {
				// A result for the drawn code is passed to this activity's caller as its own
				// result.
				if (requestCode == this.requestCode) {
					this.requestCode = -1;
					this.setResult(RESULT_OK, data);
					this.finish();
				} else if (requestCode == REQUEST_CODE_CAMERA) {
					// Prefers the EXTRA_OUTPUT uri saved by launchCamera and falls back to the
					// returned data uri, then treats the shot as a picked photo.
					if (null != cameraUri || (null != data && null != data.getData())) {
                        PhotoInfo info = new PhotoInfo();
						 info.uri = cameraUri != null ? cameraUri : data.getData();
						 info.path = info.uri.getPath();
                        onPhotoEvent(new StyleChangeEvent(Style.SINGLE, info));
					}
                    super.onActivityResult(requestCode, resultCode, data);
				} else {
                    super.onActivityResult(requestCode, resultCode, data);
				}
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

	/**
	 * Caches the buckets and refreshes currentBucket: an empty one becomes the "all" bucket and a
	 * filled one is found again by bucketId so it holds the new photos. A null result becomes an
	 * empty BucketInfo.
	 */
	@Override
	public void onBucketsLoaded(BucketLoader loader) {
        buckets = loader.getBuckets();
        if (currentBucket != null && currentBucket.photos != null) {
            if (currentBucket.photos.size() == 0) {
                currentBucket = loader.findAllBucket();
            } else {
                currentBucket = loader.findBucket(currentBucket.bucketId);
            }
        }
        if (currentBucket == null) {
            currentBucket = new BucketInfo();
        }
		// Grid mode redraws the bucket and updates the title unless the browser covers it; list
		// mode redraws the bucket list.
		if (inFolderMode) {
			Log.e("Layout", "isShow Photo update photo");
			if (null != layoutEx) {
				layoutEx.showBucket(style, currentBucket, this);
			}

			bucketName = currentBucket.displayName;
			if (browseLayout != null && browseLayout.getVisibility() != View.VISIBLE) {
				if (titleText != null) {
					titleText.setText(bucketName);
				}
			}
		} else {
			layoutEx.showBucketList(buckets);
		}
	}

    /**
     * Shows the empty-state view exactly while the event reports no data.
     */
    @Subscribe
    public void onEnsureDataValideEvent(EmptyStateEvent event) {
        this.emptyView.setVisibility(event.isEmpty ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onPhotoFolderClick(BucketInfo bucketInfo) {
        if (bucketInfo != null) {
            Log.d("GalleryActivity", "bucketInfo=" + bucketInfo.displayName + "," + bucketInfo.bucketId);
            if (titleText != null) {
                titleText.setText(bucketInfo.displayName);
            }
            bucketName = bucketInfo.displayName;
            currentBucket = bucketInfo;
			layoutEx.showBucket(style, currentBucket, this);

			inFolderMode = true;
			if (folderIcon != null) {
				folderIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 1 is the camera permission and 10 is storage; a denial shows a different dialog
		// depending on whether Android advises a rationale.
		switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                } else {
                    // Permission Denied
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        PermissionUtil.showPermissionDialog(this, 1, true);
                    } else {
                        PermissionUtil.showPermissionDialog(this, 4, true);
                    }
                }
                break;
            case 10:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initGallery();
                } else {
                    // Permission Denied
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionUtil.showPermissionDialog(this, 2, true);
                    } else {
                        PermissionUtil.showPermissionDialog(this, 5, true);
                    }
                }
                break;
		default:
			break;
		}
	}

	/**
	 * Stores the EXTRA_OUTPUT uri before launching so onActivityResult can find the shot; launch
	 * failures, such as a missing camera app, are only printed.
	 */
	private void launchCamera() {
		Intent cameraIntent = Utils.createIntent(Utils.TYPE.CAMERA);
		cameraUri = cameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();// ActivityNotFoundException
		}
	}

	protected Uri cameraUri = null;

    /**
     * The indicator uses currentIndex, which onPageSelected updates, not the scrolled position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        if (pageIndicator != null) {
            pageIndicator.setText(currentIndex + 1 + "/" + photos.size());
        }
    }

	@Override
	public void onPageSelected(int position) {
		currentIndex = position;
		updateConfirmState(position);
	}

	@Override
    public void onPageScrollStateChanged(int state) {
        // Shows a toast when a drag ends idle on the first or last page. With 3 photos, dragging
        // past page 2 leaves scrollPosition 2 = size - 1.
        if (scrollState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE) {
            if (scrollPosition == 0) {
                Toast.makeText(this, getResources().getString(R.string.gallery_browse_img_last), Toast.LENGTH_SHORT)
                        .show();
            } else if (scrollPosition == photos.size() - 1) {
                Toast.makeText(this, getResources().getString(R.string.gallery_browse_img_last), Toast.LENGTH_SHORT)
                        .show();
            }
        }
        scrollState = state;
    }

    @Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri uri = intent.getData();
			if (uri != null && uri.getScheme().equals("file")) {
				File file = new File(uri.getPath());
				try {
					uri = FileProvider.getUriForFile(getApplicationContext(),
							getPackageName() + ".provider", file);
				} catch (Exception e) {
					return;
				}
				intent.setData(uri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}

			uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (uri != null && uri.getScheme().equals("file")) {
				File file = new File(uri.getPath());
				intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(),
						getPackageName() + ".provider", file));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}

		}

		super.startActivityForResult(intent, requestCode);
		// Every launch from this activity uses the slide animations.
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	@Override
	protected void onStart() {
		// Start-time tracing is recorded before super.onStart, matching onCreate and onResume.
		AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.gallery.version2.GalleryActivity");
		super.onStart();
    }
}
