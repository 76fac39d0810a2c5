/*
 * Builds a Retrofit ApiService that converts request and response bodies with Gson. The base
 * address comes either straight from the caller or from the send-logs address of a
 * DataDogLogConfiguration.
 */
package com.dorderix.platform.ot.logger.android.handler.impl.api;

import com.dorderix.platform.ot.logger.android.handler.impl.api.service.ApiService;
import com.dorderix.platform.ot.logger.android.handler.impl.configuration.DataDogLogConfiguration;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit ApiService for a base address (ending in "/").
 */
public class ApiAdapter {

    public static ApiService getApiService(DataDogLogConfiguration configuration) {
        return getApiService(configuration.getDataDogSendLogsBaseUrl());
    }

    public static ApiService getApiService(String baseUrl) {
        // A new Retrofit instance and service are built on every call, with nothing cached.
        // Retrofit rejects a base address it cannot parse.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(ApiService.class);
    }
}
