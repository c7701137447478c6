/*
 * Supplies the application's action handler, creating a new XActionHandler on each call instead of
 * sharing one.
 */
package x.handler;

import ws.nett.handler.IActionHandler;
import ws.nett.handler.IActionHandlerFactory;
import ws.nett.message.IMessage;

public class XActionHandlerFactory implements IActionHandlerFactory<IMessage> {

	@Override
	public IActionHandler<IMessage> getActionHandler() {
		return new XActionHandler();
	}
}
