/*
 * Wraps the shared FileDownloaderImpl in a lazily created singleton that sets it up with the app
 * context on first use. Callers register a listener, then start or pause downloads by URL and
 * path; empty arguments are logged and the call does nothing.
 */
package com.tencent.mobileqq.sb.recommendpage.helper;

import android.text.TextUtils;

import com.tencent.mobileqq.sb.convert.log.Logger;
import com.tencent.mobileqq.sb.XApp;
import com.tencent.mobileqq.sb.recommendpage.download.api.DownloadListener;
import com.tencent.mobileqq.sb.recommendpage.download.api.Downloader;
import com.tencent.mobileqq.sb.recommendpage.download.impl.FileDownloaderImpl;

/**
 * 下载辅助类，负责文件的下载管理
 */
public class DownloadBinHelper {
    private static final String TAG = "DownloadBinHelper";
    private static volatile DownloadBinHelper instance;
    private DownloadListener listener;
    private Downloader downloader;

    private DownloadBinHelper() {
        // The first getInstance call therefore also runs FileDownloader setup through init.
        downloader = FileDownloaderImpl.getInstance();
        downloader.init(XApp.getInstance());
    }

    public static DownloadBinHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadBinHelper.class) {
                if (instance == null) {
                    instance = new DownloadBinHelper();
                }
            }
        }
        return instance;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
        // The downloader gets the same reference and uses it for every callback; passing null
        // turns reporting off for running tasks too.
        downloader.setListener(this.listener);
    }

    public void startDownload(String url, String path) {
        // Starting is refused while no listener is set; pausing has no such check.
        if (listener == null) {
            Logger.e(TAG, "The DownloadBinHelper is null, we can not allow download if listener is null.");
            return;
        }
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            Logger.e(TAG, "[url : " + url + "] - [path:" + path + "]");
            return;
        }
        downloader.startTask(url, path);
    }

    public void pauseDownload(String url, String path) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            Logger.e(TAG, "[url : " + url + "] - [path:" + path + "]");
            return;
        }
        downloader.pauseTask(url, path);
    }
}
