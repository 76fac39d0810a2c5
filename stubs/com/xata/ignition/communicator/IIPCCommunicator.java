// Stand-in for the XRS host app's binder interface com.xata.ignition.communicator.IIPCCommunicator
// (written by hand in the form the aidl tool generates): one call taking a "cmd=NAME;k=v;" string
// and answering a "resp=ack|nack;..." string. For use within one process (the stand-in host app
// runs in this one), so asInterface gives the local service object and there is no proxy.
package com.xata.ignition.communicator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IIPCCommunicator extends IInterface {

    String sendCommandToServer(String command) throws RemoteException;

    abstract class Stub extends Binder implements IIPCCommunicator {
        private static final String DESCRIPTOR = "com.xata.ignition.communicator.IIPCCommunicator";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind the binder, or null for a null binder or one of another interface. */
        public static IIPCCommunicator asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IIPCCommunicator ? (IIPCCommunicator) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
