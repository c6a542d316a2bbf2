/*
 * Sets up the HTTP server the app talks to during tests and tells the app where it is through the
 * system property jalbevan.servidor, which every start method rewrites. One shared server on the
 * default data lives for the whole run. iniciarCon starts an extra server on altered data, which
 * the caller must stop. sinServidor points at a port with no listener. The esperar methods wait
 * for background work and then run what it posted to the main looper.
 */
package com.jalbevan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import servidor.ServidorJalbeVan;

/** Starts the server replacement from stubs/ for the tests and points the app at it. */
final class ServidorPrueba {

	/**
	 * Default data, resolved against the working directory of the test run.
	 */
	static final File DATOS = new File("stubs/servidor/datos.json");
	/**
	 * Created on first use and never stopped here, so its request records build up across tests.
	 */
	private static ServidorJalbeVan servidor;

	private ServidorPrueba() {
	}

	/** The server on the default data, started once, with the app pointed at it. */
	static ServidorJalbeVan iniciar() throws Exception {
		if (servidor == null) {
			// Port 0 lets the system choose a free port; getUrl then gives the address to use.
			servidor = ServidorJalbeVan.iniciar(0, DATOS);
		}
		System.setProperty("jalbevan.servidor", servidor.getUrl());
		return servidor;
	}

	/** A server of its own on a copy of the default data changed by cambio. */
	static ServidorJalbeVan iniciarCon(Consumer<JsonObject> cambio) throws Exception {
		// Parses a fresh copy each time, so changes never touch the shared file or server.
		JsonObject datos = JsonParser.parseString(new String(Files.readAllBytes(DATOS.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		cambio.accept(datos);
		// The changed data goes to a temporary file removed when the JVM exits.
		File copia = File.createTempFile("datos", ".json");
		copia.deleteOnExit();
		Files.write(copia.toPath(), datos.toString().getBytes(StandardCharsets.UTF_8));
		ServidorJalbeVan propio = ServidorJalbeVan.iniciar(0, copia);
		System.setProperty("jalbevan.servidor", propio.getUrl());
		return propio;
	}

	/** Points the app at a port where nothing listens. */
	static void sinServidor() throws Exception {
		// Binding to port 0 and closing at once yields a port that was just free and now has no
		// listener.
		ServerSocket libre = new ServerSocket(0);
		libre.close();
		System.setProperty("jalbevan.servidor", "http://127.0.0.1:" + libre.getLocalPort());
	}

	/** Runs the main looper until the condition holds, for 20 s at most. */
	static void esperar(BooleanSupplier condicion) throws InterruptedException {
		// 1000 rounds with a 20 ms sleep give the 20 s limit; the looper is drained before each
		// check so posted work can make the condition true.
		for (int vuelta = 0; vuelta < 1000; vuelta++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("No se cumplió a tiempo");
	}

	/** Waits for a worker thread, then runs what it posted to the main looper. */
	static void esperar(Thread hilo) throws InterruptedException {
		// join returns after 20 s even if the thread is still running, and no error is raised
		// then, so later assertions must catch it.
		hilo.join(20000);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
