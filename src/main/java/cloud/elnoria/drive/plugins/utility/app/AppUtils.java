/*
 * Static helpers for a Cordova plugin that bring the app's activity to the front, build an Intent
 * from a JSON description, report installed package versions, empty the cache directories and
 * manage broadcast receivers that stream intents back to JavaScript. Each entry point reports its
 * outcome through the CallbackContext it receives. Intent constant names such as "ACTION_VIEW" are
 * resolved by reflection on Intent's declared fields, unless noParse is set. Receivers are the
 * only instance state: registerAppReceivers stores each one under its hashCode, returns that id to
 * the caller, and unRegisterAppReceivers takes the id back to unregister it and end its event
 * stream.
 */
package cloud.elnoria.drive.plugins.utility.app;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import cloud.elnoria.drive.plugins.utility.diagnostics.MlfServiceAdapter;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

  protected static final String TAG = "AppUtils";
  /**
   * Every Log.d and Log.e call in this class goes through this diagnostics logger, which is
   * fetched once when the class loads.
   */
  private static final MlfServiceAdapter.ILogger Log = MlfServiceAdapter.getInstance().getLogger();

  /**
   * Maps a receiver's hashCode to the receiver and the callback that streams its events. The map
   * belongs to one AppUtils instance, so unregistering must go through the same instance that
   * registered.
   */
  private HashMap<Integer, ReceiverCallbackMap> receiverCallbackHashMap = new HashMap<>();

  // Brings the Cordova activity to the foreground through a PendingIntent
  public static void moveToForeground(CordovaInterface cordova, JSONArray args,  CallbackContext callbackContext){
    // The intent targets the running activity's own class. CLEAR_TOP with SINGLE_TOP makes Android
    // reuse the existing instance instead of stacking a new one on top.
    Intent intent = new Intent(cordova.getActivity(), cordova.getActivity().getClass());
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // Allow the background activity start (SDK >= 34)
    ActivityOptions activityOptions = ActivityOptions.makeBasic();
    // On Vanilla Ice Cream and later, the creator-side start mode is set. On Upside Down Cake,
    // only the other mode is set. Older versions pass plain options.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      activityOptions.setPendingIntentCreatorBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
    }
    else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      activityOptions.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
    }
    PendingIntent pendingIntent = PendingIntent.getActivity(cordova.getActivity(), 0, intent, PendingIntent.FLAG_IMMUTABLE, activityOptions.toBundle());
    try {
      // If the PendingIntent has been cancelled, send throws, and the exception message is
      // returned as the error.
      pendingIntent.send();
      callbackContext.success();
    } catch (PendingIntent.CanceledException e) {
      e.printStackTrace();
      callbackContext.error(e.getMessage());
    }
  }

  /**
   * Starts from the launch intent of "application" if that key is present; otherwise from a blank
   * intent, optionally aimed at the class named by "intent" in this app's package. Then package,
   * action, category, type, URI, flags, an explicit component and typed extras are applied in that
   * order. Throws if the application is not installed. Reflection exceptions for an unknown
   * action, category or flag name propagate to the caller.
   */
  public static Intent buildStartIntent(CordovaInterface cordova, JSONObject intentDetails, JSONObject extras) throws JSONException, Exception{
    Intent intent = null;
    // noParse turns off reflection for the action, the category and extra keys only. Flags are
    // always looked up by name.
    boolean noParse = intentDetails.optBoolean("noParse", false);
    //Load applications from name and service
    if (intentDetails.has("application")){
      intent = cordova.getActivity().getApplicationContext().getPackageManager().getLaunchIntentForPackage( intentDetails.getString("application") );
      if (intent == null){
        throw new Exception("Application \"" + intentDetails.getString("application") + "\" not found!");
      }
    }else{
      intent = new Intent();
      if (intentDetails.has("intent")){
        intent.setComponent(new ComponentName(cordova.getActivity().getPackageName(), intentDetails.getString("intent")));
      }
    }
    //Setup the intent
    if (intentDetails.has("package")){ intent.setPackage(intentDetails.getString("package")); }
    if (intentDetails.has("action")){ intent.setAction(AppUtils.getIntentValueString(intentDetails.getString("action"), noParse)); }
    if (intentDetails.has("category")){ intent.addCategory(AppUtils.getIntentValueString(intentDetails.getString("category"), noParse)); }
    if (intentDetails.has("type")){ intent.setType(intentDetails.getString("type")); }
    if (intentDetails.has("uri")){ intent.setData(Uri.parse(intentDetails.getString("uri"))); }

    //Deploy flags
    if (intentDetails.has("flags")){
      //List all the flags to be attatched
      JSONArray flags = intentDetails.getJSONArray("flags");
      for (int i = 0; i < flags.length(); i++ ){
        // Each entry is the name of an int constant, such as "FLAG_ACTIVITY_NEW_TASK". Its value
        // is ORed into the existing flags. An unknown name throws NoSuchFieldException and stops
        // the build.
        intent.addFlags(getIntentValue(flags.getString(i)));
      }
    }

    //Set component
    if (intentDetails.has("component")){
      JSONArray component = intentDetails.getJSONArray("component");
      // Only a two-element array [package, class] is used; any other length is ignored. When used,
      // it replaces a component set from "intent" or from the launch intent.
      if (component.length() == 2){
        intent.setComponent(new ComponentName(component.getString(0), component.getString(1)));
      }
    }

    //Extras
    if (extras != null){
      Iterator<String> values = extras.keys();
      //Loop though each value
      while(values.hasNext()){
        String key = values.next();
        Object value = extras.get(key);
        // The type checks below do not exclude one another. Each is evaluated for every value, so
        // a key can be put more than once, and a later put overwrites an earlier one. JSON objects
        // and arrays match no branch and are dropped.
        if (value instanceof Integer){
          intent.putExtra(parseExtraName(key, noParse), extras.getInt(key));
        }
        if (value instanceof Double){
          intent.putExtra(parseExtraName(key, noParse), extras.getDouble(key));
        }
        //Parse intent extra string for a double
        if (intentDetails.has("matchDoubleInString") && AppUtils.matchDoubleInString(extras.getString(key))){
          intent.putExtra(parseExtraName(key, noParse), extras.getDouble(key));
        }else if (value instanceof String){
          intent.putExtra(parseExtraName(key, noParse), extras.getString(key));
        }
        if (value instanceof Boolean){
          intent.putExtra(parseExtraName(key, noParse), extras.getBoolean(key));
        }
      }
    }

    return intent;
  }

  public static void checkApp(CordovaInterface cordova, JSONArray args,  CallbackContext callbackContext){
    try {
      // Expects args[0] to be an object with a "package" string. An uninstalled package makes
      // getPackageInfo throw, and that reaches the catch below as an error carrying the
      // exception's class name.
      if (args.get(0) instanceof JSONObject) {
        JSONObject obj = args.getJSONObject(0);
        if (obj.has("package")){
          // The reply carries the legacy int versionCode, and the ApplicationInfo object is put
          // into the JSON as is.
          PackageInfo PackInfo = cordova.getActivity().getApplicationContext().getPackageManager().getPackageInfo(obj.getString("package"), PackageManager.GET_ACTIVITIES);
          //Send back package info
          callbackContext.success(new JSONObject() {{ put("versionName", PackInfo.versionName); put("packageName", PackInfo.packageName); put("versionCode", PackInfo.versionCode); put("applicationInfo", PackInfo.applicationInfo); }});
        }else{
          callbackContext.error("Value \"package\" in null!");
        }
      }
      else{
        callbackContext.error("Incorrect params, array is not array object!");
      }
    }catch(Exception e) {
      callbackContext.error(e.getClass()+": "+e.getMessage());
      e.printStackTrace();
    }
  }

  public static void checkApps(CordovaInterface cordova, JSONArray args, CallbackContext callbackContext){
    // The lookup runs on Cordova's thread pool, so the callback is answered from a background
    // thread.
    cordova.getThreadPool().execute(() ->  {
      try {
        JSONArray appList = null;
        // Read in list of apps
        try {
          // Expects args[0] to be an object whose "apps" array holds package names.
          appList = args.getJSONObject(0).getJSONArray("apps");
        } catch (Exception e) {
          Log.e(TAG, "Missing list of apps", e);
          callbackContext.error( "An error occurred when getting installed apps, must include array of package names: " + e.getMessage() );
          return;
        }

        JSONArray appVerArray = new JSONArray();
        // Find packages info
        PackageManager pm = cordova.getContext().getPackageManager();
        for (int packageNameIdx = 0; packageNameIdx < appList.length(); packageNameIdx++) {
          String pkgName;
          try {
            pkgName = appList.getString(packageNameIdx);
          } catch (Exception e) {
            Log.e(TAG, "package names must be strings", e);
            callbackContext.error( "An error occurred when getting installed apps, package names must be strings: " + e.getMessage() );
            return;
          }
          // An unknown package is skipped. For example, ["com.a", "missing.pkg"] with only com.a
          // installed yields an array holding a single entry. A name that cannot be read aborts
          // the whole call instead.
          try {
            PackageInfo pkgInfo = pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            JSONObject appVerEntry = new JSONObject();
            appVerEntry.put("packageName", pkgInfo.packageName);
            appVerEntry.put("versionName", pkgInfo.versionName);
            // From Android P, the long version code is used, which also includes the major version
            // bits. Earlier releases only have the int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
              appVerEntry.put("versionCode", pkgInfo.getLongVersionCode());
            }
            else {
              appVerEntry.put("versionCode", pkgInfo.versionCode);
            }
            appVerArray.put(appVerEntry);
          } catch (Exception e) {
            // Packages that cannot be found are left out of the result
          }
        }

        callbackContext.success( appVerArray );
      } catch (Exception e) {
        Log.e(TAG, "Error getting installed apps. " + e.getMessage(), e);
        callbackContext.error( "An error occurred when getting installed apps: " + e.getMessage() );
      }
    });
  }

  /**
   * Deletes recursively, depth first. Every child is deleted, including child directories once
   * they are empty. The top directory itself is removed only when deleteDir is true. The walk
   * stops at the first failure, leaves the remaining entries in place and returns false. A null or
   * missing path also returns false. Example: cache/a/x.txt with deleteDir false deletes x.txt,
   * then a, and keeps cache.
   */
  private static boolean clearDir(File dir, boolean deleteDir) {
    if (dir != null && dir.isDirectory()) {
      Log.d(TAG, "Deleting " + dir.getName());
      String[] files = dir.list();
      // list() returns null when the directory cannot be read, and that counts as a failure.
      if (files == null) return false;
      for (String file : files) {
        boolean success = clearDir(new File(dir, file), true);
        if (!success) {
          return false;
        }
      }
      if (deleteDir) {
        return dir.delete();
      }
      return true;
    } else if (dir != null && dir.isFile()) {
      Log.d(TAG, "Deleting " + dir.getName());
      return dir.delete();
    } else {
      return false;
    }
  }

  public static void clearAppCache(CordovaInterface cordova, CallbackContext callbackContext) {
    try {
      Log.d(TAG, "Deleting application cache");
      // The internal cache is emptied but the directory itself is kept. The external cache is only
      // attempted when this succeeds, because && short-circuits.
      boolean internalClearResult = clearDir(cordova.getContext().getCacheDir(), false);
      File externalCacheDir = cordova.getContext().getExternalCacheDir();
      // Without external storage there is no external cache to clear
      if (internalClearResult && (externalCacheDir == null || clearDir(externalCacheDir, false))) {
        callbackContext.success();
      } else {
        callbackContext.error("Failed to delete cache directory");
      }
    }catch(Exception e) {
      callbackContext.error(e.getClass()+": "+e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * A key that names an Intent String constant, such as "EXTRA_TEXT", is replaced by that
   * constant's value. Any other key is used unchanged. The result is logged at error level for
   * every extra.
   */
  protected static String parseExtraName(String name, boolean noParse){
    try {
      name = AppUtils.getIntentValueString(name, noParse);
    } catch (NoSuchFieldException e) {
      // Not an Intent constant, the name is used as given
    } catch (IllegalAccessException e) {
      e.printStackTrace();
      return name;
    }
    Log.e(TAG,name);
    return name;
  }

  protected static String getIntentValueString(String name, boolean noParse) throws NoSuchFieldException, IllegalAccessException {
    if (noParse){
      return name;
    }
    // The constant is a static field, so it is read with a null receiver. A name that is not a
    // declared field throws NoSuchFieldException.
    Field field = Intent.class.getDeclaredField(name);
    field.setAccessible(true);
    return (String) field.get(null);
  }

  protected static int getIntentValue(String name) throws NoSuchFieldException, IllegalAccessException {
    // Same lookup as above, but the field is read as an int for flag constants.
    Field field = Intent.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.getInt(null);
  }

  protected static boolean matchDoubleInString(String check){
    String doublePattern = "([0-9]*)\\.([0-9]*)";
    // The whole string must match. The digits on both sides of the dot are optional, so "5." and
    // ".5" match while "5", "1e3" and "-2.5" do not.
    return Pattern.matches(doublePattern, check);
  }

  /**
   * args[0] is an array of action strings that become one IntentFilter. The first result sent is
   * the receiver id. After that, each broadcast arrives as an object whose "_ACTION_VALUE_FORMAT_"
   * key holds the action and whose other keys hold the extras. keepCallback keeps the same
   * callback open for all of these results.
   */
  public void registerAppReceivers(CordovaInterface cordova, JSONArray args, CallbackContext callbackContext){
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        JSONObject jsonObject = new JSONObject();
        try{
          jsonObject.put("_ACTION_VALUE_FORMAT_", intent.getAction());

          Bundle extras = intent.getExtras();
          if (extras != null){
            for (String key : extras.keySet()){
              // An extra that is itself named "_ACTION_VALUE_FORMAT_" overwrites the action stored
              // above.
              jsonObject.put(key, extras.get(key));
            }
          }

        }catch (JSONException err){ err.printStackTrace(); }

        // The object is sent even if a put failed part way, so a listener can receive partial
        // data.
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
      }
    };

    try{
      //Setup the intent filter
      JSONArray jsonArray = args.getJSONArray(0);
      IntentFilter intentFilter = new IntentFilter();
      for (int i = 0; i < jsonArray.length(); i++){
        intentFilter.addAction(jsonArray.getString(i));
      }

      //Register the intent
      ContextCompat.registerReceiver(cordova.getActivity().getApplicationContext(),
              broadcastReceiver,
              intentFilter,
              ContextCompat.RECEIVER_EXPORTED);
      // The receiver is registered on the application context, so it stays active after the
      // activity until it is unregistered through that same context.
      receiverCallbackHashMap.put(broadcastReceiver.hashCode(), new ReceiverCallbackMap(broadcastReceiver, callbackContext));

      //Return the ID of this broadcast reciever and apply to JS object
      PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, broadcastReceiver.hashCode());
      pluginResult.setKeepCallback(true);
      callbackContext.sendPluginResult(pluginResult);

    }catch (Exception e){
      e.printStackTrace();
      callbackContext.error("Error register receiver: " + e.getMessage());
    }
  }

  /**
   * args[0] is the id returned at registration. An unknown id changes nothing but still reports
   * success.
   */
  public void unRegisterAppReceivers(CordovaInterface cordova, JSONArray args, CallbackContext callbackContext){
    try{
      int RID = args.getInt(0);
      if (receiverCallbackHashMap.containsKey(RID)){
        //Remove the receiver with its callback and unregister it
        ReceiverCallbackMap receiverCallbackMap = receiverCallbackHashMap.remove(RID);
        cordova.getActivity().getApplicationContext().unregisterReceiver(receiverCallbackMap.getBroadcastReceiver());
        //Inform the JS side that this listener is stopped
        JSONObject DEAD_JSONObject = new JSONObject();
        DEAD_JSONObject.put("_ACTION_VALUE_FORMAT_", "stop");
        // success() sends without keepCallback, so this final "stop" event also closes the
        // receiver's event stream on the JavaScript side.
        receiverCallbackMap.getCallbackContext().success(DEAD_JSONObject);
      }
      callbackContext.success();
    }catch (Exception e){
      e.printStackTrace();
      callbackContext.error("Error unregistering receivers: " + e.getMessage());
    }
  }

  /**
   * Pairs a registered receiver with its event callback, so unregistering can both detach the
   * receiver and notify its listener.
   */
  private class ReceiverCallbackMap{
    private BroadcastReceiver broadcastReceiver;
    private CallbackContext callbackContext;

    public ReceiverCallbackMap(BroadcastReceiver broadcastReceiver, CallbackContext callbackContext){
      this.broadcastReceiver = broadcastReceiver;
      this.callbackContext = callbackContext;
    }

    public BroadcastReceiver getBroadcastReceiver() {
      return broadcastReceiver;
    }

    public CallbackContext getCallbackContext() {
      return callbackContext;
    }
  }
}
