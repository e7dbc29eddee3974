package com.valrinor.TCPPort;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads from the port's input stream and hands each received chunk to the port as a TCPPortEvent.
 */
public class TCPPortEventThread extends Thread {

	protected TCPPort mTCPPort;
	
	public TCPPortEventThread(TCPPort Port) {
		mTCPPort = Port;
	}

	public void run() {
		InputStream TCPIn = null;

		int nData = 0;
		byte data[] = null;
		int ndata = 0;

		try {
			TCPIn = mTCPPort.getInputStream();
		} catch (IOException e) { return; }
		
		// Polls available() with a yield until bytes arrive; a read of -1 or 0 bytes, or any
		// exception, ends the thread.
		while(true) {
			if(ndata <= 0) {
				try {
					ndata = TCPIn.available();
					Thread.yield();
					continue;
				} catch (Exception e) { break; }
			}
			if(ndata > 0) {
				data = new byte[ndata];

				try {
					if((nData = TCPIn.read(data, 0, ndata)) == -1 || nData == 0) break;
				} catch (Exception e) { break; }

				mTCPPort.fireOnDataEvent(new TCPPortEvent(this, data.clone()));

				data = null;
				ndata = 0;
			}
		} //while
	} //run

} //class
