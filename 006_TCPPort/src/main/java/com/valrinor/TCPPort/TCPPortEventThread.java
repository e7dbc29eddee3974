package com.valrinor.TCPPort;

import java.io.IOException;
import java.io.InputStream;

public class TCPPortEventThread extends Thread {
	protected TCPPort mTCPPort;
	
	public TCPPortEventThread ( TCPPort Port ) { 
		mTCPPort = Port;
	}
	
	public void run() {
		InputStream TCPIn= null;
		try {
			TCPIn = mTCPPort.getInputStream();
		} catch ( IOException e1 ) {
			e1.printStackTrace();
		}
		byte[] data = null;
		try {
			int ndata =0;
			while ( true ) {
				if ( ndata>0 ){
					if ( ndata > 0 ) {
						data = new byte[ndata];
						TCPIn.read(data, 0, ndata);
						mTCPPort.fireOnDataEvent(new TCPPortEvent(this, data.clone()));
						data = null;
						ndata = 0;
					}
					
				}
				else {
					// Polls available() and yields instead of blocking. The loop ends only when a
					// socket call throws, as after close.
					ndata = TCPIn.available();
					Thread.yield();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
