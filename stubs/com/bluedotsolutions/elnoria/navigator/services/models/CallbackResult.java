/*
 * Stand-in for the navigator app's client library: what the navigator service answers and reports: the action it concerns, whether it
 * succeeded, and the navigator's state (stops, routing profile, configuration, HOS clocks).
 */
package com.bluedotsolutions.elnoria.navigator.services.models;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CallbackResult {
    @Expose
    @SerializedName("action")
    private String action;
    @Expose
    @SerializedName("successful")
    private Boolean successful;
    @Expose
    @SerializedName("stops")
    private List<StopInfo> stops;
    @Expose
    @SerializedName("routingProfile")
    private RoutingProfile routingProfile;
    @Expose
    @SerializedName("copilotConfig")
    private CopilotConfig copilotConfig;
    @Expose
    @SerializedName("fleetPortalConfig")
    private FleetPortalConfig fleetPortalConfig;
    @Expose
    @SerializedName("hosClocks")
    private JsonElement hosClocks;

    public CallbackResult() {
    }

    public CallbackResult(String action, boolean successful, List<StopInfo> stops, RoutingProfile routingProfile,
                          CopilotConfig copilotConfig, FleetPortalConfig fleetPortalConfig, JsonElement hosClocks) {
        this.action = action;
        this.successful = successful;
        this.stops = stops;
        this.routingProfile = routingProfile;
        this.copilotConfig = copilotConfig;
        this.fleetPortalConfig = fleetPortalConfig;
        this.hosClocks = hosClocks;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
