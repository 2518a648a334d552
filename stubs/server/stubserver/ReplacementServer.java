// Replacement for the app's backend and the outside services it calls, for runs and tests: the index.php routes on
// api.example and the other *.example hosts, the newinfo page, the service pages, the /upload/ files, the Baidu ApiStore
// weather service and pm25.in's only_aqi.json. The app reaches it as an HTTP proxy, so each request line holds an
// absolute URL; the server tells the services apart by host and path. Seed data comes from data.json (system property
// stubserver.data); what the app sends is kept in memory while the server runs. Built on com.sun.net.httpserver.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every request passes through handle, which takes the host from the absolute URL or else the Host
 * header, merges query and body fields into one parameter map, and passes it to route. Route
 * chooses the service by host or path, and sends index.php calls to Backend by the r parameter.
 * Any exception becomes a 500 reply, and the exchange is always closed. Uploads sit in a temporary
 * directory that stop deletes, and lastSms locks on the shared Backend.
 */
public class ReplacementServer {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** One request: host, path, merged query/body parameters and the uploaded file parts. */
	static class Req {
		String host, path;
		final Map<String, String> p = new LinkedHashMap<>();
		final Map<String, Upload> files = new HashMap<>();
	}

	static class Upload {
		final String filename;
		final byte[] data;

		Upload(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Path uploadDir;
	private final Backend backend;
	private final Map<String, byte[]> pngs = new HashMap<>();

	private ReplacementServer(int port) throws IOException {
		if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
		Path data = Path.of(System.getProperty("stubserver.data", "stubs/server/data.json"));
		if (!Files.isRegularFile(data)) throw new IOException("data file not found: " + data.toAbsolutePath());
		uploadDir = Files.createTempDirectory("stubserver-upload");
		backend = new Backend(data, uploadDir);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts the server on 127.0.0.1; port 0 picks a free port. */
	public static ReplacementServer start(int port) throws IOException {
		return new ReplacementServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The last verification code that sendCode texted to phone: the stand-in for the phone's SMS inbox. */
	public String lastSms(String phone) {
		synchronized (backend) {
			return backend.sms.get(phone);
		}
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		try (var files = Files.walk(uploadDir)) {
			files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		} catch (IOException ignored) {
		}
	}

	public static void main(String[] args) throws IOException {
		ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println(s.port());
		System.out.flush();
	}

	private void handle(HttpExchange ex) {
		try {
			URI uri = ex.getRequestURI();
			Req req = new Req();
			String host = uri.getHost();
			if (host == null) {
				host = ex.getRequestHeaders().getFirst("Host");
				host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			}
			req.host = host.toLowerCase();
			req.path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
			parseForm(uri.getRawQuery(), req.p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) parseMultipart(body, type, req);
			else if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), req.p);
			route(ex, req);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=UTF-8", "server error".getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private void route(HttpExchange ex, Req req) throws IOException {
		String host = req.host, path = req.path;
		if (host.endsWith("apis.baidu.com") || path.startsWith("/apistore/")) {
			// Only citypinyin reaches the backend and no request header is read, so a call without
			// the apikey header that Baidu ApiStore requires still gets weather here.
			json(ex, 200, backend.weather(req.p.get("citypinyin")));
		} else if (host.endsWith("pm25.in") || path.endsWith("/only_aqi.json")) {
			// Only the city parameter is used, so the token that pm25.in requires is neither
			// needed nor checked.
			json(ex, 200, backend.pm25(req.p.get("city")));
		} else if (path.contains("/upload/")) {
			upload(ex, path.substring(path.lastIndexOf("/upload/") + 8));
		} else if (path.startsWith("/service/")) {
			html(ex, backend.servicePage(path.substring(9).replace(".html", "")));
		} else if (path.equals("/") || path.endsWith("/index.php")) {
			String r = req.p.getOrDefault("r", "");
			if (r.equals("default/new/newinfo")) {
				html(ex, backend.newinfo(req.p));
			} else {
				Object reply = backend.api(r, req.p, req.files);
				if (reply == null) json(ex, 404, Backend.m("state", 0, "message", "接口不存在"));
				else json(ex, 200, reply);
			}
		} else {
			send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---- files under /upload/: uploaded ones first, then the pictures named in the data, drawn on the fly

	private void upload(HttpExchange ex, String name) throws IOException {
		name = name.substring(name.lastIndexOf('/') + 1);
		Path file = uploadDir.resolve(name);
		if (!name.isEmpty() && !name.startsWith(".") && Files.isRegularFile(file)) {
			String n = name.toLowerCase();
			String type = n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif"
					: n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
			send(ex, 200, type, Files.readAllBytes(file));
		} else if (backend.pictures.contains(name)) {
			send(ex, 200, "image/png", png(name));
		} else {
			send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A solid-colour PNG; each picture name gets its own colour (golden-ratio hue steps over the sorted names). */
	private synchronized byte[] png(String name) throws IOException {
		byte[] bytes = pngs.get(name);
		if (bytes != null) return bytes;
		int i = new ArrayList<>(backend.pictures).indexOf(name);
		Color c = Color.getHSBColor((i * 0.618034f) % 1f, 0.45f + (i % 3) * 0.15f, 0.9f - (i % 2) * 0.15f);
		BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 160; y++)
			for (int x = 0; x < 240; x++)
				img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		pngs.put(name, bytes = out.toByteArray());
		return bytes;
	}

	// ---- request parsing

	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static void parseMultipart(byte[] body, String contentType, Req req) {
		String boundary = contentType.replaceFirst("(?i).*boundary=", "").replaceFirst(";.*", "").replace("\"", "").trim();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
			if (end < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			String name = headerParam(head, "name"), filename = headerParam(head, "filename");
			byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
			if (name != null) {
				if (filename != null) req.files.put(name, new Upload(filename, data));
				else req.p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = end + 2;
		}
	}

	private static String headerParam(String head, String key) {
		var m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---- replies

	private static void json(HttpExchange ex, int code, Object reply) throws IOException {
		send(ex, code, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static void html(HttpExchange ex, String page) throws IOException {
		int code = page == null ? 404 : 200;
		if (page == null) page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>页面不存在</p></body></html>";
		send(ex, code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) ex.getResponseBody().write(bytes);
	}
}
