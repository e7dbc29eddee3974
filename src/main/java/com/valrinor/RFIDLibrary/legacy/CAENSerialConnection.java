package com.valrinor.RFIDLibrary.legacy;

import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The serial line of the 2.2.1 reader's RS232 connection, on jSerialComm. Reads block until a byte
 * arrives or ReadTimeout passes; a read that times out throws an IOException, which the reader
 * takes as a timeout.
 */
public final class CAENSerialConnection{
	public final static int DATABITS_8=8;
	public final static int PARITY_NONE=SerialPort.NO_PARITY;
	public final static int STOPBITS_1=SerialPort.ONE_STOP_BIT;

	private String PortName;
	private int BaudRate,DataBits,Parity,StopBits,FlowControl;
	private int ReadTimeout,SettleTime,WriteTimeout;
	private SerialPort Port;

	/**
	 * FlowControl 0 is none. ReadTimeout and WriteTimeout are in milliseconds; SettleTime is the
	 * wait, in milliseconds, after the port opens.
	 */
	public CAENSerialConnection(String portName,int baudRate,int dataBits,int parity,int stopBits,int flowControl,int readTimeout,int settleTime,int writeTimeout)
	{
		PortName=portName;
		BaudRate=baudRate;
		DataBits=dataBits;
		Parity=parity;
		StopBits=stopBits;
		FlowControl=flowControl;
		ReadTimeout=readTimeout;
		SettleTime=settleTime;
		WriteTimeout=writeTimeout;
	}

	public void open()throws IOException
	{
		try{
			Port=SerialPort.getCommPort(PortName);
		}
		catch(RuntimeException error){throw new IOException(error.getMessage());}
		if(!Port.openPort(SettleTime)) throw new IOException("Cannot open "+PortName);
		Port.setComPortParameters(BaudRate,DataBits,StopBits,Parity);
		Port.setFlowControl(FlowControl);
		Port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING|SerialPort.TIMEOUT_WRITE_BLOCKING,ReadTimeout,WriteTimeout);
	}

	public InputStream getInputStream()
	{
		return Port.getInputStream();
	}

	public OutputStream getOutputStream()
	{
		return Port.getOutputStream();
	}

	public void close()
	{
		Port.closePort();
	}
}
