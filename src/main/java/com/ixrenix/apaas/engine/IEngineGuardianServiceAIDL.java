package com.ixrenix.apaas.engine;

/** Binder interface of EngineGuardianService, in the shape that aidl generates. */
public interface IEngineGuardianServiceAIDL extends android.os.IInterface {

    void onFinishBind() throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements IEngineGuardianServiceAIDL {
        private static final String DESCRIPTOR = "com.ixrenix.apaas.engine.IEngineGuardianServiceAIDL";
        static final int TRANSACTION_onFinishBind = android.os.IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IEngineGuardianServiceAIDL asInterface(android.os.IBinder obj) {
            if (obj == null) return null;
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IEngineGuardianServiceAIDL) return (IEngineGuardianServiceAIDL) iin;
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onFinishBind) {
                data.enforceInterface(DESCRIPTOR);
                onFinishBind();
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IEngineGuardianServiceAIDL {
            private final android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onFinishBind() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onFinishBind, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
