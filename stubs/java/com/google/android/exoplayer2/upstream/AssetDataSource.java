/*
 * Stand-in for ExoPlayer 2.8 (the served ExoPlayer lacks these classes): only what the caller
 * promo calls. SimpleExoPlayer hands the playing on to android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

public final class AssetDataSource implements DataSource {
    private final Context context;
    private Uri uri;

    public AssetDataSource(Context context) {
        this.context = context;
    }

    /**
     * Checks that the asset named by the path of an asset:/// uri is there.
     */
    public void open(DataSpec dataSpec) throws AssetDataSourceException {
        try {
            uri = dataSpec.uri;
            context.getAssets().open(uri.getPath().substring(1)).close();
        } catch (IOException e) {
            throw new AssetDataSourceException(e);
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
