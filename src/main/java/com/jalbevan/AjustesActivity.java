package com.jalbevan;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Settings: push notifications and vibration on ("1") or off ("0"), kept in Configuracion.
 */
public class AjustesActivity extends ActionBarActivity {

	Configuracion config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ajustes_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		config = new Configuracion(getBaseContext());

		CheckBox chkNotificaciones = (CheckBox) findViewById(R.id.chkNotificaciones);
		chkNotificaciones.setChecked(config.getNotificaciones().equals("1"));
		chkNotificaciones.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton boton, boolean marcado) {
				config.setNotificaciones(marcado ? "1" : "0");
			}
		});

		CheckBox chkVibracion = (CheckBox) findViewById(R.id.chkVibracion);
		chkVibracion.setChecked(config.getVibracion().equals("1"));
		chkVibracion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton boton, boolean marcado) {
				config.setVibracion(marcado ? "1" : "0");
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
