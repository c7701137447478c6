/*
 * Starts one XServer in this JVM on a daemon thread and talks to it over real sockets with the JDK
 * HttpClient. Because server and test share the JVM, the test reads SessionManager's static
 * registry to wait for sessions to appear and disappear. One test sends text from one client and
 * checks that both clients get it and that each close removes a session. The other pushes over
 * HTTP and checks the status, the count in the body, delivery, and 400 when msg is missing.
 */
package x;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ws.nett.session.SessionManager;

class XServerTest {

	static final HttpClient client = HttpClient.newHttpClient();

	@BeforeAll
	static void startServer() throws Exception {
		Thread server = new Thread(() -> new XServer().start(), "XServer");
		// A daemon thread lets the JVM exit without stopping the server.
		server.setDaemon(true);
		server.start();
		// Tries to connect up to 100 times, 100 ms apart (about 10 seconds); the first accepted
		// socket shows the port is listening.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("localhost", 9999)) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		fail("XServer did not start on port 9999");
	}

	static WebSocket connect(BlockingQueue<String> received) {
		return client.newWebSocketBuilder().buildAsync(URI.create("ws://localhost:9999/ws"), new WebSocket.Listener() {
			@Override
			public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
				received.add(data.toString());
				// Asks for the next message; without this request the listener receives nothing
				// after the first one.
				webSocket.request(1);
				return null;
			}
		}).join();
	}

	private static void awaitSessions(int count) throws InterruptedException {
		// Waits up to 100 × 50 ms = 5 seconds, and the final assert reports the actual count.
		for (int i = 0; i < 100 && SessionManager.getSessions().size() != count; i++) {
			Thread.sleep(50);
		}
		assertEquals(count, SessionManager.getSessions().size());
	}

	private static String poll(BlockingQueue<String> received) throws InterruptedException {
		// Returns null after 5 seconds, so a missing message fails the assert instead of hanging.
		return received.poll(5, TimeUnit.SECONDS);
	}

	@Test
	void messageGoesToEveryClientAndClosingRemovesTheSession() throws Exception {
		BlockingQueue<String> toA = new LinkedBlockingQueue<>();
		BlockingQueue<String> toB = new LinkedBlockingQueue<>();
		WebSocket a = connect(toA);
		WebSocket b = connect(toB);
		// Both sessions must be registered first, or the relay might miss b.
		awaitSessions(2);

		a.sendText("hello", true).join();
		// The sender gets its own message back, because the handler relays to all sessions.
		assertEquals("hello", poll(toA));
		assertEquals("hello", poll(toB));

		a.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
		awaitSessions(1);
		b.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
		awaitSessions(0);
	}

	@Test
	void httpPushReachesOpenClientsAndAnswersTheirNumber() throws Exception {
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		WebSocket ws = connect(received);
		awaitSessions(1);

		HttpResponse<String> pushed = client.send(HttpRequest.newBuilder(URI.create("http://localhost:9999/?msg=hi")).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(200, pushed.statusCode());
		assertEquals("1", pushed.body());
		assertEquals("hi", poll(received));

		HttpResponse<String> missing = client.send(HttpRequest.newBuilder(URI.create("http://localhost:9999/")).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(400, missing.statusCode());

		// Sessions are shared across tests, so the count is brought back to 0.
		ws.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
		awaitSessions(0);
	}
}
