/*
 * Bridges Netty events to the session layer. When the handshake completes it takes a session from
 * InitServer, attaches the channel, context and action handler, registers it in SessionManager by
 * session id and channel id, and adds an idle timer. Later text frames are decoded into messages
 * for messageReceived, while HTTP requests that were not upgraded go to handleHttpRequest. session
 * stays null until the handshake, so the error and close paths check it.
 */
package ws.nett.handler;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

import ws.nett.InitServer;
import ws.nett.codec.BinaryCodec;
import ws.nett.message.IMessage;
import ws.nett.session.IoSession;
import ws.nett.session.SessionManager;

/**
 * One per connection: binds the channel to its session once the WebSocket handshake completes,
 * and hands the session's events to its action handler.
 */
public class MyWebSocketServerHandler extends SimpleChannelInboundHandler<Object> {

	/**
	 * One codec per connection, since initChannel creates a new handler for each channel.
	 */
	private final BinaryCodec codec = new BinaryCodec();
	private IoSession session = null;

	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
		if (evt instanceof WebSocketServerProtocolHandler.HandshakeComplete) {
			Channel channel = ctx.channel();
			session = InitServer.getSession();
			session.setChannel(channel);
			session.setChannelHandlerContext(ctx);
			session.setActionHandler(InitServer.getActionHandler());
			SessionManager.putSession(session.getSessionId(), channel.id().toString(), session);
			// The timer goes ahead of this handler, so its IdleStateEvents come back to this
			// method. It is added only after the handshake, so plain HTTP connections get no
			// timer, and 0 turns off the all-idle timeout.
			ctx.pipeline().addBefore(ctx.name(), "idle",
					new IdleStateHandler(session.getReadTimeout(), session.getWriteTimeout(), 0, TimeUnit.SECONDS));
			session.getActionHandler().sessionCreated(session);
		} else if (evt instanceof IdleStateEvent) {
			session.getActionHandler().sessionIdle(session);
		} else {
			super.userEventTriggered(ctx, evt);
		}
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
		if (msg instanceof FullHttpRequest) {
			InitServer.getActionHandler().handleHttpRequest(ctx, (FullHttpRequest) msg);
		} else if (msg instanceof TextWebSocketFrame) {
			// Each decoded message gets its own try, so a message that throws is reported and the
			// rest still run.
			for (IMessage message : codec.decode(((TextWebSocketFrame) msg).text(), session)) {
				try {
					session.getActionHandler().messageReceived(session, message);
				} catch (Exception e) {
					session.getActionHandler().exceptionCaught(session, message, e);
				}
			}
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		// Before the handshake there is no session to report to, so the channel is simply closed.
		if (session != null) {
			session.getActionHandler().readException(session);
		} else {
			ctx.close();
		}
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		if (session != null) {
			// Closing the session on disconnect fires sessionClosed and drops it from
			// SessionManager, which the session counts in XServerTest depend on.
			session.close(true);
		}
		super.channelInactive(ctx);
	}
}
