/*
 * Encrypts and decrypts strings with Triple DES in ECB mode or single DES in CBC mode, and carries
 * the cipher bytes as Base64 text. desAssert unwraps a payload in a fixed chain: Triple DES
 * decrypt, then a second Base64 decode, then URL decoding. Every method catches all exceptions and
 * logs them instead of throwing. encrypt, decrypt and encode return null on failure and desAssert
 * returns an empty string, so callers must check the result.
 */
package com.sysaren.linkme.immutable.utils;

import com.sysaren.linkme.immutable.log.Lg;

import java.net.URLDecoder;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3des加解密. <br/>
 * 
 */
public final class PaOneTripleDesUtil {

	public final static String ALGORITHM_DES = "DESede/ECB/PKCS5Padding";

	/**
	 * 加密.
	 * 
	 * @param pas
	 * @param pasDes
	 * @return
	 */
	public static String encrypt(String pas, String pasDes) {
		String encrypt = null;
		try {
			// Only the first 24 bytes of the key string, in the platform default charset, form the
			// key; a shorter key makes the SecretKeySpec constructor throw, and the method returns
			// null.
			SecretKeySpec key = new SecretKeySpec(pasDes.getBytes(), 0, 24, "DESede");
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] cipherText = cipher.doFinal(pas.getBytes("UTF-8"));
			encrypt = new String(Base64.encode(cipherText));
		} catch (Exception e) {
			Lg.d("PaOneTripleDesUtil.encrypt Exception:" + e);
		}
		return encrypt;
	}

	/**
	 * 解密.
	 * 
	 * @param encryptmessage
	 * @param pasDes
	 * @return
	 */
	public static String decrypt(String encryptmessage, String pasDes) {
		String result = null;
		try {
			SecretKeySpec key = new SecretKeySpec(pasDes.getBytes(), 0, 24, "DESede");
			Cipher decipher = Cipher.getInstance(ALGORITHM_DES);
			decipher.init(Cipher.DECRYPT_MODE, key);
			// The input must be Base64 text made by encrypt with the same key; otherwise decoding
			// or the padding check usually fails and the result stays null.
			byte[] decryptedText = decipher.doFinal(Base64.decode(encryptmessage));
			result = new String(decryptedText, "UTF-8");
		} catch (Exception e) {
			Lg.d("PaOneTripleDesUtil.decrypt Exception:" + e);
		}
		return result;
	}
	
	public static final String DES_ALGORITHM = "DES/CBC/PKCS5Padding";//定义 加密算法


	/**
	 * 加密 DES算法 密钥
	 *
	 * @param key 加密密钥，长度不能够小于8位
	 * @param data 待加密字符串
	 * @return 加密后内容
	 */
	public static String encode(String key, String data) {
		byte[] byteMi = null;
		String strMi = null;
		byte[] byteMing = data.getBytes();
		try {
			// DESKeySpec reads only the first 8 key bytes, so a key shorter than 8 bytes throws
			// and encode returns null.
			DESKeySpec dks = new DESKeySpec(key.getBytes());

			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			Key secretKey = keyFactory.generateSecret(dks);

			Cipher cipher = Cipher.getInstance(DES_ALGORITHM);
			// The same key bytes also serve as the CBC IV, and that IV must be exactly 8 bytes
			// long, so only an 8-byte key gets past cipher.init.
			AlgorithmParameterSpec paramSpec = new IvParameterSpec(key.getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);

			byteMi = cipher.doFinal(byteMing);
			strMi = new String(Base64.encode(byteMi));

		} catch (Exception e) {
			Lg.d("PaOneTripleDesUtil.encode Exception:" + e);
		}
		return strMi;
	}

	public static String desAssert(String strAssert,String strDesSeed) {
		String xmlStr = "";
		try {
			// Each step feeds the next: decrypt yields Base64 text, Base64Decode turns it into
			// URL-encoded text, and URLDecoder gives the final string; a failure anywhere leaves
			// xmlStr as "".
			String DesStr = decrypt(strAssert, strDesSeed);
			Lg.d("PaOneAssertUtils.DES解密："+DesStr);
			String Base64str = PaOneSignUtil.Base64Decode(DesStr);
			Lg.d("PaOneAssertUtils.Base64解码："+Base64str);
			xmlStr = URLDecoder.decode(Base64str,"UTF-8");
			Lg.d("PaOneAssertUtils.URL解码："+xmlStr);
		} catch (Exception e) {
			Lg.d("PaOneAssertUtils.desAssert Exception:" + e);
		}
		return xmlStr;
	}

}
