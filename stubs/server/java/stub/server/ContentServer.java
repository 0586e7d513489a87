package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's content server (every http:// host name in the code: appdic.dn.example,
 * db-download.example, downloads.example, audio.example, dic.example, ...). Listens on loopback;
 * the app reaches it through the JVM proxy setting http.proxyHost=127.0.0.1 /
 * http.proxyPort=port(), so it answers by request path only:
 * <ul>
 * <li>.../mulLangAudio.xml: computed from what it serves (data block, one mp3 per audio pack,
 * dbversion, versionCode/versionName; versions from server.properties)</li>
 * <li>/appdic/conversation/database/&lt;dbversion&gt;/MUL_LANG_ENCRYPTED: the database</li>
 * <li>/appdic/conversation/&lt;code&gt;/&lt;audioversion&gt;/&lt;code&gt;.zip: audio packs</li>
 * <li>/tts/...: files under contentDir/tts (for the voice-search stand-in)</li>
 * </ul>
 * Files honour Range (bytes=a-b, bytes=a-) with 206; anything else is 404. contentDir is what
 * ContentBuilder wrote.
 */
public class ContentServer {

	private final File dir;
	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "content-server");
		t.setDaemon(true);
		return t;
	});

	private ContentServer(File contentDir, int port) throws IOException {
		dir = contentDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	public static ContentServer start(File contentDir, int port) throws IOException {
		return new ContentServer(contentDir, port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(new File(dir, "server.properties"))) {
				p.load(in);
			}
			String db = "/appdic/conversation/database/" + p.getProperty("dbversion") + "/" + ContentBuilder.DB_NAME;
			File file = null;
			if (path.endsWith("mulLangAudio.xml")) {
				byte[] xml = configXml(p).getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
				ex.sendResponseHeaders(200, xml.length);
				ex.getResponseBody().write(xml);
				return;
			} else if (path.equals(db)) {
				file = new File(dir, ContentBuilder.DB_NAME);
			} else if (path.startsWith("/tts/") && !path.contains("..")) {
				file = new File(dir, path);
			} else {
				for (String code : ContentBuilder.LANGS) {
					if (path.equals("/appdic/conversation/" + code + "/" + p.getProperty("audioversion") + "/" + code + ".zip")) {
						file = new File(dir, code + ".zip");
					}
				}
			}
			if (file == null || !file.isFile()) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			sendFile(ex, file);
		} finally {
			ex.close();
		}
	}

	private static void sendFile(HttpExchange ex, File file) throws IOException {
		long len = file.length();
		long from = 0;
		long to = len - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		int status = 200;
		if (range != null && range.startsWith("bytes=")) {
			String[] ab = range.substring(6).split("-", -1);
			from = Long.parseLong(ab[0].trim());
			if (!ab[1].trim().isEmpty()) {
				to = Math.min(to, Long.parseLong(ab[1].trim()));
			}
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.sendResponseHeaders(status, to - from + 1);
		try (InputStream in = new FileInputStream(file)) {
			in.skip(from);
			OutputStream out = ex.getResponseBody();
			byte[] buf = new byte[8192];
			long left = to - from + 1;
			int n;
			while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
				out.write(buf, 0, n);
				left -= n;
			}
		}
	}

	private String configXml(Properties p) throws IOException {
		File db = new File(dir, ContentBuilder.DB_NAME);
		StringBuilder md5 = new StringBuilder();
		try {
			for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(db.toPath()))) {
				md5.append(String.format("%02X", b));
			}
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<mulLangAudio>\n");
		x.append("<data><name>").append(ContentBuilder.DB_NAME).append("</name><dbversion>")
				.append(p.getProperty("dbversion")).append("</dbversion><md5>").append(md5)
				.append("</md5><totalsize>").append(db.length()).append("</totalsize><minsupportAppVer>")
				.append(p.getProperty("minsupportAppVer")).append("</minsupportAppVer></data>\n");
		for (String code : ContentBuilder.LANGS) {
			if (new File(dir, code + ".zip").isFile()) {
				x.append("<mp3><lang>").append(code).append("</lang><version>")
						.append(p.getProperty("audioversion")).append("</version></mp3>\n");
			}
		}
		x.append("<dbversion>").append(p.getProperty("dbversion")).append("</dbversion>\n");
		x.append("<versionCode>").append(p.getProperty("versionCode")).append("</versionCode><versionName>")
				.append(p.getProperty("versionName")).append("</versionName>\n</mulLangAudio>\n");
		return x.toString();
	}

	/** By hand: ContentServer [contentDir (target/content)] [port (8080)]. */
	public static void main(String[] args) throws IOException {
		ContentServer s = start(new File(args.length > 0 ? args[0] : "target/content"),
				args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("content server on 127.0.0.1:" + s.port()
				+ " (use as HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + ")");
	}
}
