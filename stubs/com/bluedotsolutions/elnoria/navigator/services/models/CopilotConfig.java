/*
 * Stand-in for the navigator app's client library: the driver and vehicle settings the navigator is configured with.
 */
package com.bluedotsolutions.elnoria.navigator.services.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CopilotConfig {
    @Expose
    @SerializedName("driverId")
    private String driverId;
    @Expose
    @SerializedName("vehicleId")
    private String vehicleId;
}
