/*
 * Stand-in for the navigator app's client library: the settings the navigator app is initialised with (sent to its InitializeActivity as extras).
 */
package com.bluedotsolutions.elnoria.navigator.services.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CopilotIntegrationConfig {
    @Expose
    @SerializedName("deviceId")
    private String deviceId;
    @Expose
    @SerializedName("tenantId")
    private String tenantId;
    @Expose
    @SerializedName("appName")
    private String appName;
    @Expose
    @SerializedName("isCopilotEnabled")
    private boolean copilotEnabled;
    @Expose
    @SerializedName("isTerrestrialMapDownloadEnabled")
    private boolean terrestrialMapDownloadEnabled;
    @Expose
    @SerializedName("isTelematicsMapDownloadEnabled")
    private boolean telematicsMapDownloadEnabled;
    @Expose
    @SerializedName("isAllowAutomaticMapUpgradesEnabled")
    private boolean allowAutomaticMapUpgradesEnabled;
    @Expose
    @SerializedName("copilotUSACANMapDataRegions")
    private String copilotUSACANMapDataRegions;
    @Expose
    @SerializedName("useOT1RoutingProfile")
    private boolean useOT1RoutingProfile;
    @Expose
    @SerializedName("arrivedStopDistHundredths")
    private int arrivedStopDistHundredths;

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getTenantId() {
        return this.tenantId;
    }

    public String getAppName() {
        return this.appName;
    }

    public boolean isCopilotEnabled() {
        return this.copilotEnabled;
    }

    public boolean isTerrestrialMapDownloadEnabled() {
        return this.terrestrialMapDownloadEnabled;
    }

    public boolean isTelematicsMapDownloadEnabled() {
        return this.telematicsMapDownloadEnabled;
    }

    public boolean isAllowAutomaticMapUpgradesEnabled() {
        return this.allowAutomaticMapUpgradesEnabled;
    }

    public String getCopilotUSACANMapDataRegions() {
        return this.copilotUSACANMapDataRegions;
    }

    public boolean useOT1RoutingProfile() {
        return this.useOT1RoutingProfile;
    }

    public int getArrivedStopDistHundredths() {
        return this.arrivedStopDistHundredths;
    }
}
