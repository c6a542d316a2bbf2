package com.jalbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrincipalActivityTest {

	@Before
	public void servidor() throws Exception {
		ServidorPrueba.iniciar();
	}

	private PrincipalActivity arrancar() throws Exception {
		PrincipalActivity actividad = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
		ServidorPrueba.esperar(actividad.thread);
		return actividad;
	}

	@Test
	public void arrancaConTituloYMenu() throws Exception {
		PrincipalActivity actividad = arrancar();
		assertEquals("Humor", actividad.getSupportActionBar().getTitle().toString());
		Menu menu = new MenuBuilder(actividad);
		actividad.onCreateOptionsMenu(menu);
		assertTrue(MenuItemCompat.getActionView(menu.findItem(R.id.action_search)) instanceof SearchView);
		assertTrue(MenuItemCompat.getActionProvider(menu.findItem(R.id.action_recommend)) instanceof ShareActionProvider);
	}

	@Test
	public void muestraLosMenusDelServidor() throws Exception {
		PrincipalActivity actividad = arrancar();
		ListView lista = (ListView) actividad.findViewById(R.id.listView1);
		assertEquals(2, lista.getAdapter().getCount());
		View fila = lista.getAdapter().getView(0, null, lista);
		assertEquals("Imágenes", ((TextView) fila.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("1.0", ((TextView) fila.findViewById(R.id.txtVersion)).getText().toString());
		assertEquals(View.GONE, fila.findViewById(R.id.lyNuevas).getVisibility());
	}
}
