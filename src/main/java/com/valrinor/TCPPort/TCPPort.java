/*
 * Manages one TCP socket connection together with a daemon event thread and a registry of data
 * listeners. The constructor creates the thread without starting it, and connect opens the socket
 * and then starts the thread. A started Thread cannot be started again, so connect works only once
 * per instance. Listeners are notified through fireOnDataEvent, and close shuts the socket and
 * waits a bounded time for the thread to end.
 */
package com.valrinor.TCPPort;

import com.valrinor.RFIDLibrary.CAENRFIDException;

import event.EventListenerList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.TooManyListenersException;

public class TCPPort {
	protected Socket mSocket;
	protected EventListenerList listenerList = new EventListenerList();
	protected TCPPortEventThread mTCPEventThread; 
	
	public void connect( String ip, int port) throws IOException {
		mSocket = new Socket(ip, port);
		// The thread starts only after the socket exists, so it never sees a null socket.
		mTCPEventThread.start();
	}

	
	public void addEventListener(TCPPortEventListener listener) throws TooManyListenersException
    {
       listenerList.add(TCPPortEventListener.class, listener);
    }

    public void removeEventListener(TCPPortEventListener listener)
    {
       listenerList.remove(TCPPortEventListener.class, listener);
    }
    
	public void fireOnDataEvent(TCPPortEvent evt) {
		Object[] listeners = listenerList.getListenerList();
        // The array holds class and listener pairs, so even indexes are classes and the listener
        // follows each one.
        for (int i = 0; i < listeners.length; i+=2) {
            if (listeners[i] == TCPPortEventListener.class) {
                ((TCPPortEventListener)listeners[i+1]).onDataEvent(evt);
            }
        }
	}	
	
	public InputStream getInputStream() throws IOException {
		// mSocket stays null until connect, so calling this earlier throws NullPointerException.
		return mSocket.getInputStream();
	}
	
	public OutputStream getOutputStream() throws IOException {
		return mSocket.getOutputStream();
	}
	   
	private static int TIMEOUT = 4000;
	
	public TCPPort() throws IOException {
		mTCPEventThread = new TCPPortEventThread(this);
		mTCPEventThread.setDaemon(true);
	}	
	
  /**
   * Closes the socket and stops the event thread.
   */
  public void close() throws CAENRFIDException {
    try {
    	// If the event thread was never started, only the socket, if any, needs closing.
    	if ( mTCPEventThread.getState().equals(Thread.State.NEW) ) {
    		if ( mSocket != null ) mSocket.close();
        	return;
    	}
      // Short pause before closing the socket
      try { Thread.sleep(100); } catch (InterruptedException e1) { e1.printStackTrace(); }
      // Close the socket, then wait up to TIMEOUT ms for the event thread to end
      mSocket.close();
      long loop = TIMEOUT;
      mTCPEventThread.interrupt();
      // Each pass sleeps 1 ms. loop ends at -1 if the thread has died, or at 0 after about TIMEOUT
      // (4000) passes.
      while ( loop > 0 ) {
        try {
          if (mTCPEventThread.isAlive()) {
            try { Thread.sleep(1); } catch (InterruptedException e2) {}
            loop--;
          } else {
            loop = -1;
          }
        } catch (NullPointerException err) {
          loop = -1;
        }
      }
      // Only after a timeout is the still-running thread interrupted again.
      if ( loop==0 && !mTCPEventThread.getState().equals(Thread.State.TERMINATED) )  mTCPEventThread.interrupt();
      mSocket.close();
    } catch (IOException e) { throw new CAENRFIDException("@ Reader Busy"); }
    return;
  }
}
