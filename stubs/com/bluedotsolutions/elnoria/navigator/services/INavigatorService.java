/*
 * Stand-in for the navigator app's client library: the AIDL interface of its ApiService. Written by hand as AIDL
 * would give it, for use within one process (the stand-in app runs in this one), so asInterface gives the local
 * service object and there is no proxy.
 */
package com.bluedotsolutions.elnoria.navigator.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.bluedotsolutions.elnoria.navigator.services.models.CallbackResult;
import com.bluedotsolutions.elnoria.navigator.services.models.CopilotConfig;
import com.bluedotsolutions.elnoria.navigator.services.models.FleetPortalConfig;
import com.bluedotsolutions.elnoria.navigator.services.models.RoutingProfile;
import com.bluedotsolutions.elnoria.navigator.services.models.StopInfo;

import java.util.List;

public interface INavigatorService extends IInterface {
    void registerCallback(INavigatorServiceCallback cb) throws RemoteException;

    void unregisterCallback(INavigatorServiceCallback cb) throws RemoteException;

    CallbackResult getStatus() throws RemoteException;

    CallbackResult configureCopilot(CopilotConfig config) throws RemoteException;

    CallbackResult connectFleetPortal(FleetPortalConfig config) throws RemoteException;

    CallbackResult addStops(List<StopInfo> stops, boolean optimizeTripOrder) throws RemoteException;

    CallbackResult removeStop(String stopId) throws RemoteException;

    CallbackResult clearAllStops() throws RemoteException;

    CallbackResult addRoutingProfile(RoutingProfile profile) throws RemoteException;

    CallbackResult updateHOSClocks(String hosClocksJson) throws RemoteException;

    CallbackResult closeHOSClocks() throws RemoteException;

    abstract class Stub extends Binder implements INavigatorService {
        private static final String DESCRIPTOR = "com.bluedotsolutions.elnoria.navigator.services.INavigatorService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind the binder, or null for a null binder or one of another interface. */
        public static INavigatorService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof INavigatorService ? (INavigatorService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
