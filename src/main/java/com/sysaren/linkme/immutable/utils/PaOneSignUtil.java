/*
 * Decodes Base64 through the sibling Base64 class and reads the bytes as UTF-8.
 */
package com.sysaren.linkme.immutable.utils;

import java.io.UnsupportedEncodingException;

public class PaOneSignUtil {

    /**
     * The UTF-8 text of the Base64 input.
     */
    public static String Base64Decode(String data) throws UnsupportedEncodingException {
        // Java always supports UTF-8, so the declared exception is not thrown here.
        return new String(Base64.decode(data), "UTF-8");
    }
}
