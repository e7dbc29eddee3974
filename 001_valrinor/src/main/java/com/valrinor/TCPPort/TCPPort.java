package com.valrinor.TCPPort;

import com.valrinor.RFIDLibrary.CAENRFIDException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.TooManyListenersException;

import javax.swing.event.EventListenerList;

public class TCPPort {

	protected Socket mSocket;
	protected TCPPortEventThread mTCPEventThread;


	//registered event listeners
	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * The socket must exist before the thread starts, because run reads its input stream at once.
	 * A Thread starts only once, so a second connect throws IllegalThreadStateException.
	 */
	public void connect(String ip, int port) throws IOException
	{
		mSocket = new Socket(ip, port);
		mTCPEventThread.start();
	}

	public void addEventListener(TCPPortEventListener listener) throws TooManyListenersException  {
		listenerList.add(TCPPortEventListener.class, listener);
	}
	public void removeEventListener(TCPPortEventListener listener) {
		listenerList.remove(TCPPortEventListener.class, listener);
	}
	/**
	 * Runs on the reader thread. The list alternates class and listener, hence the step of 2.
	 */
	public void fireOnDataEvent(TCPPortEvent evt){
		Object[] listeners = listenerList.getListenerList();
		// notify the listeners that are interested in this event
		for (int i = 0; i < listeners.length; i+=2) {
			if (listeners[i]==TCPPortEventListener.class) {
				((TCPPortEventListener)listeners[i+1]).onDataEvent(evt);
			}
		}
	}

	public InputStream getInputStream() throws IOException
	{
		try{
			return mSocket.getInputStream();
		}catch(IOException e){
			throw e;
		}
	}
	public OutputStream getOutputStream() throws IOException
	{
		try{
			return mSocket.getOutputStream();
		}catch(IOException e){
			throw e;
		}
	}

	/**
	 * The reader thread is created here but started only by connect.
	 */
	public TCPPort() throws IOException {
		mTCPEventThread = new TCPPortEventThread(this);
	}

	/**
	 * Interrupting alone does not unblock a socket read. Closing the socket does, which ends run
	 * so join can return.
	 */
	public void close() throws CAENRFIDException
	{
		try{
			mTCPEventThread.interrupt();
			mSocket.close();
			try {
				mTCPEventThread.join();
			} catch (InterruptedException e) {

			}
		}catch(IOException e){
			throw new CAENRFIDException("@ Reader Busy");
		}
	}
}
