package com.jalbevan;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class CancelUploadReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final int id = intent.getIntExtra("idNotificacion",0);
		// Restart the upload service with the "parar" flag so it stops the running upload
		 Intent serviceIntent = new Intent();
		 serviceIntent.setComponent( new ComponentName(context, UploadService.class));
		 serviceIntent.putExtra("picturePath", "");
		 serviceIntent.putExtra("idNotificacion", "");
		 serviceIntent.putExtra("parar",1);
		 // An already running UploadService receives this intent in onStartCommand instead of
		 // starting a second instance.
		 context.startService(serviceIntent);
	}
}
