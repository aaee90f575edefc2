/*
 * Hooks Robolectric's MediaPlayer shadow: every data source reports a duration of 1000 ms with no
 * preparation delay, and each new player is added to the list that is returned. Each call installs
 * a new listener, so only the latest list keeps growing; call it in setUp.
 */
package mobi.rennovik.ezweather;

import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets every MediaPlayer play any source (a 1 s clip, ready at once) and collects the players made.
 */
public final class MediaPlayers {

    public static List<MediaPlayer> collect() {
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        return players;
    }
}
