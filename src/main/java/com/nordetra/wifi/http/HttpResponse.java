/*
 * Holds the result of one request: status code, message, raw body bytes and header map. The
 * request classes fill it through setters, and callers read it back through getters. The body
 * stays as bytes and is decoded to text on demand, with the charset taken from an HTML meta tag
 * when one is present. The defaults are code -100, an empty message, and null bytes and headers.
 */
package com.nordetra.wifi.http;

import android.text.TextUtils;

import com.nordetra.api.ctwifi.Log2;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpResponse  {	
	/**
	 * Captures the text after "charset=" up to the next double or single quote inside a meta tag,
	 * and a semicolon must come before charset. For example, <meta content="text/html;
	 * charset=gbk"> yields gbk.
	 */
	private static final Pattern PATTERN_META_ENCODING = Pattern.compile("<meta.+?\\s*?;\\s*?charset=(.+?)(\\\"|')", Pattern.CASE_INSENSITIVE);
	public int responseCode=-100;
	public String responseMessage="";
	/**
	 * Nothing in this class assigns this field. When it is non-empty, getResponseDataString
	 * returns it instead of decoding the bytes.
	 */
	public String responseData="";
	public byte[] responseDataByte=null;
	private Map<String, List<String>> headerFields=null;
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}
	public void setResponseData(byte[] data) {
		responseDataByte = data;
	}
	
	@Override
	public String toString() {
    	// A missing Location header is printed as empty text. The body is decoded in full, so the
    	// string can be long.
    	final String location=getHeaderLocation();
        return new StringBuilder()
                .append("code:").append(responseCode)
                .append(", message:").append(responseMessage)
                .append(", header location:").append(location==null?"":location)
                .append(", data:").append(getResponseDataString())
                .toString();
    }
	public int getResponseCode() {
		return responseCode;
	}
	public String getResponseMessage() {
		return responseMessage;
	}
	public String getHeaderLocation() {
		return getHeaderLastField("Location");
	}
	/**
	 * Returns the last value of a repeated header. It returns null when the map, the key or the
	 * key's values are missing or empty.
	 */
	public String  getHeaderLastField(String header){
		if(null!=getHeaderFields()&&getHeaderFields().containsKey(header)){
			List<String> temp=getHeaderFields().get(header);
			if(null!=temp&&temp.size()>0)
				return temp.get(temp.size()-1);
		}
		return null;
	}
	
	/**
	 * 获取 HTTP 响应消息头中第一个指定字段的值
	 * 
	 * @param header
	 *            头字段名称
	 */
	public String getHeaderFirstField(String header) {
		if (null != getHeaderFields() && getHeaderFields().containsKey(header)) {
			List<String> temp = getHeaderFields().get(header);
			if (null != temp && temp.size() > 0)
				return temp.get(0);
		}
		return null;
	}
	public String getResponseDataString() {
		if(responseData!=null&&!TextUtils.isEmpty(responseData)){
			return responseData;
		}
		String s = "";
		// A response whose body was never read yields an empty string, not null.
		if (responseDataByte == null) {
			return s;
		}
		byte[] data = responseDataByte;
		String charsetName = "UTF-8";
		// Bytes are decoded once with the platform charset only to search for the meta tag. UTF-8
		// is used when none is found or the one named is not supported.
		final Matcher ma = PATTERN_META_ENCODING.matcher(new String(data));
		if (ma.find()) {
			charsetName = ma.group(1);
		}
		try {
			s = new String(data, charsetName);
		} catch (Exception e) {
			Log2.error("NORDETRA_HTTPResponse", "getResponseDataString", e);
			s=new String(data, Charset.forName("UTF-8"));
		}
		return s;
	}
	public byte[] getResponseData() {
		return responseDataByte;
	}
	public Map<String, List<String>> getHeaderFields() {
		return headerFields;
	}
	public void setHeaderFields(Map<String, List<String>> headerFields) {
		this.headerFields = headerFields;
	}
}
