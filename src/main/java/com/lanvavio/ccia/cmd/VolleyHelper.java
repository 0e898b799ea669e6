/*
 * Sends form POSTs through MyApplication's Volley queue and turns each reply into JSON for a
 * VolleyListener. Both public methods go through send. postWithCircle first shows CircleDialog,
 * and send closes it on either outcome. Each request carries the caller's tag, which Volley can
 * use to cancel requests as a group.
 */
package com.lanvavio.ccia.cmd;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.lanvavio.ccia.MyApplication;
import com.lanvavio.ccia.tools.CircleDialog;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form posts through the application's Volley queue. The reply is parsed as JSON and handed to
 * the listener on the main thread.
 */
public class VolleyHelper {

	public static void post(String tag, String url, Map<String, String> map, VolleyListener listener) {
		send(tag, url, map, listener, false);
	}

	/** Like post, with a waiting circle shown until the answer comes. */
	public static void postWithCircle(String tag, String url, Map<String, String> map, VolleyListener listener,
			boolean cancelable) {
		// The circle is shown on the listener's context, so the listener has to be built with the
		// screen that is visible.
		CircleDialog.getInstance().showDialog(listener.context, "正在加载，请稍候", cancelable);
		send(tag, url, map, listener, true);
	}

	private static void send(String tag, String url, final Map<String, String> map, final VolleyListener listener,
			final boolean circle) {
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The circle is closed before parsing, so it goes away even when the reply is not
				// JSON.
				if (circle) {
					CircleDialog.getInstance().dismiss();
				}
				JSONObject json;
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
					// A reply that is not a JSON object, e.g. an HTML error page, reaches the
					// listener as an error, not as a success.
					listener.error("数据解析失败");
					return;
				}
				listener.success(json);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (circle) {
					CircleDialog.getInstance().dismiss();
				}
				listener.error("网络连接失败");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley form-encodes this map as the POST body.
				return map;
			}

			/** The server writes UTF-8 even when its reply names no charset. */
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					// parseCharset falls back to UTF-8 only when Content-Type names no charset. A
					// named charset is used as given.
					return Response.success(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8")),
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new VolleyError(e));
				}
			}
		};
		request.setTag(tag);
		MyApplication.addRequest(request);
	}
}
