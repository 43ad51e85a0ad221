/*
 * Defines a Binder contract for a key-mapping service and holds both ends of it: an abstract stub
 * that a service subclasses, and a private proxy that clients receive from asInterface. A proxy
 * call writes DESCRIPTOR, then its arguments, into a Parcel and sends it under a numeric
 * transaction code. It then reads a status header and the result. On the service side, onTransact
 * checks the token, reads the arguments in the same order, calls the matching abstract method and
 * writes the reply. The two ends share only DESCRIPTOR and the code table, so each argument and
 * result must keep the same order and type on both sides.
 */
package com.tencent.mobileqq.sb.czkeymap;

/**
 * Extends IInterface so that every implementation, whether the local stub or the remote proxy, can
 * hand out its IBinder through asBinder. The forty abstract methods at the end are the contract
 * that the stub subclass and the proxy both implement.
 */
public interface KeyMapManager extends android.os.IInterface
{
  /**
   * Service-side base class. A subclass fills in the abstract methods, and Binder delivers each
   * incoming call to onTransact, which unpacks it. Because the stub is itself a Binder, asBinder
   * returns the object itself, and that object can be given to other processes as the handle to
   * this service.
   */
  public static abstract class KeyMapManagerStub extends android.os.Binder implements com.tencent.mobileqq.sb.czkeymap.KeyMapManager
  {
    /**
     * Interface token for this contract. Every proxy call writes it, every stub case checks it,
     * and INTERFACE_TRANSACTION returns it.
     */
    private static final java.lang.String DESCRIPTOR = "com.tencent.mobileqq.sb.czkeymap.IKeyMapManager";
    /**
     * Transaction codes cover 1 to 40 with no gaps and no repeats. The proxy sends one code per
     * method and onTransact switches on it, so a client and a service built from different tables
     * would run the wrong method with misread arguments. A new method needs an unused code on both
     * sides, kept below the range Binder reserves for its own codes such as INTERFACE_TRANSACTION.
     */
    static final int TRANSACTION_addGameAssistantModeChangeCallback = 18;
    static final int TRANSACTION_addGamePadConfigChangeCallback = 35;
    static final int TRANSACTION_addKeyMapChangeCallback = 7;
    static final int TRANSACTION_checkClientSocket = 15;
    static final int TRANSACTION_clearAllLocalKeyMapConfig = 5;
    static final int TRANSACTION_clearLocalKeyMapConfigs = 6;
    static final int TRANSACTION_existLocalKeyMapConfig = 4;
    static final int TRANSACTION_getDisableKeyMapSet = 9;
    static final int TRANSACTION_getGameAssistantMode = 21;
    static final int TRANSACTION_getGamePadInfos = 36;
    static final int TRANSACTION_getKeyMapConfig = 3;
    static final int TRANSACTION_getKeyMappingInfo = 2;
    static final int TRANSACTION_getMousePosition = 14;
    static final int TRANSACTION_getRunningApp = 8;
    static final int TRANSACTION_injectMouseMove = 11;
    static final int TRANSACTION_isEnableKeymapping = 38;
    static final int TRANSACTION_isFireMode = 27;
    static final int TRANSACTION_isKeyMapEnabled = 16;
    static final int TRANSACTION_movePointerAnimationView = 28;
    static final int TRANSACTION_notifyPackageStateChanged = 34;
    static final int TRANSACTION_onPackageOutsideLaunched = 22;
    static final int TRANSACTION_registerAppStateCallback = 40;
    static final int TRANSACTION_registerPackageStateCallback = 32;
    static final int TRANSACTION_registerReportErrorCallback = 39;
    static final int TRANSACTION_removeGameAssistantModeChangeCallback = 19;
    static final int TRANSACTION_removeOutsidePackage = 23;
    /**
     * Code 1 is IBinder.FIRST_CALL_TRANSACTION, the lowest value Binder allows for user calls, so
     * the table starts exactly at that boundary.
     */
    static final int TRANSACTION_requestCloudKeyMapConfig = 1;
    static final int TRANSACTION_saveGamePadInfo = 37;
    static final int TRANSACTION_setEnableKeyMapApp = 10;
    static final int TRANSACTION_setFireMode = 26;
    static final int TRANSACTION_setGameAssistantMode = 20;
    static final int TRANSACTION_setKeyMapSwitchController = 17;
    static final int TRANSACTION_setPackageStateTimer = 24;
    static final int TRANSACTION_showInitKeyMapView = 31;
    static final int TRANSACTION_showKeyMapView = 30;
    static final int TRANSACTION_showMouse = 12;
    static final int TRANSACTION_showToast = 25;
    static final int TRANSACTION_unregisterPackageStateCallback = 33;
    static final int TRANSACTION_updateAdConfig = 29;
    static final int TRANSACTION_updateMousePosition = 13;

    /**
     * Client-side implementation used when the service lives in another process. Every method
     * follows one pattern. It obtains a request and a reply Parcel from the pool, writes
     * DESCRIPTOR and then the arguments, and calls transact with flags 0, which makes the call
     * two-way and blocks the calling thread until the service returns. readException then rethrows
     * anything the service reported, the result is read, and finally recycles both parcels even
     * when transact or readException throws.
     */
    private static class KeyMapManagerProxy implements com.tencent.mobileqq.sb.czkeymap.KeyMapManager {
        /**
         * The only state the proxy keeps. Every transact goes through this handle, and asBinder
         * returns it.
         */
        private android.os.IBinder binder;

        KeyMapManagerProxy(android.os.IBinder remote) {
            binder = remote;
        }

        /**
         * Returns the remote handle rather than the proxy. Passing this proxy through
         * writeStrongBinder therefore forwards the original service binder, not a new one.
         */
        @Override
        public android.os.IBinder asBinder() {
            return binder;
        }

        @Override
        public void addGameAssistantModeChangeCallback(com.tencent.mobileqq.sb.czkeymap.IGameAssistantModeChangeCallback callback) throws android.os.RemoteException {
            // Both parcels come from the shared pool and must be recycled exactly once. The
            // finally block does this on both the normal path and the exception path, so no early
            // return may skip it.
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                // The token must be written first. The service's enforceInterface reads it before
                // any argument and throws SecurityException when it differs from DESCRIPTOR.
                data.writeInterfaceToken(DESCRIPTOR);
                // A callback crosses the process boundary as its binder, not as data. A null
                // callback becomes a null binder, and the service rebuilds an interface from
                // whatever arrives by calling the callback type's asInterface.
                data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                binder.transact(TRANSACTION_addGameAssistantModeChangeCallback, data, reply, 0);
                // Consumes the status header that the service writes with writeNoException or
                // through its exception path. If the header carries an exception, it is thrown
                // here in the client, and nothing further is read.
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /*添加手柄配置变化回调*/
        @Override
        public void addGamePadConfigChangeCallback(com.tencent.mobileqq.sb.czkeymap.IGamePadConfigChangeCallback callback) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // Same binder encoding as the other registrations. On the service side the binder
                // is wrapped with IGamePadConfigChangeCallback.Stub.asInterface before
                // addGamePadConfigChangeCallback sees it.
                data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                binder.transact(TRANSACTION_addGamePadConfigChangeCallback, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void addKeyMapChangeCallback(com.tencent.mobileqq.sb.czkeymap.IKeyMapChangeCallback callback) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // Sent as a binder so the service can later call back into this client. The stub
                // side wraps it with IKeyMapChangeCallback.Stub.asInterface.
                data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                binder.transact(TRANSACTION_addKeyMapChangeCallback, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /*检查客户端口是否正常*/
        @Override
        public boolean checkClientSocket() throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // The request carries no arguments after the token. The stub case reads nothing
                // beyond enforceInterface, so adding an argument here would need a matching read
                // there.
                binder.transact(TRANSACTION_checkClientSocket, data, reply, 0);
                reply.readException();
                // Booleans travel as an int. The service writes 1 or 0, and any nonzero value
                // reads as true. The int is read only after readException, because the status
                // header comes first in the reply.
                return (0 != reply.readInt());
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public boolean clearAllLocalKeyMapConfig() throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(TRANSACTION_clearAllLocalKeyMapConfig, data, reply, 0);
                reply.readException();
                // Reply layout is the status header, then one int, where 1 means the service's
                // clearAllLocalKeyMapConfig returned true.
                return (0 != reply.readInt());
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public boolean clearLocalKeyMapConfigs(java.lang.String[] packageNames) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // writeStringArray writes the length and then each string. A null array is written
                // with length -1, and the stub's createStringArray turns that back into null
                // rather than into an empty array.
                data.writeStringArray(packageNames);
                binder.transact(TRANSACTION_clearLocalKeyMapConfigs, data, reply, 0);
                reply.readException();
                // The result of clearLocalKeyMapConfigs is decoded the same way as the other
                // boolean replies: 0 is false, anything else is true.
                return (0 != reply.readInt());
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public boolean existLocalKeyMapConfig() throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(TRANSACTION_existLocalKeyMapConfig, data, reply, 0);
                reply.readException();
                // The int read here is the value that the stub case for existLocalKeyMapConfig
                // writes after its status header.
                return (0 != reply.readInt());
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public java.util.List<java.lang.String> getDisableKeyMapSet() throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(TRANSACTION_getDisableKeyMapSet, data, reply, 0);
                reply.readException();
                // createStringArrayList returns null when the service passed null to
                // writeStringList. An empty list arrives as an empty list, so callers must handle
                // both cases.
                return (reply.createStringArrayList());
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public int getGameAssistantMode() throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(TRANSACTION_getGameAssistantMode, data, reply, 0);
                reply.readException();
                // The mode int is passed back unchanged. This code neither checks its range nor
                // maps it to named values.
                return (reply.readInt());
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public java.util.List<com.tencent.mobileqq.sb.convert.gamepad.bean.GamePadInfo> getGamePadInfos() throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(TRANSACTION_getGamePadInfos, data, reply, 0);
                reply.readException();
                // Each element is rebuilt with GamePadInfo.CREATOR. writeTypedList on the service
                // side prefixes each element with a presence flag, so null elements come back as
                // null, and a null list comes back as null.
                return (reply.createTypedArrayList(com.tencent.mobileqq.sb.convert.gamepad.bean.GamePadInfo.CREATOR));
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public com.tencent.mobileqq.sb.czkeymap.bean.KeyMapConfig getKeyMapConfig(java.lang.String packageName) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // packageName may be null. writeString records null distinctly, and the stub's
                // readString returns null for it.
                data.writeString(packageName);
                binder.transact(TRANSACTION_getKeyMapConfig, data, reply, 0);
                reply.readException();
                // This result may be null. The service writes 1 followed by the object, or 0
                // alone. Reading the flag first decides whether KeyMapConfig.CREATOR runs, so a
                // missing config returns null instead of reading past the end of the reply.
                return (0 != reply.readInt() ? com.tencent.mobileqq.sb.czkeymap.bean.KeyMapConfig.CREATOR.createFromParcel(reply) : null);
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public java.util.List<com.tencent.mobileqq.sb.czkeymap.bean.KeyMappingInfo> getKeyMappingInfo(java.lang.String packageName) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(packageName);
                binder.transact(TRANSACTION_getKeyMappingInfo, data, reply, 0);
                reply.readException();
                // The list of KeyMappingInfo is rebuilt element by element with its CREATOR. The
                // service's null or empty list shows up here as null or empty respectively.
                return (reply.createTypedArrayList(com.tencent.mobileqq.sb.czkeymap.bean.KeyMappingInfo.CREATOR));
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public android.graphics.PointF getMousePosition() throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(TRANSACTION_getMousePosition, data, reply, 0);
                reply.readException();
                // Uses the same presence flag as getKeyMapConfig. For a position of x 12.5 and y
                // 40, the reply holds the status header, then 1, then the floats 12.5 and 40
                // written by PointF. A 0 flag returns null.
                return (0 != reply.readInt() ? android.graphics.PointF.CREATOR.createFromParcel(reply) : null);
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public java.lang.String getRunningApp() throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(TRANSACTION_getRunningApp, data, reply, 0);
                reply.readException();
                // readString mirrors the stub's writeString, so a null from getRunningApp on the
                // service reaches the caller as null.
                return (reply.readString());
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void injectMouseMove(int x, int y) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // x is written before y, matching the order of the stub's two readInt calls. For
                // injectMouseMove(10, 20) the service reads 10 into x and 20 into y; swapping
                // either side would swap the axes.
                data.writeInt(x);
                data.writeInt(y);
                binder.transact(TRANSACTION_injectMouseMove, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Takes no package name, unlike isKeyMapEnabled, and uses its own code, 38, where
         * isKeyMapEnabled uses 16. The two are separate calls on the service.
         */
        @Override
        public boolean isEnableKeymapping() throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(TRANSACTION_isEnableKeymapping, data, reply, 0);
                reply.readException();
                return (0 != reply.readInt());
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /*查询是否为射击模式*/
        @Override
        public boolean isFireMode() throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // Only the token is sent. The reply's int is the value the service's isFireMode
                // wrote, as 1 or 0.
                binder.transact(TRANSACTION_isFireMode, data, reply, 0);
                reply.readException();
                return (0 != reply.readInt());
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public boolean isKeyMapEnabled(java.lang.String packageName) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(packageName);
                // Sends the package name under code 16. The stub reads one string before calling
                // isKeyMapEnabled, so the argument count must stay one.
                binder.transact(TRANSACTION_isKeyMapEnabled, data, reply, 0);
                reply.readException();
                return (0 != reply.readInt());
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void movePointerAnimationView(float x, float y) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // Floats are written as 32-bit values in x, y order. The stub reads them with
                // readFloat in the same order; reading them with readInt would reinterpret the
                // bits.
                data.writeFloat(x);
                data.writeFloat(y);
                binder.transact(TRANSACTION_movePointerAnimationView, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void notifyPackageStateChanged(java.lang.String packageName, boolean state) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(packageName);
                // Written after the package name as 1 or 0. The stub reads the string first and
                // then the int, so the pair must not be reordered.
                data.writeInt(((state) ? 1 : 0));
                binder.transact(TRANSACTION_notifyPackageStateChanged, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void onPackageOutsideLaunched(java.lang.String packageName) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // A single string argument. It may be null, and the stub passes the value straight
                // to onPackageOutsideLaunched.
                data.writeString(packageName);
                binder.transact(TRANSACTION_onPackageOutsideLaunched, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void registerAppStateCallback(com.tencent.mobileqq.sb.czkeymap.AppStateCallback callback) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // On the service side the binder is wrapped with
                // AppStateCallback.AppStateCallbackStub.asInterface before registration.
                data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                binder.transact(TRANSACTION_registerAppStateCallback, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /*应用状态*/
        @Override
        public void registerPackageStateCallback(com.tencent.mobileqq.sb.czkeymap.IPackageStateCallback callback) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // Paired with unregisterPackageStateCallback, which sends the same binder under
                // code 33. The binder is the value that stays the same across both calls.
                data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                binder.transact(TRANSACTION_registerPackageStateCallback, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void registerReportErrorCallback(com.tencent.mobileqq.sb.czkeymap.IReportErrorCallback callback) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // Registers a binder the service can call with error reports. It uses the same
                // null handling as the other callback arguments.
                data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                binder.transact(TRANSACTION_registerReportErrorCallback, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void removeGameAssistantModeChangeCallback(com.tencent.mobileqq.sb.czkeymap.IGameAssistantModeChangeCallback callback) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // Removal sends the callback's binder again. The stub rebuilds a wrapper through
                // asInterface on every call, so an implementation matching this against an earlier
                // add should compare binders rather than wrapper objects.
                data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                binder.transact(TRANSACTION_removeGameAssistantModeChangeCallback, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void removeOutsidePackage(java.lang.String packageName) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // Carries only a package name, read back by the stub with readString before
                // removeOutsidePackage is called.
                data.writeString(packageName);
                binder.transact(TRANSACTION_removeOutsidePackage, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void requestCloudKeyMapConfig(java.lang.String[] packageNames, boolean forceRefresh, boolean showResult) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // For packageNames {"a", "b"}, forceRefresh true and showResult false, the request
                // is: token, array of length 2, 1, 0. The stub reads createStringArray and then
                // two readInt calls in exactly that order.
                data.writeStringArray(packageNames);
                data.writeInt(((forceRefresh) ? 1 : 0));
                data.writeInt(((showResult) ? 1 : 0));
                binder.transact(TRANSACTION_requestCloudKeyMapConfig, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void saveGamePadInfo(com.tencent.mobileqq.sb.convert.gamepad.bean.GamePadInfo info) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // A null argument is sent as flag 0 with no body. Otherwise the flag is 1 and
                // GamePadInfo writes its own fields with flags 0. The stub reads the flag first
                // and runs GamePadInfo.CREATOR only when it is nonzero, so both sides must keep
                // this prefix.
                if ((info != null)) {
                    data.writeInt(1);
                    info.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                binder.transact(TRANSACTION_saveGamePadInfo, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void setEnableKeyMapApp(java.lang.String packageName, boolean enable) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(packageName);
                // The package name comes first and the enable flag second, matching the stub's
                // readString followed by readInt.
                data.writeInt(((enable) ? 1 : 0));
                binder.transact(TRANSACTION_setEnableKeyMapApp, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void setFireMode(boolean fireMode) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // The boolean is sent as 1 or 0, and the service receives any nonzero int as true.
                data.writeInt(((fireMode) ? 1 : 0));
                binder.transact(TRANSACTION_setFireMode, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void setGameAssistantMode(int mode) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // The mode is sent as a raw int. The stub passes it on unchecked, so validating it
                // is left to setGameAssistantMode in the subclass; getGameAssistantMode, code 21,
                // reads a mode back.
                data.writeInt(mode);
                binder.transact(TRANSACTION_setGameAssistantMode, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void setKeyMapSwitchController(com.tencent.mobileqq.sb.czkeymap.IKeyMapSwitchController controller) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // The controller is passed as a binder. The stub wraps it with
                // IKeyMapSwitchController.IKeyMapSwitchControllerStub.asInterface, and a null
                // controller goes through as a null binder.
                data.writeStrongBinder((controller != null ? controller.asBinder() : null));
                binder.transact(TRANSACTION_setKeyMapSwitchController, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void setPackageStateTimer(boolean enable) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // A single boolean encoded as an int, read back by the stub with readInt and
                // compared against 0.
                data.writeInt(((enable) ? 1 : 0));
                binder.transact(TRANSACTION_setPackageStateTimer, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void showInitKeyMapView(boolean show) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // Uses code 31, separate from showKeyMapView's 30, even though both carry the same
                // single boolean.
                data.writeInt(((show) ? 1 : 0));
                binder.transact(TRANSACTION_showInitKeyMapView, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void showKeyMapView(boolean show) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // The boolean becomes 1 or 0. The method returns once the service's showKeyMapView
                // has returned, because the call is synchronous.
                data.writeInt(((show) ? 1 : 0));
                binder.transact(TRANSACTION_showKeyMapView, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void showMouse(boolean show) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // Only the flag is sent. The stub forwards it to showMouse with no other state.
                data.writeInt(((show) ? 1 : 0));
                binder.transact(TRANSACTION_showMouse, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void showToast(int type) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // The type is sent as a raw int. Its meaning lives entirely in the service's
                // showToast.
                data.writeInt(type);
                binder.transact(TRANSACTION_showToast, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void unregisterPackageStateCallback(com.tencent.mobileqq.sb.czkeymap.IPackageStateCallback callback) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // Sends the same binder encoding as registerPackageStateCallback under code 33, so
                // the service can find the earlier registration from that binder.
                data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                binder.transact(TRANSACTION_unregisterPackageStateCallback, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void updateAdConfig(int adType, java.lang.String adConfig, boolean enable) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // The order is int, then string, then boolean-as-int. For updateAdConfig(2, "cfg",
                // true) the request holds 2, "cfg", 1, and the stub reads readInt, readString and
                // readInt in that order. adConfig may be null.
                data.writeInt(adType);
                data.writeString(adConfig);
                data.writeInt(((enable) ? 1 : 0));
                binder.transact(TRANSACTION_updateAdConfig, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void updateMousePosition(float x, float y) throws android.os.RemoteException {
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // Floats, unlike injectMouseMove, which sends ints. The stub uses readFloat here,
                // so the two calls cannot share an encoding.
                data.writeFloat(x);
                data.writeFloat(y);
                binder.transact(TRANSACTION_updateMousePosition, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Returns the token locally, without a round trip. The stub side answers the same question
         * remotely through INTERFACE_TRANSACTION.
         */
        public java.lang.String getInterfaceDescriptor() {
            return DESCRIPTOR;
        }
    }

    /**
     * attachInterface records this object and DESCRIPTOR on the binder so that queryLocalInterface
     * returns the object itself. Without it, asInterface would wrap even a same-process service in
     * a proxy and marshal every call.
     */
    public KeyMapManagerStub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Turns a binder handed to the client into a KeyMapManager. A null binder yields null. A
     * binder owned by this process yields the implementation itself, so calls run directly on the
     * caller's thread and arguments are passed by reference rather than copied into parcels.
     */
    public static com.tencent.mobileqq.sb.czkeymap.KeyMapManager asInterface(android.os.IBinder remote) {
        if (remote == null) return null;
        android.os.IInterface localInterface = remote.queryLocalInterface(DESCRIPTOR);
        // The instanceof check guards against a local object registered under the same descriptor
        // that does not implement this interface. Such a binder falls through to the proxy path.
        if (localInterface != null && (localInterface instanceof com.tencent.mobileqq.sb.czkeymap.KeyMapManager))
            return ((com.tencent.mobileqq.sb.czkeymap.KeyMapManager) localInterface);
        // Builds a new proxy on each call. Callers that need a stable object should keep the
        // returned instance instead of calling asInterface repeatedly.
        return new com.tencent.mobileqq.sb.czkeymap.KeyMapManager.KeyMapManagerStub.KeyMapManagerProxy(remote);
    }

    @Override
    public android.os.IBinder asBinder() {
        // Returns this object itself, which is the binder that clients and the system pass around
        // to reach the service.
        return this;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
        switch (code) {
            case TRANSACTION_requestCloudKeyMapConfig: {
                // enforceInterface throws SecurityException when the caller's token differs from
                // DESCRIPTOR. Because it runs before any argument is read, a mismatched caller
                // never reaches requestCloudKeyMapConfig.
                data.enforceInterface(DESCRIPTOR);
                // The arguments are read in the proxy's write order: the array first, then
                // forceRefresh, then showResult. Any nonzero int counts as true.
                java.lang.String[] packageNames = data.createStringArray();
                boolean forceRefresh = (0 != data.readInt());
                boolean showResult = (0 != data.readInt());
                this.requestCloudKeyMapConfig(packageNames, forceRefresh, showResult);
                // A void method writes only the status header. The proxy's readException consumes
                // it and reads nothing more.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getKeyMappingInfo: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String packageName = data.readString();
                java.util.List<com.tencent.mobileqq.sb.czkeymap.bean.KeyMappingInfo> keyMappingInfo = this.getKeyMappingInfo(packageName);
                reply.writeNoException();
                // writeTypedList writes the length, or -1 for a null list, and then a presence
                // flag and body for each element. The proxy's createTypedArrayList reverses this
                // exactly.
                reply.writeTypedList(keyMappingInfo);
                return true;
            }
            case TRANSACTION_getKeyMapConfig: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String packageName = data.readString();
                com.tencent.mobileqq.sb.czkeymap.bean.KeyMapConfig keyMapConfig = this.getKeyMapConfig(packageName);
                reply.writeNoException();
                if ((keyMapConfig != null)) {
                    reply.writeInt(1);
                    // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is a
                    // return value. The flag 1 written just before it lets the proxy tell a config
                    // apart from null.
                    keyMapConfig.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_existLocalKeyMapConfig: {
                data.enforceInterface(DESCRIPTOR);
                boolean exists = this.existLocalKeyMapConfig();
                reply.writeNoException();
                // Encodes the result of existLocalKeyMapConfig as 1 or 0 after the status header,
                // which is the layout the proxy reads.
                reply.writeInt(((exists) ? 1 : 0));
                return true;
            }
            case TRANSACTION_clearAllLocalKeyMapConfig: {
                data.enforceInterface(DESCRIPTOR);
                boolean cleared = this.clearAllLocalKeyMapConfig();
                reply.writeNoException();
                // clearAllLocalKeyMapConfig's result is written only after the status header,
                // because the proxy reads the header first.
                reply.writeInt(((cleared) ? 1 : 0));
                return true;
            }
            case TRANSACTION_clearLocalKeyMapConfigs: {
                data.enforceInterface(DESCRIPTOR);
                // createStringArray returns null for a length of -1, so a null array sent by the
                // client reaches clearLocalKeyMapConfigs as null.
                java.lang.String[] packageNames = data.createStringArray();
                boolean cleared = this.clearLocalKeyMapConfigs(packageNames);
                reply.writeNoException();
                reply.writeInt(((cleared) ? 1 : 0));
                return true;
            }
            case TRANSACTION_addKeyMapChangeCallback: {
                data.enforceInterface(DESCRIPTOR);
                // The callback is rebuilt from the incoming binder on each call. A null binder is
                // passed to IKeyMapChangeCallback.Stub.asInterface as it is.
                com.tencent.mobileqq.sb.czkeymap.IKeyMapChangeCallback callback = com.tencent.mobileqq.sb.czkeymap.IKeyMapChangeCallback.Stub.asInterface(data.readStrongBinder());
                this.addKeyMapChangeCallback(callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getRunningApp: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String runningApp = this.getRunningApp();
                reply.writeNoException();
                // writeString keeps null distinct from an empty string, so getRunningApp's null
                // survives the trip to the proxy.
                reply.writeString(runningApp);
                return true;
            }
            case TRANSACTION_getDisableKeyMapSet: {
                data.enforceInterface(DESCRIPTOR);
                java.util.List<java.lang.String> disableKeyMapSet = this.getDisableKeyMapSet();
                reply.writeNoException();
                // A null list is written as length -1 and an empty list as 0. The proxy's
                // createStringArrayList preserves that difference.
                reply.writeStringList(disableKeyMapSet);
                return true;
            }
            case TRANSACTION_setEnableKeyMapApp: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String packageName = data.readString();
                boolean enable = (0 != data.readInt());
                this.setEnableKeyMapApp(packageName, enable);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_injectMouseMove: {
                data.enforceInterface(DESCRIPTOR);
                // Two ints are read in x, y order, matching the proxy. Neither value is
                // range-checked before injectMouseMove.
                int x = data.readInt();
                int y = data.readInt();
                this.injectMouseMove(x, y);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_showMouse: {
                data.enforceInterface(DESCRIPTOR);
                boolean show = (0 != data.readInt());
                this.showMouse(show);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_updateMousePosition: {
                data.enforceInterface(DESCRIPTOR);
                // Floats are read with readFloat, matching the proxy's writeFloat. The pair goes
                // on unchanged to updateMousePosition.
                float x = data.readFloat();
                float y = data.readFloat();
                this.updateMousePosition(x, y);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getMousePosition: {
                data.enforceInterface(DESCRIPTOR);
                android.graphics.PointF mousePosition = this.getMousePosition();
                reply.writeNoException();
                if ((mousePosition != null)) {
                    reply.writeInt(1);
                    // Mirrors getKeyMapConfig: the flag 1 is followed by PointF's two floats, and
                    // 0 alone means no position.
                    mousePosition.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_checkClientSocket: {
                data.enforceInterface(DESCRIPTOR);
                // The result of checkClientSocket is written as 1 or 0, after the status header.
                boolean socketOk = this.checkClientSocket();
                reply.writeNoException();
                reply.writeInt(((socketOk) ? 1 : 0));
                return true;
            }
            case TRANSACTION_isKeyMapEnabled: {
                data.enforceInterface(DESCRIPTOR);
                // Exactly one string is read. It may be null if the client sent null.
                java.lang.String packageName = data.readString();
                boolean enabled = this.isKeyMapEnabled(packageName);
                reply.writeNoException();
                reply.writeInt(((enabled) ? 1 : 0));
                return true;
            }
            case TRANSACTION_setKeyMapSwitchController: {
                data.enforceInterface(DESCRIPTOR);
                // The controller binder is wrapped with
                // IKeyMapSwitchController.IKeyMapSwitchControllerStub.asInterface. The same
                // controller sent twice arrives as the same binder, even if the wrapper objects
                // differ.
                com.tencent.mobileqq.sb.czkeymap.IKeyMapSwitchController controller = com.tencent.mobileqq.sb.czkeymap.IKeyMapSwitchController.IKeyMapSwitchControllerStub.asInterface(data.readStrongBinder());
                this.setKeyMapSwitchController(controller);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_addGameAssistantModeChangeCallback: {
                data.enforceInterface(DESCRIPTOR);
                // The add and remove cases both wrap through
                // IGameAssistantModeChangeCallbackStub.asInterface, so they see the same binder
                // for the same client callback.
                com.tencent.mobileqq.sb.czkeymap.IGameAssistantModeChangeCallback callback = com.tencent.mobileqq.sb.czkeymap.IGameAssistantModeChangeCallback.IGameAssistantModeChangeCallbackStub.asInterface(data.readStrongBinder());
                this.addGameAssistantModeChangeCallback(callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeGameAssistantModeChangeCallback: {
                data.enforceInterface(DESCRIPTOR);
                com.tencent.mobileqq.sb.czkeymap.IGameAssistantModeChangeCallback callback = com.tencent.mobileqq.sb.czkeymap.IGameAssistantModeChangeCallback.IGameAssistantModeChangeCallbackStub.asInterface(data.readStrongBinder());
                this.removeGameAssistantModeChangeCallback(callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setGameAssistantMode: {
                data.enforceInterface(DESCRIPTOR);
                // The mode goes on unchecked, so any int the client sends reaches
                // setGameAssistantMode.
                int mode = data.readInt();
                this.setGameAssistantMode(mode);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getGameAssistantMode: {
                data.enforceInterface(DESCRIPTOR);
                // getGameAssistantMode's int is written raw after the status header, which is the
                // layout the proxy's readInt expects.
                int mode = this.getGameAssistantMode();
                reply.writeNoException();
                reply.writeInt(mode);
                return true;
            }
            case TRANSACTION_onPackageOutsideLaunched: {
                data.enforceInterface(DESCRIPTOR);
                // The package name may be null. It is passed as read to onPackageOutsideLaunched.
                java.lang.String packageName = data.readString();
                this.onPackageOutsideLaunched(packageName);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeOutsidePackage: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String packageName = data.readString();
                this.removeOutsidePackage(packageName);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setPackageStateTimer: {
                data.enforceInterface(DESCRIPTOR);
                // Any nonzero int enables the timer setting passed to setPackageStateTimer; 0
                // disables it.
                boolean enable = (0 != data.readInt());
                this.setPackageStateTimer(enable);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_showToast: {
                data.enforceInterface(DESCRIPTOR);
                // The int is passed on raw to showToast, with no mapping or validation here.
                int type = data.readInt();
                this.showToast(type);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setFireMode: {
                data.enforceInterface(DESCRIPTOR);
                // Decoded the same way as the proxy's encoding: 1 for true, 0 for false, and any
                // other nonzero value also counts as true.
                boolean fireMode = (0 != data.readInt());
                this.setFireMode(fireMode);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isFireMode: {
                data.enforceInterface(DESCRIPTOR);
                boolean fireMode = this.isFireMode();
                reply.writeNoException();
                reply.writeInt(((fireMode) ? 1 : 0));
                return true;
            }
            case TRANSACTION_movePointerAnimationView: {
                data.enforceInterface(DESCRIPTOR);
                // Two floats are read in x, y order for movePointerAnimationView, matching the
                // proxy's writes.
                float x = data.readFloat();
                float y = data.readFloat();
                this.movePointerAnimationView(x, y);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_updateAdConfig: {
                data.enforceInterface(DESCRIPTOR);
                // The read order int, string, int must match the proxy's updateAdConfig writes;
                // reading them out of order would misparse the parcel.
                int adType = data.readInt();
                java.lang.String adConfig = data.readString();
                boolean enable = (0 != data.readInt());
                this.updateAdConfig(adType, adConfig, enable);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_showKeyMapView: {
                data.enforceInterface(DESCRIPTOR);
                boolean show = (0 != data.readInt());
                this.showKeyMapView(show);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_showInitKeyMapView: {
                data.enforceInterface(DESCRIPTOR);
                boolean show = (0 != data.readInt());
                this.showInitKeyMapView(show);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_registerPackageStateCallback: {
                data.enforceInterface(DESCRIPTOR);
                // Both registration and unregistration wrap with
                // IPackageStateCallbackStub.asInterface, so an implementation can match the two
                // calls by the callback's binder.
                com.tencent.mobileqq.sb.czkeymap.IPackageStateCallback callback = com.tencent.mobileqq.sb.czkeymap.IPackageStateCallback.IPackageStateCallbackStub.asInterface(data.readStrongBinder());
                this.registerPackageStateCallback(callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterPackageStateCallback: {
                data.enforceInterface(DESCRIPTOR);
                com.tencent.mobileqq.sb.czkeymap.IPackageStateCallback callback = com.tencent.mobileqq.sb.czkeymap.IPackageStateCallback.IPackageStateCallbackStub.asInterface(data.readStrongBinder());
                this.unregisterPackageStateCallback(callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyPackageStateChanged: {
                data.enforceInterface(DESCRIPTOR);
                // The string is read before the state int, matching the proxy's order for
                // notifyPackageStateChanged.
                java.lang.String packageName = data.readString();
                boolean state = (0 != data.readInt());
                this.notifyPackageStateChanged(packageName, state);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_addGamePadConfigChangeCallback: {
                data.enforceInterface(DESCRIPTOR);
                // Wraps with IGamePadConfigChangeCallback.Stub.asInterface, which is the type the
                // proxy's callback must implement.
                com.tencent.mobileqq.sb.czkeymap.IGamePadConfigChangeCallback callback = com.tencent.mobileqq.sb.czkeymap.IGamePadConfigChangeCallback.Stub.asInterface(data.readStrongBinder());
                this.addGamePadConfigChangeCallback(callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getGamePadInfos: {
                data.enforceInterface(DESCRIPTOR);
                java.util.List<com.tencent.mobileqq.sb.convert.gamepad.bean.GamePadInfo> gamePadInfos = this.getGamePadInfos();
                reply.writeNoException();
                // Each GamePadInfo is written with a presence flag, so the proxy's
                // createTypedArrayList can rebuild the list, including null entries.
                reply.writeTypedList(gamePadInfos);
                return true;
            }
            case TRANSACTION_saveGamePadInfo: {
                data.enforceInterface(DESCRIPTOR);
                com.tencent.mobileqq.sb.convert.gamepad.bean.GamePadInfo info;
                // Reads the presence flag the proxy wrote. GamePadInfo.CREATOR runs only for a
                // nonzero flag, so a null argument arrives as null.
                if (0 != data.readInt()) {
                    info = com.tencent.mobileqq.sb.convert.gamepad.bean.GamePadInfo.CREATOR.createFromParcel(data);
                } else {
                    info = null;
                }
                saveGamePadInfo(info);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isEnableKeymapping: {
                data.enforceInterface(DESCRIPTOR);
                // isEnableKeymapping takes no arguments. Its boolean result is written as 1 or 0.
                boolean enabled = this.isEnableKeymapping();
                reply.writeNoException();
                reply.writeInt(((enabled) ? 1 : 0));
                return true;
            }
            case TRANSACTION_registerReportErrorCallback: {
                data.enforceInterface(DESCRIPTOR);
                // The binder is wrapped with IReportErrorCallbackStub.asInterface before
                // registerReportErrorCallback.
                com.tencent.mobileqq.sb.czkeymap.IReportErrorCallback callback = com.tencent.mobileqq.sb.czkeymap.IReportErrorCallback.IReportErrorCallbackStub.asInterface(data.readStrongBinder());
                this.registerReportErrorCallback(callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_registerAppStateCallback: {
                data.enforceInterface(DESCRIPTOR);
                // The binder is wrapped with AppStateCallbackStub.asInterface, the counterpart of
                // the proxy's registerAppStateCallback encoding.
                com.tencent.mobileqq.sb.czkeymap.AppStateCallback callback = com.tencent.mobileqq.sb.czkeymap.AppStateCallback.AppStateCallbackStub.asInterface(data.readStrongBinder());
                this.registerAppStateCallback(callback);
                reply.writeNoException();
                return true;
            }
            // Answers with DESCRIPTOR without calling enforceInterface, so a remote caller can
            // learn which contract this binder speaks. It is the only case that writes no status
            // header.
            case android.os.IBinder.INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
        }
        // Any other code goes to Binder.onTransact, which handles Binder's own system codes and
        // returns false for the rest. A code missing from the switch is therefore never dispatched
        // to a method.
        return super.onTransact(code, data, reply, flags);
    }
  }

    /**
     * Each abstract method is called both by onTransact for remote callers and directly through
     * asInterface for same-process callers. In the second case arguments are not copied, so an
     * implementation should not assume it owns what it receives.
     */
    public abstract void addGameAssistantModeChangeCallback(com.tencent.mobileqq.sb.czkeymap.IGameAssistantModeChangeCallback callback) throws android.os.RemoteException;

    public abstract void addGamePadConfigChangeCallback(com.tencent.mobileqq.sb.czkeymap.IGamePadConfigChangeCallback callback) throws android.os.RemoteException;

    public abstract void addKeyMapChangeCallback(com.tencent.mobileqq.sb.czkeymap.IKeyMapChangeCallback callback) throws android.os.RemoteException;

    public abstract boolean checkClientSocket() throws android.os.RemoteException;

    public abstract boolean clearAllLocalKeyMapConfig() throws android.os.RemoteException;

    /**
     * The array may be null, because the null encoding survives the parcel.
     */
    public abstract boolean clearLocalKeyMapConfigs(java.lang.String[] packageNames) throws android.os.RemoteException;

    /*是否存在本地改键配置*/
    public abstract boolean existLocalKeyMapConfig() throws android.os.RemoteException;

    public abstract java.util.List<java.lang.String> getDisableKeyMapSet() throws android.os.RemoteException;

    /**
     * Must return an int; no other type can reach the proxy's readInt.
     */
    public abstract int getGameAssistantMode() throws android.os.RemoteException;

    public abstract java.util.List<com.tencent.mobileqq.sb.convert.gamepad.bean.GamePadInfo> getGamePadInfos() throws android.os.RemoteException;

    /**
     * May return null; onTransact sends null as a 0 flag, and the proxy turns it back into null.
     */
    public abstract com.tencent.mobileqq.sb.czkeymap.bean.KeyMapConfig getKeyMapConfig(java.lang.String packageName) throws android.os.RemoteException;

    /**
     * A null or empty return reaches the client as null or empty respectively.
     */
    public abstract java.util.List<com.tencent.mobileqq.sb.czkeymap.bean.KeyMappingInfo> getKeyMappingInfo(java.lang.String packageName) throws android.os.RemoteException;

    /**
     * May return null; the flag-prefixed encoding carries null through to the client.
     */
    public abstract android.graphics.PointF getMousePosition() throws android.os.RemoteException;

    /*返回当前运行的应用的包名*/
    public abstract java.lang.String getRunningApp() throws android.os.RemoteException;

    /*模拟鼠标移动*/
    public abstract void injectMouseMove(int x, int y) throws android.os.RemoteException;

    public abstract boolean isEnableKeymapping() throws android.os.RemoteException;

    public abstract boolean isFireMode() throws android.os.RemoteException;

    /**
     * The package name may be null when the client sends null.
     */
    public abstract boolean isKeyMapEnabled(java.lang.String packageName) throws android.os.RemoteException;

    public abstract void movePointerAnimationView(float x, float y) throws android.os.RemoteException;

    public abstract void notifyPackageStateChanged(java.lang.String packageName, boolean state) throws android.os.RemoteException;

    public abstract void onPackageOutsideLaunched(java.lang.String packageName) throws android.os.RemoteException;

    public abstract void registerAppStateCallback(com.tencent.mobileqq.sb.czkeymap.AppStateCallback callback) throws android.os.RemoteException;

    /*应用状态*/
    public abstract void registerPackageStateCallback(com.tencent.mobileqq.sb.czkeymap.IPackageStateCallback callback) throws android.os.RemoteException;

    public abstract void registerReportErrorCallback(com.tencent.mobileqq.sb.czkeymap.IReportErrorCallback callback) throws android.os.RemoteException;

    public abstract void removeGameAssistantModeChangeCallback(com.tencent.mobileqq.sb.czkeymap.IGameAssistantModeChangeCallback callback) throws android.os.RemoteException;

    public abstract void removeOutsidePackage(java.lang.String packageName) throws android.os.RemoteException;

    /*请求云端最新改键配置*/
    public abstract void requestCloudKeyMapConfig(java.lang.String[] packageNames, boolean forceRefresh, boolean showResult) throws android.os.RemoteException;

    /**
     * info may be null; both the proxy and onTransact use a presence flag for it.
     */
    public abstract void saveGamePadInfo(com.tencent.mobileqq.sb.convert.gamepad.bean.GamePadInfo info) throws android.os.RemoteException;

    /*授权改键*/
    public abstract void setEnableKeyMapApp(java.lang.String packageName, boolean enable) throws android.os.RemoteException;

    public abstract void setFireMode(boolean fireMode) throws android.os.RemoteException;

    /**
     * Receives any int the client sends, since no range check happens on the way in.
     */
    public abstract void setGameAssistantMode(int mode) throws android.os.RemoteException;

    /*设置改键开关控制器*/
    public abstract void setKeyMapSwitchController(com.tencent.mobileqq.sb.czkeymap.IKeyMapSwitchController controller) throws android.os.RemoteException;

    public abstract void setPackageStateTimer(boolean enable) throws android.os.RemoteException;

    public abstract void showInitKeyMapView(boolean show) throws android.os.RemoteException;

    /*显示改键界面*/
    public abstract void showKeyMapView(boolean show) throws android.os.RemoteException;

    public abstract void showMouse(boolean show) throws android.os.RemoteException;

    public abstract void showToast(int type) throws android.os.RemoteException;

    /**
     * Receives a wrapper rebuilt from the client's binder, so matching it against an earlier
     * registration should go by that binder.
     */
    public abstract void unregisterPackageStateCallback(com.tencent.mobileqq.sb.czkeymap.IPackageStateCallback callback) throws android.os.RemoteException;

    /**
     * adConfig may be null; adType and enable arrive exactly as the client wrote them.
     */
    public abstract void updateAdConfig(int adType, java.lang.String adConfig, boolean enable) throws android.os.RemoteException;

    /*模拟鼠标位置变换*/
    public abstract void updateMousePosition(float x, float y) throws android.os.RemoteException;
}
