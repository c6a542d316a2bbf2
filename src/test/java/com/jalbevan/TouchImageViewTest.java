/*
 * Tests TouchImageView's touch handling with synthetic events on a 400 by 300 view holding a
 * bitmap of the same size. A listener records each callback as a string in avisos, and each test
 * compares that list with the expected sequence. arrastrar sends a one-finger down, move and up.
 * pellizcar builds two-pointer events for a pinch, and escala reads the horizontal scale from the
 * image matrix.
 */
package com.jalbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

	private TouchImageView vista;
	private final List<String> avisos = new ArrayList<String>();

	@Before
	public void crear() {
		vista = new TouchImageView(RuntimeEnvironment.getApplication());
		vista.setImageBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
		// Laid out by hand because the view has no parent; this size is what gesture distances are
		// measured against.
		vista.layout(0, 0, 400, 300);
		vista.setListener(new TouchImageView.IAsyncFetchListener() {
			public void deslizado(int lado) {
				avisos.add("deslizado " + lado);
			}

			public void rebotarDerecha() {
				avisos.add("derecha");
			}

			public void rebotarIzquierda() {
				avisos.add("izquierda");
			}

			public void rebotarArriba() {
				avisos.add("arriba");
			}

			public void rebotarAbajo() {
				avisos.add("abajo");
			}

			public void recargarImagen() {
				avisos.add("recargar");
			}

			public void imagenCargada(Boolean cargada) {
				avisos.add("cargada " + cargada);
			}
		});
	}

	/** One finger from (x1, y1) to (x2, y2). */
	private boolean arrastrar(float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		// Only the down event's return value is kept, telling whether the view took the gesture.
		boolean atendido = vista.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		vista.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
		vista.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
		return atendido;
	}

	/** Two fingers on the horizontal centre line, spread from 100 to distancia pixels apart. */
	private void pellizcar(float distancia) {
		long t = SystemClock.uptimeMillis();
		// The first finger goes down alone; the pointer-down action carries index 1 in its index
		// bits, as Android encodes secondary pointers.
		vista.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 150, 0));
		vista.onTouchEvent(dosDedos(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
		vista.onTouchEvent(dosDedos(t, MotionEvent.ACTION_MOVE, distancia));
		vista.onTouchEvent(dosDedos(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), distancia));
		// The final up is at the x where the first finger ended, 200 minus half the distance.
		vista.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200 - distancia / 2, 150, 0));
	}

	private static MotionEvent dosDedos(long t, int accion, float distancia) {
		MotionEvent.PointerProperties[] dedos = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		// Pointer 0 keeps the default id 0; pointer 1 needs its own id.
		dedos[1].id = 1;
		MotionEvent.PointerCoords[] puntos = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		// Fingers sit symmetrically about x 200, so distancia is their span; with 200 they are at
		// 100 and 300.
		puntos[0].x = 200 - distancia / 2;
		puntos[1].x = 200 + distancia / 2;
		puntos[0].y = puntos[1].y = 150;
		// After the coordinates come meta state, button state, x and y precision of 1, then device
		// id, edge flags, source and flags, all zero.
		return MotionEvent.obtain(t, t + 50, accion, 2, dedos, puntos, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private float escala() {
		float[] valores = new float[9];
		vista.getImageMatrix().getValues(valores);
		// Only the horizontal scale factor is read.
		return valores[Matrix.MSCALE_X];
	}

	@Test
	public void sinZoomDeslizarPasaDeImagenORebota() {
		// At scale 1 a 200 px horizontal drag reports a swipe, 1 leftwards and -1 rightwards,
		// while vertical drags report bounces up and down.
		arrastrar(300, 150, 100, 150);
		arrastrar(100, 150, 300, 150);
		arrastrar(200, 250, 200, 50);
		arrastrar(200, 50, 200, 250);
		assertEquals(Arrays.asList("deslizado 1", "deslizado -1", "arriba", "abajo"), avisos);
	}

	@Test
	public void tocarSinImagenPideRecargarla() {
		// A tap before imagenCargada(true) asks for a reload; afterwards the same tap adds
		// nothing, and the other entry comes from imagenCargada itself.
		arrastrar(200, 150, 200, 150);
		vista.imagenCargada(true);
		arrastrar(200, 150, 200, 150);
		assertEquals(Arrays.asList("recargar", "cargada true"), avisos);
	}

	@Test
	public void desactivadaNoAtiendeElTacto() {
		vista.disableTouch();
		// Disabled, the view returns false on the down event and sends no callbacks.
		assertFalse(arrastrar(300, 150, 100, 150));
		assertEquals(Arrays.asList(), avisos);
	}

	@Test
	public void pellizcarAmpliaHastaElMaximoYArrastrarRebotaEnLosBordes() {
		vista.setMaxZoom(3f);
		// Spreading the fingers from 100 to 200 px doubles the scale: 200 / 100 = 2, below the
		// maximum of 3.
		pellizcar(200);
		assertEquals(2f, escala(), 0.01f);
		assertEquals(Arrays.asList(), avisos);

		// Once zoomed, dragging 500 px right reports izquierda and dragging 700 px left reports
		// derecha, instead of swipes.
		arrastrar(200, 150, 700, 150);
		arrastrar(200, 150, -500, 150);
		assertEquals(Arrays.asList("izquierda", "derecha"), avisos);

		// Spreading to 600 px would go past the maximum, so the scale is held at 3 until
		// reiniciarZoom brings it back to 1.
		pellizcar(600);
		assertEquals(3f, escala(), 0.01f);
		vista.reiniciarZoom();
		assertEquals(1f, escala(), 0.01f);
	}
}
