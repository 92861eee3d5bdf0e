/*
 * Client side of a Binder service that runs a command string, reports readiness and hands out a
 * ScriptBuilder. asInterface gives back the local object when the binder lives in this process, or
 * otherwise wraps it in a Proxy. Each Proxy call writes the interface token and its arguments,
 * transacts with a fixed code (isReady 1, execute 2, getScriptBuilder 3), then reads the reply. If
 * transact returns false and a default implementation has been set, the call is delegated to that
 * object instead.
 */
package app.root.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RomManagerService extends IInterface {
    void execute(String str) throws RemoteException;

    ScriptBuilder getScriptBuilder() throws RemoteException;

    boolean isReady() throws RemoteException;

    public static abstract class Stub extends Binder implements RomManagerService {
        public static RomManagerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder belongs to this process, so calls can skip
            // parceling.
            IInterface iIn = obj.queryLocalInterface("com.koushikdutta.rommanager.api.IROMManagerAPIService");
            return iIn != null && iIn instanceof RomManagerService ? (RomManagerService) iIn : new Proxy(obj);
        }

        private static class Proxy implements RomManagerService {
            /**
             * Stays null until assigned; while it is null, a false transact result falls through
             * to readException.
             */
            public static RomManagerService defaultImpl;
            private IBinder remote;

            Proxy(IBinder obj) {
                this.remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void execute(String command) throws RemoteException {
                // Both parcels come from the platform pool and must be recycled exactly once,
                // which the finally block ensures even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.koushikdutta.rommanager.api.IROMManagerAPIService");
                    _data.writeString(command);
                    // Code 2 must match the code the receiving side uses for execute; the
                    // arguments must be written in the same order it reads them.
                    if (!remote.transact(2, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().execute(command);
                    } else {
                        // Rethrows as a local exception any exception the remote side wrote into
                        // the reply.
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ScriptBuilder getScriptBuilder() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.koushikdutta.rommanager.api.IROMManagerAPIService");
                    if (!remote.transact(3, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getScriptBuilder();
                    }
                    _reply.readException();
                    // The reply carries a binder, which is wrapped the same way, so a null binder
                    // yields a null ScriptBuilder.
                    return ScriptBuilder.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isReady() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.koushikdutta.rommanager.api.IROMManagerAPIService");
                    boolean _result = false;
                    if (!remote.transact(1, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isReady();
                    }
                    _reply.readException();
                    // Booleans travel as ints, so any non-zero value reads as true.
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static RomManagerService getDefaultImpl() {
            return Proxy.defaultImpl;
        }
    }
}
