package com.valrinor.RFIDLibrary;

//********************************************
//          CAENRFIDReader Class
//********************************************

public final class CAENRFIDReader
{
/**
 * Charge-type codes sent to the reader as attribute 102 by ChargeDeviceR1175OReader. The byte is
 * widened to a short when sent, so changing a value changes what the reader receives.
 */
public static enum CAENRFIDR1175OReaderConstants
{
	CHARGETYPE_R1175O         ((byte) 0),
    CHARGETYPE_DEV_DEFAULT    ((byte) 1),
    CHARGETYPE_DEV_ANDROID_HIGH ((byte) 2),
    CHARGETYPE_DEV_ANDROID_LOW  ((byte) 3),
    CHARGETYPE_DEV_IOS_HIGH     ((byte) 4),
    CHARGETYPE_DEV_IOS_LOW      ((byte) 5);
	
	private byte _value;
	
	private CAENRFIDR1175OReaderConstants(byte value) {
		_value = value;
	}
	
	public byte value() {
		return _value;
	}
}
//****************************************************************
//          CAENRFIDReader Internal Variables
//****************************************************************

private IOBuffer _buffer;
protected boolean Loop;
/**
 * Abort is read and written only under AbortMutex in the accessors below.
 */
private boolean Abort=false;
private final Object AbortMutex=new Object();


//****************************************************************
//          CAENRFIDReader Functions
//****************************************************************


protected byte[] RFMicron_MAGNUSS3_ReadTemperature(String Source,CAENRFIDTag Tag) throws CAENRFIDException{
	byte subcmd=0x27;
	short subcmdlen=0;
	byte[] WriteData=null;	
	// Reply lengths are in bytes: 12 for the temperature read and 4 for each sensor read.
	short ReplyLen=12;
	return do_RFMicron_MAGNUS_S(Source,Tag,subcmd,subcmdlen,ReplyLen,WriteData);
};

protected byte[] RFMicron_MAGNUSS3_ReadSensor(String Source,CAENRFIDTag Tag) throws CAENRFIDException{
	byte subcmd=0x28;
	short subcmdlen=0;
	byte[] WriteData=null;	
	short ReplyLen=4;
	return do_RFMicron_MAGNUS_S(Source,Tag,subcmd,subcmdlen,ReplyLen,WriteData);
};

protected byte[] RFMicron_MAGNUSS2_ReadSensor(String Source,CAENRFIDTag Tag) throws CAENRFIDException{
	byte subcmd=0x29;
	short subcmdlen=0;
	byte[] WriteData=null;	
	short ReplyLen=4;
	return do_RFMicron_MAGNUS_S(Source,Tag,subcmd,subcmdlen,ReplyLen,WriteData);
};

/**
 * Shared path for the Magnus reads. Nothing is written to the tag, so the sub-command length is
 * zero and the data is null.
 */
private byte[] do_RFMicron_MAGNUS_S(String Source,CAENRFIDTag Tag,byte subcmd,short subcmdlen,short retpktlen,byte[] RTData) throws CAENRFIDException{
	try{
		return CustomCMD_EPC_C1G2(Source,Tag,subcmd,subcmdlen,RTData,retpktlen);
	}catch (CAENRFIDException error) {
		// The new exception carries only the message text of the caught one, so the original stack
		// trace is not chained.
		throw new CAENRFIDException(error.toString());
	}
	
}



protected short Oridao_Begin(String Source, CAENRFIDTag Tag) throws CAENRFIDException{
	byte[] RTData=null;
	byte subcmd=0x1E;
	short subcmdlen=0;
	short retpktlen=2;
	try{
		RTData=CustomCMD_EPC_C1G2(Source,Tag,subcmd,subcmdlen,RTData,retpktlen);
		// The first two reply bytes form the handle in big-endian order. Masking the second byte
		// keeps its sign from spilling into the high byte: 0x12, 0x34 give 0x1234, and 0xFF, 0xFE
		// give -2. A reply shorter than two bytes raises an index exception, which the catch below
		// does not handle.
		short handle=(short) ((RTData[0]<<8)+(RTData[1] & 0xFF));
		return handle;
	}catch (CAENRFIDException error) {
		throw new CAENRFIDException(error.toString());
	}
}

protected short Oridao_Begin(String source,CAENRFIDTag tag,int securePassword) throws CAENRFIDException {
	byte[] RTData = null;
	byte subcmd = 0x1E;
	short subcmdlen = 0;
	short retpktlen = 2;
	try{
		RTData = CustomCMD_EPC_C1G2(source,tag,subcmd,subcmdlen,RTData,retpktlen,securePassword);
		// This decodes the handle the same way as the overload without a password; this version
		// also passes securePassword on to the tag command.
		short handle = (short) ((RTData[0] << 8) + (RTData[1] & 0xFF));
		return handle;
	}
	catch(CAENRFIDException e) {
		throw new CAENRFIDException(e.toString());
	}
}

protected byte[] Oridao_Command(String Source,CAENRFIDTag Tag,short handle,short WriteLengthBit,byte[] WriteData,short ReplyLengthBit) throws CAENRFIDException{
	byte[] RTData=null;
	byte subcmd=0x1F;
	short retpktlen=0;
	// Round the write length up to whole bytes, then up to an even byte count
	short WriteLengthByte=(short) (WriteLengthBit/8);
	if(WriteLengthBit%8!=0)
	{WriteLengthByte++;}
	if(WriteLengthByte%2!=0)
	{WriteLengthByte++;}
	// Six header bytes come before the data: write length, reply length and handle, each as two
	// big-endian bytes. With WriteLengthBit 13 the data takes 2 bytes and subcmdlen is 8; with 17
	// bits it takes 3 bytes, padded to 4, so subcmdlen is 10.
	short subcmdlen=(short) (WriteLengthByte+6);
	RTData=new byte[subcmdlen];
	RTData[0]=(byte) (WriteLengthBit>>>8);
	// The byte cast applies before the mask, so this keeps the low eight bits of the bit count;
	// the line above supplies bits 8 to 15.
	RTData[1]=(byte) ((byte) WriteLengthBit & 0xFF);
	RTData[2]=(byte) (ReplyLengthBit>>>8);
	RTData[3]=(byte) ((byte) ReplyLengthBit & 0xFF);
	RTData[4]=(byte) (handle>>>8);
	RTData[5]=(byte) ((byte) handle & 0xFF);
	// Bytes beyond the supplied data stay zero as padding
	System.arraycopy(WriteData, 0, RTData, 6, Math.min(WriteLengthByte, WriteData.length));
	// The reply length is counted in whole bytes by integer division: 16 bits give 2 bytes, and 12
	// bits give 1.
	retpktlen=(short) (ReplyLengthBit/8);
	try{
		return CustomCMD_EPC_C1G2(Source,Tag,subcmd,subcmdlen,RTData,retpktlen);
	}catch (CAENRFIDException error) {
		throw new CAENRFIDException(error.toString());
	}
}

protected void Oridao_End(String Source,CAENRFIDTag Tag) throws CAENRFIDException{
	byte[] RTData=null;
	byte subcmd=0x20;
	short subcmdlen=0;
	short retpktlen=0;
	try{
		CustomCMD_EPC_C1G2(Source,Tag,subcmd,subcmdlen,RTData,retpktlen);
	}catch (CAENRFIDException error) {
		throw new CAENRFIDException(error.toString());
	}
}

/**
 * Sends command 18 with OnOff as attribute 87 and the charge type as attribute 102. Send and reply
 * failures are reported with the CommERR codes 101 and 102, not the plain communication error text
 * used by the other commands here.
 */
protected void ChargeDeviceR1175OReader(CAENRFIDR1175OReaderConstants ChargeType,short OnOff) throws CAENRFIDException{
        // size starts at 10 to cover the header, because AddHeader returns the packet ID, not a
        // length. Each Add call returns the bytes it appended, so SetPacketLength must come after
        // the last Add.
        short size = 10;
		CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
		CAENRFIDInPacket InPacket;
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short) 18);
        size += OutPacket.AddShortAVP((short) 87, OnOff);
        size += OutPacket.AddShortAVP((short) 102, (short) ChargeType.value());
        OutPacket.SetPacketLength(size);
        //Transmit the packet
        boolean Result = _buffer.SendPacket(OutPacket);
        if (Result!=true)
        {
                throw new CAENRFIDException("@ CommERR[101]");
        }
        //Wait reply
        InPacket = _buffer.GetPacket(headerID, (short) 18);
        if (InPacket==null)
        {
                throw new CAENRFIDException("@ CommERR[102]");
        }
        String err=InPacket.getAVPStatus();
        // Any status other than Status_OK is thrown, with the status text as the message.
        if(err.equals("Status_OK")){return;}
		throw new CAENRFIDException(err);
        }
//***************************************
//          CAEN COMMON FUNCTIONS
//***************************************


/**
 * Read the configured regulations.
 * @return The configured RFRegulation.
 * @throws CAENRFIDException 
 */
public CAENRFIDRFRegulations GetRFRegulation () throws CAENRFIDException {
		short RFRegulation;
        String err;
        short size = 10;
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        CAENRFIDInPacket InPacket;
        //----------BUILD PACKET----------
        //Add Packet Header to Packet
        short headerID = OutPacket.AddHeader();
        //Add a Command to Packet
        size += OutPacket.AddCommand((short) 162);
        //Set packet length
        OutPacket.SetPacketLength(size);

        //----------SEND packet and WAIT the Reply----------
        //Trasmit the packet
        boolean Result = _buffer.SendPacket(OutPacket);
        if (Result != true){
                throw new CAENRFIDException("@ Communication Error");
        }
        //Wait reply
        InPacket = _buffer.GetPacket(headerID, (short) 162);
        if (InPacket == null) throw new CAENRFIDException("@ Communication Error");

        // The regulation value is read before the status is checked, and the regulation object is
        // built only when the status is Status_OK.
        try{
                RFRegulation = InPacket.getShortAVP((short) 119);
                //Find Status AVP
                err = InPacket.getAVPStatus();
        }catch (CAENRFIDException error){
                throw new CAENRFIDException(error.toString());
        }
        if (err.equals("Status_OK")){
                return new CAENRFIDRFRegulations(RFRegulation);
        }else{
                throw new CAENRFIDException(err);
        }
}


/**
 * Set a RF regulations.
 * @param RFRegulation Regulations selected
 * @throws CAENRFIDException
 */
public void SetRFRegulation (CAENRFIDRFRegulations RFRegulation) throws CAENRFIDException {
        String err;
        short size = 10;
        boolean except = false;
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        CAENRFIDInPacket InPacket;

        //----------BUILD PACKET----------
        //Add Packet Header to packet
        short headerID = OutPacket.AddHeader();
        //Add a Command to Packet
        size += OutPacket.AddCommand((short) 161);
        //Add a Short AVP to Packet
        size += OutPacket.AddShortAVP((short) 119, RFRegulation.getshortValue());
        //Set packet length
        OutPacket.SetPacketLength(size);

        //----------SEND packet and WAIT the Reply----------
        //Trasmit the packet
        boolean Result = _buffer.SendPacket(OutPacket);
        if (Result != true){
                throw new CAENRFIDException("@ Communication Error");
                }
        //Wait reply
        InPacket = _buffer.GetPacket(headerID, (short) 161);
        if (InPacket == null) throw new CAENRFIDException("@ Communication Error");

        //Find Status AVP
        err = InPacket.getAVPStatus();
        if (err.equals("Status_OK")){
                return;} else {
                throw new CAENRFIDException(err);
                }
        }
/**
 * The channel travels in short attribute 120, the same attribute that SetRFChannel writes with
 * command 163.
 */
public short GetRFChannel () throws CAENRFIDException {
        short size = 10;
        String err;

        short RFChannel;
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        CAENRFIDInPacket InPacket;
        //----------BUILD PACKET----------
        //Add Packet Header to Packet
        short headerID = OutPacket.AddHeader();
        //Add a Command to Packet
        size += OutPacket.AddCommand((short) 164);
        //Set packet length
        OutPacket.SetPacketLength(size);

        //----------SEND packet and WAIT the Reply----------
        //Trasmit the packet
        boolean Result = _buffer.SendPacket(OutPacket);
        if (Result != true){
                throw new CAENRFIDException("@ Communication Error");
        }
        //Wait reply
        InPacket = _buffer.GetPacket(headerID, (short) 164);
        if (InPacket == null)
         throw new CAENRFIDException("@ Communication Error");

        try{
                //Reading channel and STATUS
                RFChannel = InPacket.getShortAVP((short) 120);
                err = InPacket.getAVPStatus();
        }catch (CAENRFIDException error){
                throw new CAENRFIDException(error.toString());
        }
        if (err.equals("Status_OK")){
                return RFChannel;
        }else{
                throw new CAENRFIDException(err);
        }

}

public void SetRFChannel (short Channel) throws CAENRFIDException {
        short size = 10;
        boolean except = false;
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        CAENRFIDInPacket InPacket;

        //----------BUILD PACKET----------
        //Add Packet Header to packet
        short headerID = OutPacket.AddHeader();
        //Add a Command to Packet
        size += OutPacket.AddCommand((short) 163);

        //Add a Short AVP to Packet
        size += OutPacket.AddShortAVP((short) 120, Channel);
        //Set packet length
        OutPacket.SetPacketLength(size);

        //----------SEND packet and WAIT the Reply----------
        //Trasmit the packet
        boolean Result = _buffer.SendPacket(OutPacket);
        if (Result != true){
                throw new CAENRFIDException("@ Communication Error");
        }
        //Wait reply
        InPacket = _buffer.GetPacket(headerID, (short) 163);
        if (InPacket==null)
        {throw new CAENRFIDException("@ Communication Error");}
        //Find Status AVP
        String err = InPacket.getAVPStatus();
        if (err.equals("Status_OK"))
        {return;}
        else { throw new CAENRFIDException(err);}

}


/**
 * Get the current LBT mode.
 * @return The LBT mode.
 * @throws CAENRFIDException
 */
@Deprecated
public short GetLBTMode() throws CAENRFIDException{
        short LBTMode;
        short size = 10;
        String err;

        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        CAENRFIDInPacket InPacket;

        //----------BUILD PACKET----------
        //Add Packet Header to Packet
        short headerID = OutPacket.AddHeader();
        //Add a Command to Packet
        size += OutPacket.AddCommand((short) 160);
        //Set packet length
        OutPacket.SetPacketLength(size);

        //----------SEND packet and WAIT the Reply----------
        //Trasmit the packet
        boolean Result = _buffer.SendPacket(OutPacket);

        if (Result != true){
                throw new CAENRFIDException("@ Communication Error");
        }
        //Wait reply
        InPacket = _buffer.GetPacket(headerID, (short) 160);
        if (InPacket == null) throw new CAENRFIDException("@ Communication Error");

        try{
                //Reading mode and STATUS
                LBTMode = InPacket.getShortAVP((short) 87);
                err = InPacket.getAVPStatus();
        }catch (CAENRFIDException error){
                throw new CAENRFIDException(error.toString());
        }
        if (err.equals("Status_OK")){
        return LBTMode;
        }else{ throw new CAENRFIDException(err); }
}

@Deprecated
public void SetLBTMode (short LBTMode) throws CAENRFIDException{
        short size = 10;
        boolean except = false;

        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        CAENRFIDInPacket InPacket;

        //----------BUILD PACKET----------
        //Add Packet Header to Packet
        short headerID = OutPacket.AddHeader();
        //Add a Command to Packet
        size += OutPacket.AddCommand((short) 159);
        //Add a Short AVP to Packet
        size += OutPacket.AddShortAVP((short) 87, LBTMode);
        //Set packet length
        OutPacket.SetPacketLength(size);

        //----------SEND packet and WAIT the Reply----------
        //Trasmit the packet
        boolean Result = _buffer.SendPacket(OutPacket);
        if (Result != true){
                throw new CAENRFIDException("@ Communication Error");
        }
        //Wait reply
        InPacket = _buffer.GetPacket(headerID, (short) 159);
        if (InPacket == null) throw new CAENRFIDException("@ Communication Error");

        //Find Status AVP
        String err = InPacket.getAVPStatus();
        if (err.equals("Status_OK")){
        return;}
        else{ throw new CAENRFIDException(err);}
}


/**
 * Get the current FHSS mode.
 * @return The FHSS mode.
 * @throws CAENRFIDException
 */
public short GetFHSS () throws CAENRFIDException{
        short LBTMode;
        short size = 10;
        String err;

        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        CAENRFIDInPacket InPacket;

        //----------BUILD PACKET----------
        //Add Packet Header to Packet
        short headerID = OutPacket.AddHeader();
        //Add a Command to Packet
        size += OutPacket.AddCommand((short) 160);
        //Set packet length
        OutPacket.SetPacketLength(size);

        //----------SEND packet and WAIT the Reply----------
        //Trasmit the packet
        boolean Result = _buffer.SendPacket(OutPacket);

        if (Result != true){
                throw new CAENRFIDException("@ Communication Error");
        }
        //Wait reply
        InPacket = _buffer.GetPacket(headerID, (short) 160);
        if (InPacket == null) throw new CAENRFIDException("@ Communication Error");

        try{
                //Reading mode and STATUS
                LBTMode = InPacket.getShortAVP((short) 87);
                err = InPacket.getAVPStatus();
        }catch (CAENRFIDException error){
                throw new CAENRFIDException(error.toString());
        }
        if (err.equals("Status_OK")){
        return LBTMode;
        }else{ throw new CAENRFIDException(err); }
}


/**
 * Set FHSS mode.
 * @param enable The FHSS mode to set.
 * @throws CAENRFIDException
 */
public void SetFHSS (short enable) throws CAENRFIDException{
        short size = 10;

        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        CAENRFIDInPacket InPacket;

        //----------BUILD PACKET----------
        //Add Packet Header to Packet
        short headerID = OutPacket.AddHeader();
        //Add a Command to Packet
        size += OutPacket.AddCommand((short) 159);
        //Add a Short AVP to Packet
        size += OutPacket.AddShortAVP((short) 87, enable);
        //Set packet length
        OutPacket.SetPacketLength(size);

        //----------SEND packet and WAIT the Reply----------
        //Trasmit the packet
        boolean Result = _buffer.SendPacket(OutPacket);
        if (Result != true){
                throw new CAENRFIDException("@ Communication Error");
        }
        //Wait reply
        InPacket = _buffer.GetPacket(headerID, (short) 159);
        if (InPacket == null) throw new CAENRFIDException("@ Communication Error");

        //Find Status AVP
        String err = InPacket.getAVPStatus();
        if (err.equals("Status_OK")){
                return;}
        else{ throw new CAENRFIDException(err);}
        }


/**
 * Resets the session of the logical source named by Source, sent as string attribute 251.
 */
protected void ResetSession(String Source) throws CAENRFIDException{
        short size = 10;
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        CAENRFIDInPacket InPacket;

        //----------BUILD PACKET----------
        //Add Packet Header to Packet
        short headerID = OutPacket.AddHeader();
        //Add a Command to Packet
        size += OutPacket.AddCommand((short) 165);
        //Add logical source
        size += OutPacket.AddStringAVP((short) 251, Source);
        //Set packet length
        OutPacket.SetPacketLength(size);

        //----------SEND packet and WAIT the Reply----------
        //Trasmit the packet
        boolean Result = _buffer.SendPacket(OutPacket);
        if (Result != true){
                throw new CAENRFIDException("@ Communication Error");
                }
        //Wait reply
        InPacket = _buffer.GetPacket(headerID, (short) 165);
        if (InPacket == null) throw new CAENRFIDException("@ Communication Error");

        //Find Status AVP
        String err = InPacket.getAVPStatus();
                if (err.equals("Status_OK")){
                        return;
                }else{
                        throw new CAENRFIDException(err);}
        }

/**
 * Sends OnOff as short attribute 95 with command 128.
 */
@Deprecated
public void _SetRFOnOff (short OnOff) throws CAENRFIDException {
        short size = 10;
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        CAENRFIDInPacket InPacket;
        //----------BUILD PACKET----------
        //Add Packet Header to Packet
        short headerID = OutPacket.AddHeader();
        //Add a Command to Packet
        size += OutPacket.AddCommand((short) 128);
        //Add a Short AVP to Packet
        size += OutPacket.AddShortAVP((short) 95, OnOff);
        //Set packet length
        OutPacket.SetPacketLength(size);

        //----------SEND packet and WAIT the Reply----------
        //Trasmit the packet
        boolean Result = _buffer.SendPacket(OutPacket);
        if (Result != true){
                throw new CAENRFIDException("@ Communication Error");
        }
        //Wait reply
        InPacket = _buffer.GetPacket(headerID, (short) 128);
        if (InPacket==null)
        {throw new CAENRFIDException("@ Communication Error");}

        //Find Status AVP
        String err = InPacket.getAVPStatus();
        if (err.equals("Status_OK"))
        {return;}
        else { throw new CAENRFIDException(err);}
}

        /**
         * Sends the channel name as string attribute 30 and returns the short from attribute 87 of
         * the reply.
         */
        protected short GetChannelStatus(String Channel) throws CAENRFIDException {
                short size = 10;
                CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
                CAENRFIDInPacket InPacket;

                //----------BUILD PACKET----------
                //Add Packet Header to Packet
                short headerID = OutPacket.AddHeader();
                //Add a Command to Packet
                size += OutPacket.AddCommand((short) 169);
                //Add the channel
                size += OutPacket.AddStringAVP((short) 30, Channel);
                //Set packet length
                OutPacket.SetPacketLength(size);

                //----------SEND packet and WAIT the Reply----------
                //Trasmit the packet
                boolean Result = _buffer.SendPacket(OutPacket);
                if (Result != true){
                        throw new CAENRFIDException("@ Communication Error");
                        }
                //Wait reply
                InPacket = _buffer.GetPacket(headerID, (short) 169);
                if (InPacket == null) throw new CAENRFIDException("@ Communication Error");

                short param;
                String err;
                //Find Status AVP
                try{
                        param = InPacket.getShortAVP((short) 87);
                        err = InPacket.getAVPStatus();
                }catch (CAENRFIDException error) {
                        throw new CAENRFIDException(error.toString());
                }
                if (err.equals("Status_OK")){
                        return param;
                        }else{
                        throw new CAENRFIDException(err);}
        }

/**
 * The IO direction is a 32-bit int in attribute 105, both here and in SetIODIRECTION.
 */
public int GetIODirection() throws CAENRFIDException {
        int IODIR;
        short size = 10;
        String err;
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        CAENRFIDInPacket InPacket;
        //----------BUILD PACKET----------
        //Add Packet Header to Packet
        short headerID = OutPacket.AddHeader();
        //Add a Command to Packet
        size += OutPacket.AddCommand((short) 137);
        //Set packet length
        OutPacket.SetPacketLength(size);
        //----------SEND packet and WAIT the Reply----------
        //Trasmit the packet
        boolean Result = _buffer.SendPacket(OutPacket);
        if (Result != true){
                throw new CAENRFIDException("@ Communication Error");
        }
        //Wait reply
        InPacket = _buffer.GetPacket(headerID, (short) 137);
        if (InPacket == null) throw new CAENRFIDException("@ Communication Error");

        //Find Status AVP
        try{
                IODIR = InPacket.getIntAVP((short) 105);
                err = InPacket.getAVPStatus();
        }catch (CAENRFIDException error) {
                throw new CAENRFIDException(error.toString());
        }
        if (err.equals("Status_OK")){
                return IODIR;
        }else{ throw new CAENRFIDException(err);}
}

public void SetIODIRECTION(int IODirection) throws CAENRFIDException {
        short size = 10;
        boolean except = false;
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        CAENRFIDInPacket InPacket;
        //----------BUILD PACKET----------
        //Add Packet Header to packet
        short headerID = OutPacket.AddHeader();
        //Add a Command to Packet
        size += OutPacket.AddCommand((short) 136);
        //Add an Int AVP to Packet
        size += OutPacket.AddIntAVP((short) 105, IODirection);
        //Set packet length
        OutPacket.SetPacketLength(size);

        //----------SEND packet and WAIT the Reply----------
        //Trasmit the packet
        boolean Result = _buffer.SendPacket(OutPacket);
        if (Result != true){
                throw new CAENRFIDException("@ Communication Error");
        }
        //Wait reply
        InPacket = _buffer.GetPacket(headerID, (short) 136);
        if (InPacket == null) throw new CAENRFIDException("@ Communication Error");

        //Find Status AVP
        String err = InPacket.getAVPStatus();
        if (err.equals("Status_OK")){
                return;}
         else{ throw new CAENRFIDException(err);}
 }
/**
 * Baud rate, data bits, stop bits, parity and flow control go out as int attributes 96 to 100 in
 * that order. A null parity or flowc throws NullPointerException before anything is sent.
 */
public void SetRS232(int baud, int datab, int stopb, CAENRFIDRS232Constants parity, CAENRFIDRS232Constants flowc) throws CAENRFIDException {
        short size = 10;
        boolean except = false;
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        CAENRFIDInPacket InPacket;
        //----------BUILD PACKET----------
        //Add Packet Header to packet
        short headerID = OutPacket.AddHeader();
        //Add a Command to Packet
        size += OutPacket.AddCommand((short) 131);
        //Add the Int AVPs to Packet
        size += OutPacket.AddIntAVP((short) 96, baud);
        size += OutPacket.AddIntAVP((short) 97, datab);
        size += OutPacket.AddIntAVP((short) 98, stopb);
        size += OutPacket.AddIntAVP((short) 99, parity.getIntValue());
        size += OutPacket.AddIntAVP((short) 100, flowc.getIntValue());
        //Set packet length
        OutPacket.SetPacketLength(size);

        //----------SEND packet and WAIT the Reply----------
        //Trasmit the packet
        boolean Result = _buffer.SendPacket(OutPacket);
        if (Result != true){
                throw new CAENRFIDException("@ Communication Error");
                }
        //Wait reply
        InPacket = _buffer.GetPacket(headerID, (short) 131);
        if (InPacket == null) throw new CAENRFIDException("@ Communication Error");

        //Find Status AVP
        String err = InPacket.getAVPStatus();
        if (err.equals("Status_OK")){
                return;}
        else{ throw new CAENRFIDException(err);}
}

/**
 * The packet carries Source, the option code, the address, the bit mask and Data as attributes
 * 251, 102, 78, 103 and 77. The 8-byte ID in attribute 17 becomes an ISO 18000-6B tag of length 8,
 * which is returned only when the status is Status_OK.
 */
protected CAENRFIDTag GroupSelUnsel(String Source,CAENRFIDSelUnselOptions code, short Address, short BitMask, byte[] Data ) throws CAENRFIDException {
        short size = 10;
        boolean except = false;
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        CAENRFIDInPacket InPacket;
        CAENRFIDTag TagDetected=null;
        String err;
        //----------BUILD PACKET----------
        //Add Packet Header to packet
        short headerID = OutPacket.AddHeader();
        //Add a Command to Packet
        size += OutPacket.AddCommand((short) 133);
        //Add logical source
        size += OutPacket.AddStringAVP((short) 251, Source);
        size += OutPacket.AddShortAVP((short) 102, code.getShortValue());
        size += OutPacket.AddShortAVP((short) 78, Address);
        size += OutPacket.AddShortAVP((short) 103, BitMask);
        size += OutPacket.AddDataAVP((short) 77, Data);
        //Set packet length
        OutPacket.SetPacketLength(size);

        //----------SEND packet and WAIT the Reply----------
        //Trasmit the packet
        boolean Result = _buffer.SendPacket(OutPacket);
        if (Result != true){
                throw new CAENRFIDException("@ Communication Error");
                }
        //Wait reply
        InPacket = _buffer.GetPacket(headerID, (short) 133);
        if (InPacket == null) throw new CAENRFIDException("@ Communication Error");

        try{
                //Get the tagID AVP
                byte[] TagID = InPacket.getDataAVP((short) 17, 8);
                //TAG class creation
                TagDetected = new CAENRFIDTag(TagID, CAENRFIDProtocol.CAENRFID_ISO18000_6b, (short) 8, GetSource(Source), "");

                //Find Status AVP
                err = InPacket.getAVPStatus();
        }catch (CAENRFIDException error) {
                throw new CAENRFIDException(error.toString());
        }
        if (err.equals("Status_OK")){
                return TagDetected;}
        else{ throw new CAENRFIDException(err);}
}



//***************************************
//          Loop and abort status
//***************************************

protected synchronized boolean getLoopStatus()
{
return Loop;
}

protected synchronized void setLoopStatus(boolean v)
{
Loop = v;
}

/**
 * The Abort accessors hold this reader's monitor and then AbortMutex, in that order. Code that
 * takes AbortMutex first and then the reader can deadlock with them.
 */
protected synchronized boolean getAbortStatus()
{
synchronized(AbortMutex){
	return Abort;
}
}

protected synchronized void setAbortStatus(boolean v)
{
synchronized(AbortMutex){
	Abort=v;
}
}


}
