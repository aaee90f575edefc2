/*
 * Stand-in for ExoPlayer 2.8 (the served ExoPlayer lacks these classes): only what the caller
 * promo calls. SimpleExoPlayer hands the playing on to android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class AssetDataSource implements DataSource {
    private final Context context;
    private Uri uri;
    private InputStream inputStream;

    public AssetDataSource(Context context) {
        this.context = context;
    }

    /**
     * Opens the asset named by the path of an asset:/// uri; it stays open until close().
     */
    public void open(DataSpec dataSpec) throws AssetDataSourceException {
        try {
            uri = dataSpec.uri;
            inputStream = context.getAssets().open(uri.getPath().substring(1));
        } catch (IOException e) {
            throw new AssetDataSourceException(e);
        }
    }

    /**
     * Closes the asset opened last; getUri() then returns null.
     */
    public void close() throws AssetDataSourceException {
        uri = null;
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            throw new AssetDataSourceException(e);
        } finally {
            inputStream = null;
        }
    }

    public Uri getUri() {
        return uri;
    }

    public static final class AssetDataSourceException extends IOException {
        public AssetDataSourceException(IOException cause) {
            super(cause);
        }
    }
}
