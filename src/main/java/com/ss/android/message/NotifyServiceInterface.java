/*
 * Defines the binder contract through which a client hands NotifyService a PushCallbackInterface
 * to register or unregister. PushServiceStub is the receiving side: onTransact checks the
 * interface token, turns the incoming binder back into a callback, and calls the abstract methods.
 * Proxy is the sending side: it writes the token and the callback's binder into a parcel and waits
 * for the reply. Both sides must agree on the descriptor and on the two transaction codes.
 */
package com.ss.android.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of NotifyService: apps register the PushCallbackInterface through which the
 * service reads their details.
 */
public interface NotifyServiceInterface extends IInterface {

    void registerPushApp(PushCallbackInterface callback) throws RemoteException;

    void unRegisterPushApp(PushCallbackInterface callback) throws RemoteException;

    abstract class PushServiceStub extends Binder implements NotifyServiceInterface {
        /**
         * Written by Proxy and checked by enforceInterface, which throws when the tokens differ.
         */
        private static final String DESCRIPTOR = "com.ss.android.message.NotifyServiceInterface";
        /**
         * Numbering starts at FIRST_CALL_TRANSACTION; Proxy and onTransact must use the same
         * values.
         */
        static final int TRANSACTION_REGISTER = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_UNREGISTER = IBinder.FIRST_CALL_TRANSACTION + 1;

        public PushServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process this returns the stub itself, so calls are plain Java calls;
         * otherwise they go through a marshalling Proxy.
         */
        public static NotifyServiceInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof NotifyServiceInterface) {
                return (NotifyServiceInterface) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's query for the interface descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_REGISTER:
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder gives a null callback, which is passed on to registerPushApp
                    // as is.
                    registerPushApp(PushCallbackInterface.PushCallbackStub.asInterface(data.readStrongBinder()));
                    // Proxy.call reads this header with readException before returning.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_UNREGISTER:
                    data.enforceInterface(DESCRIPTOR);
                    unRegisterPushApp(PushCallbackInterface.PushCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements NotifyServiceInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerPushApp(PushCallbackInterface callback) throws RemoteException {
                call(TRANSACTION_REGISTER, callback);
            }

            @Override
            public void unRegisterPushApp(PushCallbackInterface callback) throws RemoteException {
                call(TRANSACTION_UNREGISTER, callback);
            }

            /**
             * Flags 0 make the call synchronous, so the caller blocks until the reply arrives;
             * both parcels are recycled on every path.
             */
            private void call(int code, PushCallbackInterface callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which onTransact turns back into a
                    // null callback.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
