/*
 * Checks that AjustesActivity stores checkbox changes persistently: clicks on one instance show up
 * in a freshly built instance, and Configuracion reads the stored values as the strings "1" and
 * "0".
 */
package com.jalbevan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AjustesActivityTest {

	@Test
	public void unCambioSigueEnUnaNuevaPantalla() {
		AjustesActivity ajustes = Robolectric.buildActivity(AjustesActivity.class).setup().get();
		CheckBox notificaciones = (CheckBox) ajustes.findViewById(R.id.chkNotificaciones);
		// Notifications start checked, so the click turns them off.
		assertTrue(notificaciones.isChecked());
		notificaciones.performClick();
		((CheckBox) ajustes.findViewById(R.id.chkVibracion)).performClick();

		// This second instance only has the stored values to go on, so its checkbox states prove
		// that the changes outlived the first screen.
		AjustesActivity otra = Robolectric.buildActivity(AjustesActivity.class).setup().get();
		assertFalse(((CheckBox) otra.findViewById(R.id.chkNotificaciones)).isChecked());
		assertFalse(((CheckBox) otra.findViewById(R.id.chkVibracion)).isChecked());

		((CheckBox) otra.findViewById(R.id.chkVibracion)).performClick();
		assertTrue(new Configuracion(otra).getVibracion().equals("1"));
		assertTrue(new Configuracion(otra).getNotificaciones().equals("0"));
	}
}
