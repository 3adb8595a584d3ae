/*
 * Stand-in for the TalkingData SDK's AES helper (com.tendcloud.tenddata.cd): AES/CBC with PKCS5
 * padding. The key and the IV are UTF-8 text of 16, 24 or 32 and of 16 bytes; an IV secret, when
 * given, is mixed into the IV byte by byte (XOR).
 */
package com.tendcloud.tenddata;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class cd {

    /** Encrypts the UTF-8 bytes of text. */
    public static byte[] a(String text, String key, String iv, String ivSecret)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return cipher(Cipher.ENCRYPT_MODE, key, iv, ivSecret).doFinal(text.getBytes("UTF-8"));
    }

    /** Decrypts data. */
    public static byte[] a(byte[] data, String key, String iv, String ivSecret)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return cipher(Cipher.DECRYPT_MODE, key, iv, ivSecret).doFinal(data);
    }

    private static Cipher cipher(int mode, String key, String iv, String ivSecret)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException {
        byte[] ivBytes = iv.getBytes("UTF-8");
        if (ivSecret != null) {
            byte[] secret = ivSecret.getBytes("UTF-8");
            for (int i = 0; i < ivBytes.length; i++) {
                ivBytes[i] ^= secret[i % secret.length];
            }
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(ivBytes));
        return cipher;
    }
}
