package com.renrafen.amberutils.event;

import android.support.v4.app.Fragment;

/**
 * Asks the screen that hosts fragment to open the live-wallpaper chooser for pkgName.
 */
public class ChooseWallpaperEvent {
    public final Fragment fragment;
    public final String pkgName;

    public ChooseWallpaperEvent(Fragment fragment, String pkgName) {
        this.fragment = fragment;
        this.pkgName = pkgName;
    }
}
