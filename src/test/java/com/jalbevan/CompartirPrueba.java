package com.jalbevan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.ShareActionProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * What a person does with a ShareActionProvider: reads the intent that it shares, and picks a
 * target app, which calls the screen's OnShareTargetSelectedListener as the chooser does.
 */
final class CompartirPrueba {

	private CompartirPrueba() {
	}

	static Intent intentCompartido(Context contexto, ShareActionProvider proveedor) throws Exception {
		Field historial = ShareActionProvider.class.getDeclaredField("mShareHistoryFileName");
		historial.setAccessible(true);
		Method modelo = Class.forName("android.support.v7.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
		modelo.setAccessible(true);
		Object elegidor = modelo.invoke(null, contexto, historial.get(proveedor));
		Method intent = elegidor.getClass().getMethod("getIntent");
		intent.setAccessible(true);
		return (Intent) intent.invoke(elegidor);
	}

	static void elegirDestino(ShareActionProvider proveedor, String paquete) throws Exception {
		Field campo = ShareActionProvider.class.getDeclaredField("mOnShareTargetSelectedListener");
		campo.setAccessible(true);
		Intent elegido = new Intent(Intent.ACTION_SEND);
		elegido.setComponent(new ComponentName(paquete, paquete + ".Compartir"));
		((ShareActionProvider.OnShareTargetSelectedListener) campo.get(proveedor)).onShareTargetSelected(proveedor, elegido);
	}
}
