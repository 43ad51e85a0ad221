/*
 * A Binder callback that carries an int mode. The service calls onGameAssistantModeChange on
 * whatever asInterface returned. Across processes, the Proxy writes the descriptor and the mode
 * into a Parcel and transacts, and the client's stub reads them back in onTransact and runs its
 * own implementation. In the same process, asInterface returns the stub itself, so the call is
 * direct and no Parcel is used.
 */
package com.tencent.mobileqq.sb.czkeymap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told by the key-map service when the game-assistant mode is set. Binder style: a client
 * passes an IGameAssistantModeChangeCallbackStub, the service calls it through asInterface.
 */
public interface IGameAssistantModeChangeCallback extends IInterface {

    void onGameAssistantModeChange(int mode) throws RemoteException;

    abstract class IGameAssistantModeChangeCallbackStub extends Binder implements IGameAssistantModeChangeCallback {
        private static final String DESCRIPTOR = "com.tencent.mobileqq.sb.czkeymap.IGameAssistantModeChangeCallback";
        /**
         * Code of the single call. Proxy and onTransact must both use this value, and it must stay
         * apart from INTERFACE_TRANSACTION.
         */
        static final int TRANSACTION_onGameAssistantModeChange = IBinder.FIRST_CALL_TRANSACTION;

        public IGameAssistantModeChangeCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself in the same process, else a proxy; null for a null binder.
         */
        public static IGameAssistantModeChangeCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IGameAssistantModeChangeCallback) {
                return (IGameAssistantModeChangeCallback) local;
            }
            // Any binder that is not local is wrapped without checking what it implements.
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
                case TRANSACTION_onGameAssistantModeChange: {
                    // Throws if the parcel's leading token is not this descriptor, so a parcel
                    // written for another interface is rejected before anything is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in the order Proxy wrote: token first, then the mode.
                    int mode = data.readInt();
                    onGameAssistantModeChange(mode);
                    // Marks the call as successful for Proxy's readException.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGameAssistantModeChangeCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onGameAssistantModeChange(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(mode);
                    // Flags 0 makes the call synchronous: it blocks until the stub's onTransact
                    // returns.
                    remote.transact(TRANSACTION_onGameAssistantModeChange, data, reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Parcels come from a pool; recycling them in finally returns them even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
