/*
 * Stand-in (stub) for Google Mobile Ads' AdView: the ad SDK is not served here and there is no ad
 * network to reach, so this plain View never shows an ad. loadAd reports onAdFailedToLoad to the
 * listener, posted to the main thread, so a listener set right after loadAd still hears it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (adListener != null) {
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public String getMediationAdapterClassName() {
		return null;
	}

	/**
	 * Empty here; the real AdView pauses, resumes and releases its ad.
	 */
	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
