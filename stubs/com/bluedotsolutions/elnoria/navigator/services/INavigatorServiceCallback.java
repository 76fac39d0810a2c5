/*
 * Stand-in for the navigator app's client library: the AIDL callback interface through which its service reports
 * status. Written by hand as AIDL would give it, for use within one process (the stand-in app runs in this one).
 */
package com.bluedotsolutions.elnoria.navigator.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.bluedotsolutions.elnoria.navigator.services.models.CallbackResult;

public interface INavigatorServiceCallback extends IInterface {
    void serviceStatus(CallbackResult callbackResult) throws RemoteException;

    abstract class Stub extends Binder implements INavigatorServiceCallback {
        private static final String DESCRIPTOR = "com.bluedotsolutions.elnoria.navigator.services.INavigatorServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
