/*
 * Runs 3D flip transitions on a view. Each public in/out, left/right method passes a fixed start
 * and end angle to apply3DRotation; the overloads without a listener pass null. apply3DRotation
 * pivots around the centre of the default display, builds a Rotate3dAnimation with DEPTH and
 * DURATION, and can report completion through AnimationFinishedListener. In-animations turn from
 * ±90 to 0 with inverse false; out-animations turn from 0 to ±90 with inverse true.
 */
package com.jalbevan;

import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

public class ActivitySwitcher {

	private static final float DEPTH = 400.0f;
	private static final int DURATION = 400;

	public static void animationInLeft(View view,
                                       WindowManager windowManager) {
		animationInLeft(view, windowManager, null);
	}

	public static void animationInRight(View view,
                                        WindowManager windowManager) {
		animationInRight(view, windowManager, null);
	}

	public static void animationInLeft(View view,
                                       WindowManager windowManager,
                                       AnimationFinishedListener animationFinishedListener) {
		// Starts edge-on at 90 degrees and turns to 0, so the view ends flat and facing the
		// viewer.
		apply3DRotation(90, 0, false, view, windowManager, animationFinishedListener);
	}

	public static void animationInRight(View view,
                                        WindowManager windowManager,
                                        AnimationFinishedListener animationFinishedListener) {
		apply3DRotation(-90, 0, false, view, windowManager, animationFinishedListener);
	}

	public static void animationOutLeft(View view,
                                        WindowManager windowManager) {
		animationOutLeft(view, windowManager, null);
	}

	public static void animationOutRight(View view,
                                         WindowManager windowManager) {
		animationOutRight(view, windowManager, null);
	}

	public static void animationOutLeft(View view,
                                        WindowManager windowManager,
                                        AnimationFinishedListener animationFinishedListener) {
		// Ends at -90, mirroring animationOutRight's 90, so the view leaves edge-on toward the
		// other side.
		apply3DRotation(0, -90, true, view, windowManager, animationFinishedListener);
	}

	public static void animationOutRight(View view,
                                         WindowManager windowManager,
                                         AnimationFinishedListener animationFinishedListener) {
		apply3DRotation(0, 90, true, view, windowManager, animationFinishedListener);
	}

	private static void apply3DRotation(float from, float to, boolean inverse,
                                        View view,
                                        WindowManager windowManager,
                                        AnimationFinishedListener animationFinishedListener) {
		Display display = windowManager.getDefaultDisplay();
		// The pivot comes from the display size, not the view size: a 1080x1920 display gives a
		// pivot of (540, 960), which is the view's centre only when the view fills the screen.
		final float centerX = display.getWidth() / 2f;
		final float centerY = display.getHeight() / 2f;
		Rotate3dAnimation rotation =
				new Rotate3dAnimation(
						from, to, centerX, centerY, DEPTH, inverse
				);

		rotation.reset();
		rotation.setDuration(DURATION);
		// Keeps the final transform, so an out-animation leaves the view edge-on instead of
		// snapping back to flat.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// The listener is attached only when one is given, so the overloads that pass null get no
		// callback.
		if (animationFinishedListener != null) {
			rotation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animationFinishedListener.onAnimationFinished();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
		// Drops any earlier animation on the view, including a held end state, before the new
		// rotation starts.
		view.clearAnimation();
		view.startAnimation(rotation);
	}

	public interface AnimationFinishedListener {
		public void onAnimationFinished();
	}
}
