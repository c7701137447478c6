/*
 * Runs AbsServer's start from main, logs once initialized, and allows shutdown only when
 * SessionManager holds no sessions.
 */
package x;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ws.nett.AbsServer;
import ws.nett.session.SessionManager;

/**
 * The application's server: starts on port 9999.
 */
public class XServer extends AbsServer {
	private final static Logger logger = LoggerFactory.getLogger(XServer.class);

	public static void main(String[] args) {
		new XServer().start();
	}

	@Override
	protected void initialize() {
		logger.info("XServer initialized");
	}

	@Override
	protected boolean canShutdown() {
		return SessionManager.getSessions().isEmpty();
	}
}
