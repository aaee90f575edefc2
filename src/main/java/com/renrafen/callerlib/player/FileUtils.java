/*
 * Copies a bundled video from assets to a folder on external storage and keeps a small JSON config
 * file there holding the chosen video path. Config reads and writes run on one single-thread
 * executor, so this process handles them one at a time in submission order. An exclusive file lock
 * also coordinates with other processes that lock the same file. Reads block the caller until the
 * executor returns, while writes are queued and return at once. saveLwpVideoPath therefore reads
 * the current JSON synchronously, merges one key, then queues the write.
 */
package com.renrafen.callerlib.player;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {
    /**
     * Default config returned when the file is missing, empty or unreadable; both keys start as
     * empty strings.
     */
    private static final String SD_CONFING_RESULT = "{\n" +
            "    \"lwp_video_path\": \"\",\n" +
            "    \"lwp_pkg_name\": \"\"\n" +
            "}";
    private static final String SEPARATOR = File.separator;
    /**
     * Created lazily by getInstance. Its single executor is what orders config access, so separate
     * instances would not be ordered against each other.
     */
    public static FileUtils fileUtils;
    private String TAG = FileUtils.class.getSimpleName();
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private static final String LWP_VIDEO_CONFIG_FILE_NAME = "lwp_video_config";
    private static final String LWP_VIDOE_PATH = "lwp_video_path";

    /**
     * Computed once when the class loads. It already ends in "/", so file names are appended
     * directly.
     */
    public static String FILE_DIR = Environment.getExternalStorageDirectory().getPath() + "/amber caller/";
    private String currentPkg;

    /**
     * currentPkg stays null when there is no application context.
     */
    public FileUtils(Context context) {
        if (context.getApplicationContext() != null) {
            currentPkg = context.getApplicationContext().getPackageName();
        }
    }

    /**
     * 从assets目录中复制文件到SD卡
     */
    public void copyFilesFromAssets(Context context, String videoName) {
        long beginTime = System.currentTimeMillis();

        // Nothing is copied or saved when storage is not mounted, and the caller gets no signal of
        // this.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.d("TestFile", "SD card is not avaiable/writeable right now.");
        } else {
            String storagePath = FILE_DIR;
            // A null or empty name returns before any asset is opened.
            if (TextUtils.isEmpty(videoName)) return;
            AssetManager assetManager = context.getAssets();

            try {
                File flashFileDir = new File(storagePath);
                if (!flashFileDir.exists()) { //文件夹不存在，才创建
                    flashFileDir.mkdirs();
                }
                // A missing asset throws IOException here, which the catch below reports as a
                // copyfailed event.
                InputStream aInputStream = assetManager.open(videoName);
                // Control reaches saveLwpVideoPath only after the copy completes or the file
                // already exists, because readInputStream throws on a failed write.
                readInputStream(storagePath + SEPARATOR + videoName, aInputStream);
                long endTime = System.currentTimeMillis();
                //保存裂变视频路径
                Log.d("xzq", "复制文件到SD卡成功耗时: " + (endTime - beginTime));
                // Saves the same path form that setCaller checks, FILE_DIR + videoName.
                FileUtils.getInstance(context).saveLwpVideoPath(FileUtils.FILE_DIR + videoName);

            } catch (IOException e) {
                HashMap<String, String> map = new HashMap<>(1);
                map.put("reason", e.getMessage());
                LwpStatistics.sendEvent(context, "pro_promoCaller_copyfailed", map);
                e.printStackTrace();
                Log.d("xzq", "复制到SD卡失败: ");
            }
        }
    }

    /**
     * The argument is a full path. This returns false whenever storage is not mounted, which makes
     * setCaller start a copy.
     */
    public boolean isFileExist(Context context, String videoName) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.d("TestFile", "SD card is not avaiable/writeable right now.");
            return false;
        } else {
            File file = new File(videoName);
            return file.exists();
        }
    }

    /**
     * 将输入流写入SD卡文件（文件已存在则跳过）
     */
    public void readInputStream(String storageFile, InputStream inputStream) throws IOException {

        Log.d("xzq", "storagePath " + storageFile);
        File videoFile = new File(storageFile);

        try {
            // An existing file is never overwritten. A changed asset under the same name keeps the
            // old copy. A failed copy is removed and its error passed on, so the next apply copies
            // again.
            if (!videoFile.exists()) {
                try (FileOutputStream fos = new FileOutputStream(videoFile)) {
                    // Copies in 8 KB chunks: a 20,000-byte asset is read as 8192, 8192 and 3616
                    // bytes.
                    byte[] buffer = new byte[8192];
                    int lenght;
                    while ((lenght = inputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, lenght);
                    }
                    fos.flush();
                } catch (IOException e) {
                    videoFile.delete();
                    throw e;
                }
                Log.d("xzq", "copyFilesSuccess ");
            }
        } finally {
            // The stream is closed on every path, including when the file already exists and
            // nothing is read.
            inputStream.close();
        }
    }

    /**
     * Only the first context passed is used; later calls return the same instance whatever context
     * they pass.
     */
    public static FileUtils getInstance(Context context) {
        if (fileUtils != null) {
            return fileUtils;
        } else {
            fileUtils = new FileUtils(context);
            return fileUtils;
        }
    }


    public void saveLwpVideoPath(String videoPath) {
        // Builds the merged JSON on the calling thread through a blocking read, then queues the
        // write, so the file changes only later.
        writeFileToSD(LWP_VIDEO_CONFIG_FILE_NAME, buildLwpConfig(LWP_VIDOE_PATH, videoPath));
    }

    /**
     * 获取裂变视频路径
     */
    public String getLwpVideoPath() {

        // Stays empty when the config is unreadable or lacks the key, so callers get "" instead of
        // an exception.
        String result = "";
        try {
            String sdResult = getConfigFromSd();
            result = new JSONObject(sdResult).getString(LWP_VIDOE_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    private String getConfigFromSd() {
        return getStringFromFile(LWP_VIDEO_CONFIG_FILE_NAME);
    }

    /**
     * Merges one key into the current config and keeps the other keys: with the default config and
     * "/x/a.mp4", lwp_pkg_name stays "" and lwp_video_path becomes "/x/a.mp4". If the stored text
     * is not valid JSON, "" is returned and written, and later reads treat an empty file as the
     * default config.
     */
    private String buildLwpConfig(String key, String value) {
        String result = getConfigFromSd();
        JSONObject object = null;
        try {
            object = new JSONObject(result);
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object == null ? "" : object.toString();
    }

    /**
     * 获得sd中的config文件
     */
    public String getStringFromFile(String filename) {
        Callable<String> task = new Callable<String>() {
            @Override
            public String call() throws Exception {

                String result = SD_CONFING_RESULT;
                RandomAccessFile mFile = null;
                FileLock fileLock = null;
                // A config of up to 1024 bytes comes back in one piece; each further chunk
                // replaces the text read before it.
                byte[] buf = new byte[1024];
                File file = new File(FILE_DIR + filename);
                try {
                    if (file.exists()) {
                        mFile = new RandomAccessFile(file, "rw");
                        // Blocks until no other process holds the lock. The file is opened "rw"
                        // because an exclusive lock needs a writable channel.
                        fileLock = mFile.getChannel().lock();
                        int lenght = 0;
                        mFile.seek(0);
                        if (fileLock != null) {
                            while ((lenght = mFile.read(buf)) > 0) {
                                String str = new String(buf, 0, lenght, "UTF-8");
                                // An existing but empty file leaves the default JSON in place.
                                if (!TextUtils.isEmpty(str)) {
                                    result = str;
                                }
                            }
                        }

                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (mFile != null) {
                        try {
                            mFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs after close. Closing the channel already releases its locks, so isValid
                    // is false by then and release is skipped.
                    if (fileLock != null && fileLock.isValid()) {
                        fileLock.release();
                    }
                }
                return result;
            }
        };

        // Uses the same executor as writes, so a read waits for every write queued before it.
        Future<String> future = executorService.submit(task);

        try {
            // Blocks the calling thread until the read finishes, including the main thread when
            // called from an activity.
            return future.get();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Returned when the wait is interrupted or the task throws.
        return SD_CONFING_RESULT;
    }

    /**
     * 保存config文件到sd卡
     */
    public void writeFileToSD(final String fileName, final String content) {
        Log.e(TAG, "writeFileToSD: " + content);
        Runnable r = new Runnable() {

            @Override
            public void run() {
                FileOutputStream outStream = null;
                FileLock fileLock = null;
                try {
                    // A write queued while storage is unmounted is dropped, not retried.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Log.d("TestFile", "SD card is not avaiable/writeable right now.");
                        return;
                    }
                    File configDir = new File(FILE_DIR);
                    File configFile = new File(FILE_DIR + fileName);

                    if (!configDir.exists()) {
                        Log.d("TestFile", "Create the path:" + FILE_DIR);
                        // mkdir creates only the last folder, so the storage directory above it
                        // must already exist.
                        configDir.mkdir();
                    }
                    if (!configFile.exists()) {
                        Log.d("TestFile", "Create the file:" + fileName);
                        configFile.createNewFile();
                    }
                    // Opened for append and emptied once the lock is held, so the content
                    // replaces the file entirely and no reader sees it empty.
                    outStream = new FileOutputStream(configFile, true);
                    // Blocks until readers in other processes release their lock.
                    fileLock = outStream.getChannel().lock();
                    if (fileLock != null) {
                        outStream.getChannel().truncate(0);
                        // getBytes uses the platform default charset, which is UTF-8 on Android,
                        // matching the UTF-8 decode in getStringFromFile.
                        byte[] data = content.getBytes();
                        outStream.write(data);
                    }
                    Log.d("xzq", "run: 视频路径保存到sd卡成功");
                    Log.d("xzq", "videoPath" + FILE_DIR + fileName);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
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
                    if (fileLock != null && fileLock.isValid()) {
                        try {
                            fileLock.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        };
        // Returns before the write happens; its order against reads comes from the single executor
        // thread.
        executorService.execute(r);
    }


}
