/*
 * A Binder interface with no methods of its own. A client subclasses AppStateCallbackStub, which
 * registers itself under its descriptor, and the receiving side turns the IBinder back into an
 * AppStateCallback with asInterface. The stub answers only the interface-descriptor query, and
 * every other transaction code goes to Binder's default handling.
 */
package com.tencent.mobileqq.sb.czkeymap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A client's app-state callback. Binder style: a client passes an AppStateCallbackStub; the
 * key-map service keeps it.
 */
public interface AppStateCallback extends IInterface {

    abstract class AppStateCallbackStub extends Binder implements AppStateCallback {
        private static final String DESCRIPTOR = "com.tencent.mobileqq.sb.czkeymap.AppStateCallback";

        public AppStateCallbackStub() {
            // Registering the descriptor lets queryLocalInterface return this object within the
            // same process, so asInterface skips the proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself in the same process, else a proxy; null for a null binder.
         */
        public static AppStateCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // This is non-null only for a binder made in this process under the same descriptor.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AppStateCallback) {
                return (AppStateCallback) local;
            }
            // Any other binder is wrapped without checking which interface it really implements.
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
                    // Answers the interface query with the descriptor, so a remote caller can see
                    // what it holds.
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements AppStateCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so the proxy can be passed on again or compared.
                return remote;
            }
        }
    }
}
