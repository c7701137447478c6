package ws.nett.handler;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

/**
 * Shared by every connection: builds each channel's pipeline.
 */
public class MyWebSocketChannelHandler extends ChannelInitializer<SocketChannel> {

	/** the path a WebSocket client connects to */
	private static final String WEBSOCKET_PATH = "/ws";

	@Override
	protected void initChannel(SocketChannel ch) {
		ChannelPipeline pipeline = ch.pipeline();
		pipeline.addLast(new HttpServerCodec());
		// Whole requests of up to 65536 bytes are joined into one FullHttpRequest, which the
		// handshake handler and MyWebSocketServerHandler need.
		pipeline.addLast(new HttpObjectAggregator(65536));
		// Requests to other paths pass on to MyWebSocketServerHandler as plain HTTP.
		pipeline.addLast(new WebSocketServerProtocolHandler(WEBSOCKET_PATH));
		// A new instance per channel, because it keeps that connection's session in a field.
		pipeline.addLast(new MyWebSocketServerHandler());
	}
}
