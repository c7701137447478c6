/*
 * Static registry that indexes live sessions both by numeric session id and by channel id string.
 * The two concurrent maps are filled together by putSession and emptied one key at a time by
 * AbstractSession's close. getSessions returns a snapshot copy, so callers may iterate it while
 * sessions are added or removed.
 */
package ws.nett.session;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * session manager
 *
 */
public class SessionManager {
    private static Map<Long, IoSession> sessions = new ConcurrentHashMap<Long, IoSession>();
	private static Map<String, IoSession> channelIds= new ConcurrentHashMap<String, IoSession>();

	public static IoSession getSession(Long key) {
        return sessions.get(key);
    }

    public static IoSession getSessionByChannelId(String key) {
        return channelIds.get(key);
    }

	public static Collection<IoSession> getSessions() {
		return new ArrayList<IoSession>(sessions.values());
	}
    public static void putSession(Long key,String channelId,IoSession session) {
		sessions.put(key, session);
		channelIds.put(channelId, session);
    }

	public static IoSession removeChannelId(String key) {
		return channelIds.remove(key);
	}
    public static IoSession removeSession(Long key) {
        return sessions.remove(key);
    }


    public static void closeAll() {
		// Loops until the id map is empty and retries after any exception. Each session is removed
		// before close(true) runs, so the removeSession call inside AbstractSession's close then
		// finds nothing.
		while(!sessions.isEmpty()){
			try {
		        ArrayList<Long> keys= new ArrayList<Long>(sessions.keySet());
		        Iterator<Long> iterator = keys.iterator();
				for(;iterator.hasNext();){
					Long key = iterator.next();
					IoSession s = sessions.remove(key);
					if (s != null && !s.isClosed()) {
						s.close(true);
					}
				}
			} catch (Exception e) {
			}
		}
    }
}
