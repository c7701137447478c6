/*
 * Factory contract through which sessions are created; InitServer.getSession delegates to it.
 */
package ws.nett.session;

public interface IoSessionFactory {
    IoSession getSession();
}
