/*
 * Shows a grid of images for one menu category or for a text search, each under two tabs:
 * "ULTIMAS" (latest) and "MAS COMPARTIDAS" (most shared). onCreate decides between category mode
 * (idMenu set) and search mode (idMenu null, buscar set), then starts the first load. Each load
 * method shows a cancellable progress dialog and fetches a JSONArray through LlamadasJSON on a
 * background thread. It marks rows whose ids the local database lists as new, then posts the
 * finished Item array to the UI thread, which sets the title, builds a CustomAdapter and installs
 * a scroll listener. The fields thread, mostrarResultados and tabSelected are shared by the
 * loaders, the cancel handlers, the retry button and the search box.
 */
package com.jalbevan;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activity behind the image grid. It is started with extras idMenu, textoMenu, tipoTabla and
 * optionally buscar, and it also hosts ads, the search box, the share action and the links in the
 * overflow menu.
 */
public class ImagenesActivity extends ActionBarActivity{
	
	/**
	 * Adapter made by the most recent successful load. It is replaced on each load and stays null
	 * until one finishes, which is why onResume checks it.
	 */
	CustomAdapter adapter;
	/**
	 * Category id sent to the server. A null value means search mode. The search loaders set it to
	 * null after a result arrives, so later tab switches and retries keep using search.
	 */
	String idMenu;
	/**
	 * Search text. It is read from the extras only when idMenu is null, and it is overwritten when
	 * the user submits a query from the action bar.
	 */
	String buscar;
	/**
	 * Text used as the action-bar title and stored in each Item. The value "TODAS", in any letter
	 * case, makes the category loaders request id "-1" instead of idMenu.
	 */
	String textoMenu = "";
	String tipoTabla = "";
	
	/**
	 * Shared settings object. This activity writes the scroll-busy flag to it, and reads and
	 * clears the new-images flag in onResume.
	 */
	Configuracion config;
	
    public static WebImageCache webImageCache;
    
    /**
     * Most recently started loader thread. A cancel handler interrupts whichever thread is stored
     * here, so each new load replaces the reference before it starts.
     */
    Thread thread;
    
    /**
     * Ad placement sizes in dp, in width/height pairs. fixSizeAds picks the tallest height whose
     * width fits on the screen.
     */
    private static final int BANNER_AD_WIDTH = 320;
    private static final int BANNER_AD_HEIGHT = 50;
    private static final int MED_BANNER_WIDTH = 480;
    private static final int MED_BANNER_HEIGHT = 60;
    private static final int IAB_LEADERBOARD_WIDTH = 728;
    private static final int IAB_LEADERBOARD_HEIGHT = 90;
    
    /**
     * Index of the visible tab: 0 for latest, 1 for most shared. Retry and search submit use it to
     * choose which loader to call again.
     */
    int tabSelected=0;
    
    /**
     * Set to false by a cancelled progress dialog, so that results from a thread that has already
     * reached its UI post are not shown. Each loader thread sets it back to true when it starts.
     */
    boolean mostrarResultados=true;
    
    
    
	private AdView adView;
	private Menu menu;
	
	/**
	 * Builds the screen and starts the first load. Setting up the ad, reading the extras or saved
	 * state, and attaching the tabs, the retry button and the styled title all happen here, in
	 * that order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.imagenes_activity);
		
		//Crear actionbar
		ActionBar actionBar=getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// Clears the private ViewConfiguration flag for a hardware menu key through reflection, so
		// the action bar shows its overflow button even on devices that have that key. If the
		// field does not exist, the exception is swallowed and the default behaviour stays.
		try {
		    ViewConfiguration config = ViewConfiguration.get(this);
		    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		    if (menuKeyField != null) {
		        menuKeyField.setAccessible(true);
		        menuKeyField.setBoolean(config, false);
		        
		    }
		} catch (Exception ex) {
			//Nothing to do
		}
		
		//Pedir publicidad
		pedirPublicidad();

		// Allows the first load's results to be displayed. A cancelled dialog is the only thing
		// that sets this to false.
		mostrarResultados=true;
		
		//Desactivar caché de scroll de la gridview
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setScrollingCacheEnabled(false);
		
		//Configuración
		config = new Configuracion(this.getBaseContext());
		// Starts in the not-busy state, "0". The scroll listener switches it to "1" while the grid
		// is being dragged or flung.
		config.setScrollBusy("0");
		// On a fresh start the values come from the launching intent. After recreation they come
		// from the bundle written in onSaveInstanceState.
		if (savedInstanceState == null) {
			
			Bundle extras = getIntent().getExtras();
			if(extras == null) {
				idMenu= null;
				buscar = null;
				textoMenu = null;
				tipoTabla = null;
			} else {
				idMenu= extras.getString("idMenu");
				textoMenu= extras.getString("textoMenu");
				// Only a launch without a category reads buscar. A missing textoMenu falls back to
				// the search text, so a search shows its query as the title.
				if (idMenu==null)
					buscar = extras.getString("buscar");
				if (textoMenu==null)
					textoMenu = extras.getString("buscar");
				tipoTabla = extras.getString("tipoTabla");
			}
		} else {
			idMenu= (String) savedInstanceState.getSerializable("idMenu");
			textoMenu = (String) savedInstanceState.getSerializable("textoMenu");
			if (idMenu==null)
				buscar = (String) savedInstanceState.getSerializable("buscar");
			if (textoMenu==null)
				textoMenu = (String) savedInstanceState.getSerializable("textoMenu");
			tipoTabla = (String) savedInstanceState.getSerializable("tipoTabla");
		}
		
		// The first load passes setLogMenu "1". The tab listener later passes "0" when the latest
		// tab is reselected.
		if (idMenu!=null){
			cargarImagenesUltimas(idMenu,"1");
		}
		else{
			cargarImagenesBuscarUltimas(buscar);
		}
		
		TabHost mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        
        setupTab(mTabHost,new TextView(this), "ULTIMAS","tab1");
        setupTab(mTabHost,new TextView(this), "MAS COMPARTIDAS","tab2");
        
        // The tab bar is hidden while it is set up. Switching to tab 1 and back to tab 0 happens
        // before the change listener is attached, so it triggers no load and leaves the latest tab
        // selected, matching the load already started above.
        mTabHost.setVisibility(View.GONE);
      
        mTabHost.setCurrentTab(1);
        mTabHost.setCurrentTab(0);
        

        mTabHost.setVisibility(View.VISIBLE);
        
        // Tab ids have the form "tabN". For example, "tab2" becomes "2" after "tab" is removed,
        // which parses to 2 and selects the most-shared loader with tabSelected = 1.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
            	
                switch(Integer.parseInt(tabId.replace("tab", ""))) {
                    case 1: // TAB 1
                    	
                    	tabSelected = 0;
                    	
                    	// Category mode uses idMenu, and search mode uses the stored buscar text.
                    	if (idMenu!=null) 
        					cargarImagenesUltimas(idMenu,"0");
        				else
        					cargarImagenesBuscarUltimas(buscar);
                    	
                    	break;

                    case 2: // TAB 2
                    	
                    	tabSelected = 1;
                    	
                    	if (idMenu!=null) 
        					cargarImagenesMasCompartidas(idMenu);
        				else
        					cargarImagenesBuscarMasCompartidas(buscar);
                    	
                    	break;
                }
            }
        });
        
        Button btnReintentar = (Button) findViewById(R.id.btnReintentar);
        btnReintentar.setOnClickListener(new View.OnClickListener() {
			
			// Retry re-runs the loader for the current tab and mode. Each loader opens its own
			// cancellable progress dialog, and this outer dialog is closed as soon as the loads
			// have been started.
			@Override
			public void onClick(View arg0) {
				
				// Show a progress dialog while the loads are started
				final ProgressDialog dialog = ProgressDialog.show(ImagenesActivity.this, "Cargando", "Espere por favor...", true);
				dialog.setCanceledOnTouchOutside(false);
				
				if (idMenu!=null){
            		
            		if (tabSelected==1)
            			cargarImagenesMasCompartidas(idMenu);
            		else
            			cargarImagenesUltimas(idMenu,"0");
            	} 
            	else{
            		
            		if (tabSelected==1)
            			cargarImagenesBuscarMasCompartidas(buscar);
            		else
            			cargarImagenesBuscarUltimas(buscar);
            		
            	}
            	
            	if (dialog != null && dialog.isShowing()) {
                	dialog.dismiss();
                }
				
			}
		});
        
        //Tipo de letra
    	String titulo = textoMenu;
    	
    	// The title is drawn in the bundled Handlee font through CustomTypefaceSpan, which is
    	// given the screen density as its scale.
    	float scale = getApplicationContext().getResources().getDisplayMetrics().density;
    	
    	SpannableString s = new SpannableString(titulo);
		Typeface font = Typeface.createFromAsset(getAssets(), "Handlee-Regular.ttf");
		s.setSpan(new CustomTypefaceSpan("", font,scale), 0, s.length(),
		        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		//Poner el título en la actionbar
       	if (getDeviceName().indexOf("LG")!=-1){
       		// On devices whose name contains "LG" and that run exactly API 16, the plain unstyled
       		// title is used. All other devices get the styled span.
       		if (Build.VERSION.SDK_INT==Build.VERSION_CODES.JELLY_BEAN)
       			actionBar.setTitle(titulo);
            else
            	actionBar.setTitle(s);
       	}
       	else
       		actionBar.setTitle(s);
		
		
	}
	
	/**
	 * The ad is resumed before the rest of the resume work.
	 */
	@Override
    protected void onResume() {
		
		adView.resume();
        super.onResume();
        
        GridView gridView = (GridView) findViewById(R.id.gridview);
        // Repaints every visible grid cell with opaque grey (ARGB 0xFF585858).
        for (int i = 0; i < gridView.getChildCount(); i++) {
        	gridView.getChildAt(i).setBackgroundColor(0xFF585858);
        }
        
        if (adapter!=null){
        	// When the new-images flag is "1", the adapter is told about it: search mode uses id
        	// "-1" and text "todas". The flag is then reset to "0", so this runs once for each
        	// time the flag is set.
        	if (config.getCambioNuevasImagenes().equals("1")){
            	if (idMenu!=null)
            		adapter.notificarCambioNuevas(idMenu,textoMenu);
            	else
            		adapter.notificarCambioNuevas("-1","todas");
            	
            	config.setCambioNuevasImagenes("0");
            }
        }
        
        // The search box is collapsed and unfocused when the user returns. menu stays null until
        // onCreateOptionsMenu has run.
        if (menu!=null){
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
        
        // Asks the VM for a garbage collection after the ad is paused. This is only a hint to the
        // runtime.
        System.gc();
	}

	@Override
	public void onBackPressed() {
	    super.onBackPressed();       
	}
	
	/**
	 * Saves the four mode fields, so that a recreated activity reloads the same category or
	 * search.
	 */
	@Override 
	protected void onSaveInstanceState(Bundle savedInstanceState) { 
	    super.onSaveInstanceState(savedInstanceState); 
	    savedInstanceState.putString("idMenu", idMenu);
	    savedInstanceState.putString("buscar", buscar);
	    savedInstanceState.putString("textoMenu", textoMenu);
	    savedInstanceState.putString("tipoTabla", tipoTabla);
	}
	
	/**
	 * Restores the same keys that onSaveInstanceState wrote. A plain String put with putString can
	 * be read back with getSerializable and cast, because String is Serializable.
	 */
	@Override 
	protected void onRestoreInstanceState(Bundle savedInstanceState){ 
	    super.onRestoreInstanceState(savedInstanceState); 
	    idMenu= (String) savedInstanceState.getSerializable("idMenu");
	    if (idMenu==null)
	    	buscar = (String) savedInstanceState.getSerializable("buscar");
	    textoMenu = (String) savedInstanceState.getSerializable("textoMenu");
       if (textoMenu==null)
       	textoMenu = (String) savedInstanceState.getSerializable("textoMenu");
       tipoTabla = (String) savedInstanceState.getSerializable("tipoTabla");
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
    }

	/**
	 * Loads the latest images for a category. setLogMenu is passed through to the server call
	 * unchanged. Network and JSON work run on the new thread, and every view change is posted back
	 * with runOnUiThread.
	 */
	private void cargarImagenesUltimas (final String idMenu, final String setLogMenu){
		
		// Show a progress dialog until the resources are built
		final ProgressDialog dialog = ProgressDialog.show(this, "Cargando", "Espere por favor...", true, true, new DialogInterface.OnCancelListener() {
		    // Backing out of the dialog hides any pending results, interrupts the loader and shows
		    // the retry layout.
		    public void onCancel(DialogInterface pd) {
		    	mostrarResultados=false;
		    	thread.interrupt();
		    	mostrarReintentar();
		    }
		});
		// Only the back key can cancel the dialog, not a touch outside it.
		dialog.setCanceledOnTouchOutside(false);
	    
		// Each Thread.sleep(1) is a point where an interrupt from the cancel handler becomes an
		// InterruptedException. That exception jumps to the catch block, which shows the retry
		// layout and skips the rest of the load.
		thread = new Thread(new Runnable () {
	        public void run () {
	        	
	        	
	            try {
	            	
	            	mostrarResultados=true;
	            	
	            	Thread.sleep(1);
            	
	            	LlamadasJSON getJson = new LlamadasJSON ();
	            	JSONArray menu;
	            	
	            	Thread.sleep(1);
	            	
	            	// For example, a textoMenu of "Todas" becomes "TODAS", so the request uses id
	            	// "-1" instead of idMenu.
	            	if (textoMenu.toUpperCase().equals("TODAS"))
	            		menu = getJson.cargarImagenesUltimas("-1",setLogMenu);
		            else
		            	menu = getJson.cargarImagenesUltimas(idMenu,setLogMenu);
	            	
	            	Thread.sleep(1);
	            	
	            	// A null array leads to the retry layout. An empty array still shows an empty
	            	// grid, with a title such as "Todas (0)".
	            	if (menu!=null){
	            	
		            	ArrayList<String> idImagenNueva = null;
		            	// The set of new image ids is looked up from the local database using the
		            	// first row's "idmenu" and the current textoMenu. It stays null if the
		            	// array is empty or that key is missing.
		            	if (menu.length()>0){
		            		try {
								idImagenNueva = IdImagenesNuevas(menu.getJSONObject(0).getString("idmenu"), textoMenu);
							} catch (JSONException e) {
								e.printStackTrace();
							}
		            	}
		            	
		            	// Builds one Item per JSON row. A JSONException on a row is logged, and
		            	// the loop moves on to the next row.
		            	final Item[] item_data = new Item[menu.length()];
		        		for (int i = 0; i < menu.length(); i++) {
		        			int imagenNueva = 0;
		        			try {
		        				
		        				// nuevas becomes "1" when the row's "idimagen" appears in the
		        				// database list, and "0" otherwise.
		        				if (idImagenNueva!=null)
		        					if (idImagenNueva.contains(menu.getJSONObject(i).getString("idimagen"))){
		        						imagenNueva = 1;
		        					}
		        				
		        				Thread.sleep(1);
		        				
		    					item_data[i] = new Item ();
		    					item_data[i].idItem = menu.getJSONObject(i).getString("idimagen");
		        				
		        				item_data[i].icon = menu.getJSONObject(i).getString("miniatura");
		        				item_data[i].iconFull = menu.getJSONObject(i).getString("imagen");
		        				item_data[i].nuevas = imagenNueva+"";
		        				// String concatenation turns a null tipoTabla into the text
		        				// "null".
		        				item_data[i].tipoTabla = tipoTabla+"";
		        				item_data[i].title = textoMenu;
		        				
		    				} catch (JSONException e) {
		    					e.printStackTrace();
		    				}
		        		}
		            	
		        		// Views may only be touched on the UI thread. mostrarResultados is checked
		        		// there, so a cancel that happened during the fetch hides these results.
		        		ImagenesActivity.this.runOnUiThread(new Runnable () {
		                    public void run () {
		                    	
		                    	if(mostrarResultados){
		                    	
		                    		ActionBar actionBar=getSupportActionBar();
		                    		
		                    		//Tipo de letra
			                    	String titulo = textoMenu+" ("+item_data.length+")";
			                    	
			                    	// The title now adds the item count, for example "Humor (24)"
			                    	// for 24 rows. It uses the same font and the same LG/API-16
			                    	// rule as onCreate.
			                    	float scale = getApplicationContext().getResources().getDisplayMetrics().density;
			                    	
			                    	SpannableString s = new SpannableString(titulo);
			        				Typeface font = Typeface.createFromAsset(getAssets(), "Handlee-Regular.ttf");
			        				s.setSpan(new CustomTypefaceSpan("", font,scale), 0, s.length(),
			        				        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			        				
			        				//Poner el título en la actionbar
			               			if (getDeviceName().indexOf("LG")!=-1){
			               				if (Build.VERSION.SDK_INT==Build.VERSION_CODES.JELLY_BEAN)
			               					actionBar.setTitle(titulo);
			                    		else
			                    			actionBar.setTitle(s);
			               			}
			               			else
			               				actionBar.setTitle(s);
		                    		
		                    		// A successful load shows the tab bar and hides the retry
		                    		// layout. This undoes what mostrarReintentar did.
		                    		LinearLayout lyTabhost = (LinearLayout) ImagenesActivity.this.findViewById(R.id.lyTabhost);
		                    		lyTabhost.setVisibility(View.VISIBLE);
		                    		
		                    		RelativeLayout btnReintentar = (RelativeLayout) ImagenesActivity.this.findViewById(R.id.lybtnReintentar);
		                    		btnReintentar.setVisibility(View.GONE);
		                    		
		            		    	// The new adapter has automatic change notification turned
		            		    	// off. The grid is refreshed only through the explicit
		            		    	// notifyDataSetChanged calls in the scroll listener.
		            		    	adapter = new CustomAdapter(ImagenesActivity.this, 2, R.layout.gridview_item_row, item_data);
		            		    	adapter.setNotifyOnChange(false);
		            		    	GridView gridView = (GridView) findViewById(R.id.gridview);
		            		    	gridView.setAdapter(adapter);
		            		    	
		            		    	//Listener scroll
		            		    	gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
		            		    	    // Marks the grid busy ("1") during a touch scroll or a
		            		    	    // fling, and idle ("0") when scrolling stops, refreshing
		            		    	    // the adapter at that point. At either end of the list it
		            		    	    // is marked idle and refreshed whatever the scroll state.
		            		    	    public void onScrollStateChanged(AbsListView view, int scrollState) {
		            		    	        
		            		    	    	int primerElemento = view.getFirstVisiblePosition();
		            		    	    	int ultimoElemento = view.getLastVisiblePosition();
		            		    	        int totalElementos = view.getCount();
		             
		            		    	        
		            		    	    	// For example, with 30 items and positions 12 to 20
		            		    	    	// visible, a fling sets "1" and the following idle
		            		    	    	// state sets "0" and refreshes. With positions 0 to 8
		            		    	    	// visible, it is "0" at once.
		            		    	    	if(primerElemento == 0 || ultimoElemento == totalElementos -1){
		            		    	    		config.setScrollBusy("0");
		            		    	    		adapter.notifyDataSetChanged();
		            		    	        }else{
		            		    	            
		            		    	            switch(scrollState){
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
		            		    	            }
		            		    	        }
		            		    	    }
		             
		            		    	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		            		    	    }      
		            		    	});
		                    	
		                    	}
		                    }
		                });
		        		
		        		
	            	}
	            	else{
	            		// The server call returned no array, so the retry layout is shown.
	            		runOnUiThread(new Runnable() {
	            	        @Override
	            	        public void run() {
	            	        	mostrarReintentar();
	            	        }
	            	    });
	            	}
	            	
	            	// Another interrupt point, before the dialog is closed and the screen is
	            	// woken.
	            	Thread.sleep(1);
	            	
	            	if (dialog != null && dialog.isShowing()) {
	                	dialog.dismiss();
	                }
	            	
					// After each load that is not interrupted, the screen is woken briefly through
					// encenderPantalla on the UI thread.
					runOnUiThread(new Runnable() {
				        @Override
				        public void run() {
				        	encenderPantalla();
				        }
				    });
	            	
	            } catch (InterruptedException e) {
	                // An interrupt from the cancel handler ends here. Posting mostrarReintentar
	                // again repeats what the cancel handler already did.
	                e.printStackTrace();
	                
	                ImagenesActivity.this.runOnUiThread(new Runnable() {
	                    public void run() {
	                    	mostrarReintentar();
	                    }
	                });
	            }
	        }
	    });
		thread.start();
		
		// Focus is moved to the grid right after the thread starts, without waiting for the
		// results.
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setFocusableInTouchMode(true);
		gridView.requestFocus();
	}
	
	/**
	 * Failure state: hides the tab bar, shows the ad view and the retry layout. The retry button
	 * inside that layout calls the loaders again.
	 */
	private void mostrarReintentar() {
		findViewById(R.id.lyTabhost).setVisibility(View.GONE);
		findViewById(R.id.adView).setVisibility(View.VISIBLE);
		RelativeLayout btnReintentar = (RelativeLayout) findViewById(R.id.lybtnReintentar);
		btnReintentar.setVisibility(View.VISIBLE);
	}

	/**
	 * Same flow as cargarImagenesUltimas, but calls the most-shared endpoint, which takes no
	 * setLogMenu argument. Unlike cargarImagenesUltimas, it does not move focus to the grid.
	 */
	private void cargarImagenesMasCompartidas (final String idMenu){
		
		// Show a progress dialog until the resources are built
		final ProgressDialog dialog = ProgressDialog.show(this, "Cargando", "Espere por favor...", true, true, new DialogInterface.OnCancelListener() {
		    public void onCancel(DialogInterface pd) {
		    	mostrarResultados=false;
		    	thread.interrupt();
		    	mostrarReintentar();
		    }
		});
		dialog.setCanceledOnTouchOutside(false);

	    
		thread = new Thread(new Runnable () {
	        public void run () {
	            try {
	            	
	            	mostrarResultados=true;
	            	
	            	Thread.sleep(1);
	            	
	            	LlamadasJSON getJson = new LlamadasJSON ();
	            	JSONArray menu;
	            	
	            	Thread.sleep(1);
	            	
	            	// As in the latest loader, "TODAS" in any letter case maps to id "-1".
	            	if (textoMenu.toUpperCase().equals("TODAS"))
	            		menu = getJson.cargarImagenesMasCompartidas("-1");
		            else
		            	menu = getJson.cargarImagenesMasCompartidas(idMenu);
	            	
	            	Thread.sleep(1);
	            	
	            	// The flow is the same as the latest loader, including the null-array retry,
	            	// marking new images and building the grid.
	            	if (menu!=null){
		            	
		            	ArrayList<String> idImagenNueva = null;
		            	if (menu.length()>0){
		            		try {
								idImagenNueva = IdImagenesNuevas(menu.getJSONObject(0).getString("idmenu"), textoMenu);
							} catch (JSONException e) {
								e.printStackTrace();
							}
		            	}
		            	
		            	final Item[] item_data = new Item[menu.length()];
		        		for (int i = 0; i < menu.length(); i++) {
		        			
		        			int imagenNueva = 0;
		        			try {
		        				
		        				if (idImagenNueva!=null)
		        					if (idImagenNueva.contains(menu.getJSONObject(i).getString("idimagen"))){
		        						imagenNueva = 1;
		        					}
		        				
		        				Thread.sleep(1);
		        				
		    					item_data[i] = new Item ();
		    					item_data[i].idItem = menu.getJSONObject(i).getString("idimagen");
		        				
		        				item_data[i].icon = menu.getJSONObject(i).getString("miniatura");
		        				item_data[i].iconFull = menu.getJSONObject(i).getString("imagen");
		        				item_data[i].nuevas = imagenNueva+"";
		        				item_data[i].tipoTabla = tipoTabla+"";
		        				item_data[i].title = textoMenu;
		        				
		    				} catch (JSONException e) {
		    					e.printStackTrace();
		    				}
		        		}
		            	
		        		ImagenesActivity.this.runOnUiThread(new Runnable () {
		                    public void run () {
		                    	
		                    	if(mostrarResultados ){
		                    	
		                    		ActionBar actionBar=getSupportActionBar();
		                    		
		                    		//Tipo de letra
			                    	String titulo = textoMenu+" ("+item_data.length+")";
			                    	
			                    	float scale = getApplicationContext().getResources().getDisplayMetrics().density;
			                    	
			                    	SpannableString s = new SpannableString(titulo);
			        				Typeface font = Typeface.createFromAsset(getAssets(), "Handlee-Regular.ttf");
			        				s.setSpan(new CustomTypefaceSpan("", font,scale), 0, s.length(),
			        				        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			        				
			        				//Poner el título en la actionbar
			               			if (getDeviceName().indexOf("LG")!=-1){
			               				if (Build.VERSION.SDK_INT==Build.VERSION_CODES.JELLY_BEAN)
			               					actionBar.setTitle(titulo);
			                    		else
			                    			actionBar.setTitle(s);
			               			}
			               			else
			               				actionBar.setTitle(s);
		                    		
		                    		LinearLayout lyTabhost = (LinearLayout) ImagenesActivity.this.findViewById(R.id.lyTabhost);
		                    		lyTabhost.setVisibility(View.VISIBLE);
		                    		
		                    		RelativeLayout btnReintentar = (RelativeLayout) ImagenesActivity.this.findViewById(R.id.lybtnReintentar);
		                    		btnReintentar.setVisibility(View.GONE);
		                    		
		            		    	GridView gridView = (GridView) findViewById(R.id.gridview);
		            		    	adapter = new CustomAdapter(ImagenesActivity.this, 2, R.layout.gridview_item_row, item_data);
		            		    	adapter.setNotifyOnChange(false);
		            		    	gridView.setAdapter(adapter);
		            		    	
		            		    	//Listener scroll
		            		    	gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
		             
		            		    	    public void onScrollStateChanged(AbsListView view, int scrollState) {
		            		    	        
		            		    	    	int primerElemento = view.getFirstVisiblePosition();
		            		    	    	int ultimoElemento = view.getLastVisiblePosition();
		            		    	        int totalElementos = view.getCount();
		             
		            		    	        
		            		    	    	if(primerElemento == 0 || ultimoElemento == totalElementos -1){
		            		    	    		config.setScrollBusy("0");
		            		    	    		adapter.notifyDataSetChanged();
		            		    	        }else{
		            		    	            
		            		    	            switch(scrollState){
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
		            		    	            }
		            		    	        }
		            		    	    }
		             
		            		    	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		            		    	    }      
		            		    	});
		                    	}
		                    }
		                });
		        		
		        		
	            	}
	            	else{
	            		ImagenesActivity.this.runOnUiThread(new Runnable() {
	            	        @Override
	            	        public void run() {
	            	        	mostrarReintentar();
	            	        }
	            	    });
	            	}
	            	
	            	
	            	// The dialog is closed before the last sleep here, while the latest loader
	            	// sleeps first and then closes it.
	            	if (dialog != null && dialog.isShowing()) {
	                	dialog.dismiss();
	                }
	            	
	            	Thread.sleep(1);
	            	
	            	ImagenesActivity.this.runOnUiThread(new Runnable() {
				        @Override
				        public void run() {
				        	encenderPantalla();
				        }
				    });
	            	

	            } catch (InterruptedException e) {
	                e.printStackTrace();
	                
	                ImagenesActivity.this.runOnUiThread(new Runnable() {
	                    public void run() {
	                    	mostrarReintentar();
	                    }
	                });
	            }
	        }
	    });
		
		thread.start();
	}
	
	/**
	 * Search version of the latest loader. The query and the device's ANDROID_ID go to the server,
	 * and no category id is sent.
	 */
	private void cargarImagenesBuscarUltimas (final String texto){
		
		// Show a progress dialog until the resources are built
		final ProgressDialog dialog = ProgressDialog.show(this, "Cargando", "Espere por favor...", true, true, new DialogInterface.OnCancelListener() {
		    public void onCancel(DialogInterface pd) {
		    	mostrarResultados=false;
		    	thread.interrupt();
		    	mostrarReintentar();
		    }
		});
		dialog.setCanceledOnTouchOutside(false);
	    
		thread = new Thread(new Runnable () {
	        public void run () {
	            try {
	            	
	            	mostrarResultados=true;
	            	
	            	Thread.sleep(1);
	            	
	            	// The ANDROID_ID setting is read on the background thread and passed with the
	            	// query.
	            	String android_id = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID); 
	            	
	            	LlamadasJSON getJson = new LlamadasJSON ();
	            	JSONArray menu;
	            	
	            	menu = getJson.cargarImagenesBuscarUltimas(texto,android_id);
	            	
	            	Thread.sleep(1);
	            	
	            	if (menu!=null){
	            	
		            	ArrayList<String> idImagenNueva = null;
		            	if (menu.length()>0){
		            		try {
								// The new-image lookup receives textoMenu before it is replaced by
								// the query two lines below, so it uses the title of the previous
								// screen.
								idImagenNueva = IdImagenesNuevas(menu.getJSONObject(0).getString("idmenu"), textoMenu);
							} catch (JSONException e) {
								e.printStackTrace();
							}
		            	}
		            	
		            	// From here on the activity is in search mode. The title and the Items use
		            	// the query text, and the tab listener and retry call the search loaders.
		            	idMenu = null;
		    			textoMenu = texto;
		            	
		            	final Item[] item_data = new Item[menu.length()];
		        		for (int i = 0; i < menu.length(); i++) {
		        			
		        			int imagenNueva = 0;
		        			try {
		        				
		        				if (idImagenNueva!=null)
		        					if (idImagenNueva.contains(menu.getJSONObject(i).getString("idimagen"))){
		        						imagenNueva = 1;
		        					}
		        				
		        				Thread.sleep(1);
		        				
		    					item_data[i] = new Item ();
		    					item_data[i].idItem = menu.getJSONObject(i).getString("idimagen");
		        				
		        				item_data[i].icon = menu.getJSONObject(i).getString("miniatura");
		        				item_data[i].iconFull = menu.getJSONObject(i).getString("imagen");
		        				item_data[i].nuevas = imagenNueva+"";
		        				item_data[i].tipoTabla = tipoTabla+"";
		        				item_data[i].title = textoMenu;
		        				
		    				} catch (JSONException e) {
		    					e.printStackTrace();
		    				}
		        		}
		        		
		        		// An extra interrupt point that only the search loader has, between
		        		// building the items and posting them.
		        		Thread.sleep(1);
		            	
		        		ImagenesActivity.this.runOnUiThread(new Runnable () {
		                    public void run () {
		
		                    	if(mostrarResultados){
		                    	
		                    		ActionBar actionBar=getSupportActionBar();
		                    		
		                    		//Tipo de letra
			                    	String titulo = textoMenu+" ("+item_data.length+")";
			                    	
			                    	float scale = getApplicationContext().getResources().getDisplayMetrics().density;
			                    	
			                    	SpannableString s = new SpannableString(titulo);
			        				Typeface font = Typeface.createFromAsset(getAssets(), "Handlee-Regular.ttf");
			        				s.setSpan(new CustomTypefaceSpan("", font,scale), 0, s.length(),
			        				        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			        				
			        				//Poner el título en la actionbar
			               			if (getDeviceName().indexOf("LG")!=-1){
			               				if (Build.VERSION.SDK_INT==Build.VERSION_CODES.JELLY_BEAN)
			               					actionBar.setTitle(titulo);
			                    		else
			                    			actionBar.setTitle(s);
			               			}
			               			else
			               				actionBar.setTitle(s);
		                    		
		                    		LinearLayout lyTabhost = (LinearLayout) ImagenesActivity.this.findViewById(R.id.lyTabhost);
		                    		lyTabhost.setVisibility(View.VISIBLE);
		                    		
		                    		RelativeLayout btnReintentar = (RelativeLayout) findViewById(R.id.lybtnReintentar);
		                    		btnReintentar.setVisibility(View.GONE);
		                    		
			    		        	GridView gridView = (GridView) findViewById(R.id.gridview);
			    		        	adapter = new CustomAdapter(ImagenesActivity.this, 2, R.layout.gridview_item_row, item_data);
			    		        	adapter.setNotifyOnChange(false);
			    		        	gridView.setAdapter(adapter);
			    		        	
			    		        	//Listener scroll
			    		        	gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			    		        	    public void onScrollStateChanged(AbsListView view, int scrollState) {
			    		        	        
			    		        	    	int primerElemento = view.getFirstVisiblePosition();
			    		        	    	int ultimoElemento = view.getLastVisiblePosition();
			    		        	        int totalElementos = view.getCount();
			    		        	        
			    		        	    	if(primerElemento == 0 || ultimoElemento == totalElementos -1){
			    		        	    		config.setScrollBusy("0");
			    		        	    		adapter.notifyDataSetChanged();
			    		        	        }else{
			    		        	            
			    		        	            switch(scrollState){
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
			    		        	            }
			    		        	        }
			    		        	    }
			    		        	 
			    		        	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			    		        	    }      
			    		        	});
		                    	}
		                    }
		                });
	            	}
	            	else{
	            		ImagenesActivity.this.runOnUiThread(new Runnable() {
	            	        @Override
	            	        public void run() {
	            	        	mostrarReintentar();
	            	        }
	            	    });
	            	}
	            	
	            	Thread.sleep(1);
	            	
	            	if (dialog != null && dialog.isShowing()) {
	                	dialog.dismiss();
	                }
	            	

	            	ImagenesActivity.this.runOnUiThread(new Runnable() {
				        @Override
				        public void run() {
				        	encenderPantalla();
				        }
				    });
	            	
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	                
	                ImagenesActivity.this.runOnUiThread(new Runnable() {
	                    public void run() {
	                    	mostrarReintentar();
	                    }
	                });
	            }
	        }
	    });
		
		thread.start();
	}
	
	/**
	 * Search version of the most-shared loader. It sends the query and ANDROID_ID, and switches
	 * the activity into search mode once a result arrives.
	 */
	private void cargarImagenesBuscarMasCompartidas (final String texto){
		
		// Show a progress dialog until the resources are built
		final ProgressDialog dialog = ProgressDialog.show(this, "Cargando", "Espere por favor...", true, true, new DialogInterface.OnCancelListener() {
		    public void onCancel(DialogInterface pd) {
		    	mostrarResultados=false;
		    	thread.interrupt();
		    	mostrarReintentar();
		    }
		});
		dialog.setCanceledOnTouchOutside(false);
	    
		thread = new Thread(new Runnable () {
	        public void run () {
	            try {
	            	
	            	mostrarResultados=true;
	            	
	            	Thread.sleep(1);
	            	
	            	// The ANDROID_ID is read the same way as in the search latest loader.
	            	String android_id = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID); 
	            	
	            	LlamadasJSON getJson = new LlamadasJSON ();
	            	JSONArray menu;
	            	
	            	menu = getJson.cargarImagenesBuscarMasCompartidas(texto,android_id);
	            	
	            	Thread.sleep(1);
	            	
	            	if (menu!=null){
	            	
		            	ArrayList<String> idImagenNueva = null;
		            	if (menu.length()>0){
		            		try {
								idImagenNueva = IdImagenesNuevas(menu.getJSONObject(0).getString("idmenu"), textoMenu);
							} catch (JSONException e) {
								e.printStackTrace();
							}
		            	}
		            	
		            	// Clearing idMenu and setting textoMenu to the query keeps the following
		            	// tab switches on the search loaders.
		            	idMenu = null;
		    			textoMenu = texto;
		            	
		            	final Item[] item_data = new Item[menu.length()];
		        		for (int i = 0; i < menu.length(); i++) {
		        			
		        			int imagenNueva = 0;
		        			try {
		        				
		        				if (idImagenNueva!=null)
		        					if (idImagenNueva.contains(menu.getJSONObject(i).getString("idimagen"))){
		        						imagenNueva = 1;
		        					}
		        				
		        				Thread.sleep(1);
		        				
		    					item_data[i] = new Item ();
		    					item_data[i].idItem = menu.getJSONObject(i).getString("idimagen");
		        				
		        				item_data[i].icon = menu.getJSONObject(i).getString("miniatura");
		        				item_data[i].iconFull = menu.getJSONObject(i).getString("imagen");
		        				item_data[i].nuevas = imagenNueva+"";
		        				item_data[i].tipoTabla = tipoTabla+"";
		        				item_data[i].title = textoMenu;
		        				
		    				} catch (JSONException e) {
		    					e.printStackTrace();
		    				}
		        		}
		            	
		        		ImagenesActivity.this.runOnUiThread(new Runnable () {
		                    public void run () {
		                    	
		                    	if(mostrarResultados){
		                    	
		                    		ActionBar actionBar=getSupportActionBar();
		                    		
		                    		//Tipo de letra
			                    	String titulo = textoMenu+" ("+item_data.length+")";
			                    	
			                    	float scale = getApplicationContext().getResources().getDisplayMetrics().density;
			                    	
			                    	SpannableString s = new SpannableString(titulo);
			        				Typeface font = Typeface.createFromAsset(getAssets(), "Handlee-Regular.ttf");
			        				s.setSpan(new CustomTypefaceSpan("", font,scale), 0, s.length(),
			        				        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			        				
			        				//Poner el título en la actionbar
			               			if (getDeviceName().indexOf("LG")!=-1){
			               				if (Build.VERSION.SDK_INT==Build.VERSION_CODES.JELLY_BEAN)
			               					actionBar.setTitle(titulo);
			                    		else
			                    			actionBar.setTitle(s);
			               			}
			               			else
			               				actionBar.setTitle(s);
		                    		
		                    		LinearLayout lyTabhost = (LinearLayout) ImagenesActivity.this.findViewById(R.id.lyTabhost);
		                    		lyTabhost.setVisibility(View.VISIBLE);
		                    		
		                    		RelativeLayout btnReintentar = (RelativeLayout) findViewById(R.id.lybtnReintentar);
		                    		btnReintentar.setVisibility(View.GONE);
		                    		
			    		        	GridView gridView = (GridView) ImagenesActivity.this.findViewById(R.id.gridview);
			    		        	adapter = new CustomAdapter(ImagenesActivity.this, 2, R.layout.gridview_item_row, item_data);
			    		        	adapter.setNotifyOnChange(false);
			    		        	gridView.setAdapter(adapter);
			    		        	
			    		        	//Listener scroll
			    		        	gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			    		        	    public void onScrollStateChanged(AbsListView view, int scrollState) {
			    		        	        
			    		        	    	int primerElemento = view.getFirstVisiblePosition();
			    		        	    	int ultimoElemento = view.getLastVisiblePosition();
			    		        	        int totalElementos = view.getCount();
			    		        	        
			    		        	    	if(primerElemento == 0 || ultimoElemento == totalElementos -1){
			    		        	    		config.setScrollBusy("0");
			    		        	    		adapter.notifyDataSetChanged();
			    		        	        }else{
			    		        	            
			    		        	            switch(scrollState){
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
			    		        	            }
			    		        	        }
			    		        	    }
			    		        	 
			    		        	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			    		        	    }      
			    		        	});
		                    	}
		                    }
		                });
		        		
		        		
	            	}
	            	else{
	            		ImagenesActivity.this.runOnUiThread(new Runnable() {
	            	        @Override
	            	        public void run() {
	            	        	mostrarReintentar();
	            	        }
	            	    });
	            	}
	            	
	            	Thread.sleep(1);
	            	
	            	if (dialog != null && dialog.isShowing()) {
	                	dialog.dismiss();
	                }
	            	
	            	ImagenesActivity.this.runOnUiThread(new Runnable() {
				        @Override
				        public void run() {
				        	encenderPantalla();
				        }
				    });
	            	

	            } catch (InterruptedException e) {
	                e.printStackTrace();
	                
	                ImagenesActivity.this.runOnUiThread(new Runnable() {
	                    public void run() {
	                    	mostrarReintentar();
	                    }
	                });
	            }
	        }
	    });
		
		thread.start();
	}
	
	/**
	 * Creates a new FULL_WAKE_LOCK on each call, which keeps the screen and keyboard lit at full
	 * brightness while held. ON_AFTER_RELEASE resets the user activity timer when the lock is
	 * released, which happens right after acquire(). Requires the WAKE_LOCK permission.
	 */
	private void encenderPantalla () {

		// "My Tag" is the name the wake lock is registered under. A new lock is created on every
		// call.
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		PowerManager.WakeLock  wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Tag");
		wl.acquire();
		wl.release();

	}
	
	/**
	 * Adds one tab. Tab id "tab1" gets the left-edge indicator layout, and any other id gets the
	 * right-edge one. The tab's content is the view passed in, while the images themselves appear
	 * in the shared grid loaded by the change listener.
	 */
	private void setupTab(TabHost mTabHost, final View view, final String tag, String idTab) {
		
		View tabview;
		if (idTab.equals("tab1"))
			tabview = createTabViewLeft(mTabHost.getContext(), tag);
		else
			tabview = createTabViewRight(mTabHost.getContext(), tag);
		
        // The factory returns the same view object each time the tab asks for its content.
        TabHost.TabSpec setContent = mTabHost.newTabSpec(idTab).setIndicator(tabview)
                .setContent(new TabHost.TabContentFactory() {
                    public View createTabContent(String tag) {return view;  }
                });
        mTabHost.addTab(setContent);
    }

    /**
     * Inflates the left tab indicator without a parent and writes the label into its tabsText
     * view.
     */
    private static View createTabViewLeft(final Context context, final String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg_left, null);
        
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }
    
    /**
     * Same as createTabViewLeft, but uses the right-edge background layout.
     */
    private static View createTabViewRight(final Context context, final String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg_right, null);
        
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }
    
    /**
     * Returns the image ids the local database reports as new for a menu id and text. Each cursor
     * row adds its first column to the list. A null or empty cursor gives an empty list, not null.
     * It runs on the loader threads.
     */
    private ArrayList<String> IdImagenesNuevas (String idMenu, String textoMenu){
		
		DBAdapter db = new DBAdapter(getBaseContext());
		
    	Cursor mCursor = db.getIdImagenesNuevas(idMenu, textoMenu);
    	
    	  
		ArrayList<String> arrIdImagenes = new ArrayList<String>();
    	
    	// The cursor is closed only when it is not null. The database is closed in either case,
    	// before the list is returned.
    	if (mCursor != null) {
    		
	        if (mCursor.moveToFirst()) 
	        {
	            do 
	            {
	            	String idImagen = mCursor.getString(0);  
	            	arrIdImagenes.add(idImagen);
	            } while (mCursor.moveToNext());
	        }
	        mCursor.close();
    	}   	
        
        db.close();
		
       return arrIdImagenes;
    }
    
	/**
     * Reports the activity start to Google Analytics.
     */
    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /**
     * Reports the activity stop to Google Analytics.
     */
    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Inflates the action items, keeps menu for onResume and onKeyDown, sets up the search box and
     * sets up the share provider.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        
        // Stored so onResume can collapse the search view and the menu key can open the
        // action_menu submenu.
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
        
        
        
        // Get the SearchView and set its query listener
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search item's action view is cast to the support SearchView, and its hint is set.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint("Buscar");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

        	

			@Override
			public boolean onQueryTextChange(String newText) {
				
				if (newText.length() != 0)
		        {
		        } else {
		        	
		        }
				return false;
			}

			// Clears and collapses the search box, moves focus to the grid, hides the keyboard and
			// starts a search on the current tab. Returning false leaves the SearchView free to
			// run its default submit handling.
			@Override
			public boolean onQueryTextSubmit(String query) {
				
				searchView.setQuery("", false);
				
				MenuItemCompat.getActionView(searchItem).clearFocus();
	    		MenuItemCompat.collapseActionView(searchItem);
	    		searchView.setIconified(true);
				
				//Transferir el foco a la gridview
				GridView gridView = (GridView) findViewById(R.id.gridview);
				gridView.setFocusableInTouchMode(true);
				gridView.requestFocus();
				
				//cerrar teclado
				InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden using the search view's window token, so it closes even
				// though focus has already moved to the grid.
				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
				
				//ejecutar búsqueda
				buscar = query.toString();
            	
				// The search runs on the tab that is visible. The mode switch to search happens
				// inside the loader once a result arrives.
				if (tabSelected==1)
					cargarImagenesBuscarMasCompartidas(buscar);
				else
					cargarImagenesBuscarUltimas(buscar);
				
				return false;
			}
        });
        
        // The recommend item shares a fixed plain-text message through the system chooser.
        MenuItem actionItem = menu.findItem(R.id.action_recommend);
   	    ShareActionProvider actionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(actionItem); 
   	    
   	    Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Comparte Humor para tu móvil");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Oye,\n\nAcabo de descargar Comparte Humor en mi Android.\n\nEs una aplicación de humor para los smartphones que permite visualizar y compartir todo tipo de contenido de humor, como imágenes, videos...\n\nObtenlo ahora de\n\n http://play.google.com/store/apps/details?id=com.jalbevan \n\ny Comparte Humor con tus amigos.");
   	   	
   	    actionProvider.setShareIntent(shareIntent);   
   	 
   	    // When a share target is chosen, its package name and the device's ANDROID_ID are reported
   	    // to the server on a separate thread. The share itself is not held up by this report.
   	    actionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {        

   	    	@Override
   	    	public boolean onShareTargetSelected(ShareActionProvider actionProvider,Intent intent) {
   	    		
   	    		// Appending "" turns the package name into a String, giving "null" if the package
   	    		// name is null.
   	    		final String app = intent.getComponent().getPackageName()+"";
   	    		final String androidID = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID); 
   	    		
			    // This local thread is separate from the thread field, so a cancel in the progress
			    // dialog does not stop this report.
			    Thread thread = new Thread(new Runnable () {
			        public void run () {
			        		
						        	LlamadasJSON getJson = new LlamadasJSON ();
						        	getJson.incrementarRecomendada(androidID,app);
						
					        }
			        });
	   	    	thread.start();
	   	    	return false;
	   	    	}
   	    });
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Handles the overflow and action items. terminar stays true for every id listed below and
	 * becomes false only in the default branch, which passes the item to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean terminar=true;
		
		switch (item.getItemId()) {
		
		// Returns true without doing anything, because the SearchView expands by itself.
		case R.id.action_search:
			
			break;
		
		case R.id.action_settings:
			
			Intent intentAjustes = new Intent(this, AjustesActivity.class);
			startActivity(intentAjustes);
	         
			break;
			
		case R.id.action_enviar_imagen:
			
			Intent intentUpload = new Intent(this, UploadActivity.class);
			startActivity(intentUpload);
	         
			break;
			
		// Opens the store URI from the configuration. If no activity can handle it, the web store
		// URL is opened instead.
		case R.id.action_valora_la_app: 
	   	    	Uri uri = Uri.parse(config.getAPK());
	   	    	
	   	    	Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				
	   	    	try {
	   	    		startActivity(goToMarket);
	   	    	}
	   	    	catch (ActivityNotFoundException e) {
	   	    		startActivity(new Intent(Intent.ACTION_VIEW,
	        	        		  Uri.parse(config.getAPKURL())));
	   	    	}
			break;
			
	   		case R.id.action_facebook: 
	   			// getPackageInfo throws when the Facebook app is not installed, and the catch then
	   			// opens the web page. When the app is present, its URI is opened with
	   			// FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET.
	   			try {
	   			getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0); 
		        startActivity(new Intent(Intent.ACTION_VIEW,
		        		  Uri.parse(config.getFacebook())).addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)); 
		        } 
				catch (Exception e) { 
			        startActivity(new Intent(Intent.ACTION_VIEW,
			        		  Uri.parse(config.getFacebookUrl()))); 
				}
	   		break;
			
	   		// Same installed-app check as the Facebook item, for the Twitter app, with a web URL
	   		// as fallback.
	   		case R.id.action_twitter: 
		   		try {
	    		getApplicationContext().getPackageManager().getPackageInfo("com.twitter.android", 0); 
	            startActivity(new Intent(Intent.ACTION_VIEW,  
	              Uri.parse(config.getTwitter())).addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)); 
	            } 
				catch (Exception e) { 
		            startActivity(new Intent(Intent.ACTION_VIEW, 
		              Uri.parse(config.getTwitterURL()))); 
				}
			break;
				
	   		// Same installed-app check, for the YouTube app, with a web URL as fallback.
	   		case R.id.action_youtube: 
	   			try {
	    		getApplicationContext().getPackageManager().getPackageInfo("com.google.android.youtube", 0); 
	            startActivity(new Intent(Intent.ACTION_VIEW,  
	              Uri.parse(config.getYoutube())).addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)); 
	            } 
				catch (Exception e) { 
		            startActivity(new Intent(Intent.ACTION_VIEW, 
		              Uri.parse(config.getYoutubeURL()))); 
				}
			break;
			
	   		case R.id.action_contactar: 
	   			
	   			Intent intentContactar = new Intent(this, ContactarActivity.class);
	   			startActivity(intentContactar);
		        
				
			break;
			
		// The Up arrow in the action bar behaves like the back key.
		case android.R.id.home:
	        // This is called when the Home (Up) button is pressed
	        // in the Action Bar.
	        onBackPressed();
	        break;
	       
		default:
			terminar=false;
		}
		
		if (terminar)
			return terminar;
		else
			return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The hardware menu key opens the action_menu item and is consumed. Every other key goes to
	 * the superclass.
	 */
	@Override
	   public boolean onKeyDown(int keycode, KeyEvent e) {
	       switch(keycode) {
	           case KeyEvent.KEYCODE_MENU:
	        	   menu.performIdentifierAction(R.id.action_menu, 0);
	           return true;
	       }

	       return super.onKeyDown(keycode, e);
	   }
	
	/**
	 * The ad view is destroyed before the activity is torn down.
	 */
	@Override
    public void onDestroy() {
       
        adView.destroy();
        super.onDestroy();
    }
	
	/**
	 * Returns a display name for the device. When the model already begins with the manufacturer,
	 * the model is used alone. For example, "samsung" with "SM-G900F" gives "Samsung SM-G900F",
	 * and "LGE" with "LG-D855" gives "LGE LG-D855".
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
	 * Upper-cases only the first character. Null or empty input gives "", and a string that
	 * already starts with an upper-case letter is returned unchanged.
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
	 * Converts a width in dp to pixels for this display and compares it with the screen width. For
	 * example, at density 2.0, 480 dp is 960 px, which fits on a screen 1080 px wide.
	 */
	protected boolean canFit(int adWidth) {
		//Comprobar si el ancho en dp cabe en la pantalla
		int adWidthPx =
				  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth,
				          getResources().getDisplayMetrics());
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		return (metrics.widthPixels >= adWidthPx);
		}
	
	/**
	 * The ad container stays hidden until an ad loads. The request treats the emulator as a test
	 * device.
	 */
	private void pedirPublicidad() {
		  LinearLayout lyAdview = (LinearLayout) findViewById(R.id.lyAdview);
		  lyAdview.setVisibility(View.GONE);
		  
			  adView = (AdView) findViewById(R.id.adView);
			  AdRequest adRequest = new AdRequest.Builder()
			    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			    .addTestDevice("YOUR_TEST_DEVICE_ID")
			    .build();
		  
			  	adView.loadAd(adRequest);

			  	// On success, the container is resized when the ad came through a mediation
			  	// adapter whose class name contains "millennial", and is then shown. On failure,
			  	// it stays hidden.
			  	adView.setAdListener(new AdListener() {
		        @Override
		        public void onAdLoaded() {
		        	
		        	LinearLayout lyAdview = (LinearLayout) findViewById(R.id.lyAdview);

		            //ajustar tamaño para publicidad millennial
		            if (adView.getMediationAdapterClassName()!=null){
		        	// getMediationAdapterClassName is checked for null first, because contains
		        	// cannot be called on a null name.
		        	if (adView.getMediationAdapterClassName().contains("millennial")){
		        		fixSizeAds();
		        		
		        	  }
		            }
		            
		        	lyAdview.setVisibility(View.VISIBLE);
		        }

		        @Override
		        public void onAdFailedToLoad(int errorcode) {
		        	
		        	LinearLayout lyAdview = (LinearLayout) findViewById(R.id.lyAdview);
		        	lyAdview.setVisibility(View.GONE);
		        	
		        }
		      });
	  }
	
	/**
	 * Sets the ad container height to the tallest standard banner height whose width fits the
	 * screen, converted from dp to pixels.
	 */
	private void fixSizeAds(){

		
		// The leaderboard is chosen when 728 dp fits, the medium banner when 480 dp fits, and 50
		// dp otherwise.
		int placementHeight = BANNER_AD_HEIGHT;
		if (canFit(IAB_LEADERBOARD_WIDTH)) {
		  placementHeight =  (IAB_LEADERBOARD_HEIGHT );
		} else if (canFit(MED_BANNER_WIDTH )) {
		  placementHeight = (MED_BANNER_HEIGHT );
		} 
		
		//Para obtener la altura real
		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    // The screen density, so the user's font size setting does not change the height.
	    float scaleHeight = metrics.density;    
	    // For example, a 900 px wide screen at density 1.5 fits 480 dp (720 px) but not 728 dp
	    // (1092 px), so the height is 60 × 1.5 = 90 px.
	    placementHeight = (int) (placementHeight*scaleHeight);
	    
		LinearLayout lyAdview = (LinearLayout) findViewById(R.id.lyAdview);
		  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				  LinearLayout.LayoutParams.MATCH_PARENT, placementHeight );
		  // The ad sits at the bottom of the full-width container, centred horizontally.
		  params.gravity=Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; 
		  lyAdview.setLayoutParams(params);
		  lyAdview.setGravity(Gravity.BOTTOM);
	}
}
