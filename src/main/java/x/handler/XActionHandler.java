/*
 * Implements the session callbacks for the application. Most events are only logged, and an idle
 * session is closed with close(false). Each received message is relayed unchanged through
 * MessageUtil.send2all, so the sender gets it back too, as XServerTest expects. handleHttpRequest
 * gives plain HTTP a push route: it wraps the msg query parameter in a Message, sends it to every
 * session in SessionManager and answers in text/plain before closing the connection.
 */
package x.handler;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ws.nett.handler.IActionHandler;
import ws.nett.message.IMessage;
import ws.nett.message.Message;
import ws.nett.session.IoSession;
import ws.nett.session.SessionManager;
import ws.nett.utils.IpUtil;
import ws.nett.utils.MessageUtil;

/**
 * The application's handler: every message received goes to every open session.
 */
public class XActionHandler implements IActionHandler<IMessage> {
	private final static Logger logger = LoggerFactory.getLogger(XActionHandler.class);

	@Override
	public void sessionCreated(IoSession session) {
		// IpUtil.ipToString returns an empty string for a null address, so this line still logs
		// when there is no remote address.
		logger.info("sessionCreated " + session.getSessionId() + " from " + IpUtil.ipToString(session.getChannel().remoteAddress()));
	}

	@Override
	public void sessionClosed(IoSession session) {
		logger.info("sessionClosed " + session.getSessionId());
	}

	@Override
	public void exceptionCaught(IoSession session, IMessage message, Throwable cause) {
		logger.error("exceptionCaught " + session.getSessionId() + " on " + message.getData(), cause);
	}

	@Override
	public void readException(IoSession session) {
		logger.error("readException " + session.getSessionId());
	}

	@Override
	public void writeException(IoSession session) {
		logger.error("writeException " + session.getSessionId());
	}

	@Override
	public void messageReceived(IoSession session, IMessage message) {
		MessageUtil.send2all(message);
	}

	@Override
	public void messageSent(IoSession session, IMessage message) {
		logger.debug("messageSent {}", session.getSessionId());
	}

	@Override
	public void sessionIdle(IoSession session) {
		// With false, a write still in flight finishes before the channel closes, as
		// AbstractSessionTest checks.
		session.close(false);
	}

	/**
	 * GET /?msg=hi sends hi to every open session and answers with their number.
	 */
	@Override
	public void handleHttpRequest(ChannelHandlerContext channelHandlerContext, FullHttpRequest httpRequest) {
		// The value is null when msg is absent. Only the first value is used, so /?msg=a&msg=b
		// sends a.
		List<String> msg = new QueryStringDecoder(httpRequest.uri()).parameters().get("msg");
		// The 400 answer is the default and is replaced only when msg is present.
		HttpResponseStatus status = HttpResponseStatus.BAD_REQUEST;
		String text = "msg is missing";
		if (msg != null) {
			Message message = new Message();
			message.setData(msg.get(0));
			Collection<IoSession> sessions = SessionManager.getSessions();
			MessageUtil.send2many(sessions, message);
			status = HttpResponseStatus.OK;
			// The body is the size of the same collection that was sent to, so with one open
			// client it is "1".
			text = String.valueOf(sessions.size());
		}
		FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
				Unpooled.copiedBuffer(text, StandardCharsets.UTF_8));
		response.headers().set(HttpHeaderNames.CONTENT_TYPE, "text/plain; charset=utf-8");
		// The length is the number of encoded bytes, not characters: "msg is missing" is 14 bytes,
		// but multi-byte UTF-8 text would give more bytes than characters.
		response.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes());
		// The CLOSE listener ends the connection once the response is written, so each push
		// request uses its own connection.
		channelHandlerContext.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
	}
}
