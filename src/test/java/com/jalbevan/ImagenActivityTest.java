/*
 * Tests the full-size viewer ImagenActivity against the local server. abrir passes a two-image
 * list (102, then 101) as an ImagenesItems parcelable, together with the starting id and menu
 * title. It also builds the options menu by hand and can wait until the image shows and the
 * spinner is gone. Tests cover the position title and wraparound, marking seen images and setting
 * the change flags, saving and sharing the file, the recommend provider shared with the grid, the
 * interstitial counter, and retry after a failed load.
 */
package com.jalbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.View;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import servidor.ServidorJalbeVan;

@RunWith(RobolectricTestRunner.class)
public class ImagenActivityTest {

	private ServidorJalbeVan servidor;
	/**
	 * Menu from the last abrir, from which tests read the share item and its provider.
	 */
	private Menu menu;

	@Before
	public void servidor() throws Exception {
		servidor = ServidorPrueba.iniciar();
	}

	/** Opens the viewer on idImagen of the Animales grid (102, 101) and creates its menu. */
	private ImagenActivity abrir(String idImagen, boolean esperarCarga) throws Exception {
		String base = servidor.getUrl() + "/imagenes/";
		ImagenesItems items = new ImagenesItems();
		// The order fixes the positions: 102 is 1/2 and 101 is 2/2.
		items.setStrings(new String[][] {{"102", base + "102.png"}, {"101", base + "101.png"}});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagenActivity.class)
				.putExtra("idImagen", idImagen).putExtra("ImagenesItems", items).putExtra("textoMenu", "Animales");
		ImagenActivity actividad = Robolectric.buildActivity(ImagenActivity.class, intent).setup().get();
		menu = new MenuBuilder(actividad);
		// The menu is built here, so tests hold the same items that the activity configured.
		actividad.onCreateOptionsMenu(menu);
		if (esperarCarga) {
			esperarImagen(actividad);
		}
		return actividad;
	}

	private static void esperarImagen(final ImagenActivity actividad) throws InterruptedException {
		// Requires both the image to be visible and the loading panel to be gone; either condition
		// alone can hold partway through a load.
		ServidorPrueba.esperar(() -> actividad.findViewById(R.id.imagenGrande).getVisibility() == View.VISIBLE
				&& actividad.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
	}

	private static String titulo(ImagenActivity actividad) {
		return actividad.getSupportActionBar().getTitle().toString();
	}

	@Test
	public void cargaLaImagenYPoneElTitulo() throws Exception {
		ImagenActivity actividad = abrir("102", true);
		// The title is "(position/total) menu title".
		assertEquals("(1/2) Animales", titulo(actividad));
		TouchImageView imagen = (TouchImageView) actividad.findViewById(R.id.imagenGrande);
		// 480 px is the width of the full-size image; the grid tests see 120 px thumbnails.
		assertEquals(480, ((BitmapDrawable) imagen.getDrawable()).getBitmap().getWidth());
		assertEquals(View.GONE, actividad.findViewById(R.id.lybtnReintentar).getVisibility());
		// La imagen cargada enciende la pantalla sin dejarla retenida
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void siguienteYAnteriorDanLaVueltaEnLosExtremos() throws Exception {
		ImagenActivity actividad = abrir("102", true);
		// cargarImagen steps by an offset: +1 from 1/2 gives 2/2, +1 from the last wraps to 1/2,
		// and -1 from the first wraps back to 2/2, leaving idImagen at 101.
		actividad.cargarImagen(1);
		assertEquals("(2/2) Animales", titulo(actividad));
		actividad.cargarImagen(1);
		assertEquals("(1/2) Animales", titulo(actividad));
		actividad.cargarImagen(-1);
		assertEquals("(2/2) Animales", titulo(actividad));
		assertEquals("101", actividad.idImagen);
	}

	@Test
	public void verUnaImagenLaMarcaComoVista() throws Exception {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		// Both Animales images are marked new; viewing 102 leaves one new image in submenu 3.
		db.insertImagenesNuevas("102", "3", "2026-11-20 09:30:00");
		db.insertImagenesNuevas("101", "3", "2026-11-02 10:00:00");
		ImagenActivity actividad = abrir("102", true);
		assertEquals(1, db.getNumImagenesNuevas("3", "Animales"));
		db.close();
		// All three change flags are set to "1", so the main, categories and grid screens each
		// refresh on return.
		assertEquals("1", actividad.config.getCambioNuevasPrincipal());
		assertEquals("1", actividad.config.getCambioNuevasCategorias());
		assertEquals("1", actividad.config.getCambioNuevasImagenes());
	}

	@Test
	public void guardaLaImagenLaComparteYLoInforma() throws Exception {
		ImagenActivity actividad = abrir("102", true);
		File carpeta = new File(Environment.getExternalStorageDirectory(), "Comparte Humor/Images");
		// Saving happens after the load and off the main thread, so the test polls until exactly
		// one file exists.
		ServidorPrueba.esperar(() -> carpeta.listFiles() != null && carpeta.listFiles().length == 1);
		File guardada = carpeta.listFiles()[0];
		assertTrue(guardada.getName().endsWith(".png") && guardada.length() > 0);

		ShareActionProvider proveedor = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.action_share));
		Intent compartido = CompartirPrueba.intentCompartido(actividad, proveedor);
		// The share intent streams the saved file as a file Uri, and the share item is visible.
		assertEquals(Uri.fromFile(guardada), compartido.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(menu.findItem(R.id.action_share).isVisible());

		// Picking a target reports the share; since that happens off the main thread, the server's
		// count for 102 is polled until it rises by one.
		int antes = servidor.compartidas("102");
		CompartirPrueba.elegirDestino(proveedor, "com.ejemplo.chat");
		ServidorPrueba.esperar(() -> servidor.compartidas("102") == antes + 1);
	}

	@Test
	public void trasElVisorRecomendarSigueRecomendandoLaApp() throws Exception {
		// The grid opens first and creates its Recomendar provider; opening the viewer afterwards
		// must not replace that provider's shared chooser intent with the image share.
		Intent rejilla = new Intent(RuntimeEnvironment.getApplication(), ImagenesActivity.class)
				.putExtra("idMenu", "3").putExtra("textoMenu", "Animales").putExtra("tipoTabla", "imagenes");
		ImagenesActivity imagenes = Robolectric.buildActivity(ImagenesActivity.class, rejilla).setup().get();
		ServidorPrueba.esperar(imagenes.thread);
		ShareActionProvider recomendar = CompartirPrueba.recomendar(imagenes);

		abrir("102", true);
		Intent compartido = CompartirPrueba.intentCompartido(imagenes, recomendar);
		// The intent is still the plain-text app recommendation.
		assertEquals("text/plain", compartido.getType());
		assertTrue(compartido.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.jalbevan"));
		int antes = servidor.registros("setRecomendada").size();
		CompartirPrueba.elegirDestino(recomendar, "com.ejemplo.chat");
		// Polls until a new setRecomendada record appears after the pick.
		ServidorPrueba.esperar(() -> servidor.registros("setRecomendada").size() > antes);
	}

	@Test
	public void elContadorDeIntersticialesPersisteYSeReiniciaAlLlegar() throws Exception {
		Configuracion config = new Configuracion(RuntimeEnvironment.getApplication());
		// With a threshold of 2, the first view counts 1; the next view reaches the threshold, the
		// counter resets to 0, and a new threshold between 10 and 15 is drawn.
		config.setnumAleatorioPubli(2);
		ImagenActivity actividad = abrir("102", true);
		assertEquals(1, config.getnumActualImagenesPubli());
		actividad.cargarImagen(1);
		assertEquals(0, config.getnumActualImagenesPubli());
		int umbral = config.getnumAleatorioPubli();
		assertTrue(umbral >= 10 && umbral <= 15);
	}

	@Test
	public void unaCargaFallidaMuestraReintentarYElBotonLaRepite() throws Exception {
		// Starts a server with empty data and stops it, so the viewer's load fails; servidor is
		// switched to it so abrir builds image URLs on that port.
		ServidorJalbeVan propio = ServidorPrueba.iniciarCon(datos -> { });
		// The regex drops everything up to the last colon, so a URL ending in host:5000 yields
		// 5000.
		int puerto = Integer.parseInt(propio.getUrl().replaceAll(".*:", ""));
		servidor = propio;
		propio.parar();
		// false, because the load is meant to fail and waiting for the image would time out.
		ImagenActivity actividad = abrir("101", false);
		ServidorPrueba.esperar(() -> actividad.findViewById(R.id.lybtnReintentar).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, actividad.findViewById(R.id.imagenGrande).getVisibility());

		// Restarting on the same port with full data lets the retry reach the very URLs that
		// failed.
		ServidorJalbeVan otraVez = ServidorJalbeVan.iniciar(puerto, ServidorPrueba.DATOS);
		try {
			actividad.findViewById(R.id.btnReintentar).performClick();
			esperarImagen(actividad);
			assertEquals(View.GONE, actividad.findViewById(R.id.lybtnReintentar).getVisibility());
		} finally {
			// Stopped in finally, so the port is freed even when an assertion fails.
			otraVez.parar();
		}
	}
}
