package com.tencent.mobileqq.sb.czkeymap.helper;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.mobileqq.sb.convert.log.Logger;
import com.tencent.mobileqq.sb.czkeymap.AppContextHolder;
import com.tencent.mobileqq.sb.czkeymap.IpcClientManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks which registered package is in the foreground and reports changes to the listener. At
 * most one package is current at a time.
 */
public class PackageStateHelper {

    public static final String TAG = "PackageStateHelper";

    public interface PackageListener{
        void onPackageActivated(String packageName);
        void onPackageDeactivated(String packageName);
    }

    /**
     * Only packages in this list can become current.
     */
    private List<String> runningPackages = new CopyOnWriteArrayList<>();

    private String currentPackage;

    private PackageListener listener;

    private static PackageStateHelper INSTANCE = new PackageStateHelper();

    private HandlerThread workerThread;

    private Handler workerHandler;

    private static final int MSG_CHECK = 10;
    private static final int MSG_ADD = 11;
    private static final int MSG_REMOVE = 12;
    private static final int MSG_SWITCH = 13;

    /**
     * Captured when the singleton is built. It sets the start of the usage-stats query window.
     */
    private long startTime =  SystemClock.elapsedRealtime();

    UsageStatsComparator usageComparator = new UsageStatsComparator();

    public static PackageStateHelper getInstance(){
        return INSTANCE;
    }

    public void setListener(PackageListener listener){
        this.listener = listener;
    }

    /**
     * With a worker running, the change is queued to that worker, so runningPackages is only
     * changed on the worker thread while polling. Without a worker, it is applied on the caller's
     * thread.
     */
    public void addPackage(String packageName){
        Logger.info("add package("+  packageName + ") to " + runningPackages.toString());
        if(workerHandler != null)
            workerHandler.obtainMessage(MSG_ADD, packageName).sendToTarget();
        else
            addPackageInternal(packageName);
    }

    /**
     * Duplicates are ignored, so a single removePackage drops the entry.
     */
    private void addPackageInternal(String pkgName){
        if(!runningPackages.contains(pkgName))
            runningPackages.add(pkgName);
    }

    public void removePackage(String packageName){
        if(workerHandler != null)
            workerHandler.obtainMessage(MSG_REMOVE, packageName).sendToTarget();
        else
            removePackageInternal(packageName);
    }

    private void removePackageInternal(String pkgName){
        runningPackages.remove(pkgName);
    }

    /**
     * A foreground change pushed from outside (null: none of ours): handled on the worker, after
     * any queued add or remove, like a polled one.
     */
    public void switchPackage(String packageName){
        if(workerHandler != null)
            workerHandler.obtainMessage(MSG_SWITCH, packageName).sendToTarget();
        else
            onResumedPackageChanged(packageName);
    }

    /**
     * With IPC connected, the remote side pushes foreground changes and no poll thread starts.
     * Otherwise a worker polls every 666 ms.
     */
    public void start(){

        if(IpcClientManager.getInstance().isConnected()) {
            IpcClientManager.getInstance().setFrontBackState(true, packageName -> onResumedPackageChanged(packageName));
        }else {
            // The thread and handler are created once and reused across repeated start calls.
            if (workerThread == null) {
                workerThread = new HandlerThread("PackageStateChecker");
                workerThread.start();
            }
            if (workerHandler == null) {
                workerHandler = new Handler(workerThread.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case MSG_CHECK: {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    checkUsageStats();
                                else
                                    checkRunningProcesses();
                                // Re-posts itself, so polling continues until the thread quits.
                                sendEmptyMessageDelayed(MSG_CHECK, 666);
                                break;
                            }
                            case MSG_ADD: {
                                String pkgName = (String) msg.obj;
                                addPackageInternal(pkgName);
                                break;
                            }
                            case MSG_REMOVE: {
                                String pkgName = (String) msg.obj;
                                removePackageInternal(pkgName);
                                break;
                            }
                            case MSG_SWITCH: {
                                String pkgName = (String) msg.obj;
                                onResumedPackageChanged(pkgName);
                                break;
                            }
                            default:
                                Logger.warn(TAG, "mWorkerHandler Unhandled msg:" + msg.what);
                                break;
                        }
                    }
                };
            }
            // Pending checks are cleared first, so calling start twice does not run two poll
            // loops.
            workerHandler.removeMessages(MSG_CHECK);
            workerHandler.sendEmptyMessageDelayed(MSG_CHECK, 666);
        }
    }
    /**
     * Once workerHandler is null, add and remove run directly on the caller's thread.
     */
    public void stop(){
        if(workerThread != null){
            workerThread.quit();
            workerThread = null;
        }
        if(workerHandler!= null){
            workerHandler = null;
        }
        if(IpcClientManager.getInstance().isConnected()){
            IpcClientManager.getInstance().setFrontBackState(false, null);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void checkUsageStats(){
            UsageStatsManager usageStatsManager = (UsageStatsManager)
                    AppContextHolder.getContext().getSystemService(Context.USAGE_STATS_SERVICE);
            long currentTimeMillis = System.currentTimeMillis();
            // The window runs from helper creation to now. A helper created 30 s ago queries the
            // last 30 s.
            List<UsageStats> stats =  usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,currentTimeMillis - (SystemClock.elapsedRealtime() - startTime),currentTimeMillis);
        if (stats == null || stats.size() == 0)
            return;
        // Iterates backward so removals do not shift entries not yet visited.
        for (int i = stats.size() - 1; i >=0; i--) {
            if(stats.get(i).getTotalTimeInForeground() <= 0)
                stats.remove(i);
        }
        if(stats.size() == 0)
            return;
        // Sorted newest last use first, so entry 0 is taken as the foreground package.
        Collections.sort(stats,usageComparator);
        onResumedPackageChanged(stats.get(0).getPackageName());
    }

    private void checkRunningProcesses(){
        KeyguardManager keyguardManager = (KeyguardManager) AppContextHolder.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        // A locked screen counts as no foreground package.
        if(keyguardManager.inKeyguardRestrictedInputMode()){
            deactivatePackage();
            return;
        }
        ActivityManager activityManager = (ActivityManager) AppContextHolder.getContext().
                getSystemService(
                        Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        int appProcessSize;
        if (appProcesses == null) {
            appProcessSize = 0;
        } else {
            appProcessSize = appProcesses.size();
        }
        Logger.debug(TAG, "appProcess:" + appProcessSize+" mRunPackage:"+runningPackages.size());
        String resumedPackage = null;
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess :
                    appProcesses) {
                Logger.debug(TAG, "info.processName:"
                        + appProcess.processName);
                // Visible importance also counts as foreground. The first such process name is
                // used as the package name.
                boolean isBackground = (appProcess.importance
                        != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.importance
                        != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
                Logger.debug(TAG, "processName:"
                        + appProcess.processName + " isBackground:" + isBackground);
                if (!isBackground) {
                    resumedPackage = appProcess.processName;
                    break;
                }
            }
        }
        onResumedPackageChanged(resumedPackage);
    }

    static class UsageStatsComparator implements Comparator{
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareStats((UsageStats) lhs,(UsageStats) rhs);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public int compareStats(UsageStats lhs, UsageStats rhs) {
            // Orders by getLastTimeUsed, newest first. Equal times compare as 0.
            int i = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (lhs.getLastTimeUsed() > rhs.getLastTimeUsed()) {
                    i = -1;
                } else if (lhs.getLastTimeUsed() != rhs.getLastTimeUsed()) {
                    i = 1;
                }
                return i;
            }
            return 0;
        }
    }
    /**
     * A null, empty or unregistered package deactivates the current one.
     */
    protected void onResumedPackageChanged(String resumedPackage) {
        Logger.debug(TAG, "mCurPackageName:" + currentPackage
                + " resumedPackage:" + resumedPackage);
        if(TextUtils.isEmpty(resumedPackage)){
            deactivatePackage();
            return;
        }

        if(runningPackages.contains(resumedPackage)){
            activatePackage(resumedPackage);
        }else {
            deactivatePackage();
        }
    }



    private void activatePackage(String packageName){
        if(TextUtils.isEmpty(packageName))
            return;
        // The same package again is a no-op, so the listener gets one activation per change.
        if(TextUtils.equals(currentPackage, packageName))
            return;
        Logger.debug(TAG, "onActivityResumed"
                + " packageName:" + packageName + " mCurPackageName:"+currentPackage);
        // The previous package is deactivated first, so the listener always sees a deactivation
        // before the next activation.
        if (currentPackage != null)
            deactivatePackage();
        synchronized (this){
            currentPackage = packageName;
            if(listener != null)
                listener.onPackageActivated(packageName);
        }
    }

    private void deactivatePackage(){
        synchronized (this) {
            if (currentPackage == null)
                return;
            if (listener != null)
                listener.onPackageDeactivated(currentPackage);
            currentPackage = null;
        }
    }

}
