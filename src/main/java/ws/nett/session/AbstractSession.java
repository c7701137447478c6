/*
 * Per-connection session that owns a Netty channel, a numeric id from a shared counter, an
 * attribute map and a write queue, and reports outcomes to its action handler. write sends the
 * message data as a text WebSocket frame and counts it as pending. Each completion listener calls
 * pendingWrite, which either hands the queue's head to PendingWriter or, once the count reaches
 * zero on a closing session, clears the queue and closes. The final close removes the session from
 * SessionManager and calls sessionClosed.
 */
package ws.nett.session;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedTransferQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ws.nett.handler.IActionHandler;
import ws.nett.message.IMessage;
import ws.nett.utils.MessageUtil;
import ws.nett.write.PendingWriter;
import ws.nett.write.WriteObject;

public class AbstractSession implements  IoSession {
	private final static Logger logger = LoggerFactory.getLogger(AbstractSession.class);

    /**
     * Handler which will process requests
     */
    private IActionHandler actionHandler = null;
	/** session channel    */
	private Channel channel = null;
	private ChannelHandlerContext channelHandlerContext=null;
    /**
     * Session id in a numeric form.
     */
    private long sessionId;

    /**
     * Session Id increment to session
     */
    private static final AtomicLong idCreator = new AtomicLong();


    /**
     * 关闭状态
     */
    private final AtomicBoolean closeState = new AtomicBoolean(false);
    /**
     * Channel 是否己经连接
     */
    private boolean isConnected = false;

    /**
     * 属性
     */
    private Map<Object, Object> values = new HashMap<Object, Object>();
    /** 写队列    */
    private final Queue<WriteObject> writeQueue = new LinkedTransferQueue<>();
	/**
	 * Counts writeAndFlush calls whose futures have not completed yet; write increments it and
	 * pendingWrite decrements it, so zero means no write is in flight.
	 */
	private final AtomicInteger pendingWrites=new AtomicInteger();
	/**
	 * Set after the first cleanup, so a later close call skips the SessionManager removal and the
	 * sessionClosed callback.
	 */
	private boolean alreadyClosed=false;
	
    public AbstractSession() {
    	// Ids start at 0 and rise by one for each session across all subclasses, because the
    	// counter is static.
    	sessionId=idCreator.getAndIncrement();
    }

    public void broadcast(IMessage message) {
    	MessageUtil.send2all(message);
    }
    
    @Override
    public void write(IMessage message) {
    	
        // Once close has been requested, new writes are dropped silently, even while pending
        // writes keep the channel open.
        if (isClosed() || !channel.isOpen()) {
            return;
        }
        TextWebSocketFrame tws = new TextWebSocketFrame(message.getData());
        // The count is incremented before writeAndFlush, so the listener's decrement cannot run
        // ahead of it.
        pendingWrites.incrementAndGet();
        channel.writeAndFlush(tws).addListener(future -> {
            if (future.isSuccess()) {
                getActionHandler().messageSent(this, message);
            } else {
                getActionHandler().writeException(this);
            }
            pendingWrite();
        });
        logger.error("返回："+ message.getCommand()+"__"+message.getData());
    }
	@Override
	public void pendingWrite() {
		// Example: two writes in flight give a count of 2. The first completion leaves 1 and
		// registers the queue head; the second reaches 0 and, if close(false) was called in
		// between, finishes the close.
		if(pendingWrites.decrementAndGet()!=0){
			// 计数未归零，继续注册队首的写操作
			registerWrite();
		}else if(closeState.get() ){
			clearBeforeClose();
		}
	}
	private void registerWrite() {
		WriteObject wo=writeQueue.peek();
		if(wo!=null){
			PendingWriter.pendingWrite(wo);
		}
	}
	@Override
	public int getWriteTimeout() {
		return 20;
	}
	@Override
	public int getReadTimeout() {
		return 20;
	}
	@Override
    public void close(boolean immediately) {
		// Without immediately, the channel closes after the last pending write, or at once when
		// no write is pending.
		if(closeState.compareAndSet(false, true)){
			isConnected=false;
			if(immediately || pendingWrites.get()==0){
				clearBeforeClose();
			}
		}
	}
	private void clearBeforeClose() {
		logger.error("clearBeforeClose "+writeQueue.size());
		// Queued WriteObjects are discarded, not sent, before the channel closes.
		writeQueue.clear();
		close();
	}
	private void close() {
		try {
			// Exceptions from channel.close are swallowed, and the finally block still unregisters
			// the session.
			channel.close();
			isConnected=false;
        } catch (Exception e) {
        } finally {
        	if(!alreadyClosed){
				// Both SessionManager maps are cleared: the entry keyed by channel id and the
				// entry keyed by numeric session id.
				SessionManager.removeChannelId(channel.id().toString());
				SessionManager.removeSession(getSessionId());
            	getActionHandler().sessionClosed(this);
            	alreadyClosed=true;
        	}
        }
	}

    @Override
    public boolean isClosed() {
        return closeState.get();
    }
    
	public void setConnected(boolean isConnected) {
		this.isConnected=isConnected;
	}
	
    public boolean isConnected() {
		return this.isConnected;
	}
	
    @Override
    public long getSessionId() {
        return sessionId;
    }

    @Override
    public IActionHandler getActionHandler() {
        return actionHandler;
    }

    @Override
    public void setActionHandler(IActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    @Override
    public Channel getChannel() {
        return channel;
    }

    @Override
    public void setChannel(Channel channel) {
        this.channel = channel;
    }

	@Override
	public ChannelHandlerContext getChannelHandlerContext() {
		return channelHandlerContext;
	}
	@Override
	public void setChannelHandlerContext(ChannelHandlerContext channelHandlerContext) {
		this.channelHandlerContext=channelHandlerContext;
	}

	@Override
	public Queue<WriteObject> getWriteQueue() {
		return writeQueue;
	}
    @Override
    public void setAttribute(Object key, Object value) {
        values.put(key, value);
    }
    @Override
    public Object getAttribute(Object key) {
        return values.get(key);
    }
    @Override
    public Object removeAttribute(Object key) {
        return values.remove(key);
    }
    
    
}
