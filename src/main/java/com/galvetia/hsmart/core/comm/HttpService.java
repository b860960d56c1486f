/*
 * Sends JSON requests as form-encoded HTTP POSTs through one HTTP client held in static fields, so
 * every instance shares it. The static initializer builds that client with a pooled thread-safe
 * connection manager, http and https schemes, the timeouts and a cookie store. send hands the
 * request object to doPost, which wraps the whole JSON in a single "message" form field and runs
 * it with the shared context; send returns the raw response. Each timeout setter rebuilds the
 * client and context from scratch but reattaches the same cookie store, so cookies received
 * earlier survive a timeout change.
 */
package com.galvetia.hsmart.core.comm;

import org.apache.http.conn.ssl.SSLSocketFactory;
import com.galvetia.hsmart.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

/*
 * 이 클래스는 Http통신을 하기 위한 클래스 
 */
public class HttpService implements ICommService {
	

	/**
	 * Log tag from this instance's toString, so it is per instance even though all client state is
	 * static.
	 */
	private final String			TAG = toString();
	private static final String		JSESSIONID_PREFIX = "JSESSIONID=";
	private static final String		COOKIE_HEADER = "Cookie";
	private static final String		JSESSIONID = "JSESSIONID";
	private static final String		COOKIE = "cookie::";
	private static final String		REQUEST_HEADER = "requestHeader::";
	private static final String		DOMAIN = "domain::";
	private static final String		COOKIE_NAME = "CookieName::";
	private static final String		UTF_8 = "UTF-8";
	private static final String		VALUE = "value::";
	private static final String		RESPONSE_HEADER = "responseHeader::";
	/**
	 * Static and shared by every HttpService; the cookie store is created once in the static block
	 * and is the same object that the client and every rebuilt context use.
	 */
	private static HttpContext		localContext = null;
	private static CookieStore		cookieStore = null;
	private static final String		REQUEST_URL = "requestURL";
	private static final String		MESSAGE = "message";
	/**
	 * Replaced by each timeout setter; a request already inside execute keeps the client reference
	 * it started with.
	 */
	private static HttpClient		httpclient;
	private static int				MAX_TOTAL_CONNECTIONS = 10;					// 사용할 최대 connection의 수
	/**
	 * Values are milliseconds as passed to HttpConnectionParams; the setters overwrite them for
	 * all instances, and the getters read them back.
	 */
	private static int				CONNECTION_TIMEOUT = 15000;					// Connection TimeOut
	private static int				SOCKET_TIMEOUT = 60000;					// read timeOut
	private static int				HTTP_PORT = 80;								// HTTP 기본 PORT
	
	/*
	 * Http 통신에 사용할 client를 생성 한다.
	 */
	static {
		// HTTP 프로토콜에 대한 설정.
		HttpParams params = new BasicHttpParams();
		// HTTP/1.1, UTF-8 as the default content charset, and no Expect: 100-continue handshake,
		// so the body is sent with the headers instead of waiting for a 100 response.
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, UTF_8);
		HttpProtocolParams.setUseExpectContinue(params, false);
		// Pool caps: at most 10 connections overall and 5 per route (scheme, host and port), so
		// two hosts together can use all 10.
		ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(5);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Plain sockets on port 80 serve http URLs and the SSL socket factory on 443 serves https
		// URLs; a URL with any other scheme has no registered scheme and fails at execute.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), HTTP_PORT));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),443));
		// The thread-safe manager lets several threads run requests on the one shared client at
		// the same time.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		cookieStore = new BasicCookieStore();
		
		// This context is passed to every execute call in doPost, so cookies set by responses land
		// in the store and are sent on later matching requests.
		localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

		httpclient = new DefaultHttpClient(cm, params);
		// DefaultConnectionKeepAliveStrategy returns -1 when the response's Keep-Alive header
		// gives no timeout; that case becomes 5000, so an idle pooled connection is reused for at
		// most 5 seconds instead of indefinitely.
		ConnectionKeepAliveStrategy connKeepAlive = new DefaultConnectionKeepAliveStrategy() {
			@Override
			public final long getKeepAliveDuration(HttpResponse response, HttpContext context) {
				long keepAlive = super.getKeepAliveDuration(response,context);
				if (keepAlive == -1) {
					keepAlive = 5000;
				}
				return keepAlive;
			}
		};
		((AbstractHttpClient)httpclient).setKeepAliveStrategy(connKeepAlive);
		((AbstractHttpClient)httpclient).setCookieStore(cookieStore);
	}

	/**
	 * 작업 설명 : 이 메소드는 Http통신을 처리 한다. 
	 * @param reqObj, reqObj type은 JSONObject
	 * @return 응답 메세지 
	 */
	@Override
	public Object send(Object reqObj) throws Exception {
		// The request is cast to JSONObject, so any other type fails with ClassCastException,
		// which is printed and rethrown like any other failure.
		try {
			JSONObject job = (JSONObject)reqObj;
			
			// The URL and request headers are logged only while LogLevel is below DEBUG, and cookies
			// and response headers only while it is below FILTER.
			if(Logger.LogLevel<Logger.DEBUG){
				Logger.d(TAG, REQUEST_URL+"::"+job.getString(REQUEST_URL));
			}
			// The JSON must hold a requestURL string; getString throws JSONException when it is
			// missing, before any request is made.
			HttpResponse response = doPost(job.getString(REQUEST_URL), job);

			// Iterating the headers only feeds logging; the response is returned with its entity
			// unread, so the caller must consume it for the connection to go back to the pool.
			HeaderIterator iterate = response.headerIterator(); 
			while(iterate.hasNext()){
				Header header = iterate.nextHeader();
				if(Logger.LogLevel<Logger.FILTER){
					Logger.d(TAG, RESPONSE_HEADER+header.getName());
					Logger.d(TAG, VALUE+header.getValue());
				}
			}
			return response;
		} catch (Exception e) {
			// The stack trace is printed and the same exception rethrown, so callers still see the
			// original failure type.
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 작업 설명 : 플랫폼 Api를 호출하여 응답을 받을 때 사용하는 메소드 
	 * @param url ,job
	 * @return
	 */
	public HttpResponse doPost(String url, JSONObject job ) throws Exception{
		// The url is used as given; the JSON is not the body itself but the value of one form
		// field.
		HttpPost httppost = new HttpPost(url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		// The whole JSON text, requestURL included, becomes the field value, so the body reads
		// message= followed by the URL-encoded JSON.
		nameValuePairs.add(new BasicNameValuePair(MESSAGE, job.toString()));
		Logger.d(TAG, "nameValuePairs added::");

		// Form entity of type application/x-www-form-urlencoded; non-ASCII characters in the JSON
		// are percent-encoded from their UTF-8 bytes.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, UTF_8);

        System.gc();
		
		httppost.setEntity(entity);
		
		if(Logger.LogLevel < Logger.FILTER) {
			// Reads the store attached to the current client, the same store the context holds, so
			// this lists the cookies that may be sent if their domain and path match.
			List<Cookie> cookie = ((AbstractHttpClient)httpclient).getCookieStore().getCookies();
			Logger.d(TAG, "cookieSize::"+cookie.size());
			for(int j = 0; j < cookie.size(); j++){
				Logger.d(TAG, COOKIE+cookie.get(j));
				Logger.d(TAG, COOKIE_NAME+cookie.get(j).getName());
				Logger.d(TAG, VALUE+cookie.get(j).getValue());
				Logger.d(TAG, DOMAIN+cookie.get(j).getDomain());
			}
		}
		
		// Headers the client adds during execute, such as Content-Type from the entity and Cookie,
		// are not yet on the request, so they are not logged here.
		HeaderIterator iterate = httppost.headerIterator(); 
		while(iterate.hasNext()){
			Header header = iterate.nextHeader();
			if(Logger.LogLevel<Logger.DEBUG){
				Logger.d(TAG, REQUEST_HEADER+header.getName());
				Logger.d(TAG, VALUE+header.getValue());
			}
		}
		// Runs with the shared context so its cookie store is consulted and updated; a connect or
		// read timeout surfaces as an exception from this call.
		return httpclient.execute(httppost, localContext);
	}

	/**
	 * 작업 설명 : 응답 메세지로 받은 cookie 정보를 반환 하는 메소드
	 * @return 현재 Http Client에 저장되어 있는 cookie 정보 
	 */
	@Override
	public List getCookie() throws Exception{
		// After any timeout change this is still the store created in the static block, because
		// every rebuild reattaches it.
		List<Cookie> cookie = ((AbstractHttpClient)httpclient).getCookieStore().getCookies();
		Logger.d(TAG,"cookieSize::"+cookie.size());
		for(int j = 0; j < cookie.size(); j++){
			if(cookie.get(j).getName().equals(JSESSIONID)){
				String sessionCookie = JSESSIONID_PREFIX + cookie.get(j).getValue();
			}
		}
		return cookie;
	}

	/**
	 * 작업 설명 : socket connect time재설정.
	 * @param  setValue, 설정할 connect time out
	 * @return  설정 된 connect time out
	 */
	@Override
	public int setConnectTimeOut(int setValue) {
		// Only positive values are applied; zero or a negative value leaves the client untouched
		// and returns the current timeout, e.g. setConnectTimeOut(0) returns 15000 when nothing
		// was changed before.
		if(setValue > 0){
			CONNECTION_TIMEOUT = setValue;
			// Rebuilds params, schemes, pool, context and client the same way the static block
			// does, with the new connect timeout and the current read timeout.
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, UTF_8);
			HttpProtocolParams.setUseExpectContinue(params, false);
			ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
			ConnPerRouteBean connPerRoute = new ConnPerRouteBean(5);
			ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), HTTP_PORT));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),443));
			ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
			// A new context is built but given the existing cookie store, so cookies are kept
			// across the rebuild.
			localContext = new BasicHttpContext();
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

			httpclient = new DefaultHttpClient(cm, params);
			// Same keep-alive rule as the static block: no Keep-Alive timeout from the server
			// becomes 5000 ms.
			ConnectionKeepAliveStrategy connKeepAlive = new DefaultConnectionKeepAliveStrategy() {
				@Override
				public final long getKeepAliveDuration(HttpResponse response, HttpContext context) {
					long keepAlive = super.getKeepAliveDuration(response,context);
					if (keepAlive == -1) {
						keepAlive = 5000;
					}
					return keepAlive;
				}
			};
			((AbstractHttpClient)httpclient).setKeepAliveStrategy(connKeepAlive);
			((AbstractHttpClient)httpclient).setCookieStore(cookieStore);
		}
		// Logs the stored value next to the requested one; they differ when the requested value
		// was not positive.
		Logger.d(TAG, "setConnectTimeOut : "+CONNECTION_TIMEOUT+"  "+setValue);
		return CONNECTION_TIMEOUT;
	}

	/**
	 * 작업 설명 : socket so time재설정.
	 * @param  setValue, 설정할 so time out
	 * @return 설정 된 so time out
	 */
	@Override
	public int setReadTimeOut(int setValue) {
		// Same rule as setConnectTimeOut for the read timeout, e.g. setReadTimeOut(30000) makes
		// getSoTimeout() return 30000 while getConnectionTimeout() is unchanged.
		if(setValue > 0){
			SOCKET_TIMEOUT = setValue;
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, UTF_8);
			HttpProtocolParams.setUseExpectContinue(params, false);
			ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
			ConnPerRouteBean connPerRoute = new ConnPerRouteBean(5);
			ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), HTTP_PORT));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),443));
			ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
			localContext = new BasicHttpContext();
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

			httpclient = new DefaultHttpClient(cm, params);
			ConnectionKeepAliveStrategy connKeepAlive = new DefaultConnectionKeepAliveStrategy() {
				@Override
				public final long getKeepAliveDuration(HttpResponse response, HttpContext context) {
					long keepAlive = super.getKeepAliveDuration(response,context);
					if (keepAlive == -1) {
						keepAlive = 5000;
					}
					return keepAlive;
				}
			};
			((AbstractHttpClient)httpclient).setKeepAliveStrategy(connKeepAlive);
			((AbstractHttpClient)httpclient).setCookieStore(cookieStore);
		}
		Logger.d(TAG, "setReadTimeOut : "+SOCKET_TIMEOUT+"  "+setValue);
		return SOCKET_TIMEOUT;
	}
	@Override
	public boolean setTimeOut(int connectTimeOut, int readTimeOut) {
		// Unlike the single setters, both values are stored as given and the client is always
		// rebuilt; for HttpConnectionParams a value of 0 means no timeout.
		SOCKET_TIMEOUT = readTimeOut;
		CONNECTION_TIMEOUT = connectTimeOut;
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, UTF_8);
		HttpProtocolParams.setUseExpectContinue(params, false);
		ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(5);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), HTTP_PORT));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),443));
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

		httpclient = new DefaultHttpClient(cm, params);
		ConnectionKeepAliveStrategy connKeepAlive = new DefaultConnectionKeepAliveStrategy() {
			@Override
			public final long getKeepAliveDuration(HttpResponse response, HttpContext context) {
				long keepAlive = super.getKeepAliveDuration(response,context);
				if (keepAlive == -1) {
					keepAlive = 5000;
				}
				return keepAlive;
			}
		};
		((AbstractHttpClient)httpclient).setKeepAliveStrategy(connKeepAlive);
		((AbstractHttpClient)httpclient).setCookieStore(cookieStore);
		// The result is always true; a failure while building the client would throw rather than
		// return false.
		return true;
	}
	@Override
	public int getConnectionTimeout() {
		// Returns the stored static field rather than reading the client's params, so it reflects
		// the latest setter that stored a value.
		return CONNECTION_TIMEOUT;
	}
	@Override
	public int getSoTimeout() {
		return SOCKET_TIMEOUT;
	}
}
