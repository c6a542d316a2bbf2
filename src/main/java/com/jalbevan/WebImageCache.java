/*
 * Keeps downloaded bitmaps keyed by URL in two tiers: an access-ordered map whose summed byte
 * counts are held under a budget, and PNG files in a cache subfolder named from the SHA-1 of the
 * URL. get looks in memory first, then decodes the file and promotes it into memory. put stores in
 * memory before writing the file, and remove clears both tiers. The running total ocupado must
 * always match the map's contents, so every insert and removal goes through code that adjusts it.
 */
package com.jalbevan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Downloaded bitmaps by URL: in memory, bounded by size, dropping the least recently used ones to
 * make room, and as a PNG copy under the app's cache folder, so every instance (the adapters' and
 * the download tasks') finds what another one stored. Methods are synchronized because download
 * tasks run on several threads.
 */
public class WebImageCache {

	private static final String CARPETA = "web_image_cache";

	/**
	 * The third argument, true, makes iteration follow access order, so both get and put move an
	 * entry to the end and eviction walks from the least recently used.
	 */
	private final LinkedHashMap<String, Bitmap> memoria = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
	private final long maximo;
	/**
	 * Sum of getByteCount over every bitmap in memoria, kept in step by guardarEnMemoria and
	 * remove.
	 */
	private long ocupado = 0;
	private final File carpeta;

	public WebImageCache(Context context) {
		// The budget is one eighth of the heap limit; for example, a 256 MB limit allows 32 MB of
		// bitmaps.
		this(context, Runtime.getRuntime().maxMemory() / 8);
	}

	/**
	 * Package-private, and takes the byte budget directly instead of deriving it from the heap.
	 */
	WebImageCache(Context context, long maximoBytes) {
		this.maximo = maximoBytes;
		this.carpeta = new File(context.getCacheDir(), CARPETA);
		// Creates the folder if it is absent, because createTempFile in put needs it to exist.
		carpeta.mkdirs();
	}

	public synchronized Bitmap get(String url) {
		Bitmap bitmap = memoria.get(url);
		if (bitmap == null) {
			File archivo = archivo(url);
			if (archivo.exists()) {
				// decodeFile returns null for an unreadable file; in that case nothing is cached
				// and get returns null.
				bitmap = BitmapFactory.decodeFile(archivo.getPath());
				if (bitmap != null) {
					// A disk hit is promoted with dejar false, so loading it may evict other
					// bitmaps.
					guardarEnMemoria(url, bitmap, false);
				}
			}
		}
		return bitmap;
	}

	/**
	 * With dejar true (the viewer's full-size images) no other bitmap is dropped to make room.
	 */
	public synchronized void put(String url, Bitmap bitmap, boolean dejar) {
		guardarEnMemoria(url, bitmap, dejar);
		// Written aside and then renamed, so another instance never reads a half-written copy
		File temporal = null;
		try {
			// The temporary file is made in the same folder, so the rename stays within one
			// directory.
			temporal = File.createTempFile("copia", ".tmp", carpeta);
			OutputStream out = new FileOutputStream(temporal);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			// The memory entry is already set at this point, whether or not this disk copy lands.
			temporal.renameTo(archivo(url));
		} catch (IOException e) {
			// On an I/O failure the partial temporary file is deleted and the bitmap stays only in
			// memory.
			if (temporal != null) {
				temporal.delete();
			}
		}
	}

	public synchronized void remove(String url) {
		// For a URL not held in memory, ocupado is unchanged, and deleting a missing file does
		// nothing.
		Bitmap bitmap = memoria.remove(url);
		if (bitmap != null) {
			ocupado -= bitmap.getByteCount();
		}
		archivo(url).delete();
	}

	private void guardarEnMemoria(String url, Bitmap bitmap, boolean dejar) {
		// Replacing a URL subtracts the old size so it is not counted twice; a 40000-byte bitmap
		// over a 30000-byte one raises ocupado by 10000.
		Bitmap anterior = memoria.put(url, bitmap);
		if (anterior != null) {
			ocupado -= anterior.getByteCount();
		}
		ocupado += bitmap.getByteCount();
		if (!dejar) {
			// The access order puts the least recently used first and the new bitmap last.
			Iterator<Map.Entry<String, Bitmap>> it = memoria.entrySet().iterator();
			// Evicts until under budget and skips the new URL; with maximo 100, A 60 and B 30
			// held, putting C 50 gives 140, drops A to reach 80, and keeps B and C.
			while (ocupado > maximo && it.hasNext()) {
				Map.Entry<String, Bitmap> entrada = it.next();
				if (!entrada.getKey().equals(url)) {
					ocupado -= entrada.getValue().getByteCount();
					it.remove();
				}
			}
		}
	}

	/**
	 * Names the file with the hex of the URL's SHA-1 digest plus .png, so every instance maps a
	 * URL to the same file.
	 */
	private File archivo(String url) {
		try {
			byte[] resumen = MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8"));
			return new File(carpeta, MCrypt.bytesToHex(resumen) + ".png");
		} catch (Exception e) {
			// If the digest or encoding is unavailable, the name falls back to the hex of
			// String.hashCode.
			return new File(carpeta, Integer.toHexString(url.hashCode()) + ".png");
		}
	}
}
