package com.telrelix.Tools;

import android.content.Context;

import com.lt.version.thread.DownThread;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A form POSTed to a server, built one pair at a time.
 */
public class NetworkManager {
	private final List<NameValuePair> pairs = new ArrayList<NameValuePair>();

	/**
	 * context is neither kept nor used.
	 */
	public NetworkManager(Context context) {
	}

	/**
	 * Pairs stay across sends; call this before building the next form.
	 */
	public void resetNetPost() {
		pairs.clear();
	}

	public void addUrlNameValuePair(String name, String value) {
		pairs.add(new BasicNameValuePair(name, value));
	}

	/** POSTs the pairs to url and returns the reply, "" when there is none. */
	public String SendAndWaitResponse(String url) {
		// Can also return "ConnectTimeoutException" when the request times out.
		return DownThread.postFirstReqToNet(url, pairs);
	}
}
