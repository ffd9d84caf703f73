/*
 * Sends HTTP requests through Apache HttpClient, either directly or through a fixed HTTP proxy on
 * port 80 when the cmwap flag is set. connectToURL issues a GET and returns the response body as a
 * string. connectPostToURL gzips its argument with getData and passes the bytes to post, which
 * sends them as the POST body. Both request paths read the instance's cmwap flag, so setCmwap has
 * to be called before a request for that request to take the proxy route.
 */
package com.vallavex.qiye.tools;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * URL链接类.
 */
public class AppURLConnection {

	/**
	 * 日志标记常量.
	 */
	private static final String URL_CONNECTION = "AppURLConnection";
	/**
	 * 是否是CMWAP.
	 */
	private boolean isCmwap = false;

	public boolean isCmwap() {
		return isCmwap;
	}

	public void setCmwap(boolean isCmwap) {
		this.isCmwap = isCmwap;
	}

	/**
	 * @param url
	 * @param argument
	 * @return String.
	 */
	public String connectToURL(String url, String argument) {
		String httpResponse = null;
		if (!isCmwap()) {//WIFI等网络的Http请求
			try {
				// The current time in milliseconds is added as the at parameter, so repeated calls
				// produce different URLs. Spaces become %20 because HttpGet's string constructor
				// rejects raw spaces.
				String requestURL = (url + argument + "&at=" + System.currentTimeMillis()).replaceAll(" ", "%20");
				HttpGet http = new HttpGet(requestURL);
				HttpParams httpParameters = new BasicHttpParams();
				// 10000 ms for both connecting and reading, so a stalled server ends in an
				// exception, and the method returns null after about ten seconds.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpResponse response = client.execute(http);
				HttpEntity entity = response.getEntity();
				// Reads the whole body into memory as a string.
				httpResponse = EntityUtils.toString(entity);
			} catch (Exception e) {
			}
		}
		else {//CMWAP的Http请求
			try {
				// In this branch the time parameter is never added, and spaces are encoded only
				// when the URL matches the app host prefix below.
				String requestURL = url + argument;
				HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
				HttpHost target = null;
				// For app-server URLs the host part is stripped, so the request line carries only
				// the path and query, and the host is given separately as the target. Otherwise
				// target stays null and HttpClient takes the host from the absolute URL.
				if (requestURL.startsWith("http://app")) {
					target = new HttpHost("appserver.example", 80, "http");
					requestURL = requestURL.replaceAll(" ", "%20").replaceFirst("http://appserver.example", "");
				}
				HttpGet http = new HttpGet(requestURL);
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
				HttpClient client = new DefaultHttpClient(httpParameters);
				// Setting the default proxy on the client's parameters sends execute through the
				// proxy, whichever target is given.
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				HttpResponse response = client.execute(target, http);
				HttpEntity entity = response.getEntity();
				httpResponse = EntityUtils.toString(entity);
			} catch (Exception e) {
			}
		}
		// Null when any step throws, including timeouts and malformed URLs.
		return httpResponse;
	}
	
	/**
	 * @param url
	 * @param argument
	 * @return String.
	 */	
	public String connectPostToURL(String url, String argument) {
		// The boolean from post is not used, and the caller gets an empty string.
		post(getData(argument), url);
		return "";
	}

	/**
	 * 将参数压缩.
	 * 
	 * @param argument
	 */
	public byte[] getData(String argument) {
		// Layers, from outside in: gzip, buffer, data stream, in-memory byte array.
		ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(arrayOutputStream);
		GZIPOutputStream zos = null;
		try {
			zos = new GZIPOutputStream(new BufferedOutputStream(dataOutputStream));
			// getBytes uses the platform default charset.
			zos.write(argument.getBytes());
		} catch (Exception e) {
		} finally {
			if (zos != null) {
				try {
					// Closing writes the gzip trailer and flushes the buffer down to the byte
					// array. Without it the returned bytes would be incomplete.
					zos.close();
				} catch (IOException e) {
				}
			}
		}

		// If writing failed, this holds only what reached the array before the failure, possibly
		// nothing.
		return arrayOutputStream.toByteArray();
	}

	/**
	 * Post方式请求.
	 * @param data
	 * @param url
	 */
	public boolean post(byte[] data, String url) {
		ByteArrayEntity arrayEntity = new ByteArrayEntity(data);
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(arrayEntity);
		httpPost.setHeader("Accept-Encoding", "gzip");
		DefaultHttpClient client = new DefaultHttpClient();
		if (isCmwap) {
			String requestURL = url;
			HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
			HttpHost target = null;
			if (requestURL.startsWith("http://app")) {
				target = new HttpHost("appserver.example", 80, "http");
				requestURL = requestURL.replaceAll(" ", "%20").replaceFirst("http://appserver.example", "");
			}
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			try {
				// The status code is read but not kept, and any exception is ignored, so both
				// routes continue to the connection shutdown.
				client.execute(target, httpPost).getStatusLine().getStatusCode();
			} catch (Exception e) {
			}
		}
		else {
			try {
				client.execute(httpPost).getStatusLine().getStatusCode();
			} catch (Exception e) {
			}
		}
		// 释放连接（连同未读的响应）
		client.getConnectionManager().shutdown();
		return false;
	}

}
