/*
 * Shows a contact form with an e-mail field and a message field, and reveals the send button only
 * while both hold non-blank text. A click sends both texts through LlamadasJSON.setContactar on a
 * worker thread. Its boolean result picks which UI-thread update runs: on success the form hides
 * and a thanks label takes its place, on failure the form is shown again with an error label. A
 * banner ad's container stays hidden until an ad loads, and the ad view is paused, resumed and
 * destroyed alongside the activity. An options menu opens settings, upload, rating and social
 * links, and its share provider reports each chosen share target on a background thread.
 */
package com.jalbevan;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.lang.reflect.Field;

public class ContactarActivity extends ActionBarActivity {
	
	/**
	 * Source of the store and social link strings used by the menu handlers. It is built in
	 * onCreate, so those handlers rely on onCreate having run.
	 */
	Configuracion config;
	
	// Google Ads
	private AdView adView;
	
	/**
	 * Kept from onCreateOptionsMenu so onKeyDown can open the menu item; it is null until the menu
	 * has been created.
	 */
	private Menu menu;
	
	/**
	 * Progress dialog of the latest send. Each click replaces it, and onDestroy dismisses whatever
	 * it points to if it is still showing.
	 */
	ProgressDialog dialog;
	
	/**
	 * Worker of the latest send; a new click overwrites the reference without waiting for the
	 * previous worker.
	 */
	Thread thread;
	WebImageCache webImageCache;
	
	/**
	 * Ad sizes in density-independent pixels, widest first. fixSizeAds takes the height paired
	 * with the first width that canFit accepts.
	 */
	private static final int IAB_LEADERBOARD_WIDTH = 728;
	private static final int IAB_LEADERBOARD_HEIGHT = 90;
	private static final int MED_BANNER_WIDTH = 480;
	private static final int MED_BANNER_HEIGHT = 60;	
	/**
	 * Fallback size whose height applies when neither wider banner fits the screen.
	 */
	private static final int BANNER_AD_WIDTH = 320;
	private static final int BANNER_AD_HEIGHT = 50;
	
	/**
	 * Sets up the action bar, the title font, the two field watchers and the send handler; the ad
	 * request is issued before config is built.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactar_activity);

		// Used without a null check, so the activity's theme must supply a support action bar.
		final ActionBar actionBar = getSupportActionBar();

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// The up arrow's tap arrives as android.R.id.home in onOptionsItemSelected, which goes
		// back.
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// Get ViewConfiguration
	    ViewConfiguration config;
	    // Sets the framework's private flag so the action bar treats the device as having no
	    // hardware menu key, which makes overflow items appear in the bar; any failure is ignored
	    // and the default behaviour stays.
	    try {		    
		    config = ViewConfiguration.get(this);
			// Hack section
		    
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		    
		    // getDeclaredField throws NoSuchFieldException rather than returning null, so a
		    // missing field ends up in the catch below.
		    if(menuKeyField != null) {
			    menuKeyField.setAccessible(true);
			    menuKeyField.setBoolean(config, false);
		    }	    	
		    
	    } catch (Exception ex) {
	        // Nada que hacer
	    }
	    
	    // adView is assigned inside this call, and onPause, onResume and onDestroy use it without
	    // a null check.
	    pedirPublicidad();
	    
		// The local ViewConfiguration named config shadows the field, so the this. prefix is
		// needed to reach the field here.
		this.config = new Configuracion(this.getBaseContext());
		
        final String myTitle = getTitle().toString();
        
        // Screen density, passed to CustomTypefaceSpan along with the font.
        final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        final SpannableString s = new SpannableString(myTitle);
               
        // One typeface serves the title span and all three labels.
        Typeface font = Typeface.createFromAsset(getAssets(), "Handlee-Regular.ttf");
        
        // The span covers the whole title, from 0 to its length; SPAN_EXCLUSIVE_EXCLUSIVE keeps it
        // from growing over text inserted at either end.
        s.setSpan(new CustomTypefaceSpan("", font, scale), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
               
        // For example, manufacturer "LGE" with model "Nexus 4" gives "LGE Nexus 4", which contains
        // "LG" and takes the branch below.
        final String fabricante = getDeviceName();
        
        // indexOf is case-sensitive, so a name containing only lowercase "lg" does not match and
        // gets the styled title.
        if(fabricante.indexOf("LG") != -1){
        	
        	// En dispositivos LG con API 16 se usa el título sin formato
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN){    
                
        	    actionBar.setTitle(myTitle);
                
        	}else{
        		
        		actionBar.setTitle(s);
        		
        	}
        	
        }else{
        	
        	actionBar.setTitle(s);
        	
        }        	
        	
		// The result label starts out with the custom font in bold white; the send worker later
		// sets its text.
		final TextView lblTextoEnviadoContactar = (TextView) findViewById(R.id.lblTextoEnviadoContactar);
		lblTextoEnviadoContactar.setTextColor(Color.WHITE);
		lblTextoEnviadoContactar.setTypeface(font, Typeface.BOLD);
		
		final TextView lblCorreoContactar = (TextView) findViewById(R.id.lblCorreoContactar);
		lblCorreoContactar.setTextColor(Color.WHITE);
		lblCorreoContactar.setTypeface(font, Typeface.BOLD);
		
		final TextView lblContactar = (TextView) findViewById(R.id.lblContactar);
		lblContactar.setTextColor(Color.WHITE);
		lblContactar.setTypeface(font, Typeface.BOLD);		
		
		EditText txtCorreoContactar = (EditText) findViewById(R.id.txtCorreoContactar);
		EditText txtContactar = (EditText) findViewById(R.id.txtContactar);
		
		// Both watchers run the same check on every edit, so the send button follows whether both
		// fields hold non-blank text at that moment; typing only spaces keeps it hidden.
		txtCorreoContactar.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {

		    }

		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		    }

		    // comprobarCampos rereads both fields rather than using s, so the other field's state
		    // counts as well.
		    public void onTextChanged(CharSequence s, int start, int before, int count) {

		    	if ( comprobarCampos() ) {

		    		Button btnEnviarContactar = (Button) findViewById(R.id.btnEnviarContactar);
		    		btnEnviarContactar.setVisibility(View.VISIBLE);
		    		
		    	} else {

		    		Button btnEnviarContactar = (Button) findViewById(R.id.btnEnviarContactar);
		    		btnEnviarContactar.setVisibility(View.GONE);
		    		
		    	}

		    }
		});
		
		// Same rule for the message field; without it, filling the message last would leave the
		// button hidden.
		txtContactar.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {

		    }

		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		    }

		    public void onTextChanged(CharSequence s, int start, int before, int count) {

		    	if ( comprobarCampos() ) {

		    		Button btnEnviarContactar = (Button) findViewById(R.id.btnEnviarContactar);
		    		btnEnviarContactar.setVisibility(View.VISIBLE);
		    		
		    	} else {

		    		Button btnEnviarContactar = (Button) findViewById(R.id.btnEnviarContactar);
		    		btnEnviarContactar.setVisibility(View.GONE);
		    		
		    	}

		    }
		});		
		
		// Final so the UI-thread runnables posted by the worker can reach it.
		final Button btnEnviarContactar = (Button) findViewById(R.id.btnEnviarContactar);
		btnEnviarContactar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Indeterminate and cancelable, so back can close the dialog while the worker
				// keeps running.
				dialog = ProgressDialog.show(ContactarActivity.this, "Enviando", "Espere por favor...", true, true);
				// The worker dismisses this send's dialog, never a newer one in the field.
				final ProgressDialog dialogEnvio = dialog;
				
				final EditText txtCorreoContactar = (EditText) findViewById(R.id.txtCorreoContactar);
				// Both texts are read here on the UI thread before the worker starts, so the
				// worker itself never reads a view.
				final String correoContactar = txtCorreoContactar.getText().toString();
				
				final EditText txtContactar = (EditText) findViewById(R.id.txtContactar);
				final String textoContactar = txtContactar.getText().toString();				
				
				thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						LlamadasJSON getJson = new LlamadasJSON();
						
						// Called on the worker, off the UI thread; its result decides which update
						// is posted.
						Boolean enviarContactar = getJson.setContactar(correoContactar, textoContactar);
						
						if ( enviarContactar ) {
							
							
							// View changes are posted with runOnUiThread because views may only be
							// touched on the UI thread.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {										
									
									final TextView lblTextoEnviadoContactar = (TextView) findViewById(R.id.lblTextoEnviadoContactar);
									lblTextoEnviadoContactar.setText("Muchas gracias por enviar su comentario. Contestaremos a su dirección de correo con la máxima brevedad posible.");
									lblTextoEnviadoContactar.setVisibility(View.VISIBLE);
									
									// Gives the label full width and height with a layout weight
									// of 17, so it can spread into the room freed by the hidden
									// fields.
									ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 17);
									lblTextoEnviadoContactar.setLayoutParams(layoutParams);
									lblTextoEnviadoContactar.setGravity(Gravity.CENTER);
									
									final TextView lblCorreoContactar = (TextView) findViewById(R.id.lblCorreoContactar);									
									final TextView lblContactar = (TextView) findViewById(R.id.lblContactar);
									
									final EditText txtCorreoContactar = (EditText) findViewById(R.id.txtCorreoContactar);
									final EditText txtContactar = (EditText) findViewById(R.id.txtContactar);
									
									lblCorreoContactar.setVisibility(View.GONE);
									lblContactar.setVisibility(View.GONE);
									
									txtCorreoContactar.setVisibility(View.GONE);
									txtContactar.setVisibility(View.GONE);
									
									// With the fields and the button gone, the form cannot be sent
									// again from this screen.
									btnEnviarContactar.setVisibility(View.GONE);
									
								}
							});								
							
						} else {

							// On failure the fields keep the typed text and are shown again, so
							// the user can resend it unchanged.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {										
									
									final TextView lblTextoEnviadoContactar = (TextView) findViewById(R.id.lblTextoEnviadoContactar);
									lblTextoEnviadoContactar.setText("Se ha producido un error al enviar. Por favor, intente-lo de nuevo.");
									lblTextoEnviadoContactar.setVisibility(View.VISIBLE);
									
									final TextView lblCorreoContactar = (TextView) findViewById(R.id.lblCorreoContactar);									
									final TextView lblContactar = (TextView) findViewById(R.id.lblContactar);
									
									final EditText txtCorreoContactar = (EditText) findViewById(R.id.txtCorreoContactar);
									final EditText txtContactar = (EditText) findViewById(R.id.txtContactar);									
									
									lblCorreoContactar.setVisibility(View.VISIBLE);
									lblContactar.setVisibility(View.VISIBLE);
									
									txtCorreoContactar.setVisibility(View.VISIBLE);
									txtContactar.setVisibility(View.VISIBLE);
									
									btnEnviarContactar.setVisibility(View.VISIBLE);
									
								}
							});								
							
						}
						
						// The isShowing check skips a dialog that back has already cancelled.
						if (dialogEnvio != null && dialogEnvio.isShowing()) 
						{
							dialogEnvio.dismiss();
						}
						
					}
					
				});
				
				// The worker is not joined or stopped; if the activity is destroyed first,
				// onDestroy has already dismissed the dialog held in the field.
				thread.start();
				
			}
			
		});
		
	}

	@Override
	public void onBackPressed(){
		
		// Up navigation from onOptionsItemSelected also comes here, so both paths leave the
		// activity the same way.
		super.onBackPressed();
		
	}
	
	//********* Google Mobile Ads **************
	// [START ad_lifecycle]
	/**
	 *  Called when leaving the activity
	 */
	@Override
	protected void onPause() {

		// Pauses the ad view while the activity is not in front; onResume resumes it.
		adView.pause();

		super.onPause();
		// Only a hint to the runtime to collect garbage; it may do nothing.
		System.gc();
	}

	/**
	 *  Called when returning to the activity
	 */
	@Override
	protected void onResume() {

		// Resumes the ad view that onPause paused.
		adView.resume();
		
		super.onResume();
	}

	/**
	 * Called before the activity is destroyed
	 */
	@Override
	public void onDestroy() {
		// Destroy the AdView.
		adView.destroy();
		// A send still running leaves its dialog open; it goes with the activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		super.onDestroy();
	}
	// [END ad_lifecycle]

	@Override
	public void onStart() {
		super.onStart();
		// Starts the analytics record for this activity; reportActivityStop in onStop ends it, so
		// the two calls stay paired.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	//********* Google Mobile Ads **************
	
	/*******************************************************
	 * MENÚ
	 *******************************************************/
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
	    MenuInflater inflater = getMenuInflater();	      
	    // Inflates the shared action menu; every item below is then shown except action_contactar.
	    inflater.inflate(R.menu.main_activity_actions, menu);
	    
	    // Saved for onKeyDown's handling of the hardware menu key.
	    this.menu = menu;
		
	    final MenuItem action_menu = menu.findItem(R.id.action_menu);
	    action_menu.setVisible(true);
	    
	    final MenuItem action_settings = menu.findItem(R.id.action_settings);
	    action_settings.setVisible(true);
	    
	    final MenuItem action_recommend = menu.findItem(R.id.action_recommend);
	    action_recommend.setVisible(true);
	    
	    final MenuItem action_valora_la_app = menu.findItem(R.id.action_valora_la_app);
	    action_valora_la_app.setVisible(true);
	    
	    final MenuItem action_facebook = menu.findItem(R.id.action_facebook);
	    action_facebook.setVisible(true);
	    
	    final MenuItem action_twitter = menu.findItem(R.id.action_twitter);
	    action_twitter.setVisible(true);	    	    
	    
	    final MenuItem action_youtube = menu.findItem(R.id.action_youtube);
	    action_youtube.setVisible(true);
	    
	    final MenuItem action_contactar = menu.findItem(R.id.action_contactar);
	    action_contactar.setVisible(false);	    

	    final MenuItem action_enviar_imagen = menu.findItem(R.id.action_enviar_imagen);
	    	action_enviar_imagen.setVisible(true);
	    
	    MenuItem recommendActionMenuItem = menu.findItem(R.id.action_recommend);
	    // The cast requires the menu resource to declare a support ShareActionProvider on this
	    // item.
	    ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(recommendActionMenuItem);
	    
	    // Plain-text send intent; the provider offers each app that accepts it as a share target.
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Comparte Humor para tu móvil");
	    shareIntent.putExtra(Intent.EXTRA_TEXT, "Oye,\n\nAcabo de descargar Comparte Humor en mi Android.\n\nEs una aplicación de humor para los smartphones que permite visualizar y compartir todo tipo de contenido de humor, como imágenes, videos...\n\nObtenlo ahora de\n\n http://play.google.com/store/apps/details?id=com.jalbevan \n\ny Comparte Humor con tus amigos.");
	    
	    shareActionProvider.setShareIntent(shareIntent);	    
	    shareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener()
	    {
	    	@Override
	    	public boolean onShareTargetSelected(ShareActionProvider arg0, Intent intent)
	    	{
	    		
	    		// The chosen target's package is reported together with the device's ANDROID_ID on
	    		// a background thread, so the report never blocks the menu.
	    		final String app = String.valueOf(intent.getComponent().getPackageName());
	    		
	    		final String androidID = Settings.Secure.getString(ContactarActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
	    		
	                Thread thread = new Thread(new Runnable(){

	    					@Override
	    	                public void run() {
	    	                	
	    	    				LlamadasJSON getJson = new LlamadasJSON();
	    	    				
	    	                    getJson.incrementarRecomendada( androidID, app );	    	    				

	    	                }
	    				
	    	    });
	    	    
	    	    thread.start();	    		
	    		
	    		// Returning false lets the provider go on and start the chosen app with the share
	    		// intent.
	    		return false;
	    	}
	    });	      
	    
		return super.onCreateOptionsMenu(menu);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			
			case R.id.action_settings:
				
					// Opens the settings screen on top of this one.
					Intent intentAjustes = new Intent(this, AjustesActivity.class);
					startActivity(intentAjustes);
						
				return true;
			
			case R.id.action_enviar_imagen:
				
				Intent intentUpload = new Intent(this, UploadActivity.class);
			    startActivity(intentUpload);
					
				return true;

			case R.id.action_valora_la_app:
				
				// Tries the store URI first; if no app can open it, ActivityNotFoundException
				// leads to the web address from getAPKURL.
				Uri uri = Uri.parse( config.getAPK() );
			    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			    try {
			        startActivity(goToMarket);
			    } catch (ActivityNotFoundException e) {
			        startActivity(new Intent(Intent.ACTION_VIEW,
			                Uri.parse( config.getAPKURL() ) ));
			    }							
										
				return true;					

			case R.id.action_facebook:

				// Comprobar si está instalado el paquete de facebook
				try
				{
					// Si lleva aquí y no lanza una excepción es que el paquete está instalado
				    getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0 );
				    // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET clears the opened activity when the task
				    // is reset. The catch takes any exception, so a failed startActivity also
				    // falls back to the web link.
				    startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse( config.getFacebook() ) ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET ));
				}
				catch (Exception e)
				{
				    // El paquete no está instalado
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse( config.getFacebookUrl() ) ));
				}					
					

				
				return true;					

			case R.id.action_twitter:
				
				// Comprobar si está instalado el paquete de twitter
				try
				{
					// Si lleva aquí y no lanza una excepción es que el paquete está instalado
				    getApplicationContext().getPackageManager().getPackageInfo("com.twitter.android", 0 );
				    // Same pattern as the previous case: a missing package or a failed start opens
				    // the web address instead.
				    startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse( config.getTwitter() ) ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET ));				    
				}
				catch (Exception e)
				{
				    // El paquete no está instalado					
				    startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse( config.getTwitterURL() ) ));					
				}					

				
				return true;					
				
			case R.id.action_youtube:
				
				// Comprobar si está instalado el paquete de youtube
				try
				{
					// Si lleva aquí y no lanza una excepción es que el paquete está instalado
				    getApplicationContext().getPackageManager().getPackageInfo("com.google.android.youtube", 0 );
				    // Same pattern again: the app link if the package is installed and the start
				    // succeeds, otherwise the web address.
				    startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse( config.getYoutube() ) ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET ));
				    
				}
				catch (Exception e)
				{
				    // El paquete no está instalado
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse( config.getYoutubeURL() ) ));					
				}
				
				
				return true;
				
			case android.R.id.home:
				
				// The action bar's up arrow goes back, the same as the back key.
				onBackPressed();

				return true;

			default:
				// Items not handled here go to the superclass.
				return super.onOptionsItemSelected(item);
				
		}
		
	}	
	
	/**
	 * When the physical Menu button is pressed.
	 */
	@Override
	public boolean onKeyDown ( int keycode, KeyEvent e ) {
		// Takes the hardware menu key to open the action_menu item instead of the system menu
		// panel, and returning true consumes the key. It needs menu, which is set only after
		// onCreateOptionsMenu.
		switch ( keycode ) {
	    
			case KeyEvent.KEYCODE_MENU:
				
				menu.performIdentifierAction(R.id.action_menu, 0);
			
				return true;
	    
		}
		
		// Every other key gets the default handling.
		return super.onKeyDown( keycode, e );
		
	}
	
	/**
	 * Used by the LG title check in onCreate. startsWith is case-sensitive: manufacturer "LGE"
	 * with model "LGE-X" gives "LGE-X", while model "lge-x" gives "LGE lge-x".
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
	 * Returns "" for null or empty input, and the string unchanged when its first char is
	 * uppercase; otherwise only that char is uppercased, so "lge" becomes "Lge" and no longer
	 * contains "LG".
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
	 * Comprueba que todos los campos estén rellenos antes de habilitar el botón
	 */
	private boolean comprobarCampos() {
		
		// Reads both fields afresh on each call, so each watcher sees the current text of both.
		EditText txtCorreoContactar = (EditText) findViewById(R.id.txtCorreoContactar);
		EditText txtContactar = (EditText) findViewById(R.id.txtContactar);
		
		// trim makes whitespace-only input count as empty: " a" passes, while "   " does not.
		if ( txtCorreoContactar.getText().toString().trim().length() > 0
				&& txtContactar.getText().toString().trim().length() > 0
				) {
			
			return true;
			
		} else {
			
			return false;
			
		}
		
	}
	
	// Función para comprobar si la anchura aportada cabe en la pantalla
	protected boolean canFit(
            int adWidth) {
        // Converts dp to pixels with the display density; for example, 728 dp at density 2.0 is
        // 1456 px, and the ad fits when the screen's current width in pixels is at least that.
        int adWidthPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, adWidth,
                getResources().getDisplayMetrics());

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        return metrics.widthPixels >= adWidthPx;
    }	
	
	/*******************************************************
	 * PEDIR PUBLICIDAD
	 *******************************************************/
	private void pedirPublicidad() {
		
		// Hidden until onAdLoaded shows it, so no blank strip remains when no ad arrives.
		final LinearLayout lyAdview = (LinearLayout) findViewById(R.id.lyAdview);
		lyAdview.setVisibility(View.GONE);
		
        // Create and load ad in the ad view.
        adView = (AdView) findViewById(R.id.adView);

        // Initiate a generic request to load it with an ad.
        AdRequest adRequest =
        		new AdRequest.Builder()
        		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR) // This is for emulators
        		.addTestDevice("177162C18E4C34B0D17027ECABC60190")
   				.build();
            
        // loadAd starts the request; its outcome reaches the listener set just below.
        adView.loadAd(adRequest);
        
        // Set an AdListener for the AdView.
        adView.setAdListener(new AdListener() {
        	
            @Override
            public void onAdLoaded() {
        		
            	final LinearLayout lyAdview = (LinearLayout) findViewById(R.id.lyAdview);
            	// Null when the ad was not served through mediation, which is why it is checked
            	// before contains.
            	String mediacion = adView.getMediationAdapterClassName();
	            
	            // Si se ha servido un anuncio de millenial hay que modificar el layout del adview para
	            // que no ocupe toda la pantalla.
            	if ( mediacion != null ) {
                    if ( mediacion.contains( "millennial" ) ) {
                    	
                    	// Only ads from an adapter whose class name contains the checked text get
                    	// a fixed-height container; all others keep the height the layout gives
                    	// them.
                    	fixSizeAds();
                    	
                    }	                            		
            	}
            	
    			lyAdview.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAdFailedToLoad(int error) {

            	final LinearLayout lyAdview = (LinearLayout) findViewById(R.id.lyAdview);
            	// Hides the container again so a failed load leaves no empty space.
            	lyAdview.setVisibility(View.GONE);
            	
            }
                        
        });
        
        
	}
	
	private void fixSizeAds() {
		
		// On a screen 600 dp wide, 728 fails and 480 fits, so the height becomes 60 dp; below 480
		// dp it stays at 50.
		int adHeight = BANNER_AD_HEIGHT;

		if (canFit(IAB_LEADERBOARD_WIDTH)) {
            adHeight = IAB_LEADERBOARD_HEIGHT;
		} else if (canFit(MED_BANNER_WIDTH)) {
			adHeight = MED_BANNER_HEIGHT;
		}
		
		// Metrics of the default display, whose density converts the dp height to pixels.
		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// The screen density, not the font scale. For example, 60 × 2.0 gives 120 px, and the
		// cast truncates any fraction.
		adHeight = (int) (adHeight * metrics.density);
			    				
		LinearLayout lyAdview = (LinearLayout) findViewById(R.id.lyAdview);
		
		// Full width and a fixed height in pixels, placed at the bottom centre of the parent
		// LinearLayout.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, adHeight);
		layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		lyAdview.setLayoutParams(layoutParams);	            				
	    // Also pins the container's own children to its bottom edge.
	    lyAdview.setGravity(Gravity.BOTTOM);
	    
	}	
	
}
