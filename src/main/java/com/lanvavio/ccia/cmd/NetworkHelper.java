package com.lanvavio.ccia.cmd;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Talks to the server. Every method throws on failure; callers catch and treat it as no reply.
 */
public class NetworkHelper {
	/** The one server setting: endpoint names are appended to it. */
	public static String baseUrl = "http://api.example/app/";

	/**
	 * POSTs the pairs form-url-encoded (UTF-8) to baseUrl + name and returns the reply as JSON. A
	 * pair whose value is null is sent as its name alone.
	 */
	public static JSONObject getJson(String name, List<NameValuePair> nvps) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : nvps) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p.getName(), "UTF-8"));
			if (p.getValue() != null) {
				sb.append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + name).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream os = conn.getOutputStream();
		os.write(sb.toString().getBytes("UTF-8"));
		os.close();
		return new JSONObject(read(conn));
	}

	public static JSONObject getJson(String name) throws Exception {
		return getJson(name, new ArrayList<NameValuePair>());
	}

	/** GETs the url and returns the body text. */
	public static String get(String url) throws Exception {
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	/** Reads the whole body as UTF-8; an error status throws. */
	private static String read(HttpURLConnection conn) throws Exception {
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
