/*
 * Drives an RFID reader over a TCP socket or a serial line by exchanging framed binary packets.
 * Each operation builds a request from a 10-byte header, an 8-byte command record and typed
 * attribute records, sends it, then blocks until the reply carrying the same header id and command
 * code arrives. CAENRFIDOutPacket assembles requests. IOBuffer owns the rolling request id and a
 * queue of replies that arrived while a different one was awaited, and it reads and writes through
 * the streams Connect opens. CAENRFIDInPacket walks one reply's records in order, ending with a
 * result record that becomes a status string. Connect must run before any command, because it
 * creates the streams and the IOBuffer that every command uses, and any status other than
 * "Status_OK" is thrown as a CAENRFIDException carrying that text.
 */
package com.valrinor.RFIDLibrary.legacy;

import com.valrinor.RFIDLibrary.CAENRFIDBitRate;
import com.valrinor.RFIDLibrary.CAENRFIDException;
import com.valrinor.RFIDLibrary.CAENRFIDPort;
import com.valrinor.RFIDLibrary.CAENRFIDProtocol;
import com.valrinor.RFIDLibrary.CAENRFIDReadPointStatus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Each instance owns at most one live connection, opened by Connect and closed by Disconnect, plus
 * four logical source objects that the constructor builds and hands this reader. Every command
 * method follows the same sequence: build the request, send it, wait for the matching reply, read
 * its value records, then read its status record.
 */
public final class CAENRFIDReader{
	
	//Constants definition		
	private final static int SOURCES_X_READER=4;	// Number of default logical sources
	/**
	 * Header layout, as AddHeader writes it and CheckHeader reads it: 2-byte transfer version,
	 * 2-byte request id, 4-byte vendor value, then the 2-byte total packet length at offset 8.
	 */
	private final static int HEADER_SIZE=10;        // Size of header
	/**
	 * The command record has this size, and so does any record carrying a short: 2 leading zero
	 * bytes, a 2-byte length, a 2-byte type and a 2-byte value. A record's length field counts its
	 * 6 header bytes, which is why every reader of records subtracts 6 to get the payload size.
	 */
	private final static int COMMAND_SIZE=8;        // Size of command 
	/**
	 * Milliseconds. It is applied only on TCP, as the socket read timeout, so each blocking read
	 * in NBRead gives up after this long and the header or body read fails.
	 */
	private final static int TIMEOUT=10000;		// Timeout for packet reading
	/**
	 * Cap passed to getStringAVP for source, trigger and channel names. It bounds the payload
	 * including the terminating zero, so at most 29 characters pass.
	 */
	private final static int MAX_CHAR_DESCRIPTION=30; // Max length for the description of LS
	/**
	 * A read point name must fit in 5 payload bytes: "Ant0" is 4 characters plus the zero, exactly
	 * 5.
	 */
	private final static int MAX_READPOINT_NAME=5;   // Max length for the name of Read Point
	/**
	 * Cap on the firmware release record's payload; with the terminator counted, the release text
	 * can hold at most 199 characters.
	 */
	private final static int MAX_FIRMWARE_STRING=200;	// Firmware Release String Length
	
	//Protocol definition
	private final static short PROTO_ISO180006B=0;	//<ISO18000-6b
	/**
	 * These codes, together with the one above, are the values a tag-type record in an
	 * InventoryTag reply can carry; getIDsAVP turns each into a CAENRFIDProtocol.
	 */
	private final static short PROTO_EPCC1G1=1;		//<EPC-Class1-Gen1
	private final static short PROTO_ISO180006A=2;	//<ISO18000-6a
	private final static short PROTO_EPCC1G2=3;		//<EPC-Class1-Gen2
	private final static short PROTO_MULTI=4;		//<Multiprotocol
	private final static short PROTO_EPC119=5;		//<EPC-119(OBID)
	
	//AVPs definition		
	private final static short AVP_COMMAND=1;
	/**
	 * Record type codes, with AVP_COMMAND above. Every record in either direction carries one in
	 * its type field right after the length. AVP_RESULT marks the status record that getAVPStatus
	 * decodes, and AVP_COMMAND the record that sits right after the header.
	 */
	private final static short AVP_RESULT=2;
	private final static short AVP_TIMESTAMP=16;
	private final static short AVP_TAGIDLENGTH=15;
	private final static short AVP_TAGID=17;
	private final static short AVP_TAGTYPE=18;
	private final static short AVP_SETPOWER=150;
	private final static short AVP_TAG_VALUE=77;
	private final static short AVP_TAGADDRESS=78;
	private final static short AVP_LENGTH=80;
	private final static short AVP_MODULATION=81;
	private final static short AVP_GETPOWER=82;
	private final static short AVP_PROTOCOL_NAME=84;
	private final static short AVP_READPOINT_STATUS=86;
	private final static short AVP_BOOLEAN=87;
	private final static short AVP_IPADDRESS=88;
	private final static short AVP_IPNETMASK=89;
	private final static short AVP_IPGATEWAY=90;
	private final static short AVP_GETFWRELEASE=92;
	private final static short AVP_EXBIT_STATUS=93;
	private final static short AVP_EPCPWD=94;
	private final static short AVP_CONFIGPARAMETER=106;
	private final static short AVP_DATETIME=101;
	private final static short AVP_BYTEMASK=103;
	private final static short AVP_IOREGISTER=105;
	private final static short AVP_CONFIGVALUE=107;
	private final static short AVP_READPOINT_NAME=34;
	private final static short AVP_SOURCE_NAME=251;
	private final static short AVP_CHANNEL_NAME=30;
	private final static short AVP_CHANNEL_ADDRESS=31;
	private final static short AVP_TRIGGER_NAME=32;
	private final static short AVP_TRIGGER_TYPE=33;
	private final static short AVP_NUMBEROFTRIGGERS=108;
	private final static short AVP_NUMBEROFCHANNELS=109;
	private final static short AVP_EVENTMODE=110;
	private final static short AVP_UPGRADETYPE=111;
	private final static short AVP_UPGRADEARG=112;
	private final static short AVP_MEMBANCK=113;
	private final static short AVP_PAYLOAD=114;
	private final static short AVP_G2PWD=115;
	private final static short AVP_G2NSI=116;
	private final static short AVP_READERMODEL=117;
	private final static short AVP_READERINFO=118;
	//Library-command definition
	private final static short SETPOWER_COMMAND=100;			//Commands definition
	/**
	 * Command codes, with SETPOWER_COMMAND above. Each is sent as the value of the command record,
	 * and a reply is matched to its request by this code together with the header id.
	 */
	private final static short READTAG_COMMAND=110;
	private final static short WRITETAG_COMMAND=111;
	private final static short LOCKTAG_COMMAND=112;
	private final static short GETPOWER_COMMAND=115;
	private final static short SETPROTOCOL_COMMAND=116;
	private final static short GETPROTOCOL_COMMAND=121;
	private final static short SETNETWORK_COMMAND=122;
	private final static short BLOCKWRITETAG_COMMAND=130;
	private final static short SETDATETIME_COMMAND=132;
	private final static short SETSOURCECONFIG_COMMAND=138;
	private final static short GETSOURCECONFIG_COMMAND=139;
	private final static short CHECKSOURCEINCHANNEL_COMMAND=119;
	private final static short CHECKREADPOINTSTATE=118;
	private final static short CHECKREADPOINTINSOURCE_COMMAND=120;
	private final static short GETEXBIT_COMMAND=125;
	private final static short GETFWRELEASE_COMMAND=124;
	private final static short PROGRAMID_COMMAND=126;
	private final static short KILLTAG_COMMAND=127;
	private final static short DE_SBCTRL_COMMAND=123;
	private final static short RAWREADID_COMMAND=18;
	private final static short NEWRAWREADID_COMMAND=19;
	private final static short ADDREADPOINT_COMMAND=95;
	private final static short REMOVEREADPOINT_COMMAND=96;
	private final static short ADDREADTRIGGER_COMMAND=63;
	private final static short ADDNOTIFYTRIGGER_COMMAND=64;
	private final static short REMOVEREADTRIGGER_COMMAND=65;
	private final static short REMOVENOTIFYTRIGGER_COMMAND=66;
	private final static short ALLOCATETRIGGER_COMMAND=73;
	private final static short DEALLOCATETRIGGER_COMMAND=74;
	private final static short GETMODULATION_COMMAND=129;
	private final static short SETMODULATION_COMMAND=114;
	private final static short GETIO_COMMAND=134;
	private final static short SETIO_COMMAND=135;
	private final static short GETTRIGGERS_COMMAND=140;
	private final static short GETCHANNELS_COMMAND=141;
	private final static short ALLOCATECHANNEL_COMMAND=83;
	private final static short DEALLOCATECHANNEL_COMMAND=84;
	private final static short ADDSOURCETOCHANNEL_COMMAND=93;
	private final static short REMOVESOURCEFROMCHANNEL_COMMAND=94;
	private final static short CHECKSOURCEINTRIGGER_COMMAND=142;
	private final static short CHECKCHANNELINTRIGGER_COMMAND=144;
	private final static short CHECKTRIGGERINCHANNEL_COMMAND=143;
	private final static short SETEVENTMODE_COMMAND=145;
	private final static short GETEVENTMODE_COMMAND=146;
	private final static short FIRMWAREUPGRADE_COMMAND=147;
	private final static short EPC119PROGRAMID_COMMAND=148;
	private final static short G2PROGRAMID_COMMAND=149;
	private final static short G2READTAG_COMMAND=150;
	private final static short G2WRITETAG_COMMAND=151;
	private final static short G2LOCKTAG_COMMAND=152;
	private final static short G2KILLTAG_COMMAND=153;
	private final static short G2QUERYTAG_COMMAND=154;
	private final static short G2SETQ_COMMAND=155;
	private final static short G2GETQ_COMMAND=156;
	private final static short G2QUERYACK_COMMAND=157;
	private final static short GETREADERINFO_COMMAND=158;
	
	/**
	 * Parameter-type values for SetSourceConfiguration and GetSourceConfiguration; each is sent as
	 * the int of the configuration-parameter record.
	 */
	protected final static int CONFIG_READCYCLE=0;				//Defines for configuration parameters
	protected final static int CONFIG_OBSERVEDTHRESHOLD=1;
	protected final static int CONFIG_LOSTTHRESHOLD=2;      
	//variables definition
	public final static String Version="2.2.1";	// Version of library
	private long handle;        		// TCP handle of communication
	/**
	 * Set only on a TCP connection; it is used for its streams, for the read timeout in NBRead and
	 * for closing in Disconnect.
	 */
	private Socket TCPSocket;               // Socket of communication
	private CAENRFIDPort ConnectionType;	// Type of connection with reader
	/**
	 * Set only when Connect is asked for RS232; Disconnect closes it when the connection type says
	 * serial.
	 */
	private CAENSerialConnection RS232;	// Serial port in case of RS232 connection
	private OutputStream outputStream;      // OutputStream to reader
	private InputStream inputStream;        // InputStream from reader
	/**
	 * Created anew by every successful Connect. Each command uses it for the request id, for
	 * sending and for waiting, so a command issued before Connect fails when it first touches it.
	 */
	private IOBuffer Buffer;            // Buffer for IO
	/**
	 * Becomes true only after the streams and IOBuffer exist. Disconnect acts only while it is
	 * true and clears it once everything has closed.
	 */
	private boolean IsConnected;	// Connection status
	private CAENRFIDLogicalSource Sources[];	// Array of default logical sources
	/**
	 * Static, so every reader shares it. GetSourceNames returns this very array, and a caller that
	 * writes into it changes what every later call sees.
	 */
	private static String SourceNames[]={"Source_0","Source_1","Source_2","Source_3"};	// Array of real SourceNames
	/**
	 * Fixed read point names returned by GetReadPoints; nothing in this class asks the reader for
	 * them.
	 */
	private String Antenne[]={"Ant0","Ant1","Ant2","Ant3"};				//Array of antenna names 

	/**
	 * Holds the per-connection receive state and the request id counter. Sending and the single
	 * receive attempt are synchronized on this one object; the wait loop in GetPacket is not.
	 */
	private class IOBuffer
	{
		private ByteBuffer OBuffer;                 // Output buffer
		/**
		 * The packet currently being read from the stream. NBRead fills its backing array in place
		 * from the current position.
		 */
		private ByteBuffer IBuffer;                 // Input buffer
		/**
		 * Whole packets that arrived while a different id or command was awaited, stored back to
		 * back in arrival order. It is null until the first such packet. _GetPacket searches it
		 * before reading the stream and cuts out any packet it returns.
		 */
		private ByteBuffer QBuffer;		// Inside buffer for storing packets not for command
		private byte[] OutArray;                    // Support array for output packet
		private byte[] InArray;                     // Support array for input packet
		/**
		 * Next request id. A fresh IOBuffer starts it at 0, so ids restart after every Connect.
		 */
		private short ProgressID=0;			// Header ProgressiveID
		private boolean Callback;
		private int WhereStartingRead=0;	// Where search the position from when reading the buffer
		private int SizeOfAVP=0;
		private boolean EnableCallBack=false;	// Can we accept events?
		
		/**
		 * Hands out the id for the next request and advances the counter. Being synchronized, it
		 * never gives two threads the same value in one round. The short wraps: after 32767 the
		 * next id is -32768, so ids repeat every 65536 requests.
		 */
		private synchronized short getProgressID(){
			short p=ProgressID;
			ProgressID++;
			return p;
		}
		protected IOBuffer()
                {
		}
		/**
		 * Reads exactly size bytes into IBuffer's backing array starting at its current position,
		 * looping because one read may deliver fewer. It returns 1 when all bytes arrived, with
		 * IBuffer rewrapped at position 0. It returns 0 at end of stream, and -1 on an IOException
		 * (including a socket timeout) or when a read yields zero bytes. The array must already
		 * have room for position plus size.
		 */
		private int NBRead(int size, int TOut)
		{
			int tmp_size=0;
			int Result=0;
			boolean loop=true;
			int read=0;
			try{
				int start=IBuffer.position();
				byte[] tmp=IBuffer.array();
				if(ConnectionType==CAENRFIDPort.CAENRFID_TCP)					
					TCPSocket.setSoTimeout(TOut);
				tmp_size=size;
				while(loop==true)
				{
					read=inputStream.read(tmp, start, tmp_size);
					if(read==-1) return 0;
					// Example: size 16, with a first read returning 10 and a second returning 6.
					// tmp_size goes 16, 6, 0 while start moves forward by the same amounts, so the
					// second chunk lands right after the first.
					tmp_size=tmp_size-read;
					start=start+read;
        		      // Checked before the zero-read test, so a request for 0 bytes (a packet with
        		      // no body) completes at once with 1.
        		      if(tmp_size==0)
            		    {
                  		  IBuffer=ByteBuffer.wrap(tmp);
                  		  loop=false;
							return 1;
                        }
						if(read==0)
                                        {
                                        	return -1;
                                        }
                           }
				}
			catch (IOException error) {return -1;}
			return Result;
		}
		/**
		 * Writes the packet's whole backing array, which the builders size to exactly the packet,
		 * then flushes so the buffered TCP stream puts it on the wire at once. It returns false on
		 * any IOException. It is synchronized so that two requests never interleave their bytes.
		 */
		private synchronized boolean SendPacket(CAENRFIDOutPacket pack)
		{
			byte[] tmp=pack.OBuffer.array();
			OBuffer=ByteBuffer.wrap(tmp);
			OBuffer.rewind();
			boolean Result=true;
			try{
				outputStream.write(OBuffer.array());
				outputStream.flush();
				}
			catch (IOException error) {Result=false;}
			return Result;
		}
		/**
		 * Blocks until _GetPacket yields the reply for this id and command. It calls _GetPacket
		 * again whenever it returns null, which happens when a packet meant for another request
		 * was queued or a malformed one was dropped. Only an IOException with message "TIMEOUT"
		 * ends the wait, with null, and that fires only when no full packet arrives in time, so a
		 * steady flow of other packets keeps the wait going. Callers turn null into "@
		 * Communication Error".
		 */
		private CAENRFIDInPacket GetPacket(short Id,short Command){
			// If there's a packet in the Inside buffer take it
			CAENRFIDInPacket pack=null;
			boolean out=false;
			while(out==false)
			{
				try{
					// This calls the method on the outer Buffer field, which is the same IOBuffer
					// the command methods call GetPacket on.
					pack=Buffer._GetPacket(Id,Command);
					if(pack==null){
						Thread.sleep(0);
					}
					else{
						out=true;
					}
				}
				catch(IOException ioe){
					if(ioe.getMessage().equals("TIMEOUT")){
						out=true;
					}
				}
				catch(InterruptedException ie){
				}
			}
			return pack;
		}

		/**
		 * Makes one attempt at the awaited reply: first from the queue, otherwise by reading
		 * exactly one packet from the stream. It returns the packet when both id and command
		 * match. Otherwise it queues the packet just read, or drops it if its command record is
		 * malformed, and returns null. It throws IOException("TIMEOUT") when the header or body
		 * cannot be read in full.
		 */
		private synchronized CAENRFIDInPacket _GetPacket(short Id,short Command) throws IOException
		{
			int size1=0;
			int totalsize=0;
			short size=0;
			boolean error=false;
			boolean flag=false;
			int lastpos=0;
			if(QBuffer!=null)
			{
				QBuffer.position(0);
				// Walks the queue packet by packet from the start. On a match, CheckHeader and
				// CheckCommand leave the position just past the command record. Otherwise the
				// position goes back to the packet start and JumpPacket hops over the packet using
				// its length field.
				while(!flag && (QBuffer.position()<QBuffer.capacity()))
				{
					lastpos=QBuffer.position();
					flag=CheckHeader(Id);
					if(flag)
					{
						flag=CheckCommand(Command);
					}
					if(!flag)
					{
						QBuffer.position(lastpos);
						error=JumpPacket();
						// JumpPacket could not move to a next packet, so the rest of the queue is
						// treated as unsearchable and the scan ends.
						if(error)
						{ QBuffer.position(QBuffer.capacity());}
					}
				}
				if(flag)
				{
					// The two checks consumed the header and command record, 18 bytes, so stepping
					// back 18 returns to the packet start, where PacketLength reads.
					QBuffer.position(QBuffer.position()-HEADER_SIZE-COMMAND_SIZE);
					size=PacketLength();
					// A length shorter than header plus command, or longer than what remains in
					// the queue, cannot be cut out. The match is then dropped and the stream is
					// read instead.
					if(size<HEADER_SIZE+COMMAND_SIZE || size>QBuffer.capacity()-QBuffer.position())
					{
						flag=false;
					}
				}
				if(flag)
				{
					InArray=QBuffer.array();
					byte[] NewArray,ReadArray;
					// Cuts the packet out of the queue. Example: queue of 50 bytes with an 18-byte
					// packet at position 20. NewArray gets 32 bytes: bytes 0-19, then bytes 38-49
					// placed from index 20. ReadArray gets bytes 20-37.
					NewArray=new byte[QBuffer.capacity()-size];
					ReadArray=new byte[size];
					// At position 0 there is no prefix, so only the tail after the packet is kept.
					if(QBuffer.position()!=0)
					{
						System.arraycopy(InArray, 0,NewArray,0,QBuffer.position());
						System.arraycopy(InArray, (QBuffer.position()+size),NewArray,QBuffer.position(),(QBuffer.capacity()-size-QBuffer.position()));
					}
					else
						System.arraycopy(InArray,size,NewArray, 0, (QBuffer.capacity()-size));
					System.arraycopy(InArray,QBuffer.position(),ReadArray,0,size);
					QBuffer=ByteBuffer.wrap(NewArray);
					CAENRFIDInPacket InPacket = new CAENRFIDInPacket(ReadArray);
					return InPacket;
				}
				else
				{
					// Nothing matched in the queue; the position is parked at the end and the
					// stream is read below.
					QBuffer.position(QBuffer.capacity());
				}
			}
			// A fresh 10-byte buffer for the header alone. Its length field decides how large the
			// full packet buffer must be.
			IBuffer=ByteBuffer.allocate(HEADER_SIZE);
			InArray=new byte[HEADER_SIZE];
			int status=NBRead(HEADER_SIZE,TIMEOUT);
			if(status<1)
			{
				throw new IOException("TIMEOUT");
			}
			// Header read, now read the rest of the packet
			InArray=IBuffer.array();
			try{
			// Offset 8 is the packet-length field. getShort is signed, so a length above 32767
			// reads as negative and fails the check below.
			IBuffer.position(8);
			totalsize=IBuffer.getShort();
			if(totalsize<HEADER_SIZE)
			{
				// The catch below turns this into status 0, so a bad length also surfaces to the
				// caller as TIMEOUT.
				throw new IOException("BADPACKET");
			}
			// Example: totalsize 26 leaves 16 body bytes to read after the 10 header bytes already
			// held.
			size1=totalsize-HEADER_SIZE;
			byte[] tmp=new byte[totalsize];
			System.arraycopy(InArray, 0, tmp, 0,InArray.length );
                        IBuffer=ByteBuffer.wrap(tmp);
			// Reading starts at offset 10 so that NBRead appends the body right after the copied
			// header.
			IBuffer.position(HEADER_SIZE);
    			status=NBRead(size1,TIMEOUT);
			}
			catch (Exception err){status=0;}
			if(status<1)
			{
				throw new IOException("TIMEOUT");
			}
			//Ok, packet is complete
			IBuffer.rewind();
			flag=false;
			try
			{
				// A header with another id, or a well-formed command record with another code,
				// gives false and the packet is queued below. A malformed command record under
				// this id throws, and the catch drops the packet by returning null without
				// queueing it.
				flag=CheckHeaderInside(Id);
				if(flag)
				{
					flag=CheckCommandInside(Command);
				}
				if(flag)
				{
					// The array holds exactly the packet; the InPacket constructor skips past its
					// header and command record.
					CAENRFIDInPacket InPacket = new CAENRFIDInPacket(IBuffer.array());
					return InPacket;
				}

			}
			catch(IOException e)
			{
				return null;
			}
			// Not the awaited packet: queue it in the inside buffer
			totalsize=(QBuffer!=null?QBuffer.capacity():0) + IBuffer.capacity();
			byte[] IArray=IBuffer.array();
			byte[] tmp=new byte[totalsize];
			if(QBuffer!=null)
			{
				InArray=QBuffer.array();
				System.arraycopy(InArray, 0, tmp, 0, InArray.length);
				System.arraycopy(IArray, 0, tmp, InArray.length, IArray.length);
			}
			else
			{
				System.arraycopy(IArray, 0, tmp, 0, IArray.length);
			}
			QBuffer=ByteBuffer.wrap(tmp);
			return null;
		}
		/**
		 * Moves the queue position from the start of one packet to the start of the next, using
		 * that packet's length field. It returns true, after restoring the position, only when it
		 * cannot do so: length below the header size, or pointing past the end. Fewer than 10
		 * bytes left counts as reaching the end and returns false.
		 */
		private boolean JumpPacket()
		{
			int pos=QBuffer.position();
			if((QBuffer.capacity()-pos)<HEADER_SIZE)
			{
				QBuffer.position(QBuffer.capacity());
				return false;
			}
			try{
				short TxVer=QBuffer.getShort();
				short lId=QBuffer.getShort();
			}
			catch(Exception error)
			{
				QBuffer.position(pos);
				return true;
			}
			// The vendor value is read only to reach the length field at offset 8.
			int VendorID=QBuffer.getInt();
			try{
				short PacketLength=QBuffer.getShort();
				if(PacketLength<HEADER_SIZE)
				{
					QBuffer.position(pos);
					return true;
				}
				// A target past the end makes position() throw; the catch restores the position
				// and reports failure.
				QBuffer.position(pos+PacketLength);
				return false;
			}
			catch(Exception error)
			{
				QBuffer.position(pos);
				return true;
			}
		}
		/**
		 * Returns the length field of the packet at the current position and leaves the position
		 * where it was. It returns 0 when fewer than 10 bytes remain (position then moved to the
		 * end) or when a read fails.
		 */
		private short PacketLength()
		{
			int pos=QBuffer.position();
			if((QBuffer.capacity()-pos)<HEADER_SIZE)
			{
				QBuffer.position(QBuffer.capacity());
				return 0;
			}
			try{
				short TxVer=QBuffer.getShort();
				short lId=QBuffer.getShort();
			}
			catch(Exception error)
			{
				QBuffer.position(pos);
				return 0;
			}
			int VendorID=QBuffer.getInt();
			try{
				short PacketLength=QBuffer.getShort();
				QBuffer.position(pos);
				return PacketLength;
			}
			catch(Exception error)
			{
				QBuffer.position(pos);
				return 0;
			}
		}
		/**
		 * True only for transfer version 1, the given id and vendor value 21336. On true, the
		 * position is left past the 10-byte header, where CheckCommand expects it. Every other
		 * outcome restores the position and returns false, including fewer than 10 bytes
		 * remaining.
		 */
		private boolean CheckHeader(short Id)
		{
			int pos=QBuffer.position();
			if((QBuffer.capacity()-pos)<HEADER_SIZE)
			{
				return false;
			}
			short TxVer=0;
			short lId=0;
			try{
			TxVer=QBuffer.getShort();
			lId=QBuffer.getShort();
			}
			catch(Exception error)
			{
				QBuffer.position(pos);
				return false;
			}
			int VendorID=QBuffer.getInt();
			if(TxVer==1 && lId==Id && VendorID==21336)
			{
				try{
					short PacketLength=QBuffer.getShort();
					return true;
				}
				catch(Exception error)
				{
					QBuffer.position(pos);
					return false;
				}
			}
			QBuffer.position(pos);
			return false;
		}
		/**
		 * The same test as CheckHeader, applied to the packet just read into IBuffer. A failed
		 * read throws BADPACKET instead of returning false, while a header that reads fine but
		 * does not match still returns false.
		 */
		private boolean CheckHeaderInside(short Id)throws IOException
		{
			int pos=IBuffer.position();
			if((IBuffer.capacity()-pos)<HEADER_SIZE)
			{
				return false;
			}
			short TxVer=0;
			short lId=0;
			try{
			TxVer=IBuffer.getShort();
			lId=IBuffer.getShort();
			}
			catch(Exception error)
			{
				throw new IOException("BADPACKET");
			}
			int VendorID=IBuffer.getInt();
			if(TxVer==1 && lId==Id && VendorID==21336)
			{
				try{
					short PacketLength=IBuffer.getShort();
					return true;
				}
				catch(Exception error)
				{
					IBuffer.position(pos);
					throw new IOException("BADPACKET");
				}
			}
			IBuffer.position(pos);
			return false;
		}
		
		/**
		 * Reads the record at the current position. It returns true only when that is a command
		 * record (2-byte payload, type AVP_COMMAND) whose value equals Command, leaving the
		 * position after it. Every other outcome restores the position and returns false.
		 */
		private boolean CheckCommand(short Command)
		{
			int pos=0;
			pos=QBuffer.position();
			try {QBuffer.position(pos+2);}
			catch(IllegalArgumentException err)
			{
				QBuffer.position(pos);
				return false;
			}
			short currentSize=0;
			short currentType=0;
			try{
				currentSize=QBuffer.getShort();
			}
			catch(Exception error)
			{
				QBuffer.position(pos);
				return false;
			}
			// The length field counts the 6 record-header bytes; a command record's length is 8,
			// so 8-6=2 is required.
			currentSize=(short)(currentSize-6);
			if(currentSize!=2) 
			{
				QBuffer.position(pos);
				return false;
			}
			// this is a command
			try{
				currentType=QBuffer.getShort();
			}
			catch(Exception error)
			{
				QBuffer.position(pos);
				return false;
			}
			if(currentType!=AVP_COMMAND)
			{
				QBuffer.position(pos);
				return false;
			}
			short Result;
			try{
				Result=QBuffer.getShort();
			}
			catch(Exception error)
			{
				QBuffer.position(pos);
				return false;
			}
			if(Result==Command) return true;
			QBuffer.position(pos);
			return false;
		}
		/**
		 * Same reading as CheckCommand on IBuffer, but anything that is not a command record
		 * throws BADPACKET, while a command record with a different code returns false. _GetPacket
		 * uses the difference to drop the first and queue the second.
		 */
		private boolean CheckCommandInside(short Command)throws IOException
		{
			int pos=0;
			pos=IBuffer.position();
			try {IBuffer.position(pos+2);}
			catch(IllegalArgumentException err)
			{
				throw new IOException("BADPACKET");
			}
			short currentSize=0;
			short currentType=0;
			try{
				currentSize=IBuffer.getShort();
			}
			catch(Exception error)
			{
				throw new IOException("BADPACKET");
			}
			currentSize=(short)(currentSize-6);
			if(currentSize!=2) 
			{
				throw new IOException("BADPACKET");
			}
			// this is a command
			try{
				currentType=IBuffer.getShort();
			}
			catch(Exception error)
			{
				throw new IOException("BADPACKET");
			}
			if(currentType!=AVP_COMMAND)
			{
				throw new IOException("BADPACKET");
			}
			short Result;
			try{
				Result=IBuffer.getShort();
			}
			catch(Exception error)
			{
				throw new IOException("BADPACKET");
			}
			if(Result==Command) return true;
			return false;
		}
	}
	/**
	 * Wraps one complete reply and reads its records strictly in order. The constructor skips the
	 * header and command record, and each get method consumes one record from the current
	 * position. Callers must therefore ask for records in the order the reply holds them, with the
	 * status record last.
	 */
	private class CAENRFIDInPacket
	{
		private ByteBuffer IBuffer;                 // Input buffer
		private byte[] InArray;                     // Support array for input packet
		public CAENRFIDInPacket(byte []InputArray)
		{
			IBuffer=ByteBuffer.wrap(InputArray);
			// 18 = header plus command record; the first value record starts here.
			IBuffer.position(HEADER_SIZE+COMMAND_SIZE);
		}
		/**
		 * Same test as IOBuffer.CheckHeader but on this packet's own buffer.
		 */
		private boolean CheckHeader(short Id)
		{
			int pos=IBuffer.position();
			if((IBuffer.capacity()-pos)<HEADER_SIZE)
			{
				return false;
			}
			short TxVer=0;
			short lId=0;
			try{
				TxVer=IBuffer.getShort();
				lId=IBuffer.getShort();
			}
			catch(Exception error)
			{
				IBuffer.position(pos);
				return false;
			}
			int VendorID=IBuffer.getInt();
			if(TxVer==1 && lId==Id && VendorID==21336)
			{
				try{
					short PacketLength=IBuffer.getShort();
					return true;
				}
				catch(Exception error)
				{
					IBuffer.position(pos);
					return false;
				}
			}
			IBuffer.position(pos);
			return false;
		}
		/**
		 * Unlike IOBuffer.CheckCommand, a mismatch here leaves the position wherever reading
		 * stopped instead of restoring it.
		 */
		private boolean CheckCommand(short Command)
		{
			int pos=0;
			pos=IBuffer.position();
			try {IBuffer.position(pos+2);}
			catch(IllegalArgumentException err)
			{
				return false;
			}
			short currentSize=0;
			short currentType=0;
			try{
				currentSize=IBuffer.getShort();
			}
			catch(Exception error)
			{
				return false;
			}
			currentSize=(short)(currentSize-6);
			if(currentSize!=2) 
			{
				return false;
			}
			// this is a command
			try{
				currentType=IBuffer.getShort();
			}
			catch(Exception error)
			{
				return false;
			}
			if(currentType!=AVP_COMMAND)
			{
				return false;
			}
			short Result;
			try{
				Result=IBuffer.getShort();
			}
			catch(Exception error)
			{
				return false;
			}
			if(Result==Command) return true;
			return false;
		}
		/**
		 * Consumes one record that must have a 2-byte payload and the given type, and returns its
		 * value. Any mismatch throws "@ AVP_ERROR" without restoring the position, so a status
		 * text the reply may hold at that point is not read here.
		 */
		private short getShortAVP(short AVPType)throws CAENRFIDException
		{
			int pos=IBuffer.position();
			try {IBuffer.position(pos+2);}
			catch(IllegalArgumentException err)
			{
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			short currentSize=0;
			short currentType=0;
			try{
				currentSize=IBuffer.getShort();
			}
			catch(Exception error)
			{
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			currentSize=(short)(currentSize-6);
			if(currentSize!=2) 
			{
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			try{
				currentType=IBuffer.getShort();
			}
			catch(Exception error)
			{
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			if(currentType!=AVPType)
			{
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			short Result;
			try{
				Result=IBuffer.getShort();
			}
			catch(Exception error)
			{
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			return Result;
		}
		/**
		 * Consumes a record with a 4-byte payload, whose length field is 10. When the record has
		 * another size or type, the position goes back to its start and it is decoded as a result
		 * record instead. A reply carrying only an error result therefore yields that error's
		 * text; for example, code 183 gives "@ Power value out of range".
		 */
		private int getIntAVP(short AVPType)throws CAENRFIDException
		{
			int pos=IBuffer.position();
			try {IBuffer.position(pos+2);}
			catch(IllegalArgumentException err)
			{
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			short currentSize=0;
			short currentType=0;
			try{
				currentSize=IBuffer.getShort();
			}
			catch(Exception error)
			{
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			currentSize=(short)(currentSize-6);
			if(currentSize!=4) 
			{
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
			try{
				currentType=IBuffer.getShort();
			}
			catch(Exception error)
			{
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			if(currentType!=AVPType)
			{
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
			int Result;
			try{
				Result=IBuffer.getInt();
			}
			catch(Exception error)
			{
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
			return Result;
		}
		/**
		 * Reads a zero-terminated string record. The payload size includes the terminator, so a
		 * length field of 15 gives 9 payload bytes: 8 characters, then the zero skipped
		 * afterwards. A wrong type or a payload above AVPSize rewinds and throws whatever status
		 * text getAVPStatus finds there. Bytes are decoded with the platform default charset.
		 */
		private String getStringAVP(short AVPType,int AVPSize)throws CAENRFIDException
		{
			int pos=IBuffer.position();
			try {IBuffer.position(pos+2);}
			catch(IllegalArgumentException err)
			{
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			short currentSize=0;
			short currentType=0;
			try{
				currentSize=IBuffer.getShort();
				
				currentSize=(short)(currentSize-6);
			}
			catch(Exception error)
			{
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			try{
				currentType=IBuffer.getShort();
			}
			catch(Exception error)
			{
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			if(currentType!=AVPType)
			{
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
			if(currentSize>AVPSize)
			{
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
			byte[] tmp;
			try{
				// A payload of 0 bytes makes the array size -1; the catch below turns the
				// exception into the status text found at the record start.
				tmp=new byte[currentSize-1];
				IBuffer.get(tmp, 0, currentSize-1);
			}
			catch(Exception error)
			{
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
			String Result = new String(tmp);
			// Skip the zero-termination of the string
			try{
				IBuffer.get(tmp,0,1);
			}
			catch(Exception err){}
			return Result;
		}
		/**
		 * Returns the raw payload bytes. The AVPSize limit applies to every type except AVP_TAGID,
		 * so a tag id of any length is accepted. Inventory replies pass 8 for the timestamp
		 * record.
		 */
		private byte[] getDataAVP(short AVPType,int AVPSize)throws CAENRFIDException
		{
			int pos=IBuffer.position();
			try {IBuffer.position(pos+2);}
			catch(IllegalArgumentException err)
			{
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			short currentSize=0;
			short currentType=0;
			try{
				currentSize=IBuffer.getShort();
				
				currentSize=(short)(currentSize-6);
			}
			catch(Exception error)
			{
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			try{
				currentType=IBuffer.getShort();
			}
			catch(Exception error)
			{
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			if(currentType!=AVPType)
			{
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
			if((AVPType!=AVP_TAGID) && (currentSize>AVPSize))
			{
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
			byte[] tmp;
			try{
				tmp=new byte[currentSize];
				IBuffer.get(tmp, 0, currentSize);
			}
			catch(Exception error)
			{
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
			return tmp;
		}

		/**
		 * Parses a RAWREADID reply as a small state machine. State 0 is the source name, which
		 * must equal LSource's name. Then come the read point name (1), the timestamp (2), the id
		 * length (3), and one or more tag ids (4). State 5 reads the closing status. The tag list
		 * is returned only when that status is "Status_OK".
		 */
		private ArrayList getTagsAVP(CAENRFIDLogicalSource LSource)throws CAENRFIDException
		{
			int pos=0;
			int status=0;
			byte[] ID;
			String err="@ Communication Error";
			String Antenna="";
			short length=12;
			ArrayList Tags=new ArrayList();
			while(IBuffer.position()<IBuffer.capacity())
			{
				switch (status)
				{
					case 0:
						try
						{
							pos=IBuffer.position();
							String Source=getStringAVP(AVP_SOURCE_NAME,MAX_CHAR_DESCRIPTION);
							// A record that is a source name but for another source is handled
							// like no source record at all: rewind and expect the status record.
							if(!Source.equals(LSource.GetName())) throw new CAENRFIDException("@ Communication Error");
							status=1;
						}
						catch(CAENRFIDException error)
						{
							IBuffer.position(pos);
							// No more tag groups, so the next record is taken as the status
							// record.
							status=5;
						}
						break;
					case 1:
						try
						{
							Antenna=getStringAVP(AVP_READPOINT_NAME,MAX_READPOINT_NAME);
							status=2;
						}
						catch(CAENRFIDException error)
						{
							throw new CAENRFIDException("@ Communication Error");
						}
						break;
					case 2:
						try
						{
							// The timestamp is read only to move past it; it is not stored in the
							// tags.
							byte[] time=getDataAVP(AVP_TIMESTAMP,8);
							status=3;
						}
						catch(CAENRFIDException error)
						{
							throw new CAENRFIDException("@ Communication Error");
						}
						break;
					case 3:
						try
						{
							// The length is only passed on to getDataAVP, which skips the size
							// limit for AVP_TAGID, so the tag's length comes from the bytes
							// actually received.
							length=getShortAVP(AVP_TAGIDLENGTH);
							status=4;
						}
						catch(CAENRFIDException error)
						{
							throw new CAENRFIDException("@ Communication Error");
						}
						break;
					// Stays in state 4, so several tag ids may follow one source/read
					// point/timestamp/length group. The first record that is not a tag id makes
					// getDataAVP fail; the position is restored and parsing restarts at state 0,
					// where the status record is also detected.
					case 4:
						try
						{
							pos=IBuffer.position();
							ID=getDataAVP(AVP_TAGID,length);
							// Each tag keeps the read point name from its own group, or from the
							// last group read before it.
							CAENRFIDTag Tag=new CAENRFIDTag(ID,(short)ID.length,LSource,Antenna);
							Tags.add(Tag);
						}
						catch(CAENRFIDException error)
						{
							IBuffer.position(pos);
							status=0;
						}
						break;
					case 5:
						// Moving to the end stops the loop right after the status record, ignoring
						// anything that follows.
						err=getAVPStatus();
						IBuffer.position(IBuffer.capacity());
						break;
				}
			}
			// If the records run out before a status record is reached, err keeps its initial "@
			// Communication Error" and that is thrown.
			if(err.equals("Status_OK")) return Tags;
			throw new CAENRFIDException(err);
		}
		
		/**
		 * Parses a NEWRAWREADID reply. It works like getTagsAVP but adds a tag-type record before
		 * the id length, and after each tag id it returns to state 0. So every group holds exactly
		 * one tag, and a failed tag-id read throws instead of rewinding. State 6 reads the closing
		 * status.
		 */
		private ArrayList getIDsAVP(CAENRFIDLogicalSource LSource)throws CAENRFIDException
		{
			int pos=0;
			int status=0;
			byte[] ID;
			String err="@ Communication Error";
			String Antenna="";
			short length=12;
			CAENRFIDProtocol proto=CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL;
			ArrayList Tags=new ArrayList();
			
			while(IBuffer.position()<IBuffer.capacity())
			{
				switch (status)
				{
					case 0:
						try
						{
							pos=IBuffer.position();
							String Source=getStringAVP(AVP_SOURCE_NAME,MAX_CHAR_DESCRIPTION);
							if(!Source.equals(LSource.GetName())) throw new CAENRFIDException("@ Communication Error");
							status=1;
						}
						catch(CAENRFIDException error)
						{
							IBuffer.position(pos);
							status=6;
						}
						break;
					case 1:
						try
						{
							Antenna=getStringAVP(AVP_READPOINT_NAME,MAX_READPOINT_NAME);
							status=2;
						}
						catch(CAENRFIDException error)
						{
							throw new CAENRFIDException("@ Communication Error");
						}
						break;
					case 2:
						try
						{
							byte[] time=getDataAVP(AVP_TIMESTAMP,8);
							status=3;
						}
						catch(CAENRFIDException error)
						{
							throw new CAENRFIDException("@ Communication Error");
						}
						break;
					case 3:
						try
						{
							short TagType=getShortAVP(AVP_TAGTYPE);
							// A tag-type value outside the six codes leaves proto unchanged, so
							// that tag gets the previous tag's protocol, or CAENRFID_MULTYPROTOCOL
							// for the first tag.
							switch(TagType)
							{
								case PROTO_ISO180006B: proto=CAENRFIDProtocol.CAENRFID_ISO18000_6b;
									break;
								case PROTO_EPCC1G1:	proto=CAENRFIDProtocol.CAENRFID_EPC_C1G1;
									break;
								case PROTO_ISO180006A: proto=CAENRFIDProtocol.CAENRFID_ISO18000_6a;
									break;
								case PROTO_EPCC1G2: proto=CAENRFIDProtocol.CAENRFID_EPC_C1G2;
									break;
								case PROTO_MULTI: proto=CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL;
									break;
								case PROTO_EPC119: proto=CAENRFIDProtocol.CAENRFID_EPC119;
									break;
							}
							status=4;
						}
						catch(CAENRFIDException error)
						{
							throw new CAENRFIDException("@ Communication Error");
						}
						break;
					case 4:
						try
						{
							length=getShortAVP(AVP_TAGIDLENGTH);
							status=5;
						}
						catch(CAENRFIDException error)
						{
							throw new CAENRFIDException("@ Communication Error");
						}
						break;
					case 5:
						try
						{
							pos=IBuffer.position();
							ID=getDataAVP(AVP_TAGID,length);
							CAENRFIDTag Tag=new CAENRFIDTag(ID,proto,(short)ID.length,LSource,Antenna);
							Tags.add(Tag);
							status=0;
						}
						catch(CAENRFIDException error)
						{
							throw new CAENRFIDException("@ Communication Error");
						}
						break;
					case 6:
						err=getAVPStatus();
						IBuffer.position(IBuffer.capacity());
						break;
				}
			}
			
			if(err.equals("Status_OK")) return Tags;
			throw new CAENRFIDException(err);
		}

		/**
		 * Decodes the record at the current position as a result record and maps its code to text.
		 * 0 gives "Status_OK"; the listed codes 100-129, 183 and 200-207 give their messages; any
		 * other code gives "@ Generic Error". A record of another type gives "@ Internal Error!",
		 * and one that cannot be read gives "@ AVP_ERROR". The position stays past whatever was
		 * read.
		 */
		private String getAVPStatus()
		{
			short currentSize=0;
			String Status="";
			int pos=IBuffer.position();
			try {IBuffer.position(pos+2);}
			catch(IllegalArgumentException err)
			{
				Status="@ AVP_ERROR";
				return Status;
			}
			try{
				currentSize=IBuffer.getShort();
				currentSize=(short)(currentSize-6);
			}
			catch(Exception error)
			{
				Status="@ AVP_ERROR";
				return Status;
			}
			short currentType=0;
			try{
                                currentType=IBuffer.getShort();
			}
                        catch(Exception error)
                        {
                                Status="@ AVP_ERROR";
                                return Status;
                        }
			// The size field is not checked here; only the type decides whether the record counts
			// as a result.
			if(currentType!=AVP_RESULT)
			{
				Status="@ Internal Error!";
			}
			else
			{
				short status;
                 try{
                     status=IBuffer.getShort();
                 }
                 catch(Exception error)
                 {
                     Status="@ AVP_ERROR";
                     return Status;
                 }
				switch (status)
				{
				case 0:
					Status="Status_OK";
					break;
				case 200: 
					Status="@ Invalid parameter";
					break;
				case 201:
					Status="@ Logical Source disabled";
					break;
				case 202:
					Status="@ Tag not present";
					break;
				case 203:
					Status="@ Error writing in Tag";
					break;
				case 204:
					Status="@ Tag Locked";
					break;
				case 205:
					Status="@ Bad Tag's address";
					break;
				case 206:
					Status="@ Invalid function";
					break;
				case 207:
					Status="@ Select/Unselect error";
					break;
				case 100:Status="@ Channel Name exist";
					break;
				case 101:Status="@ Channel address already in use";
					break;
				case 102:Status="@ Unknown Error";
					break;
				case 103:Status="@ Bad Channel";
					break;
				case 104:Status="@ Invalid Source Name";
					break;
				case 105:Status="@ Invalid Channel Name";
					break;
				case 106:Status="@ To many Channels";
					break;
				case 107:Status="@ To many Sources";
					break;
				case 109:Status="@ Source not in Channel";
					break;
				case 110:Status="@ Bad timer value";
					break;
				case 111:Status="@ Trigger name exist";
					break;
				case 112:Status="@ To manu Triggers";
					break;
				case 113:Status="@ Bad Trigger";
					break;
				case 114:Status="@ Bad Address";
					break;
				case 115:Status="@ Invalid Protocol";
					break;
				case 116:Status="@ Bad Port Address";
					break;
				case 117:Status="@ Can't connect to server";
					break;
				case 118:Status="@ Invalid Trigger Name";
					break;
				case 119:Status="@ Invalid Time";
					break;
				case 120:Status="@ Source not found";
					break;
				case 121:Status="@ Trigger not found";
					break;
				case 122:Status="@ Channel not found";
					break;
				case 123:Status="@ Bad ReadPoint";
					break;
				case 124:Status="@ Channel busy";
					break;
				case 125:Status="@ Trigger busy";
					break;
				case 126:Status="@ Internal Filesystem error";
					break;
				case 127:Status="@ Invalid Command";
					break;
				case 128:Status="@ Bad Parameter's value";
					break;
				case 129:Status="@ Notify Server not ready";
					break;
				case 183:Status="@ Power value out of range";
					break;
				default: Status="@ Generic Error";
				}
			}
			return Status;
		}
	}
	/**
	 * Builds one request. Its buffer always has exactly the packet's size, because AddHeader
	 * allocates header plus command record and each Add...AVP copies into an array grown by
	 * exactly that record's size. Calls must run in this order: AddHeader, AddCommand, any
	 * records, then SetPacketLength.
	 */
	private class CAENRFIDOutPacket
	{
		private ByteBuffer OBuffer;                 // Output buffer
		private byte[] OutArray;                    // Support array for output packet
		private short ProgressID=0;
        private int SizeOfAVP=0;
		public CAENRFIDOutPacket()
		{
		}
		/**
		 * Takes the next id from the shared IOBuffer counter, so Connect must have run first. It
		 * writes version 0x8001, the id and vendor value 0x5358 (replies are checked for version 1
		 * and vendor 21336, which equals 0x5358). It leaves the length field for SetPacketLength
		 * and moves the position to 10 for AddCommand. The id is returned so the caller can wait
		 * for the reply with it.
		 */
		public short AddHeader()
		{
			short id=Buffer.getProgressID();
			short TxVer=(short)0x8001;
			int VendorID=0x5358;
			OBuffer=ByteBuffer.allocate(HEADER_SIZE+COMMAND_SIZE);
			ProgressID++;
			OBuffer.putShort(TxVer);
			OBuffer.putShort(id);
			OBuffer.putInt(VendorID);
			OBuffer.position(HEADER_SIZE);
			return id;
		}
		/**
		 * Writes at position 10, which AddHeader left, filling the 8 bytes reserved after the
		 * header. It returns 8 for the caller's running size.
		 */
		public short AddCommand(short c)
		{
			OBuffer.putShort((short)0);
			OBuffer.putShort((short)COMMAND_SIZE);
			OBuffer.putShort(AVP_COMMAND);
			OBuffer.putShort(c);
			return COMMAND_SIZE ;
		}
		/**
		 * Grows the array by 8 and appends a short record at the old end. The return value is
		 * added to the running size; for example, header 10 + command 8 + one short record 8 = 26.
		 */
		private short AddShortAVP(short AVPType,short value)
		{
			int size=OBuffer.capacity();
			byte[] oldArray=OBuffer.array();
			byte[] tmp=new byte[size+COMMAND_SIZE];
			System.arraycopy(oldArray, 0, tmp,0,oldArray.length);
			OBuffer=ByteBuffer.wrap(tmp);
			OBuffer.position(size);
			OBuffer.putShort((short)0);
			OBuffer.putShort((short)COMMAND_SIZE);
			OBuffer.putShort(AVPType);
			OBuffer.putShort(value);
			return COMMAND_SIZE;
		}
		/**
		 * An int record is 10 bytes: zero field, length field 10, type, then the 4-byte value.
		 */
		private short AddIntAVP(short AVPType,int value)
		{
			int size=OBuffer.capacity();
			byte[] oldArray=OBuffer.array();
			byte[] tmp=new byte[size+COMMAND_SIZE+2];
			System.arraycopy(oldArray, 0, tmp,0,oldArray.length);
			OBuffer=ByteBuffer.wrap(tmp);
			OBuffer.position(size);
			OBuffer.putShort((short)0);
			OBuffer.putShort((short)(COMMAND_SIZE+2));
			OBuffer.putShort(AVPType);
			OBuffer.putInt(value);
			return COMMAND_SIZE+2;
		}
		/**
		 * The length counts the bytes getBytes() gives, so a char that encodes to several bytes
		 * counts each. Example: "Source_0" adds 2+2+2+8+1 = 15 bytes.
		 */
		private short AddStringAVP(short AVPType,String value)
		{
			int size=OBuffer.capacity();
			byte[] oldArray=OBuffer.array();
			// The platform default charset is used, the same one getStringAVP uses to decode
			// replies.
			byte[] StrB=value.getBytes();
			byte[] tmp=new byte[size+(StrB.length+1)+6];
			System.arraycopy(oldArray, 0, tmp,0,oldArray.length);
			OBuffer=ByteBuffer.wrap(tmp);
			OBuffer.position(size);
			OBuffer.putShort((short)0);
			OBuffer.putShort((short)(StrB.length+1+6));
			OBuffer.putShort(AVPType);
			OBuffer.put(StrB);
			OBuffer.put((byte)0);
			return (short)(StrB.length+1+6);
		}
		/**
		 * Raw bytes with no terminator; the length field is value.length+6. For example, a 12-byte
		 * tag id adds 18 bytes.
		 */
		private short AddDataAVP(short AVPType,byte[] value)
		{
			int size=OBuffer.capacity();
			byte[] oldArray=OBuffer.array();
			byte[] tmp=new byte[size+value.length+6];
			System.arraycopy(oldArray, 0, tmp,0,oldArray.length);
			OBuffer=ByteBuffer.wrap(tmp);
			OBuffer.position(size);
			OBuffer.putShort((short)0);
			OBuffer.putShort((short)(value.length+6));
			OBuffer.putShort(AVPType);
			OBuffer.put(value);
			return (short)(value.length+6);
		}
		/**
		 * Writes the total into the header's length field at offset 8. Callers pass HEADER_SIZE
		 * plus every Add call's return value, which equals the array length only if this runs
		 * after the last record was added.
		 */
		private void SetPacketLength(short l)
		{
			OBuffer.position(8);
			OBuffer.putShort(l);
		}
	}
	/**
	* Constructor for class CAENRFIDReader
	*
	*/
	public CAENRFIDReader()
	{
		// Index i holds the source named "Source_i", matching SourceNames and the strings
		// GetSource compares against.
		Sources=new CAENRFIDLogicalSource[SOURCES_X_READER];
		Sources[0]=new CAENRFIDLogicalSource(this,"Source_0");
		Sources[1]=new CAENRFIDLogicalSource(this,"Source_1");
		Sources[2]=new CAENRFIDLogicalSource(this,"Source_2");
		Sources[3]=new CAENRFIDLogicalSource(this,"Source_3");
	}
	/**
	* Query name of all Logical Sources
	*
	* @return String[]
	*/
	public static String[] GetSourceNames()
	{
		// Returns the shared static array itself, not a copy.
		return SourceNames;
	}
	/**
	* Queries all the Allocated Triggers
	*
	* @return Trigger[]
	*/
	public CAENRFIDTrigger[] GetAllocatedTriggers()throws CAENRFIDException
	{
		// The request is header plus command only, 18 bytes. The reply holds a count record, then
		// that many name records, then the status record, read in that order.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		CAENRFIDTrigger[] triggers;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(GETTRIGGERS_COMMAND));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
		if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
		InPacket=Buffer.GetPacket(headerID,GETTRIGGERS_COMMAND);
		if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		try{
			short total=InPacket.getShortAVP(AVP_NUMBEROFTRIGGERS);
			if(total>0){
				triggers=new CAENRFIDTrigger[total];
				for(int i=0;i<total;i++){
					String Name=InPacket.getStringAVP(AVP_TRIGGER_NAME,MAX_CHAR_DESCRIPTION);
					// Only the names come from the reply; every trigger object is built with 1000
					// as its timer argument.
					triggers[i]=new CAENRFIDTrigger(this,Name,1000);
				}
				String err=InPacket.getAVPStatus();
       			if (err.equals("Status_OK")) return triggers;
       			throw new CAENRFIDException(err);
			}
			else{
				String err=InPacket.getAVPStatus();
       			if (err.equals("Status_OK")){ 
					// A zero or negative count yields an empty array once the status is OK;
					// Inventory, by contrast, returns null when there are no tags.
					triggers=new CAENRFIDTrigger[0];
					return triggers;
				}
       			throw new CAENRFIDException(err);				
			}
		}
		catch(CAENRFIDException error){throw new CAENRFIDException(error.toString());}
	}
	/**
	* Queries all the Allocated Channels
	*
	* @return Channel[]
	*/
	public CAENRFIDChannel[] GetAllocatedChannels()throws CAENRFIDException
	{
		// Same layout as GetAllocatedTriggers: a channel count, that many channel names, then the
		// status record.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		CAENRFIDChannel[] channels;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(GETCHANNELS_COMMAND));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
		if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
		InPacket=Buffer.GetPacket(headerID,GETCHANNELS_COMMAND);
		if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		try{
			short total=InPacket.getShortAVP(AVP_NUMBEROFCHANNELS);
			if(total>0){
				channels=new CAENRFIDChannel[total];
				for(int i=0;i<total;i++){
					String Name=InPacket.getStringAVP(AVP_CHANNEL_NAME,MAX_CHAR_DESCRIPTION);
					// Only the names come from the reply; every channel object is built with host
					// "Not Implemented" and port 1.
					channels[i]=new CAENRFIDChannel(this,Name,"Not Implemented",1);
				}
				String err=InPacket.getAVPStatus();
       			if (err.equals("Status_OK")) return channels;
       			throw new CAENRFIDException(err);
			}
			else{
				String err=InPacket.getAVPStatus();
       			if (err.equals("Status_OK")){
					channels=new CAENRFIDChannel[0];
					return channels;
				}
       			throw new CAENRFIDException(err);
			}
		}
		catch(CAENRFIDException error){throw new CAENRFIDException(error.toString());}
	}

	/**
    * Queries the Read Point On the Reader
    *
    * @return String[] ReadPoint
    */
	public String[] GetReadPoints()
	{
		// Returns the instance's own array, not a copy, and contacts no reader.
		return Antenne;
	}
	/**
	* Queries the Firmware release of the Reader
	*
	* @return String Firmware Release
	*/
	public String GetFirmwareRelease()throws CAENRFIDException
	{
		// The reply holds one string record with the release text, then the status record.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		String rel="";
		String err;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(GETFWRELEASE_COMMAND));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
		InPacket=Buffer.GetPacket(headerID,GETFWRELEASE_COMMAND);
		if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		try{
			rel=InPacket.getStringAVP(AVP_GETFWRELEASE,MAX_FIRMWARE_STRING);
			err=InPacket.getAVPStatus();
		}
		catch(CAENRFIDException error){throw new CAENRFIDException(error.toString());}
		if (err.equals("Status_OK")) return rel;
		throw new CAENRFIDException(err);
	}
	/**
	* Queries some information regarding the reader
	*
	* @return CAENRFIDReaderInfo
	*/
	public CAENRFIDReaderInfo GetReaderInfo()throws CAENRFIDException
	{
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		String Info1="";
		String Info2;
		String err;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(GETREADERINFO_COMMAND));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
		InPacket=Buffer.GetPacket(headerID,GETREADERINFO_COMMAND);
		if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		CAENRFIDReaderInfo info;
		try{
			// Info1 is the text before the first space and Info2 the text after it. Example: "ab
			// cd ef" gives "ab" and "cd ef"; with no space, Info1 is the whole text and Info2 empty.
			String Sinfo=InPacket.getStringAVP(AVP_READERINFO,30);
			// getStringAVP above rejects an info record over 30 payload bytes, so Sinfo holds at
			// most 29 characters.
			boolean flag=false;
			int i=0;
			// Split the info string at the first space
			while(!flag && i<Sinfo.length())
			{
				String tmp=Sinfo.substring(i,i+1);
				if(tmp.equals(" ")) 
				{
					Info1=Sinfo.substring(0,i);
					flag=true;
				}
				i++;
			}
			if(!flag) Info1=Sinfo;
			Info2=Sinfo.substring(i,Sinfo.length());
			err=InPacket.getAVPStatus();
			info=new CAENRFIDReaderInfo(Info1,Info2);
		}
		catch(CAENRFIDException error){throw new CAENRFIDException(error.toString());}
		if (err.equals("Status_OK")) return info;
		throw new CAENRFIDException(err);
	}
	public CAENRFIDLogicalSource[] GetSources()
	{
		// Returns the instance's own array, so callers share the same four source objects.
		return Sources;
	}
	/**
	* Gets a reference to Source Object
	*
	* @return Source
	*/
	public CAENRFIDLogicalSource GetSource(String Source)throws CAENRFIDException
	{
		// Matching is exact and case-sensitive; any other name, including lowercase variants,
		// throws "@ Invalid Source Name".
		if(Source.equals("Source_0"))
			return Sources[0];
		else if(Source.equals("Source_1"))
			return Sources[1];
		else if(Source.equals("Source_2"))
			return Sources[2];
		else if(Source.equals("Source_3"))
			return Sources[3];
		else throw new CAENRFIDException("@ Invalid Source Name");
	}
	/**
	* This method establish the connection with the reader
	*
	* @param ConType Type of transport protocol
	* @param Address Address of reader
	* @see CAENRFIDPort
	*/
	public void Connect(CAENRFIDPort ConType,String Address)throws CAENRFIDException
	{
		boolean Status=false;
		// Recorded before connecting, so NBRead and Disconnect know which transport is in use even
		// when the connection attempt fails.
		ConnectionType=ConType;
		if(ConType==CAENRFIDPort.CAENRFID_TCP)
		{
			try{
				// The port is fixed at 1000; Address supplies only the host.
				TCPSocket=new Socket(Address,1000);
				outputStream=new BufferedOutputStream(TCPSocket.getOutputStream());
				inputStream=new BufferedInputStream(TCPSocket.getInputStream());
				// A new IOBuffer per connection empties the reply queue and restarts request ids
				// at 0.
				Buffer=new IOBuffer();
				Status=true;
				IsConnected=true;
			}
			catch (IOException error){Status=false;}
			// Closes a socket left by a failed stream setup. The NullPointerException is caught
			// for the case where the Socket constructor itself failed and TCPSocket was never
			// assigned.
			if(Status==false) try{TCPSocket.close(); }
				catch (IOException | java.lang.NullPointerException error){}

		}
		if(ConType==CAENRFIDPort.CAENRFID_RS232)
		{
			// 115200,8,1,N, No control
			RS232=new CAENSerialConnection(Address,115200,CAENSerialConnection.DATABITS_8,CAENSerialConnection.PARITY_NONE,CAENSerialConnection.STOPBITS_1,0,10000,100,10000);
			try{
				// A failure to open becomes "@ RS232 Communication Error" at once, not the generic
				// "@ Reader Not Ready" below.
				RS232.open();
				outputStream=RS232.getOutputStream();
				inputStream=RS232.getInputStream();
				Buffer=new IOBuffer();
				Status=true;
				IsConnected=true;
			}
			catch (IOException err){ throw new CAENRFIDException("@ RS232 Communication Error"); }
		}
		// Status is still false here when the TCP attempt failed or when ConType was neither TCP
		// nor RS232.
		if(Status==false) throw new CAENRFIDException("@ Reader Not Ready"); 
	}
	/**
	* This method will disconnect the reader
	*
	*/
	public void Disconnect()throws CAENRFIDException
	{
		// When not connected, it returns without doing anything.
		if(IsConnected)
		{
			if(ConnectionType==CAENRFIDPort.CAENRFID_TCP)	{
				try{
					inputStream.close();
					outputStream.close();
					TCPSocket.close();
					IsConnected=false;
				}
				catch (IOException error) {
					// IsConnected stays true on failure, so a later Disconnect tries the close
					// again.
					throw new CAENRFIDException("@ Reader Busy");							
				}
			}
			if(ConnectionType==CAENRFIDPort.CAENRFID_RS232)
			{
				RS232.close();
				IsConnected=false;
			}
		}
	}
	/**
	* Gets reader's power in dBm
	*
	* @return integer
	*/
	public int GetPower()throws CAENRFIDException
	{
		// The request is 18 bytes. The reply holds an int power record, then the status record.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(GETPOWER_COMMAND));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
		InPacket=Buffer.GetPacket(headerID,GETPOWER_COMMAND);
		if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		int power;
		String err;
		try{
			power=InPacket.getIntAVP(AVP_GETPOWER);
			err=InPacket.getAVPStatus();
		}
		catch (CAENRFIDException error) {throw new CAENRFIDException(error.toString());}
		if (err.equals("Status_OK")) return power;
		throw new CAENRFIDException(err);
	}

	/**
	* Gets Digital I/O Register
	*
	* @return integer I/O Register
	*/
	public int GetIO()throws CAENRFIDException
	{
		// The reply holds an int I/O register record, then the status record.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(GETIO_COMMAND));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
		if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
		InPacket=Buffer.GetPacket(headerID,GETIO_COMMAND);
		if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		int IO;
		String err;
		try{
			IO=InPacket.getIntAVP(AVP_IOREGISTER);
			err=InPacket.getAVPStatus();
		}
		catch (CAENRFIDException error) {throw new CAENRFIDException(error.toString());}
		if (err.equals("Status_OK")){
			return IO;
		}
		throw new CAENRFIDException(err);
	}
	
	/**
	* Set Digital I/O Register
	*
	*/
	public void SetIO(int IORegister)throws CAENRFIDException
	{
		// The request is 10 + 8 + 10 = 28 bytes, header, command and one int record. The reply
		// holds only the status record.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(SETIO_COMMAND));
		size=(short)(size+OutPacket.AddIntAVP(AVP_IOREGISTER,IORegister));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
		if(Result==false) throw new CAENRFIDException("@ Communication Error");
		InPacket=Buffer.GetPacket(headerID,SETIO_COMMAND);
		if( InPacket==null ) throw new CAENRFIDException("@ Communication Error");
		String err=InPacket.getAVPStatus();
		if (err.equals("Status_OK")){
			return;
		}
		throw new CAENRFIDException(err);
	}
		

	/**
	* Gets Current BitRate
	*
	* @return BitRate Current BitRate
	*/
	public CAENRFIDBitRate GetBitRate()throws CAENRFIDException
	{
		// The reply holds a short modulation record, then the status record.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(GETMODULATION_COMMAND));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
		InPacket=Buffer.GetPacket(headerID,GETMODULATION_COMMAND);
		if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		short modulation;
		String err;
		try{
			modulation=InPacket.getShortAVP(AVP_MODULATION);
			err=InPacket.getAVPStatus();
		}
		catch (CAENRFIDException error) {throw new CAENRFIDException(error.toString());}
		if (err.equals("Status_OK"))
		{
			// Codes 1, 2 and 3 map to the three bit rates; any other code is reported as TX10RX40.
			switch (modulation)
			{
				case 1:
					return CAENRFIDBitRate.TX10RX40;
				case 2:
					return CAENRFIDBitRate.TX40RX40;
				case 3:
					return CAENRFIDBitRate.TX40RX160;
				default:
					return CAENRFIDBitRate.TX10RX40;
			}
		}
		throw new CAENRFIDException(err);
	}
	/**
	* Upgrades reader's firmware
	*
	* @param server tftp server
	* @param filename firmware file
	*/
	public void FWUpgradeTFTP(String server,String filename)throws CAENRFIDException
	{
		// Sends upgrade type 1 and the argument "server:filename"; for example, "tftp1" and
		// "fw.bin" give "tftp1:fw.bin". It returns as soon as the packet is written and waits for
		// no reply.
		short size=HEADER_SIZE;
		String arg="";
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		arg = server+":"+filename;		
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(FIRMWAREUPGRADE_COMMAND));
		size=(short)(size+OutPacket.AddShortAVP(AVP_UPGRADETYPE,(short)1));
		size=(short)(size+OutPacket.AddStringAVP(AVP_UPGRADEARG,arg));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
	}
	/**
	* Gets configured protocol
	*
	* @return CAENRFIDProtocol Current protocol
	*/
	public CAENRFIDProtocol GetProtocol()throws CAENRFIDException
	{
		// The reply holds an int protocol record, then the status record.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(GETPROTOCOL_COMMAND));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
		InPacket=Buffer.GetPacket(headerID,GETPROTOCOL_COMMAND);
		if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		int protocol;
		String err;
		try{
                        protocol=InPacket.getIntAVP(AVP_PROTOCOL_NAME);
			err=InPacket.getAVPStatus();
		}
		catch (CAENRFIDException error) {throw new CAENRFIDException(error.toString());}
		if (err.equals("Status_OK"))
		{
			// Codes 0-4 map to the five protocols listed; any other code is reported as
			// ISO18000_6b. EPC119 is never returned.
			switch (protocol)
			{
				case 0: return CAENRFIDProtocol.CAENRFID_ISO18000_6b;
				case 1: return CAENRFIDProtocol.CAENRFID_EPC_C1G1;
				case 2: return CAENRFIDProtocol.CAENRFID_ISO18000_6a;
				case 3: return CAENRFIDProtocol.CAENRFID_EPC_C1G2;
				case 4: return CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL;
				default: return CAENRFIDProtocol.CAENRFID_ISO18000_6b;
			}
		}
		throw new CAENRFIDException(err);
	}

	/**
	* Gets event mode
	*
	* @return CAENRFIDEventMode current event mode
	*/
	public CAENRFIDEventMode GetEventMode()throws CAENRFIDException
	{
		// The reply holds a short event-mode record, then the status record.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(GETEVENTMODE_COMMAND));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
		InPacket=Buffer.GetPacket(headerID,GETEVENTMODE_COMMAND);
		if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		short EventMode;
		String err;
		try{
                        EventMode=InPacket.getShortAVP(AVP_EVENTMODE);
                        err=InPacket.getAVPStatus();
                }
                catch (CAENRFIDException error) {throw new CAENRFIDException(error.toString());}
                if (err.equals("Status_OK"))
		{
                        switch (EventMode)
			{
                                // Codes 0-2 map to the three modes; any other code is reported as
                                // READCYCLE_MODE.
                                case 0: return CAENRFIDEventMode.READCYCLE_MODE;
                                case 1: return CAENRFIDEventMode.TIME_MODE;
				case 2: return CAENRFIDEventMode.NOEVENT_MODE;
				default: return CAENRFIDEventMode.READCYCLE_MODE;
			}
		}
		throw new CAENRFIDException(err);
	}
	/**
	* Add an input Cyclic Trigger
	*
	* @param Name Trigger's name
	* @param timer Cyclic time in ms
	* @return Trigger
	*/
	public CAENRFIDTrigger CreateTrigger(String Name,int timer)throws CAENRFIDException
	{
		// The trigger type is sent as text; for example, timer 500 gives "Timer:500". The local
		// trigger object is created only after the reader reports "Status_OK".
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		String Address="";
		Address="Timer:"+timer;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(ALLOCATETRIGGER_COMMAND));
		size=(short)(size+OutPacket.AddStringAVP(AVP_TRIGGER_NAME,Name));
		size=(short)(size+OutPacket.AddStringAVP(AVP_TRIGGER_TYPE,Address));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
		InPacket=Buffer.GetPacket(headerID,ALLOCATETRIGGER_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")==false) throw new CAENRFIDException(err);
        CAENRFIDTrigger trigger=new CAENRFIDTrigger(this,Name,timer);
        return trigger;
	}
	/**
	* Add an input I/O Trigger
	*
	* @param Name Trigger's name
	* @param IOLine I/O line
	* @param timer period
	* @return Trigger
	*/
	public CAENRFIDTrigger CreateTrigger(String Name,int IOLine,int timer)throws CAENRFIDException
	{
		// The type text joins line and period; for example, IOLine 2 and timer 100 give
		// "IOValue:2:100".
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		String Address="";
		Address="IOValue:"+IOLine+":"+timer;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(ALLOCATETRIGGER_COMMAND));
		size=(short)(size+OutPacket.AddStringAVP(AVP_TRIGGER_NAME,Name));
		size=(short)(size+OutPacket.AddStringAVP(AVP_TRIGGER_TYPE,Address));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,ALLOCATETRIGGER_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")==false) throw new CAENRFIDException(err);
        CAENRFIDTrigger trigger=new CAENRFIDTrigger(this,Name,IOLine,timer);
        return trigger;
	}
	/**
	* Add an Channel
	*
	* @param Name Channel's name
	* @param host Channel's host
	* @param port Channel's port
	* @return Channel
	*/
	public CAENRFIDChannel CreateChannel(String Name,String host,int port)throws CAENRFIDException
	{
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		String Address="";
		Address="TCP://"+host+":"+port;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(ALLOCATECHANNEL_COMMAND));
		size=(short)(size+OutPacket.AddStringAVP(AVP_CHANNEL_NAME,Name));
		size=(short)(size+OutPacket.AddStringAVP(AVP_CHANNEL_ADDRESS,Address));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error");
                InPacket=Buffer.GetPacket(headerID,ALLOCATECHANNEL_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error");
		String err=InPacket.getAVPStatus();
       			if (err.equals("Status_OK")==false) throw new CAENRFIDException(err);
       		CAENRFIDChannel Channel=new CAENRFIDChannel(this,Name,host,port);
        	return Channel;
	}
	/**
	* Remove Trigger
	*
	* @param Trigger Trigger's reference
	*/
	public void RemoveTrigger(CAENRFIDTrigger Trigger)throws CAENRFIDException
	{
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		String TName;
		// The name is taken first; if GetName throws, nothing is sent and "@ Invalid Object" is
		// thrown.
		try{
			TName=Trigger.GetName();
		}
		catch (CAENRFIDException error) {throw new CAENRFIDException("@ Invalid Object");}
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(DEALLOCATETRIGGER_COMMAND));
		size=(short)(size+OutPacket.AddStringAVP(AVP_TRIGGER_NAME,TName));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,DEALLOCATETRIGGER_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")==false) throw new CAENRFIDException(err);
       	// The local object is deallocated only after the reader confirmed removal, so a failed
       	// request leaves it usable.
       	Trigger.Deallocate();
	}
	/**
	* Remove Trigger
	*
	* @param TriggerName Trigger's name
	*/
	public void RemoveTrigger(String TriggerName)throws CAENRFIDException
	{
		// Removes by name only; no local trigger object is touched.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(DEALLOCATETRIGGER_COMMAND));
		size=(short)(size+OutPacket.AddStringAVP(AVP_TRIGGER_NAME,TriggerName));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,DEALLOCATETRIGGER_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")==false) throw new CAENRFIDException(err);
	}
	/**
	* Remove Channel
	*
	* @param Channel Channel's reference
	*/
	public void RemoveChannel(CAENRFIDChannel Channel)throws CAENRFIDException
	{
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		String CName;
		try{
			// As with triggers, an unreadable name throws "@ Invalid Object" before anything is
			// sent.
			CName=Channel.GetName();
		}
		catch (CAENRFIDException error) {throw new CAENRFIDException("@ Invalid Object");}
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(DEALLOCATECHANNEL_COMMAND));
		size=(short)(size+OutPacket.AddStringAVP(AVP_CHANNEL_NAME,CName));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,DEALLOCATECHANNEL_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")==false) throw new CAENRFIDException(err);
       	// Local deallocation follows the reader's confirmation.
       	Channel.Deallocate();
	}
	/**
	* Remove Channel
	*
	* @param ChannelName Channel's name
	*/
	public void RemoveChannel(String ChannelName)throws CAENRFIDException
	{
		// Removes by name only; no local channel object is touched.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(DEALLOCATECHANNEL_COMMAND));
		size=(short)(size+OutPacket.AddStringAVP(AVP_CHANNEL_NAME,ChannelName));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error");
                InPacket=Buffer.GetPacket(headerID,DEALLOCATECHANNEL_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error");
		String err=InPacket.getAVPStatus();
       		if (err.equals("Status_OK")==false) throw new CAENRFIDException(err);
	}
	/**
	* Set reader's power
	*
	* @param power Reader's power in dBm
	*/
	public void SetPower(int power)throws CAENRFIDException
	{
		// The power travels as an int record; this method itself puts no bound on it, and a
		// rejected value comes back as the reader's status text.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(SETPOWER_COMMAND));
		size=(short)(size+OutPacket.AddIntAVP(AVP_SETPOWER,power));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,SETPOWER_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       		if (err.equals("Status_OK")==false) throw new CAENRFIDException(err);
	}
	/**
	* Set reader's Bitrate
	*
	* @param bitrate New Bitrate of reader
	*/
	public void SetBitRate(CAENRFIDBitRate bitrate)throws CAENRFIDException
	{
		short size=HEADER_SIZE;
		short Modula=1;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		// TX10RX40, TX40RX40 and TX40RX160 become 1, 2 and 3; any other value, including null,
		// keeps the default 1.
		if(bitrate==CAENRFIDBitRate.TX10RX40) Modula=1;
		if(bitrate==CAENRFIDBitRate.TX40RX40) Modula=2;
		if(bitrate==CAENRFIDBitRate.TX40RX160) Modula=3;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(SETMODULATION_COMMAND));
		size=(short)(size+OutPacket.AddShortAVP(AVP_MODULATION,Modula));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error");
                InPacket=Buffer.GetPacket(headerID,SETMODULATION_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error");
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")==false) throw new CAENRFIDException(err);
	}
	/**
	* Set reader's protocol
	*
	* @param protocol New protocol to set
	* @see CAENRFIDProtocol
	*/
	public void SetProtocol(CAENRFIDProtocol protocol)throws CAENRFIDException
	{
		int proto=0;
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		// Both ISO18000_6b and EPC119 map to 0, so after setting EPC119 GetProtocol reports
		// ISO18000_6b. A value matching none of the cases also sends 0.
		if(protocol==CAENRFIDProtocol.CAENRFID_ISO18000_6b) proto=0;
				if(protocol==CAENRFIDProtocol.CAENRFID_EPC119) proto=0;
		if(protocol==CAENRFIDProtocol.CAENRFID_EPC_C1G1) proto=1;
		if(protocol==CAENRFIDProtocol.CAENRFID_ISO18000_6a) proto=2;
		if(protocol==CAENRFIDProtocol.CAENRFID_EPC_C1G2) proto=3;
		if(protocol==CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL) proto=4;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(SETPROTOCOL_COMMAND));
                size=(short)(size+OutPacket.AddIntAVP(AVP_PROTOCOL_NAME,proto));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error");
                InPacket=Buffer.GetPacket(headerID,SETPROTOCOL_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error");
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")==false) throw new CAENRFIDException(err);
	}

	/**
	* Set Event Mode
	*
	* @param EventMode event mode
	* @see CAENRFIDEventMode
	*/
	public void SetEventMode(CAENRFIDEventMode EventMode)throws CAENRFIDException
	{
		short EventM=0;
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		// READCYCLE_MODE, TIME_MODE and NOEVENT_MODE become 0, 1 and 2; any other value keeps the
		// default 0.
		if(EventMode==CAENRFIDEventMode.READCYCLE_MODE) EventM=0;
		if(EventMode==CAENRFIDEventMode.TIME_MODE) EventM=1;
		if(EventMode==CAENRFIDEventMode.NOEVENT_MODE) EventM=2;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(SETEVENTMODE_COMMAND));
                size=(short)(size+OutPacket.AddShortAVP(AVP_EVENTMODE,EventM));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error");
                InPacket=Buffer.GetPacket(headerID,SETEVENTMODE_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error");
		String err=InPacket.getAVPStatus();
       		if (err.equals("Status_OK")==false) throw new CAENRFIDException(err);
	}
	/**
	 * Gets ReadPoint status
	*
	* @param readpoint ReadPoint to ask for status
	* @return ReadPointStatus This ReadPoint Status
	* @see CAENRFIDReadPointStatus
	*/
	public CAENRFIDReadPointStatus GetReadPointStatus(String readpoint)throws CAENRFIDException
	{
		// The reply holds an int status record for the read point, then the result record.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(CHECKREADPOINTSTATE));
                size=(short)(size+OutPacket.AddStringAVP(AVP_READPOINT_NAME,readpoint));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error");
                InPacket=Buffer.GetPacket(headerID,CHECKREADPOINTSTATE);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error");
		int status;
		String err;
		try{
			status=InPacket.getIntAVP(AVP_READPOINT_STATUS);
			err=InPacket.getAVPStatus();
		}
		catch (CAENRFIDException error) {throw new CAENRFIDException(error.toString());}
       	if (err.equals("Status_OK")){
                switch (status)
                    {
                    // 0, 1 and 2 map to good, poor and bad; any other value is reported as
                    // STATUS_GOOD.
                    case 0: return CAENRFIDReadPointStatus.STATUS_GOOD;
                    case 1: return CAENRFIDReadPointStatus.STATUS_POOR;
                    case 2: return CAENRFIDReadPointStatus.STATUS_BAD;
                    default: return CAENRFIDReadPointStatus.STATUS_GOOD;
                    }
        }
		throw new CAENRFIDException(err);
	}

	/**
	 * Gets extended bits values for desb 
	*
	* @return short extended bit values
	*/
	public short GetDESB()throws CAENRFIDException
	{
		// The reply holds a short record with the extended bits, returned as received.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(GETEXBIT_COMMAND));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error");
                InPacket=Buffer.GetPacket(headerID,GETEXBIT_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error");
		short Desb;
		String err;
		try{
			Desb=InPacket.getShortAVP(AVP_EXBIT_STATUS);
			err=InPacket.getAVPStatus();
		}
		catch (CAENRFIDException error) {throw new CAENRFIDException(error.toString());}
       	if (err.equals("Status_OK")){
           	return Desb;
        }
		throw new CAENRFIDException(err);
	}
	/**
	* Enables/Disables DESB
	*
	*/
	public void SetDESB(short exBit)throws CAENRFIDException
	{
		// The value is sent unchanged as one short record.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(DE_SBCTRL_COMMAND));
		size=(short)(size+OutPacket.AddShortAVP( AVP_EXBIT_STATUS,exBit ));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,DE_SBCTRL_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")==false) throw new CAENRFIDException(err);
	}
	/**
	* Sets the Network Parameters of the Reader. WARNING No check on parameters is done.
	*
	* @param ip Ip Address
	* @param mask Netmask
	* @param gateway Gateway
	*/
	public void SetNetwork(String ip,String mask,String gateway)throws CAENRFIDException
	{
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(SETNETWORK_COMMAND));
                // Each string is sent as given, with a terminating zero added; the reply holds
                // only the status record.
                size=(short)(size+OutPacket.AddStringAVP(AVP_IPADDRESS,ip));
		size=(short)(size+OutPacket.AddStringAVP(AVP_IPNETMASK,mask));
		size=(short)(size+OutPacket.AddStringAVP(AVP_IPGATEWAY,gateway));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,SETNETWORK_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       		if (err.equals("Status_OK")==false) throw new CAENRFIDException(err);
	}
	/**
	* Sets reader time
	*
	* @param datetime Date/Time
	*/
	public void SetDateTime(String datetime)throws CAENRFIDException
	{
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(SETDATETIME_COMMAND));
		// The text is sent unchanged; its format is not checked here, and a rejected value comes
		// back as the reader's status text.
		size=(short)(size+OutPacket.AddStringAVP(AVP_DATETIME,datetime));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,SETDATETIME_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       		if (err.equals("Status_OK")==false) throw new CAENRFIDException(err);
	}


	/**
	 * Returns null, not an empty array, when no tag is reported. GetSource runs only after the
	 * reply arrived, so a name other than the four sources fails with "@ Invalid Source Name"
	 * after the exchange.
	 */
	protected CAENRFIDTag[] Inventory(String Source)throws CAENRFIDException
	{
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		CAENRFIDTag[] TagDetected=null;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(RAWREADID_COMMAND));
                size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error");
                InPacket=Buffer.GetPacket(headerID,RAWREADID_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error");
		try{
			ArrayList tags=InPacket.getTagsAVP(GetSource(Source));
			int n=tags.size();
			if(n>0)
			{
				TagDetected=new CAENRFIDTag[n];
				for(int i=0;i<n;i++){
					// Removing index 0 n times fills the array in the order the tags appeared in
					// the reply.
					TagDetected[i]=(CAENRFIDTag)tags.remove(0);
				}
			}
			return TagDetected;
		}
		catch(CAENRFIDException error){throw new CAENRFIDException(error.toString());}
	}
	
	/**
	* Perform an Inventory on a Logical Source
	*
	* @param Source Source to perform the Inventory on
	* @return CAENRFIDTag[] Array of Tags
	*/
	protected CAENRFIDTag[] InventoryTag(String Source)throws CAENRFIDException
	{
		// Like Inventory, but uses NEWRAWREADID and getIDsAVP, so each tag also carries the
		// protocol reported for it. It returns null when no tag is reported.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		CAENRFIDTag[] TagDetected=null;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(NEWRAWREADID_COMMAND));
                size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error");
                InPacket=Buffer.GetPacket(headerID,NEWRAWREADID_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error");
		try{
			ArrayList tags=InPacket.getIDsAVP(GetSource(Source));
			int n=tags.size();
			if(n>0)
			{
				TagDetected=new CAENRFIDTag[n];
				for(int i=0;i<n;i++){
					TagDetected[i]=(CAENRFIDTag)tags.remove(0);
				}
			}
			return TagDetected;
		}
		catch(CAENRFIDException error){throw new CAENRFIDException(error.toString());}
	}

	/**
	*  Reads a Tag
        *
	* @param Source	Source defining from which antennas read the tag
        * @param tag Tag to read
        * @param address Address to start reading from
        * @param nbyte Number of bytes to read
	* @return byte[] Data read from Tag
	*/
	protected byte[] ReadTagData(String Source, CAENRFIDTag tag, short address, short nbyte)throws CAENRFIDException
	{
		// Records go out as source, id length, tag id, address, length. The data record in the
		// reply must not exceed nbyte bytes, or the status text found there is thrown.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(READTAG_COMMAND));
                size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
		size=(short)(size+OutPacket.AddShortAVP(AVP_TAGIDLENGTH,tag.GetLength()));
		size=(short)(size+OutPacket.AddDataAVP(AVP_TAGID,tag.GetId()));
		size=(short)(size+OutPacket.AddShortAVP(AVP_TAGADDRESS,address));
		size=(short)(size+OutPacket.AddShortAVP(AVP_LENGTH,nbyte));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,READTAG_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		byte[] param;
		String err;
		try{
			param=InPacket.getDataAVP(AVP_TAG_VALUE,nbyte);
			err=InPacket.getAVPStatus();
		}
		catch (CAENRFIDException error) {throw new CAENRFIDException(error.toString());}
		if (err.equals("Status_OK")) return param;
		throw new CAENRFIDException(err);
	}
	/**
	*  Writes a Tag
        *
	* @param Source	Source defining from which antennas the tag can be read
        * @param tag Tag to write to
        * @param address Address to start writing from
        * @param nbyte Number of bytes to write
	* @param twrite Data to write
	*/
	protected void WriteTagData(String Source, CAENRFIDTag tag, short address, short nbyte, byte[] twrite)throws CAENRFIDException
	{
		// twrite is sent whole in its own data record, whose length field carries twrite.length,
		// next to the nbyte value in the length record.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(WRITETAG_COMMAND));
                size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
		size=(short)(size+OutPacket.AddShortAVP(AVP_TAGIDLENGTH,tag.GetLength()));
		size=(short)(size+OutPacket.AddDataAVP(AVP_TAGID,tag.GetId()));
		size=(short)(size+OutPacket.AddShortAVP(AVP_TAGADDRESS,address));
		size=(short)(size+OutPacket.AddShortAVP(AVP_LENGTH,nbyte));
		size=(short)(size+OutPacket.AddDataAVP(AVP_TAG_VALUE,twrite));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error");  
                InPacket=Buffer.GetPacket(headerID,WRITETAG_COMMAND);
       if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       		if (err.equals("Status_OK")) return;
       		throw new CAENRFIDException(err);
	}
	/**
	*  Locks a Tag
        *
	* @param Source	Source defining from which antennas the tag can be read
        * @param tag Tag to lock
        * @param address Address to start locking from
	*/
	protected void LockTag_EPC_C1G1(String Source,CAENRFIDTag tag,short address)throws CAENRFIDException
	{
		// Records go out as source, id length, tag id and address. The reply holds only the status
		// record.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(LOCKTAG_COMMAND));
                size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
		size=(short)(size+OutPacket.AddShortAVP(AVP_TAGIDLENGTH,tag.GetLength()));
		size=(short)(size+OutPacket.AddDataAVP(AVP_TAGID,tag.GetId()));
		size=(short)(size+OutPacket.AddShortAVP(AVP_TAGADDRESS,address));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,LOCKTAG_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")) return;
       throw new CAENRFIDException(err);
	}
	/**
	*  Block Writes a Tag
        *
	* @param Source	Source defining from which antennas the tag can be read
        * @param tag Tag to write to
        * @param address Address to start writing from
	* @param mask Mask for data
        * @param nbyte Number of bytes to write
	* @param twrite Data to write
	*/
	protected void BlockWriteTagData(String Source,CAENRFIDTag tag,short address,short mask,short nbyte,byte[] twrite)throws CAENRFIDException
	{
		// Like WriteTagData, with a byte-mask record placed between address and length.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(BLOCKWRITETAG_COMMAND));
                size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
		size=(short)(size+OutPacket.AddShortAVP(AVP_TAGIDLENGTH,tag.GetLength()));
		size=(short)(size+OutPacket.AddDataAVP(AVP_TAGID,tag.GetId()));
		size=(short)(size+OutPacket.AddShortAVP(AVP_TAGADDRESS,address));
		// A mask of exactly 0x00ff is sent as 0x00f0; every other mask is sent unchanged.
		if (mask == 0x00ff) {
			mask = 0x00f0;
		}

		size=(short)(size+OutPacket.AddShortAVP(AVP_BYTEMASK,mask));
		size=(short)(size+OutPacket.AddShortAVP(AVP_LENGTH,nbyte));
		size=(short)(size+OutPacket.AddDataAVP(AVP_TAG_VALUE,twrite));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,BLOCKWRITETAG_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       		if (err.equals("Status_OK")) return;
       		throw new CAENRFIDException(err);
	}
	/**
	*  Program ID
	*
	* @param Source	Source defining from which antennas the tag can be read
	* @param tag Tag to program (identified by current ID)
	* @param passwd Select access password 
	* @param lock Lock the tag for Access Password
	*/
	protected void ProgramID_EPC_C1G1(String Source,CAENRFIDTag tag,short passwd,boolean lock)throws CAENRFIDException
	{
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short llock;
		// The flag travels as a short record: 1 for true, 0 for false.
		if (lock) llock=0x01;
		else llock=0x00;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(PROGRAMID_COMMAND));
                size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
		size=(short)(size+OutPacket.AddShortAVP(AVP_TAGIDLENGTH,tag.GetLength()));
		size=(short)(size+OutPacket.AddDataAVP(AVP_TAGID,tag.GetId()));
		size=(short)(size+OutPacket.AddShortAVP(AVP_EPCPWD,passwd));
		size=(short)(size+OutPacket.AddShortAVP(AVP_BOOLEAN,llock));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
		if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
		InPacket=Buffer.GetPacket(headerID,PROGRAMID_COMMAND);
		if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")) return;
       	throw new CAENRFIDException(err);
	}
	/**
	*  Program ID
	*
	* @param Source	Source defining from which antennas the tag can be read
	* @param tag Tag to program (identified by current ID)
	* @param newID New ID to write into the tag
	*/
	protected void ProgramID_EPC119(String Source,CAENRFIDTag tag,byte[] newID)throws CAENRFIDException
	{
		// Unlike the other tag operations, no id-length record is sent, only the current id and
		// the new id as data records.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(EPC119PROGRAMID_COMMAND));
                size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
		size=(short)(size+OutPacket.AddDataAVP(AVP_TAGID,tag.GetId()));
		size=(short)(size+OutPacket.AddDataAVP(AVP_TAG_VALUE,newID));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
		if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
		InPacket=Buffer.GetPacket(headerID,EPC119PROGRAMID_COMMAND);
		if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")) return;
       	throw new CAENRFIDException(err);
	}
	/**
	*  Kill a Tag
	*
	* @param Source	Source defining from which antennas the tag can be read
	* @param tag Tag to kill (identified by current ID)
	* @param passwd Select access password
	*/
	protected void KillTag_EPC_C1G1(String Source,CAENRFIDTag tag,short passwd)throws CAENRFIDException
	{
		// The password travels as a short record after the tag id.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(KILLTAG_COMMAND));
                size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
		size=(short)(size+OutPacket.AddShortAVP(AVP_TAGIDLENGTH,tag.GetLength()));
		size=(short)(size+OutPacket.AddDataAVP(AVP_TAGID,tag.GetId()));
		size=(short)(size+OutPacket.AddShortAVP(AVP_EPCPWD,passwd));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
		if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
		InPacket=Buffer.GetPacket(headerID,KILLTAG_COMMAND);
		if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")) return;
       	throw new CAENRFIDException(err);
	}
	/**
	* Adds a Read Point to a Source
	*
	* @param Source Source to which add the Read Point
	* @param Antenna Read Point to add
	*/
	protected void AddReadPoint(String Source, String Antenna)throws CAENRFIDException
	{
		// Records go out as source, then read point name.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(ADDREADPOINT_COMMAND));
                size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
		size=(short)(size+OutPacket.AddStringAVP(AVP_READPOINT_NAME,Antenna));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error");
                InPacket=Buffer.GetPacket(headerID,ADDREADPOINT_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error");
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")) return;
       	throw new CAENRFIDException(err);
	}
	/**
	* Removes a Read Point from a Source
	*
	* @param Source Source from which remove the Read Point
	* @param Antenna Read Point to remove
	*/
	protected void RemoveReadPoint(String Source, String Antenna)throws CAENRFIDException
	{
		// Same record order as AddReadPoint: source, then read point.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(REMOVEREADPOINT_COMMAND));
                size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
		size=(short)(size+OutPacket.AddStringAVP(AVP_READPOINT_NAME,Antenna));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,REMOVEREADPOINT_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")) return;
       	throw new CAENRFIDException(err);
	}
	/**
	* Returns if a Read Point is present to a Source
	*
	* @param Source Source to which check the Read Point
	* @param Antenna Read Point
	* @return short flag reported by the reader for the presence of the readpoint
	*/
	protected short GetReadPointInSource(String Source,String Antenna)throws CAENRFIDException
	{
		// Here the read point record precedes the source record. The reply holds a short flag
		// record, then the status record, and the flag is returned as received.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(CHECKREADPOINTINSOURCE_COMMAND));
		size=(short)(size+OutPacket.AddStringAVP(AVP_READPOINT_NAME,Antenna));
                size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,CHECKREADPOINTINSOURCE_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		short present;
		String err;
		try{
			present = InPacket.getShortAVP(AVP_BOOLEAN);
			err=InPacket.getAVPStatus();
		}
		catch (CAENRFIDException error) {throw new CAENRFIDException(error.toString());}
		if (err.equals("Status_OK")) return present;
		throw new CAENRFIDException(err);
	}
	/**
	* Set configuration parameters for logical source
	*
	* @param Source Source to which set configuration
	* @see CAENRFIDLogicalSource
	*/
	protected void SetSourceConfiguration(String Source, int ParType, int ParValue)throws CAENRFIDException
	{
		// Sends the source name followed by two int records, parameter type then value; the
		// parameter types are the CONFIG_ constants.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(SETSOURCECONFIG_COMMAND));
		size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
		size=(short)(size+OutPacket.AddIntAVP(AVP_CONFIGPARAMETER,ParType));
		size=(short)(size+OutPacket.AddIntAVP(AVP_CONFIGVALUE,ParValue));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,SETSOURCECONFIG_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")) return;
        throw new CAENRFIDException(err);
	}
	/**
	* Get configuration parameters for logical source
	*
	* @param Source Source to which ask for configuration
	* @see CAENRFIDLogicalSource
	*/
	protected int GetSourceConfiguration(String Source, int ParType)throws CAENRFIDException
	{
		// The reply holds an int configuration-value record, then the status record.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(GETSOURCECONFIG_COMMAND));
		size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
		size=(short)(size+OutPacket.AddIntAVP(AVP_CONFIGPARAMETER,ParType));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,GETSOURCECONFIG_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		int param;
		String err;
		try{
			param=InPacket.getIntAVP(AVP_CONFIGVALUE);
			err=InPacket.getAVPStatus();
		}
		catch (CAENRFIDException error) {throw new CAENRFIDException(error.toString());}
		if (err.equals("Status_OK")) return param;
		throw new CAENRFIDException(err);
	}
	/**
	* Adds a Notify Trigger to a Channel
	*
	* @param Channel Channel to which add the Trigger
	* @param Trigger Trigger to add
	*/
	protected void AddNotifyTrigger(String Channel,String Trigger)throws CAENRFIDException
	{
		// Records go out as channel, then trigger.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(ADDNOTIFYTRIGGER_COMMAND));
                size=(short)(size+OutPacket.AddStringAVP(AVP_CHANNEL_NAME,Channel));
		size=(short)(size+OutPacket.AddStringAVP(AVP_TRIGGER_NAME,Trigger));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,ADDNOTIFYTRIGGER_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")) return;
       	throw new CAENRFIDException(err);
	}
	/**
	* Remove a Notify Trigger from a Channel
	*
	* @param Channel Channel from which remove the Trigger
	* @param Trigger to remove
	*/
	protected void RemoveNotifyTrigger(String Channel,String Trigger)throws CAENRFIDException
	{
		// Same record order as AddNotifyTrigger: channel, then trigger.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(REMOVENOTIFYTRIGGER_COMMAND));
                size=(short)(size+OutPacket.AddStringAVP(AVP_CHANNEL_NAME,Channel));
		size=(short)(size+OutPacket.AddStringAVP(AVP_TRIGGER_NAME,Trigger));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,REMOVENOTIFYTRIGGER_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")) return;
        throw new CAENRFIDException(err);
	}
	/**
	* Adds a Source to a Channel
	*
	* @param Channel Channel to which add the Source
	* @param Source Source to add
	*/
	protected void AddSourceToChannel(String Channel,String Source)throws CAENRFIDException
        {				
		// Records go out as source first, then channel.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(ADDSOURCETOCHANNEL_COMMAND));
                size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
		size=(short)(size+OutPacket.AddStringAVP(AVP_CHANNEL_NAME,Channel));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,ADDSOURCETOCHANNEL_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error");
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")) return;
       	throw new CAENRFIDException(err);
	}
	/**
	* Remove a Source to a Channel
	*
	* @param Channel Channel from which remove the Source
	* @param Source Source to remove
	*/
	protected void RemoveSourceFromChannel(String Channel,String Source)throws CAENRFIDException
	{
		// Same record order as AddSourceToChannel: source, then channel.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(REMOVESOURCEFROMCHANNEL_COMMAND));
		size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
                size=(short)(size+OutPacket.AddStringAVP(AVP_CHANNEL_NAME,Channel));
		
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,REMOVESOURCEFROMCHANNEL_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")) return;
       	throw new CAENRFIDException(err);
	}

	/**
	* Adds a Trigger to a Source
	*
	* @param Source Source to which add the Trigger
	* @param Trigger Trigger to add
	*/
	protected void AddReadTrigger(String Source,String Trigger)throws CAENRFIDException
	{
		// Records go out as source, then trigger.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(ADDREADTRIGGER_COMMAND));
                size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
		size=(short)(size+OutPacket.AddStringAVP(AVP_TRIGGER_NAME,Trigger));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,ADDREADTRIGGER_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")) return;
       	throw new CAENRFIDException(err);
	}
	/**
	* Remove a Trigger from a Source
	*
	* @param Source Source from which remove the Trigger
	* @param Trigger to remove
	*/
	protected void RemoveReadTrigger(String Source,String Trigger)throws CAENRFIDException
	{
		// Same record order as AddReadTrigger: source, then trigger.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(REMOVEREADTRIGGER_COMMAND));
                size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
		size=(short)(size+OutPacket.AddStringAVP(AVP_TRIGGER_NAME,Trigger));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,REMOVEREADTRIGGER_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")) return;
       	throw new CAENRFIDException(err);
	}
	/**
	* Check a Source existence in the Channel
	*
	* @param Channel Channel to which check the Source
	* @param Source Source to check
	* @return Short = 1 if Source is present, otherwise = 0;
	*/
	protected short CheckSourceInChannel(String Channel,String Source)throws CAENRFIDException
	{
		// Sends source then channel; the reply's short flag record is returned as received once
		// the status is OK.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(CHECKSOURCEINCHANNEL_COMMAND));
		size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
                size=(short)(size+OutPacket.AddStringAVP(AVP_CHANNEL_NAME,Channel));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,CHECKSOURCEINCHANNEL_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		short param;
		String err;
		try{
			param = InPacket.getShortAVP(AVP_BOOLEAN);
			err=InPacket.getAVPStatus();
		}
		catch (CAENRFIDException error) {throw new CAENRFIDException(error.toString());}
		if (err.equals("Status_OK")) return param;
		throw new CAENRFIDException(err);
	}
	/**
	* Check a Trigger existence in the Channel
	*
	* @param Channel Channel to which check the Trigger
	* @param Trigger Trigger to check
	* @return Short = 1 if Trigger is present, otherwise = 0;
	*/
	protected short CheckTriggerInChannel(String Channel,String Trigger)throws CAENRFIDException
	{
		// Sends trigger then channel; the short flag record is returned as received.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(CHECKTRIGGERINCHANNEL_COMMAND));
		size=(short)(size+OutPacket.AddStringAVP(AVP_TRIGGER_NAME,Trigger));
                size=(short)(size+OutPacket.AddStringAVP(AVP_CHANNEL_NAME,Channel));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,CHECKTRIGGERINCHANNEL_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		short param;
		String err;
		try{
			param = InPacket.getShortAVP(AVP_BOOLEAN);
			err=InPacket.getAVPStatus();
		}
		catch (CAENRFIDException error) {throw new CAENRFIDException(error.toString());}
		if (err.equals("Status_OK")) return param;
		throw new CAENRFIDException(err);
	}	
	/**
	* Check a Source existence in a Trigger
	*
	* @param Trigger Trigger to which check the Source
	* @param Source Source to check
	* @return Short = 1 if Source is present, otherwise = 0;
	*/
	protected short CheckSourceInTrigger(String Trigger,String Source)throws CAENRFIDException
	{
		// Sends source then trigger; the short flag record is returned as received.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(CHECKSOURCEINTRIGGER_COMMAND));
		size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
                size=(short)(size+OutPacket.AddStringAVP(AVP_TRIGGER_NAME,Trigger));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,CHECKSOURCEINTRIGGER_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		short param;
		String err;
		try{
			param = InPacket.getShortAVP(AVP_BOOLEAN);
			err=InPacket.getAVPStatus();
		}
		catch (CAENRFIDException error) {throw new CAENRFIDException(error.toString());}
		if (err.equals("Status_OK")) return param;
		throw new CAENRFIDException(err);
	}
	/**
	* Check a Channel existence in a Trigger
	*
	* @param Trigger Trigger to which check the Channel
	* @param Channel Channel to check
	* @return Short = 1 if Channel is present, otherwise = 0;
	*/
	protected short CheckChannelInTrigger(String Trigger,String Channel)throws CAENRFIDException
	{
		// Sends channel then trigger; the short flag record is returned as received.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(CHECKCHANNELINTRIGGER_COMMAND));
                size=(short)(size+OutPacket.AddStringAVP(AVP_CHANNEL_NAME,Channel));
		size=(short)(size+OutPacket.AddStringAVP(AVP_TRIGGER_NAME,Trigger));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,CHECKCHANNELINTRIGGER_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		short param;
		String err;
		try{
			param = InPacket.getShortAVP(AVP_BOOLEAN);
			err=InPacket.getAVPStatus();
		}
		catch (CAENRFIDException error) {throw new CAENRFIDException(error.toString());}
		if (err.equals("Status_OK")) return param;
		throw new CAENRFIDException(err);
	}
	/**
	*  Reads a Tag
        *
	* @param Source	Source from which reading data
        * @param tag Tag to read
        * @param membank Tag Memory Bank to read from
        * @param address Address to start reading from
        * @param nbyte Number of bytes to read
	* @return byte[] Data read from Tag
	*/
	protected byte[] ReadTagData_EPC_C1G2(String Source,CAENRFIDTag tag,short membank,short address,short nbyte)throws CAENRFIDException
	{
		// Like ReadTagData, with a memory bank record placed between the tag id and the address.
		// The reply's data record must not exceed nbyte bytes.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(G2READTAG_COMMAND));
                size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
		size=(short)(size+OutPacket.AddShortAVP(AVP_TAGIDLENGTH,tag.GetLength()));
		size=(short)(size+OutPacket.AddDataAVP(AVP_TAGID,tag.GetId()));
		size=(short)(size+OutPacket.AddShortAVP(AVP_MEMBANCK,membank));
		size=(short)(size+OutPacket.AddShortAVP(AVP_TAGADDRESS,address));
		size=(short)(size+OutPacket.AddShortAVP(AVP_LENGTH,nbyte));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,G2READTAG_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		byte[] param;
		String err;
		try{
			param=InPacket.getDataAVP(AVP_TAG_VALUE,nbyte);
			err=InPacket.getAVPStatus();
		}
		catch (CAENRFIDException error) {throw new CAENRFIDException(error.toString());}
		if (err.equals("Status_OK")) return param;
		throw new CAENRFIDException(err);
	}
	/**
	*  Writes a Tag
        *
	* @param Source	Source from which writing data
        * @param tag Tag to write to
        * @param membank Tag Memory Bank to write to
        * @param address Address to start writing from
        * @param nbyte Number of bytes to write
	* @param twrite Data to write
	*/
	protected void WriteTagData_EPC_C1G2(String Source,CAENRFIDTag tag,short membank,short address, short nbyte, byte[] twrite)throws CAENRFIDException
	{
		// Like WriteTagData, with a memory bank record after the tag id; twrite is sent whole.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(G2WRITETAG_COMMAND));
                size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
		size=(short)(size+OutPacket.AddShortAVP(AVP_TAGIDLENGTH,tag.GetLength()));
		size=(short)(size+OutPacket.AddDataAVP(AVP_TAGID,tag.GetId()));
		size=(short)(size+OutPacket.AddShortAVP(AVP_MEMBANCK,membank));
		size=(short)(size+OutPacket.AddShortAVP(AVP_TAGADDRESS,address));
		size=(short)(size+OutPacket.AddShortAVP(AVP_LENGTH,nbyte));
		size=(short)(size+OutPacket.AddDataAVP(AVP_TAG_VALUE,twrite));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error");
                InPacket=Buffer.GetPacket(headerID,G2WRITETAG_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error");
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")) return;
       	throw new CAENRFIDException(err);
	}
	/**
	*  Lock a Tag
        *
	* @param Source	Source from which locking Tags
        * @param tag Tag to lock
        * @param payload Payload for locking operation
	*/
	protected void LockTag_EPC_C1G2(String Source,CAENRFIDTag tag,int payload)throws CAENRFIDException
	{
		// The payload travels as an int record after the tag id.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(G2LOCKTAG_COMMAND));
                size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
		size=(short)(size+OutPacket.AddShortAVP(AVP_TAGIDLENGTH,tag.GetLength()));
		size=(short)(size+OutPacket.AddDataAVP(AVP_TAGID,tag.GetId()));
		size=(short)(size+OutPacket.AddIntAVP(AVP_PAYLOAD,payload));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,G2LOCKTAG_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")) return;
       	throw new CAENRFIDException(err);
	}
	/**
	*  Kill a Tag
        *
	* @param Source	Source from which killing Tags
        * @param tag Tag to kill
        * @param password Password for killing operation
	*/
	protected void KillTag_EPC_C1G2(String Source,CAENRFIDTag tag,int password)throws CAENRFIDException
	{
		// The password travels as an int record, unlike the short password of KillTag_EPC_C1G1.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(G2KILLTAG_COMMAND));
                size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
		size=(short)(size+OutPacket.AddShortAVP(AVP_TAGIDLENGTH,tag.GetLength()));
		size=(short)(size+OutPacket.AddDataAVP(AVP_TAGID,tag.GetId()));
		size=(short)(size+OutPacket.AddIntAVP(AVP_G2PWD,password));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,G2KILLTAG_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")) return;
       	throw new CAENRFIDException(err);
	}
	/**
	*  Program the ID of a Tag
        *
	* @param Source	Source from which query for Tags
        * @param tag Tag to program
        * @param nsi New Tag Id
	*/
	protected void ProgramID_EPC_C1G2(String Source,CAENRFIDTag tag, short nsi)throws CAENRFIDException
	{
		// The new value travels as one short record after the tag id.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(G2PROGRAMID_COMMAND));
                size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
		size=(short)(size+OutPacket.AddShortAVP(AVP_TAGIDLENGTH,tag.GetLength()));
		size=(short)(size+OutPacket.AddDataAVP(AVP_TAGID,tag.GetId()));
		size=(short)(size+OutPacket.AddShortAVP(AVP_G2NSI,nsi));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,G2PROGRAMID_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")) return;
       	throw new CAENRFIDException(err);
	}
	/**
	*  Queries
        *
	* @param Source	Source from which query for Tags
        * @return true if Query is a success, otherwise false.
	*/
	protected boolean Query_EPC_C1G2(String Source)throws CAENRFIDException
	{
		// An error status returns false instead of throwing; only a send failure or a missing
		// reply throws.
		short size=HEADER_SIZE;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
		short headerID=OutPacket.AddHeader();
		size=(short)(size+OutPacket.AddCommand(G2QUERYTAG_COMMAND));
                size=(short)(size+OutPacket.AddStringAVP(AVP_SOURCE_NAME,Source));
		OutPacket.SetPacketLength(size);
		boolean Result=Buffer.SendPacket(OutPacket);
                if(Result==false) throw new CAENRFIDException("@ Communication Error"); 
                InPacket=Buffer.GetPacket(headerID,G2QUERYTAG_COMMAND);
                if( InPacket==null ) throw new CAENRFIDException("@ Communication Error"); 
		String err=InPacket.getAVPStatus();
       	if (err.equals("Status_OK")) return true;
        	return false;
	}
}
