/*
 * Exposes Android notification channels to a Cordova web app. execute routes the create, delete,
 * get and getAll actions to handlers that read JSON arguments, call the system NotificationManager
 * and answer through the CallbackContext. Channels cross that boundary as the Channel model: Gson
 * turns incoming JSON into a Channel, and createChannelFromNotificationChannel copies a system
 * NotificationChannel back into one. Each handler that returns channel data reads it from the
 * system, so the values returned after a create are the ones the system stored. On devices below
 * Android O every action gets an error.
 */
package cloud.elnoria.drive.plugins.notificationchannels;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import cloud.elnoria.drive.plugins.notificationchannels.models.Channel;
import cloud.elnoria.drive.plugins.notificationchannels.models.Importance;
import cloud.elnoria.drive.plugins.notificationchannels.models.Visibility;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova Plugin
 */

public class NotificationChannelsPlugin extends CordovaPlugin {

    private static final String LOG_TAG = "NotificationChannelsPlugin";

    //Cordova Plugin Actions
    private static final String CREATE_ACTION = "create";
    private static final String DELETE_ACTION = "delete";
    private static final String GET_ACTION = "get";
    private static final String GET_ALL_ACTION = "getAll";

    /**
     * One Gson instance serves both directions. The registered adapter makes any JSONObject it
     * meets serialize as a real JSON object and parse back from one, rather than being reflected
     * field by field.
     */
    private Gson gson = new GsonBuilder()
            .registerTypeAdapter(JSONObject.class, JSONObjectAdapter.sInstance)
            .create();

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        LOG.d(LOG_TAG, "Entering Cordova Plugin execute for action: " + action);

        // This check runs before the action name is compared. On older devices even an unknown
        // action gets CHANNELS_NOT_SUPPORTED and execute returns true. The channel APIs used below
        // need API level O.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            callbackContext.error("CHANNELS_NOT_SUPPORTED");
        } else if(CREATE_ACTION.equals(action)) {
            createChannel(args, callbackContext);
        } else if(DELETE_ACTION.equals(action)) {
            deleteChannel(args, callbackContext);
        } else if(GET_ACTION.equals(action)) {
            getChannel(args, callbackContext);
        } else if(GET_ALL_ACTION.equals(action)) {
            getAllChannels(callbackContext);
        } else {
            // Returning false tells Cordova that this plugin does not handle the action.
            return false;
        }

        return true;
    }

    // <editor-fold desc="Actions">

    private void createChannel(JSONArray args, CallbackContext callbackContext) {
        try {
            // The first argument must be a JSON object holding the channel fields. A missing or
            // non-object argument throws JSONException, whose message is passed to error below.
            Channel channel = gson.fromJson(args.getJSONObject(0).toString(), Channel.class);
            Channel mc = getNotificationChannel(channel.getId());
            // An existing id is refused rather than overwritten, so the web side must delete a
            // channel before recreating it with new settings.
            if (mc != null) {
                callbackContext.error("CHANNEL_EXISTS");
            } else {
                channel = createNotificationChannel(channel);
                callbackContext.success(createJSONObjectFromGson(channel));
            }
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }

    private void deleteChannel(JSONArray args, CallbackContext callbackContext) {
        try {
            String id = args.getString(0);
            Channel mc = getNotificationChannel(id);
            // An unknown id is not an error: the action succeeds either way, so repeated deletes
            // are harmless.
            if (mc != null) {
                getNotificationManager().deleteNotificationChannel(id);
            }

            callbackContext.success();
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }

    private void getChannel(JSONArray args, CallbackContext callbackContext) {
        try {
            String id = args.getString(0);
            Channel channel = getNotificationChannel(id);
            // For an unknown id, channel is null. Gson then writes the text null, JSONObject
            // rejects it, and createJSONObjectFromGson falls back to an empty object, so the
            // caller gets success with {} rather than an error.
            callbackContext.success(createJSONObjectFromGson(channel));
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }

    private void getAllChannels(CallbackContext callbackContext) {
        try {
            List<NotificationChannel> nc = getNotificationManager().getNotificationChannels();
            JSONArray channelArray = new JSONArray();
            for (NotificationChannel item : nc) {
                Channel channel = createChannelFromNotificationChannel(item);
                if (channel != null) {
                    channelArray.put(createJSONObjectFromGson(channel));
                }
            }
            callbackContext.success(channelArray);
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }

    // </editor-fold>

    // <editor-fold desc="Private Methods">

    private JSONObject createJSONObjectFromGson(Object obj) {
        // Converts a Gson-serialized model into org.json form by way of a JSON string. Any
        // failure, including a null input, yields an empty object.
        try {
            return new JSONObject(gson.toJson(obj));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private JSONArray createJSONArrayFromGson(Object obj) {
        try {
            return new JSONArray(gson.toJson(obj));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) cordova.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private Channel createNotificationChannel(Channel channel) {
        String id = channel.getId();
        String name = channel.getName();
        String description = channel.getDescription();
        // getValue is passed straight to the platform, so Importance values must equal the
        // NotificationManager importance constants. A null importance or lockscreen visibility
        // throws NullPointerException, which createChannel reports through error.
        int importance = channel.getImportance().getValue();

        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        if (description != null) {
            mChannel.setDescription(description);
        }

        mChannel.enableVibration(channel.getVibration());
        mChannel.setLockscreenVisibility(channel.getLockscreenVisibility().getValue());
        mChannel.setShowBadge(channel.getShowBadge());

        NotificationManager mNotificationManager = getNotificationManager();
        mNotificationManager.createNotificationChannel(mChannel);
        // Reads the channel back from the system instead of returning the input, so the result
        // reflects what was actually stored.
        return getNotificationChannel(id);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private Channel createChannelFromNotificationChannel(NotificationChannel nchannel){
        // A null input gives null, which is how getNotificationChannel reports an unknown id.
        if(nchannel == null) return null;
        Channel channel = new Channel();
        channel.setId(nchannel.getId());
        channel.setName(nchannel.getName().toString());
        channel.setDescription(nchannel.getDescription());
        // forValue returns null for an importance or visibility value that the enums do not list.
        channel.setImportance(Importance.forValue(nchannel.getImportance()));
        channel.setVibration(nchannel.shouldVibrate());
        channel.setLockscreenVisibility(Visibility.forValue(nchannel.getLockscreenVisibility()));
        channel.setShowBadge(nchannel.canShowBadge());

        return channel;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private Channel getNotificationChannel(String channelId) {
        NotificationChannel mChannel =  getNotificationManager().getNotificationChannel(channelId);
        return createChannelFromNotificationChannel(mChannel);
    }

    // </editor-fold>

    // <editor-fold desc="JSON Adapters">

    static class JSONObjectAdapter implements JsonSerializer<JSONObject>, JsonDeserializer<JSONObject> {

        public static JSONObjectAdapter sInstance = new JSONObjectAdapter();

        @Override
        public JsonElement serialize(JSONObject src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) return null;

            JsonObject obj = new JsonObject();
            Iterator<String> iter = src.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Object value = src.opt(key);
                // Each value is serialized by its runtime class, so nested JSONObjects come back
                // through this adapter.
                obj.add(key, context.serialize(value, value.getClass()));
            }

            return obj;
        }

        @Override
        public JSONObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null) return null;
            try {
                // Reparses the text of the Gson tree. Malformed content is rethrown as
                // JsonParseException, so Gson callers see a single exception type.
                return new JSONObject(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                throw new JsonParseException(e);
            }
        }
    }

    // </editor-fold>

}
