/*
 * Performs one blocking HTTP GET and returns the body as UTF-8 text, or null on a non-200 status,
 * an exception or cancellation. On a non-Wi-Fi link whose preferred APN is a WAP name, the request
 * goes through a fixed proxy and is sent once more if the reply is WML. fetch checks the cancelled
 * flag before and after each network step, and gzip bodies are unwrapped before reading.
 */
package com.normelor.beijingair.task;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Http fetcher
 */
public final class HttpFetcher {

	/**
	 * volatile so that a cancel from another thread is seen by a fetch running on the worker
	 * thread.
	 */
	private volatile boolean cancelled = false;

	/**
	 * True only when the active network is not Wi-Fi and the trimmed preferred APN equals one of
	 * three WAP names, ignoring case. No network, a refused or null query, an empty cursor or a
	 * null apn all give false.
	 */
	private static boolean isWapNetwork(Context context) {
		ConnectivityManager connService = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connService.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI) {
			Cursor cursor;
			try {
				// Current platforms refuse this table to apps with a SecurityException.
				cursor = context.getContentResolver().query(
						Uri.parse("content://telephony/carriers/preferapn"), 
						new String[]{"apn"},
						"current=1",
						null,
						null);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			if (cursor == null) {
				return false;
			}
			try {
				if (cursor.moveToFirst()) {
					String apn = cursor.getString(0);
					if (apn != null) {
						if (apn.trim().equalsIgnoreCase("cmwap") 
								|| apn.trim().equalsIgnoreCase("3gwap") 
								|| apn.trim().equalsIgnoreCase("uniwap"))  {
							return true;
						} else {
							return false;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path once a cursor came back, including the returns above.
				cursor.close();	
			}
		}	
		return false;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; any throwable gives null, which fetch then
	 * fails to decode, so fetch returns null.
	 */
	private static byte[] readStream(InputStream is, int byteCount) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			int length = 0;
			while (-1 != (length = is.read(buffer))) {
				baos.write(buffer, 0, length);
			}
			return baos.toByteArray();
		} catch (Throwable t) {
			return null;
		} finally {
			baos.close();
		}
	}

	/**
	 * Fetch data
	 */
	public final String fetch(Context context, String url, String query) {
		if (cancelled) return null;
		String responseData = null;
		DefaultHttpClient httpClient = null;
		try {
			HttpParams params = new BasicHttpParams();
			// Both timeouts are 30000 ms, that is 30 seconds; these params go to the client built
			// in the direct branch.
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 30000);
			HttpResponse response = null;
			if (isWapNetwork(context)) {
				//如果是wap接入且经过一次请求站点返回的数据为WAP,则使用代理再次请求
				httpClient = new DefaultHttpClient();
				String host = url.replace("http://", "");
				host = host.substring(0, host.indexOf("/"));
				HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
				HttpHost targetHost = new HttpHost(host, 80, "http");
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				//Get请求
				HttpGet httpGet = new HttpGet(url + query);
				if (cancelled) return null;
				response = httpClient.execute(targetHost, httpGet);
				if (cancelled) return null;
				//如果是WAP则再次请求
				if (response.getEntity().getContentType().getValue().startsWith("text/vnd.wap.wml")) {
					// The first client is shut down before it is replaced, because the finally
					// block only reaches the last one.
					httpClient.getConnectionManager().shutdown();
					httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
					//Get请求(如果为cmwap再次请求)
					HttpGet retryGet = new HttpGet(url + query);
					if (cancelled) return null;
					response = httpClient.execute(targetHost, retryGet);
					if (cancelled) return null;
				}
			} else {
				//Get请求
				httpClient = new DefaultHttpClient(params);
				HttpGet httpGet = new HttpGet(url + query);
				if (cancelled) return null;
				response = httpClient.execute(httpGet);
				if (cancelled) return null;
			}
			if (cancelled) return null;
			// Any status other than 200 leaves responseData null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream instream = response.getEntity().getContent();
				Header contentEncoding = response.getEntity().getContentEncoding();
				// The check is a lowercase substring match, so values such as "x-gzip" are also
				// unwrapped.
				if (contentEncoding != null && contentEncoding.getValue().toLowerCase().indexOf("gzip") != -1) {
					instream = new GZIPInputStream(instream);
				}
				byte[] data = readStream(instream, 0);
				instream.close();
				if (cancelled) return null;
				// Bytes are decoded as UTF-8 whatever charset the response names.
				responseData = new String(data, "utf-8");
			}
		} catch (Exception e) { 
			e.printStackTrace(); 
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return responseData;
	}

	/**
	 * Nothing clears the flag, so this instance refuses all later fetches.
	 */
	public final void cancel() {
		this.cancelled = true;
	}

	public final boolean isCancelled() {
		return cancelled;
	}
}
