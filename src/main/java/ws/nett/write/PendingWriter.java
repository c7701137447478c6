/*
 * Sends a queued write to its session's Netty channel as a WebSocket text frame built from the
 * source message's data. It does nothing when the session or the channel is already closed.
 */
package ws.nett.write;

import io.netty.channel.Channel;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import ws.nett.session.IoSession;

public class PendingWriter {
	
	public static final void pendingWrite(WriteObject wo){
		
		IoSession session =wo.getSession();
		Channel channel = session.getChannel();
		if (!session.isClosed() && channel.isOpen()) {
			TextWebSocketFrame tws = new TextWebSocketFrame(wo.getSource().getData());
			channel.writeAndFlush(tws);
		} 
		
	}	
}
