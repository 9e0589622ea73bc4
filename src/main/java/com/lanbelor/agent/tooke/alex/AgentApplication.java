package com.lanbelor.agent.tooke.alex;

import android.app.Application;

import com.parse.Parse;

/**
 * Sets up Parse once per process from the app's settings (res/values/strings.xml).
 */
public class AgentApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_application_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server_url)).build());
	}
}
