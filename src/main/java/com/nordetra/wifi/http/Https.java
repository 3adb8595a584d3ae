/*
 * Sends HTTPS GET and POST requests over HttpsURLConnection and returns an HttpResponse that is
 * never null. Before opening each connection it builds a TLS SSLContext around a trust manager
 * that forwards to the platform default trust store. It then installs that context's socket
 * factory as the process-wide default. Properties, timeouts and redirects are set before the
 * exchange, the whole body is read into the response, and exceptions are logged and swallowed.
 * String2Map is a separate helper that splits a delimited string into an ordered key/value map.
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
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

@NBSInstrumented
public class Https {
	public static final String TAG="NORDETRA_http";
	
	public static final String GET="GET";
	public static final String POST="POST";
	
	/**
	 * Wraps the first trust manager that the default TrustManagerFactory algorithm returns. Given
	 * a null key store, TrustManagerFactory.init falls back to the system default trust store. All
	 * three checks forward unchanged, so certificate checks behave as the platform default does.
	 */
	private static class DefaultTrustManager implements X509TrustManager {

		private X509TrustManager delegate = null;

		public DefaultTrustManager(final KeyStore keyStore)
				throws NoSuchAlgorithmException, KeyStoreException {
			final TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keyStore);
			final TrustManager[] trustManagers = tmf.getTrustManagers();
			// This exception propagates out of the constructor into the request method's catch, so
			// the request is never sent.
			if (trustManagers.length == 0) {
				throw new NoSuchAlgorithmException("no trust manager found");
			}
			this.delegate = (X509TrustManager) trustManagers[0];
		}

		@Override
		public void checkClientTrusted(final X509Certificate[] chain,
				final String authType) throws CertificateException {
			this.delegate.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(final X509Certificate[] chain,
				final String authType) throws CertificateException {
			this.delegate.checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return this.delegate.getAcceptedIssuers();
		}

	}


	public static HttpResponse doHttpGet(String userAgent,String address, List<HttpUtil.HttpHeader> headers, int connectTimeout, int socketTimeout,boolean followRedirects) {
		
		HttpResponse httpResponse=new HttpResponse();
		HttpsURLConnection urlConnection=null;
		InputStream in =null;
		try {
			// A new SSLContext is built on every call; nothing is cached between requests.
			final SSLContext sslcontext = SSLContext.getInstance("TLS");
			sslcontext.init(null,
					new TrustManager[] { new DefaultTrustManager(null) },
					new SecureRandom());
			
			// This call is static. The socket factory applies to every later HTTPS connection in
			// the process, and it must run before openConnection for this connection to pick up
			// the new factory.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext
					.getSocketFactory());
			
			urlConnection=(HttpsURLConnection) NBSInstrumentation.openConnection(new URL(address).openConnection());
            urlConnection.setRequestProperty("connection", "close");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(socketTimeout);
           
            // Redirect handling is set per connection, unlike the socket factory above.
            urlConnection.setInstanceFollowRedirects(followRedirects);
            if(!TextUtils.isEmpty(userAgent)){
				urlConnection.setRequestProperty("User-agent", userAgent);
            }
            if(headers!=null){
				for(HttpUtil.HttpHeader header:headers){
					urlConnection.setRequestProperty(header.getField(),header.getValue());
				}
			}
            Log.d(TAG, "https getURL ="+urlConnection.getURL());
            urlConnection.connect();
            in = new BufferedInputStream(urlConnection.getInputStream());
            httpResponse.setResponseData(HttpUtil.inputStreamTobyte(in));
            httpResponse.setResponseCode(urlConnection.getResponseCode());
            httpResponse.setResponseMessage(urlConnection.getResponseMessage());
            httpResponse.setHeaderFields(urlConnection.getHeaderFields());
            Log.d(TAG, "https "+httpResponse.getResponseMessage()+",resp="+httpResponse.getResponseDataString());
            in.close();
		} catch (Exception e) {
            e.printStackTrace();
       } finally{
    	   if(null!=urlConnection)
    		   urlConnection.disconnect();
       }

		return httpResponse;
	}
	

	public static HttpResponse doHttpPost(String userAgent,String address, byte[] params, int connectTimeout, int socketTimeout,List<HttpUtil.HttpHeader> headers,boolean followRedirects) {
		
		HttpsURLConnection urlConnection=null;
		InputStream in =null;
		HttpResponse httpResponse=new HttpResponse();
		try {
			final SSLContext sslcontext = SSLContext.getInstance("TLS");
			sslcontext.init(null,
					new TrustManager[] { new DefaultTrustManager(null) },
					new SecureRandom());
			
			// This has the same process-wide effect as the GET path, and it must also come before
			// openConnection.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext
					.getSocketFactory());
			
			urlConnection=(HttpsURLConnection) NBSInstrumentation.openConnection(new URL(address).openConnection());
			urlConnection.setInstanceFollowRedirects(followRedirects);
			if(!TextUtils.isEmpty(userAgent)){
				urlConnection.setRequestProperty("User-agent", userAgent);
            }
			urlConnection.setRequestProperty("connection", "close");
			urlConnection.setRequestProperty("accept", "*/*");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			Log.d(TAG, "https post getURL ="+urlConnection.getURL());
			if(headers!=null){
				for(HttpUtil.HttpHeader header:headers){
					urlConnection.setRequestProperty(header.getField(),header.getValue());
				}
			}
			
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(socketTimeout);
            // There is no setRequestMethod call. HttpURLConnection turns a GET into a POST when
            // output is enabled and the output stream is requested. params must be non-null: a
            // null array makes write throw NullPointerException, which is caught below, and the
            // response keeps its defaults.
            urlConnection.getOutputStream().write(params);
            
            in =urlConnection.getInputStream();
            httpResponse.setResponseData(HttpUtil.inputStreamTobyte(in));
            httpResponse.setResponseCode(urlConnection.getResponseCode());
            httpResponse.setResponseMessage(urlConnection.getResponseMessage());
            httpResponse.setHeaderFields(urlConnection.getHeaderFields());
            in.close();
            Log.d(TAG, "https "+httpResponse.getResponseMessage()+",resp="+httpResponse.getResponseDataString());
		} catch (Exception e) {
			final StringWriter sw = new StringWriter();
    		final PrintWriter pw = new PrintWriter(sw);
    		e.printStackTrace(pw);
    		Log2.error("doHttpRequest:[%s] %s failed:%s", POST, address, sw.toString());
		} finally{
			if(urlConnection!=null) urlConnection.disconnect();
		}
		return httpResponse;
	}
	
	/**
	 * StringTokenizer treats each character of sp as a delimiter and drops empty tokens. Each
	 * token is then split at the first occurrence of op. With sp "&" and op "=", "a=1&b&c=x=y"
	 * gives a→1, b→null and c→x=y, in input order. A token that starts with op, such as "=5", has
	 * position 0 and is stored whole as a key with a null value. A repeated key keeps its first
	 * position but takes the later value. A null buffer returns null.
	 */
	public static Map<String, String> String2Map(String buffer, String sp,String op) throws NoSuchMethodException{
		if(buffer==null){
		    return null;
		}
		String key;
		String value;
		final Map<String, String> map=new LinkedHashMap<String, String>();
		for(final StringTokenizer st=new StringTokenizer(buffer,sp); st.hasMoreTokens();){
		    final String token=st.nextToken();
		    final int position=token.indexOf(op);
		    key=position>0?token.substring(0,position):token;
		    value=position>0?token.substring(position+op.length()):null;
		    try{
		        map.put(key,value);
		    }catch(final Exception e){
		        continue;
		    }
		}
		return map;
	}
}
