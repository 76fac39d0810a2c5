/*
 * Stand-in for the navigator app's client library: the routing profile the navigator routes the stops with.
 */
package com.bluedotsolutions.elnoria.navigator.services.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RoutingProfile {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("vehicleType")
    private String vehicleType;
}
