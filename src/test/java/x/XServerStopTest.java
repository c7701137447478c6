/*
 * Runs XServer in a child JVM on the test classpath with stderr merged into stdout. A reader
 * thread copies each output line into a queue so lines can be awaited with a timeout. Once a
 * WebSocket client has connected, the test signals the process and expects it to log the session's
 * close and then its stop.
 */
package x;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class XServerStopTest {

	private static void awaitLine(BlockingQueue<String> output, String text) throws InterruptedException {
		// Each poll waits up to 30 seconds for the next line, and lines taken here are consumed,
		// so later waits see only newer output.
		for (String line; (line = output.poll(30, TimeUnit.SECONDS)) != null;) {
			if (line.contains(text)) {
				return;
			}
		}
		fail("XServer printed no line with " + text);
	}

	@Test
	void sigtermClosesTheSessionsAndStops() throws Exception {
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), XServer.class.getName())
				.redirectErrorStream(true).start();
		try {
			BlockingQueue<String> output = new LinkedBlockingQueue<>();
			new Thread(() -> new BufferedReader(new InputStreamReader(server.getInputStream())).lines()
					.forEach(output::add)).start();
			awaitLine(output, "server started successfully port:9999");
			// Uses the same port as the child, so the session opens in that process.
			XServerTest.connect(new LinkedBlockingQueue<>());
			awaitLine(output, "sessionCreated");

			// SIGTERM, as Process.destroy() sends, but leaving open the output read above
			server.toHandle().destroy();
			awaitLine(output, "sessionClosed");
			awaitLine(output, "stop successfully");
		} finally {
			// Kills the child even when a wait fails, so it never outlives the test.
			server.destroyForcibly();
		}
	}
}
