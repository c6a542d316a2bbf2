/*
 * Checks WebImageCache's memory limit, which evicts the least recently read bitmap. It also checks
 * that a put with true skips making room. Finally, it checks that a copy on disk outlives eviction
 * and a new instance until remove deletes it.
 */
package com.jalbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebImageCacheTest {

	private final Context contexto = RuntimeEnvironment.getApplication();
	// Caben dos de 100 x 100 en ARGB_8888
	private final WebImageCache cache = new WebImageCache(contexto, 2 * 100 * 100 * 4);

	private static Bitmap bitmap() {
		return Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void haceSitioQuitandoLaMenosUsada() {
		Bitmap a = bitmap();
		Bitmap b = bitmap();
		Bitmap c = bitmap();
		cache.put("a", a, false);
		cache.put("b", b, false);
		assertSame(a, cache.get("a"));
		cache.put("c", c, false);
		// Reading a just before putting c leaves b as the least used, so c pushes out b rather
		// than a.
		assertSame(a, cache.get("a"));
		assertSame(c, cache.get("c"));
		// b salió de la memoria; su copia en la carpeta de caché sigue
		Bitmap copia = cache.get("b");
		assertNotSame(b, copia);
		assertEquals(100, copia.getWidth());
	}

	@Test
	public void dejarNoHaceSitio() {
		Bitmap a = bitmap();
		Bitmap b = bitmap();
		cache.put("a", a, false);
		cache.put("b", b, false);
		// With true nothing is evicted, so a and b both stay although the third bitmap passes the
		// limit.
		cache.put("grande", bitmap(), true);
		assertSame(a, cache.get("a"));
		assertSame(b, cache.get("b"));
	}

	@Test
	public void otraInstanciaLaEncuentraHastaQueSeQuita() {
		cache.put("http://servidor/1.png", bitmap(), false);
		WebImageCache otra = new WebImageCache(contexto);
		assertEquals(100, otra.get("http://servidor/1.png").getHeight());
		otra.remove("http://servidor/1.png");
		assertNull(new WebImageCache(contexto).get("http://servidor/1.png"));
	}
}
