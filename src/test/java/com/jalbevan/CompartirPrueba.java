/*
 * Reflection helpers over appcompat's ShareActionProvider internals. recomendar builds the options
 * menu by hand to get the provider, and elegidor resolves the chooser model that the provider's
 * history file name selects. intentCompartido reads that model's current intent. elegirDestino
 * imitates a user's pick by calling the model's policy with a SEND intent aimed at the given
 * package. The field and method names are appcompat's private members, looked up as strings.
 */
package com.jalbevan;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * What a person does with a ShareActionProvider: reads the intent that its chooser shares, and
 * picks a target app, which the chooser hands to the listener set last for the provider's
 * history file, as appcompat does.
 */
final class CompartirPrueba {

	/**
	 * No instances; every helper is static.
	 */
	private CompartirPrueba() {
	}

	/** The Recomendar provider of the screen's options menu. */
	static ShareActionProvider recomendar(Activity actividad) {
		Menu menu = new MenuBuilder(actividad);
		// Each call builds a new menu and therefore a new provider; what links it to other
		// providers is the chooser model chosen by file name.
		actividad.onCreateOptionsMenu(menu);
		return (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.action_recommend));
	}

	/** The chooser model of the provider's history file, shared by every provider with that name. */
	private static Object elegidor(Context contexto, ShareActionProvider proveedor) throws Exception {
		Field historial = ShareActionProvider.class.getDeclaredField("mShareHistoryFileName");
		historial.setAccessible(true);
		// ActivityChooserModel is not public, so it is loaded by name and its static get is called
		// through reflection.
		Method modelo = Class.forName("android.support.v7.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
		modelo.setAccessible(true);
		// get is static, hence the null receiver.
		return modelo.invoke(null, contexto, historial.get(proveedor));
	}

	static Intent intentCompartido(Context contexto, ShareActionProvider proveedor) throws Exception {
		Object elegidor = elegidor(contexto, proveedor);
		Method intent = elegidor.getClass().getMethod("getIntent");
		intent.setAccessible(true);
		return (Intent) intent.invoke(elegidor);
	}

	static void elegirDestino(ShareActionProvider proveedor, String paquete) throws Exception {
		Field contexto = ShareActionProvider.class.getDeclaredField("mContext");
		contexto.setAccessible(true);
		Object elegidor = elegidor((Context) contexto.get(proveedor), proveedor);
		// The policy is the listener the provider set last; invoking it runs the same code a real
		// pick in the chooser would.
		Field politica = elegidor.getClass().getDeclaredField("mActivityChoserModelPolicy");
		politica.setAccessible(true);
		Method elegir = politica.getType().getMethod("onChooseActivity", elegidor.getClass(), Intent.class);
		elegir.setAccessible(true);
		Intent elegido = new Intent(Intent.ACTION_SEND);
		elegido.setComponent(new ComponentName(paquete, paquete + ".Compartir"));
		// The pick passes the model itself and the chosen SEND intent, in that order.
		elegir.invoke(politica.get(elegidor), elegidor, elegido);
	}
}
