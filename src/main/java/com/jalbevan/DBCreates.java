/*
 * SQL CREATE TABLE statements kept as constants; each uses IF NOT EXISTS, so running it again on
 * an existing database does nothing, which is why DBHelper runs all four both on create and on
 * upgrade.
 */
package com.jalbevan;

public class DBCreates {

	// Tablas Para Todos los Menus
	public static final String imagenesNuevas="CREATE TABLE IF NOT EXISTS `imagenesNuevas` (" +
			"`idImagen` integer PRIMARY KEY AUTOINCREMENT," +
			"`idMenu` int(10) NOT NULL,"+
			"`fechaHora` datetime NOT NULL" +			
			");";
	
	/**
	 * Single column and no key, so the schema itself does not keep this table to one row.
	 */
	public static final String imagenesNuevasFechaActualizacion="CREATE TABLE IF NOT EXISTS `imagenesNuevasFechaActualizacion` (" +
			"`fechaHora` datetime NOT NULL" +			
			");";
	
	public static final String videosNuevos="CREATE TABLE IF NOT EXISTS `videosNuevos` (" +
			"`idVideo` integer PRIMARY KEY AUTOINCREMENT," +
			"`idMenu` int(10) NOT NULL,"+
			"`fechaHora` datetime NOT NULL" +			
			");";
	
	public static final String videosNuevosFechaActualizacion="CREATE TABLE IF NOT EXISTS `videosNuevosFechaActualizacion` (" +
			"`fechaHora` datetime NOT NULL" +			
			");";

}
