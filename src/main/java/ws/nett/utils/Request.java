/*
 * Incrementally parses an HTTP request from a ByteBuffer: first the request line and headers, then
 * either a url-encoded or a multipart body, storing query and form values in one parameter map.
 * isHeaderOver chooses between header and body parsing, and isReaderOver reports the end of the
 * body. Header lines are consumed from the buffer as they are read, so after the blank line the
 * position sits at the body start. parse returns false while the headers or the declared body
 * length are not yet all present.
 */
package ws.nett.utils;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Request {

	private String method = null;
	private String command = null;
	private int contentLength = 0;
	public byte[] responseContent = new byte[0];

	private Map<String, String> header = new HashMap<String, String>();
	private Map<String, Object> context = new HashMap<String, Object>();

	private boolean isHeaderOver = false;
	private String boundary = "";
	private boolean isReaderOver =false;

    public  Request() {
        // Preset so a request without this header still finds a value, with a leading space. A
        // received Content-Type header replaces it.
        header.put("Content-Type", " text/html; charset=utf-8");
    }
	
	

	public boolean parse(ByteBuffer bb,int maxLen) {
		
		if(!isHeaderOver){
			// True here means the headers ended with no body, so the request is complete.
			if(this.parseHeader(bb)) return true;
			if(!isHeaderOver) return false;
		}
		
		// Checked only after the header block, once Content-Length is known.
		if(contentLength<0 || contentLength>maxLen) throw new IllegalArgumentException("decode error: content length overflow maxlen !");
		
		// An empty boundary means Content-Type carried no boundary=, so the body is read as
		// url-encoded form data.
		if(boundary.equals("")){
			return this.parseContent(bb,maxLen);
		}else{
			return this.parseBoundaryContent(bb,maxLen);
		}
	}
	
	private boolean parseBoundaryContent(ByteBuffer bb,int maxLen) {
		if(bb.remaining()> maxLen)	throw new IllegalArgumentException("decode error: shit content overflow maxlen !");
		// Waits until the whole declared body is present before scanning.
		if(bb.remaining()<contentLength) return false;
		
		boolean hasBoundary=false;
		boolean hasCRLF=false;
		String name=null;
		String type=null;
		// len is an absolute end index. Each line is consumed with relative gets, so the position
		// equals index at every line start.
		int len=contentLength+bb.position();
		int index=bb.position();
		for(int i=bb.position();i<len;i++){
			byte b=bb.get(i);
			// 值可含\r\n，只有其后紧跟分隔行时才是值的结尾
			boolean inValue=hasBoundary && hasCRLF && name != null;
			
			// Outside a value every CRLF ends a line. Inside one, only a CRLF followed by "--"
			// plus the boundary does, so in the sample in main, "xxxx" becomes one value.
			if(b==10 && i>0 && bb.get(i-1)==13 && (!inValue || isBoundaryAt(bb, i+1, len))){
				// The length i-index-1 drops the CR, and the CR and LF are then read past.
				byte[] bytes = new byte[i-index-1];
				bb.get(bytes);
				bb.get();bb.get();//移除\r\n
                String data = new String(bytes);
				index=i+1;
	
				// The closing delimiter ends parsing at once, even if bytes remain before len.
				if (data.equals("--" + boundary + "--")) {
					isReaderOver=true;
					return true;
				} else if (data.equals("--" + boundary))  {
					hasBoundary =true;
                } else if (inValue) {
					//注意二进制写法
					if(type != null && type.indexOf("text")<0){
						putParameter(name, bytes);
					}else{
						putParameter(name, data);
					}

					// Reset so the next part needs its own boundary, blank line and name.
					hasBoundary=false;
					hasCRLF=false;
					name=null;
					type=null;
					
                } else if (data.equals("")) {
					hasCRLF =true;
                } else if (data.indexOf("Content-Disposition: ")>=0) {
					// The name is taken up to the next quote, so name="sex" gives sex. Without a
					// closing quote the name stays null.
					int nameIdx=data.indexOf("name=\"");
					int lastIdx=nameIdx<0?-1:data.indexOf("\"",nameIdx+6);
					if(lastIdx>=0){
						name = data.substring(nameIdx+6,lastIdx);
					}
                } else if (data.indexOf("Content-Type: ")>=0) {
					type = data;
				}
			}
		}
		
		// Also reached when the declared length is scanned without a closing delimiter.
		return true;
	}

	private boolean isBoundaryAt(ByteBuffer bb,int from,int len) {
		// Compares the bytes at from against "--" plus the boundary, never reading past len.
		byte[] mark=("--" + boundary).getBytes();
		if(len-from<mark.length) return false;
		for(int k=0;k<mark.length;k++){
			if(bb.get(from+k)!=mark[k]) return false;
		}
		return true;
	}

	private boolean parseContent(ByteBuffer bb,int maxLen) {

		if(bb.remaining()> maxLen)	throw new IllegalArgumentException("decode error: shit content overflow maxlen !");

		// A zero length means an empty body.
		if(contentLength==0) {
			isReaderOver = true;
			return true;
		}
		
		if(bb.remaining()>=contentLength){
			byte[] bytes = new byte[contentLength];
			bb.get(bytes);
			String data = new String(bytes);
			// Each pair is split on = and only the first two pieces are kept; a key without = gets
			// "". Both are URL-decoded as UTF-8, so "a=1&b" stores a="1" and b="".
			String[] vv = data.split("&");
			for(String s : vv) {
				String[] params = s.split("=");
				if(params.length > 1) {
					putParameter(URLDecoder.decode(params[0], StandardCharsets.UTF_8), URLDecoder.decode(params[1], StandardCharsets.UTF_8));
				} else {
					putParameter(URLDecoder.decode(params[0], StandardCharsets.UTF_8), "");
				}
			}
			isReaderOver = true;
			return true;
		}
		
		return false;
	}
	
	private boolean parseHeader(ByteBuffer bb) {
		// Scans from absolute index 0 while reading lines relatively, so it expects the buffer
		// position to be 0 on entry.
		int index=0;
		int len=bb.remaining();
		
		for(int i=0;i<len;i++){
			byte b=bb.get(i);
			if(b==10 && i>0 && bb.get(i-1)==13){
				byte[] bytes = new byte[i-index-1];
				bb.get(bytes);
				bb.get();bb.get();//移除\r\n
                String data = new String(bytes);
				
				if(data.equals("")){
					isHeaderOver = true;
					String lengthStr =  header.get("Content-Length");
					// A missing, blank or "0" Content-Length finishes the request with no body.
					if(lengthStr==null||lengthStr.trim().equals("")||lengthStr.trim().equals("0")) {
						isReaderOver = true;
						return true;
					}

					String type = header.get("Content-Type");
					int typeIndex =	type == null ? -1 : type.indexOf("boundary=");

					if(type != null && typeIndex> 0){
						// The boundary is everything after boundary= to the end of the header
						// value.
						boundary =type.substring(typeIndex+"boundary=".length(),type.length());
					}
					// Integer.parseInt throws NumberFormatException for a non-numeric length.
					// Returning false tells parse to go on to the body.
					contentLength=Integer.parseInt(lengthStr);
					return false;
				}
				
				// The request line's first token is the method and its second is the target. The
				// part before ? becomes command, and the query is decoded into parameters like a
				// form body.
				if(method==null){//第一
					StringTokenizer st = new StringTokenizer(data);
					method =st.nextToken();
					
					String type =st.nextToken();
					
					String[] pp=type.split("\\?");
					command = pp[0];
					
					if(pp.length>1){
						String[] vv = pp[1].split("&");
						for(String s : vv) {
							String[] params = s.split("=");
							if(params.length > 1) {
								putParameter(URLDecoder.decode(params[0], StandardCharsets.UTF_8), URLDecoder.decode(params[1], StandardCharsets.UTF_8));
							} else {
								putParameter(URLDecoder.decode(params[0], StandardCharsets.UTF_8), "");
							}
						}
					}
				}else if(data.indexOf(": ")>0){
					String[] headers = data.split(": ");
					if(headers.length > 1) {
						header.put(headers[0], headers[1]);
					} else {
						header.put(headers[0], "");
					}
				}
				 
				index=i+1;
			}
		}

		return false;
	}
	
	/**
	 * Parses a sample multipart POST, storing id from the query and name and sex from the body.
	 */
	public static void main(String[] args) {
		String s="POST /t?id=123 HTTP/1.1\r\n"+
				"Content-Type: multipart/form-data; boundary=---------------------------7df39d185708b0\r\n"+
				"Accept-Encoding: gzip, deflate\r\n"+
				"Host: localhost:8000\r\n"+
				"Content-Length: 244\r\n"+
				"\r\n"+
				"-----------------------------7df39d185708b0\r\n"+
				"Content-Disposition: form-data; name=\"name\"\r\n"+
				"\r\n"+
				"xxxx\r\n"+
				"-----------------------------7df39d185708b0\r\n"+
				"Content-Disposition: form-data; name=\"sex\"\r\n"+
				"\r\n"+
				"vvvvvv\r\n"+
				"-----------------------------7df39d185708b0--\r\n";
 
		final ByteBuffer bb = ByteBuffer.wrap(s.getBytes());
		final Request request=new Request ();
		 
		request.parse(bb,2000000000);	
		
		System.out.println();
	}
	

	/**
	 * A repeated name turns the stored value into a List in arrival order, so id=1 then id=2 gives
	 * ["1","2"].
	 */
	public void putParameter(String name, Object data) {
		if(context.containsKey(name)) {
			Object obj = context.get(name);
			if(obj instanceof List) {
				((List)obj).add(data);
			} else {
				List arr = new ArrayList();
				arr.add(obj);
				arr.add(data);
				context.put(name, arr);
			}
		} else {
			context.put(name, data);
		}
	}
	
	/**
	 * The value may be a String, a byte array, a List, or null when absent.
	 */
	public Object getParameter(String name) {
		return context.get(name);
	}


	public Map<String, String> getHeader() {
		return header;
	}

	public Map<String, Object> getContext() {
		return context;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}


	public boolean isReaderOver() {
		return isReaderOver;
	}
	
}
