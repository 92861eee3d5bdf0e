/*
 * Client side of a Binder service that builds and runs a recovery script: restore, installZip,
 * format, backup, backupWithPath, runScript and runProgram. asInterface returns the same-process
 * object when there is one, and otherwise a Proxy that parcels each call. Every Proxy method
 * writes the interface token, then its arguments in declaration order, and transacts with its own
 * code: backupWithPath 1, backup 2, restore 3, installZip 4, runProgram 6, format 7, runScript 10.
 * When transact returns false and a default implementation exists, the call is forwarded to it;
 * otherwise the reply is checked for a remote exception. The parcels are recycled in finally.
 */
package app.root.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ScriptBuilder extends IInterface {
    void restore(String str, boolean boot, boolean system, boolean data, boolean cache, boolean sdExt) throws RemoteException;

    void installZip(String str) throws RemoteException;

    void format(String str) throws RemoteException;

    void backup() throws RemoteException;

    void backupWithPath(String str) throws RemoteException;

    void runScript() throws RemoteException;

    void runProgram(String str, List<String> list) throws RemoteException;

    public static abstract class Stub extends Binder implements ScriptBuilder {
        public static ScriptBuilder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface("com.koushikdutta.rommanager.api.IClockworkRecoveryScriptBuilder");

            // Check if the local object is an instance of the interface;
            // if so, return it directly, otherwise return a proxy.
            return iIn != null && iIn instanceof ScriptBuilder ? (ScriptBuilder) iIn : new Proxy(obj);
        }

        private static class Proxy implements ScriptBuilder {
            /**
             * Shared static fallback; while it is null, a failed transact still goes on to read
             * the reply for an exception.
             */
            public static ScriptBuilder defaultImpl;
            /**
             * Every method of this proxy transacts through this binder.
             */
            private IBinder remote;

            Proxy(IBinder obj) {
                this.remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void installZip(String path) throws RemoteException {
                // Pooled parcels are released in the finally block, so an early return or a thrown
                // RemoteException does not leak them.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Write the interface descriptor and the path
                    data.writeInterfaceToken("com.koushikdutta.rommanager.api.IClockworkRecoveryScriptBuilder");
                    data.writeString(path);

                    // Transact with the remote service
                    if (!remote.transact(4, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        // The explicit return skips readException, since the fallback ran locally
                        // and no reply was filled.
                        Stub.getDefaultImpl().installZip(path);
                        return;
                    }

                    // Read any exceptions
                    reply.readException();
                } finally {
                    // Recycle the Parcels
                    reply.recycle();
                    // Data is recycled after reply, matching the order used in every other method
                    // here.
                    data.recycle();
                }
            }

            @Override
            public void runScript() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Write the interface descriptor
                    data.writeInterfaceToken("com.koushikdutta.rommanager.api.IClockworkRecoveryScriptBuilder");

                    // Transact with the remote service
                    if (!remote.transact(10, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().runScript();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void restore(String backupPath, boolean boot, boolean system, boolean data, boolean cache, boolean sdExt) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.koushikdutta.rommanager.api.IClockworkRecoveryScriptBuilder");
                    _data.writeString(backupPath);
                    // Each flag is written as 1 or 0 in parameter order: for example, restore(p,
                    // true, false, true, false, false) writes p, then 1, 0, 1, 0, 0. The receiver
                    // must read five ints in this same order, or the partitions get swapped.
                    _data.writeInt(boot ? 1 : 0);
                    _data.writeInt(system ? 1 : 0);
                    _data.writeInt(data ? 1 : 0);
                    _data.writeInt(cache ? 1 : 0);
                    _data.writeInt(sdExt ? 1 : 0);
                    // Code 3 is shared with getScriptBuilder on the other interface, but the two
                    // interfaces use separate descriptors and binders, so the codes don't clash.
                    if (!remote.transact(3, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().restore(backupPath, boot, system, data, cache, sdExt);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void backup() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.koushikdutta.rommanager.api.IClockworkRecoveryScriptBuilder");
                    // Only the token is sent; compare backupWithPath, which adds a path string and
                    // uses code 1.
                    if (!remote.transact(2, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().backup();
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void format(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.koushikdutta.rommanager.api.IClockworkRecoveryScriptBuilder");
                    _data.writeString(path);
                    // The path string is the only argument, so the remote side receives exactly
                    // one string after the token.
                    if (!remote.transact(7, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().format(path);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void backupWithPath(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.koushikdutta.rommanager.api.IClockworkRecoveryScriptBuilder");
                    _data.writeString(path);
                    if (!remote.transact(1, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().backupWithPath(path);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void runProgram(String path, List<String> script) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.koushikdutta.rommanager.api.IClockworkRecoveryScriptBuilder");
                    _data.writeString(path);
                    // The list follows the path string, and the receiver must read them in that
                    // order; a null list is still written, so the receiver gets a null list rather
                    // than an error here.
                    _data.writeStringList(script);
                    if (!remote.transact(6, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().runProgram(path, script);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Same-named accessor as on the other interface, but it reads this Proxy's own static
         * field, so each interface keeps a separate fallback.
         */
        public static ScriptBuilder getDefaultImpl() {
            return Proxy.defaultImpl;
        }
    }
}
