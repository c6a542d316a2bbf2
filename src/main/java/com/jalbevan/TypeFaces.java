package com.jalbevan;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the app's assets, each created once and then shared, so list rows do not load
 * the font file again on every bind.
 */
public class TypeFaces {

	private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

	public static Typeface get(Context c, String assetPath) {
		synchronized (cache) {
			Typeface fuente = cache.get(assetPath);
			if (fuente == null) {
				fuente = Typeface.createFromAsset(c.getAssets(), assetPath);
				cache.put(assetPath, fuente);
			}
			return fuente;
		}
	}
}
