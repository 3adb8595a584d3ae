/*
 * Stand-in for the TalkingData SDK's digest helper (com.tendcloud.tenddata.ck): the SHA-256 of the
 * text's UTF-8 bytes, in lower-case hex.
 */
package com.tendcloud.tenddata;

import java.security.MessageDigest;

public class ck {

    public static String c(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
