/*
 * Defines a Binder IPC interface with two calls that take no arguments and return nothing: start
 * and cancel a location task. Stub is the receiving side: onTransact checks the interface token
 * and dispatches each transaction code to the abstract method a subclass implements. asInterface
 * gives callers either the local object, when it lives in the same process, or a Proxy that sends
 * each call through transact. Default is an implementation that does nothing.
 */
package com.ixrenix.quarora;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 通过IPC通信通知守护进程执行或取消定位任务。
 */
public interface DaemonTaskManager extends IInterface {

    /**
     * Both sides must use the same descriptor string, because Proxy writes it as the interface
     * token and Stub enforces it on every user call.
     */
    String DESCRIPTOR = "com.ixrenix.quarora.DaemonTaskManager";

    void executeLocationTask() throws RemoteException;

    void cancelLocationTask() throws RemoteException;

    abstract class Stub extends Binder implements DaemonTaskManager {

        public Stub() {
            // Attaching lets queryLocalInterface on this binder return this object, so asInterface
            // can skip the Proxy within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 接收IPC通信启动定位任务
         */
        static final int TRANSACTION_executeLocationTask = FIRST_CALL_TRANSACTION;


        /**
         * 接收IPC通信取消定位任务
         */
        static final int TRANSACTION_cancelLocationTask = FIRST_CALL_TRANSACTION + 1;


        /**
         * Cast an IBinder object into a DaemonTaskManager interface,
         * generating a proxy if needed.
         */
        public static DaemonTaskManager asInterface(IBinder obj) {
            // A null binder gives null. The instanceof check keeps a different local interface
            // registered under the same descriptor from being returned.
            if ((obj == null)) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if (((iIn != null) && (iIn instanceof DaemonTaskManager))) {
                return ((DaemonTaskManager) iIn);
            }
            return new Proxy(obj);
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 所有用户调用码都需校验接口标识
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // enforceInterface throws if the token does not match. INTERFACE_TRANSACTION is
                // outside this range, so a descriptor query needs no token.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            switch (code) {
                // Execute uses FIRST_CALL_TRANSACTION and cancel uses the next code, and Proxy
                // sends these same constants.
                case TRANSACTION_executeLocationTask: {
                    this.executeLocationTask();
                    // The empty success header lets the proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelLocationTask: {
                    this.cancelLocationTask();
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code goes to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }


        private static class Proxy implements DaemonTaskManager {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void executeLocationTask() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call synchronous, so it blocks until the remote side
                    // replies. readException then rethrows an exception the remote side recorded.
                    this.mRemote.transact(Stub.TRANSACTION_executeLocationTask, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelLocationTask() throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_cancelLocationTask, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }

    /**
     * Every method does nothing, and asBinder returns null, so no binder stands behind this
     * object.
     */
    class Default implements DaemonTaskManager {
        @Override
        public void executeLocationTask() throws RemoteException {

        }

        @Override
        public void cancelLocationTask() throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

}
