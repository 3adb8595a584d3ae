/*
 * Dispatches requests to the HTTPS or plain HTTP implementation by URL prefix, and fills in
 * default timeouts for the short overloads. It also defines the header pair type that the request
 * classes accept. It also provides the stream-to-bytes routine they use to read bodies.
 */
package com.nordetra.wifi.http;

import com.nordetra.api.ctwifi.Log2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class HttpUtil {
	public static final String TAG="NORDETRA_HttpUtil";
	/**
	 * Timeouts are in milliseconds: 6000 for GET and 10000 for POST, for both the connect and read
	 * phases.
	 */
	public static final int CONNECT_TIMEOUT_DEFAULT = 6 * 1000;
	public static final int SOCKET_TIMEOUT_DEFAULT = 6 * 1000;
	public static final int CONNECT_TIMEOUT_DEFAULT_POST = 10 * 1000;
	public static final int SOCKET_TIMEOUT_DEFAULT_POST = 10 * 1000;
	
	/**
	 * The fields are package-private, which is why Http.doHttpPost can read mField and mValue
	 * directly.
	 */
	public static class HttpHeader{
		String mField="";
		String mValue="";
		public HttpHeader(String field,String value){
			mField=field;
			mValue=value;
		}
		public String getField(){
			return mField;
		}
		public String getValue(){
			return mValue;
		}
		public void setField(String field){
			mField=field;
		}		
		public void setValue(String value){
			mValue=value;
		}
	}
	/**
	 * Adds no members, so it can be placed in any List of HttpHeader.
	 */
	public static class NameValuePairPar extends HttpHeader{

		public NameValuePairPar(String field, String value) {
			super(field, value);
		}
	}
	/**
	 * No user agent, no extra headers, six-second timeouts, and redirects followed.
	 */
	public static HttpResponse doHttpGet(String urlString) {
		return doHttpGet(null, urlString, null, CONNECT_TIMEOUT_DEFAULT, SOCKET_TIMEOUT_DEFAULT,true);
	}
	
	public static HttpResponse doHttpGet(String userAgent,String urlString) {
		return doHttpGet(userAgent, urlString, null, CONNECT_TIMEOUT_DEFAULT, SOCKET_TIMEOUT_DEFAULT,true);
	}
	public static HttpResponse doHttpGet(String urlString, List<HttpHeader> headers) {
		return doHttpGet(null, urlString, headers, CONNECT_TIMEOUT_DEFAULT, SOCKET_TIMEOUT_DEFAULT,true);
	}
	public static HttpResponse doHttpGet(String userAgent,String urlString, List<HttpHeader> headers, int connectTimeout, int socketTimeout,boolean followRedirects) {
		HttpResponse httpResponse=null;
		if(urlString.startsWith("https")) httpResponse=Https.doHttpGet(userAgent,urlString, headers, connectTimeout, socketTimeout,followRedirects);
		else if(urlString.startsWith("http")) httpResponse=Http.doHttpGet(userAgent,urlString, headers, connectTimeout, socketTimeout,followRedirects);
		else {
			Log2.warn(TAG,"the request url is not correct!! please check =>"+urlString);
		}
		return httpResponse;
	}
	
	/**
	 * Uses ten-second timeouts and no extra headers. The dispatch below uses the same prefix rules
	 * as GET and returns null for other schemes.
	 */
	public static HttpResponse doHttpPost( String userAgent,  String urlString, byte[] params, boolean followRedirects) {
		return doHttpPost(userAgent,urlString, params, CONNECT_TIMEOUT_DEFAULT_POST, SOCKET_TIMEOUT_DEFAULT_POST,null,followRedirects);
	}
	
	public static HttpResponse doHttpPost( String userAgent,  String urlString, byte[] params, int connectTimeout, int socketTimeout,List<HttpHeader> headers,boolean followRedirects) {

		HttpResponse httpResponse=null;
		if(urlString.startsWith("https")) httpResponse=Https.doHttpPost(userAgent,urlString, params, connectTimeout, socketTimeout, headers,followRedirects);
		else if(urlString.startsWith("http")) httpResponse=Http.doHttpPost(userAgent,urlString, params, connectTimeout, socketTimeout,headers,followRedirects);
		else {
			Log2.warn(TAG,"the request url is not correct!! please check =>"+urlString);
		}
		return httpResponse;
	}
	
	
	 /**
	  * Copies 100-byte chunks until read returns a count of zero or less, normally -1 at the end
	  * of the stream. For example, a 250-byte body is read as 100, 100 and 50. The stream is not
	  * closed here; each caller closes it. Read errors propagate as IOException to the caller's
	  * catch.
	  */
	 public static final byte[]  inputStreamTobyte(InputStream input) throws IOException{      
		 ByteArrayOutputStream bytestream = new ByteArrayOutputStream();      
		 int count;      
		 byte buffer[] = new byte[100];      
		 while ((count = input.read(buffer, 0, buffer.length)) > 0) {      
			 bytestream.write(buffer, 0, count);      
		 }      
		 return bytestream.toByteArray();

	 }
}
