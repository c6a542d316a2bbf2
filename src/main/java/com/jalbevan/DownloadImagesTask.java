/*
 * Loads a picture for one ImageView off the UI thread and shows it when done. The background step
 * reads the URL from the view's tag. It returns the bitmap from the static WebImageCache shared by
 * all tasks, or downloads, decodes, optionally downsamples and caches it. The UI step applies the
 * bitmap only if the view's tag still holds that URL, then adjusts the screen based on the given
 * activity's simple class name. imageView and mUrl carry state from the background step to the UI
 * step.
 */
package com.jalbevan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {

	/**
	 * Behaviour is chosen by substring tests on this activity's simple class name; when null,
	 * nothing is downsampled and onPostExecute only sets the bitmap.
	 */
	private Activity MyActivity;
	private Context context;
	
    ImageView imageView = null;
    
    /**
     * Read only in the ImagenActivity branch of onPostExecute; false skips the retry, zoom and
     * screen-waking handling there.
     */
    private boolean cargarImagen=true;
    
    String mUrl;
    
    /**
     * Static, so one cache serves every task; the first doInBackground to run creates it with that
     * task's context.
     */
    public static WebImageCache webImageCache; 
    
    public DownloadImagesTask(Activity MyActivity, Context context){
    	this.MyActivity=MyActivity;
    	this.context=context;
    	this.cargarImagen=true;
    }
    
    public DownloadImagesTask(Activity MyActivity, Context context, Boolean CargarImagen){
    	this.MyActivity=MyActivity;
    	this.context=context;
    	this.cargarImagen=CargarImagen;
    }
    
    @Override
    protected Bitmap doInBackground(ImageView... imageViews) {   
        
    	imageView = imageViews[0];
    	
    	if(webImageCache == null){
    		webImageCache= new WebImageCache(context);
    	}
    	
    	Bitmap bitmap =null;
	     
	    // The URL comes from the view's TagkeyURL tag, and any earlier error mark is cleared
	    // before loading starts.
	    String url = imageView.getTag(R.string.TagkeyURL).toString();    // Get Your URL
	    imageView.setTag(R.string.TagError, "");

	    mUrl = url;
	    
	    
    	if(url != null){
    		
    		 
    	     
    		 try{
    	    
    			if (webImageCache.get(url) == null) {
					int Redimensionar=0;
	    			int wdth=0;
	    			int hgth=0;
	    			
	    			if(MyActivity != null){
	    				// Only these four screens downsample, sized to the view's current width
	    				// and height; a view not yet laid out reports 0, which download_Image
	    				// treats as no reduction.
	    				if(MyActivity.getClass().getSimpleName().contains("PrincipalActivity") || MyActivity.getClass().getSimpleName().contains("CategoriasActivity") || MyActivity.getClass().getSimpleName().contains("ImagenesActivity") || MyActivity.getClass().getSimpleName().contains("VideosActivity")){
	    					wdth=imageView.getWidth();
	    					hgth=imageView.getHeight();
	    					Redimensionar=1;
	    				}
	    			}
					bitmap = download_Image((String)imageView.getTag(R.string.TagkeyURL),wdth,hgth,Redimensionar);	            		      
					if (bitmap != null) {
						boolean dejar=false;
						
						//si estoy en el activity de ImagenActivity no hago espacio para traerme las demas
						if(MyActivity != null && MyActivity.getClass().getSimpleName().contains("ImagenActivity")){
							dejar=true;
						}
						
						webImageCache.put(url, bitmap,dejar);
					}
				} else {
					bitmap=webImageCache.get(url);
				}
    		 }catch(OutOfMemoryError e){
    			 // Running out of memory yields a null bitmap, which onPostExecute handles like a
    			 // failed download.
    			 System.gc();
    			 bitmap=null;
    		 }
         }
        return bitmap;
    }
    
    protected void onPreExecute() {
    }
    
    
    @Override
    protected void onPostExecute(Bitmap result) {    
    	try{	
	    		
	    		// Drops any cache entry for a failed URL so a later request downloads it again.
	    		if (result == null) {
					webImageCache.remove(mUrl);						
				}
	    		
	    		// The view may have been given a new URL while this task ran; the result is
	    		// applied only if the tag still matches, so a late task cannot overwrite a newer
	    		// picture.
	    		if (imageView.getTag(R.string.TagkeyURL).toString().equals(mUrl))
	    		{
	    			
	    			imageView.setImageBitmap(result);
		    		imageView.setTag(R.string.TagError, "");
	    			
	    			if(MyActivity != null){
	        			if(MyActivity.getClass().getSimpleName().contains("ImagenActivity")){
	        				
	        				//en ImagenActivity si la imagen es null mostrar el button para reintentar
	        				if(cargarImagen){
	            				if(result==null){
	            					  // On failure this screen hides the image and loading panel,
	            					  // shows the ad and the retry button, and marks the view with
	            					  // the error tag.
	            					  imageView.setVisibility(View.GONE);
	            					  MyActivity.findViewById(R.id.adView).setVisibility(View.VISIBLE);
	            					  MyActivity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
	            					  MyActivity.findViewById(R.id.lybtnReintentar).setVisibility(View.VISIBLE);
	            					  imageView.setTag(R.string.TagError, "error");	
	            					  final TouchImageView imagen = (TouchImageView)imageView;
	            					  imagen.imagenCargada(false);
	            				}else{
	            					
	            					final TouchImageView imagen = (TouchImageView)imageView;
	            					imagen.setMaxZoom(4);
	            					
	            					// onPostExecute already runs on the UI thread, so
	            					// runOnUiThread executes this block at once rather than
	            					// posting it.
	            					MyActivity.runOnUiThread( new Runnable(){
		            					public void run(){
		            						imagen.reiniciarZoom();
		            						imagen.enableTouch();
		            						imagen.imagenCargada(true);
		            		            }
		            				});
	            					
	            					
	            					imageView.getLayoutParams().height = 0;
			    					imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
	            					MyActivity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			    					imageView.setVisibility(View.VISIBLE);
	            					
	            				}
	            				
	            				// Runs after both the failure and the success path, so the screen
	            				// wakes once loading ends.
	            				MyActivity.runOnUiThread( new Runnable(){
	            					public void run(){
	            				      encenderPantalla();
	            				   	}
	            					});
	        				}
	        				
	        			}else if(MyActivity.getClass().getSimpleName().contains("ImagenesActivity")){
	        			  	//en ImagenesActivity si la imagen es null mostrar el button para reintentar
	        				if(result==null){
	        					// List screens show the reload drawable in place of a failed
	        					// picture and mark the view with the error tag.
	        					Bitmap bitImag = BitmapFactory.decodeResource(context.getResources(), R.drawable.reload);
	        					  imageView.setImageBitmap(bitImag);
	        					  imageView.setTag(R.string.TagError, "error");	
	        					  
	            				}
	        			}
	        			else if(MyActivity.getClass().getSimpleName().contains("VideosActivity")){
		        			  	//en VideosActivity si la imagen es null mostrar el button para reintentar
		        				if(result==null){
		        					Bitmap bitImag = BitmapFactory.decodeResource(context.getResources(), R.drawable.reload);
		        					  imageView.setImageBitmap(bitImag);
		        					  imageView.setTag(R.string.TagError, "error");	
		        					  
		            			}
	        			}
	        		}
	    			
	    			   
	    		}
	    		
	    	    	
	    		cancel(true);  
	    	    System.gc();
    	}catch(OutOfMemoryError e){
    		System.gc();
    	}
    	    
    }
    
    /**
     * Decodes the stream once at full size, which also fills options.outWidth and outHeight; when
     * reduction is asked and both sizes are nonzero, inSampleSize is derived from them and RGB_565
     * is set. The stream is spent by then, so the bitmap is re-encoded as PNG and decoded again
     * from bytes with those options. Returns null on any exception or out-of-memory error.
     */
    private Bitmap download_Image(String url, int reqWidth, int reqHeight, int reducirImagenNecesario) {
    	Bitmap bmp =null;
    	HttpURLConnection con = null;
	    try {
	    	
	    	
	        URL ulrn = new URL(url);
	        con = (HttpURLConnection)ulrn.openConnection();	            
	        InputStream is = con.getInputStream();
	        
	        final BitmapFactory.Options options = new BitmapFactory.Options();
	        bmp = BitmapFactory.decodeStream(is,null,options);
	            
	        if (bmp != null) {
	        	
	        	if(reducirImagenNecesario==0){
	        		options.inSampleSize =1;
	        	}else{
	                //tamaño del imagen a cargar
	                // Calculate inSampleSize
		        	if (reqWidth == 0 || reqHeight == 0) {
		        		options.inSampleSize=1;
	                } else{
	                	options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	                }
		        	options.inPreferredConfig = Bitmap.Config.RGB_565;
	        	}
	        	
	            // createScaledBitmap at the same width and height makes a copy; PNG is lossless
	            // and ignores the quality value.
	            Bitmap cloneImg = Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), false);
	            ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
                cloneImg.compress(Bitmap.CompressFormat.PNG, 100, baoStream); 
                byte[] bytesImage = baoStream.toByteArray();
                
                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;
                // inSampleSize and the colour config take effect here; with reducirImagenNecesario
                // 0 the size stays 1, so the result matches the first decode.
                bmp = BitmapFactory.decodeByteArray(bytesImage, 0, bytesImage.length, options);
	                       
	            System.gc();   
	        }
	        
	        if (bmp != null) {
	            return bmp;
            }
	        
	    } catch (Exception e) {
	    	bmp=null;
	   }catch(OutOfMemoryError e){
		   System.gc();
		   bmp=null;
	   }finally{
		   // Closes the stream and the connection, whether the download worked or not.
		   if(con != null){
			   con.disconnect();
		   }
	   }
	   System.gc();    
	    
	   return bmp;          
    }
    
   
	/**
	 * Acquires a bright-screen wake lock and releases it at once; ON_AFTER_RELEASE keeps the
	 * screen on a little longer after the release.
	 */
	private void encenderPantalla(){
		PowerManager pm = (PowerManager) MyActivity.getSystemService(Context.POWER_SERVICE);
		WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Tag");
		wl.acquire();
		wl.release();
	}
    
    
    
    //metodo para calcular el inSampleSize de la imagen
  	public static int calculateInSampleSize(
  	            BitmapFactory.Options options, int reqWidth, int reqHeight) {
  	    // Raw height and width of image
  	    final int height = options.outHeight;
  	    final int width = options.outWidth;
  	    int inSampleSize = 1;

  	    // An image no larger than the request in both dimensions keeps a sample size of 1.
  	    if (height > reqHeight || width > reqWidth) {

  	        // Calculate ratios of height and width to requested height and width
  	        final int halfHeight = height / 2;
  	        final int halfWidth = width / 2;

  	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
  	        // height and width larger than the requested height and width.
  	        while ((halfHeight / inSampleSize) > reqHeight
  	                && (halfWidth / inSampleSize) > reqWidth) {
  	            // For a 2000 by 1000 image and a 400 by 300 request, the halves are 1000 and 500;
  	            // both exceed the request, so the size becomes 2, then 500/2 = 250 is not above
  	            // 300, so 2 is returned and the image decodes at 1000 by 500.
  	            inSampleSize *= 2;
  	        }
  	    }

  	    return inSampleSize;
  	}
}
