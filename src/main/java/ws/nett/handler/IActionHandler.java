/*
 * Callback contract through which a session reports its lifecycle, message traffic, I/O errors and
 * idle state to business code, plus a hook for plain HTTP requests.
 */
package ws.nett.handler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;

import ws.nett.message.IMessage;
import ws.nett.session.IoSession;

/**
 * message action handler
 *
 */
public interface IActionHandler<T extends IMessage> {

    void sessionCreated(IoSession session);

    void sessionClosed(IoSession session);

    void exceptionCaught(IoSession session, T message, Throwable cause);

    void readException(IoSession session);

    void writeException(IoSession session);

    void messageReceived(IoSession session, T message);

    /**
     * AbstractSession.write calls this once a frame is flushed successfully; a failed write goes
     * to writeException instead.
     */
    void messageSent(IoSession session, T message);

    void sessionIdle(IoSession session);
    
    void handleHttpRequest(ChannelHandlerContext channelHandlerContext,
            FullHttpRequest httpRequest);

}
