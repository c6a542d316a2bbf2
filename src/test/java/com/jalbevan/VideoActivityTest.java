/*
 * Runs VideoActivity under Robolectric against the local server that the @Before method starts, so
 * video addresses and share counts come from it. abrir opens the player the way the grid would,
 * and reproduciendo reads the address handed to the VideoView, so playback is checked without
 * decoding video. Together they cover the title position, wrapping, the watched mark and the share
 * reports.
 */
package com.jalbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servidor.ServidorJalbeVan;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	/**
	 * Set before each test; its getUrl is the base of every expected video address, and its
	 * counters show whether reports arrived.
	 */
	private ServidorJalbeVan servidor;

	@Before
	public void servidor() throws Exception {
		servidor = ServidorPrueba.iniciar();
	}

	/** Opens the player on idVideo of the Caídas grid (203, 201), as the grid does. */
	private VideoActivity abrir(String idVideo) {
		String base = servidor.getUrl() + "/videos/";
		ImagenesItems videos = new ImagenesItems();
		// Rows are {id, video address} in grid order, 203 then 201, so opening 201 puts it at
		// position 2 of 2 and the title reads (2/2) Caídas.
		videos.setStrings(new String[][] {{"203", base + "203.mp4"}, {"201", base + "201.mp4"}});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
				.putExtra("idVideo", idVideo).putExtra("VideosItems", videos).putExtra("textoMenu", "Caídas");
		// setup runs create, start and resume, so the video is already set when abrir returns.
		return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
	}

	private static String reproduciendo(VideoActivity actividad) {
		return shadowOf((VideoView) actividad.findViewById(R.id.videoView)).getVideoURIString();
	}

	@Test
	public void reproduceElVideoTocadoYLoMarcaComoVisto() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		// Marking 201 as new in menu 88 beforehand makes the 0 checked below show that opening it
		// clears the mark.
		db.insertVideosNuevos("201", "88", "2026-11-10 17:00:00");
		VideoActivity actividad = abrir("201");
		assertEquals(servidor.getUrl() + "/videos/201.mp4", reproduciendo(actividad));
		assertEquals("(2/2) Caídas", actividad.getSupportActionBar().getTitle().toString());
		assertEquals(0, db.getNumVideosNuevos("88", "Caídas"));
		db.close();
		assertEquals("1", new Configuracion(actividad).getCambioNuevosVideos());
	}

	@Test
	public void siguienteYAnteriorDanLaVuelta() {
		VideoActivity actividad = abrir("201");
		// 201 is the last item, so Siguiente wraps to the first, 203, at (1/2), and Anterior from
		// 203 wraps back to 201.
		actividad.findViewById(R.id.btnSiguiente).performClick();
		assertEquals(servidor.getUrl() + "/videos/203.mp4", reproduciendo(actividad));
		assertEquals("(1/2) Caídas", actividad.getSupportActionBar().getTitle().toString());
		actividad.findViewById(R.id.btnAnterior).performClick();
		assertEquals(servidor.getUrl() + "/videos/201.mp4", reproduciendo(actividad));
	}

	@Test
	public void compartirEnviaLaDireccionYSumaAlServidor() throws Exception {
		VideoActivity actividad = abrir("203");
		// The menu is built by hand on a MenuBuilder to reach the ShareActionProvider attached to
		// action_share.
		Menu menu = new MenuBuilder(actividad);
		actividad.onCreateOptionsMenu(menu);
		ShareActionProvider proveedor = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.action_share));
		assertEquals(servidor.getUrl() + "/videos/203.mp4", CompartirPrueba.intentCompartido(actividad, proveedor).getStringExtra(Intent.EXTRA_TEXT));

		// Reading the count first keeps the check independent of the data file's starting value.
		int antes = servidor.compartidas("203");
		CompartirPrueba.elegirDestino(proveedor, "com.ejemplo.chat");
		ServidorPrueba.esperar(() -> servidor.compartidas("203") == antes + 1);
	}

	@Test
	public void trasElReproductorRecomendarSigueRecomendandoLaApp() throws Exception {
		Intent rejilla = new Intent(RuntimeEnvironment.getApplication(), VideosActivity.class)
				.putExtra("idMenu", "88").putExtra("textoMenu", "Caídas").putExtra("tipoTabla", "videos");
		VideosActivity videos = Robolectric.buildActivity(VideosActivity.class, rejilla).setup().get();
		ServidorPrueba.esperar(videos.thread);
		ShareActionProvider recomendar = CompartirPrueba.recomendar(videos);

		VideoActivity actividad = abrir("203");
		// Creating the player's share menu after the grid's must leave the grid's recommend
		// provider as it was: it still shares the app's store link and still reports
		// setRecomendada.
		actividad.onCreateOptionsMenu(new MenuBuilder(actividad));
		assertTrue(CompartirPrueba.intentCompartido(videos, recomendar).getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.jalbevan"));
		int antes = servidor.registros("setRecomendada").size();
		CompartirPrueba.elegirDestino(recomendar, "com.ejemplo.chat");
		ServidorPrueba.esperar(() -> servidor.registros("setRecomendada").size() > antes);
	}
}
