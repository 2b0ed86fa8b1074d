/*
 * Sends form-encoded POST requests to the update server. postFirstReqToNet builds the body from
 * name-value pairs, sends it and reads the reply as UTF-8 text. It turns a timeout or any other
 * I/O failure into a fixed string. logToServer adds the device facts from Utils.combineBasicInfo,
 * a flag and a file name, then posts them to the log address and drops the reply.
 */
package com.lt.version.thread;

import android.content.Context;

import com.lt.game.NetConstant;
import com.lt.version.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Requests to the update server.
 */
public class DownThread {
	/**
	 * Milliseconds, used as both the connect and the read limit, so a slow reply also counts as a
	 * timeout.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * POSTs params as a form to url and returns the reply's body: "ConnectTimeoutException" when
	 * the connection times out, "" on any other failure.
	 */
	public static String postFirstReqToNet(String url, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params) {
				// A "&" goes before every pair except the first; an empty params list sends an
				// empty body.
				if (form.length() > 0) {
					form.append('&');
				}
				// A null value is sent as an empty one: ("flag","a b") and ("fileName",null)
				// encode to "flag=a+b&fileName=".
				String value = pair.getValue() == null ? "" : pair.getValue();
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// The request goes out here, and a status of 400 or above throws IOException, so an
			// error reply yields "" and not its body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (SocketTimeoutException e) {
			return "ConnectTimeoutException";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Tells the server's log address that flag happened to fileName. */
	public static void logToServer(String flag, String fileName, Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Type "0" marks these as log requests in the shared device facts.
		Utils.combineBasicInfo(context, "0", params);
		params.add(new BasicNameValuePair("flag", flag));
		params.add(new BasicNameValuePair("fileName", fileName));
		postFirstReqToNet(NetConstant.LOG_URL, params);
	}
}
