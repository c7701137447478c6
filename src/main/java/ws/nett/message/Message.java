/*
 * Default message with an empty command and null data; setData(Object) stores JSON text from
 * JsonUtils, and the empty command makes BinaryCodec.encode send only the data.
 */
package ws.nett.message;

import x.utils.JsonUtils;

public class Message implements IMessage<Object>{

	private String cmd="";
	private String data=null;
	
	public Message(){
		
	}
	public Message(String cmd){
		this.cmd = cmd;
	}
	
	@Override
	public String getCommand() {
		return cmd;
	}

	@Override
	public void setCommand(String cmd) {
		this.cmd=cmd;
	}

	@Override
	public String getData() {
		return data;
	}

	@Override
	public void setData(String data) {
		this.data=data;
	}

	@Override
	public void setData(Object data) {
		this.data= JsonUtils.objectToJson(data);
	}

}
