/*
 * Pushes PlayerActivity with a url argument and inspects its VideoPlayer and ExoPlayer through
 * reflection. The media item must be the given url, set to repeat one and to start playing.
 * Video-size callbacks set the texture view's height. Pausing and resuming the test controller
 * toggles play-when-ready, and leaving the screen must null both player references.
 */
package org.telegram.ui;

import android.os.Bundle;
import android.view.TextureView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.telegram.AppTestCase;
import org.telegram.ui.Components.VideoPlayer;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PlayerActivityTest extends AppTestCase {

    /**
     * Reads a private field by name; getDeclaredField only looks at the object's own runtime
     * class, so a field declared in a superclass throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void plays_the_url_in_a_loop_pauses_resumes_and_releases() throws Exception {
        launch();
        Bundle args = new Bundle();
        args.putString("url", "http://127.0.0.1:9/clip.mp4");
        PlayerActivity player = new PlayerActivity(args);
        activity.getActionBarLayout().presentFragment(player);
        // Runs the posted work so that the fragment builds its view and player before the fields
        // are read.
        idle();
        VideoPlayer videoPlayer = (VideoPlayer) field(player, "videoPlayer");
        ExoPlayer exo = (ExoPlayer) field(videoPlayer, "player");
        assertEquals("http://127.0.0.1:9/clip.mp4", exo.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(Player.REPEAT_MODE_ONE, exo.getRepeatMode());
        assertTrue(exo.getPlayWhenReady());

        // a 1280x720 video fills the screen's width at its own ratio
        ((VideoPlayer.VideoPlayerDelegate) field(videoPlayer, "delegate")).onVideoSizeChanged(1280, 720, 0, 1f);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        TextureView textureView = (TextureView) field(videoPlayer, "textureView");
        // Integer math, multiplying before dividing: a 1080-pixel-wide screen gives 1080 * 720 /
        // 1280 = 607.
        assertEquals(width * 720 / 1280, textureView.getLayoutParams().height);
        // no video size yet (audio only) keeps it
        ((VideoPlayer.VideoPlayerDelegate) field(videoPlayer, "delegate")).onVideoSizeChanged(0, 0, 0, 1f);
        assertEquals(width * 720 / 1280, textureView.getLayoutParams().height);

        controller.pause();
        assertFalse(exo.getPlayWhenReady());
        controller.resume();
        assertTrue(exo.getPlayWhenReady());

        activity.onBackPressed();
        idle();
        // Checked after idle, so the teardown posted by the back press has run.
        assertNull(field(player, "videoPlayer"));
        assertNull(field(videoPlayer, "player"));
    }
}
