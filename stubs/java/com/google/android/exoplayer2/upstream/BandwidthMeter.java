/*
 * Stand-in for ExoPlayer 2.8 (the served ExoPlayer lacks these classes): only what the caller
 * promo calls. SimpleExoPlayer hands the playing on to android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
