/*
 * Tests the HTTP Client against a JDK HttpServer on a system-chosen loopback port. Each context
 * returns a fixed body with a chosen status, Content-Type and Content-Encoding. The tests check
 * how the client picks a charset (from the header, a sniffed meta tag, or the platform default)
 * and how it unzips gzip bodies. They also cover posting forms and raw bytes with a Referer,
 * counting large bodies in chunks, and recording the last response's status, type, length and
 * encoding. One Client is reused within each test, so facts from one response must not carry into
 * the next.
 */
package waf.net.http;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ClientTest {
	static final Charset GBK = Charset.forName("GBK");
	static HttpServer server;
	static String base;

	/**
	 * A length of -1 tells HttpServer that no body follows, while 0 would mean chunked, so an
	 * empty body is sent as -1.
	 */
	static void reply(HttpExchange exchange, int status, String contentType, String encoding, byte[] body) throws java.io.IOException {
		if (contentType != null) exchange.getResponseHeaders().set("Content-Type", contentType);
		if (encoding != null) exchange.getResponseHeaders().set("Content-Encoding", encoding);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	static byte[] gzip(byte[] data) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
			gz.write(data);
		}
		return out.toByteArray();
	}

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into base after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Three characters encode to six GBK bytes, the content length the first test expects.
		server.createContext("/gbk", ex -> reply(ex, 200, "text/html; charset=GBK", null, "中文页".getBytes(GBK)));
		server.createContext("/utf8", ex -> reply(ex, 200, "text/plain;charset=UTF-8", null, "中文 utf".getBytes(StandardCharsets.UTF_8)));
		server.createContext("/missing", ex -> reply(ex, 404, "text/plain", null, "gone".getBytes()));
		server.createContext("/echo", ex -> {
			// Echoes the Referer header and the request body, so posts can be checked on the
			// client side.
			String seen = "referer=" + ex.getRequestHeaders().getFirst("Referer") + "\n" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			reply(ex, 200, "text/plain; charset=UTF-8", null, seen.getBytes(StandardCharsets.UTF_8));
		});
		// The header names no charset, so the only hint is the meta tag inside the body.
		server.createContext("/nocharset", ex -> reply(ex, 200, "text/html", null, "<meta charset=\"gbk\">中文".getBytes(GBK)));
		server.createContext("/gzip", ex -> reply(ex, 200, "text/html; charset=GBK", "gzip", gzip("压缩的文本".getBytes(GBK))));
		server.createContext("/gzip-utf8", ex -> reply(ex, 200, "text/plain; charset=UTF-8", "gzip", gzip("Grüße, 世界".getBytes(StandardCharsets.UTF_8))));
		server.createContext("/plain", ex -> reply(ex, 200, "text/plain", null, "中文 plain".getBytes(StandardCharsets.UTF_8)));
		server.createContext("/raw", ex -> reply(ex, 200, null, null, "中文 raw".getBytes(GBK)));
		server.createContext("/gzip-nocharset", ex -> reply(ex, 200, "text/html", "gzip", gzip("压缩的文本".getBytes(GBK))));
		// 10000 zero bytes, so the chunk lengths peekByte reports can be summed against the whole
		// body.
		server.createContext("/big", ex -> reply(ex, 200, "application/octet-stream", null, new byte[10000]));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void getStringDecodesByHeaderCharsetAndKeepsResponseFacts() {
		Client client = new Client();
		assertEquals("中文页", client.getString(base + "/gbk"));
		assertEquals(200, client.getRespStatusCode());
		// The stored content type has the space after ';' removed.
		assertEquals("text/html;charset=GBK", client.getRespContentType());
		assertEquals(6, client.getRespContentLen());
		assertEquals("中文 utf", client.getString(base + "/utf8"));
		assertEquals("UTF-8", client.getRespCharset());

		// no charset named: the platform default charset, not the library's Latin-1
		assertEquals("中文 plain", client.getString(base + "/plain"));

		// A 404 gives an empty string from getString but null from doGet, while the status is
		// still recorded.
		assertEquals("", client.getString(base + "/missing"));
		assertEquals(404, client.getRespStatusCode());
		assertNull(client.doGet(base + "/missing"));
	}

	@Test
	public void postsSendFieldsBodyAndReferer() {
		Client client = new Client();
		// This GET sets the Referer that the following form post sends.
		client.getString(base + "/gbk");
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("name", "a b");
		form.put("n", "1");
		String seen = new String(client.doPost(base + "/echo", form), StandardCharsets.UTF_8);
		// Form fields keep their insertion order and are URL-encoded, so the space in "a b"
		// becomes '+'.
		assertEquals("referer=" + base + "/gbk\nname=a+b&n=1", seen);

		client.setReferer("http://referer.example/");
		seen = new String(client.doPost(base + "/echo", "raw body".getBytes()), StandardCharsets.UTF_8);
		assertEquals("referer=http://referer.example/\nraw body", seen);
		assertEquals(base + "/echo", client.getLastURL());
	}

	@Test
	public void keptGetSniffsCharsetAndReadsGzip() {
		Client client = new Client();
		client.openForGet(base + "/nocharset");
		assertEquals("<meta charset=\"gbk\">中文", client.readString());
		// The sniffed charset is reported as written in the tag, in lower case.
		assertEquals("gbk", client.getRespCharset());
		client.close();

		client.openForGet(base + "/gzip");
		assertTrue(client.isRespGzipEncoding());
		assertEquals("压缩的文本", client.readGZipString());
		client.close();

		// the unzipped text is decoded in the response's charset
		client.openForGet(base + "/gzip-utf8");
		assertEquals("Grüße, 世界", client.readGZipString());
		client.close();
		client.openForGet(base + "/gzip-nocharset");
		assertEquals("压缩的文本", client.readGZipString());
		client.close();

		// a page without Content-Type is not read in the charset of the page before
		client.getString(base + "/utf8");
		client.openForGet(base + "/raw");
		assertEquals("中文 raw", client.readString());
		client.close();
	}

	@Test
	public void plainResponseAfterGzipReportsNoEncoding() {
		Client client = new Client();
		// getByte on a gzip response records its encoding, and the next plain response must reset
		// it to "".
		client.getByte(base + "/gzip");
		assertTrue(client.isRespGzipEncoding());
		assertEquals("中文 utf", client.getString(base + "/utf8"));
		assertFalse(client.isRespGzipEncoding());
		assertEquals("", client.getRespContentEncoding());
	}

	@Test
	public void peekByteCountsAndNotifiesChunks() {
		Client client = new Client();
		List<Integer> chunks = new ArrayList<Integer>();
		assertEquals(10000, client.peekByte(base + "/big", (buf, len) -> chunks.add(len)));
		assertEquals(10000, chunks.stream().mapToInt(Integer::intValue).sum());
		chunks.clear();
		// The extra arguments limit the count to 5000 of the 10000 bytes, and the chunks reported
		// add up to the same 5000.
		assertEquals(5000, client.peekByte(base + "/big", (buf, len) -> chunks.add(len), 1, 5000));
		assertEquals(5000, chunks.stream().mapToInt(Integer::intValue).sum());
		// Without a listener, peekByte still returns the byte count.
		assertEquals(10000, client.peekByte(base + "/big"));
	}

	@Test
	public void refusedConnectionGivesNullAndStatusText() throws Exception {
		int port;
		// Binding port 0 and closing the socket again leaves a loopback port with nothing
		// listening, so the client's connection is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			port = socket.getLocalPort();
		}
		Client client = new Client();
		assertNull(client.getByte("http://127.0.0.1:" + port + "/"));
		// A failed connection gives status -1 and a status text that starts with the exception
		// type.
		assertEquals(-1, client.getRespStatusCode());
		assertTrue(client.getRespStatusText(), client.getRespStatusText().startsWith("IOException:"));
	}
}
