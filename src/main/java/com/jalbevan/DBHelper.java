package com.jalbevan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database by name in the app's own databases folder. onCreate and onUpgrade run the
 * same idempotent creates, so an upgrade only adds missing tables and never alters or drops
 * existing ones.
 */
public class DBHelper extends SQLiteOpenHelper{
	// The Android's default system path of your application db
	 private static String DB_PATH = "/data/data/com.jalbevan/databases/";
	 
	 public static String DB_NAME = "JalbeVan";
	 
	 /**
	  * Raising this makes onUpgrade run on existing installs.
	  */
	 private static final int DATABASE_VERSION = 2;
	 private static Context myContext =null;
	 
	 public DBHelper(Context contexto) {	
		 
		 super(contexto, DB_NAME, null, DATABASE_VERSION);
		 myContext=contexto;
		 
		 
	 }
	 
	 @Override
	 public void onCreate(SQLiteDatabase db) {
		    db.execSQL(DBCreates.imagenesNuevas);
		    db.execSQL(DBCreates.imagenesNuevasFechaActualizacion);
		    db.execSQL(DBCreates.videosNuevos);
		    db.execSQL(DBCreates.videosNuevosFechaActualizacion);
	
	 }
	 
	 @Override
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		   //para que no cree todo cada vez que modifico algun valor por defecto ponemos IF NOT EXIST en el create table
		   db.execSQL(DBCreates.imagenesNuevas);
		   db.execSQL(DBCreates.imagenesNuevasFechaActualizacion);
		   db.execSQL(DBCreates.videosNuevos);
		   db.execSQL(DBCreates.videosNuevosFechaActualizacion);
	}
	
}
