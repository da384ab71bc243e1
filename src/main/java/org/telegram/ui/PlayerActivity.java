/*
 * Plays one video, given by the "url" argument, in a looping full-width view on a black screen
 * with a white back arrow. The video starts as soon as the view is built. Playback pauses and
 * resumes with the fragment and is released when the fragment is destroyed.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.VideoPlayer;

public class PlayerActivity extends BaseFragment {
    private String url;
    private VideoPlayer videoPlayer;

    /**
     * The Bundle must not be null. A missing "url" leaves url null, which Uri.parse is then given
     * in createView.
     */
    public PlayerActivity(Bundle args) {
        super(args);
        url = args.getString("url");
    }

    @Override
    public View createView(Context context) {
        BackDrawable backDrawable = new BackDrawable(false);
        actionBar.setBackButtonDrawable(backDrawable);
        backDrawable.setColor(Color.WHITE);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        actionBar.setBackgroundColor(Color.BLACK);

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Color.BLACK);
        fragmentView = frameLayout;

        TextureView textureView = new TextureView(context);
        // The view starts full width with wrap-content height. The size callback below sets its
        // real height once the video's size is known.
        frameLayout.addView(textureView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

        videoPlayer = new VideoPlayer();
        // Read once when the view is built. A later rotation does not update it for the height
        // calculation.
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        videoPlayer.setDelegate(new VideoPlayer.VideoPlayerDelegate() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onError(VideoPlayer player, Exception e) {

            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // A zero width (no video track yet, or audio only) leaves the size as it is.
                if (width == 0) {
                    return;
                }
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textureView.getLayoutParams();
                // The height keeps the video's aspect ratio at full screen width. For example, a
                // 1080-pixel screen and a 1920×1080 video give 1080 × 1080 / 1920 = 607 pixels,
                // after integer division.
                params.height = screenWidth * height / width;
                params.gravity = Gravity.CENTER;
                textureView.setLayoutParams(params);
            }

            @Override
            public boolean onSurfaceDestroyed(SurfaceTexture surfaceTexture) {
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }

            @Override
            public void onRenderedFirstFrame() {
            }
        });
        videoPlayer.setTextureView(textureView);
        videoPlayer.preparePlayer(Uri.parse(url), "other");
        // Playback starts as soon as the player is ready, and it restarts at the end because
        // looping is on.
        videoPlayer.setPlayWhenReady(true);
        videoPlayer.setLooping(true);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only a paused player. The null check covers a resume that arrives after
        // onFragmentDestroy has cleared the field.
        if (videoPlayer != null && !videoPlayer.isPlaying()) {
            videoPlayer.play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only while the video is playing, so a later onResume can start it again.
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (videoPlayer != null) {
            // The field is cleared afterwards, so the lifecycle callbacks above skip the released
            // player.
            videoPlayer.releasePlayer(false);
        }
        videoPlayer = null;
    }
}
