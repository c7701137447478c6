/*
 * Factory that returns a new BinarySession, with a fresh id, on each call.
 */
package ws.nett.session;

public class BinarySessionFactory implements IoSessionFactory {

	@Override
	public IoSession getSession() {
        return new BinarySession();
	}

}
