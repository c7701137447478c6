package ws.nett.session;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.util.Queue;

import ws.nett.handler.IActionHandler;
import ws.nett.message.IMessage;
import ws.nett.write.WriteObject;

public interface IoSession {
    /**
     * Write a message in the current session
     *
     * @param message Message  需要被发送的消息
     */
    void write(IMessage message);

    /**
     * When immediately is false, queued writes may still go out before the channel closes.
     */
    void close(boolean immediately);
    /**
     * Is current session closed
     *
     * @return true - if session is closed; otherwise false
     */
    boolean isClosed();
    
	/**
	 * Seconds without a write before the session is idle.
	 */
	public int getWriteTimeout();
	
	public int getReadTimeout();

    /**
     * Getting action handler which is processing all session requests
     *
     * @return Action handler which is processing all session requests
     */
    IActionHandler getActionHandler();
    /**
     * Set session action handler
     *
     * @param actionHandler Action handler
     */
    void setActionHandler(IActionHandler actionHandler);

    /**
     * Return Session Id in numeric form
     *
     * @return Session Id
     */
    long getSessionId();
    /**
     * The Netty channel this session writes to.
     */
    Channel getChannel();
    void setAttribute(Object key, Object value);

    /**
     * Get session attribute by key
     *
     * @param key     Key
     * @return Value
     */
    Object getAttribute(Object key);

    /**
     * Remove attribute by key
     *
     * @param key Key
     */
    Object removeAttribute(Object key);

	/**
	 * Must be set before write or close are used.
	 */
	void setChannel(Channel channel);

	ChannelHandlerContext getChannelHandlerContext();
	void setChannelHandlerContext(ChannelHandlerContext channelHandlerContext);
	
	/**
	 * The queue of writes waiting to be sent.
	 */
	public Queue<WriteObject> getWriteQueue();

	/**
	 * Called when a write completes, to start the next one or finish a deferred close.
	 */
	public void pendingWrite();
}
