/*
 * Sends HTTP GET and POST requests to one base URL through HttpUtil and wraps each response, or
 * any exception thrown, in an HttpResult. POST parameters are URL-encoded into a form body first.
 * With follow set, an HTML page that redirects by meta refresh or by a window.location.href script
 * is fetched again with GET. The base URL, timeouts and keep-alive flag are set once in the
 * constructor and shared by every request. parseMap separately splits a delimited string into a
 * typed LinkedHashMap, building keys and values through String constructors, with optional percent
 * decoding.
 */
package com.nordetra.api.ctwifi;

import android.text.TextUtils;

import com.nordetra.wifi.http.HttpResponse;
import com.nordetra.wifi.http.HttpUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpRequester {

	/**
	 * Every path, redirect targets included, is appended to this by plain string concatenation, so
	 * any separating slash must come from the path.
	 */
	private String url = null;
	private boolean keepAlive = true;
	private int connectTimeout;
	private int readTimeout;

	public HttpRequester(String url, int connectTimeout, int readTimeout, boolean keepAlive) {
		this.url = url;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
		this.keepAlive = keepAlive;
	}

	/**
	 * Method code 1 is GET, sent with no headers and no body.
	 */
	public HttpResult get(String path, boolean follow) {
		return requestWithParams(1, path, null, null, follow);
	}

	/**
	 * Method code 2 is POST; the list becomes the form body and no extra headers are sent.
	 */
	public HttpResult post(String path, List<HttpUtil.NameValuePairPar> list, boolean follow) {
		return requestWithParams(2, path, null, list, follow);
	}

	/**
	 * Joins field=value pairs with '&' and URL-encodes the values, e.g. a="x y", b="1" gives
	 * "a=x+y&b=1". Null entries and empty fields are skipped. Returns null when nothing is left.
	 */
	private static byte[] encodeFormBody(List<HttpUtil.NameValuePairPar> pars) {
		String content = null;
		byte[] encodeResults = null;
		try {
			if (pars != null) {
				for (HttpUtil.NameValuePairPar nv : pars) {
					if (nv == null || TextUtils.isEmpty(nv.getField())) {
						continue;
					}
					String s = nv.getField() + "=" + URLEncoder.encode(nv.getValue(), "UTF-8");
					if (content == null) {
						content = s;
					} else {
						content = content + "&" + s;
					}
				}
			}
			// content stays null when no pair survives, so a null or empty list posts a null body.
			encodeResults = content == null ? null : content.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log2.debug("NORDETRA", "tranfer to content error");
			e.printStackTrace();
		}
		return encodeResults;
	}

	public HttpResult requestWithParams(int method, String path, List<HttpUtil.HttpHeader> headers,
			List<HttpUtil.NameValuePairPar> params, boolean follow) {
		byte[] body = encodeFormBody(params);
		return sendRequest(method, path, headers, body, follow);
	}

	/**
	 * Captures the target after "url=" in a meta refresh, e.g. content="0;url=/login" gives
	 * "/login".
	 */
	private static final Pattern refreshRedirectPattern = Pattern
			.compile("<meta\\s+http-equiv\\s*=\\s*\"\\s*refresh\\s*\"\\s*content\\s*=\\s*\".+?url=(.+?)\\s*\"",
					Pattern.CASE_INSENSITIVE);

	private static final Pattern charsetPattern = Pattern.compile("<meta.+?\\s*?;\\s*?charset=(.+?)(\\\"|')",
			Pattern.CASE_INSENSITIVE);

	// matches a script tag that redirects through window.location.href
	private static final Pattern scriptRedirectPattern = Pattern.compile(
			"[.\n]*<script .+?>\\S*\\s*window.location.href =\"(.+?)\";\\s*\\S*</script>", Pattern.CASE_INSENSITIVE);

	// as many hops as HttpURLConnection follows for HTTP redirects
	private static final int MAX_FOLLOWS = 20;

	/**
	 * Any exception is turned into an HttpResult holding that exception. An unknown method code
	 * gives a null result. With follow set, an HTML body with a meta refresh or a
	 * window.location.href script is fetched again with GET, up to MAX_FOLLOWS times, and the last
	 * result is returned.
	 */
	public HttpResult sendRequest(int method, String path, List<HttpUtil.HttpHeader> headers, byte[] body, boolean follow) {
		return sendRequest(method, path, headers, body, follow ? MAX_FOLLOWS : 0);
	}

	/**
	 * follows counts the redirect hops still allowed; each hop subtracts one, and at 0 the HTML
	 * page itself is returned.
	 */
	private HttpResult sendRequest(int method, String path, List<HttpUtil.HttpHeader> headers, byte[] body, int follows) {
		Log2.debug("Requesting :[%s]  ...", method);
		HttpResponse response = null;
		HttpResult result = null;
		try {
			if (1 == method) {
				response = HttpUtil.doHttpGet(null, url + path, headers, connectTimeout, readTimeout, keepAlive);
			} else if (2 == method) {
				response = HttpUtil.doHttpPost(null, url + path, body, connectTimeout, readTimeout, headers, keepAlive);
			} else {
				Log2.error("NORDETRA", "doHttpRequest : Invalid method(1=Get,2=Post).");
			}
			if (response != null) {
				result = new HttpResult(response);
				if (follows > 0) {
					// Only text/html bodies are scanned; startsWith also accepts values such as
					// "text/html; charset=UTF-8", but the check is case-sensitive.
					String ct = result.getContentType();
					if (ct != null && ct.startsWith("text/html")) {
						// The bytes are decoded with the platform default charset.
						Matcher m1 = refreshRedirectPattern.matcher(new String(result.getBody()));
						if (m1.find()) {
							// A meta refresh wins over a script redirect on the same page, and the
							// follow-up GET drops the original headers and body.
							return sendRequest(1, m1.group(1), null, null, follows - 1);
						}
						Matcher m2 = scriptRedirectPattern.matcher(new String(result.getBody()));
						if (m2.find()) {
							return sendRequest(1, m2.group(1), null, null, follows - 1);
						}
					}
				}
			}
		} catch (Exception e) {
			// The caller gets an HttpResult whose response is null, so getCode gives -1 and the
			// body getters give null.
			result = new HttpResult(e);
			if (Log2.isDebug()) {
				StringWriter writer = new StringWriter();
				e.printStackTrace(new PrintWriter(writer));
				Log2.error("doHttpRequest:[%s] %s failed:%s", method, path, writer.toString());
			}
		}
		return result;
	}

	public void release() {
	}

	/**
	 * Holds either a response or an exception, one per constructor; its constructors are private,
	 * so only HttpRequester builds it.
	 */
	public static class HttpResult {
		private HttpResponse response;
		private Exception error;

		private HttpResult(HttpResponse resp) {
			response = resp;
		}

		private HttpResult(Exception e) {
			error = e;
		}

		public void release() {
		}

		public int getCode() {
			try {
				// -1 covers both a missing response and a failure while reading the status code.
				return response == null ? -1 : response.getResponseCode();
			} catch (Exception e) {
			}
			return -1;
		}

		public String getContentType() {
			return getHeader("Content-Type");
		}

		public String getHeader(String name) {
			return getHeaderValue(name);
		}

		public String getHeaderValue(String name) {
			return response == null ? null : response.getHeaderFirstField(name);
		}

		public byte[] getBody() {
			return response == null ? null : response.getResponseData();
		}

		public String getBodyText() {
			return response == null ? null : response.getResponseDataString();
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			try {
				String ct = getContentType();
				builder.append("Code:").append(getCode()).append(",ContentType:").append(ct);
				// Non-text types log the byte length as well as the text. If the body is null, the
				// exception is swallowed and the partial string is returned.
				if (ct != null && ct.startsWith("text/")) {
					String s = getBodyText();
					builder.append(",Data:").append(s);
				} else {
					byte[] bs = getBody();
					builder.append(",DataLength:").append(bs.length).append("; DATA:").append(getBodyText());
				}
			} catch (Exception e) {
			}
			return builder.toString();
		}
	}

	/**
	 * For example, input "a=1&b" with separators "&" and "=", String classes and default "x" gives
	 * {a=1, b=x}. Null input returns null. NoSuchMethodException is thrown when a class has no
	 * String constructor.
	 */
	public static <K, V> Map<K, V> parseMap(String input, String pairSeparator, String itemSeparator, Class<K> keyClass,
			Class<V> valueClass, V defaultValue, boolean decode) throws NoSuchMethodException {
		return parseReversedMap(input, pairSeparator, itemSeparator, keyClass, valueClass, defaultValue, decode, false);
	}

	// when reversed, the part after the separator becomes the key
	private static <K, V> Map<K, V> parseReversedMap(String input, String pairSeparator, String itemSeparator,
			Class<K> keyClass, Class<V> valueClass, V defaultValue, boolean decode, boolean reversed)
			throws NoSuchMethodException {
		Map<K, V> outMap = null;
		if (input == null) {
			outMap = null;
		} else {
			outMap = new LinkedHashMap<K, V>();
			Constructor<K> kc = keyClass.getConstructor(String.class);
			Constructor<V> vc = valueClass.getConstructor(String.class);
			// StringTokenizer treats pairSeparator as a set of single delimiter characters and
			// skips empty tokens.
			StringTokenizer st = new StringTokenizer(input, pairSeparator);
			while (st.hasMoreTokens()) {
				try {
					String item = st.nextToken();
					int pos = item.indexOf(itemSeparator);
					// pos > 0 excludes a separator at index 0, so "=5" becomes the key "=5" with
					// no value.
					String key = pos > 0 ? item.substring(0, pos) : item;
					String value = pos > 0 ? item.substring(pos + itemSeparator.length()) : null;
					if (decode) {
						key = urlDecode(key);
						value = urlDecode(value);
					}
					if (!reversed) {
						outMap.put(kc.newInstance(key), value == null ? defaultValue : vc.newInstance(value));
					} else {
						// Reversed mode swaps the roles: the text after the separator is built as
						// the key and the text before it as the value.
						outMap.put(kc.newInstance(value), key == null ? defaultValue : vc.newInstance(key));
					}
				} catch (Exception e) {
				}
			}
		}
		return outMap;
	}

	/**
	 * Each %XX becomes the single char with that hex code, e.g. "a%20b" gives "a b". '+' is left
	 * unchanged, and a '%' with fewer than two chars after it throws.
	 */
	private static String urlDecode(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '%') {
				String code = text.substring(i + 1, i + 3);
				c = (char) Integer.valueOf(code, 16).intValue();
				i = i + 2;
			}
			builder.append(c);
		}
		return builder.toString();
	}
}
