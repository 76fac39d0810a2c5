/*
 * Stand-in for the navigator app's client library: the fleet portal account the navigator connects to.
 */
package com.bluedotsolutions.elnoria.navigator.services.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FleetPortalConfig {
    @Expose
    @SerializedName("companyId")
    private String companyId;
    @Expose
    @SerializedName("userName")
    private String userName;
}
