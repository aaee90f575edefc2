/*
 * Builds ExoPlayer objects for playing a video bundled in the app's assets. provideSimpleExoPlayer
 * returns a player with an adaptive track selector, and provideMediaSource turns an asset file
 * name into a media source. The player and the source are returned separately, and neither method
 * starts playback.
 */
package com.renrafen.callerlib.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class PlayerProvider {

    /**
     * Private so the class is never instantiated; only its static factories are used.
     */
    private PlayerProvider() {

    }

    /**
     * Each call creates a new player, which the caller owns and must release.
     */
    public static SimpleExoPlayer provideSimpleExoPlayer(Context context) {
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        return ExoPlayerFactory.newSimpleInstance(context, trackSelector);
    }

    public static MediaSource provideMediaSource(Context context, String videoName) {
        Uri uri = Uri.parse("asset:///" + videoName);
        DataSpec dataSpec = new DataSpec(uri);
        final AssetDataSource assetDataSource = new AssetDataSource(context);
        try {
            // Opened so getUri() below returns the asset URI, and closed once it is read. A missing
            // asset is only printed.
            assetDataSource.open(dataSpec);
        } catch (AssetDataSource.AssetDataSourceException e) {
            e.printStackTrace();
        }
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // For the asset scheme, DefaultDataSourceFactory reads through an asset reader, so the
        // user agent and bandwidth meter do not affect this local playback.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, "ExoPlayerSample"), bandwidthMeter);
        // The player opens the asset again through its own data source when prepared; this source
        // only supplies the URI.
        MediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(assetDataSource.getUri());
        try {
            assetDataSource.close();
        } catch (AssetDataSource.AssetDataSourceException e) {
            e.printStackTrace();
        }
        return mediaSource;
    }


}
