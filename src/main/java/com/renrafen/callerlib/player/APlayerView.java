/*
 * A FrameLayout that fills itself with a PurePlayerView, a SurfaceView on which an ExoPlayer plays
 * the named video muted and on repeat. The host sets the name with setVideoPath and forwards its
 * own lifecycle through getPurePlayerView. onStart builds and prepares the player, onResume and
 * onPause switch playback on and off, and onStop and onDestroy release it.
 */
package com.renrafen.callerlib.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Shows a video from the assets, looping and muted. Its player view follows the life of the
 * screen that holds it.
 */
public class APlayerView extends FrameLayout {

    private final PurePlayerView purePlayerView;

    public APlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        purePlayerView = new PurePlayerView(context);
        addView(purePlayerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Only read in onStart. Set it before the host starts; a later change takes effect after the
     * next stop and start.
     */
    public void setVideoPath(String videoName) {
        purePlayerView.videoName = videoName;
    }

    public PurePlayerView getPurePlayerView() {
        return purePlayerView;
    }

    /**
     * The surface the video plays on. The player is made on start and released on stop.
     */
    public static class PurePlayerView extends SurfaceView {
        private String videoName;
        private SimpleExoPlayer player;

        public PurePlayerView(Context context) {
            super(context);
        }

        public void onStart() {
            // The null check keeps a second player from being built over a live one, and without a
            // name nothing is built.
            if (player == null && videoName != null) {
                player = PlayerProvider.provideSimpleExoPlayer(getContext());
                player.setVideoSurfaceView(this);
                player.setVolume(0f);
                // REPEAT_MODE_ALL restarts the video at its end.
                player.setRepeatMode(Player.REPEAT_MODE_ALL);
                player.prepare(PlayerProvider.provideMediaSource(getContext(), videoName));
            }
        }

        public void onResume() {
            // player is null before a start with a name, or after stop, so these calls are no-ops
            // then.
            if (player != null) {
                player.setPlayWhenReady(true);
            }
        }

        public void onPause() {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        }

        public void onStop() {
            if (player != null) {
                player.release();
                // Cleared so the next onStart builds a fresh player instead of using a released
                // one.
                player = null;
            }
        }

        public void onDestroy() {
            onStop();
        }
    }
}
