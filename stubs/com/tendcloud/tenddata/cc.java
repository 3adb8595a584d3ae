/*
 * Stand-in for the TalkingData SDK's HTTP request builder (com.tendcloud.tenddata.cc) and its
 * callback: cc.a(url).a(method).a(field, value)....b(tries).a() sends the form and returns the
 * reply's text. Methods as in the Wi-Fi SDK's HttpRequester: 1 is GET, 2 is POST.
 */
package com.tendcloud.tenddata;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class cc {

    /** A request's outcome: a(code, error) on failure, i(data) on success. */
    public interface a {
        void a(int code, Throwable t);

        void i(String data);
    }

    private final String url;
    private int method = 1;
    private int tries = 1;
    private final StringBuilder form = new StringBuilder();

    private cc(String url) {
        this.url = url;
    }

    public static cc a(String url) {
        return new cc(url);
    }

    /** The method: 1 GET, 2 POST. */
    public cc a(int method) {
        this.method = method;
        return this;
    }

    /** Adds a form field, sent as the POST body or the GET query. */
    public cc a(String field, String value) throws IOException {
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(URLEncoder.encode(field, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        return this;
    }

    /** How many times the request is tried before its failure is thrown. */
    public cc b(int tries) {
        this.tries = Math.max(1, tries);
        return this;
    }

    /** Sends the request and returns the reply's body as UTF-8 text. */
    public String a() throws IOException {
        IOException failure = null;
        for (int i = 0; i < tries; i++) {
            try {
                return send();
            } catch (IOException e) {
                failure = e;
            }
        }
        throw failure;
    }

    private String send() throws IOException {
        boolean post = method == 2;
        String target = post || form.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + form;
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
