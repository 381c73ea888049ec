/*
 * Shows one media bucket as a grid of photo, video, date and camera cells, and turns taps into
 * selection changes or EventBus events. The constructor and replaceData send the raw list through
 * GalleryUtil.buildItemList into photoList. That list drives the item count, the view types and
 * the grid span sizes. bindPhotoHolder loads thumbnails and attaches click and long-press handlers
 * that depend on the current Style. The style field and editList are shared by every handler:
 * toggleEditMode switches between SINGLE and EDIT, and confirmSelection posts the selected paths
 * for deletion, then rebuilds the bucket without them.
 */
package com.melnetor.gallery.version2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.gallery.GalleryConfig;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.GalleryUtil.BucketInfo;
import com.melnetor.gallery.SelectionController;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.event.BrowseEvent;
import com.melnetor.gallery.event.DeleteImageEvent;
import com.melnetor.gallery.event.EditChangedEvent;
import com.melnetor.gallery.event.EmptyStateEvent;
import com.melnetor.gallery.event.PhotoClickEvent;
import com.melnetor.gallery.event.StyleChangeEvent;
import com.melnetor.gallery.stat.EventTracker;
import com.melnetor.gallery.data.MediaTypeUtils;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.data.VideoInfo;
import com.melnetor.gallery.holder.DateViewHolder;
import com.melnetor.gallery.holder.GoToCameraViewHolder;
import com.melnetor.gallery.holder.PhotoBrowseViewHolder;
import com.melnetor.gallery.holder.PhotoViewHolder;
import com.melnetor.gallery.holder.ViewHolderFactory;
import com.melnetor.gallery.helper.AlbumSizeHelper;
import com.melnetor.gallery.helper.ImageLoadListener;
import com.melnetor.gallery.widget.PhotoView;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.common.utils.ToastUtil;
import com.cydelor.gallery.R;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the RecyclerView adapter and the SelectionController, so holders and the listeners
 * it attaches read and change the same style and editList.
 */
public class PhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        SelectionController {
    /**
     * Static, so every instance shares it; each constructor call overwrites it with its activity's
     * application context.
     */
    protected static Context appContext;
    private Style style = Style.SINGLE;
    /**
     * Items picked in EDIT mode. contains, indexOf and remove match entries through
     * PhotoInfo.equals.
     */
    private List<PhotoInfo> editList = new ArrayList<>();
    /**
     * The built display list, which getItemViewType, onBindViewHolder and the span lookup all
     * index by adapter position.
     */
    protected ArrayList<PhotoInfo> photoList = new ArrayList<>();
    private boolean longPressEnabled = true;
    private boolean selectable = true;
    protected boolean showEmptyPlaceholder = false;
    private GalleryConfig galleryConfig = null;

    /**
     * Pads whole numbers to at least two digits, so 5 becomes "05" and 12 stays "12".
     */
    private final DecimalFormat timeFormat = new DecimalFormat("00");
    private Activity activity;
    protected BucketInfo bucketInfo;
    private RecyclerView recyclerView;
    /**
     * Cell edge length in pixels, passed to the photo and camera holders.
     */
    protected int itemSize;

    /**
     * Requires a non-null activity, bucketInfo and recyclerView, because each is dereferenced
     * during construction.
     */
    public PhotoListAdapter(Style style, Activity activity, BucketInfo bucketInfo, RecyclerView recyclerView, GalleryConfig galleryConfig) {
        this.style = style;
        this.activity = activity;

        appContext = this.activity.getApplicationContext();
        photoList.clear();

        this.bucketInfo = bucketInfo;
        this.galleryConfig = galleryConfig;

        // With a null config the field defaults stay: SINGLE-independent long press enabled and
        // check boxes enabled.
        if (null != this.galleryConfig) {
            this.showEmptyPlaceholder = galleryConfig.showVideo;
            this.longPressEnabled = true;
            this.setSelectable(this.selectable);
            this.setLoading(galleryConfig.showCamera);
            this.showEmptyPlaceholder = galleryConfig.showVideo;
        }

        this.recyclerView = recyclerView;
        // Splits the screen width minus 10dp into three equal cells using integer division. For
        // example, 1080px minus 30px at density 3 gives 1050 / 3 = 350px.
        itemSize = (DensityUtil.getScreenWidth(appContext) - DensityUtil.dpToPx(appContext, 10.0f)) / 3;
        // Must run after recyclerView is assigned, since applyPhotoList reads its layout manager.
        applyPhotoList(bucketInfo.photos);
    }

    /**
     * Replaces photoList with a newly built list, reports whether it is empty, and reinstalls the
     * span lookup. The cast throws if the RecyclerView's manager is not a GridLayoutManager.
     */
    protected void applyPhotoList(List<PhotoInfo> photoInfoList) {
        this.photoList = GalleryUtil.buildItemList(this.galleryConfig, this.activity, photoInfoList);
        EventBus.getDefault().post(new EmptyStateEvent(photoList.isEmpty()));
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            // The lookup reads the photoList field on each call rather than a captured list, so it
            // tracks whatever list is current.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return photoList.get(position).getSpanSize();
                }
            });
        }
    }

    public void refresh() {
    }

    @Override
    public boolean isSelected(PhotoInfo info) {
        return this.editList.contains(info);
    }

    @Override
    public void select(PhotoInfo info) {
        // Appends without checking for duplicates; the long-press and EDIT-click paths call
        // isSelected first.
        this.editList.add(info);
    }

    @Override
    public void deselect(PhotoInfo info) {
        // Removes only the first equal entry; an item that is not present is ignored.
        if (this.editList.indexOf(info) > -1) {
            this.editList.remove(info);
        }
    }

    @Override
    public List<PhotoInfo> getEditList() {
        // Returns the live list, so callers see later changes and can modify the selection
        // directly.
        return this.editList;
    }

    @Override
    public boolean isLongPressEnabled() {
        return this.longPressEnabled;
    }

    @Override
    public boolean isCheckEnabled() {
        return this.selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setLoading(boolean showCamera) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        PhotoViewHolder viewHolder;

        // View types that MediaTypeUtils doesn't support are built by ViewHolderFactory. Supported
        // types map 4 to a date header, 8 to the camera cell and anything else to a photo cell.
        if (!MediaTypeUtils.isSupportedType(viewType)) {
            viewHolder = ViewHolderFactory.createViewHolder(galleryConfig, activity, parent, viewType);
        } else {
            // PhotoInfo & GoToCameraViewHolder & DateViewHolder
            switch (viewType) {
                case 4:
                    View dateTextView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.gallery_item_gallery_date_text, parent, false);
                    viewHolder = new DateViewHolder(dateTextView, activity);
                    break;

                case 8:
                    View cameraView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.gallery_camera_view, parent, false);
                    viewHolder = new GoToCameraViewHolder(cameraView, this.itemSize, activity);
                    break;

                default:
                    View convertView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.gallery_photo_view, parent, false);
                    PhotoBrowseViewHolder photoHolder = new PhotoBrowseViewHolder(convertView, this.itemSize, activity);
                    viewHolder = photoHolder;
                    PhotoView photoView = photoHolder.photoView;
                    // The photo cell's decoration is fixed here from the style at creation time;
                    // onBindViewHolder does not set it again.
                    switch (getStyle()) {
                        case SINGLE:
                        case EDIT:
                        case MULTI:
                            photoView.setType(1);
                            photoView.setBoundColor(Color.parseColor("#66000000"));
                            photoView.setCheckedDrawable(activity.getResources().getDrawable(R.drawable.gallery_check));
                            break;
                        case DEL:
                            photoView.setType(2);
                            photoView.setDelDrawable(activity.getResources().getDrawable(R.drawable.gallery_delete));
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Each item's own type picks its holder, so photoList order decides where date, camera and
        // photo cells appear.
        return this.photoList.get(position).getType();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final PhotoInfo info = this.photoList.get(position);

        // Types from ViewHolderFactory bind themselves. This check comes first so those holders
        // are never cast to the built-in holder classes.
        if (!MediaTypeUtils.isSupportedType(getItemViewType(position))) {
            ((PhotoViewHolder) holder).bind(info, position);
            return;
        }

        if (holder instanceof DateViewHolder) {
            // date view
            ((DateViewHolder) holder).bind(info, position);
            return;
        }

        if (holder instanceof GoToCameraViewHolder) {
            // camera view
            ((GoToCameraViewHolder) holder).bind(info, position);
            return;
        }

        // photo view
        PhotoBrowseViewHolder photoBrowVieweHolder = (PhotoBrowseViewHolder) holder;
        // Photo holders are recycled, so the photo view is shown again and the camera layout in
        // the same view is hidden on every bind.
        photoBrowVieweHolder.photoView.setVisibility(View.VISIBLE);
        photoBrowVieweHolder.goToCameraLayout.setVisibility(View.GONE);
        bindPhotoHolder((PhotoBrowseViewHolder) holder, info);
    }

    /**
     * Does nothing for a null item. Otherwise it loads the thumbnail, applies per-style
     * decoration, and attaches listeners that read the style again when they fire.
     */
    public void bindPhotoHolder(final PhotoBrowseViewHolder holder, final PhotoInfo info) {
        if (null == info) {
            return;
        }

        final PhotoView photoView = holder.photoView;
        // Both views are tagged with the bound item, so async load callbacks and click handlers
        // can read the item currently shown in a recycled view.
        photoView.setTag(R.id.data, info);
        holder.browseImage.setTag(R.id.data, info);

        Style style = getStyle();
        // Thumbnail decode size in pixels, square; DEL mode uses 100 instead of 120.
        int ImageSize = 120;
        if (style == Style.DEL) {
            ImageSize = 100;
        }
        final int size = ImageSize;
        if (info instanceof VideoInfo) {
            holder.videoLayout.setVisibility(View.VISIBLE);
            final TextView durationText = holder.durationText;
            durationText.setVisibility(View.VISIBLE);
            durationText.setText(formatDuration(((VideoInfo) info).getDuration()));
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoView.setImageResource(R.drawable.gallery_image_loding_cover);
            // For videos, the selected flag is set to true while the thumbnail loads, and the
            // SINGLE click handler ignores taps on an item whose flag is still set.
            info.setSelected(true);

            AlbumSizeHelper.getDefaultConfig().getImageLoader().load(photoView, info, new ImageLoadListener() {

                @Override
                public void onImageLoaded(ImageView view, PhotoInfo photo, Bitmap bitmap) {
                    // The load finishes asynchronously. If the view was rebound to another item
                    // meanwhile, its tag no longer equals photo and the result is dropped.
                    final PhotoInfo tagPhotoInfo = (PhotoInfo) view.getTag(R.id.data);
                    // the view may have been recycled for another item meanwhile
                    if (tagPhotoInfo == null || !tagPhotoInfo.equals(photo)) {
                        return;
                    }
                    tagPhotoInfo.setSelected(false);
                    if (bitmap != null) {
                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        view.setImageBitmap(bitmap);
                        // visible marks a video whose thumbnail decoded. Items left false trigger
                        // the invalid-video toast when tapped.
                        tagPhotoInfo.setVisible(true);

                    } else {
                        tagPhotoInfo.setVisible(false);
                        durationText.setVisibility(View.GONE);
                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        view.setImageResource(R.drawable.gallery_img_picture_failed);
                    }
                }
            });

        } else {
            holder.videoLayout.setVisibility(View.GONE);
            try {
                // Images have no loading phase, so the flag is cleared at once and clicks are
                // never ignored for them.
                info.setSelected(false);
                // Glide loads a center-cropped bitmap at size x size, shows the cover drawable
                // while loading and the failed-picture drawable on error.
                Glide.with(activity).asBitmap().load(info.path).apply(
                        new RequestOptions().centerCrop().override(size, size).dontAnimate()
                                .error(R.drawable.gallery_img_picture_failed)
                                .placeholder(R.drawable.gallery_image_loding_cover))
                        .into(photoView);
            } catch (NullPointerException e) {
            }

        }
        switch (style) {
            case SINGLE:
                // The browse button is shown only while check mode is enabled.
                holder.browseImage.setVisibility(isCheckEnabled() ? View.VISIBLE : View.GONE);
                holder.browseImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhotoInfo tagPhotoInfo = (PhotoInfo) v.getTag(R.id.data);
                        // Invalid items show a toast; items still loading are ignored silently;
                        // only ready items post PhotoClickEvent.
                        if (tagPhotoInfo == null || !tagPhotoInfo.isVisible()) {
                            ToastUtil.show(activity, R.string.gallery_invalid_video_file);
                        } else if (!tagPhotoInfo.isSelected()) {
                            EventBus.getDefault().post(new PhotoClickEvent(tagPhotoInfo));
                            if (activity != null) {
                                EventTracker.track(activity, "gallery_item_click", "type", "expand");
                            }
                        }
                    }
                });
                photoView.setSelect(false);
                if (isLongPressEnabled()) {
                    // Long press clears the click listener, switches SINGLE to EDIT, selects this
                    // item and posts EditChangedEvent. Returning false leaves the long press not
                    // reported as consumed.
                    photoView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            photoView.setOnClickListener(null);
                            PhotoListAdapter.this.toggleEditMode();
                            if (!PhotoListAdapter.this.isSelected(info)) {
                                PhotoListAdapter.this.select(info);
                            }
                            // The second flag is true only when the edit list exists and is empty.
                            // Here it is false after the select above.
                            EventBus.getDefault().post(new EditChangedEvent(PhotoListAdapter.this.isSingle(),
                                    PhotoListAdapter.this.getEditList() != null && PhotoListAdapter.this.getEditList().isEmpty()));
                            return false;
                        }
                    });
                }
                break;
            case EDIT:
                // EDIT cells show their checked state from editList and hide a video's duration
                // while it is checked.
                boolean selected = isSelected(info);
                if (info instanceof VideoInfo) {
                    holder.durationText.setVisibility(selected ? View.GONE : View.VISIBLE);
                }
                photoView.setSelect(selected);
                photoView.setOnLongClickListener(null);
                holder.browseImage.setVisibility(View.GONE);
                break;
            case MULTI:
                photoView.setSelect(false);
                photoView.setOnLongClickListener(null);
                holder.browseImage.setVisibility(isCheckEnabled() ? View.VISIBLE : View.GONE);
                holder.browseImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posts the item captured at bind time, not the view tag.
                        EventBus.getDefault().post(new BrowseEvent(info));
                    }
                });
                break;
            case DEL:
                holder.browseImage.setVisibility(View.GONE);
                // DEL cells give the item's path to PhotoView and have no long-press action.
                photoView.setPath(info.path);
                photoView.setOnLongClickListener(null);
                break;
            default:
                break;
        }
        // The handler reads getStyle() at click time, so a cell that has not been rebound since a
        // style change still follows the new style.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (getStyle()) {
                    case SINGLE:
                        if (activity != null) {
                            EventTracker.track(activity, "gallery_item_click", "type", "image");
                        }

                        // For images, only the bounds are decoded; a width of 0 or less means the
                        // file cannot be read as a bitmap, so the tap stops with a toast.
                        PhotoInfo phInfo = (PhotoInfo) v.getTag(R.id.data);
                        if (!phInfo.isVideo()) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(info.path, options);
                            if (options.outWidth <= 0) {
                                ToastUtil.show(activity, R.string.gallery_invalid_file);
                                return;
                            }
                        } else {
                            if (!phInfo.isVisible()) {
                                ToastUtil.show(activity, R.string.gallery_invalid_video_file);
                                return;
                            }
                            if (phInfo.isSelected()) {
                                Log.e("LayoutAdapter", "info.path=" + phInfo.getPath() + ",isLoading=" + phInfo.isSelected());
                                return;
                            }
                        }
                        // The cell dims to 0.7 alpha for 500 ms as tap feedback. new Handler()
                        // uses the looper of the click's thread.
                        photoView.setAlpha(0.7f);
                        if (info.isVideo()) {
                            EventBus.getDefault().post(new PhotoClickEvent(info));
                        } else {
                            EventBus.getDefault().post(new StyleChangeEvent(Style.SINGLE, info));
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                photoView.setAlpha(1f);
                            }
                        }, 500L);

                        break;
                    case EDIT:
                        // isEdited ends up true when this tap removed the item. For a video, the
                        // duration then reappears, and it is hidden when the item is added.
                        boolean isEdited = false;
                        if (!PhotoListAdapter.this.isSelected(info)) {
                            photoView.setSelect(true);
                            PhotoListAdapter.this.select(info);
                            isEdited = false;
                        } else {
                            PhotoListAdapter.this.deselect(info);
                            photoView.setSelect(false);
                            isEdited = true;
                        }

                        if (info instanceof VideoInfo) {
                            holder.durationText.setVisibility(isEdited ? View.VISIBLE : View.GONE);
                        }
                        // Reports the current mode and whether the selection just became empty, so
                        // listeners can update their controls.
                        EventBus.getDefault().post(new EditChangedEvent(PhotoListAdapter.this.isSingle(),
                                PhotoListAdapter.this.getEditList() != null && PhotoListAdapter.this.getEditList().isEmpty()));

                        break;

                    case MULTI:
                        EventBus.getDefault().post(new PhotoClickEvent(Style.MULTI, info));

                        break;

                    case DEL:
                        EventBus.getDefault().post(new StyleChangeEvent(Style.DEL, info));
                        // Posts the DEL event, then rebinds every visible cell.
                        PhotoListAdapter.this.notifyDataSetChanged();
                        break;

                    default:
                        break;
                }
            }

        });

    }

    /**
     * Converts milliseconds to [hh:]mm:ss, cutting off fractions of a second. For example, 3725000
     * ms is 3725 s, giving 01:02:05. Anything under one second shows as 00:01. Hours are added
     * only when non-zero and are not wrapped.
     */
    private String formatDuration(long durationInMilliSecond) {
        long duration = durationInMilliSecond / 1000;
        int seconds = (int) (duration % 60);
        int minutes = (int) ((duration / 60) % 60);
        int hours = (int) (duration / 3600);
        if (duration < 1) {
            seconds = 1;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(timeFormat.format(seconds));
        String result = timeFormat.format(minutes) + ":" + sb.toString();
        if (hours > 0) {
            result = timeFormat.format(hours) + ":" + result;
        }
        return result;
    }

    /**
     * Returns null instead of an empty list when nothing is given, so DeleteImageEvent receives
     * null for an empty selection.
     */
    private List<String> extractPaths(List<PhotoInfo> list) {
        List<String> data = new ArrayList<String>();
        for (PhotoInfo info : list) {
            data.add(info.path);
        }

        return data.isEmpty() ? null : data;
    }

    /**
     * When not in SINGLE, posts the selected paths for deletion and rebuilds a copy of the bucket
     * that leaves out null entries and selected items. toggleEditMode then returns EDIT to SINGLE;
     * called in SINGLE, it switches to EDIT instead.
     */
    public void confirmSelection() {
        if (!isSingle()) {
            EventBus.getDefault().post(new DeleteImageEvent(extractPaths(this.editList)));

            List<PhotoInfo> datas = new ArrayList<PhotoInfo>();
            BucketInfo albumInfo = new BucketInfo();
            albumInfo.bucketId = this.bucketInfo.bucketId;
            albumInfo.displayName = this.bucketInfo.displayName;
            albumInfo.coverPath = this.bucketInfo.coverPath;
            // Filters the raw bucketInfo.photos rather than photoList; replaceData then builds the
            // display list again from the filtered list.
            int count = this.bucketInfo.photos.size();
            for (int i = 0; i < count; i++) {
                if (this.bucketInfo.photos.get(i) != null) {
                    if (!this.editList.contains(this.bucketInfo.photos.get(i))) {
                        datas.add(this.bucketInfo.photos.get(i));
                    }
                }
            }
            albumInfo.count = datas.size();
            albumInfo.photos = datas;
            this.replaceData(datas, albumInfo, false);
            // Cleared only after filtering, because the loop above uses editList.contains.
            this.editList.clear();
        }
        toggleEditMode();
    }

    /**
     * Returns false and skips the refresh when the style is unchanged. Switching to SINGLE drops
     * the whole selection.
     */
    public boolean setStyle(Style style) {
        if (this.style == style) {
            return false;
        }
        this.style = style;
        if (isSingle()) {
            this.editList.clear();
        }
        refreshLayout();

        return true;
    }

    @Override
    public boolean toggleEditMode() {
        if (isSingle()) {
            this.style = Style.EDIT;
        } else if (this.style == Style.EDIT) {
            this.style = Style.SINGLE;
        }
        refreshLayout();
        return true;
    }

    @Override
    public Style getStyle() {
        return this.style;
    }

    @Override
    public boolean isSingle() {
        return this.style == Style.SINGLE;
    }

    @Override
    public int getItemCount() {
        // Reports only the items in the built list, since no placeholder item exists to bind.
        return this.photoList.size();
    }

    private void refreshLayout() {
        // Requests a layout and rebinds all items so they pick up the new style.
        recyclerView.requestLayout();

        notifyDataSetChanged();
    }

    public void setData(List<PhotoInfo> datas, BucketInfo albumInfo) {
        // Same as replaceData with its flag set to false.
        this.replaceData(datas, albumInfo, false);
    }

    /**
     * Swaps in a new bucket and rebuilds photoList and the span lookup before notifying, so the
     * rebind sees the new list.
     */
    public void replaceData(List<PhotoInfo> datas, BucketInfo albumInfo, boolean statusLabelUnderLine) {
        this.photoList.clear();
        this.bucketInfo = albumInfo;
        applyPhotoList(datas);

        notifyDataSetChanged();
    }

}
