/*
 * Stand-in for the navigator app's client library: a stop of the trip, as JavaScript gives it.
 */
package com.bluedotsolutions.elnoria.navigator.services.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StopInfo {
    @Expose
    @SerializedName("stopId")
    private String stopId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("latitude")
    private Double latitude;
    @Expose
    @SerializedName("longitude")
    private Double longitude;

    public String getStopId() {
        return this.stopId;
    }

    public Double getLatitude() {
        return this.latitude;
    }

    public Double getLongitude() {
        return this.longitude;
    }
}
