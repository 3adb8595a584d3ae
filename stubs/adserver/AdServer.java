/*
 * Stand-in for the ad SDK's server, on this machine: HTTPS with a key store made at build time
 * (never committed). Each of AdApi's six paths takes the form fields access_key (the request's AES
 * password, RSA-encrypted with the public half of the key below) and access_data (the request's
 * JSON, AES-encrypted with that password), opens them, and answers {"code":200,"data":...} from
 * what it was sent and what it holds: the ads and deep links of ads.json beside it, the tokens it
 * issued, and the results, events and starts it recorded. A request it cannot open, without a
 * device id, for an unknown appId or token, or for a package without a deep link gets an error code
 * and msg. getBanners' data is encrypted the way CryptoUtil.decryptResponse opens it.
 */
package adserver;

import com.pingan.cp.sdk.SdkConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tendcloud.tenddata.cd;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class AdServer implements HttpHandler {
    /** The private half of SdkConstants.KEY_SECRET (PKCS#8, Base64). */
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAJs0mTtPlG8EAdFhK1xq9Ts3k4WtmyV1AYdeeFV06kw5VcA2rsYq7REUAfwRe3jBo5mauAEAiutySkBI2V0nCmTu4u2CHPm1feZuSAb4Z2urLodm/+zR08OGRr0IGTXaEmsjFDKZ+J2qret/GwmJVZmTOEDlD5El+jqnIdv0spPjAgMBAAECgYANwv0vQCAmM9HBcf85Q5aY+JWRDdKq4JQRH7RFx4ca2R6cW3zlv1qj4AVJB3fOPkU2UnysQhMPS2QADTWQx+xo4EHGiy9jGBYVw8KhHgwWKAKQ9+pwe38k+ClqOQ+zrl6UBe7TK0pTs/eo772/jYhV+cfARTwNETtgLk4oaSlRAQJBAJugSs71cuA7RYrhX0ohS2SB09nlGpSWMOUkhyzM3MlZzxAguck2SqYuRENvLGrEhlICE32F9fAnHFfv0ilvrYECQQD/TtjuuA6LMmxLTtO0kJGq9GD42ARrg5lEpYUAWe2Ryf5syN3qSeyIu+E8K3nwzJH+ezVVubNLp/iRnVK75ftjAkBwcr/bDqs0rl8vXG036RrKwqxK0yoDlwo5Z81sZ5JYwtXE94CGjP4fWWrlttzHQL01YF6o4jS0k+389EJMwm8BAkEAiLuWrQsAJwaDPzXhZhQDH9av1LYEb/xT6pLnD1AaTvkqfOJ7D042EujkcRArx44YJn2gC+BfqQY1tu7V73H1VwJAXoiku8e8RBn5glC4dxGGeaI7q0h392QsiPw+GsVeWzwgGm7iZtIqEfvB8dJv0fblEVn7ztJQzw/YpSoM7+YTew==";

    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpsServer server;
    private final JSONObject holdings;
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, List<JSONObject>> records = new HashMap<String, List<JSONObject>>();

    public AdServer(int port, String keyStore, String password) throws Exception {
        holdings = new JSONObject(read(AdServer.class.getResourceAsStream("ads.json")));
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext(keyStore, password)));
        server.createContext("/sdk/api/", this);
        server.start();
    }

    /** A server-side TLS context holding the key store's certificate. */
    public static SSLContext serverContext(String keyStore, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(keyStore), password.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            try {
                JSONObject request = open(read(exchange.getRequestBody()));
                reply.put("code", 200).put("data", answer(exchange.getRequestURI().getPath(), request));
            } catch (Refusal r) {
                reply.put("code", r.code).put("msg", r.getMessage());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] data = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, data.length);
        exchange.getResponseBody().write(data);
        exchange.close();
    }

    /** The request's JSON, from the form fields access_key and access_data. */
    private static JSONObject open(String form) throws Refusal {
        Map<String, String> fields = new HashMap<String, String>();
        try {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey());
            String password = new String(rsa.doFinal(Base64.getDecoder().decode(fields.get("access_key"))), "UTF-8");
            byte[] data = cd.a(Base64.getDecoder().decode(fields.get("access_data")), password,
                    SdkConstants.PARAMS_SECRET, SdkConstants.IV_SECRET);
            return new JSONObject(new String(data, "UTF-8"));
        } catch (Exception e) {
            throw new Refusal(400, "access_key and access_data cannot be opened");
        }
    }

    private synchronized Object answer(String path, JSONObject request) throws JSONException, Refusal {
        String device = request.optString("deviceId");
        if (device.isEmpty()) {
            throw new Refusal(1002, "no device id");
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if ("getBanners".equals(name)) {
            String appId = request.optString("appId");
            if (!holdings.getJSONObject("apps").has(appId)) {
                throw new Refusal(1001, "unknown appId: " + appId);
            }
            JSONObject scene = new JSONObject()
                    .put("token", token(device))
                    .put("expireTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .format(new Date(System.currentTimeMillis() + holdings.getLong("tokenSeconds") * 1000)))
                    .put("requestRate", holdings.getLong("requestRate"))
                    .put("adData", holdings.getJSONObject("apps").getJSONArray(appId));
            return seal(scene.toString());
        } else if ("getDeepLink".equals(name)) {
            String link = holdings.getJSONObject("deepLinks").optString(request.optString("packageName"));
            if (link.isEmpty()) {
                throw new Refusal(1004, "no deep link for " + request.optString("packageName"));
            }
            return new JSONObject().put("deepLink", link);
        } else if ("accessData".equals(name)) {
            return new JSONObject().put("token", token(device)).put("userId", request.optString("userId"));
        } else if ("bannerResult".equals(name) && !device.equals(tokens.get(request.optString("token")))) {
            throw new Refusal(1003, "unknown token");
        }
        List<JSONObject> recorded = records.get(name);
        if (recorded == null) {
            recorded = new ArrayList<JSONObject>();
            records.put(name, recorded);
        }
        recorded.add(request);
        int fromDevice = 0;
        for (JSONObject r : recorded) {
            if (device.equals(r.optString("deviceId"))) {
                fromDevice++;
            }
        }
        return new JSONObject().put("recorded", fromDevice);
    }

    /** The device's token, issued on first use. */
    private String token(String device) {
        for (Map.Entry<String, String> entry : tokens.entrySet()) {
            if (entry.getValue().equals(device)) {
                return entry.getKey();
            }
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, device);
        return token;
    }

    /** return_key and return_data as CryptoUtil.decryptResponse opens them. */
    private static JSONObject seal(String text) throws Refusal {
        try {
            String password = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, privateKey());
            byte[] key = rsa.doFinal(password.getBytes("UTF-8"));
            byte[] data = cd.a(text, password, SdkConstants.RETURN_IV, SdkConstants.IV_SECRET);
            return new JSONObject()
                    .put("return_key", URLEncoder.encode(Base64.getEncoder().encodeToString(key), "UTF-8"))
                    .put("return_data", URLEncoder.encode(Base64.getEncoder().encodeToString(data), "UTF-8"));
        } catch (Exception e) {
            throw new Refusal(500, "reply cannot be sealed");
        }
    }

    private static java.security.PrivateKey privateKey() throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
