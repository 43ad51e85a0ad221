/*
 * Adapts the FileDownloader library to the Downloader interface as a lazily created process-wide
 * singleton. startTask builds a library task for a URL and target file and attaches a new
 * TaskListener, which forwards each library callback, with the task's URL and path, to whatever
 * DownloadListener is stored at that moment. Pause, status and byte queries keep no task objects;
 * they regenerate the library's task id from the same URL and path. init calls
 * FileDownloader.setup, so it is expected to run before the other calls.
 */
package com.tencent.mobileqq.sb.recommendpage.download.impl;

import android.content.Context;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.tencent.mobileqq.sb.recommendpage.download.api.DownloadListener;
import com.tencent.mobileqq.sb.recommendpage.download.api.Downloader;
import com.tencent.mobileqq.sb.recommendpage.download.bean.DownloadStatus;

/**
 * 下载实现，FileDownloader实现
 */
public class FileDownloaderImpl implements Downloader {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile FileDownloaderImpl instance;
    /**
     * Read by every TaskListener at callback time, so replacing it redirects callbacks from tasks
     * already running, and null silences them.
     */
    private DownloadListener listener;

    public static FileDownloaderImpl getInstance() {
        if (instance == null) {
            synchronized (FileDownloaderImpl.class) {
                if (instance == null) {
                    instance = new FileDownloaderImpl();
                }
            }
        }
        return instance;
    }

    private FileDownloaderImpl() {
    }

    @Override
    public void init(Context context) {
        // The application context is passed, so the setup is tied to the app rather than to
        // whichever component called init.
        FileDownloader.setup(context.getApplicationContext());
    }

    @Override
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * A non-static inner class, so it reads the outer listener field on each callback instead of
     * keeping a copy; byte counts stay int, as the library gives them.
     */
    class TaskListener extends FileDownloadListener {

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (listener != null) {
                listener.onPending(task.getUrl(), task.getPath(), soFarBytes, totalBytes);
            }
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            if (listener != null) {
                listener.onConnected(task.getUrl(), task.getPath());
            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (listener != null) {
                listener.onProgress(task.getUrl(), task.getPath(), soFarBytes, totalBytes);
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            if (listener != null) {
                listener.onCompleted(task.getUrl(), task.getPath());
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (listener != null) {
                listener.onPaused(task.getUrl(), task.getPath(), soFarBytes, totalBytes);
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            if (listener != null) {
                listener.onError(task.getUrl(), task.getPath(), e);
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            if (listener != null) {
                listener.onWarn(task.getUrl(), task.getPath());
            }
        }
    }

    @Override
    public void startTask(String url, String filePath) {
        // setPath with false treats filePath as the target file, not a directory; this must match
        // the false used by toTaskId, or pause and the queries would compute a different id and
        // miss the task.
        FileDownloader.getImpl().create(url)
                .setPath(filePath, false)
                .setListener(new TaskListener())
                .start();
    }

    @Override
    public void pauseTask(String url, String filePath) {
        int id = toTaskId(url, filePath, false);
        FileDownloader.getImpl().pause(id);
    }

    @Override
    public void pauseAll() {
        FileDownloader.getImpl().pauseAll();
    }

    @Override
    public int getStatus(String url, String filePath) {
        int id = toTaskId(url, filePath, false);
        // The library's service returns a byte status for the id and path, which the chain below
        // turns into a DownloadStatus code.
        byte status = FileDownloader.getImpl().insureServiceBind().getStatus(id, filePath);
        // map FileDownloader status bytes to DownloadStatus codes
        if (status == FileDownloadStatus.pending) {
            return DownloadStatus.STATUS_WAITING;
        } else if (status == FileDownloadStatus.connected) {
            return DownloadStatus.STATUS_CONNECTED;
        } else if (status == FileDownloadStatus.started || status == FileDownloadStatus.progress) {
            return DownloadStatus.STATUS_PROGRESS;
        } else if (status == FileDownloadStatus.completed) {
            return DownloadStatus.STATUS_COMPLETED;
        } else if (status == FileDownloadStatus.error) {
            return DownloadStatus.STATUS_ERROR;
        } else if (status == FileDownloadStatus.paused) {
            return DownloadStatus.STATUS_PAUSED;
        } else {
            // Any byte not matched above becomes STATUS_NONE.
            return DownloadStatus.STATUS_NONE;
        }
    }

    @Override
    public long getSoFar(String url, String filePath) {
        // getSoFar and getTotal both look up byte counts in the library by the same regenerated
        // id.
        int id = toTaskId(url, filePath, false);
        return FileDownloader.getImpl().insureServiceBind().getSoFar(id);
    }

    @Override
    public long getTotal(String url, String filePath) {
        int id = toTaskId(url, filePath, false);
        return FileDownloader.getImpl().insureServiceBind().getTotal(id);
    }

    private int toTaskId(String url, String filePath, boolean isPathDir) {
        // The same URL, path and flag always give the same id, which is how a task is found again
        // without storing it.
        return FileDownloadUtils.generateId(url, filePath, isPathDir);
    }
}
