package proxy;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the phone platform's local web proxy, which is outside this app: the store page's
 * load_webview and call_js URLs get LocalExtIfcEnv.defaultProxyAddress, 127.0.0.1:5789, as their
 * host. It relays each request (method, path and query, headers, body) to the book server at its
 * target address and sends back the answer (status, headers, body), with no content of its own.
 */
public final class LocalProxy {
	/** The platform proxy's port, as in LocalExtIfcEnv.defaultProxyAddress. */
	public static final int PORT = 5789;

	private final HttpServer server;
	private final ExecutorService executor;
	private final String target;

	private LocalProxy(int port, String target) throws IOException {
		this.target = target;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "localproxy");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::relay);
		server.start();
	}

	/** Starts the proxy on this port of 127.0.0.1 (0: a free one), relaying to target ("host:port"). */
	public static LocalProxy start(int port, String target) throws IOException {
		return new LocalProxy(port, target);
	}

	/** "127.0.0.1:&lt;port&gt;". */
	public String host() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Runs the proxy by itself: the target "host:port", optional port (default 5789); prints its host. */
	public static void main(String[] args) throws Exception {
		LocalProxy p = new LocalProxy(args.length > 1 ? Integer.parseInt(args[1]) : PORT, args[0]);
		System.out.println(p.host() + " -> " + p.target);
		new CountDownLatch(1).await();
	}

	private void relay(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + target + ex.getRequestURI().getRawPath()
					+ (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery())).openConnection();
			c.setInstanceFollowRedirects(false);
			c.setRequestMethod(ex.getRequestMethod());
			// Host, Connection, Content-Length and the like are set by HttpURLConnection itself.
			for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
				for (String v : h.getValue()) {
					c.addRequestProperty(h.getKey(), v);
				}
			}
			if (body.length > 0) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(body);
				}
			}
			int status = c.getResponseCode();
			InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
			byte[] answer = in == null ? new byte[0] : in.readAllBytes();
			for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
				String name = h.getKey();
				if (name != null && !name.equalsIgnoreCase("Content-Length") && !name.equalsIgnoreCase("Transfer-Encoding")
						&& !name.equalsIgnoreCase("Connection")) {
					ex.getResponseHeaders().put(name, h.getValue());
				}
			}
			// A length of -1 sends no body (0 would mean chunked).
			ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(answer);
			}
		} catch (IOException e) {
			ex.sendResponseHeaders(502, -1);
			ex.close();
		}
	}
}
