/*
 * The store home screen. onCreate counts the open, logs a page view and sets up the drawer. On a
 * fresh start, not a restore, it also adds StoreFragment and asks PrivacyManager for the GDPR
 * dialog, then shows the comment dialog once that dialog is dismissed. The drawer has rate and
 * privacy items. Back closes the drawer first, then tries the exit push dialog, and finishes only
 * when that dialog has nothing to show. onNewIntent turns notification extras into a
 * BlurayNotifyClickEvent on EventBus.
 */
package mobi.rennovik.ezweather.lwp.commonlib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.renrafen.amberutils.LockerPreferences;
import com.renrafen.amberutils.LwpPreference;
import com.renrafen.blurayfilterlib.event.BlurayNotifyClickEvent;
import com.renrafen.lib.statistical.privacy.PrivacyManager;
import com.renrafen.pushlib.ExitPushDialog;

import org.greenrobot.eventbus.EventBus;

import mobi.rennovik.ezweather.lwp.commonlib.R;
import mobi.rennovik.ezweather.lwp.commonlib.commentguide.CommentUtils;
import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;
import mobi.rennovik.ezweather.lwplib.contants.LwpConstants;
import mobi.rennovik.ezweather.widget.mul_store.fragment.StoreFragment;

/**
 * The store screen: hosts StoreFragment, which gets this screen's extras as its arguments, and a
 * drawer with the rating and privacy dialogs. On start it asks GDPR consent (EEA users, once), then
 * offers the rating prompt; back first shows a stored exit push, if any.
 */
public class LwpStoreActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Checked in this order and the first non-empty extra wins. An intent that carries both posts
     * only "notification_setting".
     */
    private static final String[] CHANNELS = {"notification_setting", "push_setting"};
    private DrawerLayout drawer;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Puts LwpConstants.videoName in the extras, which StoreFragment receives as its arguments.
     */
    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, LwpStoreActivity.class);
        intent.putExtra("videoName", LwpConstants.videoName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lwp_store);
        // Runs on every onCreate, including a recreate after rotation, so each recreate adds to
        // the count.
        new LockerPreferences(this).saveLwpOpenCount();
        LwpStatistics.sendEvent(this, LwpStatistics.EVENT_LWP_STORE_PV);
        initDrawer();
        // On a restore the FragmentManager puts the saved fragment back itself, so adding another
        // here would stack a duplicate. The GDPR step is skipped on recreate as well.
        if (savedInstanceState == null) {
            StoreFragment storeFragment = new StoreFragment();
            storeFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.store_container, storeFragment).commit();
            // The status passed to onDismissed is ignored: the comment dialog follows whatever the
            // user chose.
            PrivacyManager.getInstance().showGDPRDialog(this, new PrivacyManager.IPrivacyDialogListener() {
                @Override
                public void onDismissed(int status) {
                    CommentUtils.showCommentDialog(LwpStoreActivity.this, "store");
                }

                @Override
                public void onShow() {
                }
            });
        }
    }

    private void initDrawer() {
        drawer = findViewById(R.id.store_drawer);
        // A subclass, so every drawer open is logged, whether it comes from a swipe or from the
        // home button.
        drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                LwpStatistics.sendEvent(LwpStoreActivity.this, LwpStatistics.EVENT_LWPACTIVITY_DRAWER_CLICK);
            }
        };
        drawer.addDrawerListener(drawerToggle);
        // The support action bar is null when the theme has none, and then no up arrow is shown.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Brings the toggle's icon in line with the drawer's current open or closed state.
        drawerToggle.syncState();
        findViewById(R.id.drawer_rate).setOnClickListener(this);
        findViewById(R.id.drawer_privacy).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes home-button taps to open or close the drawer. Other items go to the
        // default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Any clicked view that is not the rate item is treated as the privacy item. Only these
        // two have this listener.
        drawer.closeDrawer(GravityCompat.START);
        if (v.getId() == R.id.drawer_rate) {
            LwpStatistics.sendEvent(this, LwpStatistics.EVENT_DRAWER_RATE_CLICK);
            CommentUtils.showSettingRating(this);
        } else {
            LwpStatistics.sendEvent(this, LwpStatistics.EVENT_DRAWER_GDPR_CLICK);
            PrivacyManager.getInstance().showGDPRDialogNow(this, null);
        }
    }

    /**
     * Closes the drawer, else shows a stored exit push, else leaves the store.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        // The store show count goes to the exit dialog. The screen finishes only through
        // nothingToShow, so while an exit push is shown the store stays open.
        new ExitPushDialog(this, com.renrafen.pushlib.R.style.translucentDialog).showExitPushDialog(this,
                LwpPreference.getLwpStoreShowCount(this), new ExitPushDialog.ExitPushDialogListener() {
                    @Override
                    public void nothingToShow() {
                        finish();
                    }
                });
    }

    /**
     * A notification or push tap on the running store opens its tool tab.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent with neither extra posts nothing.
        for (String channel : CHANNELS) {
            if (!TextUtils.isEmpty(intent.getStringExtra(channel))) {
                EventBus.getDefault().post(new BlurayNotifyClickEvent(channel));
                return;
            }
        }
    }
}
