/*
 * Builds the pages of a ViewPager that browses a list of local photos and videos. Photo pages are
 * decoded straight from their file into a PhotoPreView with Glide. Video pages each get a
 * VideoHolder, stored in the holders map by position. The holder loads a cover frame, sizes the
 * video area from that frame, and prepares a VideoView whose MediaPlayer is started and paused by
 * taps. As pages scroll or are selected, the adapter shows the video areas of the neighbouring
 * pages and pauses their players. On destroyItem it clears image requests and resets that
 * position's holder.
 */
package com.melnetor.gallery.imgbrowse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melnetor.gallery.adapter.BaseGalleryAdapter;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.data.VideoInfo;
import com.melnetor.gallery.helper.AlbumSize;
import com.melnetor.gallery.helper.AlbumSizeHelper;
import com.melnetor.gallery.helper.ImageLoader2;
import com.melnetor.gallery.widget.FixFullScreenVideoView;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.gallery.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhotoBrowseAdapter extends BaseGalleryAdapter implements ViewPager.OnPageChangeListener {

    private Context context;
    private List<PhotoInfo> photos;
    private String positionTag;
    private int currentPosition;

    /**
     * Passed to AlbumSizeHelper.calculateAlbumSize when a video frame arrives. Both stay 0 until
     * setTargetSize is called, so call it before pages are bound.
     */
    private int targetWidth;//目标尺寸
    private int targetHeight;
    private int screenWidth;

    /**
     * Set only by setPendingPosition.
     */
    private boolean positionPending;

    /**
     * One VideoHolder per adapter position that has shown a video; entries outlive destroyItem and
     * are only removed by releaseAll.
     */
    ArrayMap<Integer, VideoHolder> holders;

    public PhotoBrowseAdapter(Context context, List<PhotoInfo> photos) {
        this.context = context;
        this.photos = photos;
        holders = new ArrayMap<>();
        // Kept so a video's placeholder frame can be drawn as a screenWidth by screenWidth square
        // before its real frame is known.
        screenWidth = DensityUtil.getScreenWidth(context);
    }

    //设置tag
    public void setPositionTag(String tag) {
        // getItemPosition compares this with each page's path tag to decide which page the
        // ViewPager must rebuild.
        positionTag = tag;
    }

    public void setTargetSize(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
    }


    @Override
    public int getCount() {
        // The list is shared, not copied; changes to it show up here and in every position lookup.
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 picture
        // 1 video
        return photos.get(position).isVideo() ? 1 : 0;
    }

    @Override
    public View createItemView(ViewGroup container, int type) {
        View view;
        if (type == 0) {
            PhotoPreView photoView = new PhotoPreView(context);
            photoView.initView();
            photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view = photoView;
        } else {
            view = View.inflate(context, R.layout.gallery_item_gallery_video, null);
        }
        return view;
    }

    @Override
    public void bindItemView(final int position, final View view) {
        PhotoInfo item = photos.get(position);
        // Both tags are read back later: tag_position by getItemPosition, and data by the Glide
        // callbacks to update the photo's visible flag.
        view.setTag(R.id.tag_position, item.path);
        view.setTag(R.id.data, item);
        if (view instanceof PhotoPreView) {
            final PhotoPreView photoView = (PhotoPreView) view;
            Glide.with(context)
                    .asBitmap()
                    .load(new File(photos.get(position).path))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.gallery_browse_defualt)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .fitCenter()
                            .dontAnimate()
                            .format(DecodeFormat.PREFER_ARGB_8888))
                    .into(new BitmapImageViewTarget(photoView) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            showResource(resource, transition);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // The photo is read from the view's tag rather than captured, so a
                            // failed load marks whatever item the view holds at that moment as not
                            // visible.
                            PhotoInfo tag = (PhotoInfo) view.getTag(R.id.data);
                            if (tag != null) {
                                tag.setVisible(false);
                            }
                        }

                        public void showResource(Bitmap resource, Transition<? super Bitmap> transition) {
                            super.onResourceReady(resource, transition);
                            if (view != null && view instanceof PhotoPreView) {
                                PhotoInfo tag = (PhotoInfo) view.getTag(R.id.data);
                                if (tag != null) {
                                    tag.setVisible(true);
                                }
                            }
                        }
                    });
        } else {
            // Any page whose getItemViewType is 1 comes here. The item must then be a VideoInfo,
            // since VideoHolder.bind casts it.
            bindVideoItem(position, view, item);
        }
    }

    private void bindVideoItem(int position, View view, PhotoInfo item) {
        // Reuses the holder already kept for this position. Its bind returns at once unless reset
        // has cleared its bound flag since the last bind.
        VideoHolder holder = holders.get(position);
        if (holder == null) {
            holder = new VideoHolder(this);
        }

        holder.bind(position, view, item);
        holders.put(position, holder);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Cancels any pending Glide load for the page so a late bitmap can't land on a view the
        // pager has dropped.
        Glide.with(context).clear((View) object);
        VideoHolder holder = holders.get(position);
        if (holder != null) {
            // The holder stays in the map. reset clears its bound flag, so the next bindItemView
            // for this position binds it again to the new view.
            holder.reset();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Shows the video area of every neighbour the user may be dragging into view. For example,
        // with 5 pages and position 2, holders 1 and 3 are shown. Position 0 has only neighbour 1,
        // and the last page has only count-2.
        if (position == 0) {
            VideoHolder vh = holders.get(1);
            if (vh != null) {
                vh.showVideoLayout();
            }
        } else if (position == getCount() - 1 && getCount() > 1) {
            VideoHolder vh = holders.get(getCount() - 2);
            if (vh != null) {
                vh.showVideoLayout();
            }
        } else {
            VideoHolder vh = holders.get(position - 1);
            if (vh != null) {
                vh.showVideoLayout();
            }
            vh = holders.get(position + 1);
            if (vh != null) {
                vh.showVideoLayout();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Pauses the players on the pages either side of the new page, using the same neighbour
        // rule as onPageScrolled. The selected page's own player is left as it is.
        setCurrentPosition(position);

        if (position == 0) {
            VideoHolder vh = holders.get(1);
            if (vh != null) {
                vh.pause();
            }
        } else if (position == getCount() - 1 && getCount() > 1) {
            VideoHolder vh = holders.get(getCount() - 2);
            if (vh != null) {
                vh.pause();
            }
        } else {
            VideoHolder vh = holders.get(position - 1);
            if (vh != null) {
                vh.pause();
            }
            vh = holders.get(position + 1);
            if (vh != null) {
                vh.pause();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setPendingPosition(int position) {
        // Stores the position without moving the pager.
        this.currentPosition = position;
        this.positionPending = true;
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    public void showAllCovers() {
        if (holders != null) {
            // Iterates by index over the ArrayMap; nothing is added or removed here, so the index
            // stays valid.
            for (int i = 0; i < holders.size(); i++) {
                int key = holders.keyAt(i);
                VideoHolder holder = holders.get(key);
                if (holder != null) {
                    holder.showVideoLayout();
                }
            }
        }
    }

    public void pauseAll() {
        if (holders != null) {
            // Pauses every known holder. pause shows the play control even on a holder that was
            // not playing.
            for (int i = 0; i < holders.size(); i++) {
                int key = holders.keyAt(i);
                VideoHolder holder = holders.get(key);
                if (holder != null) {
                    holder.pause();
                }
            }
        }
    }

    public void releaseAll() {
        if (holders != null) {
            // Uses the iterator so entries can be removed while walking. Each non-null holder is
            // stopped and dropped, so later binds create new holders.
            Iterator<Map.Entry<Integer, VideoHolder>> it = holders.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = it.next();
                VideoHolder holder = (VideoHolder) entry.getValue();
                if (holder != null) {
                    holder.reset();
                    it.remove();
                }
            }
        }
    }

    /**
     * Inner class, so it reads screenWidth, targetWidth, targetHeight and context from the
     * adapter. It holds the views of the page it was last bound to.
     */
    private class VideoHolder implements View.OnClickListener {

        private ImageView frameView;
        private FixFullScreenVideoView videoView;
        private ImageView controlView;
        private View videoLayout;

        /**
         * Non-null only between the VideoView's prepared callback and reset. Every play and pause
         * call checks it first.
         */
        private MediaPlayer player;

        private boolean bound;

        /**
         * The handler's callback checks this reference before touching the control view.
         */
        private WeakReference<PhotoBrowseAdapter> adapterRef;

        private Handler handler;

        public VideoHolder(PhotoBrowseAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
            // Runs on the main looper, so onPrepared and onCompletion can post to it and the
            // control view is then changed on the UI thread. Any message, whatever its code, makes
            // the play control visible.
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (adapterRef != null && adapterRef.get() != null) {
                        if (controlView != null) {
                            controlView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
        }

        public void bind(int position, View v, PhotoInfo photoInfo) {
            // Guards against binding twice. bindItemView may run again for a bound position, and
            // rebinding would reload the frame and restart the video setup.
            if (bound) {
                return;
            }
            bound = true;
            VideoInfo videoInfo = (VideoInfo) photoInfo;
            frameView = (ImageView) v.findViewById(R.id.iv_frame);
            frameView.setTag(R.id.data, videoInfo);
            videoView = (FixFullScreenVideoView) v.findViewById(R.id.vv_show);
            videoView.setVisibility(View.VISIBLE);
            controlView = (ImageView) v.findViewById(R.id.iv_control);
            controlView.setTag(R.id.data, videoInfo);
            controlView.setOnClickListener(this);
            videoLayout = v.findViewById(R.id.layout_video);
            v.setOnClickListener(this);
            // Starts from a failure placeholder in a screen-width square, with the video view
            // hidden and the item marked not visible. The control's click handler ignores taps
            // until showFrame sets visible to true.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) frameView.getLayoutParams();
            frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frameView.setImageResource(R.drawable.gallery_img_picture_failed);
            videoView.setVisibility(View.GONE);
            videoInfo.setVisible(false);
            lp.width = screenWidth;
            lp.height = screenWidth;
            frameView.setLayoutParams(lp);
            AlbumSizeHelper.getDefaultConfig().getImageLoader().load(frameView, videoInfo, new ImageLoader2.ImageLoadListener() {
                @Override
                public void onImageLoaded(ImageView view, PhotoInfo photoInfo, Bitmap bmp) {
                    VideoInfo info = (VideoInfo) view.getTag(R.id.data);
                    // The frame view's tag is compared with the loaded item so a bitmap that
                    // arrives after the view was bound to another video is dropped.
                    if (photoInfo != null && photoInfo.equals(info) && bmp != null) {
                        showFrame(info, bmp);

                    }
                }
            });
        }

        private void showFrame(VideoInfo info, Bitmap bmp) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) frameView.getLayoutParams();
            // Once a real frame exists, the frame view fills its parent instead of the placeholder
            // square.
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            frameView.setLayoutParams(lp);
            videoView.setVisibility(View.VISIBLE);
            info.setVisible(true);
            frameView.setImageBitmap(bmp);
            int width = 0;
            int height = 0;

            // From bind, bmp is never null, so the bitmap's own size is used. The other branch
            // falls back on two VideoInfo values only when both are non-zero.
            if (bmp != null) {
                width = bmp.getWidth();
                height = bmp.getHeight();
            } else {
                if (info.getFrameRate() != 0 && info.getBitrate() != 0) {
                    width = info.getFrameRate();
                    height = info.getBitrate();
                }
            }

            if (width != 0 && height != 0) {
                // The computed size is cached by path in the AlbumSizeHelper instance and applied
                // to the video container. With a zero width or height, the container keeps its
                // layout size.
                AlbumSize size = AlbumSizeHelper.calculateAlbumSize(context, width, height, targetWidth, targetHeight);
                AlbumSizeHelper.getInstance().putAlbumSize(info.getPath(), size);
                lp = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
                lp.width = size.getWidth();
                lp.height = size.getHeight();
                videoLayout.setLayoutParams(lp);
            }

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    player = mp;
                    try {
                        // Seeking to 0 positions the player at its start once it is ready. The
                        // message then shows the play control, which stays hidden from bind until
                        // this point.
                        player.seekTo(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    videoView.stopPlayback();
                    // Returning true marks the error as handled by this listener after playback is
                    // stopped.
                    return true;
                }
            });
            // Setting the path starts preparation, which ends in the onPrepared or onError
            // callbacks set above. The listeners are set around this call.
            videoView.setVideoPath(info.getPath());
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        if (player != null) {
                            // Rewinds after playback ends and shows the control again, so the next
                            // tap replays from the start.
                            player.seekTo(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_control) {
                VideoInfo info = (VideoInfo) v.getTag(R.id.data);
                // Starts playback only once the cover has loaded (visible) and the player is
                // prepared and idle. It then hides the cover frame and the control so the video
                // shows. MediaPlayer calls can throw in a bad state, hence the catch.
                if (info != null && info.isVisible()) {
                    try {
                        if (player != null && !player.isPlaying()) {
                            player.start();
                            frameView.setVisibility(View.GONE);
                            if (controlView != null) {
                                controlView.setVisibility(View.INVISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A tap anywhere else on the page pauses a playing video and brings the control
                // back.
                try {
                    if (player != null && player.isPlaying()) {
                        player.pause();
                        if (controlView != null) {
                            controlView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void reset() {
            // Clearing bound lets the next bind rebuild this holder for a new view. Nulling the
            // player makes taps no-ops until a new prepare callback arrives.
            bound = false;
            // 切换图片重置信息
            if (videoView != null) {
                videoView.stopPlayback();
                videoView.setVisibility(View.GONE);
            }
            if (videoLayout != null) {
                // The video container stays hidden until showVideoLayout runs from a scroll or
                // from showAllCovers.
                videoLayout.setVisibility(View.GONE);
            }
            if (controlView != null) {
                controlView.setVisibility(View.GONE);
            }
            player = null;
        }

        public void pause() {
            try {
                // isPlaying and pause throw IllegalStateException on a released or unprepared
                // player, and that is caught here. The control is then shown whether or not
                // anything was paused.
                if (player != null && player.isPlaying()) {
                    player.pause();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            if (controlView != null) {
                controlView.setVisibility(View.VISIBLE);
            }
        }

        public void showVideoLayout() {
            if (videoLayout != null) {
                videoLayout.setVisibility(View.VISIBLE);
            }
        }


    }

    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        // Returning POSITION_NONE for the page whose path equals positionTag makes the ViewPager
        // destroy and rebuild only that page on notifyDataSetChanged. Every other page keeps the
        // base class answer.
        String path = (String) view.getTag(R.id.tag_position);
        if (positionTag != null && positionTag.equals(path)) {
            return POSITION_NONE;
        }

        return super.getItemPosition(object);
    }

}
