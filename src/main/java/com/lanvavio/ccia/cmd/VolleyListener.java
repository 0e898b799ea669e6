package com.lanvavio.ccia.cmd;

import android.content.Context;

import org.json.JSONObject;

/**
 * Answer of a VolleyHelper post. The screen that makes it is kept as context for the dialogs the
 * answer shows.
 */
public abstract class VolleyListener {
	protected Context context;

	public VolleyListener(Context context) {
		this.context = context;
	}

	/** The reply parsed as JSON, whatever its code. */
	public abstract void success(JSONObject json);

	/** The request failed or the reply was not JSON. */
	public abstract void error(String message);
}
