/*
 * Uploads a batch of log entries to the remote log service in blocks, one Retrofit call per block,
 * and reports each call's outcome to the given IDatabaseCallback. The constructor calls initialize
 * with a default DataDogLogConfiguration, which builds the ApiService; calling initialize again
 * replaces both. A success is reported as a response without logs, and a failed response or
 * network failure as an error response. A caller therefore gets one notification per block and
 * must count them to know when the whole batch is done.
 */
package com.dorderix.platform.ot.logger.android.handler.impl;

import android.content.Context;
import android.util.Log;

import com.dorderix.platform.ot.logger.android.handler.impl.api.ApiAdapter;
import com.dorderix.platform.ot.logger.android.handler.impl.api.model.LogDTO;
import com.dorderix.platform.ot.logger.android.handler.impl.api.service.ApiService;
import com.dorderix.platform.ot.logger.android.handler.impl.configuration.DataDogLogConfiguration;
import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.IDatabaseCallback;
import com.dorderix.platform.ot.logger.android.handler.impl.utils.Utils;
import com.dorderix.platform.ot.logger.core.ILogConfiguration;
import com.dorderix.platform.ot.logger.core.model.LogEntry;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogsIngestion{

	private DataDogLogConfiguration dataDogLogConfiguration;

	private ApiService dataDogApiService;

	private String TAG = this.getClass().getSimpleName() + ">>" + "zzzz>>";
	private Context context;


	/**
	 * Unlike the handlers, no constructor takes a configuration, so the default one is always used
	 * unless initialize is called again.
	 */
	public LogsIngestion(Context context) {
		this.initialize(new DataDogLogConfiguration());
		this.context =context;
	}

	public void initialize(ILogConfiguration configuration) {
		this.dataDogLogConfiguration = (DataDogLogConfiguration) configuration;
		dataDogApiService = ApiAdapter.getApiService(dataDogLogConfiguration);
	}

	public void log(ArrayList<LogEntry> logsList, final IDatabaseCallback alarmCallback) {
		Log.d(TAG, "LogsIngestion log1: " );
		// A null or empty list returns without any call to the callback.
		if (logsList == null || logsList.size() == 0) {
			return;
		}

		Log.d(TAG, "LogsIngestion log2 we have logs...: " + logsList.size());

		// Utils.getBlocksOfArraysLogs sets the block size.
		ArrayList<List<LogDTO>> blocksOfArraysLogs = Utils.getBlocksOfArraysLogs(logsList);
		// The printed size is the number of calls about to be made.
		System.out.println(this.getClass().getName() + "zzzz >> block of logs array size:" + blocksOfArraysLogs.size());

		// each block is sent in its own call; the callback is notified once per block
		for (int i = 0; i < blocksOfArraysLogs.size(); i++) {
			// These are the same tags as in LogServiceHandler,
			// "env:<environment>,version:<version>".
			String envTag = "env:" + this.dataDogLogConfiguration.getDataDogHostEnvironmentName();
			String versionTag = "version:" + this.dataDogLogConfiguration.getDataDogComponentVersion();
			// Every block is posted with the same tag string, since the configuration does not
			// change inside the loop.
			Call<Object> call = dataDogApiService.postNewLogs(envTag + "," + versionTag, blocksOfArraysLogs.get(i));

			// All calls are enqueued at once, so responses can arrive in any order, unrelated to
			// the block index.
			call.enqueue(new Callback<Object>() {
				@Override
				public void onResponse(Call<Object> call, Response<Object> response) {
					if (response.isSuccessful()) {
						System.out.println(this.getClass().getName() +"zzzz>> SUCCESS array call to "+dataDogLogConfiguration.getDataDogSendLogsBaseUrl());
						// Example: with three blocks where two succeed and one fails, the callback
						// gets two responses without logs and one error, in arrival order.
						alarmCallback.dbOperationCompleted(Utils.getDBResponseWithoutLogs());

					} else {
						System.out.println(this.getClass().getName() + "zzzz>> ERROR array call to "+dataDogLogConfiguration.getDataDogSendLogsBaseUrl());
						alarmCallback.dbOperationCompleted(Utils.getDBResponseWithErrors("ingestion error in class LogsIngestion.java"));
					}
				}

				@Override
				public void onFailure(Call<Object> call, Throwable t) {
					System.out.println(this.getClass().getName() +"zzzz>>  array call onfailure on api call : " + t.getMessage());
					// A network failure is reported with the same error text as a failed response,
					// so the callback cannot tell the two apart.
					alarmCallback.dbOperationCompleted(Utils.getDBResponseWithErrors("ingestion error in class LogsIngestion.java"));
				}
			});
		}
	}

}
