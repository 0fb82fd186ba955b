/*
 * Sends one HTTP request per call through Apache HttpClient and records the response's status and
 * headers on the instance. A caller sets instance headers, queries, basic credentials or a request
 * entity, then calls head, get, post or delete. Each builds the URL or form body with addQueries,
 * creates the request object and hands it to request. request builds a fresh client with
 * createClient, attaches static headers, instance headers and default headers in that order,
 * executes, and stores status code, length, type and last-modified. The static timeout, user
 * agent, headers and queries are shared by all instances and read at each request.
 */
package com.zalsavel.http;

import com.zalsavel.pochi.AppDefs;
import com.zalsavel.util.Base64;
import com.zalsavel.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClient {

	private static String TAG = HttpClient.class.getSimpleName();

	/*
	 * Defaults
	 */
	private final static int DEFAULT_TIMEOUT = 30 * 1000;
	/**
	 * Milliseconds; createClient applies it as connect timeout, socket read timeout and
	 * connection-manager wait, so a change affects only clients created afterwards.
	 */
	private static int timeout = DEFAULT_TIMEOUT;
	private static String userAgent = null;
	/**
	 * Added to every request before the instance's own headers; being a map, it holds one value
	 * per name.
	 */
	private static Map<String, String> staticHeaders = new HashMap<String, String>();
	/**
	 * Appended before instance queries, to the URL for head, get and delete and to the form body
	 * for post(url, query).
	 */
	private static Map<String, String> staticQueries = new HashMap<String, String>();

	/*
	 * Attributes
	 */
	protected String methodType;

	protected org.apache.http.client.HttpClient client;
	protected HttpRequestBase method;

	protected String url;
	protected String user;
	protected String password;
	protected Map<String, String> headers;
	protected Map<String, String> queries;
	protected String query;

	// Body
	protected AbstractHttpEntity requestEntity;

	// Response
	protected int statusCode;
	/**
	 * Set to -1 when the response has no Content-Length header.
	 */
	protected long contentLength;
	/**
	 * contentType and lastModified are written only when the header is present, so on a reused
	 * instance they can still hold a previous response's values.
	 */
	protected String contentType;
	protected String lastModified;

	public HttpClient() {
		reset();
	}

	/**
	 * Clears request and response state; requestEntity and methodType keep their values.
	 */
	protected void reset() {
		url = null;
		client = null;
		method = null;
		user = null;
		password = null;
		contentLength = 0;
		contentType = null;
		lastModified = null;
		statusCode = 0;
		headers = null;
		queries = null;
		query = null;
	}

	public void head(String url) {
		String newUrl = addQueries(addQueries(url, staticQueries), queries);
		Log.v("HttpClient", "HEAD URL: " + newUrl);

		method = new HttpHead(newUrl);
		// The returned content stream is dropped.
		request(newUrl, headers);
	}

	public InputStream get(String url) {
		String newUrl = addQueries(addQueries(url, staticQueries), queries);
		Log.v("HttpClient", "GET URL: " + newUrl);

		method = new HttpGet(newUrl);
		// The caller owns the returned stream, which may be null, and should close it, for example
		// with safeClose.
		return request(newUrl, headers);
	}

	public InputStream post(String url, String query) {
		Log.v("HttpClient", "POST URL: " + url);
		method = new HttpPost(url);

		// The query itself starts the form body, and static then instance queries follow, joined
		// by &: query "x=1" with static {k=v} gives "x=1&k=v", and a null query gives "k=v".
		// Values are appended as given, without URL encoding.
		String newQuery = addQueriesForPost(addQueriesForPost(query,
				staticQueries), queries);
		if (newQuery != null && newQuery.length() > 0) {
			try {
				Log.v("HttpClient", "add query: " + newQuery);
				StringEntity entity = new StringEntity(newQuery);
				entity.setContentType("application/x-www-form-urlencoded");
				((HttpPost) method).setEntity(entity);
			} catch (UnsupportedEncodingException e) {
				Log.w("HttpClient", "setEntity", e);
				// Rethrown as the unchecked HttpClientException so callers handle a single
				// exception type.
				throw new HttpClientException(
						HttpClientException.Code.ErrorUnknown, e);
			}
			Log.v("HttpClient", "query: " + newQuery);
		}
		return request(url, headers);
	}

	public InputStream post(String url) {
		InputStream ret = null;
		// A prepared entity is sent as it is, and static and instance queries are not added to it;
		// without one, the queries alone form the body.
		if (requestEntity != null) {
			Log.v("HttpClient", "POST URL: " + url);
			method = new HttpPost(url);
			((HttpPost) method).setEntity(requestEntity);
			ret = request(url, headers);
		} else {
			ret = post(url, null);
		}
		return ret;
	}

	public InputStream delete(String url, String query) {
		String newUrl = addQueries(addQueries(url, staticQueries), queries);
		if (query != null && query.length() > 0) {
			// The caller's query follows the static and instance queries, joined with ? or &
			// depending on whether the URL already has a query.
			newUrl += ((newUrl.indexOf("?") == -1) ? "?" : "&") + query;
		}
		Log.v("HttpClient", "GET URL: " + newUrl);

		method = new HttpDelete(newUrl);
		return request(newUrl, headers);
	}

	/*
	 * Creates an HttpClient and executes the prepared request method.
	 * 
	 * @param url
	 * 
	 * @return InputStream Content
	 */
	protected InputStream request(String url, Map<String, String> headers)
			throws HttpClientException {
		// Kept for getUrl; for post this is the URL without queries.
		this.url = url;

		// A new client for each call, so a changed static timeout takes effect at the next request
		// and no connections are pooled between requests.
		client = createClient();

		addHeaders(staticHeaders);
		addHeaders(headers);

		// Defaults come after caller headers; addHeader appends, so a caller-set Connection or
		// User-Agent header is sent alongside the default rather than replaced.
		addDefaultHeaders();

		try {
			Log.v("HttpClient", "HttpClient.execute start");
			HttpResponse res = client.execute(method);
			Log.v("HttpClient", "HttpClient.execute end");
			statusCode = res.getStatusLine().getStatusCode();
			Log.v(TAG, "Status Code=> " + statusCode);

			if (AppDefs.DEBUG) {
				Header[] allHeaders = res.getAllHeaders();
				for (Header h : allHeaders) {
					Log.v(TAG, "Response Header=> " + h.getName() + " : "
							+ h.getValue());
				}
			}
			Header h;

			h = res.getFirstHeader("Content-Length");
			contentLength = (h != null) ? Long.parseLong(h.getValue()) : -1;

			h = res.getFirstHeader("Content-Type");
			if (h != null) {
				contentType = h.getValue();
			}

			h = res.getFirstHeader("Last-Modified");
			if (h != null) {
				lastModified = h.getValue();
			}

			// A response without an entity, as for HEAD, gives null.
			return (res.getEntity() != null) ? res.getEntity().getContent()
					: null;

		} catch (IOException e) {
			Log.w("HttpClient", "client.execute", e);
			throw new HttpClientException(
					HttpClientException.Code.ErrorNetwork, e);
		} catch (OutOfMemoryError e) {
			Log.w("HttpClient", "OutOfMemory", e);
			throw new HttpClientException(
					HttpClientException.Code.ErrorUnknown, e);
		}
	}

	/**
	 * Any failure in the SSL setup is printed and swallowed, and the client is then returned with
	 * its default https scheme still registered.
	 */
	protected org.apache.http.client.HttpClient createClient() {
		org.apache.http.client.HttpClient client = new DefaultHttpClient();
		final HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		ConnManagerParams.setTimeout(params, timeout);

		// SSL
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// Loading with null creates an empty keystore; sockets come from the SSLContext inside
			// SSLSocketFactoryEx, which is set up with the platform's default trust managers.
			trustStore.load(null, null);

			SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
			HttpProtocolParams.setUseExpectContinue(params, true);

			// Replacing the https scheme makes port-443 connections go through SSLSocketFactoryEx.
			client.getConnectionManager().getSchemeRegistry().unregister("https");
			client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", sf, 443));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return client;
	}

	/**
	 * Routes socket creation through its own TLS SSLContext, and checks layered sockets against
	 * the host name with the verifier set in createClient.
	 */
	class SSLSocketFactoryEx extends SSLSocketFactory {
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public SSLSocketFactoryEx(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// Uses the platform's default trust managers
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory()
					.createSocket(socket, host, port, autoClose);
			// A host name mismatch makes verify throw, so the socket is not returned.
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			// Unconnected socket from the TLS context, for when the connection manager connects it
			// itself.
			return sslContext.getSocketFactory().createSocket();
		}
	}

	protected void addHeaders(Map<String, String> headers) {
		// Null or empty maps add nothing; method must already be set.
		if (headers == null || headers.size() <= 0) {
			return;
		}

		for (Map.Entry<String, String> e : headers.entrySet()) {
			method.addHeader(e.getKey(), e.getValue());
			Log.v("HttpClient", "Add Headers=>" + e.getKey() + " : "
					+ e.getValue());
		}
	}

	protected void addDefaultHeaders() {
		// Sent only when both user and password are non-null; the value is "Basic " plus Base64 of
		// "user:password".
		if (user != null && password != null) {
			method.addHeader("Authorization",
					"Basic "
							+ Base64.encode(user + ":"
									+ password));
			Log.v("HttpClient", "Add Authorization Header=> user:" + user
					+ " pass:*** ");
		}
		// Every request asks the server to close the connection, which fits the
		// one-client-per-request model.
		method.addHeader("Connection", "Close");
		if (userAgent != null) {
			method.addHeader("User-Agent", userAgent);
		}
	}

	/**
	 * Form-body variant: it never adds ?, and accepts a null starting string.
	 */
	protected String addQueriesForPost(String queryString,
			Map<String, String> queries) {
		return addQueries(queryString, queries, false);
	}

	protected String addQueries(String url, Map<String, String> queries) {
		return addQueries(url, queries, true);
	}

	/*
	 * Appends the queries as name=value pairs, to a URL for GET or to a form
	 * body otherwise.
	 */
	protected String addQueries(String url, Map<String, String> queries,
			boolean isGetMethod) {
		if (queries == null || queries.size() <= 0) {
			return url;
		}

		String firstQuery;
		if (isGetMethod) {
			// For URLs the first pair opens with ? unless the URL already contains one.
			firstQuery = (url.indexOf("?") == -1) ? "?" : "&";
		} else {
			firstQuery = "&";
			if (url == null) {
				url = "";
			}
			// A null or empty body starts without a leading &: {a=1,b=2} gives "a=1&b=2", in the
			// map's iteration order.
			if (url.length() == 0) {
				firstQuery = "";
			}
		}

		for (Map.Entry<String, String> e : queries.entrySet()) {
			url += firstQuery + e.getKey() + "=" + e.getValue();
			firstQuery = "&";
		}

		return url;
	}

	/**
	 * Read by addDefaultHeaders on each later request of this instance.
	 */
	public void setBasicAuthorization(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/*
	 * Public Accessors
	 */
	public int getStatusCode() {
		return statusCode;
	}

	public long getContentLength() {
		return contentLength;
	}

	public String getContentType() {
		return contentType;
	}

	public String getLastModified() {
		return lastModified;
	}

	public String getUrl() {
		return url;
	}

	public static void setStaticTimeout(int to) {
		timeout = to;
	}

	public static void setStaticUserAgent(String ua) {
		userAgent = ua;
	}

	public static void putStaticHeader(String name, String value) {
		staticHeaders.put(name, value);
	}

	public static void removeStaticHeader(String name) {
		staticHeaders.remove(name);
	}

	public static void putStaticQuery(String name, String value) {
		staticQueries.put(name, value);
	}

	public static void removeStaticQuery(String name) {
		staticQueries.remove(name);
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	/**
	 * The instance map is created on first use; a repeated name replaces the earlier value, and it
	 * is sent on each later request of this instance.
	 */
	public void addHeader(String name, String value) {
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		headers.put(name, value);
	}

	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * Created on first use; a repeated name replaces the earlier value.
	 */
	public void addQuery(String name, String value) {
		if (queries == null) {
			queries = new HashMap<String, String>();
		}
		queries.put(name, value);
	}

	public void setMethodType(String methodType) {
		this.methodType = methodType;
	}

	public String getMethodType() {
		return methodType;
	}

	/**
	 * Read only by post(url), where it replaces the form body built from queries.
	 */
	public void setRequestEntity(AbstractHttpEntity requestEntity) {
		this.requestEntity = requestEntity;
	}

	public void setRequestEntity(String content, String contentType) {
		// The charset defaults to utf-8.
		setRequestEntity(content, contentType, "utf-8");
	}

	public void setRequestEntity(String content, String contentType,
			String charset) {
		try {
			Log.v("HttpClient", "Request Entity=> content:" + content
					+ " contentType:" + contentType + " charset:" + charset);
			requestEntity = new StringEntity(content, charset);
			requestEntity.setContentType(contentType);
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			Log.w("HttpClient", "Failed to create entity", e);
			throw new HttpClientException(
					HttpClientException.Code.ErrorUnknown, e);
		}
	}

	public AbstractHttpEntity getRequestEntity() {
		return requestEntity;
	}

	/**
	 * A new SimpleDateFormat on each call, since that class is not thread-safe; the US locale and
	 * GMT give the HTTP date form.
	 */
	public static String rfc1123String(Date date) {
		SimpleDateFormat df = new SimpleDateFormat(
				"E, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		return df.format(date);
	}

	/**
	 * Null is ignored and a failed close is only logged, so it can run in finally blocks.
	 */
	public static void safeClose(Closeable s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				Log.e(TAG, "Failed to close stream", e);
			}
		}
	}
}
