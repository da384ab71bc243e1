/*
 * Wraps a single ExoPlayer that getPlayer() builds lazily and releasePlayer() discards. Calls that
 * must act (preparePlayer, play, setPlayWhenReady, setLooping) create the player, while isPlaying
 * and pause do nothing without one. The texture view can be set before or after the player exists.
 * One listener forwards player events to the delegate, which may be replaced at any time or be
 * null. Usual order: setTextureView, preparePlayer, then play or setPlayWhenReady(true); after a
 * release, preparePlayer must be called again because the new player has no media.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.TextureView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

import org.telegram.messenger.ApplicationLoader;

/**
 * Plays one media item into a TextureView with ExoPlayer, which is made on first use, and reports
 * its events to the delegate.
 */
public class VideoPlayer {

    /** Player events; every method is optional. */
    public interface VideoPlayerDelegate {
        default void onStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onError(VideoPlayer player, Exception e) {
        }

        default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        }

        default void onRenderedFirstFrame() {
        }

        default boolean onSurfaceDestroyed(SurfaceTexture surfaceTexture) {
            return false;
        }

        default void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    }

    private ExoPlayer player;
    private TextureView textureView;
    private VideoPlayerDelegate delegate;

    private final Player.Listener listener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (delegate != null && player != null) {
                // Reports the player's current play-when-ready flag together with the new state.
                delegate.onStateChanged(player.getPlayWhenReady(), playbackState);
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            if (delegate != null) {
                delegate.onError(VideoPlayer.this, error);
            }
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            // Zero sizes are not passed on, so the delegate only sees real dimensions.
            if (delegate != null && videoSize.width > 0 && videoSize.height > 0) {
                delegate.onVideoSizeChanged(videoSize.width, videoSize.height, videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio);
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            if (delegate != null) {
                delegate.onRenderedFirstFrame();
            }
        }
    };

    private ExoPlayer getPlayer() {
        if (player == null) {
            // Without a view the application context is used, so building never needs an Activity.
            Context context = textureView != null ? textureView.getContext() : ApplicationLoader.applicationContext;
            player = new ExoPlayer.Builder(context).build();
            player.addListener(listener);
            // A view set before creation is attached here; views set later go through
            // setTextureView.
            if (textureView != null) {
                player.setVideoTextureView(textureView);
            }
        }
        return player;
    }

    public void setDelegate(VideoPlayerDelegate delegate) {
        this.delegate = delegate;
    }

    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
        if (player != null) {
            // With no player yet, the view is only kept until getPlayer attaches it.
            player.setVideoTextureView(textureView);
        }
    }

    /** @param type the caller's stream kind ("other"); the format is found from the content */
    public void preparePlayer(Uri uri, String type) {
        ExoPlayer exoPlayer = getPlayer();
        // Replaces any earlier item; prepare starts loading, but playback waits for play or
        // setPlayWhenReady.
        exoPlayer.setMediaItem(MediaItem.fromUri(uri));
        exoPlayer.prepare();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        getPlayer().setPlayWhenReady(playWhenReady);
    }

    /** Repeats the item without end while true. */
    public void setLooping(boolean looping) {
        getPlayer().setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
    }

    /** True while playback is wanted (playing, or waiting for data to play). */
    public boolean isPlaying() {
        // Creates no player, so it is false before first use and after release.
        return player != null && player.getPlayWhenReady();
    }

    public void play() {
        getPlayer().play();
    }

    public void pause() {
        // No player means nothing is playing, so none is created just to pause.
        if (player != null) {
            player.pause();
        }
    }

    /** Frees the player; a later call makes a new one. */
    public void releasePlayer(boolean async) {
        if (player != null) {
            // The listener is removed first so the releasing player sends nothing to the delegate;
            // nulling the field lets getPlayer build a fresh one.
            player.removeListener(listener);
            player.release();
            player = null;
        }
    }
}
