/*
 * Declares download operations keyed by a URL and a file path, with progress reported to the
 * DownloadListener given through setListener.
 */
package com.tencent.mobileqq.sb.recommendpage.download.api;

import android.content.Context;

public interface Downloader {

    void init(Context context);

    void setListener(DownloadListener listener);

    int getStatus(String url, String path);

    void startTask(String url, String path);

    void pauseTask(String url, String path);

    void pauseAll();

    long getSoFar(String url, String filePath);

    long getTotal(String url, String filePath);

}
