/*
 * Runs a background TCP server that accepts event-notification connections. It reads each packet
 * as a fixed 10-byte header followed by a chain of attribute-value pairs (AVPs), and passes the
 * tag notifications it decodes to one registered listener. The outer receiver builds the inner
 * RFIDServer and starts it on its own thread from the constructor. It also registers an internal
 * listener that forwards each event through rebound to whatever listener the caller has set, so
 * events arrive on the server thread. All parsing helpers share one ByteBuffer, IBuffer, and each
 * consumes an AVP from its current position, so the order of calls decides which field is read
 * next. KillServer clears the loop flag and closes the open stream so the thread leaves both its
 * blocking read and its accept loop.
 */
package com.valrinor.RFIDLibrary;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**Class CAENRFIDReceiver
 */

public final class CAENRFIDReceiver 
{
    
    /**
     * Owns the listening socket and the parse state, and its run method is the thread body. Every
     * helper below reads AVPs from IBuffer and assumes this layout: two skipped bytes, a two-byte
     * total length that counts the six header bytes, a two-byte type, then the payload.
     */
    private class RFIDServer implements Runnable 
    {
        /**
         * Length of the fixed packet header that is read first: two shorts, an int and the short
         * packet length, 2+2+4+2 = 10 bytes.
         */
        private static final int HEADER_SIZE          = 10;
        /**
         * Largest source-name payload that getStringAVP accepts, counting its trailing terminator
         * byte.
         */
        private static final int MAX_CHAR_DESCRIPTION = 30;
        private static final int SOURCES_X_READER     = 4;
        private static final int COMMAND_SIZE         = 8;
        private static final int TIMEOUT              = 10000;
        /**
         * Largest read-point name payload accepted, again counting the terminator byte.
         */
        private static final int MAX_READPOINT_NAME   = 5;
        private static final int MAX_FIRMWARE_STRING  = 200;
        
        /**
         * Command value a packet body must open with for run to treat it as a report buffer.
         */
        private static final short   AVP_REPORTBUFFER = 0x75;
        private static final short   AVP_KILL         = 0x5A;
        /**
         * AVP type codes compared with the type field of each AVP; a mismatch is how the parsers
         * detect that one section of the chain has ended.
         */
        private static final short   AVP_COMMAND      = 0x0001;
        /**
         * Type of the status AVP that getAVPStatus turns into a message.
         */
        private static final short   AVP_RESULT       = 0x0002;
        private static final short   AVP_EVENTTYPE    = 0x000E;
        private static final short   AVP_TIMESTAMP    = 0x0010;
        private static final short   AVP_TAGIDLENGTH  = 0x000F;
        private static final short   AVP_TAGID        = 0x0011;
        private static final short   AVP_TAGTYPE      = 0x0012;
        private static final short   AVP_SOURCE_NAME  = 0xFB;
        private static final short   AVP_READPOINT_NAME  = 34;
        
        /**
         * Tag-type values carried in an AVP_TAGTYPE payload; getIDsAVP maps them to
         * CAENRFIDProtocol constants.
         */
        private static final short   PROTO_ISO180006B = 0x0000;
        private static final short   PROTO_EPCC1G1    = 0x0001;
        private static final short   PROTO_ISO180006A = 0x0002;
        private static final short   PROTO_EPCC1G2    = 0x0003;
        private static final short   PROTO_MULTI      = 0x0004;
        private static final short   PROTO_EPC119     = 0x0005;

        /**
         * Stream of the connection currently being served; volatile because KillServer closes it
         * from another thread while run reads it.
         */
        private volatile BufferedInputStream inputStream;
        /**
         * Port that the ServerSocket binds in run.
         */
        private int Serverport;
        /**
         * Shared parse buffer: run replaces it for each header and each body, and all AVP helpers
         * read from it and move its position.
         */
        private ByteBuffer IBuffer;
        /**
         * Cleared by KillServer on the calling thread and checked by run's accept and read loops,
         * hence volatile.
         */
        private volatile boolean loop;
        /**
         * Holds a single listener, not a list; adding one replaces the previous one.
         */
        protected CAENRFIDEventListener listenerList;
        
       /**
        * Default constructor.
        * 
        * @param  port        Listening port for notify events.
        *         
        */
        public RFIDServer(final int port) 
        {
            Serverport = port;
            // Starts true so run enters its accept loop as soon as the thread starts.
            loop       = true;
        }

       /**
        * Kill TCP server for notify events.
        * Closing the link being read ends a read that waits on it.
        *         
        */
        public void KillServer()
        {            
            // Clearing the flag first means that once the blocked read fails, run sees loop as
            // false and leaves both loops. When no connection is open, the 500 ms accept timeout
            // bounds the wait.
            loop = false;
            // Closing makes a pending read throw IOException, which NBRead reports as -1; any
            // error from close is ignored.
            try { if(inputStream != null) inputStream.close(); } catch(IOException e) {}
        }   

       /**
        * Read a sized block from the socket into the input buffer.
        * 
        * @param  size    Number of bytes to read.
        *         
        */       
        private int NBRead(int size)
        {
            // Returns 1 once exactly size bytes are stored, 0 if the stream ends first, and -1 on
            // an I/O error or a zero-byte read; bytes already stored are not rolled back.
            int tmp_size = 0;
            int Result   = 0;
            boolean loop = true;
            int read     = 0;
            
            try
            {                
                // Bytes go straight into the backing array starting at the buffer's current
                // position, so the caller must allocate IBuffer with at least size bytes past that
                // position.
                int start  = IBuffer.position();
                byte[] tmp = IBuffer.array();
                tmp_size = size;
                
                while(loop)
                {                 
                    // One read may return fewer bytes than asked, so the loop repeats, shrinking
                    // the remaining count and advancing the offset. For example, size 10 delivered
                    // as 6 then 4 bytes takes two passes.
                    read = inputStream.read(tmp,start,tmp_size);
                    // -1 means the peer closed the connection; run treats the 0 result as the end
                    // of that connection.
                    if(read == -1)
                        return 0;                                  
                    tmp_size -= read;
                    start    += read;
                                     
                    if(tmp_size == 0)
                    {                                                
                        // Rewrapping the same array gives a buffer at position 0, which run then
                        // reads with getShort and getInt.
                        IBuffer = ByteBuffer.wrap(tmp);
                        loop    = false;
                        Result  = 1;
                        break;
                    }
                    
                    // A zero-byte read while bytes remain counts as a failure and is not retried.
                    if(read == 0)
                    {
                        Result = -1;
                        break;
                    }                                        
                }                                  
            }
            catch(IOException error)
            {
                // This includes the IOException raised when KillServer closes the stream.
                Result = -1;
            }
            
            return Result;
        }        
        
       /**
        * Verify the integrity of the Command+Status pack.
        * If the verification goes wrong the buffer cursor 
        * will be positioned at beginning of the check.
        * 
        * @param Command    The command to be verifyed.
        * @return Returns true if pack is valid otherwise false.
        * 
        */
        private boolean CheckCommand(final short Command)
        {
            // Returns true only for an AVP of total length 8 and type AVP_COMMAND whose value
            // equals Command.
            boolean Result = true;
            int pos = 0; 
            

            // The start position is saved so each failure path can put the cursor back, letting
            // the caller try another reading of the same bytes.
            pos = IBuffer.position();

            try 
            {
                // Skips the two leading bytes of the AVP; position throws IllegalArgumentException
                // if that would pass the buffer's limit.
                IBuffer.position(pos+2);
            }
            catch(IllegalArgumentException err)
            {
                IBuffer.position(pos);
                Result = false;
                return Result;
            }
            
            short currentSize;
            try 
            {
                currentSize = IBuffer.getShort(); 
            }
            catch(Exception error)
            {                
                IBuffer.position(pos);
                Result = false;  
                return Result;
            }
            
            // The length field counts the six header bytes, so a command AVP with a two-byte value
            // must carry 8 (8 - 6 = 2).
            currentSize -= 6;
            if(currentSize != 2)
            {
                IBuffer.position(pos);
                Result = false;  
                return Result;
            }
            
            short currentType;
            try 
            {
                currentType = IBuffer.getShort();
            }
            catch(Exception error)
            {
                IBuffer.position(pos);
                Result = false;   
                return Result;
            }
            
            if(currentType != AVP_COMMAND)
            {               
                IBuffer.position(pos);
                Result = false; 
                return Result;
            }        
            
            short currentCommand;
            try
            {
                currentCommand = IBuffer.getShort();
            }
            catch(Exception error)
            {
                IBuffer.position(pos);
                Result = false; 
                return Result;
            }

            // Only a full match leaves the cursor after the AVP, ready for the next one.
            if(currentCommand != Command)
            {                  
                IBuffer.position(pos);
                Result = false; 
            }
            
            return Result;
        }
	
       /**
        * Get a short integer value of the specified AVP
        * in the socket Command+Status read buffer.
        * 
        * @param AVPType    Type of the requested AVP.
        * @return Returns the short integer value of specified AVP,otherwise
        *         an error string is returned as exception.

        */
        private short getShortAVP(final short AVPType)throws CAENRFIDException
        {       
            short Result;
            short currentType;
            short currentSize;
            int pos = 0; 
            

            // Unlike CheckCommand, failures here throw without resetting the cursor. Callers that
            // want to reread the bytes keep their own saved position and restore it, as run and
            // getTagsAVP do.
            pos = IBuffer.position();

            try 
            {
                IBuffer.position(pos+2);
            }
            catch(IllegalArgumentException err)
            {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            
            try 
            {
                currentSize = IBuffer.getShort();
            }
            catch(Exception error)
            {
                throw new CAENRFIDException("@ AVP_ERROR");
            }            
            
            // Same size rule as CheckCommand: a total length of 8 means a two-byte value.
            currentSize -= 6;            
            if(currentSize != 2)
            {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            
            try 
            {
                currentType = IBuffer.getShort();
            }
            catch(Exception error)
            {
                throw new CAENRFIDException("@ AVP_ERROR");
            }            
            
            if(currentType != AVPType)
            {               
                throw new CAENRFIDException("@ AVP_ERROR");
            }        

            try 
            {
                // Read big-endian, the ByteBuffer default, as a signed short, so wire values above
                // 0x7FFF come back negative.
                Result = IBuffer.getShort();
            }
            catch(Exception error)
            {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            
            return Result;
        }
              
       /**
        * Get a integer value of the specified AVP
        * in the socket Command+Status read buffer.
        * 
        * @param AVPType    Type of the requested AVP.
        * @return Returns the integer value of specified AVP,otherwise
        *         an error string is returned as exception.

        */
        private int getIntAVP(final short AVPType)throws CAENRFIDException
        {       
            int   Result;
            short currentType;
            short currentSize;
            int   pos = 0;
            
            // Unlike getShortAVP, a size, type or payload mismatch rewinds the cursor to this
            // start before throwing.
            pos = IBuffer.position();
            
            try 
            {
                IBuffer.position(pos+2);
            }
            catch(IllegalArgumentException err)
            {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            
            try 
            {
                currentSize = IBuffer.getShort();
            }
            catch(Exception error)
            {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            
            currentSize -= 6;            
            // An int payload needs a total length of 10 (10 - 6 = 4). On a wrong size or type, the
            // exception text comes from reading the same AVP as a status AVP, so a device status
            // sent in place of the expected value surfaces as its status message.
            if(currentSize != 4)
            {
                IBuffer.position(pos);
                throw new CAENRFIDException(getAVPStatus());
            }
            
            try 
            {
                currentType = IBuffer.getShort();
            }
            catch(Exception error)
            {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
             
            if(currentType != AVPType)
            {
                IBuffer.position(pos);
                throw new CAENRFIDException(getAVPStatus());
            }

            try 
            {
                // On success the cursor sits after the four payload bytes.
                Result = IBuffer.getInt();
            }
            catch(Exception error)
            {
                IBuffer.position(pos);
                throw new CAENRFIDException(getAVPStatus());
            }
            
            return Result;
        }        
        
       /**
        * Get a string value of the specified AVP
        * in the socket Command+Status read buffer.
        * 
        * @param AVPType    Type of the requested AVP.
        * @return Returns the string value of specified AVP,otherwise
        *         an error string is returned as exception.
        */
        private String getStringAVP(final short AVPType,final int AVPSize)throws CAENRFIDException
        {
            String Result;
            short currentType;
            short currentSize;
            int pos = 0; 
            
            // The size is checked only against the upper bound AVPSize, since string lengths vary.
            pos = IBuffer.position();

            try 
            {
                IBuffer.position(pos+2);
            }
            catch(IllegalArgumentException err)
            {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            try 
            {            
                currentSize = IBuffer.getShort();
                currentSize -= 6;
            }
            catch(Exception error)
            {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            try 
            {
                currentType = IBuffer.getShort();
            }
            catch(Exception error)
            {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
                
            if(currentType != AVPType)
            {
                IBuffer.position(pos);
                throw new CAENRFIDException(getAVPStatus());
            }    

            // Rejects a payload larger than AVPSize. With MAX_READPOINT_NAME 5, a total length of
            // 11 gives payload 5 and passes, while 12 gives 6 and fails.
            if(currentSize > AVPSize)
            {
                IBuffer.position(pos);                        
                throw new CAENRFIDException(getAVPStatus()); 
            }

            byte[] tmp;
            try 
            {            
                // The last payload byte is taken as a terminator and left out of the text, so
                // payload 5 gives a 4-byte string. A payload of 0 makes the array size negative,
                // which lands in the catch and rethrows with the status text.
                tmp = new byte[currentSize-1];    
                IBuffer.get(tmp,0,currentSize-1);
            }
            catch(Exception error)
            {
                IBuffer.position(pos);
                throw new CAENRFIDException(getAVPStatus());
            }
            // Converted with the platform default charset.
            Result = new String(tmp);
            
            try 
            {  
                // Consumes the terminator byte so the cursor ends after the whole AVP; a failure
                // here is only printed.
                IBuffer.get(tmp,0,1);
            }
            catch(Exception error)
            {
                System.out.println(error.getMessage());
            }
            
            return Result;
        }
        
       /**
        * Get a data AVP in the socket Command+Status read buffer.
        * 
        * @param AVPType    Type of the requested AVP.
        * @param AVPSize    Data value size.
        * @return Returns a byte array that stores data AVP,otherwise
        *         an error string is returned as exception.
        */        
        private byte[] getDataAVP(final short AVPType,final int AVPSize)throws CAENRFIDException
        {
            byte[] Result;
            short currentType;
            short currentSize;
            int pos = 0;
            
            // Layout and error handling match getStringAVP, except that the whole payload is
            // returned with no terminator removed.
            pos = IBuffer.position();

            try 
            {
                IBuffer.position(pos+2);
            }
            catch(IllegalArgumentException err)
            {                
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            try 
            {
                currentSize = IBuffer.getShort();
                currentSize -= 6;                
            }
            catch(Exception error)
            {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
                
                
            try 
            {
                currentType = IBuffer.getShort();
            }
            catch(Exception error)
            {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            
            if(currentType != AVPType)
            {
                IBuffer.position(pos);
                throw new CAENRFIDException(getAVPStatus());
            }     
   
            // Tag IDs skip the upper bound, so their length comes from the AVP itself rather than
            // from the AVP_TAGIDLENGTH value that callers pass as AVPSize.
            if(AVPType != AVP_TAGID)
            {
                if(currentSize > AVPSize)
                {
                    IBuffer.position(pos);                        
                    throw new CAENRFIDException(getAVPStatus()); 
                }
            }
            
            try 
            {            
                // Returns exactly the payload bytes; a total length of 14 gives an 8-byte array.
                // For the timestamp, callers read the bytes only to move past them.
                Result = new byte[currentSize];       
                IBuffer.get(Result,0,currentSize);
            }
            catch(Exception error)
            {
                IBuffer.position(pos);
                throw new CAENRFIDException(getAVPStatus());
            }
         
            return Result;
        }
        
       /**
        * Get the Tags type AVPs of the notify socket read buffer.
        * 
        * @param LSource    Logical Source reference.
        * @return Returns a ArrayList of logical source ready tags,otherwise
        *         an error string is returned as exception.
        */
        private ArrayList getTagsAVP(final CAENRFIDLogicalSource LSource)throws CAENRFIDException
        {
            // States walk one tag group: 0 source name, 1 read-point name, 2 timestamp, 3 tag ID
            // length, 4 one or more tag IDs, 5 the closing status AVP.
            int pos       = 0;
            int status    = 0;
            String err    = "@ Communication Error";
            String Antenna = "";
            // Default ID length until an AVP_TAGIDLENGTH value replaces it.
            short length = 12;
            ArrayList Tags = new ArrayList();
            
            
            // The loop ends when a state moves the cursor to capacity, as state 5 does after
            // reading the status. Errors in states 1 to 3 leave by exception instead.
            while(IBuffer.position() < IBuffer.capacity())
            {                                        
                switch(status)
                {
                    case 0: // Get the source reference
                                                try 
                                                {
                                                    pos = IBuffer.position();
                                                    // A source name that differs from LSource is thrown
                                                    // inside the try, so a missing source and a
                                                    // different one both lead to the status state.
                                                    String Source = getStringAVP( AVP_SOURCE_NAME, MAX_CHAR_DESCRIPTION );
                                                    if(!Source.equals(LSource.GetName()))
                                                        throw new CAENRFIDException("@ Communication Error");
                                                    status = 1;
                                                }
                                                catch(CAENRFIDException error)
                                                {
                                                    // Restoring the position lets state 5 reread this
                                                    // AVP as the result status.
                                                    IBuffer.position(pos);
                                                    status = 5;
                                                }
                                                break;
                                                
                    case 1: // Get the readpoint name
                                                try 
                                                {
                                                    Antenna = getStringAVP( AVP_READPOINT_NAME, MAX_READPOINT_NAME);
                                                    status = 2;
                                                }
                                                catch(CAENRFIDException error)
                                                {
                                                    throw new CAENRFIDException("@ Communication Error");
                                                }				
                                                break;
					
			case 2: // Get the timespamp
                                                try 
                                                {  
                                                    getDataAVP(AVP_TIMESTAMP,8);
                                                    status = 3;
                                                }
                                                catch(CAENRFIDException error)
                                                {
                                                    throw new CAENRFIDException("@ Communication Error");
                                                }
                                                break;
					                                            
                                            case 3: // Get the Tag ID length
                                                try 
                                                {  
                                                    length = getShortAVP(AVP_TAGIDLENGTH);
                                                    status = 4;
                                                }
                                                catch(CAENRFIDException error)
                                                {
                                                    throw new CAENRFIDException("@ Communication Error");
                                                }
                                                break;
						case 4:
                                                try 
                                                {  
                                                    pos = IBuffer.position();
                                                    // Status stays 4 after a successful read, so
                                                    // consecutive tag ID AVPs all become tags sharing
                                                    // the same source and antenna. The first AVP that is
                                                    // not an ID is rewound and handled as a new source
                                                    // in state 0.
                                                    byte[] ID = getDataAVP( AVP_TAGID,length);
                                                    CAENRFIDTag Tag = new CAENRFIDTag(ID, (short) ID.length, LSource,Antenna);
                                                    Tags.add(Tag);
                                       	        }
                                                catch(CAENRFIDException error)
                                                {
                                                    IBuffer.position(pos);
						    status = 0;
						}
						break;
                                            
                        case 5:
                                                err = getAVPStatus();
						IBuffer.position(IBuffer.capacity());					
						break;
                }
            }
            
            // Tags are returned only when the closing status is Status_OK. Any other text is
            // thrown, including the initial communication error when no status AVP was reached.
            if(err.equals("Status_OK"))
            {
                return Tags;
            }
            else
            {
                throw new CAENRFIDException(err);
            }
        }

       /**
        * Get the Tags ID type AVPs of the notify socket read buffer.
        * 
        * @param LSource    Logical Source reference.
        * @return Returns a ArrayList of Logical Source ID Tags,otherwise
        *         an error string is returned as exception.
        */
        private ArrayList getIDsAVP(final CAENRFIDLogicalSource LSource)throws CAENRFIDException
        {
            // Same walk as getTagsAVP with an extra AVP_TAGTYPE state: 0 source, 1 read point, 2
            // timestamp, 3 protocol, 4 ID length, 5 one tag ID, 6 closing status.
            int pos                     = 0;
            int status                  = 0;
            String err               	= "@ Communication Error";
            String Antenna              = "";
            short length                = 12;            
            // proto carries over between tag groups, so an unknown tag-type value keeps the
            // protocol of the previous group, or multiprotocol for the first one.
            CAENRFIDProtocol proto      = CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL;
            ArrayList Tags 		= new ArrayList();
            
            while(IBuffer.position() < IBuffer.capacity())
            {                                        
                switch(status)
                {
                    case 0: // Get the source reference
                                                try 
                                                {
                                                    pos = IBuffer.position();                                          
                                                    String Source = getStringAVP( AVP_SOURCE_NAME,MAX_CHAR_DESCRIPTION );
                                                    if(!Source.equals(LSource.GetName()))
                                                    {
                                                        throw new CAENRFIDException("@ Communication Error");
                                                    }
                                                    status = 1;
                                                }
                                                catch(CAENRFIDException error)
                                                {
                                                    IBuffer.position(pos);
                                                    status = 6;
                                                }
                                                break;
                                                
                    case 1: // Get the readpoint name
                                                try 
                                                {
                                                    Antenna = getStringAVP(AVP_READPOINT_NAME,MAX_READPOINT_NAME);
                                                    status = 2;
                                                }
                                                catch(CAENRFIDException error)
                                                {
                                                    throw new CAENRFIDException("@ Communication Error");
                                                }		
                                                break;	
					
			case 2: // Get the timestamp
                                                try 
                                                {  
                                                    getDataAVP(AVP_TIMESTAMP,8);
                                                    status = 3;
                                                }
                                                catch(CAENRFIDException error)
                                                {
                                                    throw new CAENRFIDException("@ Communication Error");
                                                }
                                                break;
                                                
                        case 3: // Get the Protocol
                                                try 
                                                {  
                                                    short TagType = getShortAVP(AVP_TAGTYPE);
                                                    
                                                    // Values with no matching case leave proto
                                                    // unchanged.
                                                    switch(TagType)
                                                    {
                                                        case PROTO_ISO180006B: proto = CAENRFIDProtocol.CAENRFID_ISO18000_6b;
                                                                               break;
                                                        case PROTO_ISO180006A: proto = CAENRFIDProtocol.CAENRFID_ISO18000_6a;
                                                                               break;
                                                        case PROTO_EPCC1G1:    proto = CAENRFIDProtocol.CAENRFID_EPC_C1G1;
                                                                               break;
                                                        case PROTO_EPCC1G2:    proto = CAENRFIDProtocol.CAENRFID_EPC_C1G2;
                                                                               break;
                                                        case PROTO_MULTI:      proto = CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL;
                                                                               break;
                                                        case PROTO_EPC119:     proto = CAENRFIDProtocol.CAENRFID_EPC119;
                                                                               break;
                                                    }
                                                    
                                                    status = 4;
                                                }
                                                catch(CAENRFIDException error)
                                                {
                                                    throw new CAENRFIDException("@ Communication Error");
                                                }
                                                break;					
                                                
                                            case 4: // Get the Tag ID length
                                                try 
                                                {                                                          
                                                    length = getShortAVP(AVP_TAGIDLENGTH);                                                                
                                                    status = 5;
                                                }
                                                catch(CAENRFIDException error)
                                                {
                                                    throw new CAENRFIDException("@ Communication Error");
                                                }		
                                                break;			
					
			case 5:
                                                try 
                                                {  
                                                    pos = IBuffer.position();
                                                    byte[] ID = getDataAVP(AVP_TAGID,length);
                                       	            CAENRFIDTag Tag = new CAENRFIDTag(ID,proto, (short)ID.length, LSource,Antenna);
                                                    Tags.add(Tag);
                                                    // Unlike getTagsAVP, each tag ID is followed by a
                                                    // return to state 0. Every tag therefore needs its
                                                    // own source, read point, timestamp, type and length
                                                    // AVPs, and a bad ID throws instead of being
                                                    // rewound.
                                                    status = 0;
                                                }
                                                catch(CAENRFIDException error)
                                                {
                                                    throw new CAENRFIDException("@ Communication Error");
                                                }				
						break;
                                            
                        // Reached when state 0 finds no matching source AVP; the cursor was
                        // restored there, so the status is read from that AVP.
                        case 6:
                                                err = getAVPStatus();
                                                IBuffer.position(IBuffer.capacity());					
						break;
                }
            }
            
            if(err.equals("Status_OK"))
            {
                return Tags;
            }
            else
            {
                throw new CAENRFIDException(err);
            }
        }
        
//Chiama dopo la lettura di un comando quando devesi accertare che il comando si sia eseguito correttamente		
    	private String getAVPStatus()
    	{
            String Status;

            short currentType;
            int pos = 0; 
            short currentSize = 0;
            short status;

            // Reads the AVP at the cursor as a result AVP and returns Status_OK for code 0, or a
            // message starting with "@ " otherwise. Parse problems return "@ AVP_ERROR" instead of
            // throwing, so the method can be used inside exception constructors.
            pos = IBuffer.position();

            try 
            {
                IBuffer.position(pos+2);
            }
            catch(IllegalArgumentException err)
            {
                return "@ AVP_ERROR";
            }
            try 
            {
            	currentSize = IBuffer.getShort();
                currentSize -= 6;
            }
            catch(Exception error)
            {
                return "@ AVP_ERROR";
            }


            try 
            {
                currentType = IBuffer.getShort();
            }
            catch(Exception error)
            {
                return "@ AVP_ERROR";
            }		


    		// Any other AVP type gives the internal-error text and leaves the cursor just after
    		// the type field.
    		if(currentType != AVP_RESULT )
    		{

    			Status = "@ Internal Error!";	
    		}
    		else
    		{
                    try 
                    {
                        status = IBuffer.getShort();                                            
                    }
                    catch(Exception error)
                    {
                        return "@ AVP_ERROR";
                    }
                                
                    // Codes are decimal; a payload of 0x0078 is 120 and yields the
                    // source-not-found message.
                    switch( status)
                    {
                        case 0 :    Status = "Status_OK";
                                    break;

                        case 100 : Status = "@ Channel Name exist";
                                   break;
                        case 101 : Status = "@ Channel address already in use";
                                   break;
                        case 102 : Status = "@ Unknown Error";
                                   break;
                        case 103 : Status = "@ Bad Channel";
                                   break;
                        case 104 : Status = "@ Invalid Source Name";
                                   break;
                        case 105 : Status = "@ Invalid Channel Name";
                                   break;					
                        case 106 : Status = "@ To many Channels";
                                   break;
                        case 107 : Status = "@ To many Sources";
                                   break;						
                        case 109 : Status = "@ Source not in Channel";
                                   break;
                        case 110 : Status = "@ Bad timer value";
                                   break;						
                        case 111 : Status = "@ Trigger name exist";
                                   break;
                        case 112 : Status = "@ To manu Triggers";
                                   break;
                        case 113 : Status = "@ Bad Trigger";
                                   break;
                        case 114 : Status = "@ Bad Address";
                                   break;
                        case 115 : Status = "@ Invalid Protocol";
                                   break;
                        case 116 : Status = "@ Bad Port Address";
                                   break;
                        case 117 : Status = "@ Can't connect to server";
                                   break;
                        case 118 : Status = "@ Invalid Trigger Name";
                                   break;
                        case 119 : Status = "@ Invalid Time";
                                   break;
                        case 120 : Status = "@ Source not found";
                                   break;
                        case 121 : Status = "@ Trigger not found";
                                   break;	
                        case 122 : Status = "@ Channel not found";
                                   break;					
                       case 123 : Status = "@ Bad ReadPoint";
                                   break;		
                       case 124 : Status = "@ Channel busy";
                                   break;	
                       case 125 : Status = "@ Trigger busy";
                                   break;	
                       case 126 : Status = "@ Internal Filesystem error";
                                  break;
                      case 127 : Status = "@ Invalid Command";
                                 break;	
                      case 128 : Status = "@ Bad Parameter's value";
                                  break;	
                      case 129 : Status = "@ Notify Server not ready";
                                  break;
                      case 183 : Status = "@ Power value out of range";
                                 break;
                      case 200 : Status = "@ Invalid parameter";
                                 break;
                      case 201 : Status = "@ Logical Source disabled";
                                 break;
                      case 202 : Status = "@ Tag not present";
                                 break;
                      case 203 : Status = "@ Error writing in Tag";
                                 break;
                      case 204 : Status = "@ Tag Locked";
                                 break;
                      case 205 : Status = "@ Bad Tag's address";
                                 break;
                      case 206 : Status = "@ Invalid function";
                                 break;
                      case 207 : Status = "@ Select/Unselect error";
                                 break;
                      // Codes with no case, such as 108, get the generic message.
                      default:  Status = "@ Generic Error";
                    }				
    		}


                return Status;   
    		
    	}   	   	
    	
//Accept notify connections and dispatch the received report buffers		
    	public void run()
    	{
            
            // These values are kept outside the parse loop because one notification is assembled
            // across states 1 to 4 over several passes.
            String Source = "None";
            String err = "Communication Error";
            short length = 12;
            // Initial ID value, replaced by each tag ID read in state 2.
            byte[] ID = new byte[8];
            int pos = 0;
            // Notifications gathered from one report buffer; cleared at the start of each buffer.
            ArrayList NData = new ArrayList();
            
            try 
            {
                // If binding the port fails, the IOException is caught at the bottom and the
                // thread ends without reporting it.
                ServerSocket Serversocket = new ServerSocket(Serverport);                
                // Without a client, accept throws SocketTimeoutException, an IOException, every
                // 500 ms. The inner catch absorbs it and the while re-checks loop, which is how
                // KillServer stops an idle server.
                Serversocket.setSoTimeout(500); // 500 ms timeout for socket accept

                while(loop)
                {                
                    // Serves one connection at a time; try-with-resources closes the socket when
                    // its read loop ends, then accept waits for the next client.
                    try (Socket socket = Serversocket.accept())
                    {
                        // Stored in the volatile field so KillServer can close it.
                        inputStream   = new BufferedInputStream(socket.getInputStream());
                        boolean exit  = false;

                        // exit is set by a kill AVP, loop by KillServer.
                        while( !exit && loop )
                        {  
                            // A fresh 10-byte buffer for each packet. A result below 1 from NBRead
                            // means end of stream or error, which ends this connection.
                            IBuffer = ByteBuffer.allocate(HEADER_SIZE);
                            int status = NBRead(HEADER_SIZE);
                            if(status < 1) break;
                            ////////////////////////////////////////////
                            IBuffer.rewind();
                            short TxVer = IBuffer.getShort();
                            short ProgressID = IBuffer.getShort();
                            int VendorID = IBuffer.getInt();
                            // If the version, progress ID or vendor field doesn't match these
                            // values, continue goes straight to reading the next 10 bytes as a
                            // header.
                            if(TxVer != 1 || ProgressID != 0 || VendorID != 0x5358)
                                continue;
                            // packLen counts the header too, so the body is packLen - 10 bytes; 38
                            // gives a 28-byte body. Being a signed short, lengths above 32767 read
                            // as negative and are skipped by the next check.
                            short packLen = IBuffer.getShort();
                            if(packLen < HEADER_SIZE)
                                continue;
                            IBuffer = ByteBuffer.allocate(packLen - HEADER_SIZE);
                            // A short body read restarts the loop, where a closed stream then ends
                            // the connection at the header read.
                            if( (status =NBRead(packLen - HEADER_SIZE ))     < 1) continue;                            
                            IBuffer.rewind();
                            
                            // The body must open with a command AVP carrying AVP_REPORTBUFFER;
                            // otherwise the packet is ignored.
                            if( CheckCommand(AVP_REPORTBUFFER) )
                            {
                               // Each report starts at the kill test with the error text reset, so
                               // only a report whose parse reaches a Status_OK result AVP fires an
                               // event.
                               status = -1;
                               err = "Communication Error";
                               NData.clear();
                                while(IBuffer.position() < IBuffer.capacity())
                                {                                        
                                    switch(status)
                                    {
                                        // States: -1 kill test, 0 timestamp, 1 ID length, 2 ID, 3
                                        // source name, 4 event type, 5 closing status. One
                                        // notification is timestamp, length, ID, source and event
                                        // type in that order, repeated until the timestamp test
                                        // fails and the status AVP is read.
                                        case -1: // Test for KILL AVP
                                                try 
                                                {
                                                    pos = IBuffer.position();
                                                    // A short AVP of type 0 is taken as a kill request.
                                                    // It sets exit so the connection ends after this
                                                    // buffer, marks err as kill, and parsing continues
                                                    // from the next AVP.
                                                    getShortAVP((short) 0);
                                            		exit = true;
                                                    err = "kill";

                                                }
                                                catch(CAENRFIDException error)
                                                {
                                                    IBuffer.position(pos);
                                                    status = 0;
                                                }
                                                break;   
                                                
                                        case 0: // Test for timstamp AVP
                                                try 
                                                {
                                                    pos = IBuffer.position();
                                                    getDataAVP(AVP_TIMESTAMP,8);
                                                    status = 1;
                                                }
                                                catch(CAENRFIDException error)
                                                {
                                                    IBuffer.position(pos);
                                                    // The AVP that is not a timestamp is rewound and
                                                    // read as the status in state 5.
                                                    status = 5;
                                                }
                                                break;

                                        case 1: // Get the Tag ID length
                                                try 
                                                {  
                                                    pos = IBuffer.position();
                                                    length = getShortAVP(AVP_TAGIDLENGTH);
                                                    // A zero ID length abandons the whole buffer: the
                                                    // cursor jumps to capacity and err is set to a text
                                                    // other than Status_OK, so no event fires.
                                                    if(length == 0)
                                                    {
                                                        IBuffer.position(IBuffer.capacity());
                                                        err = "Dario";
                                                    }
                                                    status = 2;
                                                }
                                                catch(CAENRFIDException error)
                                                {
                                                    // A failure in states 1 to 3 returns to the
                                                    // timestamp test from wherever the cursor was left,
                                                    // without rewinding.
                                                    status = 0;
                                                }
                                                break;

                                        case 2: // Get the Tag ID
                                                try 
                                                {  
                                                    pos = IBuffer.position();
                                                    ID = getDataAVP(AVP_TAGID,length);
                                                    status = 3;
                                                }
                                                catch(CAENRFIDException error)
                                                {
                                                    status = 0;
                                                }
                                                break;
                                            
                                        case 3: // Get the source reference
                                                try 
                                                {
                                                    pos = IBuffer.position();
                                                    Source = getStringAVP(AVP_SOURCE_NAME,MAX_CHAR_DESCRIPTION);
                                                    status = 4;
                                                }
                                                catch(CAENRFIDException error)
                                                {
                                                    status = 0;
                                                }
                                                break;
                                                
                                        case 4: // Get the Event type
                                                try 
                                                {
                                                    pos = IBuffer.position();
                                                    // The event type is a four-byte value, so the AVP
                                                    // has a total length of 10.
                                                    int EvtType = getIntAVP(AVP_EVENTTYPE);
                                                    // All fields collected in states 1 to 4 go into one
                                                    // notification; the state then returns to 0 for the
                                                    // next one.
                                                    CAENRFIDNotify Notify = new CAENRFIDNotify(ID,Source,length,EvtType);
                                                    NData.add(Notify);
                                                    status = 0;
                                                }
                                                catch(CAENRFIDException error)
                                                {
                                                    status = 0;
                                    		// A bad event type drops the whole buffer, including
                                    		// notifications already collected, because err no
                                    		// longer equals Status_OK.
                                    		IBuffer.position(IBuffer.capacity());
                                                    err = "DArio";
                                                }
                                                break;	
                                            
                                        case 5:
                                                // err becomes the status message; result code 0
                                                // gives Status_OK and lets the collected
                                                // notifications through.
                                                err = getAVPStatus();
                                                IBuffer.position(IBuffer.capacity());
                                                break;
                                    }
                                }
                                // Fires on the server thread through the listener that the outer
                                // constructor set.
                                if(err.equals("Status_OK")){
                                    CAENRFIDEvent evt = new CAENRFIDEvent(NData); 
                                    fireCAENRFIDEvent(evt);                     
                                }
                            }
                        }
                    }
                    catch (SocketException e)
                    {
                    }
                    catch (IOException e)
                    {
                    }
                }
                
                // Reached after KillServer clears loop; closing frees the port.
                Serversocket.close();                        
            }
            catch (IOException e)
            {
            }
    	}
        
       /**
        * Update add listener reference to update event listener.
        * 
        * @param  listener    Event listener reference.
        *
        */
        public void addCAENRFIDEventListener(CAENRFIDEventListener listener)
        {
            // Replaces any earlier listener. The outer constructor sets one before the thread
            // starts, and fireCAENRFIDEvent calls it without a null test.
            listenerList = listener;
        }
	
       /**
        * Update remove listener reference for update events.
        * 
        *
        */
        public void removeCAENRFIDEventListener(CAENRFIDEventListener listener)
        {
            // Clears the listener whatever argument is passed.
            listenerList = null;
        }
        
       /**
        * Update event dispatcher.
        * 
        * @param  evt    Event object passed to listeners.
        *
        */
        private void fireCAENRFIDEvent(CAENRFIDEvent evt)
        {
            listenerList.CAENRFIDTagNotify(evt);
        }
    }
    
    /**
     * Inner server running on the thread started in the constructor.
     */
    private RFIDServer myTCPserver;
    /**
     * Caller's listener; null until addCAENRFIDEventListener is called, and events that arrive
     * while it is null are dropped.
     */
    protected CAENRFIDEventListener listenerList;
    
   /**
    * Default constructor.
    * 
    * @param  port    Listening port for event driven notifications.
    *
    */
    public CAENRFIDReceiver(final int port)
    {
        // The server is built before the thread so the internal listener can be attached before
        // run can fire.
        myTCPserver = new RFIDServer( port );
        Thread myThread = new Thread(myTCPserver);
        // The internal listener forwards to rebound, so the caller can swap its own listener at
        // any time without touching the server.
        myTCPserver.addCAENRFIDEventListener(new CAENRFIDEventListener() 
        {
            public void CAENRFIDTagNotify(CAENRFIDEvent evt) 
            {
                rebound(evt);
            }
        });
        // Listening begins at once. The port is bound on the new thread, so a bind failure is not
        // reported to the constructor's caller.
        myThread.start();        
    }

   /**
    * Event rebounder.
    * 
    * @param  event    Event reference passed by internal dispatcher.
    *
    */   
    private void rebound(CAENRFIDEvent event)
    {
        // Runs on the server thread.
        fireCAENRFIDEvent(event);
    }
    
   /**
    * Update add listener reference to update event listener.
    * 
    * @param  listener    Event listener reference.
    *
    */    
    public void addCAENRFIDEventListener(CAENRFIDEventListener listener)
    {
        // Keeps one listener only; a second call replaces the first.
        listenerList = listener;
    }

   /**
    * Update remove listener reference for update events.
    * 
    *
    */    
    public void removeCAENRFIDEventListener(CAENRFIDEventListener listener)
    {
        // Ignores its argument and clears whichever listener is set.
        listenerList = null;
    }    

   /**
    * Update event dispatcher.
    *
    * @param  evt    Event object passed to listeners.
    * 
    */        
    private void fireCAENRFIDEvent(CAENRFIDEvent evt)
    {
        // The null test drops reports that arrive before a listener is added or after it is
        // removed.
        if(listenerList != null)
            listenerList.CAENRFIDTagNotify(evt);
    }
    
   /**
    * Kill server method.
    * 
    *
    */        
    public void KillServer()
    {
        // Returns without waiting for the server thread to finish. The thread stops once the
        // closed stream breaks its read or, when no connection is open, within the 500 ms accept
        // timeout.
        myTCPserver.KillServer();
    }
}
