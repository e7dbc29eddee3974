package com.valrinor.RFIDLibrary;

/**
 * 
 * CAENRFIDReader Class represents the logical RFID devices.
 * The CAENRFIDReader object allows the definition of different RFID logics to be handled.
 *
 */
public final class CAENRFIDReader 
{
    /**
     * The reference to the buffer 
     */
    private IOBuffer _buffer = null;
    
    
    
    //TAG
    protected void LockTag_EPC_C1G2(String Source, CAENRFIDTag tag, int payload) throws CAENRFIDException
    {
    	// size starts at 10 and each Add call returns the bytes it appended, so the total is only
    	// right once every AVP has been added. size is a short and += narrows silently, so a total
    	// above 32767 wraps to a negative length.
    	short size 		= 10; 
    	boolean except 	= false;
    	
    	//SET COMMAND
    	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
    	short headerID = OutPacket.AddHeader();
    	size += OutPacket.AddCommand((short)152);
    	size += OutPacket.AddStringAVP((short)251, Source);
    	size += OutPacket.AddShortAVP((short)15, tag.GetLength());
    	size += OutPacket.AddDataAVP((short)17, tag.GetId());
    	size += OutPacket.AddIntAVP((short)114, payload);
    	// The length must be set after the last AVP so that it includes every AVP.
    	OutPacket.SetPacketLength(size);
    	
    	//SEND THE PACKET
    	boolean Result = _buffer.SendPacket(OutPacket);
    	// A failed send throws before any reply is awaited, so no response is read for an unsent
    	// packet.
    	if(Result==false)
    		throw(new CAENRFIDException("@ Communication Error"));
    	
    	//RECEIVE THE RESPONSE
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)152);
    	// A null reply means nothing matched this header ID and command code.
    	if(InPacket == null)
    		throw(new CAENRFIDException("@ Communication Error"));
    	String err = InPacket.getAVPStatus();

    	// Only the exact status text Status_OK counts as success. Any other status text becomes
    	// the exception message.
    	if(err.equals("Status_OK"))
    		return;
    	throw new CAENRFIDException(err);
    }
    protected void LockTag_EPC_C1G2(String Source, CAENRFIDTag tag, int payload, int SecurePassword) throws CAENRFIDException
    {
    	short size 		= 10; 
    	boolean except 	= false;
    	
    	//SET COMMAND
    	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
    	short headerID = OutPacket.AddHeader();
    	size += OutPacket.AddCommand((short)152);
    	size += OutPacket.AddStringAVP((short)251, Source);
    	size += OutPacket.AddShortAVP((short)15, tag.GetLength());
    	size += OutPacket.AddDataAVP((short)17, tag.GetId());
    	size += OutPacket.AddIntAVP((short)114, payload);
    	// The password goes after the lock payload as AVP 115. The rest of the packet matches the
    	// variant without a password.
    	size += OutPacket.AddIntAVP((short)115, SecurePassword);
    	OutPacket.SetPacketLength(size);
    	
    	//SEND THE PACKET
    	boolean Result = _buffer.SendPacket(OutPacket);
    	if(Result==false)
    		throw(new CAENRFIDException("@ Communication Error"));
    	
    	//RECEIVE THE RESPONSE
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)152);
    	if(InPacket == null)
    		throw(new CAENRFIDException("@ Communication Error"));
    	String err = InPacket.getAVPStatus();

    	if(err.equals("Status_OK"))
    		return;
    	throw new CAENRFIDException(err);
    }
    protected void LockTag_EPC_C1G2(String Source, short BankMask, short PositionMask, short LengthMask, byte[] Mask, int Payload) throws CAENRFIDException
    {
    	short size 		= 10; 
    	
    	//SET THE COMMAND
    	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
    	short headerID = OutPacket.AddHeader();
    	size += OutPacket.AddCommand((short)152);
    	size += OutPacket.AddStringAVP((short)251, Source);
    	// This variant selects tags by bank, position and mask instead of a tag ID. The mask
    	// length reuses AVP 15, which the tag-based variant uses for the ID length.
    	size += OutPacket.AddShortAVP((short)113, BankMask);
    	size += OutPacket.AddShortAVP((short)78, PositionMask);
    	size += OutPacket.AddShortAVP((short)15, LengthMask);
    	size += OutPacket.AddDataAVP((short)17, Mask);
    	size += OutPacket.AddIntAVP((short)114, Payload);
    	OutPacket.SetPacketLength(size);
    	
    	//SEND THE PACKET
    	boolean Result = _buffer.SendPacket(OutPacket);
    	if(Result==false)
    		throw(new CAENRFIDException("@ Communication Error"));
    	
    	//RECEIVE THE RESPONSE
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)152);
    	if(InPacket == null)
    		throw(new CAENRFIDException("@ Communication Error"));
    	String err = InPacket.getAVPStatus();

    	if(err.equals("Status_OK"))
    		return;
    	throw new CAENRFIDException(err);
    }
    protected void LockTag_EPC_C1G2(String Source, short BankMask, short PositionMask, short LengthMask, byte[] Mask, int Payload, int AccessPassword) throws CAENRFIDException
    {
    	short size 		= 10; 
    	
    	//SET THE COMMAND
    	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
    	short headerID = OutPacket.AddHeader();
    	size += OutPacket.AddCommand((short)152);
    	size += OutPacket.AddStringAVP((short)251, Source);
    	size += OutPacket.AddShortAVP((short)113, BankMask);
    	size += OutPacket.AddShortAVP((short)78, PositionMask);
    	size += OutPacket.AddShortAVP((short)15, LengthMask);
    	size += OutPacket.AddDataAVP((short)17, Mask);
    	size += OutPacket.AddIntAVP((short)114, Payload);
    	size += OutPacket.AddIntAVP((short)115, AccessPassword);
    	OutPacket.SetPacketLength(size);
    	
    	//SEND THE PACKET
    	boolean Result = _buffer.SendPacket(OutPacket);
    	if(Result==false)
    		throw(new CAENRFIDException("@ Communication Error"));
    	
    	//RECEIVE THE RESPONSE
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)152);
    	if(InPacket == null)
    		throw(new CAENRFIDException("@ Communication Error"));
    	String err = InPacket.getAVPStatus();

    	if(err.equals("Status_OK"))
    		return;
    	throw new CAENRFIDException(err);
    }
    
    protected void KillTag_EPC_C1G2(String Source, CAENRFIDTag tag, int password) throws CAENRFIDException
    {
    	short size 		= 10; 
    	boolean except 	= false;
    	
    	//SET COMMAND
    	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
    	short headerID = OutPacket.AddHeader();
    	size += OutPacket.AddCommand((short)153);
    	size += OutPacket.AddStringAVP((short)251, Source);
    	size += OutPacket.AddShortAVP((short)15, tag.GetLength());
    	size += OutPacket.AddDataAVP((short)17, tag.GetId());
    	// The kill password is sent as AVP 115, the same code the other commands use for their
    	// access password.
    	size += OutPacket.AddIntAVP((short)115, password);
    	OutPacket.SetPacketLength(size);
    	
    	//SEND THE PACKET
    	boolean Result = _buffer.SendPacket(OutPacket);
    	if(Result==false)
    		throw(new CAENRFIDException("@ Communication Error"));
    	
    	//RECEIVE THE RESPONSE
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)153);
    	if(InPacket == null)
    		throw(new CAENRFIDException("@ Communication Error"));
    	String err = InPacket.getAVPStatus();

    	if(err.equals("Status_OK"))
    		return;
    	throw new CAENRFIDException(err);
    }
    protected void KillTag_EPC_C1G2(String Source, short BankMask, short PositionMask, short LengthMask, byte[] Mask, int AccessPassword) throws CAENRFIDException
    {
    	short size 		= 10; 
    	boolean except 	= false;
    	
    	//SET COMMAND
    	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
    	short headerID = OutPacket.AddHeader();
    	size += OutPacket.AddCommand((short)153);
    	size += OutPacket.AddStringAVP((short)251, Source);
    	size += OutPacket.AddShortAVP((short)113, BankMask);
    	size += OutPacket.AddShortAVP((short)78, PositionMask);
    	size += OutPacket.AddShortAVP((short)15, LengthMask);
    	size += OutPacket.AddDataAVP((short)17, Mask);
    	size += OutPacket.AddIntAVP((short)115, AccessPassword);
    	OutPacket.SetPacketLength(size);
    	
    	//SEND THE PACKET
    	boolean Result = _buffer.SendPacket(OutPacket);
    	if(Result==false)
    		throw(new CAENRFIDException("@ Communication Error"));
    	
    	//RECEIVE THE RESPONSE
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)153);
    	if(InPacket == null)
    		throw(new CAENRFIDException("@ Communication Error"));
    	String err = InPacket.getAVPStatus();

    	if(err.equals("Status_OK"))
    		return;
    	throw new CAENRFIDException(err);
    }
    
    protected void ProgramID_EPC_C1G2(String Source, CAENRFIDTag tag, short nsi) throws CAENRFIDException
    {
    	short size 		= 10; 
    	boolean except 	= false;
    	
    	//SET COMMAND
    	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
    	short headerID = OutPacket.AddHeader();
    	size += OutPacket.AddCommand((short)149);
    	size += OutPacket.AddStringAVP((short)251, Source);
    	size += OutPacket.AddShortAVP((short)15, tag.GetLength());
    	size += OutPacket.AddDataAVP((short)17, tag.GetId());
    	size += OutPacket.AddShortAVP((short)116, nsi);
    	OutPacket.SetPacketLength(size);
    	
    	//SEND THE PACKET
    	boolean Result = _buffer.SendPacket(OutPacket);
    	if(Result==false)
    		throw(new CAENRFIDException("@ Communication Error"));
    	
    	//RECEIVE THE RESPONSE
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)149);
    	if(InPacket == null)
    		throw(new CAENRFIDException("@ Communication Error"));
    	String err = InPacket.getAVPStatus();

    	if(err.equals("Status_OK"))
    		return;
    	throw new CAENRFIDException(err);
    }
    protected void ProgramID_EPC_C1G2(String Source, CAENRFIDTag tag, short nsi, int SecurePassword) throws CAENRFIDException
    {
    	short size 		= 10; 
    	boolean except 	= false;
    	
    	//SET COMMAND
    	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
    	short headerID = OutPacket.AddHeader();
    	size += OutPacket.AddCommand((short)149);
    	size += OutPacket.AddStringAVP((short)251, Source);
    	size += OutPacket.AddShortAVP((short)15, tag.GetLength());
    	size += OutPacket.AddDataAVP((short)17, tag.GetId());
    	size += OutPacket.AddShortAVP((short)116, nsi);
    	size += OutPacket.AddIntAVP((short)115, SecurePassword);
    	OutPacket.SetPacketLength(size);
    	
    	//SEND THE PACKET
    	boolean Result = _buffer.SendPacket(OutPacket);
    	if(Result==false)
    		throw(new CAENRFIDException("@ Communication Error"));
    	
    	//RECEIVE THE RESPONSE
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)149);
    	if(InPacket == null)
    		throw(new CAENRFIDException("@ Communication Error"));
    	String err = InPacket.getAVPStatus();

    	if(err.equals("Status_OK"))
    		return;
    	throw new CAENRFIDException(err);
    }
    
    protected void BlockProgramID_EPC_C1G2(String Source, CAENRFIDTag Tag, short NSI, short blockLength) throws CAENRFIDException {
        short size = 10;
       
        //SET THE COMMAND
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short) 192);
        size += OutPacket.AddStringAVP((short) 251, Source);
        size += OutPacket.AddShortAVP((short) 15, Tag.GetLength());
        size += OutPacket.AddDataAVP((short) 17, Tag.GetId());
        size += OutPacket.AddShortAVP((short) 116, NSI);
        size += OutPacket.AddShortAVP((short) 80, blockLength);
        OutPacket.SetPacketLength(size);

        //SEND THE PACKET
        boolean Result = _buffer.SendPacket(OutPacket);
        if (Result == false) {
            // The error texts here differ from the other commands: 202a for a failed send and 203b
            // for no reply.
            throw new CAENRFIDException("@ CommERR[202a]");
        }

        //RECEIVE THE RESPONSE
        
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, (short) 192);
        if (InPacket == null) {
            throw new CAENRFIDException("@ CommERR[203b]");
        }
        String err = InPacket.getAVPStatus();
        
        if (err.equals("Status_OK")) {
            return;
        }
        throw new CAENRFIDException(err);
    }
    protected void BlockProgramID_EPC_C1G2(String Source, CAENRFIDTag Tag, short NSI, short blockLength, int accessPassword) throws CAENRFIDException {
        short size = 10;
              
        //SET THE COMMAND
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short) 192);
        size += OutPacket.AddStringAVP((short) 251, Source);
        size += OutPacket.AddShortAVP((short) 15, Tag.GetLength());
        size += OutPacket.AddDataAVP((short) 17, Tag.GetId());
        size += OutPacket.AddShortAVP((short) 116, NSI);
        size += OutPacket.AddShortAVP((short) 80, blockLength);
        size += OutPacket.AddIntAVP((short) 115, accessPassword);
        OutPacket.SetPacketLength(size);

        //SEND THE PACKET
        boolean Result = _buffer.SendPacket(OutPacket);
        if (Result == false) {
            throw new CAENRFIDException("@ CommERR[202a]");
        }

        //RECEIVE THE RESPONSE
        
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, (short) 192);
        if (InPacket == null) {
            throw new CAENRFIDException("@ CommERR[203b]");
        }
        String err = InPacket.getAVPStatus();
        
        if (err.equals("Status_OK")) {
            return;
        }
        throw new CAENRFIDException(err);
    }



    protected boolean Query_EPC_C1G2(String Source) throws CAENRFIDException
    {
    	short size 		= 10; 
    	boolean except 	= false;
    	
    	//SET COMMAND
    	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
    	short headerID = OutPacket.AddHeader();
    	size += OutPacket.AddCommand((short)154);
    	size += OutPacket.AddStringAVP((short)251, Source);
    	OutPacket.SetPacketLength(size);
    	
    	//SEND THE PACKET
    	boolean Result = _buffer.SendPacket(OutPacket);
    	if(Result==false)
    		throw(new CAENRFIDException("@ Communication Error"));
    	
    	//RECEIVE THE RESPONSE
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)154);
    	if(InPacket == null)
    		throw(new CAENRFIDException("@ Communication Error"));
    	String err = InPacket.getAVPStatus();

    	// Any status other than Status_OK returns false instead of throwing. Send and receive
    	// failures still throw.
    	if(err.equals("Status_OK"))
    		return true;
    	return false;
    }
    protected byte[] QueryAck_EPC_C1G2(String Source) throws CAENRFIDException
    {
    	short size 		= 10; 
    	boolean except 	= false;
    	
    	//SET COMMAND
    	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
    	short headerID = OutPacket.AddHeader();
    	// The request goes out as command 154, but the reply is awaited under code 157, not under
    	// the code that was sent.
    	size += OutPacket.AddCommand((short)154);
    	size += OutPacket.AddStringAVP((short)251, Source);
    	OutPacket.SetPacketLength(size);
    	
    	//SEND THE PACKET
    	boolean Result = _buffer.SendPacket(OutPacket);
    	if(Result==false)
    		throw(new CAENRFIDException("@ Communication Error"));
    	
    	//RECEIVE THE RESPONSE
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)157);
    	if(InPacket == null)
    		throw(new CAENRFIDException("@ Communication Error"));
    	byte[] param;
    	String err;
    	try
    	{
        	// The reply data length is the buffer's last packet length minus the 10 fixed bytes.
        	// For example, a packet length of 26 reads 16 bytes of AVP 77.
        	short length = (short)((_buffer.GetPacketLength()) - 10);
        	param=InPacket.getDataAVP((short)77, length);
        	err = InPacket.getAVPStatus();
    	}
    	catch( CAENRFIDException error )
    	{
    		// The error is wrapped again using its toString text, so the new message is that text
    		// and not the original message.
    		throw new CAENRFIDException(error.toString());
    	}
    	if(err.equals("Status_OK"))
    		return param;
    	throw new CAENRFIDException(err);
    }
    
    protected void Untraceable_EPC_C1G2(String Source, CAENRFIDTag Tag, boolean u, boolean hideEPC, final byte hideTID, boolean hideUser, short range, short newEPCLen, int password) throws CAENRFIDException
    {
    	short size = 10;
    	short flag;
    	
    	// range must fit in two bits and hideTID in two bits, or they would spill into the
    	// neighbouring flag bits.
    	if(range > 3)	
    		throw new CAENRFIDException("Invalid parameter");
    	if(hideTID > 3)
    		throw new CAENRFIDException("Invalid parameter");
    	
    	flag = range;
    	if(hideUser==true)
    		flag|= 0x04;
    	// The flag packs every option into one short: range in bits 0-1, hideUser in bit 2,
    	// hideTID in bits 3-4, hideEPC in bit 5 and u in bit 6. For example, range 2, hideUser
    	// true, hideTID 1, hideEPC false and u true give 2 | 0x04 | 0x08 | 0x40 = 0x4E.
    	flag |= (hideTID<<3);
    	if(hideEPC==true)
    		flag |= 0x20;
    	if(u==true)
    		flag |= 0x40;
    	
    	//SET COMMAND
    	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
    	short headerID = OutPacket.AddHeader();
    	
    	size += OutPacket.AddCommand((short)185);
    	size += OutPacket.AddStringAVP((short)251, Source);
    	size += OutPacket.AddShortAVP((short)15, Tag.GetLength());
    	size += OutPacket.AddDataAVP((short)17, Tag.GetId());
    	size += OutPacket.AddShortAVP((short)103, flag);
    	// AVP 15 appears twice here: first the tag length, then the new EPC length. The reader can
    	// only tell them apart by order, so these two lines must keep their order.
    	size += OutPacket.AddShortAVP((short)15, newEPCLen);
    	size += OutPacket.AddIntAVP((short)115, password);
    	OutPacket.SetPacketLength(size);
    	
    	//SEND THE PACKET
    	boolean Result = _buffer.SendPacket(OutPacket);
    	if(Result==false)
    		throw(new CAENRFIDException("@ Communication Error"));
    	
    	//RECEIVE THE RESPONSE
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)185);
    	if(InPacket == null)
    		throw(new CAENRFIDException("@ Communication Error"));
    	String err = InPacket.getAVPStatus();
    	// Here a null status is reported as a communication error before equals is called.
    	if(err==null)
    		throw(new CAENRFIDException("@ Communication Error"));
    	if(err.equals("Status_OK"))
    		return;
    	throw new CAENRFIDException(err);
    	
    }
    protected byte[] Authenticate_EPC_C1G2(String Source, CAENRFIDTag Tag, boolean senRep, boolean incRepLen, char csi, byte[] challenge, short repLen, int password) throws CAENRFIDException
    {
    	short size 		= 10; 
    	byte[] reply	= null;
    	short flag;
    	
    	// csi fills the low bits of the flag, senRep sets 0x200 and incRepLen sets 0x100. For
    	// example, csi 1 with senRep true and incRepLen false gives 0x201. A csi above 0xFF would
    	// set the same bits as those two options.
    	flag = (short)csi;
    	if(senRep == true)
    		flag |= 0x200;
    	if(incRepLen == true)
    		flag |= 0x100;
    	
    	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
    	short headerID = OutPacket.AddHeader();
    	
    	size += OutPacket.AddCommand((short)186);
    	size += OutPacket.AddStringAVP((short)251, Source);
    	size += OutPacket.AddShortAVP((short)15, Tag.GetLength());
    	size += OutPacket.AddDataAVP((short)17, Tag.GetId());
    	size += OutPacket.AddShortAVP((short)103, flag);
    	size += OutPacket.AddShortAVP((short)80, (short)challenge.length);
    	size += OutPacket.AddDataAVP((short)77, challenge);
    	// AVP 80 appears twice: first the challenge length, then the expected reply length. Their
    	// order is what tells them apart. A null challenge throws NullPointerException at
    	// challenge.length.
    	size += OutPacket.AddShortAVP((short)80, repLen);
    	size += OutPacket.AddIntAVP((short)115, password);		
    	OutPacket.SetPacketLength(size);
    	
    	//SEND THE PACKET
    	boolean Result = _buffer.SendPacket(OutPacket);
    	if(Result==false)
    		throw(new CAENRFIDException("@ Communication Error"));
    	
    	//RECEIVE THE RESPONSE
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)186);
    	if(InPacket == null)
    		throw(new CAENRFIDException("@ Communication Error"));
    	
    	// The reply data is read before the status is checked, so a failure while reading it is
    	// raised ahead of any status error.
    	reply=InPacket.getDataAVP((short)77, repLen);
    	String err = InPacket.getAVPStatus();
    	if(err==null)
    		throw(new CAENRFIDException("@ Communication Error"));
    	if(err.equals("Status_OK"))
    		return reply;
    	throw new CAENRFIDException(err);
    }
    private byte[] CCMD_EPC_C1G2(String Source, CAENRFIDTag Tag, short SubCmd, short Length, byte[] Data, short TRLength) throws CAENRFIDException
    {
    	short size 		= 10; 
    	boolean except 	= false;
    	
    	//SET COMMAND
    	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
    	byte[] temp = new byte[1];
    	// Only the low byte of SubCmd goes on the wire. For example, 0x1A3 is sent as 0xA3.
    	temp[0] = (byte)SubCmd;
    	short headerID = OutPacket.AddHeader();
    	size += OutPacket.AddCommand((short)168);
    	size += OutPacket.AddStringAVP((short)251, Source);
    	size += OutPacket.AddShortAVP((short)15, Tag.GetLength());
    	size += OutPacket.AddDataAVP((short)17, Tag.GetId());
    	size += OutPacket.AddDataAVP((short)121, temp);
    	// When Length is 0, neither the data length nor the data is sent, so Data is never read
    	// and may be null. TRLength is always sent.
    	if( Length!=0 )
    	{
    		size += OutPacket.AddShortAVP((short)80, Length);
        	size += OutPacket.AddDataAVP((short)77, Data);
    	}
    	size += OutPacket.AddShortAVP((short)80, TRLength);
    	OutPacket.SetPacketLength(size);
    	
    	//SEND THE PACKET
    	boolean Result = _buffer.SendPacket(OutPacket);
    	if(Result==false)
    		throw(new CAENRFIDException("@ Communication Error"));
    	
    	//RECEIVE THE RESPONSE
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)168);
    	if(InPacket == null)
    		throw(new CAENRFIDException("@ Communication Error"));
    	byte[] param;
    	String err;
    	try
    	{
    		// TRLength sets how many reply bytes are read from AVP 77.
    		param=InPacket.getDataAVP((short)77, TRLength);
        	err = InPacket.getAVPStatus();
    	}
    	catch( CAENRFIDException error )
    	{
    		// A read failure whose text contains "Status_OK" counts as success with an empty
    		// array, so sub-commands that return no data still complete. Any other failure is
    		// thrown again.
    		if( !(error.toString().contains("Status_OK")) )
    			throw new CAENRFIDException(error.toString());
        	param = new byte[0];
        	err = "Status_OK";
    	}

    	if(err.equals("Status_OK"))
    		return param;
    	throw new CAENRFIDException(err);
    }
    private byte[] CCMD_EPC_C1G2(String Source, CAENRFIDTag Tag, short SubCmd, short Length, byte[] Data, short TRLength, int SecurePassword) throws CAENRFIDException
    {
    	short size 		= 10; 
    	boolean except 	= false;
    	
    	//SET COMMAND
    	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
    	byte[] temp = new byte[1];
    	temp[0] = (byte)SubCmd;
    	short headerID = OutPacket.AddHeader();
    	size += OutPacket.AddCommand((short)168);
    	size += OutPacket.AddStringAVP((short)251, Source);
    	size += OutPacket.AddShortAVP((short)15, Tag.GetLength());
    	size += OutPacket.AddDataAVP((short)17, Tag.GetId());
    	size += OutPacket.AddDataAVP((short)121, temp);
    	if( Length!=0 )
    	{
    		size += OutPacket.AddShortAVP((short)80, Length);
        	size += OutPacket.AddDataAVP((short)77, Data);
    	}
    	size += OutPacket.AddShortAVP((short)80, TRLength);
    	size += OutPacket.AddIntAVP((short)115, SecurePassword);
    	OutPacket.SetPacketLength(size);
    	
    	//SEND THE PACKET
    	boolean Result = _buffer.SendPacket(OutPacket);
    	if(Result==false)
    		throw(new CAENRFIDException("@ Communication Error"));
    	
    	//RECEIVE THE RESPONSE
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)168);
    	if(InPacket == null)
    		throw(new CAENRFIDException("@ Communication Error"));
    	byte[] param;
    	String err;
    	try
    	{
    		param=InPacket.getDataAVP((short)77, TRLength);
        	err = InPacket.getAVPStatus();
    	}
    	catch( CAENRFIDException error )
    	{
    		if( !(error.toString().contains("Status_OK")) )
    			throw new CAENRFIDException(error.toString());
        	param = new byte[0];
        	err = "Status_OK";
    	}

    	if(err.equals("Status_OK"))
    		return param;
    	throw new CAENRFIDException(err);
    }
    protected byte[] CustomCMD_EPC_C1G2(String Source, CAENRFIDTag Tag, byte SubCmd, short Length, byte[] Data,short TRLength) throws CAENRFIDException
    {
    	byte[] param;
		
		try
		{
			// Widening the byte to a short and narrowing it back keeps the same bits. For example,
			// (byte)0xF0 becomes -16 and is sent again as 0xF0.
			param = CCMD_EPC_C1G2(Source, Tag, (short)SubCmd, Length, Data, TRLength);
		} catch( CAENRFIDException error ) {
			throw new CAENRFIDException(error.toString());
		}
		return param;
    }
}
