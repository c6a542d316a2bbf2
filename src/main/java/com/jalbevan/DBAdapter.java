package com.jalbevan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Wraps the app's SQLite tables of new image and video ids and their last-refresh timestamps. The
 * constructor opens the database for writing, so every method assumes db is already set.
 */
public class DBAdapter {

	Configuracion config;
    private final Context context;
    private DBHelper DBHelper;
    private SQLiteDatabase db;
    
    
    public DBAdapter(Context ctx){
        this.context = ctx;
        config= new Configuracion(context);
        DBHelper = new DBHelper(context);
        open();
    }
    
    /**
     * Returns the stored image refresh timestamp. An empty table or any exception gives an empty
     * string.
     */
    public String getImagenesNuevasFechaActualizacion() {
		String fechaActualizacion= "";
		 try {
	    		
			 
	    		Cursor mCursor = db.rawQuery("SELECT fechaHora FROM imagenesNuevasFechaActualizacion", null);
	            if (mCursor.moveToFirst()) {
	        		fechaActualizacion = mCursor.getString(mCursor.getColumnIndex("fechaHora"));
	            }
	            mCursor.close();
	    	} catch (Exception e) {
	    		fechaActualizacion= "";
	    	}
		 return fechaActualizacion;
	 }
    
    //obtenemos el numero de imagenes nuevas que hay guardadas de una categoria determinada
    public int getNumImagenesNuevas(String idMenu, String nombreCategoria){
    	int numImagenesNuevas=0;
    	try {
    		
    		Cursor mCursor;
    		// idMenu "1" or the category "todas" (any case) counts across every menu. Anything
    		// else counts only rows with that idMenu.
    		if(idMenu.equals("1") || nombreCategoria.toLowerCase().equals("todas")){
    			//todas las categorias
    			mCursor = db.rawQuery("SELECT idImagen as numImagenesNuevas FROM imagenesNuevas ", null);
    		}else{
    			//categorias regulares /funny
    			mCursor = db.rawQuery("SELECT idImagen as numImagenesNuevas FROM imagenesNuevas WHERE idMenu=?", new String[]{idMenu});
    		}
    		
            if (mCursor.moveToFirst()) {
            	numImagenesNuevas = mCursor.getCount();
            }
            mCursor.close();
         	
    	} catch (Exception e) {
    	}
        return numImagenesNuevas;
	}
    
  //obtenemos los id de las imagenes que hay guardadas de una categoria determinada
  	public Cursor getIdImagenesNuevas(String idMenu, String nombreCategoria){
  		Cursor mCursor=null;
  		try {
  			
  			// Same rule as getNumImagenesNuevas, so lists and counts agree.
  			if(idMenu.equals("1") || nombreCategoria.toLowerCase().equals("todas")){
  				//todas las categorias
  				mCursor = db.rawQuery("SELECT idImagen FROM imagenesNuevas", null);
  			}else{
  				//categorias regulares / funny
  				mCursor = db.rawQuery("SELECT idImagen FROM imagenesNuevas WHERE idMenu=?", new String[]{idMenu});
  			}
  		} catch (Exception e) { }
  	    return mCursor;
  	}
    
    //añadir una nueva imagen
    public boolean insertImagenesNuevas(String idImagen, String idMenu, String fechaActualizacion){
    	boolean correcto= false;
    	try {
    		Cursor mCursor = db.rawQuery("SELECT idImagen FROM imagenesNuevas WHERE idImagen=? ", new String[]{idImagen});
           
    		if (!mCursor.moveToFirst()){
    			//si no hay nada por lo menos con que se inserte ya devolvemos que todo es correcto
    			 ContentValues cv = new ContentValues();
	             cv.put("idImagen", idImagen);
	             cv.put("idMenu", idMenu);
	             cv.put("fechaHora", fechaActualizacion);
	             correcto = db.insert("imagenesNuevas", null, cv) >= 0?  true : false;
    			
    		}else{
    			//hacemos un update para volver a actualizar la fecha de actualizacion e idMenu
    			 ContentValues cv = new ContentValues();
	             cv.put("idMenu", idMenu);
	             cv.put("fechaHora", fechaActualizacion);
	             correcto = db.update("imagenesNuevas", cv, "idImagen = ?", new String[]{idImagen}) >= 0?  true : false;
    		}
    		mCursor.close();
    		
    	} catch (Exception e) {
    		
    	}
        return correcto;
	}
    
    //insertamos la fechayHora de actualizacion
	public void insertFechaImagenesNuevas(String fechaHora) {
		 try {
	    		
	    		Cursor mCursor = db.rawQuery("SELECT fechaHora FROM imagenesNuevasFechaActualizacion", null);
	            if (!mCursor.moveToFirst()){
	            	//si no hay nada insertamos la fecha
	            	 ContentValues cv = new ContentValues();
	 	             cv.put("fechaHora", fechaHora);
	 	             db.insert("imagenesNuevasFechaActualizacion", null, cv);
	            }else{
	            	//hacemos un update para actualizar la fecha de actualizacion y dejarlo actualizado
	            	 ContentValues cv = new ContentValues();
	 	             cv.put("fechaHora", fechaHora);
	 	             db.update("imagenesNuevasFechaActualizacion", cv, null,null);
	            }
	            mCursor.close();
	    
	    	} catch (Exception e) {
	    		
	    	}
	}
	
	
	/**
	 * When at least one row is removed, the three image change flags in Configuracion are set to
	 * "1". When nothing matched, no flag changes. Any exception returns false.
	 */
	public boolean eliminarImagenNueva(String idImagen){
		try{
			long numFilas = db.delete("imagenesNuevas", "idImagen = ?", new String[]{idImagen});
			if(numFilas > 0)
			{
				config.setCambioNuevasPrincipal("1");
				config.setCambioNuevasCategorias("1");
				config.setCambioNuevasImagenes("1");
			}
			return numFilas > 0;
		}catch(Exception e){
			return false;	
		}
		
	}
	
	//eliminamos la imagen pero sin hacer cambios en sp
	public boolean eliminarImagenNuevaSinNotificar(String idImagen){
			// True only if a row with that id was removed.
			try{
				return db.delete("imagenesNuevas", "idImagen = ?", new String[]{idImagen}) > 0;
			}catch(Exception e){
				return false;	
			}
		}
	
	/**
	 * Removes every row but keeps the table. Errors are swallowed.
	 */
	public void eliminarTablaImagenesNuevas(){
		 try {
		    		db.execSQL("DELETE FROM imagenesNuevas");
		 } catch (Exception e) {
		    		
		 }
	}
	
	public void eliminarTablaImagenesNuevasFechaActualizacion(){
		 try {
		    		db.execSQL("DELETE FROM imagenesNuevasFechaActualizacion");
		 } catch (Exception e) {
		    		
		 }
	}
    
	
	/**********************************************************************************
	 * 	VIDEOS
	 **********************************************************************************
	 */
    public String getVideosNuevosFechaActualizacion() {
		String fechaActualizacion= "";
		 try {
	    		
			 
	    		Cursor mCursor = db.rawQuery("SELECT fechaHora FROM videosNuevosFechaActualizacion", null);
	            if (mCursor.moveToFirst()) {
	        		fechaActualizacion = mCursor.getString(mCursor.getColumnIndex("fechaHora"));
	            }
	            mCursor.close();
	    	} catch (Exception e) {
	    		fechaActualizacion= "";
	    	}
		 return fechaActualizacion;
	 }
    
    //obtenemos el numero de videos nuevos que hay guardadas de una categoria determinada
    public int getNumVideosNuevos(String idMenu, String nombreCategoria){
    	int numVideosNuevos=0;
    	try {
    		
    		Cursor mCursor;
    		if(idMenu.equals("86") || nombreCategoria.toLowerCase().equals("todos")){
    			//todas las categorias
    			mCursor = db.rawQuery("SELECT idVideo as numVideosNuevos FROM videosNuevos ", null);
    		}else{
    			//categorias regulares /funny
    			mCursor = db.rawQuery("SELECT idVideo as numVideosNuevos FROM videosNuevos WHERE idMenu=?", new String[]{idMenu});
    		}
    		
            if (mCursor.moveToFirst()) {
            	numVideosNuevos = mCursor.getCount();
            }
            mCursor.close();
         	
    	} catch (Exception e) {
    	}
        return numVideosNuevos;
	}
    
  //obtenemos los id de los videos que hay guardadas de una categoria determinada
  	public Cursor getIdVideosNuevos(String idMenu, String nombreCategoria){
  		Cursor mCursor=null;
  		try {
  			
  			// Same rule as getNumVideosNuevos, so lists and counts agree.
  			if(idMenu.equals("86") || nombreCategoria.toLowerCase().equals("todos")){
  				//todas las categorias
  				mCursor = db.rawQuery("SELECT idVideo FROM videosNuevos", null);
  			}else{
  				//categorias regulares / funny
  				mCursor = db.rawQuery("SELECT idVideo FROM videosNuevos WHERE idMenu=?", new String[]{idMenu});
  			}
  		} catch (Exception e) { }
  	    return mCursor;
  	}
    
     //añadir un nuevo video
    public boolean insertVideosNuevos(String idVideo, String idMenu, String fechaActualizacion){
    	boolean correcto= false;
    	try {
    		Cursor mCursor = db.rawQuery("SELECT idVideo FROM videosNuevos WHERE idVideo=? ", new String[]{idVideo});
           
    		if (!mCursor.moveToFirst()){
    			//si no hay nada por lo menos con que se inserte ya devolvemos que todo es correcto
    			 ContentValues cv = new ContentValues();
	             cv.put("idVideo", idVideo);
	             cv.put("idMenu", idMenu);
	             cv.put("fechaHora", fechaActualizacion);
	             correcto = db.insert("videosNuevos", null, cv) >= 0?  true : false;
    			
    		}else{
    			//hacemos un update para volver a actualizar la fecha de actualizacion e idMenu
    			 ContentValues cv = new ContentValues();
	             cv.put("idMenu", idMenu);
	             cv.put("fechaHora", fechaActualizacion);
	             correcto = db.update("videosNuevos", cv, "idVideo = ?", new String[]{idVideo}) >= 0?  true : false;
    		}
    		mCursor.close();
    		
    	} catch (Exception e) {
    		
    	}
        return correcto;
	}
    
    //insertamos la fechayHora de actualizacion
	public void insertFechaVideosNuevos(String fechaHora) {
		 try {
	    		
	    		Cursor mCursor = db.rawQuery("SELECT fechaHora FROM videosNuevosFechaActualizacion", null);
	            if (!mCursor.moveToFirst()){
	            	//si no hay nada insertamos la fecha
	            	 ContentValues cv = new ContentValues();
	 	             cv.put("fechaHora", fechaHora);
	 	             db.insert("videosNuevosFechaActualizacion", null, cv);
	            }else{
	            	//hacemos un update para actualizar la fecha de actualizacion y dejarlo actualizado
	            	 ContentValues cv = new ContentValues();
	 	             cv.put("fechaHora", fechaHora);
	 	             db.update("videosNuevosFechaActualizacion", cv, null,null);
	            }
	            mCursor.close();
	    
	    	} catch (Exception e) {
	    		
	    	}
	}
	
	
	/**
	 * Removing at least one row sets the three video change flags to "1". No match leaves them
	 * unchanged.
	 */
	public boolean eliminarVideoNuevo(String idVideo){
		try{
			long numFilas = db.delete("videosNuevos", "idVideo = ?", new String[]{idVideo});
			if(numFilas > 0)
			{
				config.setCambioNuevosVideosPrincipal("1");
				config.setCambioNuevosVideosCategorias("1");
				config.setCambioNuevosVideos("1");
			}
			return numFilas > 0;
		}catch(Exception e){
			return false;	
		}
		
	}
	
	
	//eliminamos el video pero sin hacer cambios en sp
	public boolean eliminarVideoNuevoSinNotificar(String idVideo){
		try{
			return db.delete("videosNuevos", "idVideo = ?", new String[]{idVideo}) > 0;
		}catch(Exception e){
			return false;	
		}
		
	}
	
	public void eliminarTablaVideosNuevos(){
		 try {
		    		db.execSQL("DELETE FROM videosNuevos");
		 } catch (Exception e) {
		    		
		 }
	}
	
	public void eliminarTablaVideosNuevosFechaActualizacion(){
		 try {
		    		db.execSQL("DELETE FROM videosNuevosFechaActualizacion");
		 } catch (Exception e) {
		    		
		 }
	}
        
    //abrir la BD
    public DBAdapter open() throws SQLException{
        db = DBHelper.getWritableDatabase();
        return this;
    }
    
    //cerrar la BD
    public void close(){
        DBHelper.close();
    }


}
