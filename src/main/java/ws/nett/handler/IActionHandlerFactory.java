/*
 * Factory contract that supplies an action handler bound to message type T.
 */
package ws.nett.handler;

import ws.nett.message.IMessage;

public interface IActionHandlerFactory<T extends IMessage> {
	/**
	 * new IActionHandler
	 */
	IActionHandler<T> getActionHandler();

}
