/*
 * ApiService is a Retrofit interface. Each method returns a Call that sends nothing until it is
 * executed or enqueued, and every path is resolved against the Retrofit base URL, which therefore
 * needs a trailing "/".
 */
package com.dorderix.platform.ot.logger.android.handler.impl.api.service;

import com.dorderix.platform.ot.logger.android.handler.impl.api.model.DeviceInfoResponse;
import com.dorderix.platform.ot.logger.android.handler.impl.api.model.GuidResponse.GuidResponse;
import com.dorderix.platform.ot.logger.android.handler.impl.api.model.LogDTO;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The log-intake service (logs, tagged "env:..,version:..") and the devices service (token, device
 * GUID, device info with its appcats).
 */
public interface ApiService {

    /**
     * The single and batch posts share one endpoint. The tags text goes in the ddtags query
     * parameter, and the body is either one object or an array.
     */
    @POST("api/v2/logs")
    Call<Object> postNewLog(@Query("ddtags") String tags, @Body LogDTO log);

    @POST("api/v2/logs")
    Call<Object> postNewLogs(@Query("ddtags") String tags, @Body List<LogDTO> logs);

    /**
     * The devices key is sent in the x-api-key header. The token arrives inside the returned map,
     * under a key that this interface does not fix.
     */
    @POST("api/token")
    Call<Map<String, String>> getToken(@Header("x-api-key") String devicesAPK);

    /**
     * This call sends both the devices key and an Authorization header. Its answer is an array,
     * and GUIDCallback expects a successful answer to hold at least one entry.
     */
    @GET("api/devices")
    Call<GuidResponse[]> getGUID(@Header("x-api-key") String devicesAPK, @Query("deviceId") String deviceId,
                                 @Header("Authorization") String authorization);

    /**
     * Unlike getGUID, this call sends only Authorization. Retrofit URL-encodes guid and appId when
     * it puts them into the path.
     */
    @GET("api/devices/{guid}/apps/{appId}")
    Call<DeviceInfoResponse> getDeviceInfo(@Path("guid") String guid, @Path("appId") String appId,
                                           @Header("Authorization") String authorization);
}
