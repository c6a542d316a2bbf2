/*
 * Stand-in (stub) for Google Mobile Ads' AdListener: the two callbacks the screens override.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
