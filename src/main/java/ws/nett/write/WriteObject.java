/*
 * Pairs a session with the encoded buffer and source message of one outgoing write, plus two
 * counters that callers raise and lower.
 */
package ws.nett.write;

import java.nio.ByteBuffer;

import ws.nett.message.IMessage;
import ws.nett.session.IoSession;

public final class WriteObject {
	
	private final IoSession session;
	private final ByteBuffer data; 
	private final IMessage source;
	private byte _attempt = 0;
	private byte _slowlyTimes = 0;
	
	public WriteObject(IoSession session,ByteBuffer data,IMessage msg){
		this.session = session;
		this.data = data;
		this.source = msg;
	}
	
	public final IMessage getSource(){
		return source;
	}
	
	public final IoSession getSession(){
		return session;
	}
	
	public final ByteBuffer getData(){
		return data;
	}
	
	public final byte attempt(){
		// Pre-increments and returns the new count. Being a byte, it wraps to -128 after 127.
		return ++_attempt;
	}
	
	public final byte slowly(){//慢次数
		return ++_slowlyTimes;
	}
	
	public final void unblock(){
		// Decrements stop at zero, so extra calls never make the counter negative.
		if(_attempt>0){
			_attempt--;
		}
	}
	
	public final void unSlowly(){
		if(_slowlyTimes>0){
			_slowlyTimes--;
		}
	}
}
