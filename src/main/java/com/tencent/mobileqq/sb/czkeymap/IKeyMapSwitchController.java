/*
 * A Binder interface with no methods of its own. A client subclasses IKeyMapSwitchControllerStub,
 * which registers itself under its descriptor, and the receiving side gets an
 * IKeyMapSwitchController back through asInterface. The stub answers only the interface-descriptor
 * query, and every other code falls to Binder's default handling.
 */
package com.tencent.mobileqq.sb.czkeymap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A client's key-map switch controller. Binder style: a client passes an
 * IKeyMapSwitchControllerStub; the key-map service keeps it.
 */
public interface IKeyMapSwitchController extends IInterface {

    abstract class IKeyMapSwitchControllerStub extends Binder implements IKeyMapSwitchController {
        private static final String DESCRIPTOR = "com.tencent.mobileqq.sb.czkeymap.IKeyMapSwitchController";

        public IKeyMapSwitchControllerStub() {
            // Registering the descriptor lets queryLocalInterface find this object in the same
            // process, so asInterface returns it without a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself in the same process, else a proxy; null for a null binder.
         */
        public static IKeyMapSwitchController asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // This is non-null only for a binder from this process with the same descriptor.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IKeyMapSwitchController) {
                return (IKeyMapSwitchController) local;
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
                    // Replies with the descriptor so a caller can check which interface the binder
                    // serves.
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IKeyMapSwitchController {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so the proxy can be passed on or compared.
                return remote;
            }
        }
    }
}
