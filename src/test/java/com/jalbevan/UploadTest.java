/*
 * Tests picture upload: the chooser flow in UploadActivity that starts UploadService, and the
 * service's sending, cancelling and failure reporting. Progress and outcome show in a notification
 * with id 7, matching the idNotificacion extra. The pending upload list kept through Configuracion
 * must be empty once the service ends. Uploads go to the shared test server, to a local socket
 * that accepts but never reads, or to a closed port.
 */
package com.jalbevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import servidor.ServidorJalbeVan;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	private ServidorJalbeVan servidor;
	private Application app;
	private Configuracion config;

	@Before
	public void servidor() throws Exception {
		servidor = ServidorPrueba.iniciar();
		app = RuntimeEnvironment.getApplication();
		config = new Configuracion(app);
	}

	/** A picture waiting in the upload list, and the service started for it as UploadActivity does. */
	private ServiceController<UploadService> subir(int tamano) throws Exception {
		byte[] bytes = new byte[tamano];
		new Random(7).nextBytes(bytes);
		File foto = new File(app.getCacheDir(), "foto.jpg");
		Files.write(foto.toPath(), bytes);
		Item item = new Item();
		item.idItem = "7";
		item.icon = foto.getPath();
		config.setUploadList(Collections.singletonList(item));
		Intent intent = new Intent(app, UploadService.class).putExtra("picturePath", foto.getPath()).putExtra("idNotificacion", "7");
		// create then startCommand runs the service by hand, as a start request would.
		return Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
	}

	private Notification aviso() {
		// The service posts under id 7, the value passed as idNotificacion.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
	}

	/**
	 * Checked for null first because the notification may not exist yet while the test polls.
	 */
	private boolean avisoDice(String titulo) {
		return aviso() != null && titulo.equals(shadowOf(aviso()).getContentTitle().toString());
	}

	@Test
	public void elegirYEnviarUnaImagenArrancaElServicio() throws Exception {
		Activity actividad = Robolectric.buildActivity(UploadActivity.class).setup().get();
		// A real image from the app resources, served by the content resolver for the chosen URI.
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/chbg.png").toPath());
		Uri elegida = Uri.parse("content://galeria/fotos/1");
		shadowOf(app.getContentResolver()).registerInputStream(elegida, new ByteArrayInputStream(png));

		actividad.findViewById(R.id.btnElegirImagen).performClick();
		// The button must ask for any image through ACTION_GET_CONTENT; the result is then fed
		// back with the chosen URI.
		Intent pedido = shadowOf(actividad).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pedido.getAction());
		assertEquals("image/*", pedido.getType());
		shadowOf(actividad).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(elegida));
		actividad.findViewById(R.id.btnEnviarImagen).performClick();

		Intent servicio = shadowOf(app).getNextStartedService();
		assertEquals(UploadService.class.getName(), servicio.getComponent().getClassName());
		String ruta = servicio.getStringExtra("picturePath");
		// The service receives a local file path holding a byte-for-byte copy of the chosen image.
		assertArrayEquals(png, Files.readAllBytes(new File(ruta).toPath()));
		assertEquals(1, config.getUploadList().size());
		assertEquals(ruta, config.getUploadList().get(0).icon);
		assertEquals(servicio.getStringExtra("idNotificacion"), config.getUploadList().get(0).idItem);
	}

	@Test
	public void elServicioEnviaLaImagenYElServidorLaGuarda() throws Exception {
		// The notification title changing to success marks the end, after which the server's saved
		// file must match the sent bytes.
		subir(100000);
		File guardada = new File(servidor.getCarpetaSubidas(), "foto.jpg");
		ServidorPrueba.esperar(() -> avisoDice("Imagen enviada"));
		assertArrayEquals(Files.readAllBytes(new File(app.getCacheDir(), "foto.jpg").toPath()), Files.readAllBytes(guardada.toPath()));
		assertTrue(config.getUploadList().isEmpty());
	}

	@Test
	public void cancelarDesdeElAvisoParaLaSubidaYVaciaLaLista() throws Exception {
		// Un servidor que acepta y no lee: la subida se queda a medias
		ServerSocket mudo = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		// A backlog of 1 and a small receive buffer make the sender block soon, so the upload
		// stays in progress.
		mudo.setReceiveBufferSize(4096);
		// A one-element array lets the lambda hand back the accepted socket.
		Socket[] conexion = new Socket[1];
		new Thread(() -> {
			try {
				conexion[0] = mudo.accept();
			} catch (Exception e) {
				// cerrado
			}
		}).start();
		System.setProperty("jalbevan.servidor", "http://127.0.0.1:" + mudo.getLocalPort());
		try {
			// 16 MiB cannot fit in the socket buffers, so the upload keeps running while the test
			// acts on it.
			ServiceController<UploadService> servicio = subir(16 * 1024 * 1024);
			ServidorPrueba.esperar(() -> avisoDice("Enviando imagen") && conexion[0] != null);
			// The first notification action is the cancel button.
			Notification.Action cancelar = aviso().actions[0];
			assertEquals("Cancelar", cancelar.title.toString());

			// Sending the saved broadcast stands for tapping Cancel; the receiver must start the
			// service again with parar set to 1.
			app.sendBroadcast(shadowOf(cancelar.actionIntent).getSavedIntent());
			ServidorPrueba.esperar(() -> true);
			Intent parar = shadowOf(app).getNextStartedService();
			assertEquals(1, parar.getIntExtra("parar", 0));
			// That stop intent is delivered by hand to the same service instance.
			servicio.withIntent(parar).startCommand(0, 2);

			assertEquals(null, aviso());
			assertTrue(config.getUploadList().isEmpty());
			// Gives the stalled upload thread time to post a late update; the notification must
			// still be gone afterwards.
			Thread.sleep(500);
			ServidorPrueba.esperar(() -> true);
			assertEquals(null, aviso());
		} finally {
			// Closing both sockets ends the blocked write and frees the port.
			mudo.close();
			if (conexion[0] != null) {
				conexion[0].close();
			}
		}
	}

	@Test
	public void sinServidorAvisaDelFallo() throws Exception {
		// With no listener the upload fails, the notification reports it, and the pending list is
		// still emptied.
		ServidorPrueba.sinServidor();
		subir(1000);
		ServidorPrueba.esperar(() -> avisoDice("No se pudo enviar la imagen"));
		assertTrue(config.getUploadList().isEmpty());
	}
}
