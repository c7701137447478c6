/*
 * Message contract: a command name plus data, set either as text or as an object.
 */
package ws.nett.message;

public interface IMessage<T>  {

	public String getCommand();
	
	public void setCommand(String commandString);
	
	public String getData();
	
	public void setData(String data);
	
	public void setData(Object data);
}
