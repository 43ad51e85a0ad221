/*
 * A Binder callback with no arguments, used to report key-map changes. The service calls
 * onKeyMapChange on whatever asInterface returned. Across processes, the Proxy sends only the
 * descriptor token and the client's stub checks it in onTransact before running its
 * implementation. In the same process, the stub itself is returned and no Parcel is used.
 */
package com.tencent.mobileqq.sb.czkeymap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told by the key-map service when a game's key map changes (a save, a clear or a cloud
 * update). Binder style: a client passes a Stub, the service calls it through asInterface.
 */
public interface IKeyMapChangeCallback extends IInterface {

    void onKeyMapChange() throws RemoteException;

    abstract class Stub extends Binder implements IKeyMapChangeCallback {
        private static final String DESCRIPTOR = "com.tencent.mobileqq.sb.czkeymap.IKeyMapChangeCallback";
        /**
         * The one transaction code; Proxy and onTransact must agree on it.
         */
        static final int TRANSACTION_onKeyMapChange = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself in the same process, else a proxy; null for a null binder.
         */
        public static IKeyMapChangeCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IKeyMapChangeCallback) {
                return (IKeyMapChangeCallback) local;
            }
            // A binder that is not local is wrapped as a Proxy, whatever it really implements.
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
                case TRANSACTION_onKeyMapChange: {
                    // Throws on a wrong token, so a parcel written for another interface never
                    // reaches onKeyMapChange.
                    data.enforceInterface(DESCRIPTOR);
                    onKeyMapChange();
                    // The success marker that Proxy's readException reads.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IKeyMapChangeCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onKeyMapChange() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call block until the remote onKeyMapChange returns.
                    remote.transact(TRANSACTION_onKeyMapChange, data, reply, 0);
                    // Throws again here any exception written back by the remote side.
                    reply.readException();
                } finally {
                    // Recycling in finally hands both pooled parcels back even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
