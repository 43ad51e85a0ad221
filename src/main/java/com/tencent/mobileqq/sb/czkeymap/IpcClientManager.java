/*
 * Holds the process-wide handle on the privileged helper daemon. KeyMapManagerService answers
 * checkClientSocket with isConnected, which always returns false as written, so clients always see
 * the daemon as absent.
 */
package com.tencent.mobileqq.sb.czkeymap;

/**
 * Client of the privileged helper process (the shell daemon that injects input and watches the
 * foreground app). With it connected, the daemon pushes front/back changes and PackageStateHelper
 * does not poll. The daemon is not part of this build, so the client never connects and the
 * foreground app is found by polling.
 */
public class IpcClientManager {

    public interface FrontBackCallback {
        void onFrontPackageChanged(String packageName);
    }

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final IpcClientManager INSTANCE = new IpcClientManager();

    public static IpcClientManager getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return false;
    }

    /**
     * Asks the daemon to push (true) or stop pushing (false) front/back changes to the callback;
     * with no daemon, nothing is pushed.
     */
    public void setFrontBackState(boolean enable, FrontBackCallback callback) {
    }
}
