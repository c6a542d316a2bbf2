/*
 * Replacement (stand-in) of the app's server, WSAndroid.php and upload_users_files.php, whose host
 * can't be had here. A small HTTP server speaking the same protocol: the form field jsonString is
 * the hex of the AES-128-CBC encrypted JSON request (zero-padded, as PHP's mcrypt), "opt" names the
 * operation, and the reply is the hex of the encrypted {"msg": ..., "resultado": ...}. Every answer
 * is computed from the data file given at its start (menus, images, videos, version, message).
 * It serves placeholder pictures of solid colours and the data file's video.mp4, stores uploaded
 * pictures, counts shares and visits, and keeps what the set* calls send.
 *
 * On its own: java servidor.ServidorJalbeVan [port] [data file]; in a test, iniciar(port, file).
 */
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class ServidorJalbeVan {

	// The secret that the app and its server share (Configuracion.getSecretKeyMCrypt and getIVMCrypt)
	private static final byte[] CLAVE = "YOUR_KEY_16CHARS".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] IV = "YOUR_IV_16_CHARS".getBytes(StandardCharsets.US_ASCII);
	private static final DateTimeFormatter FORMATO = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String CAMPO_SUBIDA = "uploaded_file";

	private final HttpServer http;
	private final JsonObject datos;
	private final File carpetaDatos;
	private final File carpetaSubidas;
	private final Map<String, List<JsonObject>> registros = new HashMap<String, List<JsonObject>>();
	private final Map<String, Integer> visitas = new HashMap<String, Integer>();

	private ServidorJalbeVan(int puerto, File archivoDatos) throws IOException {
		datos = JsonParser.parseString(new String(Files.readAllBytes(archivoDatos.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		carpetaDatos = archivoDatos.getAbsoluteFile().getParentFile();
		carpetaSubidas = Files.createTempDirectory("subidas").toFile();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread hilo = new Thread(r, "servidor");
			hilo.setDaemon(true);
			return hilo;
		}));
		http.createContext("/ws/WSAndroid.php", this::atenderPeticion);
		http.createContext("/ws/upload_users_files.php", this::atenderSubida);
		http.createContext("/", this::atenderArchivo);
	}

	/** Starts it on 127.0.0.1; port 0 picks a free one. */
	public static ServidorJalbeVan iniciar(int puerto, File archivoDatos) throws IOException {
		System.setProperty("java.awt.headless", "true");
		ServidorJalbeVan servidor = new ServidorJalbeVan(puerto, archivoDatos);
		servidor.http.start();
		return servidor;
	}

	public static void main(String[] args) throws IOException {
		int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
		File archivo = new File(args.length > 1 ? args[1] : "stubs/servidor/datos.json");
		System.out.println("Servidor en " + iniciar(puerto, archivo).getUrl());
	}

	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void parar() {
		http.stop(0);
	}

	public File getCarpetaSubidas() {
		return carpetaSubidas;
	}

	/** The requests received with that opt (setRecomendada, setIngresoAPP, setUserGCM, setContactar). */
	public synchronized List<JsonObject> registros(String opt) {
		List<JsonObject> lista = registros.get(opt);
		return lista == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(lista);
	}

	/** Visits counted by the latest-list calls with setLogMenu "1". */
	public synchronized int visitas(String idMenu) {
		Integer n = visitas.get(idMenu);
		return n == null ? 0 : n;
	}

	/** The share count of an image or a video. */
	public synchronized int compartidas(String id) {
		for (String lista : new String[] {"imagenes", "videos"}) {
			for (JsonElement e : datos.getAsJsonArray(lista)) {
				if (texto(e.getAsJsonObject(), "id").equals(id)) {
					return e.getAsJsonObject().get("compartidas").getAsInt();
				}
			}
		}
		return -1;
	}

	private void atenderPeticion(HttpExchange ex) throws IOException {
		try {
			String formulario = new String(leer(ex.getRequestBody()), StandardCharsets.UTF_8);
			String hex = null;
			for (String par : formulario.split("&")) {
				if (par.startsWith("jsonString=")) {
					hex = URLDecoder.decode(par.substring("jsonString=".length()), "UTF-8");
				}
			}
			JsonObject peticion = JsonParser.parseString(new String(cifrado(Cipher.DECRYPT_MODE, hexABytes(hex)), StandardCharsets.UTF_8)).getAsJsonObject();
			JsonElement resultado = responder(peticion.get("opt").getAsString(), peticion, "http://" + ex.getRequestHeaders().getFirst("Host"));
			if (resultado == null) {
				responder(ex, 400, "text/plain", "opt desconocida".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			JsonObject respuesta = new JsonObject();
			respuesta.addProperty("msg", "ok");
			respuesta.add("resultado", resultado);
			byte[] texto = ascii(respuesta.toString()).getBytes(StandardCharsets.US_ASCII);
			responder(ex, 200, "text/plain", bytesAHex(cifrado(Cipher.ENCRYPT_MODE, Arrays.copyOf(texto, (texto.length + 15) / 16 * 16))).getBytes(StandardCharsets.US_ASCII));
		} catch (Exception e) {
			// Not hex, so the app's decrypt fails and the call ends in its failure value
			responder(ex, 400, "text/plain", ("error: " + e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized JsonElement responder(String opt, JsonObject p, String base) {
		String ahora = LocalDateTime.now().format(FORMATO);
		boolean video = opt.startsWith("getVideos");
		boolean porCompartidas = opt.contains("MasCompartid");
		switch (opt) {
		case "getMenu":
			JsonArray menus = new JsonArray();
			for (JsonElement e : datos.getAsJsonArray("menus")) {
				JsonObject menu = e.getAsJsonObject();
				if (texto(menu, "padre").equals(texto(p, "idMenu"))) {
					JsonObject fila = new JsonObject();
					for (String clave : new String[] {"idmenu", "texto", "version_min", "nombretabla"}) {
						fila.add(clave, menu.get(clave));
					}
					fila.addProperty("imagen", base + "/iconos/" + texto(menu, "idmenu") + ".png");
					menus.add(fila);
				}
			}
			return menus;
		case "getImagenes":
			return filas(publicados(false, texto(p, "idMenu"), null, ahora), false, base);
		case "getImagen":
			List<JsonObject> imagen = new ArrayList<JsonObject>();
			for (JsonObject item : publicados(false, "-1", null, ahora)) {
				if (texto(item, "id").equals(texto(p, "idImagen"))) {
					imagen.add(item);
				}
			}
			return filas(imagen, false, base);
		case "getImagenesUltimas":
		case "getVideosUltimos":
			if (texto(p, "setLogMenu").equals("1")) {
				visitas.merge(texto(p, "idMenu"), 1, Integer::sum);
			}
			// sigue: la misma lista, por fecha
		case "getImagenesMasCompartidas":
		case "getVideosMasCompartidos":
			return filas(ordenar(publicados(video, texto(p, "idMenu"), null, ahora), porCompartidas), video, base);
		case "getImagenesBuscarUltimas":
		case "getVideosBuscarUltimos":
		case "getImagenesBuscarMasCompartidas":
		case "getVideosBuscarMasCompartidos":
			return filas(ordenar(publicados(video, video ? "-2" : "-1", texto(p, "buscar"), ahora), porCompartidas), video, base);
		case "getImagenesNuevas":
		case "getVideosNuevos":
			return cambios(video, texto(p, "fecha"), ahora);
		case "getFechaServidor":
			return new JsonPrimitive(ahora);
		case "getVersion":
			return datos.get("version");
		case "getMensaje":
			return datos.has("mensaje") ? datos.get("mensaje") : new JsonPrimitive("");
		case "setCompartida":
			return new JsonPrimitive(compartir(false, texto(p, "idImagen")));
		case "setVideoCompartido":
			return new JsonPrimitive(compartir(true, texto(p, "idVideo")));
		case "setRecomendada":
		case "setIngresoAPP":
		case "setUserGCM":
		case "setContactar":
			registros.computeIfAbsent(opt, k -> new ArrayList<JsonObject>()).add(p);
			return new JsonPrimitive(true);
		default:
			return null;
		}
	}

	/**
	 * The items published by now and not withdrawn, of one menu or of all ("-1" images, "-2"
	 * videos), whose title or tags contain buscar when it is given.
	 */
	private List<JsonObject> publicados(boolean video, String idMenu, String buscar, String ahora) {
		List<JsonObject> lista = new ArrayList<JsonObject>();
		for (JsonElement e : datos.getAsJsonArray(video ? "videos" : "imagenes")) {
			JsonObject item = e.getAsJsonObject();
			boolean vigente = texto(item, "fecha").compareTo(ahora) <= 0 && (!item.has("baja") || texto(item, "baja").compareTo(ahora) > 0);
			boolean delMenu = idMenu.equals(video ? "-2" : "-1") || texto(item, "idmenu").equals(idMenu);
			String donde = (texto(item, "titulo") + " " + texto(item, "etiquetas")).toLowerCase();
			if (vigente && delMenu && (buscar == null || donde.contains(buscar.toLowerCase()))) {
				lista.add(item);
			}
		}
		return lista;
	}

	/** Newest first, or most shared first (then newest). */
	private static List<JsonObject> ordenar(List<JsonObject> lista, boolean porCompartidas) {
		Comparator<JsonObject> porFecha = Comparator.comparing(item -> texto(item, "fecha"));
		Comparator<JsonObject> orden = porFecha.reversed();
		if (porCompartidas) {
			orden = Comparator.comparingInt((JsonObject item) -> item.get("compartidas").getAsInt()).reversed().thenComparing(orden);
		}
		lista.sort(orden);
		return lista;
	}

	private static JsonArray filas(List<JsonObject> lista, boolean video, String base) {
		JsonArray filas = new JsonArray();
		for (JsonObject item : lista) {
			String id = texto(item, "id");
			JsonObject fila = new JsonObject();
			fila.addProperty(video ? "idvideo" : "idimagen", id);
			fila.addProperty("idmenu", texto(item, "idmenu"));
			fila.addProperty("miniatura", base + (video ? "/videos/mini/" : "/imagenes/mini/") + id + ".png");
			fila.addProperty(video ? "video" : "imagen", base + (video ? "/videos/" + id + ".mp4" : "/imagenes/" + id + ".png"));
			filas.add(fila);
		}
		return filas;
	}

	/**
	 * What changed after desde and by now: "1" for a publication, "-1" for a withdrawal, in the
	 * order they happened. fechaactual is now, where the app's next sync starts.
	 */
	private JsonArray cambios(boolean video, String desde, String ahora) {
		List<JsonObject> cambios = new ArrayList<JsonObject>();
		for (JsonElement e : datos.getAsJsonArray(video ? "videos" : "imagenes")) {
			JsonObject item = e.getAsJsonObject();
			for (String campo : new String[] {"fecha", "baja"}) {
				String fecha = item.has(campo) ? texto(item, campo) : "";
				if (fecha.compareTo(desde) > 0 && fecha.compareTo(ahora) <= 0) {
					JsonObject cambio = new JsonObject();
					cambio.addProperty(video ? "idvideo" : "idimagen", texto(item, "id"));
					cambio.addProperty("idmenu", texto(item, "idmenu"));
					cambio.addProperty("fecha", fecha);
					cambio.addProperty("fechaactual", ahora);
					cambio.addProperty("accion", campo.equals("fecha") ? "1" : "-1");
					cambios.add(cambio);
				}
			}
		}
		cambios.sort(Comparator.comparing(cambio -> texto(cambio, "fecha")));
		JsonArray resultado = new JsonArray();
		cambios.forEach(resultado::add);
		return resultado;
	}

	private boolean compartir(boolean video, String id) {
		for (JsonElement e : datos.getAsJsonArray(video ? "videos" : "imagenes")) {
			JsonObject item = e.getAsJsonObject();
			if (texto(item, "id").equals(id)) {
				item.addProperty("compartidas", item.get("compartidas").getAsInt() + 1);
				return true;
			}
		}
		return false;
	}

	/** Stores the picture posted in the multipart field uploaded_file. */
	private void atenderSubida(HttpExchange ex) throws IOException {
		String tipo = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] cuerpo = leer(ex.getRequestBody());
		String texto = new String(cuerpo, StandardCharsets.ISO_8859_1);
		int parte = texto.indexOf("name=\"" + CAMPO_SUBIDA + "\"");
		if (tipo == null || !tipo.contains("boundary=") || parte < 0) {
			responder(ex, 400, "text/plain", "0".getBytes(StandardCharsets.US_ASCII));
			return;
		}
		String limite = "\r\n--" + tipo.substring(tipo.indexOf("boundary=") + "boundary=".length());
		int inicio = texto.indexOf("\r\n\r\n", parte) + 4;
		int fin = texto.indexOf(limite, inicio);
		int nombre = texto.indexOf("filename=\"", parte);
		String archivo = nombre >= 0 && nombre < inicio ? texto.substring(nombre + 10, texto.indexOf('"', nombre + 10)) : "subida";
		Files.write(new File(carpetaSubidas, new File(archivo).getName()).toPath(), Arrays.copyOfRange(cuerpo, inicio, fin));
		responder(ex, 200, "text/plain", "1".getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * Icons, thumbnails and pictures are plain images of the item's colour; every video is the
	 * data folder's video.mp4.
	 */
	private void atenderArchivo(HttpExchange ex) throws IOException {
		String[] ruta = ex.getRequestURI().getPath().split("/");
		String nombre = ruta[ruta.length - 1];
		String id = nombre.contains(".") ? nombre.substring(0, nombre.indexOf('.')) : nombre;
		String tabla = ruta.length > 1 ? ruta[1] : "";
		boolean mini = ruta.length == 4 && ruta[2].equals("mini");
		File video = new File(carpetaDatos, "video.mp4");
		JsonObject item = null;
		synchronized (this) {
			String lista = tabla.equals("iconos") ? "menus" : tabla;
			if (datos.has(lista) && (ruta.length == 3 || mini)) {
				for (JsonElement e : datos.getAsJsonArray(lista)) {
					if (texto(e.getAsJsonObject(), lista.equals("menus") ? "idmenu" : "id").equals(id)) {
						item = e.getAsJsonObject();
					}
				}
			}
		}
		if (item == null) {
			responder(ex, 404, "text/plain", "no existe".getBytes(StandardCharsets.US_ASCII));
		} else if (tabla.equals("videos") && !mini) {
			responder(ex, video.exists() ? 200 : 404, "video/mp4", video.exists() ? Files.readAllBytes(video.toPath()) : new byte[0]);
		} else {
			int ancho = tabla.equals("iconos") ? 64 : mini ? 120 : 480;
			BufferedImage imagen = new BufferedImage(ancho, ancho * 3 / 4, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D lienzo = imagen.createGraphics();
			lienzo.setColor(Color.decode(texto(item, "color")));
			lienzo.fillRect(0, 0, imagen.getWidth(), imagen.getHeight());
			lienzo.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(imagen, "png", png);
			responder(ex, 200, "image/png", png.toByteArray());
		}
	}

	private static void responder(HttpExchange ex, int codigo, String tipo, byte[] cuerpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
		OutputStream out = ex.getResponseBody();
		out.write(cuerpo);
		out.close();
	}

	private static byte[] cifrado(int modo, byte[] datos) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(modo, new SecretKeySpec(CLAVE, "AES"), new IvParameterSpec(IV));
		byte[] salida = cipher.doFinal(datos);
		if (modo == Cipher.DECRYPT_MODE) {
			int fin = salida.length;
			while (fin > 0 && salida[fin - 1] == 0) {
				fin--;
			}
			salida = Arrays.copyOf(salida, fin);
		}
		return salida;
	}

	private static byte[] hexABytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	private static String bytesAHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** Escapes what is not ASCII as \\uXXXX, as PHP's json_encode does. */
	private static String ascii(String json) {
		StringBuilder salida = new StringBuilder();
		for (char c : json.toCharArray()) {
			salida.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return salida.toString();
	}

	private static String texto(JsonObject objeto, String clave) {
		JsonElement valor = objeto.get(clave);
		return valor == null || valor.isJsonNull() ? "" : valor.getAsString();
	}

	private static byte[] leer(InputStream in) throws IOException {
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int leidos;
		while ((leidos = in.read(buffer)) != -1) {
			salida.write(buffer, 0, leidos);
		}
		return salida.toByteArray();
	}
}
