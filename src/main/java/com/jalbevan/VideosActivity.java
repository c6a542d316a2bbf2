/*
 * Shows a grid of videos for one menu or one search query, with two tabs: latest and most shared.
 * onCreate reads the menu id, title, search text and table type from the launching intent or the
 * saved state, then starts the first load. Every later load is started by a tab change, the retry
 * button or a submitted search. Each of the four loaders shows a cancelable progress dialog and
 * fetches a JSON array through LlamadasJSON on a background thread, flags items already recorded
 * as new in the local database, and posts a UI step that builds a fresh CustomAdapter and scroll
 * listener. The fields thread, mostrarResultados, tabSelected, idMenu and textoMenu are shared by
 * the loaders, the dialogs' cancel listeners and the UI callbacks. A banner ad, analytics
 * reporting, the search box and a share provider are wired around the grid.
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
import android.text.SpannableString;
import android.text.Spanned;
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

public class VideosActivity extends ActionBarActivity {

    /**
     * Menu id whose videos are shown. Null means search mode: buscar then holds the query, and the
     * initial load, the tab changes, the retry button and onResume all take their search branch.
     */
    String idMenu;
    String textoMenu = "";
    /**
     * Search text. It is read from extras or saved state only when idMenu is null, and it is
     * replaced by each query submitted from the search box.
     */
    String buscar;
    /**
     * Copied into every Item through string concatenation, so a null value reaches the items as
     * the four-character text "null".
     */
    String tipoTabla = "";
    /**
     * The most recently started loader thread. Every load overwrites it, so a dialog's cancel
     * listener interrupts whichever loader the field holds at the moment of cancelling, not
     * necessarily the one that opened that dialog.
     */
    Thread thread;
    /**
     * Set to true when a loader thread starts and to false when its progress dialog is cancelled.
     * The UI step that installs results checks it, so a cancelled load leaves the retry layout on
     * screen instead of replacing it with a grid.
     */
    boolean mostrarResultados = true;
    /**
     * 0 for the latest tab, 1 for the most shared tab. The retry button and a submitted search
     * read it to pick the matching loader; the tab listener is the only writer.
     */
    int tabSelected = 0;
    public static WebImageCache webImageCache;
    /**
     * Replaced with a new instance each time a load succeeds. onResume skips its refresh while
     * this is still null, which is the case until the first load has posted its results.
     */
    CustomAdapter adapter;
    /**
     * Shared configuration used here to write the scroll-busy flag ("0" or "1"), to read and clear
     * the new-videos change flag, and to supply the store and social links.
     */
    Configuracion config;

    /**
     * Publicidad
     */
    private AdView adView;

    // IAB Banner Sizes
    private static final int BANNER_AD_WIDTH = 320;
    private static final int BANNER_AD_HEIGHT = 50;
    /**
     * All six sizes are in density-independent pixels. canFit converts a width to screen pixels,
     * and fixSizeAds scales the chosen height by the display density.
     */
    private static final int IAB_LEADERBOARD_WIDTH = 728;
    private static final int IAB_LEADERBOARD_HEIGHT = 90;
    private static final int MED_BANNER_WIDTH = 480;
    private static final int MED_BANNER_HEIGHT = 60;

    /**
     * Acciones
     */
    private Menu menu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below; pedirPublicidad and the grid and
        // tab lookups all depend on it.
        setContentView(R.layout.imagenes_activity);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // With the up affordance on, a tap on the app icon arrives as android.R.id.home, which
        // onOptionsItemSelected turns into a back press.
        actionBar.setDisplayHomeAsUpEnabled(true);


        // Forces this ViewConfiguration to report that no permanent menu key exists, so the action
        // bar shows its overflow button even on devices with a hardware menu key. If the private
        // field cannot be found or written, the exception is swallowed and the default behaviour
        // stays.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
        }


        // This must run before onResume and onPause, because both call adView without a null check
        // and adView is assigned only inside pedirPublicidad.
        pedirPublicidad();
        mostrarResultados = true;

        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setScrollingCacheEnabled(false);

        config = new Configuracion(getBaseContext());
        // The screen starts with the scroll-busy flag cleared; from here on only the grid's scroll
        // listeners set it.
        config.setScrollBusy("0");

        // A null bundle means a fresh start, so the values come from the launching intent;
        // otherwise they come from the keys written by onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // Without extras all four values are null. The null idMenu selects the search branch
            // with a null query.
            if(extras == null) {
                idMenu= null;
                buscar = null;
                textoMenu = null;
                tipoTabla = null;
            } else {
                idMenu= extras.getString("idMenu");
                textoMenu = extras.getString("textoMenu");
                // In menu mode any search text in the extras is ignored; buscar is read only when
                // no menu id was given.
                if ( idMenu == null) {
                    buscar = extras.getString("buscar");
                }
                // The title falls back to the search text. For example, extras holding only buscar
                // "abc" give search mode with the title "abc".
                if ( textoMenu == null) {
                    textoMenu = extras.getString("buscar");
                }
                tipoTabla = extras.getString("tipoTabla");
            }
        } else {
            // The recreation path mirrors the extras path, reading the four keys that
            // onSaveInstanceState stores.
            idMenu= (String) savedInstanceState.getSerializable("idMenu");
            textoMenu = (String) savedInstanceState.getSerializable("textoMenu");
            if ( idMenu == null) {
                buscar = (String) savedInstanceState.getSerializable("buscar");
            }
            if ( textoMenu == null) {
                textoMenu = (String) savedInstanceState.getSerializable("textoMenu");
            }
            tipoTabla = (String) savedInstanceState.getSerializable("tipoTabla");
        }

        // This is the only call that passes "1" as the second argument to cargarVideosUltimos. Tab
        // changes and retries pass "0", so the server call made on first opening can be told apart
        // from the later ones.
        if (idMenu != null) {
            cargarVideosUltimos(idMenu, "1");
        } else {
            cargarVideosBuscarUltimos(buscar);
        }


        TabHost mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must be called before addTab when the TabHost is not hosted by a TabActivity.
        mTabHost.setup();

        // The tab ids must stay in the form "tab" plus a digit, because the change listener parses
        // the number out of them.
        setupTab(mTabHost, new TextView(this),"ULTIMOS","tab1");
        setupTab(mTabHost, new TextView(this),"MAS COMPARTIDOS","tab2");
        mTabHost.setVisibility(View.GONE);
        mTabHost.setCurrentTab(1);
        // Both switches happen before the change listener is attached, so they start no load; the
        // load started above stays the only one on opening.
        mTabHost.setCurrentTab(0);

        mTabHost.setVisibility(View.VISIBLE);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {

                // Removing "tab" leaves the number, so "tab2" gives 2 and selects the most shared
                // branch. An id of any other form would make parseInt throw.
                switch (Integer.parseInt(tabId.replace("tab",""))) {
                    case 1:
                        tabSelected = 0;
                        if (idMenu != null) {
                            // A tab change reloads from the server every time; nothing is cached
                            // per tab.
                            cargarVideosUltimos(idMenu,"0");
                        } else {
                            cargarVideosBuscarUltimos(buscar);
                        }
                        break;
                    case 2:
                        tabSelected = 1;
                        if (idMenu != null) {
                            cargarVideosMasCompartidos(idMenu);
                        } else {
                            cargarVideosBuscarMasCompartidos(buscar);
                        }
                        break;
                }
            }
        });


        Button btnReintentar = (Button) findViewById(R.id.btnReintentar);
        btnReintentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each loader opens its own progress dialog and returns as soon as its thread
                // starts. This dialog is therefore dismissed almost at once below, while the
                // loader's dialog stays until the fetch ends.
                final ProgressDialog dialog = ProgressDialog.show(VideosActivity.this, "Cargando", "Espere por favor...", true);
                dialog.setCanceledOnTouchOutside(false);

                // The same tab-and-mode choice as the tab listener, so a retry repeats whatever
                // view failed.
                if (idMenu != null) {
                    if (tabSelected == 1) {
                        cargarVideosMasCompartidos(idMenu);
                    } else {
                        cargarVideosUltimos(idMenu,"0");
                    }
                } else {
                    if (tabSelected == 1) {
                        cargarVideosBuscarMasCompartidos(buscar);
                    } else {
                        cargarVideosBuscarUltimos(buscar);
                    }
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });



        // The first title has no item count; the loader's UI step replaces it with "title (count)"
        // when results arrive.
        String titulo = textoMenu;
        float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        SpannableString s = new SpannableString(titulo);
        Typeface font = Typeface.createFromAsset(getAssets(), "Handlee-Regular.ttf");
        // The custom typeface span covers the whole title and receives the display density, which
        // is the same value the loaders pass when they rebuild the title.
        s.setSpan(new CustomTypefaceSpan("", font,scale), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // On a device whose name contains the checked maker string and whose SDK level is exactly
        // JELLY_BEAN, the plain title is used. Every other device gets the styled span. All four
        // loaders repeat this same rule.
        if (getDeviceName().indexOf("LG") != -1)    {
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
                actionBar.setTitle(titulo);
            } else {
                actionBar.setTitle(s);
            }
        } else {
            actionBar.setTitle(s);
        }
    }

    @Override
    protected void onResume() {
        // The ad view is resumed here and paused in onPause, so it is only active while the screen
        // is in the foreground.
        adView.resume();
        super.onResume();

        GridView gridView1 = (GridView)findViewById(R.id.gridview) ;

        // Only the cell views currently attached to the grid are reset to the fixed background
        // colour; views outside that set are not touched here.
        for (int i=0; i<gridView1.getChildCount(); i++) {
            gridView1.getChildAt(i).setBackgroundColor(0xFF585858);
        }

        if (adapter != null) {
            // The refresh runs only while the shared flag is "1", and the flag is reset to "0"
            // right after. A single change therefore triggers at most one refresh, on the next
            // resume that already has an adapter.
            if (config.getCambioNuevosVideos().equals("1")) {
                if (idMenu != null) {
                    adapter.notificarCambioNuevas(idMenu,textoMenu);
                } else {
                    // In search mode, "-1" and "todos" are passed in place of idMenu and
                    // textoMenu: "todos" is the name that the video lookup reads as every menu.
                    adapter.notificarCambioNuevas("-1","todos");
                }
                config.setCambioNuevosVideos("0");
            }
        }

        // menu stays null until onCreateOptionsMenu has run. Once it exists, the search box is
        // emptied of focus and collapsed whenever the screen returns to the foreground.
        if (menu != null) {
            MenuItem searchItem = menu.findItem(R.id.action_search);
            SearchView searchView =(SearchView) MenuItemCompat.getActionView(searchItem);
            MenuItemCompat.getActionView(searchItem).clearFocus();
            MenuItemCompat.collapseActionView(searchItem);
            searchView.setIconified(true);
        }
    }

    @Override
    protected void onPause() {
        // The ad view is paused before super.onPause, the reverse of the order used in onResume.
        adView.pause();
        super.onPause();
        System.gc();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match those read in onCreate and onRestoreInstanceState.
        savedInstanceState.putString("idMenu",idMenu);
        savedInstanceState.putString("buscar",buscar);
        savedInstanceState.putString("textoMenu",textoMenu);
        savedInstanceState.putString("tipoTabla",tipoTabla);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // This runs after onCreate, so the load that onCreate started already used these same
        // values; here the fields are only set again.
        idMenu= (String) savedInstanceState.getSerializable("idMenu");
        if ( idMenu == null) {
            buscar = (String) savedInstanceState.getSerializable("buscar");
        }
        textoMenu = (String) savedInstanceState.getSerializable("textoMenu");
        if ( textoMenu == null) {
            textoMenu = (String) savedInstanceState.getSerializable("textoMenu");
        }
        tipoTabla = (String) savedInstanceState.getSerializable("tipoTabla");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Fetches the latest videos for one menu and fills the grid. The network work runs on a new
     * thread stored in the field thread, and everything that touches views is posted back with
     * runOnUiThread. setLogMenu is passed through to LlamadasJSON unchanged.
     */
    private void cargarVideosUltimos(final String idMenu, final String setLogMenu) {

        // The dialog can be cancelled. Cancelling it clears mostrarResultados, interrupts the
        // current loader thread and shows the retry layout at once.
        final ProgressDialog dialog = ProgressDialog.show(VideosActivity.this, "Cargando", "Espere por favor...", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface pd) {
                mostrarResultados = false;
                thread.interrupt();
                mostrarReintentar();
            }
        });
        // A touch outside the dialog does not cancel it, so only the back key reaches the cancel
        // listener.
        dialog.setCanceledOnTouchOutside(false);

        thread =  new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reset at the start so that a cancel from an earlier load does not hide this
                    // load's results.
                    mostrarResultados = true;
                    // Thread.sleep throws InterruptedException when the thread has been
                    // interrupted. Each short sleep is therefore a point where a cancel takes
                    // effect: an interrupt that lands during the network call sets the flag, and
                    // the next sleep throws into the catch below, which shows the retry layout.
                    Thread.sleep(1); // WAIT FOR IT YO
                    LlamadasJSON getJson = new LlamadasJSON();
                    Thread.sleep(1); // WAIT FOR IT YO
                    final JSONArray menu;
                    if (textoMenu.toUpperCase().equals("TODOS")) {
                        menu = getJson.cargarVideosUltimos("-2",setLogMenu);
                    } else {
                        menu = getJson.cargarVideosUltimos(idMenu,setLogMenu);
                    }
                    Thread.sleep(1); // WAIT FOR IT YO

                    // A null array means the fetch failed and leads to the retry layout. An empty
                    // array still replaces the grid and shows the title with the count 0.
                    if (menu != null) {


                        final Item[] item_data;
                        ArrayList<String> idVideoNuevo = null;
                        int nuevo;

                        // The new-video lookup runs once, keyed by the idmenu of the first result
                        // and the current title. For an empty array it is skipped, so no item is
                        // flagged.
                        if (menu.length() > 0) {
                            try {
                                idVideoNuevo = IdVideosNuevos(menu.getJSONObject(0).getString("idmenu"), textoMenu);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The array always has one slot per JSON element. If reading an element
                        // throws, its slot stays null when the failure happens before the Item is
                        // created, or holds a partly filled Item when it happens after.
                        item_data = new Item[menu.length()];

                        for (int i = 0; i < menu.length(); i++) {
                            nuevo = 0;
                            try {
                                // An item is flagged "1" only when its idvideo appears in the list
                                // from the database. For example, ids 7, 8 and 9 against a stored
                                // list of [8] give nuevas "0", "1" and "0".
                                if (idVideoNuevo != null && idVideoNuevo.contains(menu.getJSONObject(i).getString("idvideo"))) {
                                    nuevo = 1;
                                }
                                Thread.sleep(1); // WAIT FOR IT YO
                                item_data[i] = new Item();
                                // The JSON keys map as follows: idvideo to idItem, miniatura to
                                // icon, video to iconFull. Every item gets the same title and
                                // tipoTabla.
                                item_data[i].idItem = ""+menu.getJSONObject(i).getString("idvideo");
                                item_data[i].icon = menu.getJSONObject(i).getString("miniatura");
                                item_data[i].iconFull = menu.getJSONObject(i).getString("video");
                                item_data[i].nuevas = nuevo+"";
                                item_data[i].tipoTabla = ""+tipoTabla;
                                item_data[i].title = textoMenu;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Results are installed only if the dialog was not cancelled after
                                // this thread started.
                                if (mostrarResultados == true ) {
                                    ActionBar actionBar = getSupportActionBar();
                                    // The item count is the array length, including any null
                                    // slots. For example, a title "abc" with 12 results gives "abc
                                    // (12)".
                                    String titulo = textoMenu+" ("+item_data.length+")";
                                    float scale = getApplicationContext().getResources().getDisplayMetrics().density;
                                    SpannableString s = new SpannableString(titulo);
                                    Typeface font = Typeface.createFromAsset(getAssets(), "Handlee-Regular.ttf");
                                    s.setSpan(new CustomTypefaceSpan("", font,scale), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    if (getDeviceName().indexOf("LG") != -1)    {
                                        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
                                            actionBar.setTitle(titulo);
                                        } else {
                                            actionBar.setTitle(s);
                                        }
                                    } else {
                                        actionBar.setTitle(s);
                                    }

                                    LinearLayout lyTabhost = (LinearLayout) findViewById(R.id.lyTabhost);
                                    lyTabhost.setVisibility(View.VISIBLE);

                                    RelativeLayout lybtnReintentar = (RelativeLayout) findViewById(R.id.lybtnReintentar);
                                    lybtnReintentar.setVisibility(View.GONE);

                                    // A new adapter is built for every load and replaces the
                                    // previous one, both on the grid and in the field that
                                    // onResume uses.
                                    adapter = new CustomAdapter(VideosActivity.this, 3, R.layout.gridview_item_row, item_data);
                                    adapter.setNotifyOnChange(false);

                                    GridView gridView1 = (GridView) findViewById(R.id.gridview);
                                    gridView1.setAdapter(adapter);

                                    // The listener is attached again with each new adapter, and
                                    // the new one replaces the old.
                                    gridView1.setOnScrollListener(new AbsListView.OnScrollListener() {

                                        @Override
                                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                        }

                                        @Override
                                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                                            int primerElemento = view.getFirstVisiblePosition();
                                            int ultimoElemento = view.getLastVisiblePosition();
                                            int totalElementos = view.getCount();
                                            // At either end of the grid the flag is cleared and
                                            // the cells are refreshed, whatever the scroll state.
                                            // For example, with 30 items a fling that shows
                                            // positions 24 to 29 counts as not busy.
                                            if(primerElemento == 0 ||  (ultimoElemento == totalElementos-1)) {
                                                config.setScrollBusy("0");
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                switch (scrollState) {
                                                    // Elsewhere in the grid, touch scrolling and
                                                    // flinging mark the flag busy, and stopping clears
                                                    // it and triggers a refresh of the cells.
                                                    case SCROLL_STATE_IDLE:
                                                        config.setScrollBusy("0");
                                                        adapter.notifyDataSetChanged();
                                                        break;
                                                    case SCROLL_STATE_FLING:
                                                        config.setScrollBusy("1");
                                                        break;
                                                    case SCROLL_STATE_TOUCH_SCROLL:
                                                        config.setScrollBusy("1");
                                                        break;
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                            // A failed fetch shows the retry layout on the UI thread, since this
                            // code runs on the loader thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mostrarReintentar();
                                }
                            });
                    }
                    Thread.sleep(1); // WAIT FOR IT YO


                    // runOnUiThread only posts the result step, so the dialog may be dismissed
                    // before the grid is actually filled.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After every load that was not interrupted, successful or not, the
                            // screen is woken through encenderPantalla.
                            encenderPantalla();
                        }
                    });

                } catch (InterruptedException e) {
                    // An interruption skips any remaining steps, including the dialog dismissal
                    // above; cancelling has already closed the dialog.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mostrarReintentar();
                        }
                    });
                }
            }
        });
        thread.start();


        // These steps run right after the thread starts, before any result arrives. The header
        // shows the plain title at once, and the grid takes focus away from the search box.
        GridView gridView1 = (GridView) findViewById(R.id.gridview);
        gridView1.setFocusableInTouchMode(true);
        gridView1.requestFocus();

        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(textoMenu);
    }

    /**
     * Shows the failure state: the search bar and the tabs are hidden, the retry layout and the ad
     * view are shown. It is called from a dialog cancel, from a null fetch result and from an
     * interrupted loader.
     */
    private void mostrarReintentar() {

        RelativeLayout rlyBuscar = (RelativeLayout) findViewById(R.id.rlyBuscar);
        rlyBuscar.setVisibility(View.GONE);

        LinearLayout lyTabhost = (LinearLayout) findViewById(R.id.lyTabhost);
        lyTabhost.setVisibility(View.GONE);

        // This makes the ad view itself visible; its container lyAdview is shown or hidden
        // separately by the ad listener.
        findViewById(R.id.adView).setVisibility(View.VISIBLE);

        RelativeLayout lybtnReintentar = (RelativeLayout) findViewById(R.id.lybtnReintentar);
        lybtnReintentar.setVisibility(View.VISIBLE);
    }

    /**
     * Follows the same steps as cargarVideosUltimos, but fetches the most shared videos, passes no
     * second argument to LlamadasJSON and does not update the header or the grid focus.
     */
    private void cargarVideosMasCompartidos(final String idMenu) {

        final ProgressDialog dialog = ProgressDialog.show(VideosActivity.this, "Cargando", "Espere por favor...", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface pd) {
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
                    Thread.sleep(1); // WAIT FOR IT YO
                    LlamadasJSON getJson = new LlamadasJSON();
                    Thread.sleep(1); // WAIT FOR IT YO
                    final JSONArray menu;
                    if (textoMenu.toUpperCase().equals("TODOS")) {
                        menu = getJson.cargarVideosMasCompartidos("-2");
                    } else {
                        menu = getJson.cargarVideosMasCompartidos(idMenu);
                    }
                    Thread.sleep(1); // WAIT FOR IT YO

                    if (menu != null) {


                        final Item[] item_data;
                        ArrayList<String> idVideoNuevo = null;
                        int nuevo;

                        if (menu.length() > 0) {
                            try {
                                idVideoNuevo = IdVideosNuevos(menu.getJSONObject(0).getString("idmenu"), textoMenu);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        item_data = new Item[menu.length()];

                        for (int i = 0; i < menu.length(); i++) {
                            nuevo = 0;
                            try {
                                if (idVideoNuevo != null && idVideoNuevo.contains(menu.getJSONObject(i).getString("idvideo"))) {
                                    nuevo = 1;
                                }
                                Thread.sleep(1); // WAIT FOR IT YO
                                item_data[i] = new Item();
                                item_data[i].idItem = ""+menu.getJSONObject(i).getString("idvideo");
                                item_data[i].icon = menu.getJSONObject(i).getString("miniatura");
                                item_data[i].iconFull = menu.getJSONObject(i).getString("video");
                                item_data[i].nuevas = nuevo+"";
                                item_data[i].tipoTabla = ""+tipoTabla;
                                item_data[i].title = textoMenu;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (mostrarResultados == true ) {
                                    ActionBar actionBar = getSupportActionBar();
                                    String titulo = textoMenu + " (" + item_data.length + ")";
                                    float scale = getApplicationContext().getResources().getDisplayMetrics().density;
                                    SpannableString s = new SpannableString(titulo);
                                    Typeface font = Typeface.createFromAsset(getAssets(), "Handlee-Regular.ttf");
                                    s.setSpan(new CustomTypefaceSpan("", font,scale), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    if (getDeviceName().indexOf("LG") != -1)    {
                                        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
                                            actionBar.setTitle(titulo);
                                        } else {
                                            actionBar.setTitle(s);
                                        }
                                    } else {
                                        actionBar.setTitle(s);
                                    }

                                    LinearLayout lyTabhost = (LinearLayout) findViewById(R.id.lyTabhost);
                                    lyTabhost.setVisibility(View.VISIBLE);

                                    RelativeLayout lybtnReintentar = (RelativeLayout) findViewById(R.id.lybtnReintentar);
                                    lybtnReintentar.setVisibility(View.GONE);

                                    GridView gridView1 = (GridView) findViewById(R.id.gridview);

                                    adapter = new CustomAdapter(VideosActivity.this, 3, R.layout.gridview_item_row, item_data);
                                    adapter.setNotifyOnChange(false);

                                    gridView1.setAdapter(adapter);

                                    gridView1.setOnScrollListener(new AbsListView.OnScrollListener() {

                                        @Override
                                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                        }

                                        @Override
                                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                                            int primerElemento = view.getFirstVisiblePosition();
                                            int ultimoElemento = view.getLastVisiblePosition();
                                            int totalElementos = view.getCount();
                                            if(primerElemento == 0 ||  (ultimoElemento == totalElementos-1)) {
                                                config.setScrollBusy("0");
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                switch (scrollState) {
                                                    case SCROLL_STATE_IDLE:
                                                        config.setScrollBusy("0");
                                                        adapter.notifyDataSetChanged();
                                                        break;
                                                    case SCROLL_STATE_FLING:
                                                        config.setScrollBusy("1");
                                                        break;
                                                    case SCROLL_STATE_TOUCH_SCROLL:
                                                        config.setScrollBusy("1");
                                                        break;
                                                }
                                            }
                                        }
                                    });
                                }
                            }

                        });

                    } else {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mostrarReintentar();
                                }
                            });
                    }


                    // Here the dialog is dismissed before the final sleep, so an interrupt that
                    // arrives afterwards still skips the screen wake-up.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Thread.sleep(1); // WAIT FOR IT YO

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            encenderPantalla();
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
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
     * Fetches the latest videos matching a search text. The flow is the same as the menu loaders,
     * but the request also carries the device's ANDROID_ID, and the screen switches into search
     * mode once results arrive.
     */
    private void cargarVideosBuscarUltimos(final String texto) {
        final ProgressDialog dialog = ProgressDialog.show(VideosActivity.this, "Cargando", "Espere por favor...", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface pd) {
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
                    Thread.sleep(1); // WAIT FOR IT YO
                    // The secure ANDROID_ID is sent with the query.
                    String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    LlamadasJSON getJson = new LlamadasJSON();
                    final JSONArray menu = getJson.cargarVideosBuscarUltimos(texto, androidID);
                    Thread.sleep(1); // WAIT FOR IT YO

                    if (menu != null) {

                        final Item[] item_data;
                        ArrayList<String> idVideoNuevo = null;
                        int nuevo;

                        if (menu.length() > 0) {
                            try {
                                // The lookup still uses the title from before this search, because
                                // textoMenu is replaced only on the next lines.
                                idVideoNuevo = IdVideosNuevos(menu.getJSONObject(0).getString("idmenu"),textoMenu);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // From here on the screen is in search mode. Tab changes, retries and
                        // onResume use the search branch, and the new title is the search text.
                        idMenu = null;
                        textoMenu = texto;
                        item_data = new Item[menu.length()];

                        for (int i = 0; i < menu.length(); i++) {
                            nuevo = 0;
                            try {
                                if (idVideoNuevo != null && idVideoNuevo.contains(menu.getJSONObject(i).getString("idvideo"))) {
                                    nuevo = 1;
                                }
                                Thread.sleep(1); // WAIT FOR IT YO
                                item_data[i] = new Item();
                                item_data[i].idItem = ""+menu.getJSONObject(i).getString("idvideo");
                                item_data[i].icon = menu.getJSONObject(i).getString("miniatura");
                                item_data[i].iconFull = menu.getJSONObject(i).getString("video");
                                item_data[i].nuevas = nuevo+"";
                                item_data[i].tipoTabla = ""+tipoTabla;
                                // Each item's title is the search text, because textoMenu was
                                // replaced just above.
                                item_data[i].title = textoMenu;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Thread.sleep(1); // WAIT FOR IT YO

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mostrarResultados == true ) {

                                    ActionBar actionBar = getSupportActionBar();
                                    String titulo = textoMenu+" ("+item_data.length+")";
                                    float scale = getApplicationContext().getResources().getDisplayMetrics().density;
                                    SpannableString s = new SpannableString(titulo);
                                    Typeface font = Typeface.createFromAsset(getAssets(), "Handlee-Regular.ttf");
                                    s.setSpan(new CustomTypefaceSpan("", font,scale), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    if (getDeviceName().indexOf("LG") != -1)    {
                                        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
                                            actionBar.setTitle(titulo);
                                        } else {
                                            actionBar.setTitle(s);
                                        }
                                    } else {
                                        actionBar.setTitle(s);
                                    }


                                    LinearLayout lyTabhost = (LinearLayout) findViewById(R.id.lyTabhost);
                                    lyTabhost.setVisibility(View.VISIBLE);

                                    RelativeLayout lybtnReintentar = (RelativeLayout) findViewById(R.id.lybtnReintentar);
                                    lybtnReintentar.setVisibility(View.GONE);

                                    GridView gridView1 = (GridView) findViewById(R.id.gridview);

                                    adapter = new CustomAdapter(VideosActivity.this, 3, R.layout.gridview_item_row, item_data);
                                    adapter.setNotifyOnChange(false);
                                    gridView1.setAdapter(adapter);

                                    gridView1.setOnScrollListener(new AbsListView.OnScrollListener() {

                                        @Override
                                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                        }

                                        @Override
                                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                                            int primerElemento = view.getFirstVisiblePosition();
                                            int ultimoElemento = view.getLastVisiblePosition();
                                            int totalElementos = view.getCount();
                                            if(primerElemento == 0 ||  (ultimoElemento == totalElementos-1)) {
                                                config.setScrollBusy("0");
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                switch (scrollState) {
                                                    case SCROLL_STATE_IDLE:
                                                        config.setScrollBusy("0");
                                                        adapter.notifyDataSetChanged();
                                                        break;
                                                    case SCROLL_STATE_FLING:
                                                        config.setScrollBusy("1");
                                                        break;
                                                    case SCROLL_STATE_TOUCH_SCROLL:
                                                        config.setScrollBusy("1");
                                                        break;
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mostrarReintentar();
                                }
                            });
                    }

                    Thread.sleep(1); // WAIT FOR IT YO

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            encenderPantalla();
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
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
     * Same flow as cargarVideosBuscarUltimos, but it fetches the most shared matches for the
     * search text.
     */
    private void cargarVideosBuscarMasCompartidos(final String texto) {
        final ProgressDialog dialog = ProgressDialog.show(VideosActivity.this, "Cargando", "Espere por favor...", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface pd) {
                mostrarResultados = false;
                thread.interrupt();
                mostrarReintentar();
            }
        });
        dialog.setCanceledOnTouchOutside(false);

        thread =  new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mostrarResultados = true;
                    Thread.sleep(1); // WAIT FOR IT YO
                    String androidID = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
                    LlamadasJSON getJson = new LlamadasJSON();
                    final JSONArray menu = getJson.cargarVideosBuscarMasCompartidos(texto, androidID);
                    Thread.sleep(1); // WAIT FOR IT YO

                    if (menu != null) {

                        final Item[] item_data;
                        ArrayList<String> idVideoNuevo = null;
                        int nuevo;

                        if (menu.length() > 0) {
                            try {
                                // As in the other search loader, this runs before textoMenu is
                                // switched to the search text.
                                idVideoNuevo = IdVideosNuevos(menu.getJSONObject(0).getString("idmenu"), textoMenu);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Only a non-null result switches to search mode. If the fetch fails, the
                        // previous menu id and title are kept.
                        idMenu = null;
                        textoMenu = texto;
                        item_data = new Item[menu.length()];

                        for (int i = 0; i < menu.length(); i++) {
                            nuevo = 0;
                            try {
                                if (idVideoNuevo != null && idVideoNuevo.contains(menu.getJSONObject(i).getString("idvideo"))) {
                                    nuevo = 1;
                                }
                                Thread.sleep(1); // WAIT FOR IT YO
                                item_data[i] = new Item();
                                item_data[i].idItem = ""+menu.getJSONObject(i).getString("idvideo");
                                item_data[i].icon = menu.getJSONObject(i).getString("miniatura");
                                item_data[i].iconFull = menu.getJSONObject(i).getString("video");
                                item_data[i].nuevas = nuevo+"";
                                item_data[i].tipoTabla = ""+tipoTabla;
                                item_data[i].title = textoMenu;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mostrarResultados == true ) {
                                    ActionBar actionBar = getSupportActionBar();
                                    String titulo = textoMenu+" ("+item_data.length+")";
                                    float scale = getApplicationContext().getResources().getDisplayMetrics().density;
                                    SpannableString s = new SpannableString(titulo);
                                    Typeface font = Typeface.createFromAsset(getAssets(), "Handlee-Regular.ttf");
                                    s.setSpan(new CustomTypefaceSpan("", font,scale), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    if (getDeviceName().indexOf("LG") != -1)    {
                                        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
                                            actionBar.setTitle(titulo);
                                        } else {
                                            actionBar.setTitle(s);
                                        }
                                    } else {
                                        actionBar.setTitle(s);
                                    }

                                    LinearLayout lyTabhost = (LinearLayout) findViewById(R.id.lyTabhost);
                                    lyTabhost.setVisibility(View.VISIBLE);

                                    RelativeLayout lybtnReintentar = (RelativeLayout) findViewById(R.id.lybtnReintentar);
                                    lybtnReintentar.setVisibility(View.GONE);

                                    GridView gridView1 = (GridView) findViewById(R.id.gridview);
                                    adapter = new CustomAdapter(VideosActivity.this, 3, R.layout.gridview_item_row, item_data);
                                    adapter.setNotifyOnChange(false);
                                    gridView1.setAdapter(adapter);


                                    gridView1.setOnScrollListener(new AbsListView.OnScrollListener() {

                                        @Override
                                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                        }

                                        @Override
                                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                                            int primerElemento = view.getFirstVisiblePosition();
                                            int ultimoElemento = view.getLastVisiblePosition();
                                            int totalElementos = view.getCount();
                                            if(primerElemento == 0 ||  (ultimoElemento == totalElementos-1)) {
                                                config.setScrollBusy("0");
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                switch (scrollState) {
                                                    case SCROLL_STATE_IDLE:
                                                        config.setScrollBusy("0");
                                                        adapter.notifyDataSetChanged();
                                                        break;
                                                    case SCROLL_STATE_FLING:
                                                        config.setScrollBusy("1");
                                                        break;
                                                    case SCROLL_STATE_TOUCH_SCROLL:
                                                        config.setScrollBusy("1");
                                                        break;
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mostrarReintentar();
                                }
                            });
                    }
                    Thread.sleep(1); // WAIT FOR IT YO

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            encenderPantalla();
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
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
     * Acquires a new FULL_WAKE_LOCK each time a load ends, which turns the screen on.
     * ON_AFTER_RELEASE keeps the screen on for a short while after the lock is released, which
     * happens at once.
     */
    private void encenderPantalla() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ON_AFTER_RELEASE, "My Tag");
        wl.acquire();
        wl.release();
    }


    /**
     * Adds one tab whose indicator is an inflated layout and whose content is the view passed in.
     * The tab id is what the change listener receives.
     */
    private void setupTab(TabHost mTabHost, final View view, final String tag, final String idTab) {
        View tabview;

        // Only "tab1" gets the left-side indicator layout; any other id gets the right-side one.
        if (idTab.equals("tab1")) {
            tabview = createTabViewLeft(mTabHost.getContext(), tag);
        }else {
            tabview = createTabViewRight(mTabHost.getContext(), tag);
        }
        // The content factory returns the same view for every call, so each tab shows the empty
        // TextView it was given, and the grid outside the tabs shows the results.
        TabHost.TabSpec setContent = mTabHost.newTabSpec(idTab).setIndicator(tabview).setContent(new TabHost.TabContentFactory() {
            public View createTabContent(String tag) {return view;}
        });
        mTabHost.addTab(setContent);
    }

    /**
     * Inflated without a parent so that the TabHost can attach it; the label is written into the
     * tabsText view of the layout.
     */
    private static View createTabViewLeft(final Context context, final String text) {

        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg_left, null);

        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }

    /**
     * Same as createTabViewLeft, but it uses the right-side indicator layout.
     */
    private static View createTabViewRight(final Context context, final String text) {

        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg_right, null);

        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }

    /**
     * Returns the video ids that the local database reports for this menu id and title, taken from
     * column 0 of each cursor row. The list is never null: it is empty when the cursor is null or
     * has no rows. Both the cursor and the database are closed before returning.
     */
    private ArrayList<String> IdVideosNuevos(String idMenu, String menu) {

        DBAdapter db = new DBAdapter(getBaseContext());
        Cursor mCursor = db.getIdVideosNuevos(idMenu, menu);

        ArrayList<String> arrIdVideos = new ArrayList<String>();

        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    String idVideo = mCursor.getString(0);
                    arrIdVideos.add(idVideo);
                } while (mCursor.moveToNext());
            }
            mCursor.close();
        }
        db.close();

        return arrIdVideos;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics is told about the screen start here and about its stop in onStop, so the pair
        // covers the visible period.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        // This reference is kept for onResume, which collapses the search box, and for onKeyDown,
        // which opens the menu item.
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
        final SearchView searchView =(SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint("Buscar");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is cleared, the box collapsed and the keyboard hidden before the load
                // starts, so the grid takes focus while the new results load.
                searchView.setQuery("", false);
                MenuItemCompat.getActionView(searchItem).clearFocus();
                MenuItemCompat.collapseActionView(searchItem);
                searchView.setIconified(true);

                GridView gridView1 = (GridView) findViewById(R.id.gridview);
                gridView1.setFocusableInTouchMode(true);
                gridView1.requestFocus();

                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

                // Only buscar changes here. idMenu and the title switch to search mode inside the
                // search loader, and only after a non-null result arrives.
                buscar = query.toString();

                // The current tab decides which search runs: most shared when tabSelected is 1,
                // latest otherwise.
                if (tabSelected == 1) {
                    cargarVideosBuscarMasCompartidos(buscar);
                } else {
                    cargarVideosBuscarUltimos(buscar);
                }
                // Returning false leaves the SearchView's default submit handling in place after
                // this code has run.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.length() > 0 ) {

                } else {
                }
                return false;
            }
        });

        MenuItem actionItem = menu.findItem(R.id.action_recommend);
        ShareActionProvider actionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(actionItem);
        // A plain-text share intent carrying a fixed subject and message; the provider offers it
        // to every app that accepts text.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Comparte Humor para tu móvil");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Oye,\n\nAcabo de descargar Comparte Humor en mi Android.\n\nEs una aplicación de humor para los smartphones que permite visualizar y compartir todo tipo de contenido de humor, como imágenes, videos...\n\nObtenlo ahora de\n\n http://play.google.com/store/apps/details?id=com.jalbevan \n\ny Comparte Humor con tus amigos.");
        actionProvider.setShareIntent(shareIntent);
        actionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider shareActionProvider, Intent intent) {

                // The package name of the app the user picked is recorded together with the
                // device's ANDROID_ID.
                final String app = intent.getComponent().getPackageName() + "";

                final String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                // This thread is a local variable, not the field, so no dialog's cancel listener
                // interrupts it. The report runs in the background while the share goes on.
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        LlamadasJSON getJson = new LlamadasJSON();
                        getJson.incrementarRecomendada(android_id, app);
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
        // Every case handled here reports true; unknown items go to the superclass.
        boolean r = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_settings:
                Intent intentAjustes = new Intent(VideosActivity.this, AjustesActivity.class);
                startActivity(intentAjustes);
                break;
            case R.id.action_search:
                break;
            case R.id.action_enviar_imagen:
                Intent intentUpload = new Intent(VideosActivity.this, UploadActivity.class);
                startActivity(intentUpload);
                break;
            case R.id.action_valora_la_app:
                // The store link comes from config. When no app can open it,
                // ActivityNotFoundException leads to the web link instead.
                Uri uri = Uri.parse(config.getAPK());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getAPKURL())));
                }
                break;
            case R.id.action_facebook:
                try {
                    // getPackageInfo throws when the app is not installed, and the catch then
                    // opens the web link from config instead. The same pattern is repeated for the
                    // next two items.
                    getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    Intent intentFace = new Intent(Intent.ACTION_VIEW, Uri.parse(config.getFacebook())).addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    startActivity(intentFace);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getFacebookUrl())));
                }
                break;
            case R.id.action_twitter:
                try {
                    getApplicationContext().getPackageManager().getPackageInfo("com.twitter.android", 0);
                    Intent intentTwitter = new Intent(Intent.ACTION_VIEW, Uri.parse(config.getTwitter())).addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    startActivity(intentTwitter);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getTwitterURL())));
                }
                break;
            case R.id.action_youtube:
                try {
                    getApplicationContext().getPackageManager().getPackageInfo("com.google.android.youtube", 0);
                    Intent intentYoutube = new Intent(Intent.ACTION_VIEW, Uri.parse(config.getYoutube())).addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    startActivity(intentYoutube);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getYoutubeURL())));
                }
                break;
            case R.id.action_contactar:
                Intent intentContactar = new Intent(VideosActivity.this, ContactarActivity.class);
                startActivity(intentContactar);
                break;
            default:
                r = super.onOptionsItemSelected(item);


        }
        return r;
    }



    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        boolean r = true;
        switch(keycode) {
            // The hardware menu key opens the action_menu item and consumes the event; every other
            // key goes to the superclass.
            case KeyEvent.KEYCODE_MENU:
                menu.performIdentifierAction(R.id.action_menu, 0);
                break;
            default:
                r = super.onKeyDown(keycode, e);
        }
        return r;
    }

    @Override
    public void onDestroy() {
        // The ad view is released before super.onDestroy, which ends the resume and pause pairing
        // with it.
        adView.destroy();
        super.onDestroy();

    }



    /**
     * Builds the name that the title logic checks. If the model already starts with the
     * manufacturer, only the capitalised model is used. For example, the manufacturer "maker" with
     * the model "Z1" gives "Maker Z1", and the model "maker Z1" gives the same "Maker Z1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        String deviceName;
        if (model.startsWith(manufacturer)) {
            deviceName = capitalize(model);
        } else {
            deviceName = capitalize(manufacturer) + " " + model;
        }

        return deviceName;
    }

    /**
     * Only the first character changes. Null or empty input returns "", and a string that already
     * starts with an upper-case letter is returned unchanged.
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
     * Converts an ad width from dp to pixels and compares it with the screen width. For example,
     * 728 dp at density 2.0 is 1456 px, so the ad fits only when the screen is at least 1456 px
     * wide.
     */
    protected boolean canFit(int adWidth) {
        // convert the pre-defined IAB ad width to pixels
        int adWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                adWidth, getResources().getDisplayMetrics());

        // get the view width to ensure the ad will fit
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        return (metrics.widthPixels >= adWidthPx);
    }

    private void pedirPublicidad() {

        // The ad container stays hidden until an ad has actually loaded.
        LinearLayout lyAdview = (LinearLayout) findViewById(R.id.lyAdview);
        lyAdview.setVisibility(View.GONE);

        adView = (AdView) findViewById(R.id.adView);

        // Requests from the emulator are marked as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        adView.loadAd(adRequest);
        // When an ad loads, the container is shown, after an optional resize. When loading fails,
        // the container stays or becomes hidden.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                LinearLayout lyAdview = (LinearLayout) findViewById(R.id.lyAdview);
                String mediacion = adView.getMediationAdapterClassName();
                if (mediacion != null) {
                    // The resize runs only when the mediation adapter's class name contains the
                    // checked substring; other ads keep the layout's own size.
                    if (mediacion.contains("millennial")) {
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
     * Sets the ad container's height to an IAB banner height that suits the screen width.
     */
    private void fixSizeAds() {

        // Choose the largest IAB ad height whose width fits the screen.
        int placementHeight = BANNER_AD_HEIGHT;
        // For example, on a screen 1080 px wide at density 3.0: 728 dp is 2184 px and 480 dp is
        // 1440 px, so neither fits, the 50 dp banner height is kept, and it becomes 150 px.
        if (canFit(IAB_LEADERBOARD_WIDTH)) {
            placementHeight = IAB_LEADERBOARD_HEIGHT;
        } else if (canFit(MED_BANNER_WIDTH)) {
            placementHeight = MED_BANNER_HEIGHT;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Scale the height by the screen density.
        float scaleHeight = metrics.density;


        // The font scale does not count. Worked example: 50 × 2.0 = 100 px.
        placementHeight = (int) (placementHeight * scaleHeight);

        final LinearLayout lyAdview = (LinearLayout) findViewById(R.id.lyAdview);
        // The container spans the full width at the computed pixel height, and both the layout
        // params and the container's own gravity push the ad to the bottom.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                placementHeight);
        params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
        lyAdview.setLayoutParams(params);
        lyAdview.setGravity(Gravity.BOTTOM);
    }
}
