/*
 * Applies RSA with PKCS#1 padding in ECB mode to data longer than one block by chunking it.
 * encrypt turns the UTF-8 bytes into chunks of at most 117 bytes with the embedded X.509 public
 * key, joins the 128-byte cipher blocks and Base64-encodes them. decrypt reverses this: it
 * Base64-decodes the input, decrypts 128-byte chunks one by one, joins the results and decodes
 * them as UTF-8. Both print any exception and return null.
 */
package com.zenverex.pay.util;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSA{

	/**
	 * Its 128-byte chunk size matches the block size that encrypt produces.
	 */
	@SuppressLint("TrulyRandom")
	public static String decrypt(String enc_string) {
		try {
			byte[] keyBytes = Base64.decode("no key!!!",Base64.DEFAULT);
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PrivateKey key = keyFactory.generatePrivate(keySpec);

			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			// decrypt block by block, 128 bytes per RSA block
			int buffersize = 128;
			ByteArrayInputStream inStream = new ByteArrayInputStream(
					Base64.decode(enc_string, Base64.DEFAULT));
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[buffersize];
			int len = 0;
			while ((len = inStream.read(buffer)) != -1) {
				byte[] temp;
				// A full chunk is passed as is. A shorter final chunk is copied to its exact
				// length first, so 300 decoded bytes are split into chunks of 128, 128 and 44.
				if (buffer.length == len) {
					temp = buffer;
				} else {
					temp = new byte[len];
					for (int i = 0; i < len; i++) {
						temp[i] = buffer[i];
					}
				}
				byte[] output = cipher.doFinal(temp);
				outStream.write(output);
			}
			// All blocks are joined before UTF-8 decoding, so a multi-byte character split across
			// blocks still decodes correctly.
			return new String(outStream.toByteArray(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@SuppressLint("TrulyRandom")
	public static String encrypt(String string) {
		try {
			byte[] keyBytes = Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDKCl3rN8XjVDICKuDtbPTjWnqZ\r" + 
											"1rBUn3slIPkVrUMANuiHPE/KZCxCZZ6zj2MQ7JdqgCn5tNcihr6cbi0lKfKZCEj+\r" + 
											"xXK/8TO25PnU6D6+4K8V5TCOp1MR/gwI+ciLUmVaT7hd+OfbCZuW213k6PtxTIh1\r" + 
											"/Gij2zBESbpTN6qD4wIDAQAB\r", Base64.DEFAULT);

			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);

			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey key = keyFactory.generatePublic(keySpec);
			Cipher cp = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cp.init(Cipher.ENCRYPT_MODE, key);
			// encrypt block by block, at most 117 bytes in each 128-byte RSA block, as decrypt reads them
			byte[] data = string.getBytes("UTF-8");
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			int offset = 0;
			// The do-while always runs at least once, so an empty string still yields one 128-byte
			// block. For 250 bytes, the offsets are 0, 117 and 234 and the chunks are 117, 117 and
			// 16 bytes, giving 384 bytes of ciphertext.
			do {
				outStream.write(cp.doFinal(data, offset, Math.min(117, data.length - offset)));
				offset += 117;
			} while (offset < data.length);
			// Base64.DEFAULT wraps the output into lines, and decrypt's DEFAULT decoding accepts
			// those line breaks.
			return new String(Base64.encode(outStream.toByteArray(), Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
