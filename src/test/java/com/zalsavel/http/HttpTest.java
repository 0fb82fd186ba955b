package com.zalsavel.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * HttpClient, HttpDownloader and HttpUploader against a server on the loopback started here.
 * /echo answers "METHOD query|body|Authorization|Content-Type", /file serves 10000 bytes,
 * anything else is 404.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private String base;
	private final byte[] fileBody = new byte[10000];

	@Before
	public void startServer() throws IOException {
		new Random(1).nextBytes(fileBody);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				byte[] body;
				int status = 200;
				String path = ex.getRequestURI().getPath();
				if (path.equals("/echo")) {
					body = (ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + "|" + read(ex.getRequestBody())
							+ "|" + ex.getRequestHeaders().getFirst("Authorization")
							+ "|" + ex.getRequestHeaders().getFirst("Content-Type")).getBytes(StandardCharsets.UTF_8);
				} else if (path.equals("/file")) {
					body = fileBody;
				} else {
					status = 404;
					body = "not found".getBytes(StandardCharsets.UTF_8);
				}
				ex.sendResponseHeaders(status, body.length);
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** The whole of a stream as UTF-8 text (closes it); pochi's tests read the stand-in's replies with it too. */
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/** Collects what the download listener reports. */
	static class Received implements HttpDownloader.Listener {
		long sum;
		HttpClientException error;
		boolean called;

		@Override
		public void onReceiving(HttpDownloader client, long recivedSize, long sumReceivedSize, long contentLength) {
			sum = sumReceivedSize;
		}

		@Override
		public void onReceived(HttpDownloader client, HttpClientException error) {
			this.error = error;
			called = true;
		}
	}

	@Test
	public void clientGetsAndPosts() throws IOException {
		HttpClient client = new HttpClient();
		client.addQuery("q", "1");
		client.setBasicAuthorization("user", "pass");
		assertEquals("GET q=1||Basic dXNlcjpwYXNz|null", read(client.get(base + "/echo")));
		assertEquals(200, client.getStatusCode());

		HttpClient poster = new HttpClient();
		assertEquals("POST null|a=1&b=%E3%81%82|null|application/x-www-form-urlencoded",
				read(poster.post(base + "/echo", "a=1&b=%E3%81%82")));
	}

	@Test
	public void downloaderSavesToFile() throws Exception {
		File file = new File(tmp.getRoot(), "file.bin");
		Received received = new Received();
		HttpDownloader downloader = new HttpDownloader(base + "/file", file.getPath(), received);
		downloader.start();
		downloader.join();

		assertTrue(received.called);
		assertNull(received.error);
		assertEquals(fileBody.length, received.sum);
		assertArrayEquals(fileBody, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void uploaderSendsMultipartWithBase64Part() throws Exception {
		File text = tmp.newFile("note.txt");
		FileOutputStream fos = new FileOutputStream(text);
		fos.write("hello".getBytes(StandardCharsets.UTF_8));
		fos.close();
		// more than one read buffer of base64 input, so chunks must join into 76-character lines
		final byte[] blob = new byte[3000];
		new Random(2).nextBytes(blob);

		final HttpClientException[] error = { new HttpClientException(HttpClientException.Code.ErrorUnknown) };
		HttpUploader uploader = new HttpUploader(base + "/echo", tmp.getRoot().getPath(), new HttpUploader.Listener() {
			@Override
			public void onUploaded(HttpUploader u, HttpClientException e) {
				error[0] = e;
			}
		});
		uploader.addString("name", "値");
		uploader.addContentsOfFile("file", text.getPath(), "text/plain");
		uploader.addContentsOfStream("blob", "blob.bin", "application/octet-stream", "base64", new ByteArrayInputStream(blob));
		uploader.enableToReadMemory();
		uploader.start();
		uploader.join();

		assertNull(error[0]);
		String echo = uploader.getDownloadString();
		assertTrue(echo, echo.startsWith("POST null|"));
		assertTrue(echo.contains("Content-Disposition: form-data; name=\"name\"\r\n\r\n値\r\n"));
		assertTrue(echo.contains("name=\"file\"; filename=\"note.txt\"\r\nContent-Type: text/plain\r\n\r\nhello\r\n"));
		assertTrue(echo.contains("|multipart/form-data; boundary="));

		String head = "Content-Transfer-Encoding: base64\r\n\r\n";
		int start = echo.indexOf(head) + head.length();
		String encoded = echo.substring(start, echo.indexOf("\r\n--", start));
		for (String line : encoded.split("\r\n")) {
			assertTrue(line.length() <= 76);
		}
		assertArrayEquals(blob, Base64.getMimeDecoder().decode(encoded));
	}

	@Test
	public void errorStatusAndUnreachablePortReachTheListener() throws Exception {
		File file = new File(tmp.getRoot(), "missing.bin");
		Received received = new Received();
		HttpDownloader downloader = new HttpDownloader(base + "/missing", file.getPath(), received);
		downloader.start();
		downloader.join();
		assertEquals(HttpClientException.Code.ErrorNetwork, received.error.getCode());
		assertTrue(received.error.getDetail().contains("Status[404]"));
		assertFalse(file.exists());

		ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int closedPort = socket.getLocalPort();
		socket.close();
		final HttpClientException[] error = { null };
		HttpUploader uploader = new HttpUploader("http://127.0.0.1:" + closedPort + "/echo", tmp.getRoot().getPath(),
				new HttpUploader.Listener() {
					@Override
					public void onUploaded(HttpUploader u, HttpClientException e) {
						error[0] = e;
					}
				});
		uploader.addString("a", "b");
		uploader.start();
		uploader.join();
		assertEquals(HttpClientException.Code.ErrorNetwork, error[0].getCode());
	}
}
