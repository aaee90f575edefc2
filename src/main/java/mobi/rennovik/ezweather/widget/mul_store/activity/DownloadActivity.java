/*
 * Hosts a MyLWPFragment in download_container, passing the launching intent's "videoName" extra on
 * as its argument, and turns each ChooseWallpaperEvent posted on the default EventBus into a
 * wallpaper-chooser launch for the event's fragment and package. The activity is subscribed from
 * onCreate until onDestroy.
 */
package mobi.rennovik.ezweather.widget.mul_store.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renrafen.amberstore.R;
import com.renrafen.amberutils.event.ChooseWallpaperEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import mobi.rennovik.ezweather.lwp.commonlib.utils.LwpUtils;
import mobi.rennovik.ezweather.widget.mul_store.lwp.MyLWPFragment;

/**
 * The installed live wallpapers; choosing one opens the live-wallpaper chooser for it.
 */
public class DownloadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        EventBus.getDefault().register(this);
        // Adds the fragment only on a fresh start, because after recreation the fragment manager
        // restores it and a second add would stack another copy.
        if (savedInstanceState == null) {
            MyLWPFragment fragment = new MyLWPFragment();
            Bundle arguments = new Bundle();
            arguments.putString("videoName", getIntent().getStringExtra("videoName"));
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.download_container, fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * With no thread mode given, EventBus calls this on the thread that posted the event.
     */
    @Subscribe
    public void onEvent(ChooseWallpaperEvent event) {
        LwpUtils.launchWallpaperChooseOld(event.fragment, event.pkgName);
    }
}
