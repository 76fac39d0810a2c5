/*
 * Carries one notification channel's settings between JavaScript and native code as a Gson-mapped
 * bean. Each of the seven fields maps to the JSON key with its own name and has a plain getter and
 * setter.
 */
package cloud.elnoria.drive.plugins.notificationchannels.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A notification channel as JavaScript sends and receives it. Importance and lockscreenVisibility
 * travel as their constant names; a name outside the enum reads as null.
 */
public class Channel {
    /**
     * Gson can build the object through this no-argument constructor and then fill the fields from
     * JSON.
     */
    public Channel() {

    }
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("importance")
    private Importance importance;
    /**
     * A key missing from the JSON leaves Java's default of false here, and showBadge behaves the
     * same way.
     */
    @Expose
    @SerializedName("vibration")
    private boolean vibration;
    @Expose
    @SerializedName("lockscreenVisibility")
    private Visibility lockscreenVisibility;
    /**
     * Badge display on the launcher icon for this channel; it travels as a plain JSON boolean.
     */
    @Expose
    @SerializedName("showBadge")
    private boolean showBadge;

    public String getId() { return this.id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return this.name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return this.description; }
    public void setDescription(String description) { this.description = description; }
    public Importance getImportance() { return this.importance; }
    public void setImportance(Importance importance) { this.importance = importance; }
    public boolean getVibration() { return this.vibration; }
    public void setVibration(boolean vibration) { this.vibration = vibration; }
    public Visibility getLockscreenVisibility() { return this.lockscreenVisibility; }
    public void setLockscreenVisibility(Visibility lockscreenVisibility) { this.lockscreenVisibility = lockscreenVisibility; }
    public boolean getShowBadge() { return this.showBadge; }
    public void setShowBadge(boolean showBadge) { this.showBadge = showBadge; }
}
