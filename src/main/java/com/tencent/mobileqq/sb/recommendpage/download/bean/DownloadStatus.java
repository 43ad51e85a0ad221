/*
 * Holds one download's state as a serializable bean: a status code from the STATUS constants,
 * numbered 1000 to 1006, plus bytes done and total bytes.
 */
package com.tencent.mobileqq.sb.recommendpage.download.bean;

import java.io.Serializable;

public class DownloadStatus implements Serializable {
    public static final int STATUS_NONE = 1000;
    public static final int STATUS_WAITING = 1001;
    public static final int STATUS_CONNECTED = 1002;
    public static final int STATUS_PROGRESS = 1003;
    public static final int STATUS_COMPLETED = 1004;
    public static final int STATUS_PAUSED = 1005;
    public static final int STATUS_ERROR = 1006;
    //下载状态
    public int status = STATUS_NONE;
    //下载进度字节数
    public long progressBytes;
    //进度总字节数
    public long totalBytes;
}
