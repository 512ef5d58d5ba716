/*
 * Hex digest helpers: a string is hashed with SHA-1 over its UTF-8 bytes, and an asset with MD5
 * over its whole content read into memory. Both paths share digest, which turns a missing
 * algorithm into an IllegalStateException, and toHex, which writes two lowercase digits per byte.
 * A null str throws NullPointerException, while asset failures are printed and become "".
 */
package com.galsanex.xpj.tools;

import com.galsanex.xpj.XPjApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具
 */
public class EncryptUtils {

	private static final String ASSET_PREFIX = "file:///android_asset/";

	/**
	 * SHA-1 of the UTF-8 bytes, as lowercase hex
	 */
	public static String getSha1HexString(String str) {
		return toHex(digest("SHA-1", str.getBytes(Charset.forName("UTF-8"))));
	}

	/**
	 * MD5 (lowercase hex) of the asset named by its "file:///android_asset/..." address; "" when
	 * it cannot be read.
	 */
	public static String getMD5Checksum(String filename) {
		InputStream in = null;
		try {
			// Both the prefixed address and a bare asset path are accepted; a null filename throws
			// here, is caught below and gives "".
			String name = filename.startsWith(ASSET_PREFIX) ? filename.substring(ASSET_PREFIX.length()) : filename;
			in = XPjApplication.getAppContext().getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return toHex(digest("MD5", out.toByteArray()));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static byte[] digest(String algorithm, byte[] data) {
		try {
			return MessageDigest.getInstance(algorithm).digest(data);
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has MD5 and SHA-1
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		// Two hex digits per byte: 16 MD5 bytes give 32 characters, 20 SHA-1 bytes give 40.
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
