/*
 * Performs one HTTP request on its own thread and reports progress through Http.SendHttpEvent,
 * tagged with httpID. Non-empty data is sent as a form-encoded POST, otherwise a GET is made;
 * event 0 follows the connect, 1 carries the whole response body and 2 signals a failure. The
 * public fields must be set before start.
 */
package org.belriren.calendar.thief;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpRequest extends Thread
{
	public String myURL;
	/**
	 * Request body; null or empty makes the request a GET.
	 */
	public byte[] data;
	/**
	 * Passed with every event so the receiver can tell requests apart.
	 */
	public int httpID;
	/**
	 * In milliseconds, applied to both connecting and reading.
	 */
	public int timeout;
	public boolean throupWap;

	public void run()
	{
		URL url = null;
		
		try{
			url = new URL(myURL);
		}catch(Exception e){
			// A malformed URL reports failure at once and nothing else is tried.
			Http.SendHttpEvent(httpID,2,null);
		}
		
		// only continue when the URL could be parsed
		if (url != null){
			HttpURLConnection conn = null;
			try{

				conn = (HttpURLConnection)url.openConnection();
				// A server that accepts but never answers fails after timeout ms instead of hanging.
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				boolean isPost = (data != null && data.length > 0);
				if(isPost)
					conn.setDoOutput(true);
				
				conn.setDoInput(true);
				conn.setRequestMethod(isPost?"POST":"GET");
				conn.setUseCaches(false);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
				conn.connect();
				Http.SendHttpEvent(httpID,0,null);	// connected
				
				OutputStream outSt = null;
				if(isPost){
					outSt=conn.getOutputStream();
					outSt.write(data);
					outSt.flush();
				}
								
				int len;
				byte[] buffer=new byte[1024];
				ByteArrayOutputStream bArrayStream =new ByteArrayOutputStream();
				InputStream stream = conn.getInputStream();
				// Reads in 1 KB chunks until read returns -1 at end of stream, keeping the whole
				// body in memory.
				len=stream.read(buffer);
				while(len>0){
					bArrayStream.write(buffer,0,len);
					len=stream.read(buffer);
				}
				
				if(isPost)
					outSt.close();
				
				stream.close();
				conn.disconnect();
				
				// Reached only after the whole body was read; the event carries it as one array.
				Http.SendHttpEvent(httpID,1,bArrayStream.toByteArray());
			}catch(Exception e){				
				// Disconnecting also releases the streams that an error left open.
				if (conn != null)
					conn.disconnect();
				e.printStackTrace();
				System.out.println("http\u5a34?\u7487?\u951b?\u951b?2 Exception="+e.toString());
				// A failure after the connect comes after event 0 already sent for this request.
				Http.SendHttpEvent(httpID,2,null);				
			}
		}
	}
}
