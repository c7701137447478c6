/*
 * Checks BinarySession's deferred close. The outbound handler swallows each write and keeps its
 * promise, so a write stays in flight until the test completes it. close(false) must leave the
 * channel open and fire no callbacks while that write is pending. Completing the promise closes
 * the channel, and after close(true) the events hold messageSent followed by a single
 * sessionClosed.
 */
package ws.nett.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.util.ReferenceCountUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ws.nett.message.IMessage;
import ws.nett.message.Message;
import x.handler.XActionHandler;

class AbstractSessionTest {

	@Test
	void closeFalseClosesOnceAfterTheWriteInFlight() {
		List<ChannelPromise> inFlight = new ArrayList<>();
		EmbeddedChannel channel = new EmbeddedChannel(new ChannelOutboundHandlerAdapter() {
			@Override
			public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
				// The message is dropped rather than passed on, so it is released here to avoid
				// leaking its buffer.
				ReferenceCountUtil.release(msg);
				// The promise is kept but not completed, which keeps the write pending.
				inFlight.add(promise);
			}
		});
		List<String> events = new ArrayList<>();
		BinarySession session = new BinarySession();
		session.setChannel(channel);
		session.setActionHandler(new XActionHandler() {
			@Override
			public void messageSent(IoSession s, IMessage message) {
				events.add("sent " + message.getData());
			}

			@Override
			public void sessionClosed(IoSession s) {
				events.add("closed");
			}
		});
		Message message = new Message();
		message.setData("hi");
		session.write(message);
		session.close(false);
		assertTrue(channel.isOpen());
		assertEquals(List.of(), events);

		// Completing the write lets the deferred close go ahead.
		inFlight.get(0).setSuccess();
		assertFalse(channel.isOpen());
		session.close(true);
		assertEquals(List.of("sent hi", "closed"), events);
	}
}
