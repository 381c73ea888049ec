/*
 * Builds the photo cells of one grid row or browse list. It keeps no selection state: each
 * SelectionController call goes to host, except that isLongPressEnabled also turns long press off
 * when the activity was started with ACTION_GET_CONTENT or ACTION_PICK. A holder is styled once,
 * at creation, from the host's style; bindItem then shows either the camera entry for an ads item
 * or a photo cell. bindPhoto loads the thumbnail (videos through the configured ImageLoader2,
 * images through Glide), sets per-style controls and installs a click listener whose action
 * depends on the style at click time; outcomes leave the adapter as EventBus events.
 */
package com.melnetor.gallery.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.SelectionController;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.data.VideoInfo;
import com.melnetor.gallery.event.CameraClickEvent;
import com.melnetor.gallery.event.EditChangedEvent;
import com.melnetor.gallery.event.PhotoClickEvent;
import com.melnetor.gallery.event.StyleChangeEvent;
import com.melnetor.gallery.helper.AlbumSizeHelper;
import com.melnetor.gallery.helper.ImageLoader2;
import com.melnetor.gallery.holder.PhotoBrowseViewHolder;
import com.melnetor.gallery.widget.PhotoView;
import com.cydelor.common.utils.ToastUtil;
import com.cydelor.gallery.R;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter implements SelectionController {
    /**
     * Held weakly; holder creation returns null and binding does nothing once the activity is
     * gone.
     */
    WeakReference<Activity> activityRef = null;
    /**
     * May be null, in which case getItemCount reports 0.
     */
    List<PhotoInfo> photos;
    SelectionController host = null;

    /**
     * Passed to each holder when it is created.
     */
    int columnCount;

    /**
     * Pads each time field to two digits.
     */
    private final DecimalFormat timeFormat = new DecimalFormat("00");

    public PhotoAdapter(Activity activity, SelectionController host, int columnCount, List<PhotoInfo> photos) {
        this.activityRef = new WeakReference<>(activity);
        this.host = host;
        this.columnCount = columnCount;
        this.photos = photos;
    }

    /**
     * Replaces the list and column count and rebinds every cell.
     */
    public void updatePhotos(List<PhotoInfo> photos, int columnCount) {
        this.photos = photos;
        this.columnCount = columnCount;
        notifyDataSetChanged();
    }

    /**
     * The look set here is applied only when a holder is created; bindPhoto does not repeat it, so
     * a reused holder keeps the style it was made under.
     */
    public PhotoBrowseViewHolder createPhotoHolder(ViewGroup parent, int viewType) {
        PhotoBrowseViewHolder phoneHolder = null;

        if (activityRef != null && activityRef.get() != null) {
            View view = LayoutInflater.from(activityRef.get()).inflate(R.layout.gallery_photo_view, parent, false);
            phoneHolder = new PhotoBrowseViewHolder(view, columnCount, activityRef.get());

            PhotoView photoView = phoneHolder.photoView;
            //根据type设置样式
            Style style = getStyle();
            switch (style) {
                case SINGLE:
                case EDIT:
                case MULTI: {
                    // SINGLE, EDIT and MULTI share view type 1 with a translucent black bound
                    // colour and the check drawable.
                    photoView.setType(1);
                    photoView.setBoundColor(Color.parseColor("#66000000"));
                    photoView.setCheckedDrawable(activityRef.get().getResources().getDrawable(R.drawable.gallery_check));
                    break;
                }
                case DEL: {
                    // DEL uses view type 2 with the delete drawable instead.
                    photoView.setType(2);
                    photoView.setDelDrawable(activityRef.get().getResources().getDrawable(R.drawable.gallery_delete));
                    break;
                }
            }
        }

        return phoneHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoHolder(parent, viewType);
    }

    /**
     * Works in whole seconds: 3725000 ms is 3725 s, giving hour 1, minute 2, second 5 and the text
     * 01:02:05. Hours are split out, so minutes wrap at 60, and the hour part appears only when
     * nonzero, e.g. 59999 ms gives 00:59.
     */
    private String formatDuration(long videoDuration) {
        videoDuration = videoDuration / 1000;
        int second = (int) (videoDuration % 60);
        int minute = (int) ((videoDuration / 60) % 60);
        int hour = (int) (videoDuration / 3600);

        if (videoDuration < 1) {
            second = 1;//下限为0:01
        }
        String text = timeFormat.format(second);
        text = timeFormat.format(minute) + ":" + text;

        if (hour > 0) {
            text = timeFormat.format(hour) + ":" + text;
        }
        return text;
    }

    public void bindPhoto(PhotoBrowseViewHolder phoneHolder, PhotoInfo photo) {
        TextView durationText;
        if (photo != null) {
            final PhotoView photoView = phoneHolder.photoView;
            // The tag marks which photo the view currently shows, so late image callbacks can tell
            // a recycled view.
            photoView.setTag(R.id.data, photo);

            Style style = getStyle();
            // 100 px thumbnails in DEL style and 120 px otherwise; the size is used only for the
            // Glide request.
            int thumbSize = style == Style.DEL ? 100 : 120;

            if (photo instanceof VideoInfo) {
                phoneHolder.videoLayout.setVisibility(View.VISIBLE);
                durationText = phoneHolder.durationText;
                durationText.setVisibility(View.VISIBLE);

                durationText.setText(formatDuration(((VideoInfo) photo).getDuration()));
                photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The loading cover stays until the loader calls back.
                photoView.setImageResource(R.drawable.gallery_image_loding_cover);

                ImageLoader2 imageLoader = AlbumSizeHelper.getDefaultConfig().getImageLoader();
                imageLoader.load(photoView, photo, new ImageLoader2.ImageLoadListener() {
                    @Override
                    public void onImageLoaded(ImageView photoView, PhotoInfo target, Bitmap bitmap) {
                        PhotoInfo clone = ((PhotoInfo) photoView.getTag(R.id.data));

                        // The view was rebound to another photo while loading, so this result is
                        // dropped.
                        if (clone == null || !clone.equals(target)) {
                            return;
                        }

                        // The visible flag records whether the video frame could be read; the
                        // SINGLE click handlers reject a video marked invisible with a toast.
                        if (bitmap != null) {
                            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            photoView.setImageBitmap(bitmap);

                            // mark it as visible
                            clone.setVisible(true);
                        } else {
                            // mark it as invisible
                            clone.setVisible(false);
                            durationText.setVisibility(View.GONE);
                            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            photoView.setImageResource(R.drawable.gallery_img_picture_failed);
                        }
                    }
                });
            } else {
                phoneHolder.videoLayout.setVisibility(View.GONE);
                //Glide.... 设置图片
                try {
                    // Center-cropped, square at thumbSize, without animation, and with the loading
                    // cover and failure image as placeholder and error.
                    Glide.with(activityRef.get()).asBitmap()
                            .load(photo.path)
                            .apply(new RequestOptions().centerCrop()
                                    .override(thumbSize, thumbSize)
                                    .dontAnimate()
                                    .error(R.drawable.gallery_img_picture_failed)
                                    .placeholder(R.drawable.gallery_image_loding_cover))
                            .into(photoView);
                } catch (NullPointerException e) {
                }
            }
            //根据样式设置样式
            switch (style) {
                case SINGLE: {
                    // The browse button shows only when the host enables checking; it posts
                    // PhotoClickEvent for a visible photo and otherwise shows the invalid-video
                    // toast.
                    phoneHolder.browseImage.setVisibility(isCheckEnabled() ? View.VISIBLE : View.GONE);
                    phoneHolder.browseImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (photo != null && photo.isVisible()) {
                                EventBus.getDefault().post(new PhotoClickEvent(photo));
                            } else {
                                ToastUtil.show(activityRef.get(), R.string.gallery_invalid_video_file);
                            }
                        }
                    });
                    // Clears any check mark left from an earlier binding of this reused view.
                    photoView.setSelect(false);

                    if (isLongPressEnabled()) {
                        photoView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // Returning false does not consume the press, so the click
                                // listener is removed first to stop the release from also opening
                                // the photo. The long press then switches to EDIT and selects this
                                // photo.
                                photoView.setOnClickListener(null);
                                toggleEditMode();
                                if (!isSelected(photo)) {
                                    select(photo);
                                }
                                // The event reports the style after the toggle and whether the
                                // selection list is empty.
                                EventBus.getDefault().post(new EditChangedEvent(isSingle(), getEditList() != null && getEditList().isEmpty() ? true : false));

                                return false;
                            }
                        });
                    }
                    break;
                }
                case EDIT: {
                    // The check mark follows the selection, and a selected video hides its
                    // duration.
                    boolean select = isSelected(photo);
                    if (photo instanceof VideoInfo) {
                        phoneHolder.durationText.setVisibility(select ? View.GONE : View.VISIBLE);
                    }

                    photoView.setSelect(select);
                    photoView.setOnLongClickListener(null);
                    phoneHolder.browseImage.setVisibility(View.GONE);
                    break;
                }
                // MULTI shows no check mark; its browse button posts PhotoClickEvent whenever it
                // is visible.
                case MULTI: {
                    photoView.setSelect(false);
                    photoView.setOnLongClickListener(null);

                    phoneHolder.browseImage.setVisibility(isCheckEnabled() ? View.VISIBLE : View.GONE);
                    phoneHolder.browseImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new PhotoClickEvent(photo));
                        }
                    });
                }
                    break;
                case DEL: {
                    phoneHolder.browseImage.setVisibility(View.GONE);
                    // Gives the view the file path it uses in delete style.
                    photoView.setPath(photo.path);
                    photoView.setOnLongClickListener(null);
                    break;
                }
            }

            // Reads getStyle() when clicked, so a click follows the current style, not the one at
            // bind time.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (getStyle()) {
                        case SINGLE: {
                            PhotoInfo clone = (PhotoInfo) view.getTag(R.id.data);

                            if (!clone.isVideo()) {
                                // Reads only the image header; a width of 0 or less means nothing
                                // could be decoded, so a toast shows and no event is posted.
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(photo.path, options);

                                if (options.outWidth <= 0) {
                                    ToastUtil.show(activityRef.get(), R.string.gallery_invalid_file);
                                    break;
                                }
                            } else {
                                if (!clone.isVisible()) {
                                    ToastUtil.show(activityRef.get(), R.string.gallery_invalid_video_file);
                                    break;
                                }
                            }
                            // Dims the cell to 0.7 alpha for 500 ms as tap feedback.
                            photoView.setAlpha(0.7f);
                            // Videos post PhotoClickEvent, while images ask for the SINGLE browse
                            // view through StyleChangeEvent.
                            if (photo.isVideo())
                                EventBus.getDefault().post(new PhotoClickEvent(photo));
                            else
                                EventBus.getDefault().post(new StyleChangeEvent(Style.SINGLE, photo));
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    photoView.setAlpha(1f);
                                }
                            }, 500);
                            break;
                        }
                        case EDIT: {
                            // Taken before toggling: a previously selected video becomes
                            // deselected and shows its duration again, and an unselected one
                            // becomes selected and hides it.
                            boolean select = isSelected(photo);

                            if (!select) {
                                photoView.setSelect(true);
                                select(photo);
                            } else {
                                deselect(photo);
                                photoView.setSelect(false);
                            }

                            if (photo instanceof VideoInfo) {
                                phoneHolder.durationText.setVisibility(select ? View.VISIBLE : View.GONE);
                            }

                            // The second argument is true when the selection is now empty, e.g.
                            // after deselecting the last photo.
                            EventBus.getDefault().post(new EditChangedEvent(isSingle(), getEditList() != null && getEditList().isEmpty() ? true : false));
                            break;
                        }
                        case MULTI: {
                            EventBus.getDefault().post(new StyleChangeEvent(Style.MULTI, photo));
                            break;
                        }
                        case DEL: {
                            EventBus.getDefault().post(new StyleChangeEvent(Style.DEL, photo));
                            // Rebinds every cell after posting, since the list is expected to
                            // change.
                            notifyDataSetChanged();
                            break;
                        }
                    }
                }
            });

        }
    }

    public void bindItem(PhotoBrowseViewHolder holder, int position) {

        if (activityRef != null && activityRef.get() != null && holder != null) {
            // The position indexes photos directly, so the list must match getItemCount.
            PhotoInfo photo = photos.get(position);

            // An ads item shows the camera entry instead of a photo and skips bindPhoto entirely,
            // so no tag or style setup is done for it.
            if (GalleryUtil.isAdsItem(photo)) {
                holder.videoLayout.setVisibility(View.GONE);
                holder.photoView.setVisibility(View.GONE);
                holder.goToCameraLayout.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new CameraClickEvent());
                    }
                });
                return;
            }

            // Restores the photo view and hides the camera entry, since this holder may have shown
            // an ads item before; bindPhoto resets videoLayout itself.
            holder.photoView.setVisibility(View.VISIBLE);
            holder.goToCameraLayout.setVisibility(View.GONE);
            bindPhoto(holder, photo);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder this adapter creates is a PhotoBrowseViewHolder.
        bindItem((PhotoBrowseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Style getStyle() {
        return host.getStyle();
    }

    @Override
    public boolean toggleEditMode() {
        return host.toggleEditMode();
    }

    @Override
    public boolean isSingle() {
        return host.isSingle();
    }

    @Override
    public boolean isSelected(PhotoInfo photo) {
        return host.isSelected(photo);
    }

    @Override
    public void select(PhotoInfo photo) {
        host.select(photo);
    }

    @Override
    public void deselect(PhotoInfo photo) {
        host.deselect(photo);
    }

    @Override
    public List<PhotoInfo> getEditList() {
        return host.getEditList();
    }

    @Override
    public boolean isLongPressEnabled() {
        // Long press, which enters edit mode, is off when the screen was opened to pick content.
        return host.isLongPressEnabled() && !isPickAction();
    }

    @Override
    public boolean isCheckEnabled() {
        return host.isCheckEnabled();
    }

    public boolean isPickAction() {
        // True only while the activity is alive and its intent action is ACTION_GET_CONTENT or
        // ACTION_PICK.
        if (activityRef != null && activityRef.get() != null) {
            String action = activityRef.get().getIntent().getAction();
            if (!TextUtils.isEmpty(action) && (Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK
                    .equals(action)))
                return true;
        }

        return false;
    }

}
