/*
 * A Binder callback with no arguments. The service calls onGamePadConfigChange on whatever
 * asInterface returned. Across processes, the Proxy sends only the descriptor token and the stub's
 * onTransact checks it before running the client's implementation. In the same process, the stub
 * itself is returned and the call is direct.
 */
package com.tencent.mobileqq.sb.czkeymap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told by the key-map service when a calibrated gamepad is saved. Binder style: a client
 * passes a Stub, the service calls it through asInterface.
 */
public interface IGamePadConfigChangeCallback extends IInterface {

    void onGamePadConfigChange() throws RemoteException;

    abstract class Stub extends Binder implements IGamePadConfigChangeCallback {
        private static final String DESCRIPTOR = "com.tencent.mobileqq.sb.czkeymap.IGamePadConfigChangeCallback";
        /**
         * Code of the single call, shared by Proxy and onTransact, and kept apart from
         * INTERFACE_TRANSACTION.
         */
        static final int TRANSACTION_onGamePadConfigChange = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself in the same process, else a proxy; null for a null binder.
         */
        public static IGamePadConfigChangeCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IGamePadConfigChangeCallback) {
                return (IGamePadConfigChangeCallback) local;
            }
            // A binder from another process is wrapped without checking what it implements.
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
                case TRANSACTION_onGamePadConfigChange: {
                    // The token is the parcel's only content; a mismatch throws before the
                    // callback runs.
                    data.enforceInterface(DESCRIPTOR);
                    onGamePadConfigChange();
                    // Writes the success marker that Proxy's readException expects.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGamePadConfigChangeCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onGamePadConfigChange() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A synchronous call: flags 0 waits for the stub to finish.
                    remote.transact(TRANSACTION_onGamePadConfigChange, data, reply, 0);
                    // Rethrows any exception that the stub's side wrote back.
                    reply.readException();
                } finally {
                    // Both pooled parcels are returned in finally, even when transact fails.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
