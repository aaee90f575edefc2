/*
 * Routes each app launch to the wallpaper store, with one-time setup and analytics on the first
 * launch. The first-open status from LockerPreferences picks the branch, and the first branch
 * saves that status before leaving. The first branch also sets a remote-config default and starts
 * an asynchronous fetch before opening the store and finishing. Later launches forward one
 * notification-related extra to LwpStoreActivity. onActivityResult handles the wallpaper chooser's
 * return by reopening the store with a setSuccess flag.
 */
package mobi.rennovik.ezweather.lwp.commonlib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.renrafen.amberutils.LockerPreferences;
import com.renrafen.amberutils.LwpPreference;
import com.renrafen.amberutils.ToolUtils;
import com.renrafen.blurayfilterlib.BlurayPreference;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

import mobi.rennovik.ezweather.lwp.commonlib.utils.LwpUtils;
import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;
import mobi.rennovik.ezweather.widget.mul_store.lwp.MyLWPFragment;

public class SplashActivity extends AppCompatActivity {
    private Context mContext;
    private LockerPreferences mLockerPreferences;
    private LwpPreference mLwpPreference;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mLockerPreferences = new LockerPreferences(this);
        mLwpPreference = new LwpPreference(mContext);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        if (mLockerPreferences.getFirstOpenAppStatus()) {
            // Both the last screen-on time and the first-open timestamp are recorded only in this
            // branch.
            BlurayPreference.setLastScreenOnTime(this);

            mLockerPreferences.saveLockerFirstOpenTime(System.currentTimeMillis());

            LwpStatistics.sendEvent(getApplicationContext(), "First_open");
            mLockerPreferences.saveFirstOpenAppStatus();
            HashMap<String, String> params = new HashMap<>();
            // The gyroscope result is sent as the string "true" or "false" under haveGyro.
            if (LwpUtils.isHaveGyroScope(this)) {
                params.put("haveGyro", "true");
            } else {
                params.put("haveGyro", "false");
            }
            LwpStatistics.sendEvent(getApplicationContext(), "gyroscope", params);

            // Defaults are set before the fetch, so lwp_show_full_screen_ad reads "true" until a
            // fetched value is activated.
            setRemoteConfigDefaultValue();
            fetchRemoteConfig();

            LwpStoreActivity.launchActivity(mContext);
            // Finishing removes the splash from the back stack, so Back from the store does not
            // return here.
            finish();

        } else {
            LwpStatistics.sendEvent(getApplicationContext(), "No-first_open");
            Intent intent = getIntent();
            Intent storeIntent = new Intent(this, LwpStoreActivity.class);
            // Only one extra is forwarded: notification_setting wins when both are non-empty, and
            // push_setting is used only when the first is null or empty.
            if (intent != null) {
                String blurayNotifySetting = intent.getStringExtra("notification_setting");
                String blurayPushSetting = intent.getStringExtra("push_setting");
                if (!TextUtils.isEmpty(blurayNotifySetting)) {
                    storeIntent.putExtra("notification_setting", blurayNotifySetting);
                } else if (!TextUtils.isEmpty(blurayPushSetting)) {
                    storeIntent.putExtra("push_setting", blurayPushSetting);
                }
            }
            startActivity(storeIntent);
            finish();

        }
    }

    private void setRemoteConfigDefaultValue() {
        // The capacity of 8 is only an initial size for the map of defaults.
        Map<String, Object> remoteConfigDefautid = new HashMap<>(8);
        remoteConfigDefautid.put("lwp_show_full_screen_ad", "true");
        mFirebaseRemoteConfig.setDefaults(remoteConfigDefautid);
    }

    private void fetchRemoteConfig() {
        // The fetch completes asynchronously, possibly after this activity has finished; the
        // listener touches only the remote-config instance.
        mFirebaseRemoteConfig.fetch()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activateFetched();
                        }
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For the wallpaper chooser's request code the store is reopened whatever the result code.
        // setSuccess reflects only whether the wallpaper is in use now.
        switch (requestCode) {
            // Both branches reopen the store and finish, differing only in the analytics event and
            // the setSuccess extra; other request codes are ignored.
            case MyLWPFragment.SET_WALL_PAPER_SUCCESS_CODE:
                Intent intent = new Intent(mContext, LwpStoreActivity.class);
                if (ToolUtils.wallpaperUsed(mContext)) {
                    LwpStatistics.sendEvent(getApplicationContext(), "store_wall_set_success_a");
                    intent.putExtra("setSuccess", true);
                } else {
                    LwpStatistics.sendEvent(getApplicationContext(), "Applybtn_SysSetting_back");
                    intent.putExtra("setSuccess", false);
                }
                startActivity(intent);
                finish();
                break;
        }
    }
}
