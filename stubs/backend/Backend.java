/*
 * Replacement of the app's backend for local runs and tests. The app posts forms to its hosts with
 * HttpURLConnection; pointed at this server as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>), every request arrives here with the full URL, and this server answers
 * by the path (/index/getBanner/, /my/getLogin/, ...; the host does not matter). It parses the
 * url-encoded UTF-8 form (multipart for uploads), hands it to Api and writes the JSON answer. It
 * also serves the upgrade APK, uploaded images and plain placeholder images. Loopback only.
 * Standalone: java -cp <classes>:<gson.jar> backend.Backend <port>
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
	private static final Gson GSON = new Gson();
	private final HttpServer server;
	private final Api api;

	private Backend(int port) throws IOException {
		api = new Api(Catalogue.load(System.getProperty("backend.catalogue", "stubs/backend/catalogue.json")));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "backend");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
	}

	/** Starts the server on a free loopback port. */
	public static Backend start() throws IOException {
		return new Backend(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The last verify code issued for tel and not yet used (the real backend sends it by SMS). */
	public String lastCode(String tel) {
		synchronized (api) {
			return api.codes.get(tel);
		}
	}

	public static void main(String[] args) throws IOException {
		Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[backend] listening on 127.0.0.1:" + backend.port() + "; use it as the app's HTTP proxy");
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
