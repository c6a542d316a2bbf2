/*
 * Runs VideosActivity, the grid, under Robolectric against the local test server. abrir passes one
 * selecting extra (idMenu or buscar) and waits for the activity's load thread, because the adapter
 * is filled there. ids reads the adapter's order. The tests check the order of each tab, the new
 * marks after a visit to the player, search results, and the intent that opens the player.
 */
package com.jalbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class VideosActivityTest {

	/**
	 * Replaced by every abrir call, so pause and resume act on the latest grid.
	 */
	private ActivityController<VideosActivity> controlador;

	@Before
	public void servidor() throws Exception {
		ServidorPrueba.iniciar();
	}

	private VideosActivity abrir(String clave, String valor, String textoMenu) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideosActivity.class)
				.putExtra(clave, valor).putExtra("tipoTabla", "videos");
		if (textoMenu != null) {
			intent.putExtra("textoMenu", textoMenu);
		}
		controlador = Robolectric.buildActivity(VideosActivity.class, intent).setup();
		// The adapter is filled on this thread, and reading it before the thread ends could give
		// an empty or partial list.
		ServidorPrueba.esperar(controlador.get().thread);
		return controlador.get();
	}

	private static List<String> ids(VideosActivity actividad) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < actividad.adapter.getCount(); i++) {
			ids.add(actividad.adapter.getItem(i).idItem);
		}
		return ids;
	}

	@Test
	public void ultimosYMasCompartidosConSusMarcas() throws Exception {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		// Only 203 is marked new, so row 0 shows imgNueva and row 1 hides it.
		db.insertVideosNuevos("203", "88", "2026-12-12 16:20:00");
		db.close();
		VideosActivity actividad = abrir("idMenu", "88", "Caídas");
		assertEquals(Arrays.asList("203", "201"), ids(actividad));
		assertEquals("Caídas (2)", actividad.getSupportActionBar().getTitle().toString());
		// La carga enciende la pantalla sin dejarla retenida
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		GridView rejilla = (GridView) actividad.findViewById(R.id.gridview);
		assertEquals(View.VISIBLE, actividad.adapter.getView(0, null, rejilla).findViewById(R.id.imgNueva).getVisibility());
		assertEquals(View.GONE, actividad.adapter.getView(1, null, rejilla).findViewById(R.id.imgNueva).getVisibility());

		((TabHost) actividad.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// The tab change starts another load, so the test waits again before reading the order.
		// Tab 1 puts 201 first, where tab 0 put 203 first.
		ServidorPrueba.esperar(actividad.thread);
		assertEquals(Arrays.asList("201", "203"), ids(actividad));
	}

	@Test
	public void elMenuTodosYLaBusqueda() throws Exception {
		// Menu 87 lists all three videos. The lowercase search "caída" drops 202 and keeps the
		// same newest-first order.
		assertEquals(Arrays.asList("203", "202", "201"), ids(abrir("idMenu", "87", "Todos")));
		assertEquals(Arrays.asList("203", "201"), ids(abrir("buscar", "caída", null)));
	}

	@Test
	public void laBusquedaConservaLasMarcasAlVolverDelReproductor() throws Exception {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.insertVideosNuevos("203", "88", "2026-12-12 16:20:00");
		db.insertVideosNuevos("201", "88", "2026-11-10 17:00:00");
		db.close();
		VideosActivity actividad = abrir("buscar", "caída", null);
		// Row 1 is 201. Running the player on the started intent marks it watched.
		actividad.adapter.getView(1, null, (GridView) actividad.findViewById(R.id.gridview)).performClick();
		Robolectric.buildActivity(VideoActivity.class, shadowOf(actividad).getNextStartedActivity()).setup();
		// Pausing and resuming the grid has to refresh the marks: 203 stays new ("1") and 201 is
		// cleared ("0").
		controlador.pause().resume();
		assertEquals(Arrays.asList("1", "0"), Arrays.asList(actividad.adapter.getItem(0).nuevas, actividad.adapter.getItem(1).nuevas));
	}

	@Test
	public void tocarUnVideoAbreElReproductor() throws Exception {
		VideosActivity actividad = abrir("idMenu", "88", "Caídas");
		GridView rejilla = (GridView) actividad.findViewById(R.id.gridview);
		actividad.adapter.getView(1, null, rejilla).performClick();
		Intent abierta = shadowOf(actividad).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), abierta.getComponent().getClassName());
		assertEquals("201", abierta.getStringExtra("idVideo"));
		assertEquals("Caídas", abierta.getStringExtra("textoMenu"));
		// The list travels in grid order. Each row's second field is the item's iconFull, which is
		// the address the player plays.
		ImagenesItems videos = abierta.getParcelableExtra("VideosItems");
		assertEquals("203", videos.getStrings()[0][0]);
		assertEquals(actividad.adapter.getItem(1).iconFull, videos.getStrings()[1][1]);
	}
}
