/*
 * Factory contract that produces messages whose type parameter is T.
 */
package ws.nett.message;

public interface IMessageFactory<T> {
	
	public IMessage<T> getMessage();

}
