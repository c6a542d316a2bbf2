package com.jalbevan;

/**
 * One row of the menu lists and the image and video grids. Gson also stores it in Configuracion's
 * upload list, where idItem is the notification id and icon the picture's path.
 */
public class Item {
	public String idItem = "";
	public String icon = "";
	public String iconFull = "";
	public String title = "";
	public String version = "";
	public String nuevas = "";
	public String tipoTabla = "";
}
