package com.minoza.geographygame;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Base for screens that use Play Games: owns the client and reports the sign-in state through
 * onSignInSucceeded() and onSignInFailed().
 */
public abstract class BaseGameActivity extends Activity {

	private GoogleApiClient mClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClient = new GoogleApiClient();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isSignedIn()) {
			onSignInSucceeded();
		} else {
			onSignInFailed();
		}
	}

	public GoogleApiClient getApiClient() {
		return mClient;
	}

	public boolean isSignedIn() {
		return mClient.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		mClient.connect();
		onSignInSucceeded();
	}

	public void signOut() {
		mClient.disconnect();
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
