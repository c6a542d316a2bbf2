/*
 * Talks to one server address over HTTP POST. Each public method puts an "opt" value and its own
 * arguments into a JSON object, encrypts the JSON text with MCrypt and sends it as the single form
 * field jsonString to the address read from Configuracion. It then decrypts the reply, parses it
 * as a JSON object and returns that object's "resultado" as an array, boolean or string. Every
 * method builds and shuts down its own HttpClient, so calls share only the three fields set at
 * construction and can be made in any order. A failure inside a method's try block becomes that
 * method's fallback value: null for the array methods and getFechaServidor, false for the boolean
 * ones, and an empty string for getVersion and getMensaje.
 */
package com.jalbevan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The methods only read the fields, so one instance can serve any number of calls in turn; no
 * state carries over from one request to the next.
 */
public class LlamadasJSON {

    /**
     * Built once per instance. The two fields below read from it in their initializers, and Java
     * runs field initializers top to bottom, so it must stay declared above them; moved lower, it
     * would still be null when they run and construction would throw NullPointerException.
     */
    Configuracion config = new Configuracion();
    /**
     * Target address of every POST in this class; since all operations go to this one address,
     * only the "opt" value inside the encrypted payload tells them apart.
     */
    private String conexion = config.getConexion();
    /**
     * Used as both the connect timeout and the socket read timeout, in milliseconds. With 5000,
     * opening the connection may take up to 5 s, and after that up to 5 s of silence is allowed
     * between incoming packets, so a reply that keeps trickling in can take longer than 5 s in
     * total. A value of 0 means no timeout in HttpClient. The int is copied at construction, so an
     * instance keeps the value it started with.
     */
    int TIMEOUT_MILLISEC = config.getTimeOutConexion();

    /**
     * Asks for opt getMenu with idMenu and returns the reply's resultado array, or null when any
     * step in the try fails. The other methods repeat these same steps and differ only in the keys
     * they send, the type they read from resultado, their fallback value and the charset used to
     * decode the decrypted bytes.
     */
    public JSONArray cargarMenu(String idMenu) {
        // Every path through the try and the catches assigns this, which Java's
        // definite-assignment check needs before the return; a new catch branch that forgets to
        // assign it will not compile.
        JSONArray resultado;
        // A fresh parameter set per call, so the timeouts set on it apply only to the client built
        // from it below.
        HttpParams parametros = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(parametros, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(parametros, TIMEOUT_MILLISEC);
        // A new client for each call; it is shut down in finally, so no connection is pooled or
        // reused between calls.
        HttpClient httpclient = new DefaultHttpClient(parametros);
        // Built outside the try, so an address that cannot be parsed as a URI throws from here out
        // of the method instead of producing the null fallback.
        HttpPost httppost = new HttpPost(conexion);
        // Request payload; the "opt" key it always receives is the operation selector, and the
        // method's own arguments are added next to it.
        JSONObject obj = new JSONObject();

        // Building the JSON, encrypting, the network exchange, decryption and parsing all sit
        // inside this try, so a failure at any of those steps ends in one of the catches below.
        try {
            // Add your data
            List nameValuePairs = new ArrayList(2);

            //*******************************
            //CONEXION AL SERVIDOR
            //*******************************
            obj.put("opt", "getMenu");
            // JSONObject.put with a null value removes the key instead of storing a JSON null, so
            // a null idMenu sends a request with no idMenu key at all.
            obj.put("idMenu", idMenu);

            //ENCRIPTACION
            MCrypt mcrypt = new MCrypt();
            // The JSON text is encrypted to bytes by MCrypt and turned back into a String with
            // MCrypt.bytesToHex, because a form field can only carry text.
            String encryptedToSend = MCrypt.bytesToHex(mcrypt.encrypt(obj.toString()));
            // The whole encrypted request travels in this one pair; the list was created with room
            // for 2 but only ever holds this entry.
            nameValuePairs.add(new BasicNameValuePair("jsonString", encryptedToSend));

            // Form-encodes the pair in UTF-8 as application/x-www-form-urlencoded, so the body
            // reads jsonString= followed by the escaped value.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            //aca obtengo el json desde el servidor.
            String encriptado = EntityUtils.toString(response.getEntity());

            //DESENCRIPTAR
            String decrypted = new String(mcrypt.decrypt(encriptado), "UTF-8");
            //LO TRANSFORMO SEGUN COMO LO ESPERO
            JSONObject jsnobject = (JSONObject) new JSONTokener(decrypted).nextValue();
            //ACA OBTENGO EL MENSAJE Y EL RESULTADO
            String mensaje = jsnobject.getString("msg");

            // The HTTP status code is never checked, so any body that comes back is decrypted and
            // parsed. Unlike the other methods, this one decodes the decrypted bytes explicitly as
            // UTF-8. A reply that parses to something other than an object fails at the cast and
            // lands in the generic catch. A reply without "msg" fails at getString. getJSONArray
            // throws JSONException when "resultado" is missing or is not an array.
            resultado = jsnobject.getJSONArray("resultado");

            // Reached only after the body has been read into a string, so aborting loses no data.
            // On failure this line is skipped, and the shutdown in finally releases the connection
            // instead.
            httppost.abort();
            //*******************************
        } catch (ClientProtocolException e) {
            // ClientProtocolException extends IOException, so it has to be caught first or the
            // compiler rejects it as unreachable. Both give the same null.
            resultado = null;
        } catch (IOException e) {
            // Covers connect and read timeouts, unreachable hosts and errors while reading the
            // response body.
            resultado = null;
        } catch (JSONException e) {
            // Covers a reply that is not valid JSON or lacks "msg" or "resultado", as well as a
            // put that fails.
            resultado = null;
        } catch (Exception e) {
            // Catches anything else thrown inside the try, such as the ClassCastException from a
            // reply that is not an object, a missing response entity in EntityUtils.toString or an
            // exception from MCrypt, so the caller sees null.
            resultado = null;
        } finally {
            // Closes the client's connections whether the call worked or failed.
            httpclient.getConnectionManager().shutdown();
        }
        // null is the only sign of failure; a server reply carrying an empty array comes back as
        // an empty JSONArray, not as null.
        return resultado;
    }

    /**
     * Asks for opt getImagenes with idMenu and returns the resultado array, or null on failure. It
     * decodes the decrypted bytes with new String and no charset, that is, with the platform
     * default charset, whereas cargarMenu names UTF-8.
     */
    public JSONArray cargarImagenes(String idMenu) {
        JSONArray resultado;
        HttpParams parametros = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(parametros, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(parametros, TIMEOUT_MILLISEC);
        HttpClient httpclient = new DefaultHttpClient(parametros);
        HttpPost httppost = new HttpPost(conexion);
        JSONObject obj = new JSONObject();

        try {
            // Add your data
            List nameValuePairs = new ArrayList(2);

            //*******************************
            //CONEXION AL SERVIDOR
            //*******************************
            obj.put("opt", "getImagenes");
            // As in every method, a null argument drops its key from the request rather than
            // sending a JSON null.
            obj.put("idMenu", idMenu);

            //ENCRIPTACION
            MCrypt mcrypt = new MCrypt();
            String encryptedToSend = MCrypt.bytesToHex(mcrypt.encrypt(obj.toString()));
            nameValuePairs.add(new BasicNameValuePair("jsonString", encryptedToSend));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            //aca obtengo el json desde el servidor.
            String encriptado = EntityUtils.toString(response.getEntity());

            //DESENCRIPTAR
            String decrypted = new String(mcrypt.decrypt(encriptado));
            //LO TRANSFORMO SEGUN COMO LO ESPERO
            JSONObject jsnobject = (JSONObject) new JSONTokener(decrypted).nextValue();
            //ACA OBTENGO EL MENSAJE Y EL RESULTADO
            String mensaje = jsnobject.getString("msg");

            // An empty array from the server is returned as an empty JSONArray, so a caller can
            // tell an empty answer from a failed call, which gives null.
            resultado = jsnobject.getJSONArray("resultado");

            // Reached only after EntityUtils.toString has consumed the whole body.
            httppost.abort();
            //*******************************
        } catch (ClientProtocolException e) {
            resultado = null;
        } catch (IOException e) {
            resultado = null;
        } catch (JSONException e) {
            resultado = null;
        } catch (Exception e) {
            resultado = null;
        } finally {
            // After shutdown this client cannot send again; the next call, to this or any other
            // method, builds a new one.
            httpclient.getConnectionManager().shutdown();
        }
        // null here means that some step of the request or reply failed.
        return resultado;
    }

    /**
     * Asks for opt getImagenesUltimas with idMenu and setLogMenu and returns the resultado array,
     * or null on failure. Both arguments go into the JSON as the caller's strings, unchanged.
     */
    public JSONArray cargarImagenesUltimas(String idMenu, String setLogMenu) {
        JSONArray resultado;
        HttpParams parametros = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(parametros, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(parametros, TIMEOUT_MILLISEC);
        HttpClient httpclient = new DefaultHttpClient(parametros);
        HttpPost httppost = new HttpPost(conexion);
        JSONObject obj = new JSONObject();

        try {
            // Add your data
            List nameValuePairs = new ArrayList(2);

            //*******************************
            //CONEXION AL SERVIDOR
            //*******************************
            obj.put("opt", "getImagenesUltimas");
            obj.put("idMenu", idMenu);
            // setLogMenu goes into the same encrypted object as idMenu; the server receives both
            // keys in one request.
            obj.put("setLogMenu", setLogMenu);

            //ENCRIPTACION
            MCrypt mcrypt = new MCrypt();
            String encryptedToSend = MCrypt.bytesToHex(mcrypt.encrypt(obj.toString()));
            nameValuePairs.add(new BasicNameValuePair("jsonString", encryptedToSend));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            //aca obtengo el json desde el servidor.
            String encriptado = EntityUtils.toString(response.getEntity());

            //DESENCRIPTAR
            String decrypted = new String(mcrypt.decrypt(encriptado));
            //LO TRANSFORMO SEGUN COMO LO ESPERO
            JSONObject jsnobject = (JSONObject) new JSONTokener(decrypted).nextValue();
            //ACA OBTENGO EL MENSAJE Y EL RESULTADO
            String mensaje = jsnobject.getString("msg");

            // Same rule as the other array methods: resultado must be present and must be a JSON
            // array, or the method returns null.
            resultado = jsnobject.getJSONArray("resultado");

            httppost.abort();
            //*******************************
        } catch (ClientProtocolException e) {
            resultado = null;
        } catch (IOException e) {
            resultado = null;
        } catch (JSONException e) {
            resultado = null;
        } catch (Exception e) {
            resultado = null;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        // The caller cannot learn why the call failed; every exception type ends in the same null.
        return resultado;

    }

    /**
     * Asks for opt getImagenesMasCompartidas with idMenu and returns the resultado array, or null
     * on failure. The request differs from cargarImagenes only in its opt value.
     */
    public JSONArray cargarImagenesMasCompartidas(String idMenu) {
        JSONArray resultado;
        HttpParams parametros = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(parametros, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(parametros, TIMEOUT_MILLISEC);
        HttpClient httpclient = new DefaultHttpClient(parametros);
        HttpPost httppost = new HttpPost(conexion);
        JSONObject obj = new JSONObject();

        try {
            // Add your data
            List nameValuePairs = new ArrayList(2);

            //*******************************
            //CONEXION AL SERVIDOR
            //*******************************
            obj.put("opt", "getImagenesMasCompartidas");
            obj.put("idMenu", idMenu);

            //ENCRIPTACION
            MCrypt mcrypt = new MCrypt();
            String encryptedToSend = MCrypt.bytesToHex(mcrypt.encrypt(obj.toString()));
            nameValuePairs.add(new BasicNameValuePair("jsonString", encryptedToSend));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            //aca obtengo el json desde el servidor.
            String encriptado = EntityUtils.toString(response.getEntity());

            //DESENCRIPTAR
            String decrypted = new String(mcrypt.decrypt(encriptado));
            //LO TRANSFORMO SEGUN COMO LO ESPERO
            JSONObject jsnobject = (JSONObject) new JSONTokener(decrypted).nextValue();
            //ACA OBTENGO EL MENSAJE Y EL RESULTADO
            String mensaje = jsnobject.getString("msg");

            // The reply's msg string is read above only to require its presence; only this array
            // leaves the method.
            resultado = jsnobject.getJSONArray("resultado");

            httppost.abort();
            //*******************************
        } catch (ClientProtocolException e) {
            // Like every catch here, this discards the exception without logging it, so only the
            // null return shows that something went wrong.
            resultado = null;
        } catch (IOException e) {
            resultado = null;
        } catch (JSONException e) {
            resultado = null;
        } catch (Exception e) {
            resultado = null;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return resultado;
    }

    /**
     * Asks for opt getImagenesBuscarUltimas with buscar and androidID and returns the resultado
     * array, or null on failure.
     */
    public JSONArray cargarImagenesBuscarUltimas(String buscar, String androidID) {
        JSONArray resultado;
        HttpParams parametros = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(parametros, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(parametros, TIMEOUT_MILLISEC);
        HttpClient httpclient = new DefaultHttpClient(parametros);
        HttpPost httppost = new HttpPost(conexion);
        JSONObject obj = new JSONObject();

        try {
            // Add your data
            List nameValuePairs = new ArrayList(2);

            //*******************************
            //CONEXION AL SERVIDOR
            //*******************************
            obj.put("opt", "getImagenesBuscarUltimas");
            // buscar is carried inside the encrypted JSON text; JSONObject escapes quotes and
            // control characters in it, and UrlEncodedFormEntity escapes whatever the encrypted
            // string contains.
            obj.put("buscar", buscar);
            obj.put("androidID", androidID);

            //ENCRIPTACION
            MCrypt mcrypt = new MCrypt();
            String encryptedToSend = MCrypt.bytesToHex(mcrypt.encrypt(obj.toString()));
            nameValuePairs.add(new BasicNameValuePair("jsonString", encryptedToSend));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            //aca obtengo el json desde el servidor.
            String encriptado = EntityUtils.toString(response.getEntity());

            //DESENCRIPTAR
            String decrypted = new String(mcrypt.decrypt(encriptado));
            //LO TRANSFORMO SEGUN COMO LO ESPERO
            JSONObject jsnobject = (JSONObject) new JSONTokener(decrypted).nextValue();
            //ACA OBTENGO EL MENSAJE Y EL RESULTADO
            String mensaje = jsnobject.getString("msg");

            // A well-formed reply whose resultado is a string or object instead of an array still
            // ends as null through the JSON catch.
            resultado = jsnobject.getJSONArray("resultado");

            httppost.abort();
            //*******************************
        } catch (ClientProtocolException e) {
            resultado = null;
        } catch (IOException e) {
            resultado = null;
        } catch (JSONException e) {
            resultado = null;
        } catch (Exception e) {
            resultado = null;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return resultado;
    }

    /**
     * Asks for opt getImagenesBuscarMasCompartidas with buscar and androidID and returns the
     * resultado array, or null on failure. Its keys are the same as in
     * cargarImagenesBuscarUltimas; only opt differs.
     */
    public JSONArray cargarImagenesBuscarMasCompartidas(String buscar, String androidID) {
        JSONArray resultado;
        HttpParams parametros = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(parametros, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(parametros, TIMEOUT_MILLISEC);
        HttpClient httpclient = new DefaultHttpClient(parametros);
        HttpPost httppost = new HttpPost(conexion);
        JSONObject obj = new JSONObject();

        try {
            // Add your data
            List nameValuePairs = new ArrayList(2);

            //*******************************
            //CONEXION AL SERVIDOR
            //*******************************
            obj.put("opt", "getImagenesBuscarMasCompartidas");
            obj.put("buscar", buscar);
            // androidID is sent under the same key name that the other methods use for it.
            obj.put("androidID", androidID);

            //ENCRIPTACION
            MCrypt mcrypt = new MCrypt();
            String encryptedToSend = MCrypt.bytesToHex(mcrypt.encrypt(obj.toString()));
            nameValuePairs.add(new BasicNameValuePair("jsonString", encryptedToSend));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            //aca obtengo el json desde el servidor.
            String encriptado = EntityUtils.toString(response.getEntity());

            //DESENCRIPTAR
            String decrypted = new String(mcrypt.decrypt(encriptado));
            //LO TRANSFORMO SEGUN COMO LO ESPERO
            JSONObject jsnobject = (JSONObject) new JSONTokener(decrypted).nextValue();
            //ACA OBTENGO EL MENSAJE Y EL RESULTADO
            String mensaje = jsnobject.getString("msg");

            // The parsed array comes straight from the decrypted reply; no checks are made on its
            // elements before it is returned.
            resultado = jsnobject.getJSONArray("resultado");

            httppost.abort();
            //*******************************
        } catch (ClientProtocolException e) {
            resultado = null;
        } catch (IOException e) {
            resultado = null;
        } catch (JSONException e) {
            resultado = null;
        } catch (Exception e) {
            resultado = null;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return resultado;
    }

    /**
     * Asks for opt getImagen with idImagen and returns the resultado array, or null on failure.
     * Even for a single image the reply's resultado must be an array; an object there makes the
     * method return null.
     */
    public JSONArray cargarImagen(String idImagen) {
        JSONArray resultado;
        HttpParams parametros = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(parametros, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(parametros, TIMEOUT_MILLISEC);
        HttpClient httpclient = new DefaultHttpClient(parametros);
        HttpPost httppost = new HttpPost(conexion);
        JSONObject obj = new JSONObject();

        try {
            // Add your data
            List nameValuePairs = new ArrayList(2);

            //*******************************
            //CONEXION AL SERVIDOR
            //*******************************
            obj.put("opt", "getImagen");
            // The key is idImagen here, not idMenu as in the list methods.
            obj.put("idImagen", idImagen);

            //ENCRIPTACION
            MCrypt mcrypt = new MCrypt();
            String encryptedToSend = MCrypt.bytesToHex(mcrypt.encrypt(obj.toString()));
            nameValuePairs.add(new BasicNameValuePair("jsonString", encryptedToSend));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            //aca obtengo el json desde el servidor.
            String encriptado = EntityUtils.toString(response.getEntity());

            //DESENCRIPTAR
            String decrypted = new String(mcrypt.decrypt(encriptado));
            //LO TRANSFORMO SEGUN COMO LO ESPERO
            JSONObject jsnobject = (JSONObject) new JSONTokener(decrypted).nextValue();
            //ACA OBTENGO EL MENSAJE Y EL RESULTADO
            String mensaje = jsnobject.getString("msg");

            // A one-image reply comes back as a one-element array, and an empty array is returned
            // as is rather than turned into null.
            resultado = jsnobject.getJSONArray("resultado");

            httppost.abort();
            //*******************************
        } catch (ClientProtocolException e) {
            resultado = null;
        } catch (IOException e) {
            resultado = null;
        } catch (JSONException e) {
            resultado = null;
        } catch (Exception e) {
            resultado = null;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return resultado;
    }

    /**
     * Asks for opt setCompartida with idImagen, app and androidID and returns the boolean in
     * resultado. false covers both a server that answered false and any failure, so the caller
     * cannot tell them apart.
     */
    public boolean incrementarCompartida(String idImagen, String app, String androidID) {
        boolean resultado;
        HttpParams parametros = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(parametros, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(parametros, TIMEOUT_MILLISEC);
        HttpClient httpclient = new DefaultHttpClient(parametros);
        HttpPost httppost = new HttpPost(conexion);
        JSONObject obj = new JSONObject();

        try {
            // Add your data
            List nameValuePairs = new ArrayList(2);

            //*******************************
            //CONEXION AL SERVIDOR
            //*******************************
            obj.put("opt", "setCompartida");
            obj.put("idImagen", idImagen);
            obj.put("app", app);
            // All three values are strings supplied by the caller and pass through without
            // validation.
            obj.put("androidID", androidID);

            //ENCRIPTACION
            MCrypt mcrypt = new MCrypt();
            String encryptedToSend = MCrypt.bytesToHex(mcrypt.encrypt(obj.toString()));
            nameValuePairs.add(new BasicNameValuePair("jsonString", encryptedToSend));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            //aca obtengo el json desde el servidor.
            String encriptado = EntityUtils.toString(response.getEntity());

            //DESENCRIPTAR
            String decrypted = new String(mcrypt.decrypt(encriptado));
            //LO TRANSFORMO SEGUN COMO LO ESPERO
            JSONObject jsnobject = (JSONObject) new JSONTokener(decrypted).nextValue();
            //ACA OBTENGO EL MENSAJE Y EL RESULTADO
            String mensaje = jsnobject.getString("msg");

            // getBoolean accepts a JSON boolean or the strings "true" and "false" in any letter
            // case. Any other value, or a missing key, throws JSONException, and the method
            // returns false.
            resultado = jsnobject.getBoolean("resultado");

            httppost.abort();
            //*******************************
        } catch (ClientProtocolException e) {
            // Every failure branch here maps to false, the same value as a refusal from the
            // server.
            resultado = false;
        } catch (IOException e) {
            resultado = false;
        } catch (JSONException e) {
            resultado = false;
        } catch (Exception e) {
            resultado = false;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return resultado;

    }

    /**
     * Asks for opt setIngresoAPP with four string keys, pais, androidID, versionAPP and
     * versionAndroid, and returns resultado as a boolean, false on failure.
     */
    public boolean setIngresoAPP(String pais, String androidID, String versionAPP, String versionAndroid) {
        boolean resultado;
        HttpParams parametros = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(parametros, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(parametros, TIMEOUT_MILLISEC);
        HttpClient httpclient = new DefaultHttpClient(parametros);
        HttpPost httppost = new HttpPost(conexion);
        JSONObject obj = new JSONObject();

        try {
            // Add your data
            List nameValuePairs = new ArrayList(2);

            //*******************************
            //CONEXION AL SERVIDOR
            //*******************************
            obj.put("opt", "setIngresoAPP");
            obj.put("pais", pais);
            obj.put("androidID", androidID);
            obj.put("versionAPP", versionAPP);
            // The version values are sent as the caller's strings, with no parsing here, so their
            // format is whatever the caller passes in.
            obj.put("versionAndroid", versionAndroid);

            //ENCRIPTACION
            MCrypt mcrypt = new MCrypt();
            String encryptedToSend = MCrypt.bytesToHex(mcrypt.encrypt(obj.toString()));
            nameValuePairs.add(new BasicNameValuePair("jsonString", encryptedToSend));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            //aca obtengo el json desde el servidor.
            String encriptado = EntityUtils.toString(response.getEntity());

            //DESENCRIPTAR
            String decrypted = new String(mcrypt.decrypt(encriptado));
            //LO TRANSFORMO SEGUN COMO LO ESPERO
            JSONObject jsnobject = (JSONObject) new JSONTokener(decrypted).nextValue();
            //ACA OBTENGO EL MENSAJE Y EL RESULTADO
            String mensaje = jsnobject.getString("msg");

            // A reply whose resultado is true is the only way this method returns true.
            resultado = jsnobject.getBoolean("resultado");

            httppost.abort();
            //*******************************
        } catch (ClientProtocolException e) {
            resultado = false;
        } catch (IOException e) {
            resultado = false;
        } catch (JSONException e) {
            resultado = false;
        } catch (Exception e) {
            resultado = false;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return resultado;
    }

    /**
     * Asks for opt getVersion and returns resultado as a string. A failure gives the empty string,
     * not null, so the result needs no null check, but an empty value from the server and a failed
     * call look the same.
     */
    public String getVersion() {
        String resultado;
        HttpParams parametros = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(parametros, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(parametros, TIMEOUT_MILLISEC);
        HttpClient httpclient = new DefaultHttpClient(parametros);
        HttpPost httppost = new HttpPost(conexion);
        JSONObject obj = new JSONObject();

        try {
            // Add your data
            List nameValuePairs = new ArrayList(2);

            //*******************************
            //CONEXION AL SERVIDOR
            //*******************************
            obj.put("opt", "getVersion");

            //ENCRIPTACION
            MCrypt mcrypt = new MCrypt();
            // Since opt is the only key, this method sends the same plaintext JSON on every call.
            String encryptedToSend = MCrypt.bytesToHex(mcrypt.encrypt(obj.toString()));
            nameValuePairs.add(new BasicNameValuePair("jsonString", encryptedToSend));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            //aca obtengo el json desde el servidor.
            String encriptado = EntityUtils.toString(response.getEntity());

            //DESENCRIPTAR
            String decrypted = new String(mcrypt.decrypt(encriptado));
            //LO TRANSFORMO SEGUN COMO LO ESPERO
            JSONObject jsnobject = (JSONObject) new JSONTokener(decrypted).nextValue();
            //ACA OBTENGO EL MENSAJE Y EL RESULTADO
            String mensaje = jsnobject.getString("msg");

            // The reply must carry resultado as a value that getString accepts, or the method
            // returns the empty string.
            resultado = jsnobject.getString("resultado");

            httppost.abort();
            //*******************************
        } catch (ClientProtocolException e) {
            // The fallback here is "", whereas the array methods and getFechaServidor use null.
            resultado = "";
        } catch (IOException e) {
            resultado = "";
        } catch (JSONException e) {
            resultado = "";
        } catch (Exception e) {
            resultado = "";
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return resultado;
    }

    /**
     * Asks for opt setUserGCM with androidID and gcmcode and returns resultado as a boolean, false
     * on failure.
     */
    public boolean setUserGCM(String androidid, String gcmcode) {
        boolean resultado;
        HttpParams parametros = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(parametros, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(parametros, TIMEOUT_MILLISEC);
        HttpClient httpclient = new DefaultHttpClient(parametros);
        HttpPost httppost = new HttpPost(conexion);
        JSONObject obj = new JSONObject();

        try {
            // Add your data
            List nameValuePairs = new ArrayList(2);

            //*******************************
            //CONEXION AL SERVIDOR
            //*******************************
            obj.put("opt", "setUserGCM");
            // The parameter is spelled androidid, but the JSON key is androidID, the same key the
            // other methods send.
            obj.put("androidID", androidid);
            obj.put("gcmcode", gcmcode);

            //ENCRIPTACION
            MCrypt mcrypt = new MCrypt();
            String encryptedToSend = MCrypt.bytesToHex(mcrypt.encrypt(obj.toString()));
            nameValuePairs.add(new BasicNameValuePair("jsonString", encryptedToSend));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            //aca obtengo el json desde el servidor.
            String encriptado = EntityUtils.toString(response.getEntity());

            //DESENCRIPTAR
            String decrypted = new String(mcrypt.decrypt(encriptado));
            //LO TRANSFORMO SEGUN COMO LO ESPERO
            JSONObject jsnobject = (JSONObject) new JSONTokener(decrypted).nextValue();
            //ACA OBTENGO EL MENSAJE Y EL RESULTADO
            String mensaje = jsnobject.getString("msg");

            // false is returned both when the server reports false and when any step fails.
            resultado = jsnobject.getBoolean("resultado");

            httppost.abort();
            //*******************************
        } catch (ClientProtocolException e) {
            resultado = false;
        } catch (IOException e) {
            resultado = false;
        } catch (JSONException e) {
            resultado = false;
        } catch (Exception e) {
            resultado = false;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return resultado;
    }

    /**
     * Asks for opt getMensaje and returns the reply's resultado as a string, or "" on failure. The
     * reply's msg field is a separate value and is not what this method returns.
     */
    public String getMensaje() {
        String resultado;
        HttpParams parametros = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(parametros, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(parametros, TIMEOUT_MILLISEC);
        HttpClient httpclient = new DefaultHttpClient(parametros);
        HttpPost httppost = new HttpPost(conexion);
        JSONObject obj = new JSONObject();

        try {
            // Add your data
            List nameValuePairs = new ArrayList(2);

            //*******************************
            //CONEXION AL SERVIDOR
            //*******************************
            obj.put("opt", "getMensaje");

            //ENCRIPTACION
            MCrypt mcrypt = new MCrypt();
            String encryptedToSend = MCrypt.bytesToHex(mcrypt.encrypt(obj.toString()));
            nameValuePairs.add(new BasicNameValuePair("jsonString", encryptedToSend));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            //aca obtengo el json desde el servidor.
            String encriptado = EntityUtils.toString(response.getEntity());

            //DESENCRIPTAR
            String decrypted = new String(mcrypt.decrypt(encriptado));
            //LO TRANSFORMO SEGUN COMO LO ESPERO
            JSONObject jsnobject = (JSONObject) new JSONTokener(decrypted).nextValue();
            //ACA OBTENGO EL MENSAJE Y EL RESULTADO
            String mensaje = jsnobject.getString("msg");

            // The string returned is resultado, not the msg value read just above.
            resultado = jsnobject.getString("resultado");

            httppost.abort();
            //*******************************
        } catch (ClientProtocolException e) {
            resultado = "";
        } catch (IOException e) {
            resultado = "";
        } catch (JSONException e) {
            resultado = "";
        } catch (Exception e) {
            resultado = "";
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return resultado;
    }

    /**
     * Asks for opt getImagenesNuevas with fecha and returns the resultado array, or null on
     * failure. fecha is sent exactly as the caller gives it; nothing here parses or formats it.
     */
    public JSONArray cargarImagenesNuevas(String fecha) {
        JSONArray resultado;
        HttpParams parametros = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(parametros, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(parametros, TIMEOUT_MILLISEC);
        HttpClient httpclient = new DefaultHttpClient(parametros);
        HttpPost httppost = new HttpPost(conexion);
        JSONObject obj = new JSONObject();

        try {
            // Add your data
            List nameValuePairs = new ArrayList(2);

            //*******************************
            //CONEXION AL SERVIDOR
            //*******************************
            obj.put("opt", "getImagenesNuevas");
            // A null fecha drops the key, so the server receives a request with only opt.
            obj.put("fecha", fecha);

            //ENCRIPTACION
            MCrypt mcrypt = new MCrypt();
            String encryptedToSend = MCrypt.bytesToHex(mcrypt.encrypt(obj.toString()));
            nameValuePairs.add(new BasicNameValuePair("jsonString", encryptedToSend));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            //aca obtengo el json desde el servidor.
            String encriptado = EntityUtils.toString(response.getEntity());

            //DESENCRIPTAR
            String decrypted = new String(mcrypt.decrypt(encriptado));
            //LO TRANSFORMO SEGUN COMO LO ESPERO
            JSONObject jsnobject = (JSONObject) new JSONTokener(decrypted).nextValue();
            //ACA OBTENGO EL MENSAJE Y EL RESULTADO
            String mensaje = jsnobject.getString("msg");

            // An empty array is returned as is, distinct from the null that marks a failure.
            resultado = jsnobject.getJSONArray("resultado");

            httppost.abort();
            //*******************************
        } catch (ClientProtocolException e) {
            resultado = null;
        } catch (IOException e) {
            resultado = null;
        } catch (JSONException e) {
            resultado = null;
        } catch (Exception e) {
            resultado = null;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return resultado;
    }

    /**
     * Asks for opt getVideosNuevos with fecha and returns the resultado array, or null on failure.
     * The request matches cargarImagenesNuevas except for the opt value.
     */
    public JSONArray cargarVideosNuevos(String fecha) {
        JSONArray resultado;
        HttpParams parametros = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(parametros, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(parametros, TIMEOUT_MILLISEC);
        HttpClient httpclient = new DefaultHttpClient(parametros);
        HttpPost httppost = new HttpPost(conexion);
        JSONObject obj = new JSONObject();

        try {
            // Add your data
            List nameValuePairs = new ArrayList(2);

            //*******************************
            //CONEXION AL SERVIDOR
            //*******************************
            obj.put("opt", "getVideosNuevos");
            // fecha goes out unchanged as a JSON string.
            obj.put("fecha", fecha);

            //ENCRIPTACION
            MCrypt mcrypt = new MCrypt();
            String encryptedToSend = MCrypt.bytesToHex(mcrypt.encrypt(obj.toString()));
            nameValuePairs.add(new BasicNameValuePair("jsonString", encryptedToSend));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            //aca obtengo el json desde el servidor.
            String encriptado = EntityUtils.toString(response.getEntity());

            //DESENCRIPTAR
            String decrypted = new String(mcrypt.decrypt(encriptado));
            //LO TRANSFORMO SEGUN COMO LO ESPERO
            JSONObject jsnobject = (JSONObject) new JSONTokener(decrypted).nextValue();
            //ACA OBTENGO EL MENSAJE Y EL RESULTADO
            String mensaje = jsnobject.getString("msg");

            // Same requirement as the other array methods: resultado has to be a JSON array.
            resultado = jsnobject.getJSONArray("resultado");

            httppost.abort();
            //*******************************
        } catch (ClientProtocolException e) {
            resultado = null;
        } catch (IOException e) {
            resultado = null;
        } catch (JSONException e) {
            resultado = null;
        } catch (Exception e) {
            resultado = null;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return resultado;
    }

    /**
     * Asks for opt getVideosUltimos with idMenu and setLogMenu and returns the resultado array, or
     * null on failure. It mirrors cargarImagenesUltimas with a different opt value.
     */
    public JSONArray cargarVideosUltimos(String idMenu, String setLogMenu) {
        JSONArray resultado;
        HttpParams parametros = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(parametros, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(parametros, TIMEOUT_MILLISEC);
        HttpClient httpclient = new DefaultHttpClient(parametros);
        HttpPost httppost = new HttpPost(conexion);
        JSONObject obj = new JSONObject();

        try {
            // Add your data
            List nameValuePairs = new ArrayList(2);

            //*******************************
            //CONEXION AL SERVIDOR
            //*******************************
            obj.put("opt", "getVideosUltimos");
            obj.put("idMenu", idMenu);
            // Both keys go into one encrypted object alongside opt.
            obj.put("setLogMenu", setLogMenu);

            //ENCRIPTACION
            MCrypt mcrypt = new MCrypt();
            String encryptedToSend = MCrypt.bytesToHex(mcrypt.encrypt(obj.toString()));
            nameValuePairs.add(new BasicNameValuePair("jsonString", encryptedToSend));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            //aca obtengo el json desde el servidor.
            String encriptado = EntityUtils.toString(response.getEntity());

            //DESENCRIPTAR
            String decrypted = new String(mcrypt.decrypt(encriptado));
            //LO TRANSFORMO SEGUN COMO LO ESPERO
            JSONObject jsnobject = (JSONObject) new JSONTokener(decrypted).nextValue();
            //ACA OBTENGO EL MENSAJE Y EL RESULTADO
            String mensaje = jsnobject.getString("msg");

            // Any exception between building the request and this line leaves the method returning
            // null.
            resultado = jsnobject.getJSONArray("resultado");

            httppost.abort();
            //*******************************
        } catch (ClientProtocolException e) {
            resultado = null;
        } catch (IOException e) {
            resultado = null;
        } catch (JSONException e) {
            resultado = null;
        } catch (Exception e) {
            resultado = null;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return resultado;

    }

    /**
     * Asks for opt getVideosMasCompartidos with idMenu and returns the resultado array, or null on
     * failure.
     */
    public JSONArray cargarVideosMasCompartidos(String idMenu) {
        JSONArray resultado;
        HttpParams parametros = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(parametros, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(parametros, TIMEOUT_MILLISEC);
        HttpClient httpclient = new DefaultHttpClient(parametros);
        HttpPost httppost = new HttpPost(conexion);
        JSONObject obj = new JSONObject();

        try {
            // Add your data
            List nameValuePairs = new ArrayList(2);

            //*******************************
            //CONEXION AL SERVIDOR
            //*******************************
            obj.put("opt", "getVideosMasCompartidos");
            // Same key name as in the image methods, so one idMenu value can be passed to both.
            obj.put("idMenu", idMenu);

            //ENCRIPTACION
            MCrypt mcrypt = new MCrypt();
            String encryptedToSend = MCrypt.bytesToHex(mcrypt.encrypt(obj.toString()));
            nameValuePairs.add(new BasicNameValuePair("jsonString", encryptedToSend));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            //aca obtengo el json desde el servidor.
            String encriptado = EntityUtils.toString(response.getEntity());

            //DESENCRIPTAR
            String decrypted = new String(mcrypt.decrypt(encriptado));
            //LO TRANSFORMO SEGUN COMO LO ESPERO
            JSONObject jsnobject = (JSONObject) new JSONTokener(decrypted).nextValue();
            //ACA OBTENGO EL MENSAJE Y EL RESULTADO
            String mensaje = jsnobject.getString("msg");

            // Only the array leaves the method; msg is read to require its presence and then
            // dropped.
            resultado = jsnobject.getJSONArray("resultado");

            httppost.abort();
            //*******************************
        } catch (ClientProtocolException e) {
            resultado = null;
        } catch (IOException e) {
            resultado = null;
        } catch (JSONException e) {
            resultado = null;
        } catch (Exception e) {
            resultado = null;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return resultado;
    }

    /**
     * Asks for opt getVideosBuscarUltimos with buscar and androidID and returns the resultado
     * array, or null on failure.
     */
    public JSONArray cargarVideosBuscarUltimos(String buscar, String androidID) {
        JSONArray resultado;
        HttpParams parametros = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(parametros, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(parametros, TIMEOUT_MILLISEC);
        HttpClient httpclient = new DefaultHttpClient(parametros);
        HttpPost httppost = new HttpPost(conexion);
        JSONObject obj = new JSONObject();

        try {
            // Add your data
            List nameValuePairs = new ArrayList(2);

            //*******************************
            //CONEXION AL SERVIDOR
            //*******************************
            obj.put("opt", "getVideosBuscarUltimos");
            obj.put("buscar", buscar);
            // androidID travels inside the encrypted JSON next to buscar.
            obj.put("androidID", androidID);

            //ENCRIPTACION
            MCrypt mcrypt = new MCrypt();
            String encryptedToSend = MCrypt.bytesToHex(mcrypt.encrypt(obj.toString()));
            nameValuePairs.add(new BasicNameValuePair("jsonString", encryptedToSend));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            //aca obtengo el json desde el servidor.
            String encriptado = EntityUtils.toString(response.getEntity());

            //DESENCRIPTAR
            String decrypted = new String(mcrypt.decrypt(encriptado));
            //LO TRANSFORMO SEGUN COMO LO ESPERO
            JSONObject jsnobject = (JSONObject) new JSONTokener(decrypted).nextValue();
            //ACA OBTENGO EL MENSAJE Y EL RESULTADO
            String mensaje = jsnobject.getString("msg");

            // A reply whose resultado is not an array ends as null through the JSON catch.
            resultado = jsnobject.getJSONArray("resultado");

            httppost.abort();
            //*******************************
        } catch (ClientProtocolException e) {
            resultado = null;
        } catch (IOException e) {
            resultado = null;
        } catch (JSONException e) {
            resultado = null;
        } catch (Exception e) {
            resultado = null;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return resultado;
    }

    /**
     * Asks for opt getVideosBuscarMasCompartidos with buscar and androidID and returns the
     * resultado array, or null on failure. Its keys are the same as in cargarVideosBuscarUltimos;
     * only opt differs.
     */
    public JSONArray cargarVideosBuscarMasCompartidos(String buscar, String androidID) {
        JSONArray resultado;
        HttpParams parametros = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(parametros, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(parametros, TIMEOUT_MILLISEC);
        HttpClient httpclient = new DefaultHttpClient(parametros);
        HttpPost httppost = new HttpPost(conexion);
        JSONObject obj = new JSONObject();

        try {
            // Add your data
            List nameValuePairs = new ArrayList(2);

            //*******************************
            //CONEXION AL SERVIDOR
            //*******************************
            obj.put("opt", "getVideosBuscarMasCompartidos");
            obj.put("buscar", buscar);
            obj.put("androidID", androidID);

            //ENCRIPTACION
            MCrypt mcrypt = new MCrypt();
            String encryptedToSend = MCrypt.bytesToHex(mcrypt.encrypt(obj.toString()));
            nameValuePairs.add(new BasicNameValuePair("jsonString", encryptedToSend));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            //aca obtengo el json desde el servidor.
            String encriptado = EntityUtils.toString(response.getEntity());

            //DESENCRIPTAR
            String decrypted = new String(mcrypt.decrypt(encriptado));
            //LO TRANSFORMO SEGUN COMO LO ESPERO
            JSONObject jsnobject = (JSONObject) new JSONTokener(decrypted).nextValue();
            //ACA OBTENGO EL MENSAJE Y EL RESULTADO
            String mensaje = jsnobject.getString("msg");

            // An empty array comes back as an empty JSONArray; only failures give null.
            resultado = jsnobject.getJSONArray("resultado");

            httppost.abort();
            //*******************************
        } catch (ClientProtocolException e) {
            resultado = null;
        } catch (IOException e) {
            resultado = null;
        } catch (JSONException e) {
            resultado = null;
        } catch (Exception e) {
            resultado = null;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return resultado;
    }

    /**
     * Asks for opt setVideoCompartido with idVideo, app and androidID and returns resultado as a
     * boolean, false on failure. The opt value here is setVideoCompartido, while the method name
     * begins with incrementar.
     */
    public boolean incrementarVideoCompartido(String idVideo, String app, String androidID) {
        boolean resultado;
        HttpParams parametros = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(parametros, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(parametros, TIMEOUT_MILLISEC);
        HttpClient httpclient = new DefaultHttpClient(parametros);
        HttpPost httppost = new HttpPost(conexion);
        JSONObject obj = new JSONObject();

        try {
            // Add your data
            List nameValuePairs = new ArrayList(2);

            //*******************************
            //CONEXION AL SERVIDOR
            //*******************************
            obj.put("opt", "setVideoCompartido");
            // The key is idVideo, not idImagen as in incrementarCompartida.
            obj.put("idVideo", idVideo);
            obj.put("app", app);
            obj.put("androidID", androidID);

            //ENCRIPTACION
            MCrypt mcrypt = new MCrypt();
            String encryptedToSend = MCrypt.bytesToHex(mcrypt.encrypt(obj.toString()));
            nameValuePairs.add(new BasicNameValuePair("jsonString", encryptedToSend));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            //aca obtengo el json desde el servidor.
            String encriptado = EntityUtils.toString(response.getEntity());

            //DESENCRIPTAR
            String decrypted = new String(mcrypt.decrypt(encriptado));
            //LO TRANSFORMO SEGUN COMO LO ESPERO
            JSONObject jsnobject = (JSONObject) new JSONTokener(decrypted).nextValue();
            //ACA OBTENGO EL MENSAJE Y EL RESULTADO
            String mensaje = jsnobject.getString("msg");

            // Missing, non-boolean or unparsable values all end as false.
            resultado = jsnobject.getBoolean("resultado");

            httppost.abort();
            //*******************************
        } catch (ClientProtocolException e) {
            resultado = false;
        } catch (IOException e) {
            resultado = false;
        } catch (JSONException e) {
            resultado = false;
        } catch (Exception e) {
            resultado = false;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return resultado;

    }

    /**
     * Asks for opt getFechaServidor and returns resultado as a string. Unlike getVersion and
     * getMensaje, it falls back to null, so callers must check for null before using the value.
     */
    public String getFechaServidor() {
        String resultado;
        HttpParams parametros = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(parametros, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(parametros, TIMEOUT_MILLISEC);
        HttpClient httpclient = new DefaultHttpClient(parametros);
        HttpPost httppost = new HttpPost(conexion);
        JSONObject obj = new JSONObject();

        try {
            // Add your data
            List nameValuePairs = new ArrayList(2);

            //*******************************
            //CONEXION AL SERVIDOR
            //*******************************
            obj.put("opt", "getFechaServidor");

            //ENCRIPTACION
            MCrypt mcrypt = new MCrypt();
            String encryptedToSend = MCrypt.bytesToHex(mcrypt.encrypt(obj.toString()));
            nameValuePairs.add(new BasicNameValuePair("jsonString", encryptedToSend));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            //aca obtengo el json desde el servidor.
            String encriptado = EntityUtils.toString(response.getEntity());

            //DESENCRIPTAR
            String decrypted = new String(mcrypt.decrypt(encriptado));
            //LO TRANSFORMO SEGUN COMO LO ESPERO
            JSONObject jsnobject = (JSONObject) new JSONTokener(decrypted).nextValue();
            //ACA OBTENGO EL MENSAJE Y EL RESULTADO
            String mensaje = jsnobject.getString("msg");

            // The value is returned as the server wrote it; nothing here parses it as a date.
            resultado = jsnobject.getString("resultado");

            httppost.abort();
            //*******************************
        } catch (ClientProtocolException e) {
            // null, not "", is this method's failure value.
            resultado = null;
        } catch (IOException e) {
            resultado = null;
        } catch (JSONException e) {
            resultado = null;
        } catch (Exception e) {
            resultado = null;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return resultado;
    }

    /**
     * Asks for opt setRecomendada with androidID and app and returns resultado as a boolean, false
     * on failure.
     */
    public boolean incrementarRecomendada(String androidID, String app) {
        boolean resultado;
        HttpParams parametros = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(parametros, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(parametros, TIMEOUT_MILLISEC);
        HttpClient httpclient = new DefaultHttpClient(parametros);
        HttpPost httppost = new HttpPost(conexion);
        JSONObject obj = new JSONObject();

        try {
            // Add your data
            List nameValuePairs = new ArrayList(2);

            //*******************************
            //CONEXION AL SERVIDOR
            //*******************************
            obj.put("opt", "setRecomendada");
            obj.put("androidID", androidID);
            // The order of the put calls has no effect on what the method returns; both keys end
            // up in the same object.
            obj.put("app", app);

            //ENCRIPTACION
            MCrypt mcrypt = new MCrypt();
            String encryptedToSend = MCrypt.bytesToHex(mcrypt.encrypt(obj.toString()));
            nameValuePairs.add(new BasicNameValuePair("jsonString", encryptedToSend));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            //aca obtengo el json desde el servidor.
            String encriptado = EntityUtils.toString(response.getEntity());

            //DESENCRIPTAR
            String decrypted = new String(mcrypt.decrypt(encriptado));
            //LO TRANSFORMO SEGUN COMO LO ESPERO
            JSONObject jsnobject = (JSONObject) new JSONTokener(decrypted).nextValue();
            //ACA OBTENGO EL MENSAJE Y EL RESULTADO
            String mensaje = jsnobject.getString("msg");

            // true only when the decrypted reply's resultado reads as true.
            resultado = jsnobject.getBoolean("resultado");

            httppost.abort();
            //*******************************
        } catch (ClientProtocolException e) {
            resultado = false;
        } catch (IOException e) {
            resultado = false;
        } catch (JSONException e) {
            resultado = false;
        } catch (Exception e) {
            resultado = false;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return resultado;
    }

    /**
     * Asks for opt setContactar with correoElectronico and texto and returns resultado as a
     * boolean, false on failure. Nothing in this method checks the format or the length of either
     * value.
     */
    public boolean setContactar(String correoElectronico, String texto) {
        boolean resultado;
        HttpParams parametros = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(parametros, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(parametros, TIMEOUT_MILLISEC);
        HttpClient httpclient = new DefaultHttpClient(parametros);
        HttpPost httppost = new HttpPost(conexion);
        JSONObject obj = new JSONObject();

        try {
            // Add your data
            List nameValuePairs = new ArrayList(2);

            //*******************************
            //CONEXION AL SERVIDOR
            //*******************************
            obj.put("opt", "setContactar");
            obj.put("correoElectronico", correoElectronico);
            // texto may contain quotes, newlines or any other characters; JSONObject escapes them
            // when obj.toString() runs before encryption.
            obj.put("texto", texto);

            //ENCRIPTACION
            MCrypt mcrypt = new MCrypt();
            String encryptedToSend = MCrypt.bytesToHex(mcrypt.encrypt(obj.toString()));
            nameValuePairs.add(new BasicNameValuePair("jsonString", encryptedToSend));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            //aca obtengo el json desde el servidor.
            String encriptado = EntityUtils.toString(response.getEntity());

            //DESENCRIPTAR
            String decrypted = new String(mcrypt.decrypt(encriptado));
            //LO TRANSFORMO SEGUN COMO LO ESPERO
            JSONObject jsnobject = (JSONObject) new JSONTokener(decrypted).nextValue();
            //ACA OBTENGO EL MENSAJE Y EL RESULTADO
            String mensaje = jsnobject.getString("msg");

            // false from here is indistinguishable from false after a network or parsing failure.
            resultado = jsnobject.getBoolean("resultado");

            httppost.abort();
            //*******************************
        } catch (ClientProtocolException e) {
            resultado = false;
        } catch (IOException e) {
            resultado = false;
        } catch (JSONException e) {
            resultado = false;
        } catch (Exception e) {
            resultado = false;
        } finally {
            // Shutdown in finally runs on success and on every caught failure alike.
            httpclient.getConnectionManager().shutdown();
        }
        // The caller gets only a yes or no; the reply's msg is not passed back.
        return resultado;
    }


}
