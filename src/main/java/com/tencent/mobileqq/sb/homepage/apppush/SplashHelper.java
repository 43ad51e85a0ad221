/*
 * Chooses the entry for each splash screen from the online config delivered under the key
 * "splash_ad3" and prefetches its video files. pickSplashItem rotates through the configured
 * items, starting after the last one shown. It skips an item whose package is installed in the
 * engine, whose show count has run out, or whose video is not yet on disk. When no item qualifies,
 * it falls back to a randomly chosen TYPE_STARTAPP or TYPE_INMOBI item, or to TYPE_DEFAULT.
 * recordShown must be called after an item is displayed so the rotation and counts advance. Config
 * updates are stored in preferences and start a sequential download of missing videos into the
 * external cache, and each completed download sets a per-item flag.
 */
package com.tencent.mobileqq.sb.homepage.apppush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melsavio.onlineconfiguration.OnlineConfigManager;
import com.melsavio.supreme.client.core.CoreManager;
import com.melsavio.supreme.helper.utils.Logger;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.mobileqq.sb.XApp;
import com.tencent.mobileqq.sb.czkeymap.bean.SplashConfig;
import com.tencent.mobileqq.sb.czkeymap.bean.SplashConfigItem;
import com.tencent.mobileqq.shell.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SplashHelper {

    private static final String TAG = "SplashHelper";
    private static final String KEY_SPLASH_CONFIG = "KEY_SPLASH_CONFIG3";
    private static final String KEY_LAST_ID = "KEY_LAST_ID";
    /**
     * Filled with the item id; example: id "a1" gives "KEY_a1_SHOWN_COUNT".
     */
    private static final String KEY_SHOWN_COUNT_FORMAT = "KEY_%s_SHOWN_COUNT";
    private static final String KEY_DOWNLOADED_FORMAT = "KEY_%s_DOWNLOADED";

    /**
     * Created eagerly, so XApp.getInstance() must be ready when the class loads.
     */
    private static SplashHelper INSTANCE = new SplashHelper();

    public static SplashHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Storing the config and starting a prefetch both happen on the main looper.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private SharedPreferences prefs;
    private OnlineConfigManager.UpdateListener configCallback = new OnlineConfigManager.UpdateListener() {
        @Override
        public void onConfigUpdated(String key, int version, String file) {
            if (!TextUtils.equals(key, "splash_ad3")) {
                return;
            }
            // The file is read on the listener's thread; only the save and the prefetch are
            // posted.
            String content = FileUtils.readFileToString(new File(file));
            mainHandler.post(() -> {
                prefs.edit().putString(KEY_SPLASH_CONFIG, content).commit();
                prefetchVideos();
            });
        }
    };

    public OnlineConfigManager.UpdateListener getConfigCallback() {
        return configCallback;
    }

    private SplashHelper() {
        prefs = XApp.getInstance().getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public SplashConfigItem pickSplashItem() {
        String json = prefs.getString(KEY_SPLASH_CONFIG, "");
        SplashConfig config = null;
        // An empty or unparsable config becomes a default SplashConfig, so ensureValid always has
        // an object to check.
        if (!TextUtils.isEmpty(json)) {
            try {
                config = new Gson().fromJson(json, SplashConfig.class);
            } catch (Exception e) {
                config = null;
            }
        }
        if (config == null) {
            config = new SplashConfig();
        }
        config.ensureValid();
        SplashConfigItem item = null;
        int startIndex = 0;
        String lastId = prefs.getString(KEY_LAST_ID, "");
        // Example: items [a, b, c] with last id b start at index 2 (c), then a, then b; an unknown
        // last id starts at 0. An empty list skips both loops and goes to the fallback.
        if (!TextUtils.isEmpty(lastId)) {
            for (int i = 0; i < config.items.size(); i++) {
                SplashConfigItem entry = config.items.get(i);
                if (TextUtils.equals(entry.id, lastId)) {
                    startIndex = (i + 1) % config.items.size();
                    break;
                }
            }
        }
        int currentIndex = startIndex;
        for (int i = 0; i < config.items.size(); i++) {
            SplashConfigItem candidate = config.items.get(currentIndex);
            if (candidate.isValid()) {
                // Eligible only when no package is named or the named package is not installed in
                // the engine.
                if (TextUtils.isEmpty(candidate.packageName) || !CoreManager.get().isPackageInstalled(candidate.packageName)) {
                    int shownCount = prefs.getInt(String.format(KEY_SHOWN_COUNT_FORMAT, candidate.id), 0);
                    // A count of 0 or less means the item never shows.
                    if (shownCount < candidate.count) {
                        // 由于本地视频需要下载, 检查是否下载成功, 否则跳过
                        if (candidate.type == SplashConfigItem.TYPE_VIDEO && !isDownloaded(candidate)) {

                        } else {
                            item = candidate;
                            break;

                        }
                    }
                }
            }
            currentIndex = (currentIndex + 1) % config.items.size();
        }
        if (item == null) {
            item = new SplashConfigItem();
            if (config.startappEnabled) {
                // x takes values 0.00 to 0.99 in steps of 0.01; example: with startappPercent 0.3,
                // roughly 30 percent of picks become TYPE_STARTAPP and the rest TYPE_INMOBI.
                float x = new Random().nextInt(100) * 0.01f;
                if (x <= config.startappPercent) {
                    item.type = SplashConfigItem.TYPE_STARTAPP;
                } else {
                    item.type = SplashConfigItem.TYPE_INMOBI;
                }
            } else {
                item.type = SplashConfigItem.TYPE_DEFAULT;
            }
        }
        return item;
    }

    /**
     * TYPE_DEFAULT items are never recorded, so they neither move the rotation nor use up a count.
     */
    public void recordShown(SplashConfigItem item) {
        if (item == null || item.type == SplashConfigItem.TYPE_DEFAULT) return;
        prefs.edit().putString(KEY_LAST_ID, item.id).commit();
        int shownCount = prefs.getInt(String.format(KEY_SHOWN_COUNT_FORMAT, item.id), 0);
        prefs.edit().putInt(String.format(KEY_SHOWN_COUNT_FORMAT, item.id), shownCount + 1).commit();
    }

    /**
     * A TYPE_DEFAULT item, which recordShown ignores.
     */
    public SplashConfigItem fallbackItem() {
        SplashConfigItem item = new SplashConfigItem();
        item.type = SplashConfigItem.TYPE_DEFAULT;
        return item;
    }


    /**
     * Blocks overlapping batches; prefetchLeft counts tasks not yet completed or failed.
     */
    private boolean isPrefetching = false;
    private int prefetchLeft;
    public void prefetchVideos()  {
        if(isPrefetching) return;
        String json = prefs.getString(KEY_SPLASH_CONFIG, "");
        if (TextUtils.isEmpty(json)) return;
        SplashConfig config;
        try {
            config = new Gson().fromJson(json, SplashConfig.class);
            if (config == null || config.items == null || config.items.isEmpty()) return;
        } catch (Exception e) {
            return;
        }
        FileDownloadQueueSet set = new FileDownloadQueueSet(downloadListener);
        List<BaseDownloadTask> tasks = new ArrayList<>();
        for (int i = 0; i < config.items.size(); i++) {
            SplashConfigItem item = config.items.get(i);
            // Only undownloaded video items are queued, and any partial file left at the target
            // path is deleted first.
            if (item.type == SplashConfigItem.TYPE_VIDEO && !isDownloaded(item)) {
                // Same path that completed() and isDownloaded() check.
                File file = new File(XApp.getInstance().getExternalCacheDir(), item.id + ".mp4");
                try {
                    if (file.exists()) file.delete();
                } catch (Exception e) {

                }
                // The item is the tag so the listener can find which id finished.
                tasks.add(FileDownloader.getImpl().create(item.url).setTag(item).setPath(file.getPath()));
            }
        }
        if (tasks.isEmpty()) {
            return;
        }
        isPrefetching = true;
        prefetchLeft = tasks.size();
        // No progress callbacks, one automatic retry per task, and one file at a time.
        set.disableCallbackProgressTimes();
        set.setAutoRetryTimes(1);
        set.downloadSequentially(tasks);
        set.start();
    }

    private FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            Logger.log(TAG, "completed " + task, new Object[0]);
            // The counter drops before the checks below, so a task with no tag or no file still
            // ends the batch.
            onPrefetchEnded();
            SplashConfigItem item = (SplashConfigItem) task.getTag();
            if (item == null) return;
            File file = new File(XApp.getInstance().getExternalCacheDir(), item.id + ".mp4");
            if (!file.exists()) return;
            // The flag is set only when the file really exists.
            prefs.edit().putBoolean(String.format(KEY_DOWNLOADED_FORMAT, item.id), true).commit();
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            Logger.log(TAG, "error " + task + e.toString(), new Object[0]);
            // No flag is set, so the next prefetch queues this video again.
            onPrefetchEnded();
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }
    };

    /** Once every queued video has finished, a later config update may prefetch again. */
    private void onPrefetchEnded() {
        if (--prefetchLeft <= 0) {
            isPrefetching = false;
        }
    }

    /**
     * Needs both the flag and the file; example: clearing the cache makes this false, so the video
     * is skipped in pickSplashItem and downloaded again on the next prefetch.
     */
    private boolean isDownloaded(SplashConfigItem item) {
        boolean ret = prefs.getBoolean(String.format(KEY_DOWNLOADED_FORMAT, item.id), false);
        if (!ret) return false;
        File file = new File(XApp.getInstance().getExternalCacheDir(), item.id + ".mp4");
        return file.exists();
    }

}
