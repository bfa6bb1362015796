/*
 * Runs the game activity's HTTP requests against an HttpServer on a free local port and checks
 * what the engine is handed. A GET task registers itself through setHTTPProcessInstance and
 * delivers body chunks with code 199. It then makes a final deliverHTTPResults call with a null
 * body and the status, and unregisters with null. awaitCall runs posted work and polls the
 * recorded calls. finalResult and chunks pick out one request by its first argument. The /slow
 * handler blocks on release, so a download can be cancelled halfway; tearDown releases it so the
 * server can stop.
 */
package com.dorralio.nbasupercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

// HTTP for the engine, against a server on 127.0.0.1: what deliverHTTPResults is handed.
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	/**
	 * Static because URL.setURLStreamHandlerFactory may be set only once per JVM and throws an
	 * Error on a second call. The flag outlives each test instance.
	 */
	private static boolean sAndroidHttp;
	private StaticLibLoader game;
	private HttpServer server;
	private int port;
	/**
	 * Written by the /data handler on a server thread and read by the test thread, so it is
	 * concurrent.
	 */
	private final Map<String, String> received = new ConcurrentHashMap<>();
	/**
	 * Holds the /slow reply after "first" until a test or tearDown counts down.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	@Before
	public void setUp() throws IOException {
		Engine.describeDevice();
		// Android's HttpURLConnection is OkHttp's: http URLs in this JVM use the same from here on.
		if (!sAndroidHttp) {
			URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
			sAndroidHttp = true;
		}
		game = Robolectric.buildActivity(StaticLibLoader.class).setup().get();
		// Port 0 lets the system choose a free port. It is read back once the server has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/data", x -> {
			received.put("Accept", String.valueOf(x.getRequestHeaders().getFirst("Accept")));
			reply(x, 200, "0123456789");
		});
		// Echoes the request body as UTF-8 after "got ", so a POST can be checked by the body
		// delivered.
		server.createContext("/echo", x -> reply(x, 200, "got " + new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		server.createContext("/slow", x -> {
			// A length of 0 sends the body chunked with no set length, so "first" can be flushed
			// and read before "second" is written.
			x.sendResponseHeaders(200, 0);
			OutputStream out = x.getResponseBody();
			out.write("first".getBytes(StandardCharsets.UTF_8));
			out.flush();
			try {
				// The wait is bounded at 10 seconds, so the handler ends even if nothing releases
				// it.
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			out.write("second".getBytes(StandardCharsets.UTF_8));
			out.close();
		});
		server.createContext("/missing", x -> reply(x, 404, "no"));
		server.start();
		port = server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// Counting down before stop lets a /slow handler that is still blocked finish its reply.
		release.countDown();
		server.stop(0);
	}

	/**
	 * Every reply is text/plain with an exact length. The final delivery reports that content type
	 * as its last argument.
	 */
	private static void reply(HttpExchange x, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "text/plain");
		x.sendResponseHeaders(code, bytes.length);
		x.getResponseBody().write(bytes);
		x.close();
	}

	// Runs posted work until the engine has been handed a call of that name that matches.
	static String awaitCall(String name, Predicate<String> match) throws InterruptedException {
		// Up to 1000 rounds with 10 ms sleeps, about ten seconds, before failing with every
		// recorded call in the message.
		for (int i = 0; i < 1000; i++) {
			Engine.idle();
			for (String call : Engine.calls(name)) {
				if (match.test(call)) return call;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no matching " + name + " in " + Engine.calls());
	}

	/**
	 * Only the final delivery has null where the body goes.
	 */
	private static String finalResult(long ptr) throws InterruptedException {
		return awaitCall("deliverHTTPResults", c -> c.startsWith("deliverHTTPResults(" + ptr + ", null, "));
	}

	private static List<String> chunks(long ptr) {
		List<String> chunks = new ArrayList<>();
		for (String call : Engine.calls("deliverHTTPResults")) {
			String head = "deliverHTTPResults(" + ptr + ", ";
			// Code 199 marks a chunk, and the chunk text sits between the id and ", 199, ". For
			// example, "deliverHTTPResults(7, 0123, 199, ..." yields "0123".
			if (call.startsWith(head) && call.contains(", 199, ")) {
				chunks.add(call.substring(head.length(), call.indexOf(", 199, ")));
			}
		}
		return chunks;
	}

	@Test
	public void getDeliversTheBodyInChunksThenTheCodeAndPostDeliversTheReply() throws Exception {
		// The path has no leading slash yet still reaches /data. The server ignores Range and
		// sends all ten bytes, but the chunks come out four bytes each, matching bytes 0-3: 0123,
		// 4567, 89.
		game.getHTTPContent(7, "127.0.0.1", "data", port, false, "Range:bytes=0-3", "GET", 0);
		String done = finalResult(7);

		assertEquals(List.of("0123", "4567", "89"), chunks(7));
		assertTrue(done, done.startsWith("deliverHTTPResults(7, null, 200, OK, ") && done.endsWith(", text/plain)"));
		// The first registration is the running task. The second clears it with null once the
		// request is done.
		List<String> registered = Engine.calls("setHTTPProcessInstance");
		assertTrue(registered.get(0).startsWith("setHTTPProcessInstance(7, com.dorralio.nbasupercard.CDAndroidJavaUtils$ProcessHTTPGetTask@"));
		assertEquals("setHTTPProcessInstance(7, null)", registered.get(1));

		// The POST reply goes to the engine whole in one call, body first: "got hello" with 200.
		game.postHTTPContent(8, "127.0.0.1", "/echo", port, false, "hello".getBytes(StandardCharsets.UTF_8), "Content-Type:text/plain", "POST", 0);
		String posted = awaitCall("deliverHTTPResults", c -> c.startsWith("deliverHTTPResults(8, "));
		assertTrue(posted, posted.startsWith("deliverHTTPResults(8, got hello, 200, OK, "));
	}

	@Test
	public void cancelWithoutAwakeningStopsTheDownload() throws Exception {
		// The engine cancels the task getHTTPContent registered with it; its stand-in keeps no
		// objects, so the test makes that task as getHTTPContent does.
		CDAndroidJavaUtils.ProcessHTTPGetTask task = game.new ProcessHTTPGetTask(game, 9, false);
		// A range of 0-4 makes the first chunk the five bytes "first", which /slow sends before it
		// blocks.
		task.execute(game.new HTTPParameters(new URL("http://127.0.0.1:" + port + "/slow"), "Range:bytes=0-4", "GET", 0));
		awaitCall("deliverHTTPResults", c -> c.startsWith("deliverHTTPResults(9, first, 199, "));

		// The task is cancelled after "first". The released "second" is never delivered, and the
		// final code is 400.
		game.cancelHTTPProcess(task, false);
		release.countDown();
		String done = finalResult(9);

		assertTrue(done, done.startsWith("deliverHTTPResults(9, null, 400, "));
		assertEquals(List.of("first"), chunks(9));
	}

	@Test
	public void optionBitsChooseTheAcceptedTypes() throws Exception {
		// With option bits 0, all four types are accepted, in this order.
		game.getHTTPContent(10, "127.0.0.1", "/data", port, false, "", "GET", 0);
		finalResult(10);
		assertEquals("application/json, image/*, application/octet-stream, text/*", received.get("Accept"));

		// Setting only the image and text bits narrows Accept to those two, keeping the same
		// order.
		game.getHTTPContent(11, "127.0.0.1", "/data", port, false, "", "GET",
				CDAndroidJavaUtils.HTTPParameters.ACCEPT_IMAGE | CDAndroidJavaUtils.HTTPParameters.ACCEPT_TEXT);
		finalResult(11);
		assertEquals("image/*, text/*", received.get("Accept"));
	}

	@Test
	public void failuresReachTheEngineAsTheirCodes() throws Exception {
		int closed;
		// Binding and then closing a local socket yields a port with nothing listening, so the
		// connection fails.
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			closed = socket.getLocalPort();
		}
		// A 404 from the server reaches the engine as its code.
		game.getHTTPContent(12, "127.0.0.1", "/missing", port, false, "", "GET", 0);
		game.getHTTPContent(14, "127.0.0.1", "/data", closed, false, "", "GET", 0);

		assertTrue(finalResult(12).startsWith("deliverHTTPResults(12, null, 404, "));
		// A refused connection is reported with code 1016, not an HTTP status.
		assertTrue(finalResult(14).startsWith("deliverHTTPResults(14, null, 1016, "));
	}
}
