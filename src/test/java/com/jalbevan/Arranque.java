/*
 * Resolves the launcher activity class by name from the package manager's launch intent and builds
 * it against the local server. It then waits for the activity's loading thread, and either reports
 * the retry button or prints each row's title and new-item count as the adapter renders them.
 */
package com.jalbevan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command, not part of the test run: starts the server replacement from
 * stubs/, points the app at it, and starts the app under Robolectric as Android does (the
 * manifest's application, then the launcher activity). Once the start-up work is done it prints
 * what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		System.out.println("Servidor: " + ServidorPrueba.iniciar().getUrl());
		// The launch intent comes from the manifest's launcher entry, so the class started here
		// follows the manifest rather than being fixed in code.
		Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.jalbevan");
		Activity actividad = Robolectric.buildActivity(Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class), lanzador)
				.setup().get();
		// The cast expects the launcher to be PrincipalActivity; waiting on its thread means the
		// list is filled before it is read.
		ServidorPrueba.esperar(((PrincipalActivity) actividad).thread);

		System.out.println("Título: " + actividad.getTitle());
		// A visible retry layout means the load failed, so no list is printed.
		if (actividad.findViewById(R.id.lybtnReintentar).getVisibility() == View.VISIBLE) {
			System.out.println("Sin conexión con el servidor: botón Reintentar");
			return;
		}
		ListView lista = (ListView) actividad.findViewById(R.id.listView1);
		ListAdapter adaptador = lista.getAdapter();
		for (int i = 0; i < adaptador.getCount(); i++) {
			// Passing a null convertView makes the adapter build a fresh row for each position.
			View fila = adaptador.getView(i, null, lista);
			System.out.println("- " + ((TextView) fila.findViewById(R.id.txtTitle)).getText()
					+ " (nuevas: " + ((TextView) fila.findViewById(R.id.txtNuevas)).getText() + ")");
		}
	}
}
