// Stand-in for android.net.http.AndroidHttpClient (removed from the Android platform jar):
// the few members ApiClient uses, handing the work to Apache HttpClient 4.5.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/**
 * HTTP client with a fixed user agent and 60 second timeouts.
 *
 * <p>Timeouts set later through {@link #getParams()} (CONNECTION_TIMEOUT, SO_TIMEOUT) apply to
 * the following requests.</p>
 */
public final class AndroidHttpClient {
	private static final int TIMEOUT = 60 * 1000;

	private final CloseableHttpClient client;
	private final HttpParams params = new BasicHttpParams();

	private AndroidHttpClient(CloseableHttpClient client) {
		this.client = client;
		params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);
		params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
	}

	/**
	 * Creates a client.
	 *
	 * @param userAgent value of the User-Agent header sent with every request.
	 * @return the client; close it when done.
	 */
	public static AndroidHttpClient newInstance(String userAgent) {
		RegistryBuilder<ConnectionSocketFactory> sockets = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory());
		try {
			sockets.register("https", SSLConnectionSocketFactory.getSocketFactory());
		}
		catch (LinkageError e) {
			// android-all's legacy org.apache.http.conn.ssl classes may shadow HttpClient's: plain HTTP only.
		}
		CloseableHttpClient client = HttpClients.custom()
				.setUserAgent(userAgent)
				.setConnectionManager(new PoolingHttpClientConnectionManager(sockets.build()))
				.build();
		return new AndroidHttpClient(client);
	}

	public HttpParams getParams() {
		return params;
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		HttpClientContext context = HttpClientContext.create();
		context.setRequestConfig(RequestConfig.custom()
				.setConnectTimeout(params.getIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT))
				.setSocketTimeout(params.getIntParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT))
				.build());
		return client.execute(request, context);
	}

	public void close() {
		try {
			client.close();
		}
		catch (IOException e) {
		}
	}
}
