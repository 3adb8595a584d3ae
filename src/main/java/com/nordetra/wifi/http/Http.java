/*
 * Sends plain HTTP GET and POST requests through HttpURLConnection and packs the outcome into an
 * HttpResponse. Each method opens one connection and sets the user agent, caller headers, timeouts
 * and redirect choice. It then reads the whole body with HttpUtil.inputStreamTobyte and copies the
 * code, message and header map into the response. Any exception is logged with its stack trace and
 * swallowed, so the caller always gets a non-null HttpResponse. Fields from steps that were never
 * reached keep their defaults.
 */
package com.nordetra.wifi.http;

import android.text.TextUtils;
import android.util.Log;

import com.nordetra.api.ctwifi.Log2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

@NBSInstrumented
public class Http {
	public static final String TAG="NORDETRA_http";
	public static final String GET="GET";
	public static final String POST="POST";
	
	/**
	 * Every request property is set before connect(), because HttpURLConnection refuses property
	 * changes once it is connected. Caller headers come after the user agent, so a header with the
	 * same name replaces it. The connection and Charset properties set afterwards in turn replace
	 * any caller header with those exact names.
	 */
	public static HttpResponse doHttpGet(String userAgent,String address, List<HttpUtil.HttpHeader> headers, int connectTimeout, int socketTimeout,boolean followRedirects) {
		HttpResponse httpResponse=new HttpResponse();
		HttpURLConnection conn=null;
		try {
            URL url = new URL(address);
            conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
            conn.setInstanceFollowRedirects(followRedirects);
            if(!TextUtils.isEmpty(userAgent)){
				conn.setRequestProperty("User-agent", userAgent);
            }
			if(headers!=null){
				for(HttpUtil.HttpHeader header:headers){
					conn.setRequestProperty(header.getField(),header.getValue());
				}
			}
			Log2.debug(TAG,"http get url="+conn.getURL());
			conn.setRequestProperty("connection", "close");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(socketTimeout);
            conn.connect();
			// getInputStream throws for error statuses such as 404. In that case the code, message
			// and headers are never copied, and the response keeps code -100.
			InputStream in=new BufferedInputStream(conn.getInputStream());
			httpResponse.setResponseCode(conn.getResponseCode());
			httpResponse.setResponseMessage(conn.getResponseMessage());
			httpResponse.setHeaderFields(conn.getHeaderFields());
			// The whole body is held in memory as one byte array.
			httpResponse.setResponseData(HttpUtil.inputStreamTobyte(in));
			in.close();
			Log.d(TAG, "http "+httpResponse.getResponseMessage()+",resp="+httpResponse.getResponseDataString());
        }catch (Exception e){
        	final StringWriter sw = new StringWriter();
    		final PrintWriter pw = new PrintWriter(sw);
    		e.printStackTrace(pw);
    		Log2.error("doHttpRequest:[%s] %s failed:%s", GET, address, sw.toString());
        }
    	finally {
        	// conn is still null when the URL constructor or openConnection threw.
        	if(conn!=null) conn.disconnect();
        }
		return httpResponse;
	}
	
	/**
	 * There is no explicit connect() here. Requesting the output or input stream opens the
	 * connection, so every property must be set before the body is written.
	 */
	public static HttpResponse doHttpPost(String userAgent,String address, byte[] params, int connectTimeout, int socketTimeout,List<HttpUtil.HttpHeader> headers,boolean followRedirects) {
		HttpResponse httpResponse=new HttpResponse();
		HttpURLConnection urlConnection=null;
		try {
			urlConnection=(HttpURLConnection) NBSInstrumentation.openConnection(new URL(address).openConnection());
			urlConnection.setInstanceFollowRedirects(followRedirects);
			if(!TextUtils.isEmpty(userAgent)){
				urlConnection.setRequestProperty("User-agent", userAgent);
            }
			urlConnection.setRequestProperty("connection", "close");
			urlConnection.setRequestProperty("accept", "*/*");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			Log.d(TAG, "http post URL ="+urlConnection.getURL());
			if(headers!=null){
				for(HttpUtil.HttpHeader header:headers){
					urlConnection.setRequestProperty(header.mField,header.mValue);
				}
			}
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(socketTimeout);
            // With null params the POST goes out without a body.
            if(params!=null){
            	urlConnection.getOutputStream().write(params);
            }
            InputStream in =urlConnection.getInputStream();
            // This path reads the body before taking the code and message, the reverse of the GET
            // order. Both orders read from the same completed exchange.
            httpResponse.setResponseData(HttpUtil.inputStreamTobyte(in));
            httpResponse.setResponseCode(urlConnection.getResponseCode());
            httpResponse.setResponseMessage(urlConnection.getResponseMessage());
            httpResponse.setHeaderFields(urlConnection.getHeaderFields());
            in.close();
            Log.d(TAG, "http "+httpResponse.getResponseMessage()+",resp="+httpResponse.getResponseDataString());
		}catch (Exception e) {
			final StringWriter sw = new StringWriter();
    		final PrintWriter pw = new PrintWriter(sw);
    		e.printStackTrace(pw);
    		Log2.error("doHttpRequest:[%s] %s failed:%s", POST, address, sw.toString());
		} finally{
			if(urlConnection!=null) urlConnection.disconnect();
		}
		return httpResponse;
	}
}
