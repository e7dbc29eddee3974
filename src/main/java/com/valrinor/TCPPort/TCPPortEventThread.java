/*
 * Reads bytes from a TCPPort's input stream on its own thread and passes each chunk to the port's
 * fireOnDataEvent as a TCPPortEvent, until the stream ends or fails.
 */
package com.valrinor.TCPPort;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class TCPPortEventThread extends Thread {
	
	/**
	 * Largest chunk one read can return, so a longer burst arrives as several events.
	 */
	private static final int MAX_INBUFFER_LEN = 2048;
	
	protected TCPPort mTCPPort;
	
	public TCPPortEventThread(TCPPort Port)
	{
		mTCPPort = Port;		
		this.setName("TCPPortEventThread");
	}
	
	public void run()
	{
		InputStream TCPIn = null;
		
		try{
			TCPIn = mTCPPort.getInputStream();
		}catch(IOException e){
			return;
		}
		
		try {
			byte []data = new byte[MAX_INBUFFER_LEN];
			
			while (!this.isInterrupted()){
				int nData = TCPIn.read(data);
				// Only the first nData bytes are copied (e.g. 5 of 2048), so the shared buffer can
				// be reused without changing events already delivered.
				if(nData == -1 || nData == 0) return; 
				//Trim data
				mTCPPort.fireOnDataEvent(new TCPPortEvent(this, Arrays.copyOf(data, nData)));
		   }
		} catch (IOException e1) {
			return;
		}
	}
	
	public void run_old()
	{
		InputStream TCPIn = null;
		
		try{
			TCPIn = mTCPPort.getInputStream();
		}catch(IOException e){
			return;
		}
		
		int ndata=0;
		
		try {
			while(true)
			{
				if (ndata > 0)
				{
					byte data[]=new byte[ndata];
					TCPIn.read(data,0,ndata);
			
					mTCPPort.fireOnDataEvent(new TCPPortEvent(this, data.clone()));

					ndata=0;

				} 
				else
				{
						// Polls available() and yields rather than blocking, reading only once
						// bytes are waiting.
						ndata = TCPIn.available();
						Thread.yield();
				}
			}
		} catch (Exception e) {

		}
	}
	

}
