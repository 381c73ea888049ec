package com.melnetor.gallery.loader;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.helper.ImageLoader2;

/**
 * The default thumbnail loader, used for videos (the grid loads images through Glide): decodes the
 * first frame off the main thread and hands it, or null when the file gives none, to the listener
 * on the main thread.
 */
public class DefaultImageLoader implements ImageLoader2 {
    private static final DefaultImageLoader INSTANCE = new DefaultImageLoader();

    public static DefaultImageLoader getInstance() {
        return INSTANCE;
    }

    @Override
    public void load(final ImageView imageView, final PhotoInfo photoInfo, final ImageLoadListener listener) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(photoInfo.path);
                    return retriever.getFrameAtTime(0);
                } catch (RuntimeException e) {
                    return null;
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (listener != null) {
                    listener.onImageLoaded(imageView, photoInfo, bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
