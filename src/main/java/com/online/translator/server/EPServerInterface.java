package com.online.translator.server;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.online.translator.common.server.EPServerParameter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class EPServerInterface {

	private static interface ResponseHandler{
		public void onResponseAvailable(String serverResponse);
	}
	
	
	private EPServerInterface() {
		/*private constructor to prevent instantiation of this class*/
	}

	private static void sendBroadcast(Context context,
			String serverPath, String actionName,
			String serverResponse) {
		Intent intent = new Intent(EPServer.ACTION_SERVER_RESPONSE_AVAILABLE);
		intent.putExtra(EPServer.EXTRA_SERVER_PATH, serverPath);
		intent.putExtra(EPServer.EXTRA_SERVER_ACTION_NAME, actionName);
		intent.putExtra(EPServer.EXTRA_SERVER_RESPONSE, serverResponse);
		// Local broadcasts stay inside this app's process.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

	}

	/**
	 * This method should be called only async-ly. Otherwise a NetworkOnMainThread exception is thrown.
	 * This can be called only from async thread like AsyncTask or IntentService
	 * 
	 * @param serverPath
	 *            pass the complete fully formed server url.
	 * @return the body of the response.
	 * @throws IOException 
	 * @throws MalformedURLException 
	 * */
	public static String doSync(String serverPath) throws MalformedURLException, IOException {
		URL url = new URL(serverPath);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		StringBuilder buffer = new StringBuilder();
		try {
			connection.setDoOutput(true);
			connection.connect();
			// getInputStream throws IOException for HTTP error statuses, so those reach the caller
			// as failures.
			InputStream is = connection.getInputStream();
			// No charset is given, so the platform default decodes the body. readLine drops line
			// breaks, so a reply "a\nb" comes back as "ab".
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			try {
				String line = null;
				while((line =reader.readLine())!=null){
					buffer.append(line);
				}
			} finally {
				reader.close();
				is.close();
			}
		} finally {
			// This runs even when reading fails, so the connection is released on every path.
			connection.disconnect();
		}
		return buffer.toString();
	}

	/**
	 * 
	 * @param serverPath
	 *            pass the complete fully formed server url.
	 * @param handler
	 *            is called with the server response(or null if the network call
	 *            didn't happen due to exception) when the server response
	 *            arrives. This call happens on the background thread. If the
	 *            request fails, the handler is invoked with null.
	 * 
	 * */
	public static void doAsync(final String serverPath,
			final ResponseHandler handler) {
		// The handler runs on the AsyncTask worker thread, not the UI thread. Any exception in the
		// try, including one thrown by the handler, ends in a call with null.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					String serverResponse = doSync(serverPath);
					handler.onResponseAvailable(serverResponse);
				} catch (Exception e) {
					handler.onResponseAvailable(null);
				}
				return null;
			}

		}.execute();
	}

	/**
	 * This method returns a URL-encoded string to be appended in query string.
	 * 
	 * This method does NOT put a question mark at the beginning.
	 * 
	 * If no parameters are provided, empty string is returned. Skipped
	 * parameters are still counted.
	 * 
	 * @return the query string; never null.
	 * */
	private static String buildQuery(ArrayList<EPServerParameter> params) {
		String urlParams = "";
		if (params == null || params.size() == 0) {
			return urlParams;
		}
		int counter = 0;
		for (EPServerParameter param : params) {
			String name = param.getKey();
			String value = param.getValue();
			try {
				// Parameters with a null or empty name or value are left out; for example,
				// ("course", "") adds nothing.
				if (name != null && name.length() != 0 && value != null
						&& value.length() != 0) {
					try {
						urlParams += name + "=" + URLEncoder.encode(value, "UTF-8");
					} catch (UnsupportedEncodingException unsupportedEnc) {
						/* the parameter is left out */
					}
					// The counter includes skipped entries, so "&" follows a kept parameter only
					// while later entries exist. For example, [a="x y", b="2"] gives "a=x+y&b=2".
					counter++;
					if (counter < params.size()) {
						urlParams += "&";
					}
					continue;
				}
			} catch (NullPointerException nullPointer) {
				/* the parameter is left out */
			}
			counter++;

		}
		return urlParams;
	}

	/**
	 * If the serverPath is not a valid value from EPServer, the url returned
	 * is null.
	 * */
	public static String buildUrl(String serverPath, String actionName,
			ArrayList<EPServerParameter> params) {
		String url = null;
		/* For PHP server */
		if (EPServer.PHP_SERVER_PATH.equals(serverPath)) {
			// The "&" after the action is always added, so with no parameters the url ends in
			// "function=<action>&".
			url =  serverPath + "?function=" + actionName + "&";
			url += buildQuery(params);
			return url;
		}
		
		return url;
	}

	/**
	 * This method must be called only from non-ui threads because
	 * it may raise the NetworkOnMainThread exception.
	 * This method must be called from non-ui thread like AsyncTask or IntentService.
	 * This does a synchronous call to the php server and returns the server
	 * response to the caller. Network failures are thrown. This construction
	 * of the formal url is handled by this method
	 * 
	 * 
	 * This method is typically used from non-ui thread (like an AsyncTask or
	 * IntentService) in which the server response is expected in the same
	 * thread.
	 * 
	 * @throws IOException 
	 * */
	public static String callPHPActionSync(Context context, String actionName,
			ArrayList<EPServerParameter> params) throws IOException {

		String url = EPServer.PHP_SERVER_PATH + "?function=" + actionName + "&";
		url += buildQuery(params);
		
		return doSync(url);
	}

	/**
	 * Calls the PHP server action asynchronously and delivers the response as
	 * a local broadcast. The construction of the formal url is handled by
	 * this method.
	 * 
	 * This method will return fast because of the access to server is async.
	 * 
	 * This method is typically called from activity or an async task onPostexecute
	 * */
	public static void callPHPAction(final Context context,
			final String actionName, ArrayList<EPServerParameter> params) {
		

		String url = EPServer.PHP_SERVER_PATH + "?function=" + actionName + "&";
		url += buildQuery(params);
		doAsync(url, new ResponseHandler() {

			@Override
			public void onResponseAvailable(String serverResponse) {
				// With a null context the response is dropped and nothing is broadcast.
				if(context!=null){
					// Receivers tell replies apart by EXTRA_SERVER_ACTION_NAME. A failed request
					// broadcasts a null EXTRA_SERVER_RESPONSE.
					sendBroadcast(context, EPServer.PHP_SERVER_PATH, actionName,
							serverResponse);
				}
				
			}
		});
	}

	
}
