/*
 * Sends one message to a single session, to a collection of sessions, or to every session
 * SessionManager returns, each through IoSession.write.
 */
package ws.nett.utils;

import java.util.Collection;
import java.util.Iterator;

import ws.nett.message.IMessage;
import ws.nett.session.IoSession;
import ws.nett.session.SessionManager;

public class MessageUtil {
	
	public static void send2one(IoSession session, IMessage arg) {
		// A null session is skipped, so null entries in a collection are tolerated.
		if(null != session) session.write(arg); 
	}
	
	public static void send2many(Collection<IoSession> sessions, IMessage arg){
		
		// A null collection, unlike a null entry, is an error.
		if(null == sessions) throw new NullPointerException("sessions is null.");
		
		Iterator<IoSession> it=sessions.iterator();
		while(it.hasNext()){
			IoSession session=it.next();
			send2one(session, arg);
		}
	}
	
	public static void send2all(IMessage arg) {
		 send2many(SessionManager.getSessions(), arg);
	}
 
}
