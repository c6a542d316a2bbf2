/*
 * Tests ContactarActivity's contact form against the local server. The send button appears only
 * when both fields hold text. A send posts one setContactar record carrying the mail and the text,
 * then replaces the form with thanks. A send with no server shows an error and keeps what was
 * typed. Each test gets a fresh server and activity from @Before, and sends run on the activity's
 * thread, which the tests wait on before checking.
 */
package com.jalbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servidor.ServidorJalbeVan;

@RunWith(RobolectricTestRunner.class)
public class ContactarActivityTest {

	private ServidorJalbeVan servidor;
	private ContactarActivity actividad;

	@Before
	public void abrir() throws Exception {
		servidor = ServidorPrueba.iniciar();
		actividad = Robolectric.buildActivity(ContactarActivity.class).setup().get();
	}

	private void escribir(String correo, String texto) {
		((EditText) actividad.findViewById(R.id.txtCorreoContactar)).setText(correo);
		((EditText) actividad.findViewById(R.id.txtContactar)).setText(texto);
	}

	private int boton() {
		// Returns a View visibility constant (VISIBLE or GONE) for direct comparison.
		return actividad.findViewById(R.id.btnEnviarContactar).getVisibility();
	}

	private String aviso() {
		return ((TextView) actividad.findViewById(R.id.lblTextoEnviadoContactar)).getText().toString();
	}

	@Test
	public void elBotonSoloSeMuestraConAmbosCampos() {
		assertEquals(View.GONE, boton());
		// Text made only of spaces counts as empty, so the button stays hidden.
		escribir("ana@correo.es", "   ");
		assertEquals(View.GONE, boton());
		escribir("ana@correo.es", "Hola");
		assertEquals(View.VISIBLE, boton());
		// Clearing the mail hides the button again, so the check runs on every change rather than
		// once.
		escribir("", "Hola");
		assertEquals(View.GONE, boton());
	}

	@Test
	public void enviarLlegaAlServidorYDaLasGracias() throws Exception {
		// Server records accumulate across tests, so the count is taken first and only the record
		// at index antes is examined.
		int antes = servidor.registros("setContactar").size();
		escribir("ana@correo.es", "Me encanta la app");
		actividad.findViewById(R.id.btnEnviarContactar).performClick();
		ServidorPrueba.esperar(actividad.thread);
		List<JsonObject> mensajes = servidor.registros("setContactar");
		assertEquals(antes + 1, mensajes.size());
		assertEquals("ana@correo.es", mensajes.get(antes).get("correoElectronico").getAsString());
		assertEquals("Me encanta la app", mensajes.get(antes).get("texto").getAsString());
		assertTrue(aviso().startsWith("Muchas gracias"));
		assertEquals(View.GONE, actividad.findViewById(R.id.txtContactar).getVisibility());
	}

	@Test
	public void sinServidorAvisaDelErrorYConservaLosCampos() throws Exception {
		// After sinServidor the request fails, and the activity must report it on the same path a
		// real send takes.
		ServidorPrueba.sinServidor();
		escribir("ana@correo.es", "Hola");
		actividad.findViewById(R.id.btnEnviarContactar).performClick();
		ServidorPrueba.esperar(actividad.thread);
		assertTrue(aviso().startsWith("Se ha producido un error"));
		assertEquals("Hola", ((EditText) actividad.findViewById(R.id.txtContactar)).getText().toString());
		// The button stays visible, so the kept text can be sent again.
		assertEquals(View.VISIBLE, boton());
	}
}
