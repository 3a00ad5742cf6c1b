package com.webservice;

import android.app.Activity;

/**
 * One request to the app's server: what to post and what to do with the reply.
 */
public abstract class RequestHandler {

	protected Activity activity;

	public RequestHandler(Activity activity) {
		this.activity = activity;
	}

	public abstract void callService();

	public abstract String[] getKeys();

	public abstract Object[] getValues();

	public abstract String getWebServiceMethod();

	public abstract void onSuccess(String response);

	public abstract void onFailure(String error, String json);
}
