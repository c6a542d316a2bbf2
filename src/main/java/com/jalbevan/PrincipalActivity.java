/*
 * Main screen of the app. onCreate styles the title and requests a banner ad. It then starts a
 * worker thread behind a cancelable progress dialog. The worker runs funcionesInicio in order:
 * sync new-image and new-video records into the local database, call GCMRegister.registrarUsuario,
 * compare versions, report the launch, build the menu list and show a server message. Cancelling
 * the dialog, or an interrupt, swaps the list for a retry panel whose button runs the same
 * sequence again. The worker and the UI share the mostrarResultados, thread and dialog fields, and
 * every view change from the worker goes through runOnUiThread.
 */
package com.jalbevan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;

public class PrincipalActivity extends ActionBarActivity{
    private static final int BANNER_AD_HEIGHT = 50;  // 320x50 Banner Ad Height
    private static final int BANNER_AD_WIDTH = 320;  // 320x50 Banner Ad Width
    private static final int IAB_LEADERBOARD_HEIGHT = 90;  // 728x90 Leaderboard Ad Height
    private static final int IAB_LEADERBOARD_WIDTH = 728;  // 728x90 Leaderboard Ad Width
    private static final int MED_BANNER_HEIGHT = 60;  // 480x60 Medium Banner Ad Height
    private static final int MED_BANNER_WIDTH = 480;  // 480x60 Medium Banner Ad Width
	/**
	 * Set in onCreateOptionsMenu and used by onKeyDown to open the overflow submenu, so it stays
	 * null until the options menu has been created.
	 */
	private Menu menu;
	/**
	 * Built on the UI thread once cargarLista has parsed the menu; onResume checks it for null
	 * because the worker may not have finished yet.
	 */
	CustomAdapter adapter;
	/**
	 * Persistent settings shared with the scroll listener (busy flag), onResume (change flags) and
	 * the menu actions (store and social URLs).
	 */
	Configuracion config;
	/**
	 * Always refers to the latest loading dialog; the retry button replaces it, and onDestroy
	 * dismisses whichever one is current.
	 */
	ProgressDialog dialog;
	/**
	 * The current worker; each cancel listener interrupts whatever this field holds at cancel
	 * time, which after a retry is the newest thread.
	 */
	Thread thread;
	/**
	 * Cleared by a cancel so that a worker still running does not show its list; each worker sets
	 * it back to true when it starts.
	 */
	boolean mostrarResultados = true;
    int idNotificacion = 0;
    /**
     * Assigned in pedirPublicidad, which onCreate calls, so onResume, onPause and onDestroy can
     * rely on it being non-null.
     */
    private AdView adView;
	// save default tracker 
	private Tracker mTracker = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // Setting the private sHasPermanentMenuKey flag to false makes the action bar show an
        // overflow button even on devices with a hardware menu key. Any reflection failure is
        // ignored and leaves the default behaviour.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null)
            {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }

        }
        catch(Exception ex) { }
        final String titulo = getTitle().toString();
        float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        SpannableString s = new SpannableString(titulo);
        Typeface font = Typeface.createFromAsset(getAssets(), "Handlee-Regular.ttf");
        // The span covers the whole title, from 0 to its length, and draws it in the asset font;
        // scale is the screen density passed to the span.
        s.setSpan(new CustomTypefaceSpan("", font, scale), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         
        // Update ActionBar to show the SpannableString
        if(getDeviceName().indexOf("LG")!=-1){
        	// On devices whose name contains "LG" and which run API level 16, the plain title is
        	// used instead of the styled one; all other devices get the span.
        	if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN){
        		actionBar.setTitle(titulo);
        	}else{
        		actionBar.setTitle(s);
        	}
        }else{
        	actionBar.setTitle(s);
        }
        // The ad is requested before the list loads, so the banner can appear while the worker is
        // still running.
        this.pedirPublicidad();
        mostrarResultados = true;
        final ListView listView1 = (ListView) findViewById(R.id.listView1);
        listView1.setScrollingCacheEnabled(false);
        config = new Configuracion(getBaseContext());
        // Starts with the scroll flag cleared so the first render is not treated as a fling.
        config.setScrollBusy("0");

        final GCMRegister GCM = new GCMRegister(this);
        
        // The last two flags make the dialog indeterminate and cancelable with the back key.
        // Cancelling stops result display, interrupts the worker at its next sleep point and shows
        // the retry panel.
        dialog = ProgressDialog.show(this, "Cargando",
        		"Espere por favor...", true, true,new DialogInterface.OnCancelListener() {
			@Override 
			public void onCancel(DialogInterface dialog) {
				mostrarResultados = false;
				thread.interrupt();
				PrincipalActivity.this.mostrarReintentar();
			}
        });
        // Touches outside are ignored, so only the back key can cancel the load.
        dialog.setCanceledOnTouchOutside(false);
        // Each worker dismisses its own dialog, so an old one never closes a retry's dialog.
        final ProgressDialog dialogCarga = dialog;
        
        thread = new Thread(new Runnable(){
			public void run(){
				// Reset here because a previous cancel may have left it false.
				mostrarResultados = true;
				funcionesInicio(GCM);
				if ((dialogCarga != null) && dialogCarga.isShowing()) { 
        			dialogCarga.dismiss(); 
        		}
			}
		});
        thread.start();
		RelativeLayout rlyBuscar = (RelativeLayout) findViewById(R.id.rlyBuscar);
		// The search bar layout is always hidden on this screen; the search menu item is hidden as
		// well.
		rlyBuscar.setVisibility(View.GONE);

		Button btnReintentar = (Button) findViewById(R.id.btnReintentar);
		// Retry repeats onCreate's load with a fresh dialog and thread. Both are stored in the
		// fields so a later cancel or onDestroy acts on them.
		btnReintentar.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View arg0) {

		        dialog = ProgressDialog.show(PrincipalActivity.this, "Cargando",
		        		"Espere por favor...", true, true,new DialogInterface.OnCancelListener() {
					@Override 
					public void onCancel(DialogInterface dialog) {
						mostrarResultados = false;
						thread.interrupt();
						PrincipalActivity.this.mostrarReintentar();
					}
		        });
		        dialog.setCanceledOnTouchOutside(false);
		        final ProgressDialog dialogReintento = dialog;
		        
		        thread = new Thread(new Runnable(){
					public void run(){
						mostrarResultados = true;
						funcionesInicio(GCM);
						if ((dialogReintento != null) && dialogReintento.isShowing()) { 
		        			dialogReintento.dismiss(); 
		        		}
					}
				});
		        thread.start();
			}
		});
        
		// Focus is taken by the list so key events reach it after load.
		listView1.setFocusableInTouchMode(true);
		listView1.requestFocus();
		
		LinearLayout.LayoutParams layoutParameter = (LinearLayout.LayoutParams)listView1.getLayoutParams(); 
		// The margins are raw pixels, not dp: 15 on the sides and 25 on top.
		layoutParameter.setMargins(15, 25, 15, 0);
		listView1.setLayoutParams(layoutParameter);
		
		// Three zero ARGB values give a fully transparent gradient, so the 15-pixel divider below
		// acts as empty space between rows.
		int[] colors = {0,0,0};
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT, colors);
		listView1.setDivider(gd);
		listView1.setDividerHeight(15);
		
	}
	
	@Override
	protected void onResume() {
		// The banner is resumed before the activity itself resumes.
		adView.resume();
		super.onResume();
		if(adapter != null){
			// A value of "1" means new items were marked elsewhere. The adapter refreshes its
			// counts and the flag is reset to "0", so each change is applied once. The image flag
			// and the video flag are checked separately and trigger the same refresh.
			if( config.getCambioNuevasPrincipal().equals("1") ){
				adapter.notificarCambioNuevas(null, "");
				config.setCambioNuevasPrincipal("0");
			}
			if( config.getCambioNuevosVideosPrincipal().equals("1") ){
				adapter.notificarCambioNuevas(null, "");
				config.setCambioNuevosVideosPrincipal("0");
			}
		}

	}
		
	@Override
	protected void onPause() {
		adView.pause();
	    super.onPause();
		// Requests a collection as the screen goes to the background; the VM may ignore it.
		System.gc();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		return;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	/**
	 * Runs on the worker thread. It fetches the server's version string and parses both it and the
	 * installed versionName as doubles: for example, installed "1.5" against server "1.6" shows
	 * the update prompt on the UI thread. An empty server value skips the check.
	 */
	private void comprobarVersion(){
		String versionApp = "";
		LlamadasJSON getJson = new LlamadasJSON();
		final String versionServer = getJson.getVersion();
		if(versionServer!=""){
			try {
				// A NameNotFoundException is only logged and leaves versionApp empty, which skips
				// the comparison.
				versionApp = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				
			}
			if(versionApp != ""){
				if( Double.parseDouble(versionApp) < Double.parseDouble(versionServer) ){
					runOnUiThread(new Runnable() {
				        public void run() {

				    	    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    	        @Override
				    	        public void onClick(DialogInterface dialog, int which) {
				    	            switch (which){
				    	            case DialogInterface.BUTTON_POSITIVE:
				    	            	//Yes button clicked
				    	            	try {
				    	            		// Opens the store link from Configuracion, closes the
				    	            		// loading dialog if it is still up and finishes this
				    	            		// activity, so the user returns after updating.
				    	            		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(config.getAPK()));
				    	            		startActivity(browserIntent);	
				    	            		if ((PrincipalActivity.this.dialog != null) && PrincipalActivity.this.dialog.isShowing()) { 
							        			PrincipalActivity.this.dialog.dismiss(); 
							        		}
				    	            		PrincipalActivity.this.finish();
				    	            	} catch (Exception e) {
				    	            		// With no store app to open it, the web link opens instead.
				    	            		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getAPKURL())));
										}
				    	                break;

				    	            // Declining leaves the app running with no further prompt this
				    	            // session.
				    	            case DialogInterface.BUTTON_NEGATIVE:
				    	                //No button clicked
				    	                break;
				    	            }
				    	        }
				    	    };

				    	    AlertDialog.Builder builder = new AlertDialog.Builder(PrincipalActivity.this);
				    	    builder.setMessage("Hay una nueva versión disponible, desea descargarla?").setPositiveButton("SI", dialogClickListener)
				    	        .setNegativeButton("NO", dialogClickListener).show();
				        }
					});

				}
			}
		}
	}
	
	/**
	 * Sends one launch record to the server: the locale's country name in the device language, the
	 * Android ID, the app versionName (empty if lookup fails) and the OS release string. Runs on
	 * the worker thread and returns nothing.
	 */
	private void setIngresoAPP(){

        String pais = getResources().getConfiguration().locale.getDisplayCountry();
        String versionAPP = "";
		try {
			versionAPP = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
        String versionAndroid = "" + android.os.Build.VERSION.RELEASE;
        String androidID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        
		LlamadasJSON setJson = new LlamadasJSON();
		setJson.setIngresoAPP(pais, androidID, versionAPP, versionAndroid);

	}
	
    /**
     * Runs on the worker thread. It fetches the top menu for id "0" and builds one Item per entry,
     * with a count of new images or videos for entries whose nombretabla is "imagenes" or "videos"
     * (others get "0"). The list and scroll listener are then set up on the UI thread. A null
     * response shows the retry panel instead, and the screen is woken in both cases.
     */
    private void cargarLista(){
        LlamadasJSON getJson = new LlamadasJSON();
        final JSONArray menu = getJson.cargarMenu("0");
        if(menu!=null){
            final Item[] item_data = new Item[menu.length()];
            
            for (int i = 0; i < menu.length(); i++) {
            	int numNuevas = 0;

            	// A row that throws JSONException keeps the Item created for it, with only the
            	// fields read before the failure set.
            	try {
					item_data[i] = new Item();
					item_data[i].idItem = menu.getJSONObject(i).getString("idmenu");
	            	item_data[i].icon = menu.getJSONObject(i).getString("imagen");
	            	item_data[i].title	= menu.getJSONObject(i).getString("texto");
	            	item_data[i].version = ""+menu.getJSONObject(i).getString("version_min");
	            	item_data[i].tipoTabla = ""+menu.getJSONObject(i).getString("nombretabla");
	            	if(item_data[i].tipoTabla.equals("imagenes")){
	            		numNuevas = numImagenesNuevas(menu.getJSONObject(i).getString("idmenu"), menu.getJSONObject(i).getString("texto"));
	            	}else if(item_data[i].tipoTabla.equals("videos")){
	            		numNuevas = numVideosNuevos(menu.getJSONObject(i).getString("idmenu"), menu.getJSONObject(i).getString("texto"));
            		}
            	// The count is stored as text, for example 3 becomes "3".
            	item_data[i].nuevas = ""+numNuevas;
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
            runOnUiThread(new Runnable() {
    	    	public void run() {
            		// Checked on the UI thread so a load cancelled after the fetch does not
            		// replace the retry panel with the list.
            		if(mostrarResultados == true){
            			ListView listView1 = (ListView) findViewById(R.id.listView1);
			            listView1.setVisibility(View.VISIBLE);
            			
			            RelativeLayout lybtnReintentar = (RelativeLayout) findViewById(R.id.lybtnReintentar);
    					lybtnReintentar.setVisibility(View.GONE);
            			
			            adapter = new CustomAdapter(PrincipalActivity.this, 0, R.layout.listview_item_row, item_data);
			            // Automatic refresh is turned off; the scroll listener calls
			            // notifyDataSetChanged itself when scrolling settles.
			            adapter.setNotifyOnChange(false);
			            listView1.setAdapter(adapter);
			            
			            
			            listView1.setOnScrollListener(
				                new AbsListView.OnScrollListener() 
				                {
				                @Override
				                public void onScrollStateChanged(AbsListView view, int scrollState) 
				                {
 				                	final int primerElemento = view.getFirstVisiblePosition();
 				                	final int ultimoElemento = view.getLastVisiblePosition();
 				                	final int totalElementos = view.getCount();
				                	// At either end of the list the busy flag is cleared and the
				                	// rows are redrawn whatever the scroll state is. For example,
				                	// with 20 rows and the last visible position 19, a fling still
				                	// resets the flag. Between the ends, fling and touch scrolling
				                	// set "1" and idle sets "0" with a redraw.
				                	if(primerElemento==0 || ultimoElemento==totalElementos-1){
                                        config.setScrollBusy("0");
        				                adapter.notifyDataSetChanged();
				                	}else{
					                    switch (scrollState) 
					                    {
					                        // currently being flung; that is, the user did a quick swipe 
					                        // gesture on the list and then lifted their finger, but the 
					                        // list is still scrolling.
					                        case SCROLL_STATE_FLING:{
					                            config.setScrollBusy("1");
					                            break;
					                        }
					                        // idle; the user isn't doing anything 
					                        case SCROLL_STATE_IDLE: {
					                        	config.setScrollBusy("0");
            					                adapter.notifyDataSetChanged();
					                            break;
					                        }
					                        // the view was touched and now the user is scrolling the list 
					                        // manually.
					                        case SCROLL_STATE_TOUCH_SCROLL: {
					                        	config.setScrollBusy("1");
					                            break;
					                        }
					                    }
				                	}
			                    }
				                @Override
				                public void onScroll(AbsListView v, int first, int cnt, int total) 
				                {
				                }
				                }
			            		);
            		}
            }
          });
        }else{
        	runOnUiThread(new Runnable() {
  	    	public void run() {
        	PrincipalActivity.this.mostrarReintentar();
        		}
        	});
        }
        // Queued after the list or retry update, so the screen is woken once the load outcome is
        // on display.
        runOnUiThread(new Runnable() {
        	public void run() {
        		encenderPantalla();
	    	}
	    });

		
	}
	
	/**
	 * Must run on the UI thread; the worker-side callers post it with runOnUiThread, and the
	 * cancel listener already runs there. It hides the list and shows the ad view and the retry
	 * layout.
	 */
	private void mostrarReintentar() {
        ListView listView1 = (ListView) findViewById(R.id.listView1);
	   	listView1.setVisibility(View.GONE);

        findViewById(R.id.adView).setVisibility(View.VISIBLE);
        
        RelativeLayout lybtnReintentar = (RelativeLayout) findViewById(R.id.lybtnReintentar);
		lybtnReintentar.setVisibility(View.VISIBLE);

	}
	@SuppressWarnings("deprecation")
	private void encenderPantalla() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		  // Turns the screen on at full brightness while the lock is held; ON_AFTER_RELEASE keeps
		  // it on briefly after release, which follows at once.
		  PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
		  | PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Tag");
		    wl.acquire();
		    wl.release();
		
	}
	
	/**
	 * Runs on the worker thread. It fetches a message from the server and, when it is non-empty,
	 * shows it in a custom dialog with a single "Continuar" button that closes it.
	 */
	private void crearMensaje(){
		
        LlamadasJSON getJson = new LlamadasJSON();
        // Concatenating with an empty string makes the value non-null, so equals can be called on
        // it.
        final String mensaje = ""+getJson.getMensaje();
        if(!mensaje.equals("")){
	        runOnUiThread(new Runnable() {
		        public void run() {

					AlertDialog.Builder builder = new AlertDialog.Builder(PrincipalActivity.this);
					builder.setView(getLayoutInflater().inflate(R.layout.dialog_mensaje, null));
					final AlertDialog dialogMensaje = builder.create();
					// Any exception from show is swallowed and the view lookups that follow still
					// run.
					try{
						dialogMensaje.show();
	        		} catch(final Exception e){
					}
					// The dialog's views are looked up only after show, once the inflated layout
					// is installed in the dialog window.
					TextView txtHeader = (TextView) dialogMensaje.findViewById(R.id.txtHeaderDialog);
					txtHeader.setText("Comparte Humor");
			    	Typeface font = Typeface.createFromAsset(getAssets(), "Handlee-Regular.ttf");
					txtHeader.setTextSize(30);
					txtHeader.setTypeface(font,Typeface.BOLD);


					TextView txtMensajeDialog = (TextView) dialogMensaje.findViewById(R.id.txtMensajeDialog);
					txtMensajeDialog.setTextSize(18);
					txtMensajeDialog.setTypeface(font,Typeface.NORMAL);
					txtMensajeDialog.setText(mensaje);

					LinearLayout lyBotones = (LinearLayout) dialogMensaje.findViewById(R.id.lyBotones);
 	    		    	       
					final Button b = new Button(PrincipalActivity.this);
					b.setText("Continuar");
	    		        	
	    		   	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
	    	               LinearLayout.LayoutParams.MATCH_PARENT, 
	    	               LinearLayout.LayoutParams.WRAP_CONTENT);
	    	            layoutParams.setMargins(0, 0, 0, 0);
	    	        	b.setLayoutParams(layoutParams);
	    	        	b.setBackgroundColor(Color.parseColor("#4A86B5"));
	    	    	        b.setTextColor(Color.WHITE);
	    	    	        b.setTextSize(14);
	    	    	        b.setTypeface(Typeface.SANS_SERIF,Typeface.BOLD);
	    	            b.setOnClickListener(new View.OnClickListener() {
	    	                @Override
	    	                public void onClick(View arg0) {
	    	                	dialogMensaje.cancel();
	    	                }
	    	            });
	    	            // Darkens the colour while pressed and restores it on release. Returning
	    	            // false lets the click listener still fire.
	    	            b.setOnTouchListener(new View.OnTouchListener() {
	    	                @Override
	    	                public boolean onTouch(View arg0, MotionEvent me) {
	    	                	if(me.getAction()==MotionEvent.ACTION_DOWN){
	    	    	        		b.setBackgroundColor(Color.parseColor("#6BC1FF"));
	    	                	}else if(me.getAction()==MotionEvent.ACTION_UP){
	    	    	        		b.setBackgroundColor(Color.parseColor("#4A86B5"));
	    	                	}
	    	                    return false;
	    	                }
	    	            });
	    	            lyBotones.addView(b);
 		    	       
		    	    }
	    	});
        }
	}
	
	
	/**
	 * Syncs new-image records. With no stored sync date, it only saves the server's current date
	 * as the starting point. Otherwise it fetches changes since the stored date: action "1"
	 * inserts a record and "-1" deletes one, and any other action is ignored. Each success stores
	 * that row's fechaactual as the new sync date, so a failed row does not advance the date.
	 */
	private void cargarImagenesNuevas(){

		DBAdapter dbcomprobar = new DBAdapter(getBaseContext());
		String fecha = dbcomprobar.getImagenesNuevasFechaActualizacion();
		// Each step opens its own DBAdapter and closes it at once, so no connection is kept
		// between the steps.
		dbcomprobar.close();
		if(!fecha.equals("")){

			String idImagenNueva;
			String idMenuNueva;
			String fechaNueva;
			String fechaActualNueva;
			String accion;
			boolean insertOK;
	
			LlamadasJSON getJson = new LlamadasJSON();
			JSONArray imagenesNuevas = getJson.cargarImagenesNuevas(fecha);
			if(imagenesNuevas != null){
				for (int i = 0; i < imagenesNuevas.length(); i++) {
	    			try {

	    				// All five fields are read before the DBAdapter is created, so a malformed
	    				// row throws and is skipped without opening the database.
	    				idImagenNueva = imagenesNuevas.getJSONObject(i).getString("idimagen");
	    				idMenuNueva = imagenesNuevas.getJSONObject(i).getString("idmenu");
	    				fechaNueva = imagenesNuevas.getJSONObject(i).getString("fecha");
	    				fechaActualNueva = imagenesNuevas.getJSONObject(i).getString("fechaactual");
	    				accion = imagenesNuevas.getJSONObject(i).getString("accion");
	    				DBAdapter dbinsertarimagennueva = new DBAdapter(getBaseContext());
	    				if(accion.equals("1")){
		    				insertOK = dbinsertarimagennueva.insertImagenesNuevas(idImagenNueva, idMenuNueva, fechaNueva);
		    				if(insertOK){
			    				dbinsertarimagennueva.insertFechaImagenesNuevas(fechaActualNueva);	
		    				}
	    				}else if(accion.equals("-1")){
	    					insertOK = dbinsertarimagennueva.eliminarImagenNuevaSinNotificar(idImagenNueva);
	    					if(insertOK){
	    						dbinsertarimagennueva.insertFechaImagenesNuevas(fechaActualNueva);
	    					}
	    				}
	    				dbinsertarimagennueva.close();

	    				
	    			} catch (JSONException e) {
	    			}
				}
			}
		}else{

	        LlamadasJSON getJson = new LlamadasJSON();
	        String fechaServidor = getJson.getFechaServidor();
	        // Both null and an empty string leave the sync date unset, so the next run takes this
	        // branch again.
	        if(fechaServidor != null){
		        if(!fechaServidor.equals("")){
					DBAdapter dbinsertarfecha = new DBAdapter(getBaseContext());
					dbinsertarfecha.insertFechaImagenesNuevas(fechaServidor);
					dbinsertarfecha.close();
		        }
	        }
		}

	}
	
	/**
	 * Same sync as cargarImagenesNuevas, applied to the video tables and the "idvideo" field, with
	 * its own stored sync date.
	 */
	private void cargarVideosNuevos(){

		DBAdapter dbcomprobar = new DBAdapter(getBaseContext());
		String fecha = dbcomprobar.getVideosNuevosFechaActualizacion();
		dbcomprobar.close();
		if(!fecha.equals("")){

			String idVideoNuevo;
			String idMenuNuevo;
			String fechaNuevo;
			String fechaActualNuevo;
			String accion;
			boolean insertOK;
	
			LlamadasJSON getJson = new LlamadasJSON();
			JSONArray videosNuevos = getJson.cargarVideosNuevos(fecha);
			if(videosNuevos != null){
				for (int i = 0; i < videosNuevos.length(); i++) {
	    			try {

	    				idVideoNuevo = videosNuevos.getJSONObject(i).getString("idvideo");
	    				idMenuNuevo = videosNuevos.getJSONObject(i).getString("idmenu");
	    				fechaNuevo = videosNuevos.getJSONObject(i).getString("fecha");
	    				fechaActualNuevo = videosNuevos.getJSONObject(i).getString("fechaactual");
	    				accion = videosNuevos.getJSONObject(i).getString("accion");
	    				DBAdapter dbinsertarvideonuevo = new DBAdapter(getBaseContext());
	    				if(accion.equals("1")){
		    				insertOK = dbinsertarvideonuevo.insertVideosNuevos(idVideoNuevo, idMenuNuevo, fechaNuevo);
		    				if(insertOK){
			    				dbinsertarvideonuevo.insertFechaVideosNuevos(fechaActualNuevo);	
		    				}
	    				}else if(accion.equals("-1")){
	    					insertOK = dbinsertarvideonuevo.eliminarVideoNuevoSinNotificar(idVideoNuevo);
	    					if(insertOK){
	    						dbinsertarvideonuevo.insertFechaVideosNuevos(fechaActualNuevo);
	    					}
	    				}
	    				dbinsertarvideonuevo.close();

	    				
	    			} catch (JSONException e) {
	    			}
				}
			}
		}else{

	        LlamadasJSON getJson = new LlamadasJSON();
	        String fechaServidor = getJson.getFechaServidor();
	        if(fechaServidor != null){
		        if(!fechaServidor.equals("")){
					DBAdapter dbinsertarfecha = new DBAdapter(getBaseContext());
					dbinsertarfecha.insertFechaVideosNuevos(fechaServidor);
					dbinsertarfecha.close();
		        }
	        }
		}

	}
	
	/**
	 * Opens the database, reads the count for this menu id and title, closes it and unboxes the
	 * Integer into the int result.
	 */
	private int numImagenesNuevas(String idMenu, String textoMenu){
		DBAdapter dbcomprobar = new DBAdapter(getBaseContext());
		Integer numImagenesNuevas = dbcomprobar.getNumImagenesNuevas(idMenu,textoMenu);
		dbcomprobar.close();
		return numImagenesNuevas;
	}

	private int numVideosNuevos(String idMenu, String textoMenu){
		DBAdapter dbcomprobar = new DBAdapter(getBaseContext());
		Integer numVideosNuevos = dbcomprobar.getNumVideosNuevos(idMenu,textoMenu);
		dbcomprobar.close();
		return numVideosNuevos;
	}
	
	/**
	 * The worker's fixed sequence. The syncs come before cargarLista, so its counts include the
	 * records just fetched. Each one-millisecond sleep is a point where an interrupt from the
	 * cancel listener takes effect: steps already running finish, the rest are skipped, and the
	 * retry panel is shown.
	 */
	private void funcionesInicio(GCMRegister GCM){
		try {

			Thread.sleep(1);
			cargarImagenesNuevas();
			Thread.sleep(1);
			cargarVideosNuevos();
			Thread.sleep(1);
			GCM.registrarUsuario();
	    	Thread.sleep(1);
	        comprobarVersion();
	    	Thread.sleep(1);
	        setIngresoAPP();
	    	Thread.sleep(1);
	    	cargarLista();
	    	Thread.sleep(1);
	        crearMensaje();
	    	Thread.sleep(1);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			runOnUiThread(new Runnable() {
	    	    	public void run() {
	    	    		PrincipalActivity.this.mostrarReintentar();
	    	    	}
	    	    });
		}
	}
    
    @Override
    public void onStart() {
        super.onStart();
        // Reports the visible period of this screen to the analytics library; onStop reports the
        // matching stop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    
    @Override
    public void onDestroy() {
    	// Frees the banner. A loading dialog still showing is dismissed so it does not outlive the
    	// activity's window.
    	adView.destroy();
    	super.onDestroy();
        if ((dialog != null) && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Keeps a reference for onKeyDown. The search item is hidden here and all other listed
    	// items are made visible.
    	getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        this.menu = menu;
         
        MenuItem itemSearch = menu.findItem(R.id.action_search);
        itemSearch.setVisible(false);
        MenuItem itemMenu = menu.findItem(R.id.action_menu);
        itemMenu.setVisible(true);
        MenuItem itemSettings = menu.findItem(R.id.action_settings);
        itemSettings.setVisible(true);
        MenuItem itemRecommend = menu.findItem(R.id.action_recommend);
        itemRecommend.setVisible(true);
        MenuItem itemUploadImagen = menu.findItem(R.id.action_enviar_imagen);
        itemUploadImagen.setVisible(true);
        MenuItem itemValoraLaApp = menu.findItem(R.id.action_valora_la_app);
        itemValoraLaApp.setVisible(true);
        MenuItem itemFacebook = menu.findItem(R.id.action_facebook);
        itemFacebook.setVisible(true);
        MenuItem itemTwitter = menu.findItem(R.id.action_twitter);
        itemTwitter.setVisible(true);
        MenuItem itemYoutube = menu.findItem(R.id.action_youtube);
        itemYoutube.setVisible(true);
        MenuItem itemContactar = menu.findItem(R.id.action_contactar);
        itemContactar.setVisible(true);
        
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint("Buscar");

        // The listener leaves submit and text changes to default handling by returning false; a
        // non-empty query currently does nothing.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
             
            @Override
            public boolean onQueryTextChange(String newText) {
            	if(newText.length()!=0){
            		
            	}
                return false;
            }
        });
        
        MenuItem actionItem = menu.findItem(R.id.action_recommend);
        ShareActionProvider actionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(actionItem);
             
        // Plain-text share invite with a fixed subject and body; the provider lists the apps that
        // can handle it.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Comparte Humor para tu móvil");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Oye,\n\nAcabo de descargar Comparte Humor en mi Android.\n\nEs una aplicación de humor para los smartphones que permite visualizar y compartir todo tipo de contenido de humor, como imágenes, videos...\n\nObtenlo ahora de\n\n http://play.google.com/store/apps/details?id=com.jalbevan \n\ny Comparte Humor con tus amigos.");
        actionProvider.setShareIntent(shareIntent);
        actionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider actionProvider, Intent intent) {
                // When a share target is picked, its package name and the Android ID are sent to
                // the server on a separate thread, so the network call stays off the UI thread.
                final String app = ""+intent.getComponent().getPackageName();
            	final String androidID = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        		Thread thread = new Thread(new Runnable(){
        			public void run(){
        				LlamadasJSON getJson = new LlamadasJSON();
        				getJson.incrementarRecomendada(androidID,app);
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
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // Each handled item returns true to consume the press; search and recommend return
            // true without extra action because their action views handle them.
            case R.id.action_settings:
                Intent intentAjustes = new Intent(this, AjustesActivity.class);
            	startActivity(intentAjustes);
                return true;
            case R.id.action_search:
            	return true;
            case R.id.action_recommend:
            	return true;
            case R.id.action_enviar_imagen:
                Intent intentUpload = new Intent(this, UploadActivity.class);
            	startActivity(intentUpload);
            	return true;
            case R.id.action_valora_la_app:
     	        // Tries the store URI first; if no app can handle it, opens the web URL from
     	        // Configuracion instead.
     	        Uri uri = Uri.parse(config.getAPK());
    	        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
    	        try {
    	            startActivity(goToMarket);
    	        } catch (ActivityNotFoundException e) {
    	            startActivity(new Intent(Intent.ACTION_VIEW,
    	              Uri.parse(config.getAPKURL())));
    	        }
            	return true;
            case R.id.action_facebook:
            	try {
            	    // getPackageInfo throws when the named package is not installed. The catch
            	    // then opens the web URL rather than the app-specific URI, and this same check
            	    // is used for the next two items.
            	    getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getFacebook())).addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(config.getFacebookUrl()));
                    startActivity(intent);
                }
            	return true;
            case R.id.action_twitter:

            	try {
            	    getApplicationContext().getPackageManager().getPackageInfo("com.twitter.android", 0);
            	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getTwitter())).addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));

                 } catch (Exception e) {
                     Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(config.getTwitterURL()));
                     startActivity(intent);
                 }
            	return true;	
            case R.id.action_youtube:
            	try {
            	    getApplicationContext().getPackageManager().getPackageInfo("com.google.android.youtube", 0);
            	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getYoutube())).addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
                } catch (Exception e) {
            		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getYoutubeURL())));
                }
            	return true;
            case R.id.action_contactar:
                Intent intentContactar = new Intent(this, ContactarActivity.class);
            	startActivity(intentContactar);
               return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // The hardware menu key opens the action_menu submenu instead of the default panel; other
        // keys fall through to the default handling.
        switch(keycode) {
            case KeyEvent.KEYCODE_MENU:
            	menu.performIdentifierAction(R.id.action_menu, 0);
            	return true;
        }

        return super.onKeyDown(keycode, e);
    }
    
    /**
     * Avoids repeating the maker when the model already begins with it. For example, maker
     * "samsung" with model "GT-I9300" gives "Samsung GT-I9300", while a model that starts with the
     * maker's exact text is returned capitalised on its own.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Null or empty gives ""; otherwise only the first character is upper-cased, for example "lge"
     * becomes "Lge".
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
    
    /** Check if the device's width can fit an ad of a given size **/
    protected boolean canFit(int adWidth) {
        // Converts the dp width to pixels with the screen density: 480 dp at density 1.5 is 720
        // pixels, which fits a screen 720 or more pixels wide.
        int adWidthPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, adWidth, getResources().getDisplayMetrics());
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels >= adWidthPx;
      }

      /**
       * The ad container stays hidden until an ad loads and is hidden again on failure. The
       * emulator and one fixed device id are registered as test devices.
       */
      private void pedirPublicidad (){
          LinearLayout lyAdview = (LinearLayout) findViewById(R.id.lyAdview);
          lyAdview.setVisibility(View.GONE);
          adView = (AdView) this.findViewById(R.id.adView);
          AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("177162C18E4C34B0D17027ECABC60190").build();
          adView.loadAd(adRequest);
        
          adView.setAdListener(new AdListener() {
              @Override
              public void onAdLoaded() 
              {
                  LinearLayout lyAdview = (LinearLayout) findViewById(R.id.lyAdview);
                  String mediacion = adView.getMediationAdapterClassName();
                  if(mediacion != null){
                	  // Only when the mediation adapter's class name contains this text is the
                	  // container resized to a fixed banner height.
                	  if(mediacion.contains("millennial")){
                		  fixSizeAds();
                	  }
                  }
                  lyAdview.setVisibility(View.VISIBLE);
              }

              @Override
              public void onAdFailedToLoad(int errorcode) 
              {
                  LinearLayout lyAdview = (LinearLayout) findViewById(R.id.lyAdview);
                  lyAdview.setVisibility(View.GONE);
              }
          });


      }

     private void fixSizeAds() {
    	   // Size the ad container for the largest banner that fits the screen width.
          int adHeight = BANNER_AD_HEIGHT;
          if (canFit(IAB_LEADERBOARD_WIDTH)) {
            // Device has enough screen width to fit a 728x90 ad.
            adHeight = IAB_LEADERBOARD_HEIGHT;
          } else if (canFit(MED_BANNER_WIDTH)) {
            // Device has enough screen width to fit a 480x60 ad.
        	  adHeight = MED_BANNER_HEIGHT;
          }
          // For example, on a screen 1080 pixels wide at density 2.0, 728 dp needs 1456 pixels and
          // does not fit, but 480 dp needs 960 and does, so the height becomes 60 dp, which is 120
          // pixels.
          DisplayMetrics mDisplayMetrics = new DisplayMetrics();
          getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        	float density = mDisplayMetrics.density;
          // Uses the screen density, not the user's font size setting. At 2.0, a 90 dp height
          // becomes 180 pixels.
          adHeight = (int) (adHeight * density);
          LinearLayout lyAdview = (LinearLayout) findViewById(R.id.lyAdview);
        	LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, adHeight);
        	// The container fills the width and bottom-aligns the ad within the computed height.
        	mParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        	lyAdview.setLayoutParams(mParams);
        	lyAdview.setGravity(Gravity.BOTTOM);
      }
}
