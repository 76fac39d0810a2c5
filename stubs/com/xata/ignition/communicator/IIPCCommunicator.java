// Stand-in for the XRS host app's binder interface com.xata.ignition.communicator.IIPCCommunicator
// (written by hand in the form the aidl tool generates): one call taking a "cmd=NAME;k=v;" string
// and answering a "resp=ack|nack;..." string.
package com.xata.ignition.communicator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIPCCommunicator extends IInterface {

    String sendCommandToServer(String command) throws RemoteException;

    abstract class Stub extends Binder implements IIPCCommunicator {
        private static final String DESCRIPTOR = "com.xata.ignition.communicator.IIPCCommunicator";
        static final int TRANSACTION_sendCommandToServer = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IIPCCommunicator asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IIPCCommunicator) {
                return (IIPCCommunicator) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_sendCommandToServer) {
                data.enforceInterface(DESCRIPTOR);
                String result = sendCommandToServer(data.readString());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IIPCCommunicator {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String sendCommandToServer(String command) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(command);
                    remote.transact(TRANSACTION_sendCommandToServer, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
