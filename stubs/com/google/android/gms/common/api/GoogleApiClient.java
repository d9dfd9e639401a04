// Stand-in for Google Play services' client (Play Games sign-in is not served here): connecting
// always succeeds, and nobody is signed in before that.
package com.google.android.gms.common.api;

public class GoogleApiClient {

	private boolean connected;

	public void connect() {
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
