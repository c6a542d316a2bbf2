/*
 * Stand-in (stub) for Google Cloud Messaging's registration: the push service can't be reached from
 * here, so register returns a registration id made from the sender id and the app's package.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

	private final String paquete;

	private GoogleCloudMessaging(String paquete) {
		this.paquete = paquete;
	}

	/**
	 * A new instance each call; the real getInstance returns one shared instance.
	 */
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getPackageName());
	}

	public String register(String senderId) throws IOException {
		return "gcm-" + paquete + "-" + senderId;
	}
}
