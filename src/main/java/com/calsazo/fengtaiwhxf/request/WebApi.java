/*
 * Sends one prepared HTTP request on a background thread with an AsyncTask and reports back to a
 * WebApiListener on the main thread. doInBackground repeats sendAPI until it returns anything
 * other than the marker "IO_ERROR" or the attempts run out. onPostExecute turns the marker into
 * onFailed and hands any other text to onFinished together with the request. The listener is read
 * only when the task ends, so with none set by then the result is dropped.
 */
package com.calsazo.fengtaiwhxf.request;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public class WebApi {
	/**
	 * Counts attempts, not extra retries. Three failing sends each sleep 1000 ms afterwards, so
	 * about 3 s of waiting in all, plus any time spent connecting.
	 */
	private int retryCount = 3;
	private int retryInterval = 1000;
	/**
	 * Used as the connection timeout in milliseconds for each attempt, not as a limit on the whole
	 * loop.
	 */
	private int retryTimeout = 3000;
	private HttpRequestBase request = null;

	public interface WebApiListener {
		public void onFinished(HttpRequestBase request, String json);
		public void onFailed(Exception e);
	}

	private WebApiListener webApiListener = null;

	public WebApi(HttpRequestBase request) {
		this.request = request;
	}

	public void setWebApiListener(WebApiListener webApiListener) {
		this.webApiListener = webApiListener;
	}

	public void execute() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = "IO_ERROR";
				for (int i = 0; i < retryCount; i++) {
					try {
						result = sendAPI();
					} catch (Exception e) {
						e.printStackTrace();
						result = "IO_ERROR";
					}
					// Lines from sendAPI each end in "\n", so a real body never equals the bare
					// marker. An empty body becomes "" and counts as a success.
					if (result.equals("IO_ERROR")) {
						try {
							Thread.sleep(retryInterval);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						break;
					}
				}
				return result;
			}

			protected String sendAPI() {
				// send http
				AndroidHttpClient client = AndroidHttpClient.newInstance(System.getProperty("http.agent"));

				try {
					HttpParams httpParameters = client.getParams();
					httpParameters.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, retryTimeout);
					HttpResponse response = client.execute(request);
					InputStreamReader inisr = new InputStreamReader(response.getEntity().getContent());
					BufferedReader bfr = new BufferedReader(inisr);
					String readLine;
					StringBuilder data = new StringBuilder();
					while ((readLine = bfr.readLine()) != null) {
						data.append(readLine + "\n");
					}
					client.close();
					return data.toString();
				} catch (IOException e) {
					e.printStackTrace();
					client.close();
					return "IO_ERROR";
				}
			}

			@Override
			protected void onPostExecute(String result) {
				if (webApiListener != null) {
					if (result == null) {
						webApiListener.onFailed(new Exception("NULL_ERROR"));
					} else if (result.equals("IO_ERROR")) {
						webApiListener.onFailed(new Exception("IO_ERROR"));
					} else {
						webApiListener.onFinished(request, result);
					}
				}
			}

		}.execute();
	}

	private static String convertToUnicode(String input) {
		StringBuilder newString = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			newString.append(String.format("\\u%04X", Character.codePointAt(input, i)));
		}
		return newString.toString();
	}
	
	private static String convertToOriginal(String input) {
		String sArray[] = input.split("\\\\u");
		int[] codePointArray = new int[sArray.length - 1];
		for (int i = 0; i < codePointArray.length; i++) {
			codePointArray[i] = Integer.parseInt(sArray[i + 1], 16);
		}
		return new String(codePointArray, 0, codePointArray.length);
	}
}
