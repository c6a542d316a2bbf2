package com.jalbevan;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the view about the Y axis from fromDegrees to toDegrees around (centerX, centerY), seen
 * through a Camera. It also moves the view back along Z: by depthZ × time when reverse is true
 * (going away), and by depthZ × (1 − time) when it is false (coming closer).
 */
public class Rotate3dAnimation extends Animation {

	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float depthZ;
	private final boolean reverse;
	private Camera camara;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camara = new Camera();
	}

	@Override
	protected void applyTransformation(float time, Transformation t) {
		float grados = fromDegrees + (toDegrees - fromDegrees) * time;
		Matrix matriz = t.getMatrix();

		camara.save();
		camara.translate(0.0f, 0.0f, depthZ * (reverse ? time : 1.0f - time));
		camara.rotateY(grados);
		camara.getMatrix(matriz);
		camara.restore();

		// Gira alrededor del centro dado y no del origen de la vista
		matriz.preTranslate(-centerX, -centerY);
		matriz.postTranslate(centerX, centerY);
	}
}
