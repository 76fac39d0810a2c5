/*
 * Chains three asynchronous API calls (token, then device GUID, then device info), each started
 * only from the success callback of the call before it. The one ApiCall built in the constructor
 * serves all three steps. The configuration supplies the environment, device APK, device id and
 * app id those calls need. If the appcat list returned with the device info has the retrieve flag
 * set to true, a DBRetriever is created and runs a retrieve. Each error callback only logs, which
 * ends the chain without a retry.
 */
package com.dorderix.platform.ot.logger.android.handler.impl;

import android.content.Context;
import android.util.Log;

import com.dorderix.platform.ot.logger.android.handler.impl.api.call.ApiCall;
import com.dorderix.platform.ot.logger.android.handler.impl.api.io.response.DeviceInfoCallback;
import com.dorderix.platform.ot.logger.android.handler.impl.api.io.response.GUIDCallback;
import com.dorderix.platform.ot.logger.android.handler.impl.api.io.response.SimpleResponse;
import com.dorderix.platform.ot.logger.android.handler.impl.api.model.Appcat;
import com.dorderix.platform.ot.logger.android.handler.impl.api.model.DeviceInfoResponse;
import com.dorderix.platform.ot.logger.android.handler.impl.api.model.GuidResponse.GuidResponse;
import com.dorderix.platform.ot.logger.android.retriever.DBRetriever;
import com.dorderix.platform.ot.logger.core.ILogConfiguration;

import java.util.List;

public class AppCatsHandler {
    Context context;
    ILogConfiguration configuration;
    ApiCall apicall;
    /**
     * The appcat id that getMLFStatus looks for; the match uses equals, so it is case-sensitive.
     */
    private static String RETRIEVER_FLAG = "MLF_retrieve";


    public AppCatsHandler(Context context, ILogConfiguration configuration) {
        this.context = context;
        this.configuration = configuration;
        apicall = new ApiCall(this.configuration);

    }


    public void verifyRetrieveExecution() {
        // Token -> device GUID -> device info; the retrieve runs only if the appcat flag enables it
        apicall.startGetTokenCall(new SimpleResponse() {
            @Override
            public void callCompletedSuccess(String value) {
                Log.d("zzzz", "AppCatsHandler: successful token request for env " + configuration.getEnvironment());
                // The token from this success value is passed on, first to the GUID request and
                // then to the device info request.
                getGUID(value);
            }
            @Override
            public void callCompletedError(String error) {
                Log.d("zzzz", "AppCatsHandler: error getting token " + error);
            }
        });
    }


    private void getGUID(final String token) {
        String devicesAPK = configuration.getDevicesAPK();
        String deviceId = configuration.getDeviceId();
        Log.d("zzzz", "AppCatsHandler: getting GUID " + devicesAPK + " devicesIds " + deviceId);
        apicall.getGUID(new GUIDCallback() {

            @Override
            public void callCompletedSuccess(GuidResponse[] value) {
                Log.d("zzzz", "GUID value" + value[0].getDeviceGuid());
                // Only the first GuidResponse in the array is used; its device GUID becomes the
                // key for the device info request.
                String guid = value[0].getDeviceGuid();
                getDeviceInfo(token, guid);

            }
            @Override
            public void callCompletedError(String error) {
                Log.d("zzzz", "AppCatsHandler: error getting GUID " + error);
            }
        }, devicesAPK, deviceId, token);
    }


    private void getDeviceInfo(String token,String guid) {
        String currentAPKId = configuration.getAppId();

        apicall.getDeviceInfo(new DeviceInfoCallback() {

            @Override
            public void callCompletedSuccess(DeviceInfoResponse value) {
                Log.d("zzzz", "AppCatsHandler: succesful Device Info request");
                List<Appcat> appcats = value.getAppcats();
                // The retriever is built here with the handler's context and configuration, so a
                // retrieve happens only after all three calls have succeeded.
                if (getMLFStatus(appcats)){
                    new DBRetriever(context, configuration).retrieve();
                }
            }
            @Override

                public void callCompletedError(String error) {
                    Log.d("zzzz", "AppCatsHandler: error getting device Info "+error);
                }
        },currentAPKId,guid,token);
    }


    /**
     * Returns the parsed value of the first appcat whose id equals RETRIEVER_FLAG. Boolean.valueOf
     * gives true only for "true" in any letter case, so "TRUE" gives true and "yes" gives false. A
     * missing flag, an empty list or a null list all give false.
     */
    private boolean getMLFStatus(List<Appcat> appcatList) {
        boolean isGonnaExecuteRetrieve = false;

        if (appcatList!=null && !appcatList.isEmpty()){
            for (Appcat appcat : appcatList) {
                if ((appcat.getId()).equals(RETRIEVER_FLAG)) {
                    isGonnaExecuteRetrieve = Boolean.valueOf(appcat.getValue());
                    Log.d("zzzz", "AppCatsHandler: isGonnaExecuteRetrieve = " + isGonnaExecuteRetrieve);
                    return isGonnaExecuteRetrieve;
                }
            }
            Log.d("zzzz", "AppCatsHandler: isGonnaExecuteRetrieve = " + isGonnaExecuteRetrieve);
        }else {
            Log.d("zzzz", "AppCatsHandler: appcatList is empty or null. Retrieve not executed " );
        }

        return isGonnaExecuteRetrieve;
    }

}
