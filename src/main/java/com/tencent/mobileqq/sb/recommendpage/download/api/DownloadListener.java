package com.tencent.mobileqq.sb.recommendpage.download.api;

/**
 * Callbacks for one task, always keyed by its url and file path. Byte counts arrive as int, while
 * Downloader.getSoFar and getTotal return long.
 */
public interface DownloadListener {
    /**
     * task is pending 等待下载
     */
    void onPending(String url, String filePath, int soFarBytes, int totalBytes);

    /**
     * connected 连接成功
     */
    void onConnected(String url, String filePath);

    /**
     * task is downloading 正在下载
     */
    void onProgress(String url, String filePath, int soFarBytes, int totalBytes);

    /**
     * task completely downloaded 下载完成
     */
    void onCompleted(String url, String filePath);

    /**
     * downloading task paused 暂停下载
     */
    void onPaused(String url, String filePath, int soFarBytes, int totalBytes);

    /**
     * stop downloading with error. 下载失败
     */
    void onError(String url, String filePath, Throwable e);

    /**
     * task warning 下载警告
     */
    void onWarn(String url, String filePath);
}
