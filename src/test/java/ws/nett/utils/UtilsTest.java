/*
 * Exercises the utility classes: Request parsing of a whole HTTP request from one ByteBuffer, the
 * length-prefix check in ByteBufferUtils, and address formatting in IpUtil. Request.getParameter
 * returns one value as a String, a repeated name as a List, and a multipart file part as byte[].
 */
package ws.nett.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;

import org.junit.jupiter.api.Test;

class UtilsTest {

	/**
	 * The request must be parsed completely in one call, with 10000 as the limit passed to parse.
	 */
	private static Request parse(String text) {
		Request request = new Request();
		assertTrue(request.parse(ByteBuffer.wrap(text.getBytes()), 10000));
		assertTrue(request.isReaderOver());
		return request;
	}

	@Test
	void requestParsesQueryStringUrlEncodedAndMultipartBodies() {
		// A repeated id gives a list, a bare msg gives an empty string, and both %20 and + decode
		// to a space.
		Request get = parse("GET /t?id=1&id=2&msg&q=a%20b+c HTTP/1.1\r\nHost: localhost\r\n\r\n");
		assertEquals("GET", get.getMethod());
		assertEquals("/t", get.getCommand());
		assertEquals(List.of("1", "2"), get.getParameter("id"));
		assertEquals("", get.getParameter("msg"));
		assertEquals("a b c", get.getParameter("q"));
		assertEquals("localhost", get.getHeader().get("Host"));

		// The body is 4 + 18 + 4 = 26 bytes ("msg=", the six escapes, "&a=b"), and it decodes as
		// UTF-8.
		Request form = parse("POST /t HTTP/1.1\r\nContent-Length: 26\r\n\r\nmsg=%E4%BD%A0%E5%A5%BD&a=b");
		assertEquals("你好", form.getParameter("msg"));
		assertEquals("b", form.getParameter("a"));

		String body = "--xyz\r\n"
				+ "Content-Disposition: form-data; name=\"msg\"\r\n"
				+ "\r\n"
				+ "hi\r\n"
				+ "--xyz\r\n"
				+ "Content-Disposition: form-data; name=\"file\"\r\n"
				+ "Content-Type: application/octet-stream\r\n"
				+ "\r\n"
				+ "A\r\nB\r\n"
				+ "--xyz--\r\n";
		// body.length() equals the byte count only because the body is ASCII.
		Request multipart = parse("POST /up HTTP/1.1\r\nContent-Type: multipart/form-data; boundary=xyz\r\n"
				+ "Content-Length: " + body.length() + "\r\n\r\n" + body);
		assertEquals("hi", multipart.getParameter("msg"));
		// The CRLF inside the part is kept, and only the one before the next boundary is removed.
		assertEquals("A\r\nB", new String((byte[]) multipart.getParameter("file")));
	}

	@Test
	void prefixedDataAvailableComparesThePrefixWithTheRest() {
		// The 2-byte prefix {0, 2} announces 2 bytes and 2 follow, so true. The 4-byte prefix
		// announces 3 but only 1 follows, so false. A 1-byte prefix of 11 exceeds the maximum of
		// 10 and throws.
		assertTrue(ByteBufferUtils.prefixedDataAvailable(ByteBuffer.wrap(new byte[] { 0, 2, 7, 7 }), 2, 10));
		assertFalse(ByteBufferUtils.prefixedDataAvailable(ByteBuffer.wrap(new byte[] { 0, 0, 0, 3, 7 }), 4, 10));
		assertThrows(IllegalArgumentException.class,
				() -> ByteBufferUtils.prefixedDataAvailable(ByteBuffer.wrap(new byte[] { 11, 7 }), 1, 10));
	}

	@Test
	void ipToStringKeepsOnlyTheAddress() {
		// The port is dropped, and a null address gives an empty string.
		assertEquals("127.0.0.1", IpUtil.ipToString(new InetSocketAddress("127.0.0.1", 9999)));
		assertEquals("", IpUtil.ipToString(null));
	}
}
