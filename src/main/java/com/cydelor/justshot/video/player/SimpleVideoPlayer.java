/*
 * Plays one data source through a MediaPlayer that renders into a TextureView. The player is built
 * only when the view's surface becomes available, and this class only starts listening for that
 * after setLooping is called. Local sources are prepared synchronously and http sources
 * asynchronously. onPrepared then marks the player prepared and starts it. When the surface is
 * destroyed, the prepared and playing states are saved and the player is paused. The next
 * available surface restores that state and resumes playback. The first reported video size
 * applies a one-time center-crop transform to the view.
 */
package com.cydelor.justshot.video.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;

import com.cydelor.common.utils.Logger;
import com.cydelor.justshot.AppConfig;

import java.io.IOException;

public class SimpleVideoPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        TextureView.SurfaceTextureListener, PlaybackControl {
    private static final String TAG = "SimpleVideoPlayer";

    /**
     * True when dataSource is non-empty and starts with "http", which also covers https. It
     * selects prepareAsync instead of the blocking prepare.
     */
    private boolean httpSource = false;
    private TextureView textureView;

    private MediaPlayer mediaPlayer;
    /**
     * Gate for start(). It is set only in onPrepared or restored after a surface change, and
     * cleared when the surface is destroyed or an error occurs.
     */
    private boolean prepared = false;
    /**
     * Kept here because the player may not exist yet. It is applied when the player is created and
     * again in onPrepared.
     */
    private boolean looping = false;
    /**
     * Never reset, so the crop transform is computed from the first size report of this instance
     * only.
     */
    private boolean sizeApplied = false;

    private String dataSource;
    private Context context;

    /**
     * Surface wrapping the current SurfaceTexture. It is released before it is replaced and when
     * the texture is destroyed.
     */
    private Surface playerSurface;
    /**
     * Both flags are snapshots taken in onSurfaceTextureDestroyed and read when the next surface
     * arrives.
     */
    private boolean preparedBeforeSurfaceLoss = false;
    private boolean playingBeforeSurfaceLoss = false;

    public SimpleVideoPlayer(Context context, TextureView textureView, String dataSource) {
        this.context = context;
        this.textureView = textureView;
        this.dataSource = dataSource;
        this.httpSource = (!TextUtils.isEmpty(this.dataSource) && this.dataSource.startsWith("http"));
    }

    /**
     * Only setLooping calls this, so without a setLooping call no surface callback arrives and no
     * player is ever created.
     */
    private void bindSurfaceListener() {
        textureView.setSurfaceTextureListener(this);
    }

    private void releaseSurface() {
        if (playerSurface != null) {
            playerSurface.release();
            playerSurface = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Logger.debug("SimpleVideoPlayer", "onSurfaceTextureAvailable ");
        // The first surface creates and configures the player. A later surface only re-attaches
        // the existing player and resumes it if it was playing when the surface was lost.
        if (mediaPlayer == null) {
            // A fresh player starts unprepared, so start() calls are ignored until onPrepared
            // runs.
            prepared = false;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(looping);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnErrorListener(this);
            try {
                // Drops any Surface left from an earlier texture before wrapping the new one.
                releaseSurface();
                playerSurface = new Surface(surfaceTexture);
                mediaPlayer.setSurface(playerSurface);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                if (!httpSource) {
                    if (dataSource.contains("android_asset/")) {
                        int index = dataSource.indexOf("android_asset/");
                        //+14是android_asset/路径之外的路径偏移量
                        String assetPath = dataSource.substring(index + 14, dataSource.length());
                        Logger.error(TAG, assetPath);
                        // openFd throws an IOException for assets stored compressed in the
                        // package, and the catch below turns that into stop().
                        AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(assetPath);
                        try {
                            // Offset and length are needed because the asset descriptor points
                            // into the package file, not at a standalone file.
                            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                        } finally {
                            // MediaPlayer.setDataSource documents that the caller may close the
                            // descriptor once the call returns, so closing it here does not affect
                            // playback.
                            assetFileDescriptor.close();
                        }
                    } else {
                        mediaPlayer.setDataSource(context, Uri.parse(dataSource));
                    }
                    // Blocks the calling thread until the media is ready.
                    mediaPlayer.prepare();
                } else {
                    mediaPlayer.setDataSource(context, Uri.parse(dataSource));
                    // Returns at once. Playback begins later, when onPrepared calls start().
                    mediaPlayer.prepareAsync();
                }
            } catch (IOException e) {
                Logger.error(TAG, "视频初始化解析出错");
                e.printStackTrace();
                // stop() releases the player and sets it to null, so a later surface-available
                // callback builds a new player from scratch.
                stop();
            }
        } else {
            try {
                // Playback resumes through start() only if it was running when the surface was lost.
                releaseSurface();
                playerSurface = new Surface(surfaceTexture);
                mediaPlayer.setSurface(playerSurface);
                // Restores the saved prepared state, unless onPrepared already set it while the
                // surface was gone.
                prepared = prepared || preparedBeforeSurfaceLoss;
                if (playingBeforeSurfaceLoss) {
                    start();
                }
            } catch (Exception e) {
                Logger.error(TAG, "视频解析出错");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Logger.debug("SimpleVideoPlayer", "onSurfaceTextureDestroyed ");
        // Clearing prepared blocks start() until a new surface is available or onPrepared runs.
        preparedBeforeSurfaceLoss = prepared;
        prepared = false;
        if (mediaPlayer != null) {
            // Read before pause(), because pausing makes isPlaying false.
            playingBeforeSurfaceLoss = mediaPlayer.isPlaying();
            mediaPlayer.pause();
        }
        // The returned true lets the view free the texture, so the Surface built on it is released
        // here as well.
        releaseSurface();
        // Returning true lets the view release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        Logger.debug("SimpleVideoPlayer", "onVideoSizeChanged  width " + width + " height " + height);
        // Later size reports, such as those after a stream change, are ignored.
        if (!sizeApplied) {
            sizeApplied = true;
            applyVideoTransform(width, height);
        }
    }

    /**
     * Center-crops the video to fill the view. The view size is read from screenWidth and
     * screenHeight. TextureView stretches frames to the view, so 1/scaleX and 1/scaleY undo the
     * stretch and the translate centers the frame. The uniform max scale then covers the view. For
     * example, a 1080x1080 video in a 1080x1920 view gives scaleX 1 and scaleY about 1.78, so the
     * frame is drawn about 1920x1920 and the sides are cropped.
     */
    private void applyVideoTransform(int videoWidth, int videoHeight) {
        int viewWidth = AppConfig.getInstance().screenWidth;
        int viewHeight = AppConfig.getInstance().screenHeight;
        // Float division, so a zero video dimension yields an infinite scale instead of an
        // exception.
        float scaleX = 1.0f * viewWidth / videoWidth;
        float scaleY = 1.0f * viewHeight / videoHeight;
        float scale = Math.max(scaleX, scaleY);

        Matrix matrix = new Matrix();
        // Pre-operations apply to points first, so a point is scaled, then translated, then
        // post-scaled. With the example sizes, the translate is (0, 420) in integer math: the
        // 1080x1080 frame sits at y 420..1500, and the scale of about 1.78 about (540, 960) then
        // spreads it to about x -420..1500.
        matrix.preTranslate((viewWidth - videoWidth) / 2, (viewHeight - videoHeight) / 2);
        matrix.preScale(1f / scaleX, 1f / scaleY);
        matrix.postScale(scale, scale, viewWidth / 2, viewHeight / 2);

        textureView.setTransform(matrix);
        // postInvalidate can be called from any thread, unlike invalidate.
        textureView.postInvalidate();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        if (this.mediaPlayer != null) {
            // Re-applies looping in case setLooping changed it after the player was created.
            this.mediaPlayer.setLooping(looping);
        }
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Restarts only when the player itself reports looping. Once stop() has nulled the player,
        // this does nothing.
        if (this.mediaPlayer != null && this.mediaPlayer.isLooping()) {
            start();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

    }

    @Override
    public void setLooping(boolean looping) {
        // Updates only the stored flag and does not touch an existing player. The new value
        // reaches the player at creation or in onPrepared.
        this.looping = looping;
        bindSurfaceListener();
    }

    @Override
    public void start() {
        // Calls made before preparation or while already playing are dropped, not queued.
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            // stop() is called only while playing. release() follows in every case, and nulling
            // the field turns the later pause and start calls into no-ops.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Logger.error(TAG, "视频播放出错");
        prepared = false;
        stop();
        // Returning false makes MediaPlayer call onCompletion as well. Because stop() has already
        // nulled the player, that callback does not restart anything.
        return false;
    }
}
