/*
 * Carries foreground notifications for tracked packages between processes through a one-method
 * Binder interface with its own stub and proxy. A caller in another process holds a Proxy, which
 * writes the interface token, the package name and the state into a Parcel and sends them as one
 * transaction. The receiving stub's onTransact checks the token, reads the same fields in the same
 * order and calls the implementing object's onPackageStateChanged. asInterface chooses between the
 * local object and a Proxy, so callers in the same process skip parceling entirely.
 */
package com.tencent.mobileqq.sb.czkeymap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told by the key-map service when a tracked game comes to the foreground (state true) or
 * leaves it (false). Binder style: a client passes an IPackageStateCallbackStub, the service calls
 * it through asInterface.
 */
public interface IPackageStateCallback extends IInterface {

    void onPackageStateChanged(String packageName, boolean state) throws RemoteException;

    abstract class IPackageStateCallbackStub extends Binder implements IPackageStateCallback {
        /**
         * The proxy writes this string and the stub checks it, so both sides must use the same
         * value or enforceInterface throws a SecurityException.
         */
        private static final String DESCRIPTOR = "com.tencent.mobileqq.sb.czkeymap.IPackageStateCallback";
        /**
         * The proxy's transact and the stub's switch both use this code; any further method would
         * need its own code.
         */
        static final int TRANSACTION_onPackageStateChanged = IBinder.FIRST_CALL_TRANSACTION;

        public IPackageStateCallbackStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // returns it directly to a caller in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself in the same process, else a proxy; null for a null binder.
         */
        public static IPackageStateCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPackageStateCallback) {
                return (IPackageStateCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onPackageStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    // The boolean travels as an int: the proxy writes 1 or 0, and any non-zero
                    // value reads back as true.
                    boolean state = data.readInt() != 0;
                    onPackageStateChanged(packageName, state);
                    // Marks the reply as free of errors so that the proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPackageStateCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onPackageStateChanged(String packageName, boolean state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(state ? 1 : 0);
                    // Flags of 0 make this a two-way call: the caller blocks until the stub has
                    // run onPackageStateChanged and written its reply.
                    remote.transact(TRANSACTION_onPackageStateChanged, data, reply, 0);
                    // Rethrows on the caller's side any exception that the remote side wrote into
                    // the reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
