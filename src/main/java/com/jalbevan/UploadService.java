package com.jalbevan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads pictures to Configuracion.getConexionUpload() as multipart POSTs, one at a time on a
 * worker thread, with an ongoing progress notification (id idNotificacion) whose cancel action
 * goes to CancelUploadReceiver. The receiver starts this service again with parar 1, which stops
 * the running upload, cancels its notification and empties the upload list. An upload that ends
 * leaves the list and its notification says whether it was sent.
 */
public class UploadService extends Service {

	/** The form field that carries the picture. */
	static final String CAMPO = "uploaded_file";
	private static final String CANAL = "subidas";

	private ExecutorService cola = Executors.newSingleThreadExecutor();
	private volatile HttpURLConnection conexion;
	private volatile int idActual;
	private NotificationManager notificaciones;
	private Configuracion config;

	@Override
	public void onCreate() {
		super.onCreate();
		notificaciones = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		config = new Configuracion(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificaciones.createNotificationChannel(new NotificationChannel(CANAL, "Envío de imágenes", NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (intent.getIntExtra("parar", 0) == 1) {
				pararSubida();
			} else {
				final String picturePath = intent.getStringExtra("picturePath");
				final int id = Integer.parseInt(intent.getStringExtra("idNotificacion"));
				cola.execute(new Runnable() {
					@Override
					public void run() {
						subir(picturePath, id);
					}
				});
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * Interrupts the worker first, so that what it still does after its connection is closed
	 * posts no notification.
	 */
	private synchronized void pararSubida() {
		cola.shutdownNow();
		cola = Executors.newSingleThreadExecutor();
		HttpURLConnection abierta = conexion;
		if (abierta != null) {
			abierta.disconnect();
		}
		notificaciones.cancel(idActual);
		config.clearListUpload();
	}

	private synchronized void avisar(int id, Notification aviso) {
		if (!Thread.currentThread().isInterrupted()) {
			notificaciones.notify(id, aviso);
		}
	}

	private void subir(String picturePath, int id) {
		idActual = id;
		File archivo = new File(picturePath);
		Intent cancelar = new Intent(this, CancelUploadReceiver.class);
		cancelar.putExtra("idNotificacion", id);
		Notification.Builder progreso = nuevoAviso(archivo)
				.setContentTitle("Enviando imagen")
				.setOngoing(true)
				.setProgress(100, 0, false)
				.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Cancelar",
						PendingIntent.getBroadcast(this, id, cancelar, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		avisar(id, progreso.build());

		boolean enviada;
		try {
			enviada = enviar(archivo, progreso, id);
		} catch (IOException e) {
			enviada = false;
		}
		if (Thread.currentThread().isInterrupted()) {
			return;
		}
		quitarDeLista(id);
		avisar(id, nuevoAviso(archivo)
				.setContentTitle(enviada ? "Imagen enviada" : "No se pudo enviar la imagen")
				.setAutoCancel(true)
				.build());
	}

	private boolean enviar(File archivo, Notification.Builder progreso, int id) throws IOException {
		String limite = "----jalbevan" + System.currentTimeMillis();
		byte[] cabecera = ("--" + limite + "\r\nContent-Disposition: form-data; name=\"" + CAMPO + "\"; filename=\""
				+ archivo.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
		byte[] cierre = ("\r\n--" + limite + "--\r\n").getBytes("UTF-8");
		long total = archivo.length();

		HttpURLConnection c = (HttpURLConnection) new URL(config.getConexionUpload()).openConnection();
		conexion = c;
		try {
			c.setConnectTimeout(config.getTimeOutConexion());
			c.setReadTimeout(config.getTimeOutConexion());
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + limite);
			c.setFixedLengthStreamingMode(cabecera.length + total + cierre.length);
			OutputStream out = c.getOutputStream();
			out.write(cabecera);
			InputStream in = new FileInputStream(archivo);
			try {
				byte[] buffer = new byte[8192];
				long enviados = 0;
				int leidos;
				int porcentaje = 0;
				while ((leidos = in.read(buffer)) != -1) {
					if (Thread.currentThread().isInterrupted()) {
						throw new InterruptedIOException("Envío cancelado");
					}
					out.write(buffer, 0, leidos);
					enviados += leidos;
					if (enviados * 100 / total != porcentaje) {
						porcentaje = (int) (enviados * 100 / total);
						avisar(id, progreso.setProgress(100, porcentaje, false).build());
					}
				}
			} finally {
				in.close();
			}
			out.write(cierre);
			out.close();
			return c.getResponseCode() == HttpURLConnection.HTTP_OK;
		} finally {
			c.disconnect();
			conexion = null;
		}
	}

	private Notification.Builder nuevoAviso(File archivo) {
		Notification.Builder aviso = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, CANAL) : new Notification.Builder(this);
		return aviso.setSmallIcon(android.R.drawable.stat_sys_upload).setContentText(archivo.getName());
	}

	private synchronized void quitarDeLista(int id) {
		List<Item> lista = config.getUploadList();
		if (lista != null) {
			List<Item> quedan = new ArrayList<Item>();
			for (Item item : lista) {
				if (!item.idItem.equals(String.valueOf(id))) {
					quedan.add(item);
				}
			}
			config.setUploadList(quedan);
		}
	}

	@Override
	public void onDestroy() {
		cola.shutdownNow();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
