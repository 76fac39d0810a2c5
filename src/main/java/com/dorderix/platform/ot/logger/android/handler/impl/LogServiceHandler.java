/*
 * Sends log entries to a remote log service over Retrofit, one HTTP call per entry. The priority
 * overload filters by the configured default level, wraps its values in a LogEntry and hands it to
 * the LogEntry overload. That overload builds a LogDTO from the configuration and enqueues
 * postNewLog with environment and version tags. Outcomes are only printed to standard output, so a
 * failed send is not retried or reported to the caller. Both constructors call initialize, which
 * builds the ApiService the sends depend on.
 */
package com.dorderix.platform.ot.logger.android.handler.impl;

import com.dorderix.platform.ot.logger.android.handler.impl.api.ApiAdapter;
import com.dorderix.platform.ot.logger.android.handler.impl.api.model.LogDTO;
import com.dorderix.platform.ot.logger.android.handler.impl.api.model.Logger;
import com.dorderix.platform.ot.logger.android.handler.impl.api.service.ApiService;
import com.dorderix.platform.ot.logger.android.handler.impl.configuration.DataDogLogConfiguration;
import com.dorderix.platform.ot.logger.android.handler.impl.utils.Utils;
import com.dorderix.platform.ot.logger.core.IHandler;
import com.dorderix.platform.ot.logger.core.ILogConfiguration;
import com.dorderix.platform.ot.logger.core.model.Argument;
import com.dorderix.platform.ot.logger.core.model.LogEntry;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogServiceHandler implements IHandler{

	public static final String LOG_TAG = "LogServiceHandler";
	
	private DataDogLogConfiguration dataDogLogConfiguration;
	
	private ApiService dataDogApiService;
	
	public LogServiceHandler(DataDogLogConfiguration dataDogLogConfiguration) {
		this.initialize(dataDogLogConfiguration);	
	}
	
	public LogServiceHandler() {
		this.initialize(new DataDogLogConfiguration());
	}
	
	@Override
	public void initialize(ILogConfiguration configuration) {
		this.dataDogLogConfiguration = (DataDogLogConfiguration)configuration;
		// The ApiService is built from the configuration only here. setConfiguration swaps just
		// the configuration, so later sends keep the old service while the tags and DTO fields
		// read the new values.
		dataDogApiService = ApiAdapter.getApiService(dataDogLogConfiguration);
	}

	@Override
	public boolean isLoggable(int priority) {
		return (priority >= this.dataDogLogConfiguration.getDefaultLogLevel());
	}

	@Override
	public void log(int priority, String message, Throwable throwable) {
		if(this.isLoggable(priority)){
			LogEntry logEntry = new LogEntry();
			logEntry.setSeverity(priority);
			logEntry.setMessage(message);
			logEntry.setThrowable(throwable);
			this.log(logEntry);
		}
	}

		@Override
		public void log(int priority, String message, String timeStamp, Throwable throwable) {

		}

	@Override
	public void log(LogEntry logEntry) {
		// Unlike the priority overload, this path sends the entry with no level check.
		if(logEntry!=null){

			LogDTO logDTO = new LogDTO();
			logDTO.setMessage(logEntry.getMessage());
			logDTO.setService(this.dataDogLogConfiguration.getDataDogServiceName());
			// The numeric severity is turned into the service's level value by Utils.levelParse.
			logDTO.setSeverity(Utils.levelParse(logEntry.getSeverity()));
			logDTO.setHost("mobile");
			logDTO.setLogger(new Logger());
			logDTO.getLogger().setName(this.dataDogLogConfiguration.getDataDogLoggerName());
			logDTO.getLogger().setVersion(this.dataDogLogConfiguration.getDataDogComponentVersion());
			// The logger's thread name is set to this class's name, not to the current thread.
			logDTO.getLogger().setThread_name(this.getClass().getName());
			
			List<String> tags = new ArrayList<String>();
			// Each argument's toString becomes one tag in the DTO's tag list.
			for (Argument a : logEntry.getArguments()) {
				tags.add(a.toString());
			}
			logDTO.setTags(tags);
			
			// The tags value joins two tags. Environment "prod" and version "1.2" give
			// "env:prod,version:1.2".
			String envTag = "env:"+this.dataDogLogConfiguration.getDataDogHostEnvironmentName();
			String versionTag = "version:"+this.dataDogLogConfiguration.getDataDogComponentVersion();

			// The tag string goes as a separate argument from the DTO, so tags from arguments and
			// the environment and version tags travel apart.
			Call<Object> call = dataDogApiService.postNewLog(envTag+","+ versionTag, logDTO);
			// Retrofit runs the call off the calling thread and calls back later, on the main
			// thread on Android, so log returns before the send finishes.
			call.enqueue(new Callback<Object>() {
				@Override
				public void onResponse(Call<Object> call, Response<Object> response) {
					if (response.isSuccessful()) {
						// Inside the anonymous Callback, this refers to the callback, so the
						// printed name is that of the anonymous class.
						System.out.println(this.getClass().getName() +"zzzz>> SUCCESS  ingestion call to "+dataDogLogConfiguration.getDataDogSendLogsBaseUrl());
					} else {
						System.out.println(this.getClass().getName() + "zzzz>> ERROR ingestion call to "+dataDogLogConfiguration.getDataDogSendLogsBaseUrl());
					}
				}

				@Override
				public void onFailure(Call<Object> call, Throwable t) {
					System.out.println(this.getClass().getName() +"zzzz>> onfailure on api call : " + t.getMessage());
				}
			});
		}
	}

	@Override
	public ILogConfiguration getConfiguration() {
		return this.dataDogLogConfiguration;
	}

	@Override
	public void setConfiguration(ILogConfiguration logConfiguration) {
		this.dataDogLogConfiguration = (DataDogLogConfiguration)logConfiguration;
	}

}
