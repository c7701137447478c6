/*
 * Fixes BinaryCodec's wire format. A message with a command encodes as an int length, a short
 * command length, then the command and the data in UTF-8. Text decoded from a frame becomes one
 * message with an empty command, which encodes back to the bare text. Message also stores
 * non-string data as JSON.
 */
package ws.nett.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ws.nett.message.IMessage;
import ws.nett.message.Message;

class BinaryCodecTest {

	private final BinaryCodec codec = new BinaryCodec();

	/**
	 * Reads every remaining byte as UTF-8 and moves the buffer's position to its end.
	 */
	private static String rest(ByteBuffer buffer) {
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	@Test
	void encodeWithCommandGivesLengthCommandAndData() {
		Message message = new Message("ab");
		message.setData("数据");
		ByteBuffer buffer = codec.encode(message, null);
		// The length counts the command "ab" (2 bytes), the short field (2) and the two CJK
		// characters at 3 bytes each (6), which gives 10. The int field itself is not counted.
		assertEquals(2 + 2 + 6, buffer.getInt());
		assertEquals(2, buffer.getShort());
		assertEquals("ab数据", rest(buffer));
	}

	@Test
	void decodedTextIsEncodedBackBare() {
		List<IMessage> messages = codec.decode("hello", null);
		assertEquals(1, messages.size());
		assertEquals("", messages.get(0).getCommand());
		assertEquals("hello", rest(codec.encode(messages.get(0), null)));
	}

	@Test
	void objectDataIsStoredAsJson() {
		Message message = new Message();
		message.setData(Map.of("a", 1));
		assertEquals("{\"a\":1}", message.getData());
	}
}
