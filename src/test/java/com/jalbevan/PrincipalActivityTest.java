/*
 * Drives PrincipalActivity through Robolectric against the test server. It covers first launch,
 * syncing new-item counts from a stored date, update and message dialogs, retry after a failed
 * load, menu navigation and sharing. arrancar builds the activity, joins its loading thread and
 * drains the main looper, so posted UI updates are visible before any assertion. The server
 * records requests by name, and tests compare record counts before and after an action. Local
 * state lives in DBAdapter and Configuracion, and some tests seed the database before starting the
 * activity.
 */
package com.jalbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import servidor.ServidorJalbeVan;

@RunWith(RobolectricTestRunner.class)
public class PrincipalActivityTest {

	/**
	 * The shared server from ServidorPrueba, kept to read the requests it has recorded.
	 */
	private ServidorJalbeVan servidor;
	/**
	 * Kept so tests can drive lifecycle steps such as pause and resume after launch.
	 */
	private ActivityController<PrincipalActivity> controlador;

	@Before
	public void servidor() throws Exception {
		servidor = ServidorPrueba.iniciar();
		// Fixes the device id the app reads from secure settings, so requests can be checked for
		// that value.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dispositivo1");
	}

	private PrincipalActivity arrancar() throws Exception {
		// setup runs create, start and resume; the load runs on the activity's thread field, so
		// esperar joins it and then runs what it posted to the main thread.
		controlador = Robolectric.buildActivity(PrincipalActivity.class).setup();
		ServidorPrueba.esperar(controlador.get().thread);
		return controlador.get();
	}

	/**
	 * Asks the adapter for a fresh row at the given position, so the row reflects current data
	 * without the list being laid out.
	 */
	private static View fila(PrincipalActivity actividad, int posicion) {
		ListView lista = (ListView) actividad.findViewById(R.id.listView1);
		return lista.getAdapter().getView(posicion, null, lista);
	}

	/**
	 * Returns the badge text when the layout lyNuevas is visible and the marker oculto otherwise,
	 * so a hidden badge and a zero count are told apart.
	 */
	private static String nuevas(View fila) {
		return fila.findViewById(R.id.lyNuevas).getVisibility() == View.VISIBLE
				? ((TextView) fila.findViewById(R.id.txtNuevas)).getText().toString() : "oculto";
	}

	/** The alert dialogs shown, less the progress dialogs. */
	private static List<AlertDialog> dialogos() {
		// ProgressDialog extends AlertDialog, so the loading dialog would otherwise be counted
		// among the alerts.
		List<AlertDialog> dialogos = new ArrayList<AlertDialog>();
		for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
			if (dialogo instanceof AlertDialog && !(dialogo instanceof ProgressDialog)) {
				dialogos.add((AlertDialog) dialogo);
			}
		}
		return dialogos;
	}

	/**
	 * Stores one last-update date for both images and videos, so the next launch syncs changes
	 * since that date instead of acting as a first run.
	 */
	private static void guardarFechas(String fecha) {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.insertFechaImagenesNuevas(fecha);
		db.insertFechaVideosNuevos(fecha);
		db.close();
	}

	@Test
	public void arrancaConTituloYMenu() throws Exception {
		PrincipalActivity actividad = arrancar();
		assertEquals("Humor", actividad.getSupportActionBar().getTitle().toString());
		// La carga enciende la pantalla sin dejarla retenida
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// MenuBuilder gives a real menu to inflate into without an action bar host, so the action
		// view and action provider can be checked.
		Menu menu = new MenuBuilder(actividad);
		actividad.onCreateOptionsMenu(menu);
		assertTrue(MenuItemCompat.getActionView(menu.findItem(R.id.action_search)) instanceof SearchView);
		assertTrue(MenuItemCompat.getActionProvider(menu.findItem(R.id.action_recommend)) instanceof ShareActionProvider);
	}

	@Test
	public void laPrimeraVezMuestraLosMenusYGuardaLaFechaDelServidor() throws Exception {
		PrincipalActivity actividad = arrancar();
		View imagenes = fila(actividad, 0);
		assertEquals(2, ((ListView) actividad.findViewById(R.id.listView1)).getAdapter().getCount());
		assertEquals("Imágenes", ((TextView) imagenes.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("1.0", ((TextView) imagenes.findViewById(R.id.txtVersion)).getText().toString());
		// No stored date means first run, so the badge stays hidden rather than showing a count.
		assertEquals("oculto", nuevas(imagenes));
		assertEquals("Videos", ((TextView) fila(actividad, 1).findViewById(R.id.txtTitle)).getText().toString());

		DBAdapter db = new DBAdapter(actividad);
		// The saved date uses the fixed form year-month-day hours:minutes:seconds.
		assertTrue(db.getImagenesNuevasFechaActualizacion().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertFalse(db.getVideosNuevosFechaActualizacion().isEmpty());
		db.close();
	}

	@Test
	public void conUnaFechaGuardadaAplicaLosCambiosYCuentaLasNuevas() throws Exception {
		// An older stored date makes the launch download and apply the server's changes since
		// then.
		guardarFechas("2026-11-15 00:00:00");
		DBAdapter antes = new DBAdapter(RuntimeEnvironment.getApplication());
		// La 105 se retiró el 5 de diciembre: el cambio -1 la quita
		antes.insertImagenesNuevas("105", "3", "2026-11-05 12:00:00");
		antes.close();

		PrincipalActivity actividad = arrancar();
		// Images show three new and videos two, counted from the local tables after the changes
		// were applied.
		assertEquals("3", nuevas(fila(actividad, 0)));
		assertEquals("2", nuevas(fila(actividad, 1)));

		DBAdapter db = new DBAdapter(actividad);
		Set<String> ids = new HashSet<String>();
		// The result must hold exactly 102 to 104: the sync added those and removed the seeded
		// 105.
		Cursor cursor = db.getIdImagenesNuevas("1", "Todas");
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		cursor.close();
		assertEquals(new HashSet<String>(java.util.Arrays.asList("102", "103", "104")), ids);
		// Plain string comparison works as time order because the format is fixed-width and most
		// significant first; the stored date must move past the server's change time.
		assertTrue(db.getImagenesNuevasFechaActualizacion().compareTo("2026-12-12 16:20:00") > 0);
		assertTrue(db.getVideosNuevosFechaActualizacion().compareTo("2026-12-12 16:20:00") > 0);
		db.close();
		// Cada consulta de la sincronización y de las cuentas cierra su cursor
		for (Throwable abierto : ShadowCloseGuard.getErrors()) {
			assertFalse(Log.getStackTraceString(abierto).contains("DBAdapter"));
		}
	}

	@Test
	public void alVolverTrasVerUnaImagenActualizaLasCuentas() throws Exception {
		guardarFechas("2026-11-15 00:00:00");
		PrincipalActivity actividad = arrancar();
		DBAdapter db = new DBAdapter(actividad);
		// Removing one new image stands for viewing it; pause and resume must recount to two and
		// reset the change flag to 0.
		db.eliminarImagenNueva("103");
		db.close();
		controlador.pause().resume();
		assertEquals("2", nuevas(fila(actividad, 0)));
		assertEquals("0", actividad.config.getCambioNuevasPrincipal());
	}

	@Test
	public void registraElDispositivoParaNotificaciones() throws Exception {
		// Counted before launch because the shared server keeps records from earlier tests.
		int antes = servidor.registros("setUserGCM").size();
		arrancar();
		List<JsonObject> registros = servidor.registros("setUserGCM");
		assertEquals(antes + 1, registros.size());
		JsonObject registro = registros.get(registros.size() - 1);
		assertEquals("gcm-com.jalbevan-GCM_SENDER_ID", registro.get("gcmcode").getAsString());
		// Checks the code sent and the device id written to secure settings in servidor().
		assertEquals("dispositivo1", registro.get("androidID").getAsString());
	}

	@Test
	public void unaVersionMayorOfreceLaDescarga() throws Exception {
		// A private server whose data reports a newer version and an empty message, so only the
		// update dialog should appear.
		ServidorJalbeVan propio = ServidorPrueba.iniciarCon(datos -> {
			datos.addProperty("version", "2.0");
			datos.addProperty("mensaje", "");
		});
		try {
			PrincipalActivity actividad = arrancar();
			List<AlertDialog> dialogos = dialogos();
			assertEquals(1, dialogos.size());
			assertEquals("Hay una nueva versión disponible, desea descargarla?", shadowOf(dialogos.get(0)).getMessage().toString());
			// The click is handled through the main looper, so the looper is drained before the
			// started intent is checked.
			dialogos.get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Accepting opens the store page for the package and finishes the activity.
			assertEquals("market://details?id=com.jalbevan", shadowOf(actividad).getNextStartedActivity().getDataString());
			assertTrue(actividad.isFinishing());
		} finally {
			// Stopped in finally; the next @Before points the app back at the shared server.
			propio.parar();
		}
	}

	@Test
	public void laMismaVersionYSinMensajeNoMuestraDialogosYSeInformaElIngreso() throws Exception {
		// An empty message with the unchanged version must give no dialog, and the launch is still
		// reported.
		ServidorJalbeVan propio = ServidorPrueba.iniciarCon(datos -> datos.addProperty("mensaje", ""));
		try {
			arrancar();
			assertTrue(dialogos().isEmpty());
			// On its own server, so exactly one launch record is expected whatever earlier tests
			// sent.
			List<JsonObject> ingresos = propio.registros("setIngresoAPP");
			assertEquals(1, ingresos.size());
			assertEquals("1.0", ingresos.get(0).get("versionAPP").getAsString());
			assertEquals("dispositivo1", ingresos.get(0).get("androidID").getAsString());
		} finally {
			propio.parar();
		}
	}

	@Test
	public void elMensajeDelServidorSeMuestraConContinuar() throws Exception {
		// The default data carries a welcome message, shown in a custom dialog layout.
		arrancar();
		List<AlertDialog> dialogos = dialogos();
		assertEquals(1, dialogos.size());
		AlertDialog mensaje = dialogos.get(0);
		assertEquals("Bienvenido. Cada semana hay imágenes y videos nuevos.",
				((TextView) mensaje.findViewById(R.id.txtMensajeDialog)).getText().toString());
		// The button is found by position, as the first child of the lyBotones row.
		Button continuar = (Button) ((LinearLayout) mensaje.findViewById(R.id.lyBotones)).getChildAt(0);
		assertEquals("Continuar", continuar.getText().toString());
		continuar.performClick();
		assertFalse(mensaje.isShowing());
	}

	@Test
	public void sinServidorMuestraReintentarYElBotonVuelveACargar() throws Exception {
		// With the port closed the load fails, the list is hidden and the retry button shows.
		ServidorPrueba.sinServidor();
		PrincipalActivity actividad = arrancar();
		assertEquals(View.VISIBLE, actividad.findViewById(R.id.lybtnReintentar).getVisibility());
		assertEquals(View.GONE, actividad.findViewById(R.id.listView1).getVisibility());

		// Rewrites the property so the retry reaches the shared server; the retry starts a new
		// loading thread, read again from the thread field.
		ServidorPrueba.iniciar();
		actividad.findViewById(R.id.btnReintentar).performClick();
		ServidorPrueba.esperar(actividad.thread);
		assertEquals(View.GONE, actividad.findViewById(R.id.lybtnReintentar).getVisibility());
		assertEquals(2, ((ListView) actividad.findViewById(R.id.listView1)).getAdapter().getCount());
	}

	@Test
	public void cancelarLaCargaMuestraReintentar() throws Exception {
		// Built without arrancar so the loading dialog can be cancelled before the thread ends;
		// cancelling must leave the same retry state as a failed load.
		controlador = Robolectric.buildActivity(PrincipalActivity.class).setup();
		PrincipalActivity actividad = controlador.get();
		actividad.dialog.cancel();
		ServidorPrueba.esperar(actividad.thread);
		assertEquals(View.VISIBLE, actividad.findViewById(R.id.lybtnReintentar).getVisibility());
		assertEquals(View.GONE, actividad.findViewById(R.id.listView1).getVisibility());
	}

	@Test
	public void tocarUnaEntradaAbreSusCategorias() throws Exception {
		PrincipalActivity actividad = arrancar();
		// Row 1 is the videos entry; its id, text and table name travel to CategoriasActivity as
		// extras.
		fila(actividad, 1).performClick();
		Intent abierta = shadowOf(actividad).getNextStartedActivity();
		assertEquals(CategoriasActivity.class.getName(), abierta.getComponent().getClassName());
		assertEquals("86", abierta.getStringExtra("idMenu"));
		assertEquals("Videos", abierta.getStringExtra("textoMenu"));
		assertEquals("videos", abierta.getStringExtra("tipoTabla"));
	}

	@Test
	public void unaEntradaParaUnaVersionMayorPideActualizar() throws Exception {
		ServidorJalbeVan propio = ServidorPrueba.iniciarCon(datos -> {
			datos.addProperty("mensaje", "");
			// Raises the minimum version of the first entry above the app's 1.0, so tapping it
			// offers an update instead of opening the section.
			datos.getAsJsonArray("menus").get(0).getAsJsonObject().addProperty("version_min", "1.5");
		});
		try {
			PrincipalActivity actividad = arrancar();
			fila(actividad, 0).performClick();
			assertNull(shadowOf(actividad).getNextStartedActivity());
			assertEquals("Para acceder a esta sección necesita actualizar, desea descargar la última versión?",
					shadowOf(dialogos().get(0)).getMessage().toString());
		} finally {
			propio.parar();
		}
	}

	@Test
	public void elMenuDeLaBarraAbreCadaDestino() throws Exception {
		PrincipalActivity actividad = arrancar();
		Menu menu = new MenuBuilder(actividad);
		actividad.onCreateOptionsMenu(menu);
		// Each row pairs a menu id with the expected target: a class name for screens in the app,
		// a URI for outside links.
		Object[][] destinos = {
				{R.id.action_settings, AjustesActivity.class.getName()},
				{R.id.action_enviar_imagen, UploadActivity.class.getName()},
				{R.id.action_contactar, ContactarActivity.class.getName()},
				{R.id.action_valora_la_app, "market://details?id=com.jalbevan"},
				{R.id.action_facebook, "https://www.facebook.com/examplehumor"},
				{R.id.action_twitter, "https://www.twitter.com/examplehumor"},
				{R.id.action_youtube, "http://www.youtube.com/user/examplehumor"}};
		for (Object[] destino : destinos) {
			// The return value true means the item was handled.
			assertTrue(actividad.onOptionsItemSelected(menu.findItem((Integer) destino[0])));
			Intent abierta = shadowOf(actividad).getNextStartedActivity();
			// Intents for screens in the app carry a component, while outside links only carry
			// data, so the compared value depends on which one is set.
			assertEquals(destino[1], abierta.getComponent() != null ? abierta.getComponent().getClassName() : abierta.getDataString());
		}
	}

	@Test
	public void recomendarComparteElTextoYLoInforma() throws Exception {
		PrincipalActivity actividad = arrancar();
		// CompartirPrueba gets the share provider behind the recommend item and the intent it
		// would share.
		ShareActionProvider proveedor = CompartirPrueba.recomendar(actividad);
		Intent compartido = CompartirPrueba.intentCompartido(actividad, proveedor);
		assertEquals("text/plain", compartido.getType());
		assertTrue(compartido.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.jalbevan"));

		int antes = servidor.registros("setRecomendada").size();
		// Choosing a target app sends the report in the background, so the test polls until a new
		// record appears.
		CompartirPrueba.elegirDestino(proveedor, "com.ejemplo.chat");
		ServidorPrueba.esperar(() -> servidor.registros("setRecomendada").size() > antes);
		List<JsonObject> recomendadas = servidor.registros("setRecomendada");
		assertEquals("com.ejemplo.chat", recomendadas.get(recomendadas.size() - 1).get("app").getAsString());
	}
}
