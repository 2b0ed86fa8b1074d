/*
 * Stand-in for the 91 platform SDK's login states.
 */
package com.nd.commplatform.entry;

public enum NdLoginStatus {
	NotLogin, GuestLogin, AccountLogin
}
