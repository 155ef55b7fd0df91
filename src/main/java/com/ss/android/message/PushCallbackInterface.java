/*
 * Defines the binder contract through which NotifyService queries an app for its push switch, push
 * type, ids, package, version, channel and name. PushCallbackStub runs in the app: onTransact
 * range-checks the code, checks the token once, calls the matching getter and writes the result
 * after the no-exception header. Proxy runs in the service: every getter sends just the token and
 * reads one typed value back. The int, long and string reads on the proxy side must match the
 * writes in onTransact for each code, or the values are misread.
 */
package com.ss.android.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface an app hands to NotifyService, through which the service reads the app's push
 * switches and ids.
 */
public interface PushCallbackInterface extends IInterface {

    boolean isPushEnabled() throws RemoteException;

    int getPushType() throws RemoteException;

    long getAppId() throws RemoteException;

    String getClientId() throws RemoteException;

    String getDeviceId() throws RemoteException;

    String getInstallId() throws RemoteException;

    String getPackageName() throws RemoteException;

    int getVersionCode() throws RemoteException;

    String getVersionName() throws RemoteException;

    String getChannel() throws RemoteException;

    String getAppName() throws RemoteException;

    abstract class PushCallbackStub extends Binder implements PushCallbackInterface {
        /**
         * Must equal the token Proxy writes, since enforceInterface rejects any other.
         */
        private static final String DESCRIPTOR = "com.ss.android.message.PushCallbackInterface";
        /**
         * The eleven codes are consecutive, from IS_PUSH_ENABLED lowest to GET_APP_NAME highest;
         * the range check in onTransact depends on that order.
         */
        static final int TRANSACTION_IS_PUSH_ENABLED = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_GET_PUSH_TYPE = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_GET_APP_ID = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_GET_CLIENT_ID = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_GET_DEVICE_ID = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_GET_INSTALL_ID = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_GET_PACKAGE_NAME = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_GET_VERSION_CODE = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_GET_VERSION_NAME = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_GET_CHANNEL = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_GET_APP_NAME = IBinder.FIRST_CALL_TRANSACTION + 10;

        public PushCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local stub when it lives in the caller's process, and otherwise wraps the
         * binder in Proxy.
         */
        public static PushCallbackInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PushCallbackInterface) {
                return (PushCallbackInterface) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the eleven go to Binder's default handling; after this check every
            // code is one of the eleven.
            if (code < TRANSACTION_IS_PUSH_ENABLED || code > TRANSACTION_GET_APP_NAME) {
                return super.onTransact(code, data, reply, flags);
            }
            // Checked once here for all eleven codes instead of in each case.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_IS_PUSH_ENABLED: {
                    boolean result = isPushEnabled();
                    reply.writeNoException();
                    // A boolean crosses as an int, 1 or 0; Proxy treats any nonzero value as true.
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_GET_PUSH_TYPE: {
                    int result = getPushType();
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case TRANSACTION_GET_APP_ID: {
                    long result = getAppId();
                    reply.writeNoException();
                    // The only long result; Proxy reads it with readLong in getAppId.
                    reply.writeLong(result);
                    break;
                }
                case TRANSACTION_GET_VERSION_CODE: {
                    int result = getVersionCode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                // Only the seven string getters reach this branch, because the int, long and
                // boolean codes are handled above.
                default: {
                    String result;
                    if (code == TRANSACTION_GET_CLIENT_ID) {
                        result = getClientId();
                    } else if (code == TRANSACTION_GET_DEVICE_ID) {
                        result = getDeviceId();
                    } else if (code == TRANSACTION_GET_INSTALL_ID) {
                        result = getInstallId();
                    } else if (code == TRANSACTION_GET_PACKAGE_NAME) {
                        result = getPackageName();
                    } else if (code == TRANSACTION_GET_VERSION_NAME) {
                        result = getVersionName();
                    } else if (code == TRANSACTION_GET_CHANNEL) {
                        result = getChannel();
                    } else {
                        result = getAppName();
                    }
                    reply.writeNoException();
                    // A null result is written and read back as null.
                    reply.writeString(result);
                    break;
                }
            }
            // Every code in range is reported as handled.
            return true;
        }

        private static class Proxy implements PushCallbackInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * No arguments follow the token because none of the getters take any. The caller owns
             * reply and recycles it; only data is recycled here. readException rethrows an
             * exception raised on the stub side, and a successful return leaves reply positioned
             * at the result.
             */
            private Parcel call(int code, Parcel reply) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Used for the boolean, push type and version code, which are all written with
             * writeInt.
             */
            private int callInt(int code) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // The int is read before the finally recycles the reply.
                    return call(code, reply).readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Used for the seven getters that onTransact answers with writeString.
             */
            private String callString(int code) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    return call(code, reply).readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isPushEnabled() throws RemoteException {
                // The stub writes 1 for true and 0 for false.
                return callInt(TRANSACTION_IS_PUSH_ENABLED) != 0;
            }

            @Override
            public int getPushType() throws RemoteException {
                return callInt(TRANSACTION_GET_PUSH_TYPE);
            }

            @Override
            public long getAppId() throws RemoteException {
                // Inlined instead of using a helper because this is the only getter whose result
                // is a long.
                Parcel reply = Parcel.obtain();
                try {
                    return call(TRANSACTION_GET_APP_ID, reply).readLong();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getClientId() throws RemoteException {
                return callString(TRANSACTION_GET_CLIENT_ID);
            }

            @Override
            public String getDeviceId() throws RemoteException {
                return callString(TRANSACTION_GET_DEVICE_ID);
            }

            @Override
            public String getInstallId() throws RemoteException {
                return callString(TRANSACTION_GET_INSTALL_ID);
            }

            @Override
            public String getPackageName() throws RemoteException {
                return callString(TRANSACTION_GET_PACKAGE_NAME);
            }

            @Override
            public int getVersionCode() throws RemoteException {
                return callInt(TRANSACTION_GET_VERSION_CODE);
            }

            @Override
            public String getVersionName() throws RemoteException {
                return callString(TRANSACTION_GET_VERSION_NAME);
            }

            @Override
            public String getChannel() throws RemoteException {
                return callString(TRANSACTION_GET_CHANNEL);
            }

            @Override
            public String getAppName() throws RemoteException {
                return callString(TRANSACTION_GET_APP_NAME);
            }
        }
    }
}
