// Stand-in for the Stub of the Market billing service's AIDL interface (IMarketBillingService.Stub,
// retired with in-app billing v2; no registry serves it), under the minified name the project calls:
// b.a(IBinder) is Stub.asInterface. A service extends b; a client in another process gets a proxy.
package com.android.a.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class b extends Binder implements a {

    private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

    public b() {
        attachInterface(this, DESCRIPTOR);
    }

    public static a a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof a ? (a) local : new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        Bundle answer = sendBillingRequest(data.readBundle(getClass().getClassLoader()));
        reply.writeNoException();
        reply.writeBundle(answer);
        return true;
    }

    private static class Proxy implements a {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public Bundle sendBillingRequest(Bundle request) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeBundle(request);
                remote.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
                reply.readException();
                return reply.readBundle(getClass().getClassLoader());
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
