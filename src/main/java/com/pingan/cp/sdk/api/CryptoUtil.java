/*
 * Turns request parameters into the access_data and access_key pair that AdApi and AdData send,
 * and reads back replies and data values. encryptParams serialises the parameters to JSON and
 * passes them through cd with a caller-given password; encodeAccessKey passes that same password
 * through cl with the KEY_SECRET constant. Callers must give both methods the same password from
 * getPassword. decryptResponse runs the other way: it recovers the key first and then uses it for
 * the data.
 */
package com.pingan.cp.sdk.api;

import android.util.Base64;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.pingan.cp.sdk.SdkConstants;
import com.pingan.cp.sdk.params.BaseParams;
import com.tendcloud.tenddata.cd;
import com.tendcloud.tenddata.cj;
import com.tendcloud.tenddata.cl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class CryptoUtil {

    /**
     * 加密密钥，返回Base64字符串
     */
    public static String encodeAccessKey(String password) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // getBytes uses the platform default charset; a password from getPassword is plain hex, so
        // its bytes are just the ASCII codes.
        byte[] keySecret = cl.b(password.getBytes(), SdkConstants.KEY_SECRET);

        // NO_WRAP keeps the Base64 text on one line, so it fits in a single form field or query
        // parameter.
        String value = Base64.encodeToString(keySecret, Base64.NO_WRAP);
        cj.d(false, "%s: %s", "access_key", value);

        return value;
    }

    /**
     * 解析响应结果
     */
    public static String decryptResponse(String value) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(value);
        String returnKey = jsonObject.getString("return_key");
        // Each field is URL-decoded and then Base64-decoded; the key has to be recovered first
        // because decryptedKey is the password used for return_data below.
        byte[] keyData = Base64.decode(URLDecoder.decode(returnKey, "UTF-8"), Base64.DEFAULT);
        String decryptedKey = new String(cl.a(keyData, SdkConstants.KEY_SECRET), "UTF-8");
        String returnData = jsonObject.getString("return_data");
        byte[] data = Base64.decode(URLDecoder.decode(returnData, "UTF-8"), Base64.DEFAULT);
        byte[] dataCode = cd.a(data, decryptedKey, SdkConstants.RETURN_IV, SdkConstants.IV_SECRET);
        String decryptedData = new String(dataCode, "UTF-8");

        cj.d(false, "decryptedData: %s", decryptedData);

        // 截掉最后一个 '}' 之后的多余字节
        int end = decryptedData.lastIndexOf('}');
        // If decryptedData contains no '}', lastIndexOf gives -1 and the method returns an empty
        // string.
        return decryptedData.substring(0, end + 1);
    }

    /**
     * 解密数据
     */
    public static String decryptData(String data) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Expects standard Base64 (DEFAULT flag) and uses only the fixed DATA constants, with no
        // per-call password.
        byte[] result = cd.a(Base64.decode(data, Base64.DEFAULT), SdkConstants.DATA_SECRET, SdkConstants.DATA_IV, null);
        return new String(result, "UTF-8");
    }

    /**
     * 参数加密，返回Base64字符串
     */
    public static String encryptParams(BaseParams params, String password) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String jsonParams = params.toJsonString();
        cj.d(false, "jsonParams: %s", jsonParams);

        // The password must be the same one passed to encodeAccessKey for this request, or the two
        // halves will not match.
        byte[] code = cd.a(jsonParams, password, SdkConstants.PARAMS_SECRET, SdkConstants.IV_SECRET);
        String value = Base64.encodeToString(code, Base64.NO_WRAP);
        cj.d(false, "%s: %s", "access_data", value);

        return value;
    }

    /**
     * 生成密钥
     */
    public static String getPassword() {
        // A UUID such as 123e4567-e89b-12d3-a456-426614174000 loses its dashes and is cut to 16
        // hex characters: 123e4567e89b12d3.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

}
