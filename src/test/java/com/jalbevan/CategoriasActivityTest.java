/*
 * Tests CategoriasActivity against the local server. abrir builds the activity from an intent
 * carrying a menu id, a title and a table type, then waits for its loading thread. fila renders a
 * row through the adapter, and texto reduces it to "title count", or to "title -" when the count
 * is hidden. Tests seed DBAdapter with new-item rows before opening, since counts are read when
 * the list loads. They check the counts, where a tap or a search leads, and the refresh on resume.
 */
package com.jalbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class CategoriasActivityTest {

	/**
	 * Holds the last opened activity's controller, so a test can drive lifecycle steps such as
	 * pause and resume on it.
	 */
	private ActivityController<CategoriasActivity> controlador;

	@Before
	public void servidor() throws Exception {
		// Runs before every test, so each activity opens against a running server.
		ServidorPrueba.iniciar();
	}

	private CategoriasActivity abrir(String idMenu, String textoMenu, String tipoTabla) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoriasActivity.class)
				.putExtra("idMenu", idMenu).putExtra("textoMenu", textoMenu).putExtra("tipoTabla", tipoTabla);
		// setup runs create, start and resume; the wait that follows ensures the list is filled
		// before rows are read.
		controlador = Robolectric.buildActivity(CategoriasActivity.class, intent).setup();
		ServidorPrueba.esperar(controlador.get().thread);
		return controlador.get();
	}

	private static View fila(CategoriasActivity actividad, int posicion) {
		ListView lista = (ListView) actividad.findViewById(R.id.listView1);
		return lista.getAdapter().getView(posicion, null, lista);
	}

	private static String texto(View fila) {
		// "-" stands for a hidden count, so a missing badge and a shown zero read differently.
		String nuevas = fila.findViewById(R.id.lyNuevas).getVisibility() == View.VISIBLE
				? ((TextView) fila.findViewById(R.id.txtNuevas)).getText().toString() : "-";
		return ((TextView) fila.findViewById(R.id.txtTitle)).getText() + " " + nuevas;
	}

	@Test
	public void listaLosSubmenusConSusNuevas() throws Exception {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		// Seeds one new image in submenu 3 and two in submenu 4; the rows then read Todas 3,
		// Animales 1 and Viñetas 2.
		db.insertImagenesNuevas("102", "3", "2026-11-20 09:30:00");
		db.insertImagenesNuevas("103", "4", "2026-12-01 08:00:00");
		db.insertImagenesNuevas("104", "4", "2026-12-10 18:45:00");
		db.close();
		CategoriasActivity actividad = abrir("1", "Imágenes", "imagenes");
		assertEquals("Imágenes", actividad.getSupportActionBar().getTitle().toString());
		assertEquals("Todas 3", texto(fila(actividad, 0)));
		assertEquals("Animales 1", texto(fila(actividad, 1)));
		assertEquals("Viñetas 2", texto(fila(actividad, 2)));
		// La carga enciende la pantalla sin dejarla retenida
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void tocarAbreLaRejillaSegunElTipo() throws Exception {
		CategoriasActivity imagenes = abrir("1", "Imágenes", "imagenes");
		// Row 1 is Animales, so the intent carries its id 3 along with the parent's table type.
		fila(imagenes, 1).performClick();
		Intent abierta = shadowOf(imagenes).getNextStartedActivity();
		assertEquals(ImagenesActivity.class.getName(), abierta.getComponent().getClassName());
		assertEquals("3", abierta.getStringExtra("idMenu"));
		assertEquals("Animales", abierta.getStringExtra("textoMenu"));
		assertEquals("imagenes", abierta.getStringExtra("tipoTabla"));

		// In the videos menu, row 2 maps to id 89, and the videos table type picks VideosActivity
		// rather than ImagenesActivity.
		CategoriasActivity videos = abrir("86", "Videos", "videos");
		fila(videos, 2).performClick();
		abierta = shadowOf(videos).getNextStartedActivity();
		assertEquals(VideosActivity.class.getName(), abierta.getComponent().getClassName());
		assertEquals("89", abierta.getStringExtra("idMenu"));
	}

	@Test
	public void buscarAbreLaRejillaEnModoBusqueda() throws Exception {
		CategoriasActivity actividad = abrir("86", "Videos", "videos");
		Menu menu = new MenuBuilder(actividad);
		// With the menu created by hand, the search view is reachable; setQuery with submit true
		// fires its listener as a typed search would.
		actividad.onCreateOptionsMenu(menu);
		((SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search))).setQuery("broma", true);
		Intent abierta = shadowOf(actividad).getNextStartedActivity();
		assertEquals(VideosActivity.class.getName(), abierta.getComponent().getClassName());
		assertEquals("broma", abierta.getStringExtra("buscar"));
		assertEquals("videos", abierta.getStringExtra("tipoTabla"));
	}

	@Test
	public void alVolverConUnVideoVistoActualizaConSuPropiaMarca() throws Exception {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		// One new video in submenu 88, which row 1 (Caídas) counts.
		db.insertVideosNuevos("203", "88", "2026-12-12 16:20:00");
		CategoriasActivity actividad = abrir("86", "Videos", "videos");
		assertEquals("Caídas 1", texto(fila(actividad, 1)));

		// Deleting the row while the screen is open changes only the database; the list changes
		// only when the resume refresh reads it again.
		db.eliminarVideoNuevo("203");
		db.close();
		// La pantalla principal ya gastó su marca; la de categorías sigue puesta
		actividad.config.setCambioNuevosVideosPrincipal("0");
		// Pause then resume triggers the refresh, which must go by the categories flag, since the
		// main screen's flag was zeroed.
		controlador.pause().resume();
		assertEquals("Caídas -", texto(fila(actividad, 1)));
		// The refresh consumes the categories flag, leaving it at "0".
		assertEquals("0", actividad.config.getCambioNuevosVideosCategorias());
	}
}
