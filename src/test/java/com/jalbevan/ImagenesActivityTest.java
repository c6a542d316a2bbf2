/*
 * Tests the grid ImagenesActivity. abrir opens it with either a menu id or a search text, plus the
 * table type and an optional title, and waits on its loading thread. ids, miniatura and bitmap
 * read the adapter's items and the rendered thumbnails. Tests cover the order per tab, visit
 * counting, the new-image badge and its removal on resume, and thumbnail download through the
 * static caches in CustomAdapter and DownloadImagesTask. They also cover a failed thumbnail
 * showing a reload icon that retries on tap, and the intent passed to the viewer.
 */
package com.jalbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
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

import servidor.ServidorJalbeVan;

@RunWith(RobolectricTestRunner.class)
public class ImagenesActivityTest {

	private ServidorJalbeVan servidor;
	/**
	 * Kept so tests can pause and resume the last opened grid.
	 */
	private ActivityController<ImagenesActivity> controlador;

	@Before
	public void servidor() throws Exception {
		servidor = ServidorPrueba.iniciar();
	}

	private ImagenesActivity abrir(String clave, String valor, String textoMenu) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagenesActivity.class)
				.putExtra(clave, valor).putExtra("tipoTabla", "imagenes");
		if (textoMenu != null) {
			intent.putExtra("textoMenu", textoMenu);
		}
		controlador = Robolectric.buildActivity(ImagenesActivity.class, intent).setup();
		ServidorPrueba.esperar(controlador.get().thread);
		return controlador.get();
	}

	private static List<String> ids(ImagenesActivity actividad) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < actividad.adapter.getCount(); i++) {
			ids.add(actividad.adapter.getItem(i).idItem);
		}
		return ids;
	}

	private static ImageView miniatura(ImagenesActivity actividad, int posicion) {
		GridView rejilla = (GridView) actividad.findViewById(R.id.gridview);
		// A null convertView builds a fresh cell, so each call starts a new bind and thumbnail
		// load.
		return (ImageView) actividad.adapter.getView(posicion, null, rejilla).findViewById(R.id.imgIcon2);
	}

	private static Bitmap bitmap(ImageView vista) {
		// null until a bitmap drawable is set, which lets polls test whether a thumbnail has
		// arrived.
		return vista.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) vista.getDrawable()).getBitmap() : null;
	}

	@Test
	public void ultimasYMasCompartidasPorPestana() throws Exception {
		// Server visit counts persist across tests, so the count for menu 3 is read before
		// opening.
		int visitas = servidor.visitas("3");
		ImagenesActivity actividad = abrir("idMenu", "3", "Animales");
		assertEquals(Arrays.asList("102", "101"), ids(actividad));
		assertEquals("Animales (2)", actividad.getSupportActionBar().getTitle().toString());
		// La carga enciende la pantalla sin dejarla retenida
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(visitas + 1, servidor.visitas("3"));

		TabHost pestanas = (TabHost) actividad.findViewById(android.R.id.tabhost);
		// Tab 1 orders by shares, putting 101 first; tab 0 returns to newest first. Each tab
		// change reloads on the activity's thread.
		pestanas.setCurrentTab(1);
		ServidorPrueba.esperar(actividad.thread);
		assertEquals(Arrays.asList("101", "102"), ids(actividad));

		pestanas.setCurrentTab(0);
		ServidorPrueba.esperar(actividad.thread);
		assertEquals(Arrays.asList("102", "101"), ids(actividad));
		// Solo la primera carga cuenta la visita
		assertEquals(visitas + 1, servidor.visitas("3"));
	}

	@Test
	public void elMenuTodasPideTodasLasImagenes() throws Exception {
		// Menu 2, Todas, lists all four images newest first.
		assertEquals(Arrays.asList("104", "103", "102", "101"), ids(abrir("idMenu", "2", "Todas")));
	}

	@Test
	public void elModoBusquedaUsaElTexto() throws Exception {
		// The search text matches 104 and 103, and the title becomes "text (count)".
		ImagenesActivity actividad = abrir("buscar", "viñeta", null);
		assertEquals(Arrays.asList("104", "103"), ids(actividad));
		assertEquals("viñeta (2)", actividad.getSupportActionBar().getTitle().toString());
		((TabHost) actividad.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ServidorPrueba.esperar(actividad.thread);
		assertEquals(Arrays.asList("103", "104"), ids(actividad));
	}

	@Test
	public void soloLasNuevasLlevanLaMarcaQueSeQuitaAlVerlas() throws Exception {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		// Only 102 is new, so cell 0 shows the badge and cell 1 does not.
		db.insertImagenesNuevas("102", "3", "2026-11-20 09:30:00");
		ImagenesActivity actividad = abrir("idMenu", "3", "Animales");
		GridView rejilla = (GridView) actividad.findViewById(R.id.gridview);
		assertEquals(View.VISIBLE, actividad.adapter.getView(0, null, rejilla).findViewById(R.id.imgNueva).getVisibility());
		assertEquals(View.GONE, actividad.adapter.getView(1, null, rejilla).findViewById(R.id.imgNueva).getVisibility());

		// El visor la marca como vista; al volver la rejilla quita la marca
		db.eliminarImagenNueva("102");
		db.close();
		// On resume the grid rereads the database: item 0's nuevas becomes "0", and the grid's
		// change flag is consumed to "0".
		controlador.pause().resume();
		assertEquals("0", actividad.adapter.getItem(0).nuevas);
		assertEquals("0", actividad.config.getCambioNuevasImagenes());
	}

	@Test
	public void lasMiniaturasVienenDelServidorYLuegoDeLaCache() throws Exception {
		ImagenesActivity actividad = abrir("idMenu", "3", "Animales");
		final ImageView primera = miniatura(actividad, 0);
		// Thumbnails are 120 px wide; polling on the width waits for the downloaded bitmap rather
		// than a placeholder.
		ServidorPrueba.esperar(() -> bitmap(primera) != null && bitmap(primera).getWidth() == 120);
		// The download also filled DownloadImagesTask's cache under the item's icon URL.
		assertNotNull(DownloadImagesTask.webImageCache.get(actividad.adapter.getItem(0).icon));

		// Un segundo enlace la toma de la caché al momento, sin descargarla
		assertEquals(120, bitmap(miniatura(actividad, 0)).getWidth());
		// Acabadas las descargas, ningún hilo de sus ejecutores espera trabajo sin plazo
		ServidorPrueba.esperar(() -> Thread.getAllStackTraces().values().stream().noneMatch(pila -> Arrays.stream(pila).anyMatch(
				marco -> marco.getClassName().equals("java.util.concurrent.ArrayBlockingQueue") && marco.getMethodName().equals("take"))));
	}

	@Test
	public void sinActividadLaTareaTambienDescarga() throws Exception {
		// A bare ImageView with the URL in its tag, given to a task built with a null first
		// argument.
		ImageView vista = new ImageView(RuntimeEnvironment.getApplication());
		String url = servidor.getUrl() + "/imagenes/mini/103.png";
		vista.setTag(R.string.TagkeyURL, url);
		// The cache may not exist yet if no earlier test created it; when it does, removing the
		// URL from memory and disk forces a real download.
		if (DownloadImagesTask.webImageCache != null) {
			DownloadImagesTask.webImageCache.remove(url);
		}
		// doInBackground is called directly on the test thread, with no executor involved.
		assertEquals(120, new DownloadImagesTask(null, RuntimeEnvironment.getApplication()).doInBackground(vista).getWidth());
	}

	@Test
	public void unaMiniaturaFallidaMuestraRecargarYTocarlaReintenta() throws Exception {
		// Opened after this server starts, so the grid's thumbnail URLs point at a server the test
		// can stop.
		ServidorJalbeVan propio = ServidorPrueba.iniciarCon(datos -> { });
		ImagenesActivity actividad = abrir("idMenu", "4", "Viñetas");
		String url = actividad.adapter.getItem(0).icon;
		// Waits for one successful load, then stops the server and clears the cached copy, so the
		// next bind has to download and fail.
		ServidorPrueba.esperar(() -> CustomAdapter.webImageCache.get(url) != null);
		propio.parar();
		// Each class holds its own cache instance, so both memories are cleared; the disk copy
		// they share is deleted too.
		CustomAdapter.webImageCache.remove(url);
		DownloadImagesTask.webImageCache.remove(url);

		final ImageView icono = miniatura(actividad, 0);
		// On failure the view's error tag becomes "error" and its drawable comes from the reload
		// resource.
		ServidorPrueba.esperar(() -> "error".equals(icono.getTag(R.string.TagError)));
		assertEquals(R.drawable.reload, shadowOf(bitmap(icono)).getCreatedFromResId());

		// The regex keeps the digits between the last colon and the next slash, so a URL with
		// host:5000/imagenes/ yields 5000.
		ServidorJalbeVan otraVez = ServidorJalbeVan.iniciar(Integer.parseInt(url.replaceAll(".*:(\\d+)/.*", "$1")), ServidorPrueba.DATOS);
		try {
			((View) icono.getParent()).performClick();
			// Tapping the cell retries; success shows the 120 px thumbnail and resets the error
			// tag to "".
			ServidorPrueba.esperar(() -> bitmap(icono) != null && bitmap(icono).getWidth() == 120);
			assertEquals("", icono.getTag(R.string.TagError));
		} finally {
			otraVez.parar();
		}
	}

	@Test
	public void tocarUnaImagenAbreElVisorConLaLista() throws Exception {
		ImagenesActivity actividad = abrir("idMenu", "3", "Animales");
		((View) miniatura(actividad, 1).getParent()).performClick();
		// Tapping cell 1 opens the viewer on 101 and passes the whole list in grid order as
		// ImagenesItems.
		Intent abierta = shadowOf(actividad).getNextStartedActivity();
		assertEquals(ImagenActivity.class.getName(), abierta.getComponent().getClassName());
		assertEquals("101", abierta.getStringExtra("idImagen"));
		assertEquals("Animales", abierta.getStringExtra("textoMenu"));
		ImagenesItems items = abierta.getParcelableExtra("ImagenesItems");
		assertEquals(2, items.getLength());
		assertEquals("102", items.getStrings()[0][0]);
		assertTrue(items.getStrings()[1][1].endsWith("/imagenes/101.png"));
	}
}
