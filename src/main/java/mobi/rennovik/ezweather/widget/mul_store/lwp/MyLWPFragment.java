/*
 * Lists the installed live wallpapers in a two-column grid and lets the user apply one. Tapping an
 * item stores its package in selectPackagename and posts a ChooseWallpaperEvent on the default
 * EventBus. The select-dialog callbacks update LockSdConfig for the lock screen, post the same
 * event for the home screen, or do both. For request code SET_WALL_PAPER_SUCCESS_CODE,
 * onActivityResult checks whether the stored package is now the wallpaper; if so, it refreshes the
 * list and opens the success screen.
 */
package mobi.rennovik.ezweather.widget.mul_store.lwp;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renrafen.amberstore.R;
import com.renrafen.amberutils.LockSdConfig;
import com.renrafen.amberutils.event.ChooseWallpaperEvent;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;

import mobi.rennovik.ezweather.widget.mul_store.activity.ApplySuccessActivityForAd;
import mobi.rennovik.ezweather.widget.mul_store.adapter.LwpDownloadAdapter;
import mobi.rennovik.ezweather.widget.mul_store.data.ItemData;
import mobi.rennovik.ezweather.widget.mul_store.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public class MyLWPFragment extends Fragment implements LwpSelectDialog.OnSelectListener, LwpDownloadAdapter.OnItemClickListener {

    /**
     * This request code is also matched by LwpFragment.onActivityResult.
     */
    public static final int SET_WALL_PAPER_SUCCESS_CODE = 3;
    private View rootView;
    private ArrayList<ItemData> itemDataList;
    private LwpDownloadAdapter recyclerViewAdapter;
    private RecyclerView recyclerView;
    private LinearLayout mLoadLayout;
    private LwpSelectDialog mSelectDialog;
    /**
     * Package of the last tapped item, null until the first onItemClick; the dialog callbacks and
     * onActivityResult all read it.
     */
    private String selectPackagename;
    /**
     * Assigned in onCreate and again on the first onCreateView, both from getActivity.
     */
    private Context context;
    private String videoName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view and list are built once; later calls return the cached view without rescanning
        // installed wallpapers.
        if (rootView == null) {
            context = getActivity();
            rootView = inflater.inflate(R.layout.fragment_child_my_locker, null);
            initView();
            // initData runs before the arguments are read, which is harmless because videoName is
            // used only later in onActivityResult.
            initData();
            Bundle bundle = getArguments();
            if (bundle != null){
                videoName = bundle.getString("videoName");
            }
        }
        return rootView;
    }

    private void initView() {

        mLoadLayout = rootView.findViewById(R.id.layout_load);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
    }

    private void initData() {

        itemDataList = Utils.getInstalledLWPForStore(context.getApplicationContext());
        // Collections.sort needs ItemData to be Comparable; the grid order comes from its
        // compareTo.
        Collections.sort(itemDataList);

        recyclerViewAdapter = new LwpDownloadAdapter(context, itemDataList, LwpDownloadAdapter.LIST_TYPE_MY_LOCKER,recyclerView);
        recyclerViewAdapter.setOnItemClickListener(this);

        recyclerView.setAdapter(recyclerViewAdapter);

        // Image loads pause during any scroll and resume when the list is idle; unlike
        // LwpFragment, no flag turns this off.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(MyLWPFragment.this).resumeRequests();

                } else {
                    Glide.with(MyLWPFragment.this).pauseRequests();
                }
            }
        });
        // The installed list is read synchronously, so the loading layout is hidden as soon as
        // setup finishes.
        mLoadLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // context is taken before super.onCreate, so it is available to later lifecycle calls.
        context = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SET_WALL_PAPER_SUCCESS_CODE) {
            // Success means the stored package is now the wallpaper; with no stored package, no
            // success screen opens.
            if (!TextUtils.isEmpty(selectPackagename) && Utils.isWallpaperUsed(context, selectPackagename)) {
                if (recyclerViewAdapter != null) {
                    // Redraws the rows so they reflect the newly applied wallpaper.
                    recyclerViewAdapter.notifyDataSetChanged();
                }

                Intent intent = new Intent(context, ApplySuccessActivityForAd.class);
                intent.putExtra("fromType", ApplySuccessActivityForAd.TYPE_FROM_DOWNLOAD);
                if (!TextUtils.isEmpty(videoName) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent.putExtra("videoName",videoName);
                }
                // Needed because the activity is started from the context rather than through the
                // fragment.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

    }


    @Override
    public void onHomeScreenSelected() {
        if (!TextUtils.isEmpty(selectPackagename)) {

            // Home screen only: if the lock-screen setting holds this package, it is cleared to an
            // empty string before the chooser is requested.
            if (LockSdConfig.getInstance(context).getLockApplyLwpPkg().equals(selectPackagename)) {
                LockSdConfig.getInstance(context).applyLwpChanged(context, "");
            }
            launchWallpaperChooser(this, selectPackagename);
        }
    }

    @Override
    public void onLockerScreenSelected() {
        // Lock screen only: the stored package is recorded and no chooser event is posted.
        LockSdConfig.getInstance(context).applyLwpChanged(context, selectPackagename);
    }

    @Override
    public void onHomeAndLockerSelected() {

        // The lock-screen setting is updated before the emptiness check; only the chooser request
        // depends on that check.
        LockSdConfig.getInstance(context).applyLwpChanged(context, selectPackagename);
        if (!TextUtils.isEmpty(selectPackagename)) {
            launchWallpaperChooser(this, selectPackagename);
        }
    }

    public static void launchWallpaperChooser(MyLWPFragment fragment, String packagename) {

        // No activity is started here; a subscriber to ChooseWallpaperEvent on the default bus
        // receives this fragment and the package.
        EventBus.getDefault().post(new ChooseWallpaperEvent(fragment, packagename));
    }

    @Override
    public void onItemClick(String packagename) {

        // Empty names are ignored, which leaves any earlier selection in place.
        if (!TextUtils.isEmpty(packagename)) {
            this.selectPackagename = packagename;
            launchWallpaperChooser(this, packagename);
        }
    }


}
