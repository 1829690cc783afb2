/*
 * Replacement of the app's backend for local runs and tests. The app posts forms to its hosts over
 * HTTPS with HttpURLConnection; pointed at this server as its proxy (-Dhttps.proxyHost=127.0.0.1
 * -Dhttps.proxyPort=<port>, and the same for http), a CONNECT is tunnelled to an HTTPS server here
 * that holds a self-signed certificate for the app's hosts (made with the JDK's keytool at start;
 * the app's JVM trusts it through tls() or javax.net.ssl.trustStore), and a plain HTTP request
 * (images) goes to an HTTP server here with its full URL. Both answer by the path
 * (/index/getBanner/, /my/getLogin/, ...; the host does not matter). It parses the url-encoded
 * UTF-8 form (multipart for uploads), hands it to Api and writes the JSON answer. It also serves the
 * upgrade APK, uploaded images and plain placeholder images. Loopback only.
 * Standalone: java -cp <classes>:<gson.jar> backend.Backend <port>
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Backend {
	private static final Gson GSON = new Gson();
	private static final String HOSTS = "dns:api.travel-app.example,dns:api.travel-booking.example,dns:api.hotel-app.example";
	private static final String PASSWORD = "backend";
	private final HttpServer server;
	private final HttpsServer secure;
	private final ServerSocket proxy;
	private final Path keyStore;
	private final SSLContext tls;
	private final Api api;

	private Backend(int port) throws IOException, GeneralSecurityException, InterruptedException {
		api = new Api(Catalogue.load(System.getProperty("backend.catalogue", "stubs/backend/catalogue.json")));
		ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "backend");
			thread.setDaemon(true);
			return thread;
		});
		keyStore = Files.createTempDirectory("backend").resolve("backend.p12");
		Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-keystore", keyStore.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-alias", "backend", "-keyalg", "EC",
				"-dname", "CN=backend", "-ext", "SAN=" + HOSTS).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (keytool.waitFor() != 0) throw new IOException("keytool failed");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keyStore)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD.toCharArray());
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls));
		for (HttpServer each : new HttpServer[] { server, secure }) {
			each.createContext("/", this::handle);
			each.setExecutor(executor);
			each.start();
		}
		proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		executor.execute(() -> {
			while (true) {
				try {
					Socket client = proxy.accept();
					executor.execute(() -> relay(client, executor));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	/** One proxy connection: a CONNECT is tunnelled to the HTTPS server, any other request goes to the HTTP server as it came. */
	private void relay(Socket client, ExecutorService executor) {
		try (client) {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for (int b; !head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n") && (b = in.read()) >= 0; ) {
				head.write(b);
			}
			boolean connect = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
			try (Socket target = new Socket(InetAddress.getLoopbackAddress(), (connect ? secure : server).getAddress().getPort())) {
				if (connect) {
					client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				} else {
					target.getOutputStream().write(head.toByteArray());
				}
				executor.execute(() -> {
					try {
						in.transferTo(target.getOutputStream());
						target.shutdownOutput();
					} catch (IOException e) {
						// the other direction ends the connection
					}
				});
				target.getInputStream().transferTo(client.getOutputStream());
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	/** Starts the server on a free loopback port. */
	public static Backend start() throws IOException, GeneralSecurityException, InterruptedException {
		return new Backend(0);
	}

	/** The proxy port, for both http and https. */
	public int port() {
		return proxy.getLocalPort();
	}

	/** A TLS context that trusts this server's certificate, for the app's HttpsURLConnection. */
	public SSLContext tls() {
		return tls;
	}

	/** The last verify code issued for tel and not yet used (the real backend sends it by SMS). */
	public String lastCode(String tel) {
		synchronized (api) {
			return api.codes.get(tel);
		}
	}

	public static void main(String[] args) throws Exception {
		Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[backend] listening on 127.0.0.1:" + backend.port() + "; use it as the app's proxy for http and https, and trust its certificate: "
				+ "-Djavax.net.ssl.trustStore=" + backend.keyStore + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
			String path = uri.getPath();
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (exchange.getRequestMethod().equals("GET")) {
				byte[] file;
				synchronized (api) {
					file = api.file(path);
				}
				String type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : path.endsWith(".png") ? "image/png" : "image/jpeg";
				send(exchange, file == null ? 404 : 200, type, file == null ? new byte[0] : file);
				return;
			}
			Api.Req req = new Api.Req(host);
			form(uri.getRawQuery(), req.form);
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				multipart(body, contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), req);
			} else {
				form(new String(body, StandardCharsets.UTF_8), req.form);
			}
			System.out.println("[backend] " + path);
			Object answer;
			synchronized (api) {
				answer = api.call(path.endsWith("/") ? path.substring(0, path.length() - 1) : path, req);
			}
			if (answer instanceof String) {
				send(exchange, 200, "text/plain; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, answer == null ? 404 : 200, "application/json; charset=utf-8",
						GSON.toJson(answer == null ? Api.fail("接口不存在") : answer).getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void form(String text, Map<String, String> form) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Text parts go to the form, file parts (with a filename) to the files. */
	private static void multipart(byte[] body, String boundary, Api.Req req) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
			if (next < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attribute(head, "name"), filename = attribute(head, "filename");
			if (filename != null) {
				req.files.put(name, content);
				req.fileNames.put(name, filename);
			} else if (name != null) {
				req.form.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attribute(String head, String key) {
		Matcher matcher = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
