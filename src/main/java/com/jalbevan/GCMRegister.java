package com.jalbevan;

import android.app.Activity;
import android.provider.Settings;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the device for push messages: gets a registration id from Google Cloud Messaging and
 * sends it with the device's ANDROID_ID to the server (setUserGCM). It blocks on the network, so
 * PrincipalActivity runs it on its start-up thread.
 */
public class GCMRegister {

	private static final String SENDER_ID = "GCM_SENDER_ID";

	private final Activity actividad;

	public GCMRegister(Activity actividad) {
		this.actividad = actividad;
	}

	public void registrarUsuario() {
		try {
			String regid = GoogleCloudMessaging.getInstance(actividad).register(SENDER_ID);
			String androidID = Settings.Secure.getString(actividad.getContentResolver(), Settings.Secure.ANDROID_ID);
			new LlamadasJSON().setUserGCM(androidID, regid);
		} catch (IOException e) {
			// Sin registro no hay notificaciones, pero la aplicación sigue
			e.printStackTrace();
		}
	}
}
