/*
 * Stand-in for Android's legacy android.net.http.AndroidHttpClient, which android-all 15 lacks.
 * It hands every call on to httpclient's DefaultHttpClient.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {
	private final DefaultHttpClient delegate = new DefaultHttpClient();

	private AndroidHttpClient(String userAgent) {
		if (userAgent != null) {
			HttpProtocolParams.setUserAgent(delegate.getParams(), userAgent);
		}
	}

	/**
	 * Unlike Android's AndroidHttpClient, this stub sets only the user agent, with no connection
	 * or socket timeouts.
	 */
	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpParams getParams() {
		return delegate.getParams();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	public void close() {
		delegate.getConnectionManager().shutdown();
	}
}
