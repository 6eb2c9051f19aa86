/*
 * Stand-in for Google Play services' API client: it only knows whether the player is connected.
 */
package com.google.android.gms.common.api;

public class GoogleApiClient {
	private boolean mConnected;

	/**
	 * This connects at once, while the real client connects asynchronously and reports through
	 * callbacks.
	 */
	public void connect() {
		mConnected = true;
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}
}
