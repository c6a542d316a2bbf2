package com.jalbevan;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that draws and measures with its own Typeface instead of a family name. The
 * action-bar titles use it with the bundled font, at TAMANO_DP density-independent pixels:
 * callers pass the display density as scale.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

	private static final float TAMANO_DP = 20f;

	private final Typeface newType;
	private final float scale;

	public CustomTypefaceSpan(String family, Typeface type, float scale) {
		super(family);
		this.newType = type;
		this.scale = scale;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		aplicar(ds);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		aplicar(paint);
	}

	private void aplicar(Paint paint) {
		paint.setTypeface(newType);
		paint.setTextSize(TAMANO_DP * scale);
	}
}
