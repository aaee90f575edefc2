/*
 * Stand-in for ExoPlayer 2.8 (the served ExoPlayer lacks these classes): only what the caller
 * promo calls. SimpleExoPlayer hands the playing on to android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;

public class SimpleExoPlayer implements Player, SurfaceHolder.Callback {
    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean prepared;
    private boolean playWhenReady;

    SimpleExoPlayer(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                prepared = true;
                if (playWhenReady) {
                    player.start();
                }
            }
        });
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            mediaPlayer.setDisplay(holder);
        }
    }

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    public void setRepeatMode(int repeatMode) {
        // Only REPEAT_MODE_ALL loops here; REPEAT_MODE_ONE, which repeats the item in ExoPlayer,
        // plays once.
        mediaPlayer.setLooping(repeatMode == REPEAT_MODE_ALL);
    }

    /**
     * Plays an asset:/// source.
     */
    public void prepare(MediaSource mediaSource) {
        // Takes only an ExtractorMediaSource and reads its uri path, less the leading slash, as an
        // asset name; ExoPlayer accepts any source and uri.
        String asset = ((ExtractorMediaSource) mediaSource).uri.getPath().substring(1);
        try {
            AssetFileDescriptor fd = context.getAssets().openFd(asset);
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared && playWhenReady) {
            mediaPlayer.start();
        } else if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void release() {
        mediaPlayer.release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mediaPlayer.setDisplay(null);
    }
}
