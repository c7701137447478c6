package ws.nett;

import ws.nett.handler.IActionHandler;
import ws.nett.handler.IActionHandlerFactory;
import ws.nett.session.BinarySessionFactory;
import ws.nett.session.IoSession;
import ws.nett.session.IoSessionFactory;

import x.handler.XActionHandlerFactory;

/**
 * 初始化服务
 *
 */
public class InitServer {
    /** creator of i/o sessions */
    private static IoSessionFactory ioSessionFactory = new BinarySessionFactory();

    /** creator of message handlers */
    private static IActionHandlerFactory actionHandlerFactory = new XActionHandlerFactory();

    /**
     * Get the session created by the session factory.
     */
    public static IoSession getSession() {
        // Each call returns a new session; the id is taken from a shared counter when it is built.
        return ioSessionFactory.getSession();
    }

    /**
     * 获取处理的actionHandler
     */
    public static IActionHandler getActionHandler() {
        // Returns whatever the factory returns, so each caller may get a new handler.
        return actionHandlerFactory.getActionHandler();
    }
}
