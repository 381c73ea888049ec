/*
 * Full-screen preview of a saved file whose path arrives as the filePath intent extra. A path
 * ending in mp4 plays in a video view, with a control icon that is shown whenever playback is
 * paused. A path ending in gif, in any letter case, loads through Glide into a square as wide as
 * the screen, and any other file is decoded as a bitmap sampled to screen size. The lifecycle
 * callbacks keep the video position across pause and resume, and an empty path ends the activity
 * at once.
 */
package com.cydelor.justshot.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.appprefs.ImageLoader2;
import com.cydelor.common.utils.Logger;
import com.cydelor.common.utils.bitmap.BitmapUtil;
import com.cydelor.justshot.BaseActivity;
import com.cydelor.justshot.R;
import com.cydelor.justshot.edit.FixFullScreenVideoView;

public class SharePreviewActivity extends BaseActivity implements View.OnClickListener {
    private String filePath;

    private FitRatioImageView imageView;
    private FixFullScreenVideoView videoView;
    /**
     * This holds the playback position captured in onPause and restored in onResume. It starts at
     * 0, so the first resume plays from the beginning.
     */
    int playPosition = 0;

    /**
     * The extra key must match the "filePath" key that onCreate reads.
     */
    public static void launch(Context context, String file_path) {
        Intent intent = new Intent(context, SharePreviewActivity.class);
        intent.putExtra("filePath", file_path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This reports the create time to Firebase Performance's app start trace under this class
        // name.
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.justshot.share.SharePreviewActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_save_preview);
        setupWindow();
        filePath = getIntent().getStringExtra("filePath");
        Logger.d("SharePreviewActivity", "file_path " + filePath);
        // A missing or empty path logs and finishes. No views are wired in that case, so videoView
        // stays null and the lifecycle methods below skip all video work.
        if (TextUtils.isEmpty(filePath)) {
            Logger.d("SharePreviewActivity", "传入分享页面的路径为空!!!");
            finish();
        } else {
            findViewById(R.id.iv_back).setOnClickListener(this);
            imageView = (FitRatioImageView) findViewById(R.id.iv_img);

                // This suffix test is case-sensitive, so a path ending in MP4 takes the image
                // branch.
                if (filePath.endsWith("mp4")) {
                    findViewById(R.id.rl_video).setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    videoView = (FixFullScreenVideoView) findViewById(R.id.vv_view);
                    videoView.setPath(filePath);
                    findViewById(R.id.iv_control).setOnClickListener(this);
                    findViewById(R.id.rl_video).setOnClickListener(this);
                    // When playback ends, the video rewinds to the start and shows the control
                    // icon, so the next tap replays it.
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (mediaPlayer != null) {
                                mediaPlayer.seekTo(0);
                            }
                            findViewById(R.id.iv_control).setVisibility(View.VISIBLE);
                        }
                    });
                    videoView.start();
                } else {
                    findViewById(R.id.rl_video).setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    if(filePath.toLowerCase().endsWith("gif")) {
                        // gifs are shown in a square as wide as the screen
                        imageView.getLayoutParams().width = ScreenSize.width;
                        imageView.getLayoutParams().height = ScreenSize.width;
                        ImageLoader2.with(this).asGif().load(filePath).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(imageView);
                    } else {
                        // The bitmap is decoded against the screen width and height rather than at
                        // full size.
                        Bitmap bitmap = BitmapUtil.decodeSampled(filePath, ScreenSize.width, ScreenSize.height);
                        imageView.setImageBitmap(bitmap);
                    }
                }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // A tap on the video area toggles playback, and the control icon is always shown in
            // the opposite state: visible while paused, hidden while playing.
            case R.id.rl_video:
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        findViewById(R.id.iv_control).setVisibility(View.VISIBLE);
                    } else {
                        videoView.start();
                        findViewById(R.id.iv_control).setVisibility(View.GONE);
                    }
                }
                break;
            // The control icon only resumes playback; pausing is done by tapping the video area.
            case R.id.iv_control:

                if (videoView != null) {
                    videoView.start();
                    findViewById(R.id.iv_control).setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.justshot.share.SharePreviewActivity");
        super.onResume();
        // After onCreate this seeks to playPosition 0. After a pause it continues from the
        // position saved in onPause.
        if (videoView != null) {
            videoView.seekTo(playPosition);
            videoView.start();
            findViewById(R.id.iv_control).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // The position is captured before pausing so that onResume can continue from the same
            // point.
            playPosition = videoView.getCurrentPosition();
            videoView.pause();
            findViewById(R.id.iv_control).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // Playback is stopped only if it is running, and the reference is then dropped.
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            videoView = null;
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.justshot.share.SharePreviewActivity");
        super.onStart();
    }
}
