/*
 * Stand-in for the navigator app's ApiService, the bound service its client library talks to. It keeps the stops,
 * routing profile, configuration, fleet portal account and HOS clocks it is given, answers each call with the
 * resulting state, and reports each change to the registered callbacks' serviceStatus.
 */
package com.bluedotsolutions.elnoria.navigator.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.bluedotsolutions.elnoria.navigator.services.models.CallbackResult;
import com.bluedotsolutions.elnoria.navigator.services.models.CopilotConfig;
import com.bluedotsolutions.elnoria.navigator.services.models.FleetPortalConfig;
import com.bluedotsolutions.elnoria.navigator.services.models.RoutingProfile;
import com.bluedotsolutions.elnoria.navigator.services.models.StopInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiService extends Service {
    private final List<StopInfo> stops = new ArrayList<>();
    private final List<INavigatorServiceCallback> callbacks = new CopyOnWriteArrayList<>();
    private RoutingProfile routingProfile;
    private CopilotConfig copilotConfig;
    private FleetPortalConfig fleetPortalConfig;
    private JsonElement hosClocks;

    private final INavigatorService.Stub binder = new INavigatorService.Stub() {
        @Override
        public void registerCallback(INavigatorServiceCallback cb) {
            if (cb != null && !callbacks.contains(cb)) {
                callbacks.add(cb);
            }
        }

        @Override
        public void unregisterCallback(INavigatorServiceCallback cb) {
            callbacks.remove(cb);
        }

        @Override
        public synchronized CallbackResult getStatus() {
            return status("getStatus", true);
        }

        @Override
        public synchronized CallbackResult configureCopilot(CopilotConfig config) throws RemoteException {
            copilotConfig = config;
            return changed("configureCopilot");
        }

        @Override
        public synchronized CallbackResult connectFleetPortal(FleetPortalConfig config) throws RemoteException {
            fleetPortalConfig = config;
            return changed("connectFleetPortal");
        }

        @Override
        public synchronized CallbackResult addStops(List<StopInfo> newStops, boolean optimizeTripOrder) throws RemoteException {
            stops.addAll(newStops);
            if (optimizeTripOrder) {
                optimizeOrder();
            }
            return changed("addStops");
        }

        @Override
        public synchronized CallbackResult removeStop(String stopId) throws RemoteException {
            for (StopInfo stop : stops) {
                if (stop.getStopId() != null && stop.getStopId().equals(stopId)) {
                    stops.remove(stop);
                    return changed("removeStop");
                }
            }
            return status("removeStop", false);
        }

        @Override
        public synchronized CallbackResult clearAllStops() throws RemoteException {
            stops.clear();
            return changed("clearAllStops");
        }

        @Override
        public synchronized CallbackResult addRoutingProfile(RoutingProfile profile) throws RemoteException {
            routingProfile = profile;
            return changed("addRoutingProfile");
        }

        @Override
        public synchronized CallbackResult updateHOSClocks(String hosClocksJson) throws RemoteException {
            hosClocks = JsonParser.parseString(hosClocksJson);
            return changed("updateHOSClocks");
        }

        @Override
        public synchronized CallbackResult closeHOSClocks() throws RemoteException {
            hosClocks = null;
            return changed("closeHOSClocks");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private CallbackResult status(String action, boolean successful) {
        return new CallbackResult(action, successful, new ArrayList<>(stops), routingProfile, copilotConfig,
                fleetPortalConfig, hosClocks);
    }

    /** The state after a change, reported to every registered callback. */
    private CallbackResult changed(String action) throws RemoteException {
        CallbackResult result = status(action, true);
        for (INavigatorServiceCallback callback : callbacks) {
            callback.serviceStatus(result);
        }
        return result;
    }

    /** Orders the stops from the first one on, each followed by the nearest remaining one. */
    private void optimizeOrder() {
        for (int i = 1; i < stops.size(); i++) {
            int nearest = i;
            for (int j = i + 1; j < stops.size(); j++) {
                if (distance(stops.get(i - 1), stops.get(j)) < distance(stops.get(i - 1), stops.get(nearest))) {
                    nearest = j;
                }
            }
            Collections.swap(stops, i, nearest);
        }
    }

    /** Straight-line distance in degrees; a stop without coordinates counts as farthest. */
    private static double distance(StopInfo a, StopInfo b) {
        if (a.getLatitude() == null || a.getLongitude() == null || b.getLatitude() == null || b.getLongitude() == null) {
            return Double.MAX_VALUE;
        }
        return Math.hypot(a.getLatitude() - b.getLatitude(), a.getLongitude() - b.getLongitude());
    }
}
