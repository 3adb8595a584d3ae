/*
 * Stand-in for the TalkingData SDK's RSA helper (com.tendcloud.tenddata.cl), RSA/ECB/PKCS1Padding
 * with a public key given as Base64 X.509 text: b encrypts for the key's owner, a opens what the
 * owner encrypted with the private half.
 */
package com.tendcloud.tenddata;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class cl {

    public static byte[] b(byte[] data, String publicKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return run(Cipher.ENCRYPT_MODE, data, publicKey);
    }

    public static byte[] a(byte[] data, String publicKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return run(Cipher.DECRYPT_MODE, data, publicKey);
    }

    private static byte[] run(int mode, byte[] data, String publicKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }
}
