/*
 * Wraps one private SharedPreferences file, opened by the Context constructor, to persist two user
 * options, several change flags, two counters and a JSON-serialized list of Item. It also returns
 * fixed connection values and store and social links. Every getter falls back to a per-key default
 * when its key is missing. Every setter writes one key and calls commit(), which writes
 * synchronously and ignores the returned success flag. The upload list goes through Gson both
 * ways, so getUploadList, setUploadList and clearListUpload all share the single key
 * listUploadList.
 */
package com.jalbevan;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Configuracion {
	/**
	 * Every instance uses this same file name, so all of them read and write one shared preference
	 * set.
	 */
	private static final String SHARED_PREFS_FILE = "JalbeVanPrefs";
	
	private String KEY_Notificaciones = "Notificaciones";
	private String KEY_Vibracion = "Vibracion";
	private String KEY_cambioNuevaPrincipal = "cambioNuevaPrincipal";
	private String KEY_cambioNuevaCategorias = "cambioNuevaCategorias";
	private String KEY_cambioNuevaImagenes = "cambioNuevaImagenes";
	private String KEY_cambioNuevoVideoPrincipal = "cambioNuevoVideoPrincipal";
	private String KEY_cambioNuevoVideoCategorias = "cambioNuevoVideoCategorias";
	private String KEY_cambioNuevoVideos = "cambioNuevoVideos";
	private String KEY_scrollBusy = "scrollBusy";
	private String KEY_numActualImagenesPubli = "numActualImagenesPubli";
	private String KEY_numAleatorioPubli = "numAleatorioPubli";
	private String KEY_uploadList = "listUploadList";

	/**
	 * Flags are kept as the strings "1" and "0" rather than booleans; a fresh install reads "1"
	 * for the two user options and "0" for every change flag and for scrollBusy.
	 */
	private String DEFAULT_Notificaciones = "1";
	private String DEFAULT_Vibracion = "1";
	private String DEFAULT_cambioNuevaPrincipal = "0";
	private String DEFAULT_cambioNuevaCategorias = "0";
	private String DEFAULT_cambioNuevaImagenes= "0";
	private String DEFAULT_cambioNuevoVideoPrincipal= "0";
	private String DEFAULT_cambioNuevoVideoCategorias = "0";
	private String DEFAULT_cambioNuevoVideos = "0";
	private String DEFAULT_scrollBusy = "0";
	private int DEFAULT_numActualImagenesPubli = 0;
	private int DEFAULT_numAleatorioPubli = 0;
	private String DEFAULT_uploadList = "";


	/**
	 * Only the Context constructor sets this, so preference methods need an instance built that
	 * way; otherwise they throw NullPointerException.
	 */
	SharedPreferences mPrefs;
	private Context mContext;

	public Configuracion () {

	}
	public Configuracion(Context con) {
		this.mContext = con;
		this.mPrefs = mContext.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
	}


	private SharedPreferences getSettings()
	{
		return mContext.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_WORLD_READABLE);
	}


	public String getNotificaciones () {
		return mPrefs.getString(KEY_Notificaciones, DEFAULT_Notificaciones);
	}

	/**
	 * commit() writes before returning, so a value set here is seen at once by later getters on
	 * this or any other instance.
	 */
	public void setNotificaciones(String valor) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(KEY_Notificaciones, valor);
		editor.commit();
	}
	
	public String getVibracion () {
		return mPrefs.getString(KEY_Vibracion,DEFAULT_Vibracion);
	}
	
	public void setVibracion(String valor) {
		SharedPreferences.Editor editor = mPrefs.edit(); 
		editor.putString(KEY_Vibracion, valor);
		editor.commit();
	}
	public String getConexion () {
		// The base address comes from the system property jalbevan.servidor when set, else from
		// the built-in default, and the service path is appended; a base ending in a slash would
		// give a doubled slash.
		String cone = System.getProperty("jalbevan.servidor", "https://api.example") + "/ws/WSAndroid.php";

		return cone;
	}
	
	public String getConexionUpload () {
		String cone = System.getProperty("jalbevan.servidor", "https://api.example") + "/ws/upload_users_files.php";
		return cone;
	}


	public int getTimeOutConexion () {
		// 30000 ms is 30 seconds.
		return 30000;// tiempo en milisegundos
	}

	/**
	 * Each app-scheme getter in this group is paired with a web URL getter for the same
	 * destination.
	 */
	public String getAPK() {
		return "market://details?id=com.jalbevan";

	}
	public String getAPKURL() {
		return "http://play.google.com/store/apps/details?id=com.jalbevan";

	}

	public String getFacebook() { 
		return "fb://page/FACEBOOK_PAGE_ID";
	}
	public String getFacebookUrl() {
		return "https://www.facebook.com/examplehumor";
	}

	public String getTwitter() { 
		return "twitter://user?user_id=TWITTER_USER_ID";
	}
	public String getTwitterURL() {
		return "https://www.twitter.com/examplehumor";
	}
	public String getYoutube() {
		return "youtube://YOUTUBE_CHANNEL_ID";
	}
	public String getYoutubeURL() {
		return "http://www.youtube.com/user/examplehumor";
	}


	public String getIVMCrypt() {
		return "YOUR_IV_16_CHARS";
	}
	
	public String getSecretKeyMCrypt() {
		return "YOUR_KEY_16CHARS";
	}
	public int getnumAleatorioPubliMin () {
		return 10;
	}
	public int getnumAleatorioPubliMax () {
		return 15;
	}

	/**
	 * Returns 0 when the counter has never been stored.
	 */
	public int getnumActualImagenesPubli() {
		return mPrefs.getInt(KEY_numActualImagenesPubli,DEFAULT_numActualImagenesPubli);
	}
	/**
	 * The Integer is unboxed for putInt, so passing null throws NullPointerException.
	 */
	public void setnumActualImagenesPubli(Integer valor) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt(KEY_numActualImagenesPubli,valor);
		editor.commit();
	}
	

	public int getnumAleatorioPubli() {
		return mPrefs.getInt(KEY_numAleatorioPubli,DEFAULT_numAleatorioPubli);
	}
	public void setnumAleatorioPubli(Integer valor) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt(KEY_numAleatorioPubli,valor);
		editor.commit();
	}

	public String getCambioNuevasPrincipal() {
		return mPrefs.getString(KEY_cambioNuevaPrincipal,DEFAULT_cambioNuevaPrincipal);
	}
	public String getCambioNuevasCategorias() {
		return mPrefs.getString(KEY_cambioNuevaCategorias,DEFAULT_cambioNuevaCategorias);
	}
	public String getCambioNuevasImagenes() {
		return mPrefs.getString(KEY_cambioNuevaImagenes,DEFAULT_cambioNuevaImagenes);
	}
	public void setCambioNuevasPrincipal(String cambio){
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(KEY_cambioNuevaPrincipal,cambio);
		editor.commit();
	}
	public void setCambioNuevasCategorias(String cambio){
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(KEY_cambioNuevaCategorias,cambio);
		editor.commit();
	}
	public void setCambioNuevasImagenes(String cambio){
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(KEY_cambioNuevaImagenes,cambio);
		editor.commit();
	}


	public String getCambioNuevosVideosPrincipal() {
		return mPrefs.getString(KEY_cambioNuevoVideoPrincipal,DEFAULT_cambioNuevoVideoPrincipal);
	}
	public String getCambioNuevosVideosCategorias() {
		return mPrefs.getString(KEY_cambioNuevoVideoCategorias,DEFAULT_cambioNuevoVideoCategorias);
	}
	public String getCambioNuevosVideos() {
		return mPrefs.getString(KEY_cambioNuevoVideos,DEFAULT_cambioNuevoVideos);
	}

	public void setCambioNuevosVideosPrincipal(String cambio){
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(KEY_cambioNuevoVideoPrincipal,cambio);
		editor.commit();
	}
	public void setCambioNuevosVideosCategorias(String cambio){
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(KEY_cambioNuevoVideoCategorias,cambio);
		editor.commit();
	}
	public void setCambioNuevosVideos(String cambio){
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(KEY_cambioNuevoVideos,cambio);
		editor.commit();
	}
	
	public String getScrollBusy() {
		return mPrefs.getString(KEY_scrollBusy,DEFAULT_scrollBusy);
	}
	public void setScrollBusy(String bussy){
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(KEY_scrollBusy,bussy);
		editor.commit();
	}
	
	/**
	 * Three outcomes: an absent key returns null, a stored "[]" returns an empty list, and
	 * otherwise the result holds one Item per JSON array element.
	 */
	public List<Item> getUploadList() {	
		List<Item> UploadList = new ArrayList<Item>();
		if (mPrefs.contains(KEY_uploadList)){
			String jsonUploadList = mPrefs.getString(KEY_uploadList,DEFAULT_uploadList);
			Gson gson = new Gson();
			Item[] UploadListItems = gson.fromJson(jsonUploadList,Item[].class);
			// Arrays.asList wraps the array in a fixed-size list, so callers can replace elements,
			// but add or remove throws UnsupportedOperationException; copy it into an ArrayList
			// before growing it.
			UploadList = Arrays.asList(UploadListItems); 
		}else
			UploadList = null;
		
		return UploadList;
	}
	
	public void setUploadList (List<Item> uploadList) {
		SharedPreferences.Editor editor = mPrefs.edit();
		Gson gson = new Gson();
		// Serializes the whole list as one JSON array that replaces any earlier value; a list of
		// two items becomes a two-element array.
		String jsonUploadList = gson.toJson(uploadList);      
		editor.putString(KEY_uploadList,jsonUploadList);
		editor.commit();
	}
	public void clearListUpload () {
		SharedPreferences.Editor editor = mPrefs.edit();
		// Gson writes an empty ArrayList as "[]", so after this call getUploadList returns an
		// empty list rather than null, which is how a cleared list differs from one never stored.
		List<Item> uploadList = new ArrayList<Item>();
		uploadList.clear();
		Gson gson = new Gson();
		String jsonUploadList = gson.toJson(uploadList);      
		editor.putString(KEY_uploadList,jsonUploadList);
		editor.commit();
	}
	

}
