/*
 * Drives the handler in an EmbeddedChannel with no real handshake. Firing HandshakeComplete by
 * hand makes the handler create and register a session, and idle events and text frames are then
 * injected directly. The tests check that an idle event closes the channel and empties
 * SessionManager through sessionIdle, and that a throwing messageReceived reaches exceptionCaught
 * together with the message that caused it.
 */
package ws.nett.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.http.EmptyHttpHeaders;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.handler.timeout.IdleStateEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ws.nett.message.IMessage;
import ws.nett.session.IoSession;
import ws.nett.session.SessionManager;
import x.handler.XActionHandler;

class MyWebSocketServerHandlerTest {

	private static EmbeddedChannel handshake() {
		EmbeddedChannel channel = new EmbeddedChannel(new MyWebSocketServerHandler());
		// Takes the uri, the request headers and a null subprotocol, which is enough for the
		// handler to treat the connection as upgraded.
		channel.pipeline().fireUserEventTriggered(
				new WebSocketServerProtocolHandler.HandshakeComplete("/ws", EmptyHttpHeaders.INSTANCE, null));
		return channel;
	}

	@Test
	void idleEventClosesTheSession() {
		EmbeddedChannel channel = handshake();
		assertNotNull(SessionManager.getSessionByChannelId(channel.id().toString()));
		// Fired directly so the test does not wait for a real read timeout.
		channel.pipeline().fireUserEventTriggered(IdleStateEvent.READER_IDLE_STATE_EVENT);
		assertFalse(channel.isOpen());
		// SessionManager is static, so this also requires that no earlier test left a session
		// registered.
		assertTrue(SessionManager.getSessions().isEmpty());
	}

	@Test
	void handlerThatThrowsReachesExceptionCaught() {
		EmbeddedChannel channel = handshake();
		IoSession session = SessionManager.getSessionByChannelId(channel.id().toString());
		List<String> caught = new ArrayList<>();
		// channelRead0 reads the session's handler for each message, so a handler swapped in after
		// the handshake takes effect.
		session.setActionHandler(new XActionHandler() {
			@Override
			public void messageReceived(IoSession s, IMessage message) {
				throw new IllegalStateException("boom");
			}

			@Override
			public void exceptionCaught(IoSession s, IMessage message, Throwable cause) {
				caught.add(message.getData() + " " + cause.getMessage());
			}
		});
		channel.writeInbound(new TextWebSocketFrame("hello"));
		// The entry joins the message data and the exception text, proving both reached
		// exceptionCaught.
		assertEquals(List.of("hello boom"), caught);
		// Closing triggers channelInactive, which closes the session so it does not stay in the
		// shared SessionManager.
		channel.close();
	}
}
