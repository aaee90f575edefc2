package mobi.rennovik.ezweather.lwp.commonlib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.renrafen.amberutils.LockerPreferences;
import com.renrafen.blurayfilterlib.event.BlurayNotifyClickEvent;

import org.greenrobot.eventbus.EventBus;

import mobi.rennovik.ezweather.lwp.commonlib.R;
import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;
import mobi.rennovik.ezweather.lwplib.contants.LwpConstants;
import mobi.rennovik.ezweather.widget.mul_store.fragment.StoreFragment;

/**
 * The store screen: hosts StoreFragment, which gets this screen's extras as its arguments.
 */
public class LwpStoreActivity extends AppCompatActivity {

    private static final String[] CHANNELS = {"notification_setting", "push_setting"};

    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, LwpStoreActivity.class);
        intent.putExtra("videoName", LwpConstants.videoName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lwp_store);
        new LockerPreferences(this).saveLwpOpenCount();
        LwpStatistics.sendEvent(this, LwpStatistics.EVENT_LWP_STORE_PV);
        if (savedInstanceState == null) {
            StoreFragment storeFragment = new StoreFragment();
            storeFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.store_container, storeFragment).commit();
        }
    }

    /**
     * A notification or push tap on the running store opens its tool tab.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (String channel : CHANNELS) {
            if (!TextUtils.isEmpty(intent.getStringExtra(channel))) {
                EventBus.getDefault().post(new BlurayNotifyClickEvent(channel));
                return;
            }
        }
    }
}
