package com.jalbevan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Plays the tapped video of a grid and pages through the others (VideosItems, rows of [idvideo,
 * video URL]) by swipe or by buttons, wrapping at the ends. Each video shown is marked seen, and
 * the share action sends its URL. The video counterpart of ImagenActivity.
 */
public class VideoActivity extends ActionBarActivity {

	private static final int SWIPE_MIN_DISTANCE = 120;

	String idVideo;
	String urlVideo = "";
	ImagenesItems vidItems;
	String textoMenu = "";
	private Menu menu;
	private AdView adView;
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_activity);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		pedirPublicidad();

		Bundle datos = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
		if (datos != null) {
			idVideo = datos.getString("idVideo");
			textoMenu = datos.getString("textoMenu");
			vidItems = (ImagenesItems) datos.get("VideosItems");
		}

		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setMediaController(new MediaController(this));
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float dx = e2.getX() - e1.getX();
				if (Math.abs(dx) > SWIPE_MIN_DISTANCE && Math.abs(dx) > Math.abs(e2.getY() - e1.getY())) {
					// El dedo hacia la izquierda pasa al siguiente
					cargarVideo(dx < 0 ? 1 : -1);
					return true;
				}
				return false;
			}
		});
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		findViewById(R.id.btnAnterior).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cargarVideo(-1);
			}
		});
		findViewById(R.id.btnSiguiente).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cargarVideo(1);
			}
		});

		cargarVideo(0);
	}

	/**
	 * desplazamiento is an offset from the current video: 0 plays it, 1 the next and -1 the
	 * previous, wrapping at the ends. A video that is not in the list loads nothing.
	 */
	void cargarVideo(int desplazamiento) {
		if (vidItems == null) {
			return;
		}
		String[][] filas = vidItems.getStrings();
		int total = vidItems.getLength();
		for (int i = 0; i < filas.length; i++) {
			if (filas[i][0].equals(idVideo)) {
				int destino = ((i + desplazamiento) % total + total) % total;
				idVideo = filas[destino][0];
				urlVideo = filas[destino][1];

				if (textoMenu == null) {
					textoMenu = "";
				}
				SpannableString titulo = new SpannableString("(" + (destino + 1) + "/" + total + ") " + textoMenu);
				titulo.setSpan(new CustomTypefaceSpan("", TypeFaces.get(this, "Handlee-Regular.ttf"),
						getResources().getDisplayMetrics().density), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				getSupportActionBar().setTitle(titulo);

				VideoView videoView = (VideoView) findViewById(R.id.videoView);
				videoView.setVideoURI(Uri.parse(urlVideo));
				videoView.start();

				DBAdapter db = new DBAdapter(getBaseContext());
				db.eliminarVideoNuevo(idVideo);
				db.close();

				if (menu != null) {
					ShareActionProvider actionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.action_share));
					actionProvider.setShareIntent(crearIntentCompartir());
				}
				return;
			}
		}
	}

	private Intent crearIntentCompartir() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, urlVideo);
		return shareIntent;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("idVideo", idVideo);
		outState.putParcelable("VideosItems", vidItems);
		outState.putString("textoMenu", textoMenu);
	}

	@Override
	protected void onResume() {
		adView.resume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		adView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_share_actions, menu);
		this.menu = menu;
		menu.findItem(R.id.action_search).setVisible(false);
		menu.findItem(R.id.action_menu).setVisible(false);
		menu.findItem(R.id.action_recommend).setVisible(false);

		ShareActionProvider actionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.action_share));
		// A history file of its own, so that the screens' Recomendar keeps its intent and listener.
		actionProvider.setShareHistoryFileName("compartir_video.xml");
		actionProvider.setShareIntent(crearIntentCompartir());
		actionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
			@Override
			public boolean onShareTargetSelected(ShareActionProvider actionProvider, Intent intent) {
				// The share is counted off the UI thread, for the video shown when it was chosen.
				final String video = idVideo;
				final String app = intent.getComponent().getPackageName();
				final String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				new Thread(new Runnable() {
					@Override
					public void run() {
						new LlamadasJSON().incrementarVideoCompartido(video, app, androidID);
					}
				}).start();
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.action_share:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void pedirPublicidad() {
		// The ad row stays hidden until an ad loads.
		findViewById(R.id.lyAdview).setVisibility(View.GONE);
		adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				findViewById(R.id.lyAdview).setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				findViewById(R.id.lyAdview).setVisibility(View.GONE);
			}
		});
	}
}
