/*
 * Shows one menu level as a list of categories. onCreate reads idMenu, textoMenu and tipoTabla
 * from the launching intent or from saved state, then starts a background thread that runs
 * cargarLista under a cancelable progress dialog. It also titles the action bar with the menu text
 * in an asset font. cargarLista fetches the entries through LlamadasJSON, counts each entry's new
 * images or videos in the local database, then on the UI thread either installs a CustomAdapter or
 * shows the retry panel, whose button reruns the same load. The loader thread and the dialog's
 * cancel handler share the mostrarResultados flag and the thread field, and the UI step shows
 * results only while mostrarResultados is still true.
 */
package com.jalbevan;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.ShareActionProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoriasActivity extends ActionBarActivity {
	/**
	 * Created on the UI thread once a load succeeds and replaced on each successful reload; it
	 * stays null until then, which is why onResume checks it before notifying.
	 */
	CustomAdapter adapter;
	/**
	 * The inflated options menu, kept from onCreateOptionsMenu so that onResume can collapse the
	 * search view and onKeyDown can open the action_menu item.
	 */
	private Menu menu;
	private AdView adView;

	/**
	 * Ad slot sizes in dp, as width and height pairs; fixSizeAds tries the widest pair that fits
	 * the screen and uses its height.
	 */
	private static final int BANNER_AD_WIDTH = 320;
	private static final int BANNER_AD_HEIGHT = 50;
	private static final int IAB_LEADERBOARD_WIDTH = 728;
	private static final int IAB_LEADERBOARD_HEIGHT = 90;
	private static final int MED_BANNER_WIDTH = 480;
	private static final int MED_BANNER_HEIGHT = 60;

	/**
	 * Settings store: this class reads and writes the scroll-busy flag and the two change flags
	 * checked in onResume, and reads the store and social links from it.
	 */
	Configuracion config;
	String idMenu;
	String textoMenu = "";
	String tipoTabla = "";
	/**
	 * Written by the loader thread and by the dialog cancel handlers on the UI thread; the UI step
	 * of cargarLista shows results only while it is true.
	 */
	boolean mostrarResultados = true;
	/**
	 * The current loader. The cancel handlers interrupt whichever thread this holds, and the retry
	 * button replaces it with a new one.
	 */
	Thread thread;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ListView listView1 = (ListView) findViewById(R.id.listView1);
		listView1.setScrollingCacheEnabled(false);

		ActionBar actionBar = getSupportActionBar();

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Reflection clears the platform's cached hardware-menu-key flag so the action bar shows
		// its overflow button even on devices with a physical menu key; any failure, such as the
		// field not existing, is ignored and the default behaviour stays.
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
		}

		// Runs before the list loads; the ad container stays hidden until an ad arrives.
		pedirPublicidad();

		mostrarResultados = true;

		this.config = new Configuracion(getBaseContext());
		// Starts each visit with the scroll-busy flag cleared, since the scroll listener only
		// changes it once the list is shown.
		this.config.setScrollBusy("0");

        // A fresh launch takes the three values from the intent extras, with all three null if
        // there are no extras; a recreated activity takes them from the bundle written by
        // onSaveInstanceState.
        if(savedInstanceState == null){
            Bundle extras = getIntent().getExtras();
            if(extras == null){
                idMenu= null;
                textoMenu= null;
                tipoTabla= null;
            } else{
                idMenu= extras.getString("idMenu");
                textoMenu= extras.getString("textoMenu");
                tipoTabla= extras.getString("tipoTabla");
            }
        } else{
            idMenu= (String) savedInstanceState.getSerializable("idMenu");
            textoMenu= (String) savedInstanceState.getSerializable("textoMenu");
			tipoTabla= (String) savedInstanceState.getSerializable("tipoTabla");
        }

		// Indeterminate, and cancelable by Back but not by outside touches. Cancelling hides
		// results from a load still running, interrupts the loader and shows the retry panel at
		// once.
		final ProgressDialog dialog = ProgressDialog.show(CategoriasActivity.this, "Cargando", "Espere por favor...", true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mostrarResultados = false;
				thread.interrupt();

				mostrarReintentar();
			}
		});
		dialog.setCanceledOnTouchOutside(false);

		// The one-millisecond sleeps are where an interrupt takes effect: if cancel interrupts
		// during cargarLista, the second sleep throws, the dismiss is skipped and the retry panel
		// is posted again on the UI thread.
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mostrarResultados = true;

					Thread.sleep(1);
					cargarLista();
					Thread.sleep(1);

					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();

					runOnUiThread(new Runnable() {
						public void run() {
							mostrarReintentar();
						}
					});
				}
			}
		});
		thread.start();

		// The title is the menu text with the Handlee asset font applied over its full length
		// through CustomTypefaceSpan, which also receives the screen density.
		String titulo = textoMenu;
		float scale = getApplicationContext().getResources().getDisplayMetrics().density;
		SpannableString s = new SpannableString(titulo);
		Typeface font = Typeface.createFromAsset(getAssets(), "Handlee-Regular.ttf");
		s.setSpan(new CustomTypefaceSpan("", font, scale), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Devices whose name contains the checked substring and that run API 16 get the plain text
		// as title; every other device gets the styled span.
		if (getDeviceName().indexOf("LG") != -1) {
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
				actionBar.setTitle(titulo);
			} else {
				actionBar.setTitle(s);
			}
		} else {
			actionBar.setTitle(s);
		}

		// Retry repeats the initial load with a new dialog and a new thread stored in the thread
		// field, so a later cancel acts on the current attempt.
		Button btnReintentar = (Button) findViewById(R.id.btnReintentar);
		btnReintentar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ProgressDialog dialog = ProgressDialog.show(CategoriasActivity.this, "Cargando", "Espere por favor...", true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mostrarResultados = false;
						thread.interrupt();

						mostrarReintentar();
					}
				});
				dialog.setCanceledOnTouchOutside(false);

				thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							mostrarResultados = true;

							Thread.sleep(1);

							cargarLista();

							Thread.sleep(1);

							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();

							runOnUiThread(new Runnable() {
								public void run() {
									mostrarReintentar();
								}
							});
						}
					}
				});
				thread.start();
			}
		});

		listView1.setFocusableInTouchMode(true);
		listView1.requestFocus();
		// Margins are in pixels; the divider height of zero leaves no visible line between rows.
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) listView1.getLayoutParams();
		param.setMargins(18, 10, 18, 0);
		listView1.setLayoutParams(param);
		int[] colors = new int[3];
		listView1.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
		listView1.setDividerHeight(0);
	}

	/**
	 * Swaps the list for the retry panel and makes the ad view visible. It touches views, so
	 * callers off the UI thread post it through runOnUiThread.
	 */
	private void mostrarReintentar() {
		ListView listView1 = (ListView) findViewById(R.id.listView1);
		listView1.setVisibility(View.GONE);
		findViewById(R.id.adView).setVisibility(View.VISIBLE);

		RelativeLayout lybtnReintentar = (RelativeLayout) findViewById(R.id.lybtnReintentar);
		lybtnReintentar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		// The ad view is resumed before the activity, the reverse of onPause, where it is paused
		// first.
		adView.resume();

		super.onResume();

		// Either change flag set to "1" makes the adapter refresh through
		// notificarCambioNuevas(null, "") and resets that flag to "0", so each change is applied
		// once; with no adapter yet, the flags are left for a later resume.
		if (adapter != null) {
			if (this.config.getCambioNuevasCategorias().equals("1")) {
				adapter.notificarCambioNuevas(null, "");
				this.config.setCambioNuevasCategorias("0");
			}
			if (this.config.getCambioNuevosVideosCategorias().equals("1")) {
				adapter.notificarCambioNuevas(null, "");
				this.config.setCambioNuevosVideosCategorias("0");
			}
		}

		// Returning from a search or another screen leaves the search view collapsed and without
		// focus.
		if (menu != null) {
			MenuItem searchItem = menu.findItem(R.id.action_search);
			SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
			MenuItemCompat.getActionView(searchItem).clearFocus();
			MenuItemCompat.collapseActionView(searchItem);
			searchView.setIconified(true);
		}
	}

	@Override
	protected void onPause() {
		adView.pause();

		super.onPause();
		// Only a hint to the runtime to collect garbage; it may do nothing.
		System.gc();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the three menu values under the keys read back in onCreate and
        // onRestoreInstanceState; Strings are Serializable, so reading them with getSerializable
        // and a cast works.
        super.onSaveInstanceState(outState);
        outState.putString("idMenu", idMenu);
        outState.putString("textoMenu", textoMenu);
		outState.putString("tipoTabla", tipoTabla);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        idMenu = (String) savedInstanceState.getSerializable("idMenu");
        textoMenu = (String) savedInstanceState.getSerializable("textoMenu");
		tipoTabla= (String) savedInstanceState.getSerializable("tipoTabla");
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Runs on the loader thread: the network call and the database counts happen here, and every
	 * view change is posted to the UI thread. A null array from cargarMenu leads to the retry
	 * panel, and in both cases the screen is woken at the end.
	 */
	private void cargarLista() {
		LlamadasJSON getJson = new LlamadasJSON();
		JSONArray menu = getJson.cargarMenu(idMenu);

		final Item[] item_data;

		if (menu != null) {
			// One Item per JSON entry. If a read throws JSONException, that slot keeps an Item
			// whose remaining fields were not set, and the loop goes on with the next entry.
			item_data = new Item[menu.length()];

			for (int i = 0; i < menu.length(); i++) {

				try {
					int numNuevas = 0;

					item_data[i] = new Item();
					item_data[i].idItem = menu.getJSONObject(i).getString("idmenu");
					item_data[i].icon = menu.getJSONObject(i).getString("imagen");
					item_data[i].title = menu.getJSONObject(i).getString("texto");
					// nuevas starts as "0"; only the "imagenes" and "videos" table types replace
					// it with a count from the database, and any other type keeps 0. For example,
					// a videos entry whose count returns 3 ends with nuevas "3".
					item_data[i].nuevas = numNuevas + "";
					item_data[i].tipoTabla = tipoTabla + "";

					if (item_data[i].tipoTabla.equals("imagenes")) {
						numNuevas = numImagenesNuevas(menu.getJSONObject(i).getString("idmenu"), menu.getJSONObject(i).getString("texto"));
					} else if (item_data[i].tipoTabla.equals("videos")) {
						numNuevas = numVideosNuevos(menu.getJSONObject(i).getString("idmenu"), menu.getJSONObject(i).getString("texto"));
					}

					item_data[i].nuevas = numNuevas + "";
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			runOnUiThread(new Runnable() {
				public void run() {
					// Checked when the posted step runs on the UI thread, so a load cancelled
					// after its data arrived leaves the retry panel in place.
					if (mostrarResultados) {
						ListView listView1 = (ListView) findViewById(R.id.listView1);
						listView1.setVisibility(View.VISIBLE);

						RelativeLayout lybtnReintentar = (RelativeLayout) findViewById(R.id.lybtnReintentar);
						lybtnReintentar.setVisibility(View.GONE);

						adapter = new CustomAdapter(CategoriasActivity.this, 1, R.layout.listview_item_row, item_data);
						// The adapter does not refresh itself on changes; the scroll listener and
						// onResume call it explicitly.
						adapter.setNotifyOnChange(false);
						listView1.setAdapter(adapter);

						listView1.setOnScrollListener(new AbsListView.OnScrollListener() {
							@Override
							public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
								// do nothing
							}

							@Override
							public void onScrollStateChanged(AbsListView view, int scrollState) {
								// At either end of the list the flag is cleared and the rows
								// refreshed, whatever the scroll state. Elsewhere, touch scrolling
								// and flinging set it to "1", and only the idle state clears it
								// and refreshes. For example, with 20 rows and positions 5 to 12
								// visible, a fling keeps "1" until the list settles.
								int primerElemento = view.getFirstVisiblePosition();
								int ultimoElemento = view.getLastVisiblePosition();
								int totalElementos = view.getCount();

								if (primerElemento == 0 || ultimoElemento == (totalElementos - 1)) {
									config.setScrollBusy("0");
									adapter.notifyDataSetChanged();
								} else {
									switch (scrollState) {
									case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
										config.setScrollBusy("0");
										adapter.notifyDataSetChanged();
										break;
									case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
										config.setScrollBusy("1");
										break;
									case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
										config.setScrollBusy("1");
										break;
									default:
									}
								}
							}
						});
					}
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					mostrarReintentar();
				}
			});
		}

		runOnUiThread(new Runnable() {
			public void run() {
				encenderPantalla();
			}
		});
	}

	/**
	 * Posted after every load, successful or not, so the screen lights up when loading ends.
	 */
	private void encenderPantalla() {
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK turns the screen on, and ON_AFTER_RELEASE keeps it on a little longer
		// once released, which happens at once.
		PowerManager.WakeLock wl = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), "My Tag");
		wl.acquire();
		wl.release();
	}

	/**
	 * Opens a database helper for one count and closes it before returning; the Integer result is
	 * unboxed to int. Called once per image entry from the loader thread.
	 */
	private int numImagenesNuevas(String idMenu, String textoMenu) {
		DBAdapter db = new DBAdapter(getBaseContext());
		Integer numImagenesNuevas = db.getNumImagenesNuevas(idMenu, textoMenu);
		db.close();
		return numImagenesNuevas;
	}

	/**
	 * Same pattern as numImagenesNuevas, for video entries.
	 */
	private int numVideosNuevos(String idMenu, String textoMenu) {
		DBAdapter db = new DBAdapter(getBaseContext());
		Integer numVideosNuevos = db.getNumVideosNuevos(idMenu, textoMenu);
		db.close();
		return numVideosNuevos;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Report the activity start to Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Stop the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Keeps the menu in a field and makes every listed item visible, then wires the search view
	 * and the share provider.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_activity_actions, menu);

		this.menu = menu;

		menu.findItem(R.id.action_search).setVisible(true);
		menu.findItem(R.id.action_menu).setVisible(true);
		menu.findItem(R.id.action_settings).setVisible(true);
		menu.findItem(R.id.action_recommend).setVisible(true);
		menu.findItem(R.id.action_enviar_imagen).setVisible(true);
		menu.findItem(R.id.action_valora_la_app).setVisible(true);
		menu.findItem(R.id.action_facebook).setVisible(true);
		menu.findItem(R.id.action_twitter).setVisible(true);
		menu.findItem(R.id.action_youtube).setVisible(true);
		menu.findItem(R.id.action_contactar).setVisible(true);

		final MenuItem searchItem = menu.findItem(R.id.action_search);
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setQueryHint("Buscar");

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {
				if (newText.length() == 0) {
				}
				return false;
			}

			// Clears and collapses the search view and hides the keyboard, then opens
			// ImagenesActivity or VideosActivity with the query in "buscar"; for any other table
			// type nothing is started.
			public boolean onQueryTextSubmit(String query) {
				// buscar en la tabla actual y visualizar los resultados
				searchView.setQuery("", false);
				MenuItemCompat.getActionView(searchItem).clearFocus();
				MenuItemCompat.collapseActionView(searchItem);
				searchView.setIconified(true);

				InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

				if (tipoTabla.equals("imagenes")) {
					final Intent intentImagenes = new Intent(getBaseContext(), ImagenesActivity.class);
					intentImagenes.putExtra("buscar", query.toString());
					intentImagenes.putExtra("tipoTabla", tipoTabla);
					startActivity(intentImagenes);
				} else if (tipoTabla.equals("videos")) {
					final Intent intentVideos = new Intent(getBaseContext(), VideosActivity.class);
					intentVideos.putExtra("buscar", query.toString());
					intentVideos.putExtra("tipoTabla", tipoTabla);
					startActivity(intentVideos);
				}

				return false;
			}
		});

		// The share provider sends a fixed recommendation text. Picking a target reports the
		// device ANDROID_ID and the target's package name through LlamadasJSON on a separate
		// thread, which keeps the call off the UI thread.
		MenuItem actionItem = menu.findItem(R.id.action_recommend);
		ShareActionProvider actionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(actionItem);

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Comparte Humor para tu móvil");
		shareIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						"Oye,\n\nAcabo de descargar Comparte Humor en mi Android.\n\nEs una aplicación de humor para los smartphones que permite visualizar y compartir todo tipo de contenido de humor, como imágenes, videos...\n\nObtenlo ahora de\n\n http://play.google.com/store/apps/details?id=com.jalbevan \n\ny Comparte Humor con tus amigos.");

		actionProvider.setShareIntent(shareIntent);
		actionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
			public boolean onShareTargetSelected(ShareActionProvider actionProvider, Intent intent) {
				final String app = intent.getComponent().getPackageName() + "";
				final String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

				final Thread thread = new Thread(new Runnable() {
					public void run() {
						LlamadasJSON getJson = new LlamadasJSON();
						getJson.incrementarRecomendada(androidID, app);
					}
				});
				thread.start();

				return false;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// true marks the item as handled; only unknown ids fall through to the superclass result.
		boolean status = true;

		switch (item.getItemId()) {
		case R.id.action_settings:
			final Intent intentAjustes = new Intent(this, AjustesActivity.class);
			startActivity(intentAjustes);
			break;
		case R.id.action_search:
			break;
		case R.id.action_enviar_imagen:
			final Intent intentUpload = new Intent(this, UploadActivity.class);
			startActivity(intentUpload);
			break;
		case R.id.action_valora_la_app:
			// Tries the store URI first and falls back to the web address when no activity can
			// open it.
			Uri uri = Uri.parse(config.getAPK());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(config.getAPKURL()));
				startActivity(intent);
			}
			break;
		case R.id.action_facebook:
			// getPackageInfo throws when the app is not installed; the broad catch then opens the
			// web URL instead, as it also does if starting the app link fails.
			try {
				getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0); // Checks
																										// if
																										// FB
																										// is
																										// even
																										// installed.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getFacebook())).addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)); // Trys
																																				// to
																																				// make
																																				// intent
																																				// with
																																				// FB's
																																				// URI
			} catch (Exception e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getFacebookUrl())));
			}
			break;
		case R.id.action_twitter:
			try {
				getApplicationContext().getPackageManager().getPackageInfo("com.twitter.android", 0); // Checks
																										// if
																										// twitter
																										// is
																										// installed
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getTwitter())).addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
			} catch (Exception e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getTwitterURL())));
			}
			break;
		case R.id.action_youtube:
			try {
				getApplicationContext().getPackageManager().getPackageInfo("com.google.android.youtube", 0); // Checks
																												// if
																												// youtube
																												// is
																												// installed
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getYoutube())).addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
			} catch (Exception e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getYoutubeURL())));
			}
			break;
		case R.id.action_contactar:
			final Intent intentContactar = new Intent(this, ContactarActivity.class);
			startActivity(intentContactar);
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			status = super.onOptionsItemSelected(item);
		}

		return status;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		boolean status = true;

		switch (keycode) {
		// The hardware menu key opens the action_menu item of the menu saved in
		// onCreateOptionsMenu; every other key keeps its default handling.
		case KeyEvent.KEYCODE_MENU:
			menu.performIdentifierAction(R.id.action_menu, 0);
			break;
		default:
			status = super.onKeyDown(keycode, e);
		}

		return status;
	}

	@Override
	public void onDestroy() {
		// Releases the ad view before the activity is torn down.
		adView.destroy();
		super.onDestroy();
	}

	/**
	 * Builds a display name without repeating the manufacturer: "samsung" with model "GT-I9300"
	 * gives "Samsung GT-I9300", while a model that already starts with the manufacturer is
	 * returned alone, capitalized.
	 */
	public String getDeviceName() {
		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Upper-cases only the first character: "samsung" becomes "Samsung", a string that already
	 * starts upper-case is returned as is, and null or empty gives the empty string.
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Converts the dp width to pixels with the display density and compares it with the screen
	 * width; for example, 728 dp at density 2.0 needs 1456 px.
	 */
	protected boolean canFit(int adWidth) {
		int adWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, getResources().getDisplayMetrics());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return metrics.widthPixels >= adWidthPx;
	}

	/**
	 * The container is hidden before the request; onAdLoaded shows it and onAdFailedToLoad keeps
	 * it hidden. The builder registers the emulator and one fixed id as test devices.
	 */
	private void pedirPublicidad() {
		LinearLayout lyAdview = (LinearLayout) findViewById(R.id.lyAdview);
		lyAdview.setVisibility(View.GONE);

		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
									.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
									.addTestDevice("177162C18E4C34B0D17027ECABC60190")
				.build();
		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				final LinearLayout lyAdview = (LinearLayout) findViewById(R.id.lyAdview);

				String mediacion = adView.getMediationAdapterClassName();

				// The container is resized only for ads served through an adapter whose class name
				// contains "millennial"; other ads keep the layout as inflated.
				if (mediacion != null && mediacion.contains("millennial")) {
					fixSizeAds();
				}

				lyAdview.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorcode) {
				final LinearLayout lyAdview = (LinearLayout) findViewById(R.id.lyAdview);
				lyAdview.setVisibility(View.GONE);
			}
		});
	}

	private void fixSizeAds() {
		// Picks the tallest slot whose width fits. On a 1080 px wide screen at density 3.0, 728 dp
		// needs 2184 px and fails, and 480 dp needs 1440 px and fails too, so the 50 dp banner
		// height stays.
		int placementHeight = BANNER_AD_HEIGHT;
		if (canFit(IAB_LEADERBOARD_WIDTH)) {
			placementHeight = IAB_LEADERBOARD_HEIGHT;
		} else if (canFit(MED_BANNER_WIDTH)) {
			placementHeight = MED_BANNER_HEIGHT;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float scaleHeight = metrics.density;
		// The compound assignment truncates back to int. For example, 90 × 1.5 density gives
		// 135 px.
		placementHeight *= scaleHeight;

		LinearLayout lyAdview = (LinearLayout) findViewById(R.id.lyAdview);
		// The container spans the full width at the computed pixel height and keeps the ad at the
		// bottom centre.
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, placementHeight);
		lparams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		lyAdview.setLayoutParams(lparams);
		lyAdview.setGravity(Gravity.BOTTOM);
	}
}
