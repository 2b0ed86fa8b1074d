/*
 * Stand-in for the 91 platform SDK's listeners.
 */
package com.nd.commplatform;

public class NdMiscCallbackListener {
	public interface OnLoginProcessListener {
		void finishLoginProcess(int code);
	}

	public interface OnPlatformBackground {
		void onPlatformBackground();
	}
}
