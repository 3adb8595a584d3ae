/*
 * Fixed strings the SDK shares with the ad server to encrypt requests and replies and to store ad
 * keys on the device. The server must use the same values, or neither side can read the other's
 * data.
 */
package com.pingan.cp.sdk;

/**
 * Secrets the SDK shares with the ad server. KEY_SECRET is the public half of the server's RSA key
 * (X.509, Base64); the other values are AES keys and IVs of 16 characters.
 */
public class SdkConstants {
    public static final String KEY_SECRET = "MIGfMA0GCSfLSLp7HKXTBJFNB2SZUJDAjRFQvQCpIOm6N9MsNIKMEMraliI5P5BXnFbolYQOZcfXlFtPOLFUNv0FJo1XOSO9CHg0leTPaguQGPuqjiiOOBuhElkn3lBwpuz7fD3aphzM+Jorbb3FSm/t2mFSgos4FAo49qDhXpWuqzxtax4svxiUwSJJthlM4P+ZUtk7kgId3BMC1jJFRKSS";
    /** IV of the request parameters, whose key is the per-request password. */
    public static final String PARAMS_SECRET = "HWqd97vTNe0WqTO5";
    /** Mixed into the IVs of requests and replies. */
    public static final String IV_SECRET = "7QvZqiTbDmW9gPdm";
    /** IV of the reply data, whose key comes in return_key. */
    public static final String RETURN_IV = "dQFWDPWDKaigzZb5";
    /** Key and IV of the ad keys kept on the device. */
    public static final String DATA_SECRET = "ED8xuuquHs3C9bkE";
    /**
     * Pairs with DATA_SECRET, and AD_KEY_PARAM below reuses it.
     */
    public static final String DATA_IV = "5U6ebFeUYw8RcL4n";
    /** Ad keys are encrypted with the same key and IV that decryptData opens them with. */
    public static final String AD_KEY_SECRET = DATA_SECRET;
    public static final String AD_KEY_PARAM = DATA_IV;
}
