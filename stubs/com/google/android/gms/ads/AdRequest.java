/*
 * Stand-in (stub) for Google Mobile Ads' AdRequest and its Builder: no request ever leaves this
 * machine, so the test devices that the screens add are not kept.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulador";
	public static final int ERROR_CODE_NO_FILL = 3;

	public static final class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
