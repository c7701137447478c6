package ws.nett.utils;

import java.net.SocketAddress;

public class IpUtil {

	public static String ipToString(SocketAddress addr){
		
		if(addr==null)	return "";
		
		String ip=addr.toString();
		if(ip.indexOf("/")>=0){
			ip = ip.substring(1);
		}
		int k=ip.lastIndexOf(":");
		if(k>0) ip = ip.substring(0,k);
 
		return ip;
	}
	
	public static void main(String[] args) {
		
		String ip="/4234.35.53.535:3434";
		if(ip.indexOf("/")>=0){
			ip = ip.substring(1);
		}
		int k=ip.indexOf(":");
		if(k>0) ip = ip.substring(0,k);
		
		System.out.print(ip);	
	}
}
