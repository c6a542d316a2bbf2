/*
 * Robolectric tests for ActivitySwitcher's exit and entry animations. Each call attaches a
 * Rotate3dAnimation to a plain view, and hastaElFinal drives that animation from its first frame
 * to its last. The shadowed Camera records the final Y rotation and Z depth, so the tests can
 * check where each animation ends. The shadow's static fields are shared state and are reset
 * before each run.
 */
package com.jalbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Camera;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActivitySwitcherTest.CamaraAnotada.class)
public class ActivitySwitcherTest {

	/**
	 * Robolectric's legacy graphics leave android.graphics.Camera's native calls empty; this
	 * shadow notes the last turn about Y and move along Z that the animation asks of it.
	 */
	@Implements(Camera.class)
	public static class CamaraAnotada {
		/**
		 * Static, so a test reads the values without holding the Camera instance that the
		 * animation creates.
		 */
		static float grados;
		static float z;

		@Implementation
		protected void rotateY(float deg) {
			grados = deg;
		}

		@Implementation
		protected void translate(float x, float y, float zz) {
			z = zz;
		}
	}

	private final Context contexto = RuntimeEnvironment.getApplication();
	private final WindowManager ventanas = (WindowManager) contexto.getSystemService(Context.WINDOW_SERVICE);

	/** Runs the view's animation from its start to its end. */
	private static void hastaElFinal(View vista) {
		// Starting from NaN makes an animation that never calls rotateY or translate fail the
		// assertions, instead of passing on a value left by an earlier test.
		CamaraAnotada.grados = Float.NaN;
		CamaraAnotada.z = Float.NaN;
		Animation animacion = vista.getAnimation();
		// initialize gives the animation its own size and its parent's size (100 each here), which
		// it needs before getTransformation.
		animacion.initialize(100, 100, 100, 100);
		Transformation t = new Transformation();
		// The call at time 0 fixes the start; the call at the duration reaches the end, where the
		// end callback runs, as the exit test checks.
		animacion.getTransformation(0, t);
		animacion.getTransformation(animacion.getDuration(), t);
	}

	@Test
	public void salirGiraLaVistaHastaNoventaGradosYAvisaAlTerminar() {
		View vista = new View(contexto);
		boolean[] terminada = {false};
		ActivitySwitcher.animationOutRight(vista, ventanas, () -> terminada[0] = true);
		Animation animacion = vista.getAnimation();
		assertTrue(animacion instanceof Rotate3dAnimation);
		// The animation runs 400 ms, and fillAfter keeps its last frame applied once it ends.
		assertEquals(400, animacion.getDuration());
		assertTrue(animacion.getFillAfter());

		hastaElFinal(vista);
		// The exiting view ends turned 90 degrees, edge-on to the viewer.
		assertEquals(90f, CamaraAnotada.grados, 0.01f);
		// reverse: se aleja la profundidad entera al final
		assertEquals(400f, CamaraAnotada.z, 0.01f);
		assertTrue(terminada[0]);
	}

	@Test
	public void entrarTerminaDeFrenteYSinProfundidad() {
		View vista = new View(contexto);
		ActivitySwitcher.animationInLeft(vista, ventanas);
		assertTrue(vista.getAnimation() instanceof Rotate3dAnimation);
		hastaElFinal(vista);
		// The entering view ends at 0 degrees and 0 depth, facing front.
		assertEquals(0f, CamaraAnotada.grados, 0.01f);
		assertEquals(0f, CamaraAnotada.z, 0.01f);
	}
}
