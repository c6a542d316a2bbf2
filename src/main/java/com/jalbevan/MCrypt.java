package com.jalbevan;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server protocol's encryption: AES-128 in CBC mode with Configuracion's key and IV. The
 * UTF-8 text is padded with zero bytes to the block size, as PHP's mcrypt does, and decrypt drops
 * those trailing zeros again. Messages travel as lower-case hex.
 */
public class MCrypt {

	private static final int BLOQUE = 16;

	private final SecretKeySpec clave;
	private final IvParameterSpec iv;

	public MCrypt() {
		Configuracion config = new Configuracion();
		clave = new SecretKeySpec(config.getSecretKeyMCrypt().getBytes(), "AES");
		iv = new IvParameterSpec(config.getIVMCrypt().getBytes());
	}

	public byte[] encrypt(String texto) throws Exception {
		byte[] datos = texto.getBytes("UTF-8");
		int relleno = (BLOQUE - datos.length % BLOQUE) % BLOQUE;
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, clave, iv);
		return cipher.doFinal(Arrays.copyOf(datos, datos.length + relleno));
	}

	public byte[] decrypt(String hex) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, clave, iv);
		byte[] datos = cipher.doFinal(hexToBytes(hex));
		int fin = datos.length;
		while (fin > 0 && datos[fin - 1] == 0) {
			fin--;
		}
		return Arrays.copyOf(datos, fin);
	}

	public static String bytesToHex(byte[] datos) {
		StringBuilder hex = new StringBuilder(datos.length * 2);
		for (byte b : datos) {
			hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return hex.toString();
	}

	private static byte[] hexToBytes(String hex) throws Exception {
		if (hex.length() % 2 != 0) {
			throw new Exception("Hex de longitud impar");
		}
		ByteArrayOutputStream datos = new ByteArrayOutputStream(hex.length() / 2);
		for (int i = 0; i < hex.length(); i += 2) {
			int alto = Character.digit(hex.charAt(i), 16);
			int bajo = Character.digit(hex.charAt(i + 1), 16);
			if (alto < 0 || bajo < 0) {
				throw new Exception("No es hex: " + hex.substring(i, i + 2));
			}
			datos.write(alto * 16 + bajo);
		}
		return datos.toByteArray();
	}
}
