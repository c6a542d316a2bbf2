/*
 * Shows one image from a list in full screen, lets the user swipe to its neighbours, and saves and
 * shares the shown bitmap. onCreate reads the image id, the list and a title from the intent or
 * the saved state, then a background thread calls cargarImagen. cargarImagen finds the id's row,
 * posts a download into the TouchImageView and preloads the rows on each side. The view's listener
 * drives the rest: swipes animate and then call cargarImagen with an offset, and a finished load
 * saves the bitmap to external storage and points the share action at that file. A banner ad loads
 * at start, and a persisted count of loaded images requests an interstitial when it reaches a
 * randomly drawn threshold.
 */
package com.jalbevan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Pattern;

public class ImagenActivity extends ActionBarActivity {

	/**
	 * Id of the image on screen. cargarImagen moves it to each new target, so it anchors both
	 * neighbour lookups and the share report.
	 */
	String idImagen;
	/**
	 * Rows of id and location pairs: column 0 is matched against idImagen and column 1 becomes the
	 * view's URL tag. It is cleared on back, after which cargarImagen and precargarImagen do
	 * nothing.
	 */
	ImagenesItems imgItems;
	private ListView listView1;
	/**
	 * Set only in onCreateOptionsMenu. Until then the share item cannot be shown or hidden, which
	 * is why each use checks it for null.
	 */
	private Menu menu;
	/**
	 * Title text. cargarImagen prefixes it with the 1-based position and the list length.
	 */
	String textoMenu = "";
	
	//DATOS SOBRE PUBLICIDAD
	int numAleatorioPubli = 0;
	/**
	 * Inclusive bounds for drawing a new interstitial threshold with randomNumber.
	 */
	int numAleatorioPubliMin = 0;
	int numAleatorioPubliMax = 0;
	/**
	 * Images loaded since the last interstitial. It is written back to Configuracion after every
	 * load, so the count carries across launches.
	 */
	int numActualImagenesPubli = 0;
	Configuracion config;
	private InterstitialAd interstitialAds;
	/**
	 * Built once in onCreate and reused for every interstitial request.
	 */
	private AdRequest adRequestInterstitial;
	private AdView adView;
	
	private int limiteSDFilesMB = 25;
	
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
                
      setContentView(R.layout.imagen_activity);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// Shows the up arrow; its android.R.id.home click is routed to onBackPressed.
		actionBar.setDisplayHomeAsUpEnabled(true);
		
        // Sets the hidden sHasPermanentMenuKey flag to false by reflection, so the framework
        // behaves as if the device had no hardware menu key. Any failure, such as the field not
        // existing, is swallowed and the default stays.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignorar
        }
		
		// Must follow setContentView because it looks up adView and lyAdview. onResume, onPause
		// and onDestroy rely on adView being set here.
		pedirPublicidad();
		
		// Create the interstitial.
 	    interstitialAds = new InterstitialAd(this);
 	    interstitialAds.setAdUnitId(getResources().getString(R.string.ad_unit_id_intersticial));

 		adRequestInterstitial = new AdRequest.Builder()
  	             .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
  	             .addTestDevice("177162C18E4C34B0D17027ECABC60190")
  	             .build();
 		
 		// The interstitial loads only when cargarImagen calls loadAd. This listener then shows it
 		// as soon as it arrives, and a failure is dropped without action.
 		interstitialAds.setAdListener(new AdListener() {
 		    @Override
 		    public void onAdLoaded() {
 		        // Muestra el anuncio de interstitial cuando esté cargado.
 		    	if (interstitialAds.isLoaded()) {
 		    		interstitialAds.show();
 				}
 		    }
 		    
 		    @Override
 		    public void onAdFailedToLoad(int errorcode) {
 		    }
 		});
	    	
		// CONFIGURACION
		config = new Configuracion(getApplicationContext());
		
		// Values persisted by Configuracion. The min and max bound every later draw.
		numAleatorioPubli = config.getnumAleatorioPubli();
		numAleatorioPubliMin = config.getnumAleatorioPubliMin();
		numAleatorioPubliMax = config.getnumAleatorioPubliMax();
		numActualImagenesPubli = config.getnumActualImagenesPubli();
		
		// A threshold of 0 means none has been stored yet, so one is drawn and persisted once.
		// Later ones are drawn in cargarImagen, each time an interstitial is requested.
		if(numAleatorioPubli == 0)
		{
			numAleatorioPubli = randomNumber(numAleatorioPubliMin, numAleatorioPubliMax);
			config.setnumAleatorioPubli(numAleatorioPubli);
		}
		
		// A fresh start takes the values from the launching intent's extras. A recreated activity
		// takes them from the bundle written by onSaveInstanceState.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if(extras == null) {
				idImagen= null;
				textoMenu = null;
				imgItems = null;
			} else {
				idImagen= extras.getString("idImagen");
				textoMenu = extras.getString("textoMenu");
				imgItems = (ImagenesItems)extras.get("ImagenesItems");
			}
		} else {
			idImagen = (String) savedInstanceState.getSerializable("idImagen");
			imgItems =(ImagenesItems)savedInstanceState.get("ImagenesItems");
			textoMenu = (String) savedInstanceState.getSerializable("textoMenu");
		}
		
		String titulo = textoMenu;
		
		// The density goes to CustomTypefaceSpan together with the font loaded from assets.
		float scale = getApplicationContext().getResources().getDisplayMetrics().density;
		
		SpannableString s = new SpannableString(titulo);
		Typeface font = Typeface.createFromAsset(getAssets(), "Handlee-Regular.ttf");
		s.setSpan(new CustomTypefaceSpan("", font,scale), 0, s.length(),
		        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
		// On any device whose name contains "LG" and that runs API 16, the title is set as plain
		// text without the custom typeface span. Everything else gets the span. The same rule is
		// repeated in cargarImagen.
		if(getDeviceName().indexOf("LG") != -1)
		{
			if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN)
			{
				actionBar.setTitle(titulo);
			}
			else
			{
				actionBar.setTitle(s);
			}
		}
		else
		{
			actionBar.setTitle(s);
		}
		
		//mostrar imagen
		Thread thread = new Thread(new Runnable() {
		  @Override
		  public void run() {
			try {
		  	   Thread.sleep(500);
		  	} catch (InterruptedException e) {
			   e.printStackTrace();
			}
			cargarImagen(0);
		  }
		});
   
		thread.start();

		Button btnReintentar = (Button)findViewById(R.id.btnReintentar);
		btnReintentar.setOnClickListener(new View.OnClickListener() {
				
			  @Override
			  public void onClick(View arg0) {
				  // Spinner that cannot be cancelled by touching outside. It is dismissed once
				  // cargarImagen returns, which is after the download has been started, not after
				  // it finishes.
				  final ProgressDialog dialog = ProgressDialog.show(ImagenActivity.this, "Cargando", "Espere por favor...", true);
				  dialog.setCanceledOnTouchOutside(false);
				  
				  Thread thread = new Thread(new Runnable() {
					  @Override
					  public void run() {
						  try {
					  	      Thread.sleep(500);
					  	  } catch (InterruptedException e) {
				  		      e.printStackTrace();
				  		  }
				  		  cargarImagen(0);
				  		  
				  		  if (dialog != null && dialog.isShowing()) {
				              dialog.dismiss();
			              }
				  	  }
				  });
  				  
				  thread.start();
			  }
		});

		final TouchImageView imagen = (TouchImageView)findViewById(R.id.imagenGrande);
		
		// Maps view gestures to actions. A swipe side goes to animatedStartActivity, the four edge
		// bounces become codes 1, -1, 2 and -2 for animatedImageBounce, and a reload request
		// reloads offset 0.
		imagen.setListener(new TouchImageView.IAsyncFetchListener() {
			@Override
			public void deslizado(int lado) {
				animatedStartActivity(lado);
			}
			
			@Override
			public void rebotarDerecha() {
				animatedImageBounce(1);
			}
			
			@Override
			public void rebotarIzquierda() {
				animatedImageBounce(-1);
			}
			
			@Override
			public void rebotarArriba() {
				animatedImageBounce(2);
			}
			
			@Override
			public void rebotarAbajo() {
				animatedImageBounce(-2);
			}
			
			@Override
			public void recargarImagen() {
				cargarImagen(0);
			}
			
			@Override
			public void imagenCargada(Boolean cargada) {
				// On success the share item is shown first and the bitmap is then written to a
				// file. If the file does not exist afterwards, the item is hidden again.
				if(cargada)
				{
		            if (menu != null && menu.findItem(R.id.action_share) != null) {
						menu.findItem(R.id.action_share).setVisible(true);
		            }
		            
					BitmapDrawable bitmapDrawable = ((BitmapDrawable) imagen.getDrawable());
					Bitmap myBitmap = bitmapDrawable.getBitmap();
					
					// The extension is the text after the last dot of the URL tag set by
					// cargarImagen. For example, a URL ending in foto.PNG gives PNG, and the file
					// name becomes the current time in milliseconds plus that extension.
					String[] nombre = imagen.getTag(R.string.TagkeyURL).toString().split(Pattern.quote("."));
					String extension = nombre[nombre.length-1];
					
					//guardar la imagen en la carpeta Comparte Humor/Images
					String path = savePicture(myBitmap, ""+System.currentTimeMillis()+"."+extension, "/Comparte Humor/Images/");
					
					File f1 = new File(path);
					if(f1.exists())
					{
						final Uri image1 = Uri.fromFile( f1 );
						
						String tipo = "image/*";
						
			            if (menu != null && menu.findItem(R.id.action_share) != null) {
							MenuItem actionItem = menu.findItem(R.id.action_share);
							
							ShareActionProvider actionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(actionItem);
							
							// Set file with share history to the provider and set the share intent.
						    actionProvider.setShareHistoryFileName("compartir_imagen.xml");
	
						    // Scanning with isDelete false adds the new file to the media store.
						    // The share intent then carries the file Uri as its stream.
						    scanFile(image1.getPath(), false);
						    actionProvider.setShareIntent(createShareIntent(tipo, image1));
			            }
					}
					else
					{
			            if (menu != null && menu.findItem(R.id.action_share) != null) {			
							menu.findItem(R.id.action_share).setVisible(false);
			            }
					}
				}
				else
				{
		            if (menu != null && menu.findItem(R.id.action_share) != null) {
						menu.findItem(R.id.action_share).setVisible(false);
		            }
				}
			}
		});
	}
	
    @Override
    protected void onResume() {
          // adView is created in pedirPublicidad during onCreate; pausing and resuming it follows
          // the activity lifecycle.
          adView.resume();
          super.onResume();
    }

    @Override
    protected void onPause() {
          adView.pause();
          super.onPause();
          
          System.gc();
      }

      @Override
      protected void onSaveInstanceState (Bundle outState) {
    	  
    	  // These three keys are the ones read back in onCreate and onRestoreInstanceState. Any
    	  // exception while writing them is ignored.
    	  super.onSaveInstanceState(outState);
    	  
    	  try{
			outState.putString("idImagen", idImagen);
			outState.putParcelable("ImagenesItems", imgItems);
			outState.putString("textoMenu", textoMenu);
    	  }
    	  catch(Exception ex){}
      }
      
      @Override
      protected void onRestoreInstanceState  (Bundle savedInstanceState){
          super.onRestoreInstanceState(savedInstanceState);

          // Runs after onCreate, so it re-reads the same values that onCreate already took from
          // this bundle.
          idImagen = (String) savedInstanceState.getSerializable("idImagen");
          imgItems = (ImagenesItems)savedInstanceState.get("ImagenesItems");
          textoMenu = (String) savedInstanceState.getSerializable("textoMenu");
      }
      
      @Override
      public void onConfigurationChanged (Configuration newConfig)
      {
    	  super.onConfigurationChanged(newConfig);
      }
            
    private String savePicture(Bitmap bm, String imgName, String path) {
    	// The name is lowercased before the extension check, so PNG and png pick the same format.
    	imgName = imgName.toLowerCase();
    	String fullFilePath = Environment.getExternalStorageDirectory()
                .toString() + path;
      File directorio = new File(Environment
                .getExternalStorageDirectory().toString() + path);
      // mkdirs also creates any missing parent folders under the external storage root.
      if (!directorio.exists()) {
    	  directorio.mkdirs();
      }

      // Clears earlier saves before the new file is written.
      vaciarDirectorio(directorio);
      
      File f = new File(fullFilePath, imgName);
      OutputStream fOut = null;
      
      try {
          fOut = new FileOutputStream(f);
          
          String[] nombre = imgName.split(Pattern.quote("."));
          String extension = nombre[nombre.length-1];
          
          // Picks the format from the extension: png and bmp are written as PNG, and everything
          // else, jpg included, as JPEG. For PNG the quality of 85 has no effect because the
          // format is lossless.
          if(extension.toLowerCase().equals("png")){
        	  bm.compress(Bitmap.CompressFormat.PNG, 85, fOut);
          } else if (extension.toLowerCase().equals("bmp")) {
            // bmp no se puede comprimir con Bitmap.compress: se guarda en png, también sin pérdida
            bm.compress(Bitmap.CompressFormat.PNG, 85, fOut);
          } else if (extension.toLowerCase().equals("jpg")) {
        	  bm.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
          } else {
        	  bm.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
          }

          fOut.flush();
          fOut.close();

      } catch (Exception e) {
          // On a write error the stream is closed if it was opened. The path is still returned, so
          // the caller checks whether the file exists.
          e.printStackTrace();
          try {
        	  if (fOut != null) {
        		  fOut.close();
        	  }
          } catch (Exception ex) {
          }
      }
      
      // The path is built from the directory and the lowercased name and returned whether or not
      // the write succeeded.
      return f.getPath();
    }
    
    /**
     * Deletes each plain file directly in the folder, leaving subfolders. It also asks the media
     * scanner to drop each deleted path from the media store.
     */
    private void vaciarDirectorio(File directorio)
    {
    	if(directorio.exists())
    	{
    		File[] fileList = directorio.listFiles();
    		for(int i = 0; i < fileList.length ; i++)
    		{
    		    if(!fileList[i].isDirectory()){
    		    	//eliminar rutas del mediaScanner
    		    	fileList[i].delete();	
    		    	// Runs after the delete. With isDelete true, scanFile removes the content
    		    	// entry that the scanner reports for that path.
    		    	scanFile(fileList[i].getPath(), true);
    		    }
    		}
    	}
    }

	/**
	 * Called from background threads and from UI callbacks alike, so all view changes are posted
	 * with runOnUiThread. imagenNum is an offset from the current image: 0 reloads, and 1 and -1
	 * step forward or back.
	 */
	public void cargarImagen(int imagenNum){
		//reiniciamos el zoom para que no se vea desajustada la imagen
		final TouchImageView imagen = (TouchImageView)ImagenActivity.this.findViewById(R.id.imagenGrande);
		imagen.setMaxZoom(4f);
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// While loading, the zoom is reset, touch is disabled and the share item is
				// hidden, since its intent still points at the previous file.
				imagen.reiniciarZoom();
				imagen.disableTouch();

				if(menu != null && menu.findItem(R.id.action_share) != null)
				{
					//boton compartir
					menu.findItem(R.id.action_share).setVisible(false);
				}
			}
		});
		
		if(imgItems != null)
		{
			int posicionImagen = 0;
			
			String ruta = "";
			
			// Linear search by id. The offset wraps: with length 5, at i = 4 an offset of 1 passes
			// the last index, so it becomes -4 and the target is row 0. At i = 0 an offset of -1
			// becomes 4 and the target is row 4. Any offset past the end lands on row 0, and any
			// offset before the start lands on the last row.
			for(int i = 0; i < imgItems.getStrings().length; i++)
			{
				if(imgItems.getStrings()[i][0].equals(idImagen))
				{
					posicionImagen = i;
					
					if(i+imagenNum > imgItems.getLength()-1)
						imagenNum = -i;
					else if(i+imagenNum < 0)
						imagenNum = imgItems.getLength()-1 - i;
					
					posicionImagen += imagenNum;
					
	                // This moves idImagen to the target, so later calls, including the precargarImagen
	                // preloads below, work relative to the new image.
	                idImagen = imgItems.getStrings()[i+imagenNum][0];
					ruta = imgItems.getStrings()[i+imagenNum][1];
					break;
				}
			}
			
			// Makes posicionImagen 1-based for the title, so row 2 of 5 shows "(3/5) ". If the id
			// is not found it goes from 0 to 1, and ruta stays empty, so no download starts.
			posicionImagen += 1;
			final int imagenNumBar = posicionImagen;
					
			if(ruta != "") {
				Item item;
				// The array gives the Runnable a final reference to the item.
				final Item item_data[] = new Item[] { new Item() };
				
				item = new Item();
				item.idItem = idImagen;
				item.icon = ruta;
				
				item_data[0] = item;
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ActionBar actionBar = getSupportActionBar();
						
						if(textoMenu == null)
							textoMenu  = "";
						String titulo = textoMenu;
						
						if(imgItems != null)
							titulo = "(" + imagenNumBar + "/" + imgItems.getLength() + ") " + textoMenu;

						float scale = getApplicationContext().getResources().getDisplayMetrics().density;
						SpannableString s = new SpannableString(titulo);
						Typeface font = Typeface.createFromAsset(getAssets(), "Handlee-Regular.ttf");
						s.setSpan(new CustomTypefaceSpan("", font,scale), 0, s.length(),
						        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
						
						if(getDeviceName().indexOf("LG") != -1)
						{
							if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN)
							{
								actionBar.setTitle(titulo);
							}
							else
							{
								actionBar.setTitle(s);
							}
						}
						else
						{
							actionBar.setTitle(s);
						}

						// The view is hidden along with the retry row while the loading panel
						// shows. The download task receives the view with the URL tag on it.
						final ImageView imagen = (ImageView)ImagenActivity.this.findViewById(R.id.imagenGrande);
						imagen.setVisibility(View.GONE);
						
						ImagenActivity.this.findViewById(R.id.lybtnReintentar).setVisibility(View.GONE);
						ImagenActivity.this.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
						
						imagen.setTag(R.string.TagkeyURL, item_data[0].icon);
						
						// A RejectedExecutionException from execute is swallowed, so that load is
						// skipped.
						try{
							DownloadImagesTask dataTask = new DownloadImagesTask(ImagenActivity.this, getBaseContext());
					    	dataTask.execute(imagen, null, null);
						} catch (RejectedExecutionException re) {
				    	}
						
						// Removes the shown id through DBAdapter, opening and closing the adapter
						// on each call.
						eliminarImagenNueva(item_data[0].idItem);
						
						// These run after idImagen has moved, so they fetch the rows on either
						// side of the new image, wrapping at the ends.
						precargarImagen(1);
						precargarImagen(-1);
					}
				});
			}
			// Counts every call with a non-null list, even when no row matched.
			numActualImagenesPubli++;
			
			config.setnumActualImagenesPubli(numActualImagenesPubli);
			// Once the persisted count reaches the threshold, an interstitial is requested and the
			// listener set in onCreate shows it on load. Then the count resets and a new threshold is
			// drawn. A threshold of 0 would request one on every image.
			if(numActualImagenesPubli >= numAleatorioPubli)
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run(){
						//Mostrar anuncio intersticial
						interstitialAds.loadAd(adRequestInterstitial);
					}
				});
				
				//AL LLEGAR A UN NUMERO X ESPECIFICO DE CARGADO DE IMAGENES LANZAMOS UN INTERSTICIAL.
				numActualImagenesPubli = 0;
				numAleatorioPubli = randomNumber(numAleatorioPubliMin, numAleatorioPubliMax);

				// Both values are saved, so a restart resumes with the new threshold and a zero
				// count.
				config.setnumAleatorioPubli(numAleatorioPubli);
				config.setnumActualImagenesPubli(numActualImagenesPubli);
			}
		}
	}
	
	/**
	 * Uses the same lookup and wrap as cargarImagen but does not move idImagen. The download goes
	 * into a new ImageView that is never added to the layout, with false as the extra constructor
	 * argument.
	 */
	public void precargarImagen(int imagenNum){
		//precarga en segundo plano la imagen vecina
		if(imgItems != null)
		{
			String idImagenVecina = "";
			String ruta = "";
			
			for(int i = 0; i < imgItems.getStrings().length; i++)
			{
				if(imgItems.getStrings()[i][0].equals(idImagen))
				{
					if(i+imagenNum > imgItems.getLength()-1)
						imagenNum = -i;
					else if(i+imagenNum < 0)
						imagenNum = imgItems.getLength()-1 - i;
					
					idImagenVecina = imgItems.getStrings()[i+imagenNum][0];
					ruta = imgItems.getStrings()[i+imagenNum][1];
					break;
				}
			}
					
			if(ruta != "") {
				Item item;
				final Item item_data[] = new Item[] { new Item() };
				
				item = new Item();
				item.idItem = idImagenVecina;
				item.icon = ruta;
				
				item_data[0] = item;
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						ImageView imagen = new ImageView(getBaseContext());
						
						imagen.setTag(R.string.TagkeyURL, item_data[0].icon);
						
						try{
							DownloadImagesTask dataTask = new DownloadImagesTask(ImagenActivity.this, getBaseContext(), false);
						    dataTask.execute(imagen, null, null);
						} catch (RejectedExecutionException re) {
				    	}
					}
				});
			}
		}
	}

	/**
	 * Plays a slide-out and loads the neighbour when it ends. A value of -1 slides right, and any
	 * other value slides left; both then load with that offset.
	 */
	private void animatedStartActivity(final int transicion) {
	    final ImageView imagen = (ImageView)findViewById(R.id.imagenGrande);
	    final Animation slideOutRight;
	    
	    if(transicion == -1)
		    slideOutRight = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_out_right);
	    else
	    	slideOutRight = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_out_left);
	    
	    imagen.startAnimation(slideOutRight);
	    slideOutRight.setAnimationListener(new Animation.AnimationListener() {
	        @Override
	        public void onAnimationStart(Animation arg0) {
	        }

	        @Override
	        public void onAnimationRepeat(Animation arg0) {
	        }

	        @Override
	        public void onAnimationEnd(Animation arg0) {
	        	// onAnimationEnd runs on the UI thread, so the part of cargarImagen that runs
	        	// directly executes there too.
	        	cargarImagen(transicion);
	        }
	    });
	}
	
	/**
	 * Plays a bounce for the edge the view reported: 1 right, -1 left, 2 up, and anything else
	 * down. The listener does nothing.
	 */
	private void animatedImageBounce(final int transicion) {
	    final ImageView imagen = (ImageView)findViewById(R.id.imagenGrande);
	    int lado;
	    
	    if(transicion == 1)
		    lado = R.anim.bounce_right;
	    else if(transicion == -1)
	    	lado = R.anim.bounce_left;
	    else if(transicion == 2)
	    	lado = R.anim.bounce_up;
	    else
	    	lado = R.anim.bounce_down;
	    
	    Animation bounce = AnimationUtils.loadAnimation(getBaseContext(), lado);
	    
	    imagen.startAnimation(bounce);
	    bounce.setAnimationListener(new Animation.AnimationListener() {
	        @Override
	        public void onAnimationStart(Animation arg0) {
	        }

	        @Override
	        public void onAnimationRepeat(Animation arg0) {
	        }

	        @Override
	        public void onAnimationEnd(Animation arg0) {
	        }
	    });
	}
	
	/**
	 * Uniform over min to max inclusive: min 3 and max 7 give nextInt(5) + 3, so 3 through 7.
	 * nextInt needs a positive bound, so min must not exceed max; with both 0 the result is always
	 * 0.
	 */
	public int randomNumber(int min, int max) {
		Random r = new Random();
		return r.nextInt(max- min + 1) + min;
	}
	
	private void eliminarImagenNueva(String idImagen)
	{
		DBAdapter db = new DBAdapter(getBaseContext());
		db.eliminarImagenNueva(idImagen);
		db.close();
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    // Cleared after super, so any image-load callback that runs afterwards finds no list in
	    // cargarImagen and precargarImagen.
	    imgItems = null;
	}
	
	  @Override
	  public void onStart() {
	    super.onStart();
	    // Report when users enter the activity.
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	  }

	  @Override
	  public void onStop() {
	    super.onStop();
	    // Report when users enter and exit the activity.
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	  }
	
	  @Override
      public void onDestroy() {
           // Releases the banner created in pedirPublicidad.
           adView.destroy();
           super.onDestroy();
      }
	  
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflates a menu layout whose items other than share are all hidden below.
			getMenuInflater().inflate(R.menu.main_activity_share_actions, menu);
			this.menu = menu;
			
			final MenuItem actionItemShare = menu.findItem(R.id.action_share);

			actionItemShare.setVisible(false);
			menu.findItem(R.id.action_search).setVisible(false);
			menu.findItem(R.id.action_menu).setVisible(false);
			menu.findItem(R.id.action_settings).setVisible(false);
			menu.findItem(R.id.action_recommend).setVisible(false);
		    
			// Starts with a type-only intent that has no stream. imagenCargada replaces it with
			// one carrying the saved file once an image loads.
			MenuItem actionItem = menu.findItem(R.id.action_share);
		    
			// Get the provider and hold onto it to set/change the share intent.
		    ShareActionProvider actionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(actionItem);

		    // Set file with share history to the provider and set the share intent.
		    actionProvider.setShareHistoryFileName("compartir_imagen.xml");
		    actionProvider.setShareIntent(createShareIntent());
		    // Leaves the share item visible, even though the first lines hid it. cargarImagen and
		    // imagenCargada hide it again when no file is ready.
		    actionItem.setVisible(true);
		    
		    actionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener(){
				@Override
				public boolean onShareTargetSelected(
						ShareActionProvider actionProvider, Intent intent) {
					// The chosen app's package, the device's ANDROID_ID and idImagen are reported
					// from a separate thread that calls LlamadasJSON. idImagen is read when that
					// thread runs, not when the target is picked.
					final String app = intent.getComponent().getPackageName();
					final String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
					Thread thread = new Thread(new Runnable(){
					      @Override
					      public void run() {
				      		  //Warning android.os.NetworkOnMainThreadException,
				      		  //we are in a thread this is ok.
					    	  LlamadasJSON getJson=new LlamadasJSON();
					    	  getJson.incrementarCompartida(idImagen, app, androidID);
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
			switch (item.getItemId()){
				case android.R.id.home:
					onBackPressed();
					break;
				// Selecting share is consumed here; the ShareActionProvider handles the sending.
				case R.id.action_share:
					break;
				default:
					return super.onOptionsItemSelected(item);
			}
	
			return true;
		}

		@Override
	    public boolean onKeyDown(int keycode, KeyEvent e) {
			switch(keycode) {
		        // The hardware menu key opens the action_menu item, even though that item is
		        // hidden in onCreateOptionsMenu.
		        case KeyEvent.KEYCODE_MENU:
		            menu.performIdentifierAction(R.id.action_menu, 0);
		            return true;
			}
	
			return super.onKeyDown(keycode, e);
		}
	
		// Call to update the share intent
		private Intent createShareIntent() {
		    // Carries only the MIME type, so share targets can be listed before any file exists.
		    Intent shareIntent = new Intent(Intent.ACTION_SEND);
		    shareIntent.setType("image/*");
		    return shareIntent;
		}
		
		/**
		 * Builds an ACTION_SEND intent with the given MIME type and the file Uri as EXTRA_STREAM.
		 * It is used once a saved copy of the loaded image exists.
		 */
		private Intent createShareIntent(String tipo, Uri uri) {
		    Intent shareIntent = new Intent(Intent.ACTION_SEND);
		    
		    shareIntent.setType(tipo);
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		    return shareIntent;
		}
		
	    /**
	     * Sums file lengths recursively and divides by 1024 twice with integer division, so
	     * 3,500,000 bytes gives 3417 and then 3. A directory that does not exist gives 0.
	     */
	    public long getSizeMB(File dir) {
	    	if(dir.exists())
	    	{
	    		long result = 0;
	    		File[] fileList = dir.listFiles();
	    		for(int i = 0; i < fileList.length; i++)
	    		{
	    			//Recursive call if it's a directory
	    			if(fileList[i].isDirectory())
	    			{
	    				result += getSizeMB(fileList[i]);
	    			}else
	    			{
	    				//Sum the file size
	    				result += fileList[i].length();
	    			}
	    		}
	    		return result/1024/1024; //return the file size  in MB
	    	}
	    	return 0;
	    }

	    /**
	     * Scans one path. When isDelete is true, the completion callback deletes the content Uri
	     * that the scanner returns, and a null Uri is skipped. Exceptions from starting the scan
	     * are printed and ignored.
	     */
	    private void scanFile(String path, final boolean isDelete) {
			try {
				MediaScannerConnection.scanFile(getApplicationContext(), 
						new String[] { path }, null, new MediaScannerConnection.OnScanCompletedListener() {
				    public void onScanCompleted(String path, Uri uri) {
						if(isDelete)
						{
							if (uri != null) {
								//eliminar rutas del mediaScanner
								getApplicationContext().getContentResolver().delete(uri, null, null);
							}
						}
				    }
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    
	    /**
	     * If the model already starts with the manufacturer, only the capitalized model is
	     * returned; otherwise the result is "Manufacturer Model", e.g. abc and Z10 give "Abc Z10".
	     * The checks in onCreate and cargarImagen search this string case-sensitively.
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
	     * Uppercases only the first character. Null or empty input returns "", and a string that
	     * already starts uppercase is returned unchanged.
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
	     * Converts the dp width to pixels with the current metrics and compares it with the screen
	     * width. For example, 728 dp at density 2.0 is 1456 px, which fits only on a screen at
	     * least 1456 px wide.
	     */
	    protected boolean canFit(int adWidth) {
	        int adWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    adWidth, getResources().getDisplayMetrics());
	        DisplayMetrics metrics = getResources().getDisplayMetrics();
	        return metrics.widthPixels >= adWidthPx;
    	}
	    
	    /**
	     * The layout stays hidden until a banner loads, so a slow or failed request never leaves
	     * an empty strip.
	     */
	    private void pedirPublicidad()
	    {
	        //Ponemos el layout de los anuncios en invisible para que al cargar tarde o no cargar
	        //no se muestre el layaout vacio
	        findViewById(R.id.lyAdview).setVisibility(View.GONE);
	        // Create an ad.
	  		adView =(AdView) findViewById(R.id.adView);
	        AdRequest adRequest = new AdRequest.Builder()
	  	             .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	  	             .addTestDevice("177162C18E4C34B0D17027ECABC60190")
	  	             .build();
	
	  		adView.loadAd(adRequest);
	        
	        adView.setAdListener(new AdListener() {
	            @Override
	            public void onAdLoaded() {
	            	LinearLayout lyAdview = ((LinearLayout)findViewById(R.id.lyAdview));
	            	
	        		// When the mediation adapter class name contains the checked text, fixSizeAds
	        		// resizes the container to a fixed banner height before it is shown.
	        		String mediacion = adView.getMediationAdapterClassName();
	        	    if (mediacion != null && mediacion.contains("millennial")) {
	        	    	fixSizeAds();
	        	    }
	            	
	            	//Ponemos el layout de los anuncios en visible una vez cargue el anuncio en la vista
	            	lyAdview.setVisibility(View.VISIBLE);
	            }
	            
	            @Override
	            public void onAdFailedToLoad(int errorcode) {
	            	//Ocultamos el layout publicitario para que no se vea el layaout vacio cuando no carga el anuncio
	            	LinearLayout lyAdview = ((LinearLayout)findViewById(R.id.lyAdview));
	            	lyAdview.setVisibility(View.GONE);
	            }
	        });
	    }
	    
	    /**
	     * Picks the tallest height whose width fits: 90 dp if 728 dp fits, else 60 dp if 480 dp
	     * fits, else 50 dp. It then converts that to pixels and gives lyAdview a full-width layout
	     * of that height, pinned to the top.
	     */
	    private void fixSizeAds()
	    {
			int placementHeight = BANNER_AD_HEIGHT;
			if (canFit(IAB_LEADERBOARD_WIDTH)) {
				placementHeight = IAB_LEADERBOARD_HEIGHT;
			}
			else if (canFit(MED_BANNER_WIDTH)) {
				placementHeight = MED_BANNER_HEIGHT;
			}
			
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float scaleHeight = metrics.density;
			
			// The screen density, not the font scale. 60 dp at 2.0 gives 120 px.
			placementHeight = (int)(placementHeight * scaleHeight);
			
			LinearLayout lyAdview = (LinearLayout)findViewById(R.id.lyAdview);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, placementHeight);
			params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			
			lyAdview.setLayoutParams(params);
			lyAdview.setGravity(Gravity.TOP);
	    }
	    
	    // Millennial Media Banner Ad Sizes
	    private static final int IAB_LEADERBOARD_WIDTH = 728;
	    private static final int IAB_LEADERBOARD_HEIGHT = 90;
	    private static final int BANNER_AD_WIDTH = 320;
	    private static final int BANNER_AD_HEIGHT = 50;	    
	    private static final int MED_BANNER_WIDTH = 480;
		/**
		 * In integer arithmetic, 90 * 2 / 3 is exactly 60.
		 */
		private static final int MED_BANNER_HEIGHT = IAB_LEADERBOARD_HEIGHT * 2 / 3;
}
