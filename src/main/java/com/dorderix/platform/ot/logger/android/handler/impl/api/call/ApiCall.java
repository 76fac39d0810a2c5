/*
 * Wraps three requests to the devices service: a token fetched with the configured APK value, then
 * a GUID list and device info, each sent with that token in a Bearer header. Every call builds its
 * service from configuration.getDevicesBaseURL() and enqueues the request, so results arrive later
 * through the callback rather than on return. getGUID and getDeviceInfo take the token as a
 * parameter, so a caller runs startGetTokenCall first.
 */
package com.dorderix.platform.ot.logger.android.handler.impl.api.call;

import com.dorderix.platform.ot.logger.android.handler.impl.api.ApiAdapter;
import com.dorderix.platform.ot.logger.android.handler.impl.api.io.response.DeviceInfoCallback;
import com.dorderix.platform.ot.logger.android.handler.impl.api.io.response.GUIDCallback;
import com.dorderix.platform.ot.logger.android.handler.impl.api.io.response.SimpleResponse;
import com.dorderix.platform.ot.logger.android.handler.impl.api.model.DeviceInfoResponse;
import com.dorderix.platform.ot.logger.android.handler.impl.api.model.GuidResponse.GuidResponse;
import com.dorderix.platform.ot.logger.android.handler.impl.api.service.ApiService;
import com.dorderix.platform.ot.logger.core.ILogConfiguration;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The devices-service requests, at the configuration's devices address. Each is asynchronous and
 * reports to its callback: success with the answer, or error with a text.
 */
public class ApiCall {

    private final ILogConfiguration configuration;

    public ApiCall(ILogConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Built per request, so the devices address is read from the configuration at each call.
     */
    private ApiService service() {
        return ApiAdapter.getApiService(configuration.getDevicesBaseURL());
    }

    public void startGetTokenCall(final SimpleResponse callback) {
        service().getToken(configuration.getDevicesAPK()).enqueue(new Callback<Map<String, String>>() {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                // Success needs a 2xx status, a body, and a non-null value under the token key.
                // Anything else, such as a 200 with an empty object or a 401, goes to
                // callCompletedError as status and message, for example "401: Unauthorized".
                if (response.isSuccessful() && response.body() != null && response.body().get("token") != null) {
                    callback.callCompletedSuccess(response.body().get("token"));
                } else {
                    callback.callCompletedError(response.code() + ": " + response.message());
                }
            }

            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
                // Network and conversion failures arrive here; the text is the throwable's
                // toString, meaning its class name and message.
                callback.callCompletedError(String.valueOf(t));
            }
        });
    }

    public void getGUID(final GUIDCallback callback, String devicesAPK, String deviceId, String token) {
        // The Bearer prefix is added here, so callers pass the bare token from startGetTokenCall.
        service().getGUID(devicesAPK, deviceId, "Bearer " + token).enqueue(new Callback<GuidResponse[]>() {
            @Override
            public void onResponse(Call<GuidResponse[]> call, Response<GuidResponse[]> response) {
                // An empty array counts as an error, so callCompletedSuccess receives at least one
                // GuidResponse.
                if (response.isSuccessful() && response.body() != null && response.body().length > 0) {
                    callback.callCompletedSuccess(response.body());
                } else {
                    callback.callCompletedError(response.code() + ": " + response.message());
                }
            }

            @Override
            public void onFailure(Call<GuidResponse[]> call, Throwable t) {
                callback.callCompletedError(String.valueOf(t));
            }
        });
    }

    public void getDeviceInfo(final DeviceInfoCallback callback, String appId, String guid, String token) {
        // guid goes before appId here, the reverse of this method's own parameter order.
        service().getDeviceInfo(guid, appId, "Bearer " + token).enqueue(new Callback<DeviceInfoResponse>() {
            @Override
            public void onResponse(Call<DeviceInfoResponse> call, Response<DeviceInfoResponse> response) {
                // Unlike getGUID, any non-null body succeeds, and none of its fields is checked.
                if (response.isSuccessful() && response.body() != null) {
                    callback.callCompletedSuccess(response.body());
                } else {
                    callback.callCompletedError(response.code() + ": " + response.message());
                }
            }

            @Override
            public void onFailure(Call<DeviceInfoResponse> call, Throwable t) {
                callback.callCompletedError(String.valueOf(t));
            }
        });
    }
}
