/*
 * Concrete session that adds nothing to AbstractSession's behavior.
 */
package ws.nett.session;

public class BinarySession extends AbstractSession {
}
