/*
 * Keeps a small JSON config in a shared file on external storage, so that apps using this code can
 * agree on whether the bluray switch is open, which package set it and whether it has been used.
 * Every file access runs on one single-thread executor: reads are submitted and awaited, and
 * writes are queued without waiting, so a read issued after a write sees that write. Each save is
 * a read-modify-write: buildBlurayConfig loads the current JSON and sets one key, then
 * writeFileToSD replaces the whole file. Exclusive file locks on both paths coordinate with other
 * processes using the same file.
 */
package com.renrafen.blurayfilterlib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bluray config read and write
 */
public class BluraySdConfig {

    public static final String CURRENT_BLURAY_PKG_NAME = "current_bluray_pkg_name";
    private final String TAG = BluraySdConfig.class.getSimpleName();
    private static final String BLURAY_HAVE_USED = "bluray_have_used";
    private static final String BLURAY_USED_STATE = "used";

    private static final String BLURAY_CONFIG_SWITCH = "bluray_config_switch";
    private static final String BLURAY_SWITCH_STATE_OPEN = "open";
    private static final String BLURAY_SWITCH_STATE_CLOSE = "close";

    public static BluraySdConfig bluRaySdConfig;
    private static final String BLURAY_CONFIG_FILE_NAME = "bluray_sd_config";
    /**
     * Fallback text returned when the file is missing, empty or unreadable. It has no
     * bluray_have_used key, so isBlurayHaveUsed reads false from it.
     */
    private static final String SD_CONFING_RESULT =
            "{\n" +
                    "    \"bluray_config_switch\": \"\",\n" +
                    "    \"current_bluray_pkg_name\": \"\"\n" +
                    "}";
    /**
     * Resolved once when the class loads and shared by every instance and every app using this
     * class, which is what lets them see one another's settings.
     */
    public static String FILE_DIR = Environment.getExternalStorageDirectory().getPath() + "/amber widgets/";

    private String currentPkg;

    /**
     * One thread runs reads and writes strictly in submission order, so a queued write always
     * finishes before any later read starts.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    public BluraySdConfig(Context context) {
        if (context.getApplicationContext() != null) {
            currentPkg = context.getApplicationContext().getPackageName();
        }
    }

    /**
     * Caches the first instance, so the context passed on any later call is ignored.
     */
    public static BluraySdConfig getInstance(Context context) {
        if (bluRaySdConfig != null) {
            return bluRaySdConfig;
        } else {
            bluRaySdConfig = new BluraySdConfig(context);
            return bluRaySdConfig;
        }
    }


    public String getCurrentBlurayPkgName() {
        String bluRayPkgName = "";
        try {
            String configStr = getConfigFromSd();
            // getString throws when the key is absent, and the catch then leaves the result as "".
            bluRayPkgName = new JSONObject(configStr).getString(CURRENT_BLURAY_PKG_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bluRayPkgName;
    }

    /**
     * For example, with the switch open and the stored package "x.y", this returns true for a
     * caller whose package is not "x.y", but only while "x.y" is still installed. An empty stored
     * name or a closed switch gives false.
     */
    public boolean isOtherAppOpenBluray(Context context) {
        if (isOpenBluray()) {
            String currentBlurayPkgName = getCurrentBlurayPkgName();
            if (TextUtils.isEmpty(currentBlurayPkgName)) return false;
            if ((!currentBlurayPkgName.equals(context.getPackageName()))
                    && isAppExist(context, currentBlurayPkgName))
                return true;
        }
        return false;
    }

    public void saveBlurayStateOpen() {
        String jsonObjectStr = buildBlurayConfig(BLURAY_CONFIG_SWITCH, BLURAY_SWITCH_STATE_OPEN);
        writeFileToSD(BLURAY_CONFIG_FILE_NAME, jsonObjectStr);
    }

    public void saveBlurayStateClose() {
        String jsonObjectStr = buildBlurayConfig(BLURAY_CONFIG_SWITCH, BLURAY_SWITCH_STATE_CLOSE);
        writeFileToSD(BLURAY_CONFIG_FILE_NAME, jsonObjectStr);
    }

    public void saveBlurayUsedState() {
        String jsonObjectStr = buildBlurayConfig(BLURAY_HAVE_USED, BLURAY_USED_STATE);
        writeFileToSD(BLURAY_CONFIG_FILE_NAME, jsonObjectStr);
    }

    public boolean isBlurayHaveUsed() {
        boolean isHaveUsed = false;
        try {
            String configStr = getConfigFromSd();
            JSONObject jsonObject = new JSONObject(configStr);
            // With the fallback template, getString throws for the missing key, so the catch
            // leaves false.
            isHaveUsed = BLURAY_USED_STATE.equals(jsonObject.getString(BLURAY_HAVE_USED));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isHaveUsed;
    }

    public void saveBlurayPkgName(String blurayPkgName) {
        String jsonObjectStr = buildBlurayConfig(CURRENT_BLURAY_PKG_NAME, blurayPkgName);
        writeFileToSD(BLURAY_CONFIG_FILE_NAME, jsonObjectStr);
    }

    public boolean isOpenBluray() {
        boolean isOpenBluray = false;
        try {
            String configStr = getConfigFromSd();
            JSONObject jsonObject = new JSONObject(configStr);
            isOpenBluray = BLURAY_SWITCH_STATE_OPEN.equals(jsonObject.getString(BLURAY_CONFIG_SWITCH));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpenBluray;
    }

    private String getConfigFromSd() {
        return getStringFromFile(BLURAY_CONFIG_FILE_NAME);
    }

    /**
     * Returns the whole config with one key replaced, so that the other keys survive the write. If
     * the stored text is not valid JSON, jsonObject stays null and "" is returned. writeFileToSD
     * then stores an empty file, and later reads fall back to SD_CONFING_RESULT.
     */
    private String buildBlurayConfig(String key, String value) {
        String configStr = getConfigFromSd();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(configStr);
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject == null ? "" : jsonObject.toString();
    }

    public static Context createContextByPkgName(Context context,
                                                 final String themePkgName) {
        // The caller's own package needs no new context, so its context is returned as is.
        if (!context.getPackageName().equals(themePkgName)) {
            try {
                // If the package cannot be found, the catch keeps the original context, so the
                // caller always gets a non-null context back.
                context = context.createPackageContext(
                        themePkgName,
                        Context.CONTEXT_INCLUDE_CODE
                                | Context.CONTEXT_IGNORE_SECURITY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return context;
    }

    public String getStringFromFile(final String filename) {
        Callable<String> c = new Callable<String>() {

            @Override
            public String call() throws Exception {
                String result = SD_CONFING_RESULT;
                RandomAccessFile randomFile = null;
                FileLock fLock = null;
                int length = 0;
                byte[] buf = new byte[1024];
                File file = new File(FILE_DIR + filename);
                try {
                    if (file.exists()) {
                        // 随机读取文件
                        randomFile = new RandomAccessFile(file, "rw");
                        // Blocks until no other process holds the lock, so a write in progress
                        // elsewhere is never read half done.
                        fLock = randomFile.getChannel().lock();
                        randomFile.seek(0);// 定位文件指针到文件开始位置
                        if (fLock != null) {
                            // An empty file reports -1 at once, so the fallback template stays as
                            // the result.
                            while ((length = randomFile.read(buf)) > 0) {
                                String res = new String(buf, 0, length, "UTF-8");
                                if (!TextUtils.isEmpty(res)) {
                                    result = res;
                                }
                            }
                        }
                    }
                } catch (FileNotFoundException fe) {
                    fe.printStackTrace();
                } catch (IOException ie) {
                    ie.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (randomFile != null) {
                        try {
                            randomFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Closing the file already releases its lock, so isValid stops a second
                    // release.
                    if (fLock != null && fLock.isValid()) {
                        fLock.release();
                    }
                }
                return result;
            }
        };
        Future<String> future = executorService.submit(c);
        try {
            // Blocks the caller until every write queued earlier and then this read have run.
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Reached only after interruption or a failed task, so callers still get parsable JSON.
        return SD_CONFING_RESULT;
    }

    /**
     * Check whether the application exists
     *
     * @return true:exists false:not exists
     */
    public static boolean isAppExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            // MATCH_UNINSTALLED_PACKAGES also counts a package that was uninstalled but kept its
            // data as existing.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.MATCH_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns before the write happens. The text is stored whole, replacing the file, so callers
     * pass the full config and not a single key.
     */
    public void writeFileToSD(final String fileName, final String text) {
        Log.e(TAG, "writeFileToSD: " + text);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                FileOutputStream outStream = null;
                FileLock fLock = null;
                try {
                    String sdStatus = Environment.getExternalStorageState();
                    // With no mounted storage, the write is dropped and no error reaches the
                    // caller.
                    if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                        Log.d("TestFile",
                                "SD card is not avaiable/writeable right now.");
                        return;
                    }
                    File path = new File(FILE_DIR);
                    File file = new File(FILE_DIR + fileName);
                    if (!path.exists()) {
                        Log.d("TestFile", "Create the path:" + FILE_DIR);
                        // mkdir creates only the last folder, which is enough because the storage
                        // root already exists.
                        path.mkdir();
                    }
                    if (!file.exists()) {
                        Log.d("TestFile", "Create the file:" + fileName);
                        file.createNewFile();
                    }
                    // Opened for append, so the file is emptied only once the lock is held.
                    outStream = new FileOutputStream(file, true);
                    fLock = outStream.getChannel().lock();
                    if (fLock != null) {
                        // The file is emptied only after the lock is held. In append mode the
                        // following write lands at the new end, offset 0, so the file holds
                        // exactly the new text.
                        outStream.getChannel().truncate(0);
                        // Encoded with the platform default charset, which on Android is UTF-8,
                        // matching the UTF-8 decoding in getStringFromFile.
                        byte[] buf = text.getBytes(); // 写入缓冲区
                        outStream.write(buf);
                    }
                } catch (FileNotFoundException fe) {
                    fe.printStackTrace();
                } catch (IOException ie) {
                    ie.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The lock is already invalid once the stream is closed, so this release runs
                    // only if closing failed.
                    if (fLock != null && fLock.isValid()) {
                        try {
                            fLock.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        // Queued behind any pending reads and writes, which keeps read-modify-write sequences from
        // one thread in order.
        executorService.execute(r);
    }

}
