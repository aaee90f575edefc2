/*
 * Hosts a fragment as the child of another fragment, so tests can reach code that runs through a
 * child fragment manager. host stores the fragment in a static field before building the activity.
 * onCreate then adds Parent, and Parent's onViewCreated reads that field, so each call to host
 * replaces the fragment. The containers use fixed ids 1 and 2, and commitNow runs each add at
 * once, so the fragment is attached by the time host returns.
 */
package mobi.rennovik.ezweather;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import mobi.rennovik.ezweather.lwplib.R;

/**
 * An AppCompat screen that holds one fragment nested in a parent fragment, as the store's pager
 * holds its tabs.
 */
public class FragmentHost extends AppCompatActivity {
    static Fragment child;

    public static ActivityController<FragmentHost> host(Fragment fragment) {
        child = fragment;
        return Robolectric.buildActivity(FragmentHost.class).setup();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The AppCompat theme is set before super.onCreate, because AppCompatActivity requires an
        // AppCompat theme.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(1);
        setContentView(frame);
        getSupportFragmentManager().beginTransaction().add(1, new Parent()).commitNow();
    }

    public static class Parent extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(inflater.getContext());
            frame.setId(2);
            return frame;
        }

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            getChildFragmentManager().beginTransaction().add(2, child).commitNow();
        }
    }
}
