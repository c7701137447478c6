package ws.nett.codec;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ws.nett.message.IMessage;
import ws.nett.message.Message;
import ws.nett.session.IoSession;

public class BinaryCodec {

	/**
	 * Returns a list holding one Message whose command is "" and whose data is the received text.
	 */
	public List<IMessage> decode(String receivedText, IoSession session){
			
		List<IMessage> messages = new ArrayList<IMessage>();
		IMessage msg = new Message();
		msg.setData(receivedText);
		messages.add(msg);
		return messages;
	}

	public ByteBuffer encode(IMessage message, IoSession session) {
        // With no command, only the data is sent with no header; null data sends nothing.
        if (message.getCommand() == null || message.getCommand().equals("")) {
        	byte[]dataBytes=message.getData()==null?new byte[0]:message.getData().getBytes();
        	ByteBuffer buffer = ByteBuffer.allocate( dataBytes.length);
        	buffer.put(dataBytes);
            buffer.flip();
            return buffer;
        }
    	byte[]dataBytes=new byte[0];
    	if(message.getData()!=null){
    		dataBytes=message.getData().getBytes(StandardCharsets.UTF_8);
    	}
    	byte [] cmdMsg=new byte[0];

    	try {
			cmdMsg=message.getCommand().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
    	
    	//length from dataBytes
    	int capacity =4+dataBytes.length+2 + cmdMsg.length;
    	ByteBuffer buffer = ByteBuffer.allocate( capacity);
    	
    	// The length field excludes itself, so "ab" gives 4.
    	buffer.putInt(capacity-4).putShort((short)cmdMsg.length).put(cmdMsg).put(dataBytes);
        buffer.flip();
    	
        return buffer;
	}
	
}
