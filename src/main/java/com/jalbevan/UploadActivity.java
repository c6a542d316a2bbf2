package com.jalbevan;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Send a picture: the user picks an image, sees it, and sends it. Sending adds it to
 * Configuracion's upload list and hands it to UploadService, which uploads it in the background.
 */
public class UploadActivity extends ActionBarActivity {

	static final int ELEGIR_IMAGEN = 1;

	Configuracion config;
	String picturePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		config = new Configuracion(getBaseContext());

		findViewById(R.id.btnElegirImagen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent elegir = new Intent(Intent.ACTION_GET_CONTENT);
				elegir.setType("image/*");
				startActivityForResult(elegir, ELEGIR_IMAGEN);
			}
		});

		findViewById(R.id.btnEnviarImagen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enviarImagen();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ELEGIR_IMAGEN && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				picturePath = copiarImagen(data.getData());
				((ImageView) findViewById(R.id.imgUpload)).setImageBitmap(BitmapFactory.decodeFile(picturePath));
				findViewById(R.id.btnEnviarImagen).setVisibility(View.VISIBLE);
			} catch (IOException e) {
				Toast.makeText(this, "No se pudo leer la imagen", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The picked content may not be a file the service can read later, so it is copied into the
	 * app's cache folder first. Returns the copy's path.
	 */
	private String copiarImagen(Uri uri) throws IOException {
		String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
		File copia = new File(getCacheDir(), "imagen_" + System.currentTimeMillis() + "." + (extension != null ? extension : "jpg"));
		InputStream in = getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("Sin contenido: " + uri);
		}
		try {
			OutputStream out = new FileOutputStream(copia);
			try {
				byte[] buffer = new byte[8192];
				int leidos;
				while ((leidos = in.read(buffer)) != -1) {
					out.write(buffer, 0, leidos);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return copia.getPath();
	}

	private void enviarImagen() {
		String idNotificacion = String.valueOf((int) (System.currentTimeMillis() % Integer.MAX_VALUE));

		Item item = new Item();
		item.idItem = idNotificacion;
		item.icon = picturePath;
		List<Item> pendientes = config.getUploadList();
		List<Item> lista = pendientes == null ? new ArrayList<Item>() : new ArrayList<Item>(pendientes);
		lista.add(item);
		config.setUploadList(lista);

		Intent servicio = new Intent(this, UploadService.class);
		servicio.putExtra("picturePath", picturePath);
		servicio.putExtra("idNotificacion", idNotificacion);
		startService(servicio);

		Toast.makeText(this, "Enviando imagen...", Toast.LENGTH_SHORT).show();
		finish();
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
