/*
 * Applies a caller video and launches the external caller app on it. setCaller makes sure the
 * chosen asset video exists under FileUtils.FILE_DIR, copying it on a new thread when absent, and
 * records its path in the shared config file. It then shows TipDialog. startCaller reads the saved
 * path back and sends it in an implicit intent.
 */
package com.renrafen.callerlib.player;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

public class CallerHelper {
    public static String CALLER_PKG_NAME = "caller.live.screen.callscreen";
    public static String CALLER_PKG_SPLASH_NAME = "com.renrafen.callerlive.activity.SplashActivity";

    public static void setCaller(Context context, String videoName) {

        // A video already on external storage is reused. Its path is recorded unless it is the
        // saved one already, so the latest choice wins.
        if (FileUtils.getInstance(context).isFileExist(context, FileUtils.FILE_DIR + videoName)) {
            if (!TextUtils.equals(FileUtils.FILE_DIR + videoName, FileUtils.getInstance(context).getLwpVideoPath())) {
                FileUtils.getInstance(context).saveLwpVideoPath(FileUtils.FILE_DIR + videoName);
            }
        } else {
            Log.d("xzq", "视频不存在: ");
            // The copy runs off the calling thread and the dialog below is shown at once, so the
            // path may not be saved yet when the dialog appears. The copy saves the path itself
            // once it succeeds.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtils.getInstance(context).copyFilesFromAssets(context, videoName);

                }
            }).start();


        }

        //跳转设置弹窗
        TipDialog tipDialog = new TipDialog(context);
        tipDialog.show();

    }

    public static void startCaller(Context context) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("com.renrafen.callerlive.preview");
            intent.setData(Uri.parse("video_path://" + FileUtils.getInstance(context).getLwpVideoPath()));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            HashMap<String, String> map = new HashMap<>(1);
            map.put("reason", e.getMessage());
            LwpStatistics.sendEvent(context, "pro_promoCaller_launchfailed", map);
            e.printStackTrace();
        }
    }
}
