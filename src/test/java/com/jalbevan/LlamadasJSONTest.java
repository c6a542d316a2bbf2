/*
 * Exercises the network client LlamadasJSON and the cipher MCrypt against a local HTTP server.
 * Three servers are used: the shared test server for normal replies, a closed port for connection
 * failures, and a plain-JSON server for replies that skip the cipher. The client and Configuracion
 * find the server through the system property jalbevan.servidor. Each test sets that property
 * before building the objects that read it.
 */
package com.jalbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The protocol: LlamadasJSON and the real MCrypt against the running server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LlamadasJSONTest {

	/**
	 * Runs before every test so an address set by an earlier test does not carry over; iniciar
	 * starts the shared server only once but always rewrites the property.
	 */
	@Before
	public void servidor() throws Exception {
		ServidorPrueba.iniciar();
	}

	@Test
	public void cadaTipoDeRespuesta() throws Exception {
		JSONArray menu = new LlamadasJSON().cargarMenu("0");
		assertEquals(2, menu.length());
		assertEquals("Imágenes", menu.getJSONObject(0).getString("texto"));
		assertEquals("imagenes", menu.getJSONObject(0).getString("nombretabla"));
		assertEquals("1.0", new LlamadasJSON().getVersion());
		// The same request gives true or false depending on the id, so the result follows the
		// content of the reply and not only whether a reply arrived.
		assertTrue(new LlamadasJSON().incrementarCompartida("101", "com.app", "id"));
		assertFalse(new LlamadasJSON().incrementarCompartida("999", "com.app", "id"));
	}

	@Test
	public void sinServidorDevuelveLosValoresDeFallo() throws Exception {
		// Each method has its own failure value: null for the menu and the date, false for
		// actions, and an empty string for the message.
		ServidorPrueba.sinServidor();
		assertNull(new LlamadasJSON().cargarMenu("0"));
		assertFalse(new LlamadasJSON().setContactar("a@b.c", "hola"));
		assertEquals("", new LlamadasJSON().getMensaje());
		assertNull(new LlamadasJSON().getFechaServidor());
	}

	@Test
	public void unaRespuestaSinCifrarEsUnFallo() throws Exception {
		// Port 0 lets the system choose a free port; the handler answers with well-formed JSON
		// that is not enciphered, and the client must treat it like a dead server.
		HttpServer claro = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		claro.createContext("/", ex -> {
			byte[] cuerpo = "{\"msg\":\"ok\",\"resultado\":[]}".getBytes(StandardCharsets.US_ASCII);
			ex.sendResponseHeaders(200, cuerpo.length);
			ex.getResponseBody().write(cuerpo);
			ex.close();
		});
		claro.start();
		try {
			System.setProperty("jalbevan.servidor", "http://127.0.0.1:" + claro.getAddress().getPort());
			assertNull(new LlamadasJSON().cargarImagenesUltimas("3", "0"));
			assertFalse(new LlamadasJSON().incrementarRecomendada("id", "com.app"));
			assertEquals("", new LlamadasJSON().getVersion());
		} finally {
			// Stopped in finally so the port is released even when an assertion fails; the next
			// @Before points the property back at the shared server.
			claro.stop(0);
		}
	}

	@Test
	public void mcryptIdaYVueltaConTextoNoAscii() throws Exception {
		MCrypt mcrypt = new MCrypt();
		String texto = "{\"buscar\":\"viñeta ñandú €\"}";
		byte[] cifrado = mcrypt.encrypt(texto);
		// Ciphertext is always a whole number of 16-byte blocks, and decrypt takes the hex text
		// produced by bytesToHex rather than raw bytes.
		assertEquals(0, cifrado.length % 16);
		assertEquals(texto, new String(mcrypt.decrypt(MCrypt.bytesToHex(cifrado)), "UTF-8"));
		// Relleno de ceros como mcrypt de PHP: un bloque justo no lleva otro de relleno
		assertEquals(16, mcrypt.encrypt("0123456789abcdef").length);
		// Each byte becomes two lowercase hex digits, keeping the leading zero of 0x01.
		assertEquals("ab01", MCrypt.bytesToHex(new byte[] {(byte) 0xab, 0x01}));
	}

	@Test
	public void laDireccionDelServidorSeConfigura() {
		// Cleared first because other tests leave it set, and the https defaults only show without
		// it.
		System.clearProperty("jalbevan.servidor");
		// Sin ajuste, peticiones y subidas van cifradas por https
		assertEquals("https://api.example/ws/WSAndroid.php", new Configuracion().getConexion());
		assertEquals("https://api.example/ws/upload_users_files.php", new Configuracion().getConexionUpload());
		// Only the scheme, host and port come from the property; the path after them stays the
		// same.
		System.setProperty("jalbevan.servidor", "http://127.0.0.1:8123");
		assertEquals("http://127.0.0.1:8123/ws/upload_users_files.php", new Configuracion().getConexionUpload());
	}
}
