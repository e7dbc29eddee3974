package com.valrinor.RFIDLibrary;

public final class CAENRFIDReader
{
	protected void Fujitsu_ChgBlockLock(String Source, CAENRFIDTag Tag, byte BlockGroupPtr, int Payload, int UserPassword) throws CAENRFIDException
	{
		// Each Fujitsu request sends a subcommand code with a fixed-length payload through the
		// generic custom-command path. A retpktlen of 0 expects no reply data.
		byte subcmd = 0x08;
		short cmdlen = 10;
		short retpktlen = 0;
		byte data[] = new byte[cmdlen];
		
		data[0] = 0; //reserved
		data[1] = BlockGroupPtr;
		// Payload and password go big-endian. For example, 0x12345678 becomes 12 34 56 78. The
		// sign-extending >> does no harm because the byte cast keeps only the low 8 bits.
		data[2] = (byte)((Payload & 0xFF000000)>>24);
		data[3] = (byte)((Payload & 0xFF0000)>>16);
		data[4] = (byte)((Payload & 0xFF00)>>8);
		data[5] = (byte)(Payload & 0xFF);
		data[6] = (byte)((UserPassword & 0xFF000000)>>24);
		data[7] = (byte)((UserPassword & 0xFF0000)>>16);
		data[8] = (byte)((UserPassword & 0xFF00)>>8);
		data[9] = (byte)(UserPassword & 0xFF);
		
		try
		{
			CustomCMD_EPC_C1G2(Source,Tag,subcmd,cmdlen,data,retpktlen);
			return;
		}
		catch (CAENRFIDException error)
		{
			// Rethrowing builds a new exception from the text only, so the original stack trace is
			// not carried along.
			throw new CAENRFIDException(error.toString());
		}
	}

	protected byte[] Fujitsu_ReadBlockLock(String Source, CAENRFIDTag Tag, byte BlockGroupPtr) throws CAENRFIDException
	{
		byte subcmd = 0x09;
		short cmdlen = 2;
		short retpktlen = 2;
		byte data[] = new byte[cmdlen];
		
		data[0] = 0; //reserved
		data[1] = BlockGroupPtr;
		
		try
		{
			byte [] TRData = CustomCMD_EPC_C1G2(Source,Tag,subcmd,cmdlen,data,retpktlen);
			return TRData;
		}
		catch (CAENRFIDException error)
		{
			throw new CAENRFIDException(error.toString());
		}
	}
	
	protected byte[] Fujitsu_ReadBlockLock(String Source, CAENRFIDTag Tag, byte BlockGroupPtr, int SecurePassword) throws CAENRFIDException
	{
		byte subcmd = 0x09;
		short cmdlen = 2;
		short retpktlen = 2;
		byte data[] = new byte[cmdlen];
		
		data[0] = 0; //reserved
		data[1] = BlockGroupPtr;
		
		try
		{
			// Same request as the overload above, sent with SecurePassword as an extra argument.
			byte [] TRData = CustomCMD_EPC_C1G2(Source,Tag,subcmd,cmdlen,data,retpktlen,SecurePassword);
			return TRData;
		}
		catch (CAENRFIDException error)
		{
			throw new CAENRFIDException(error.toString());
		}
	}
	
	protected void Fujitsu_ChgBlockGroupPassword(String Source, CAENRFIDTag Tag, byte BlockGroupPtr, int NewPassword, int CurrentPassword) throws CAENRFIDException
	{
		byte subcmd = 0x0A;
		short cmdlen = 10;
		short retpktlen = 0;
		byte data[] = new byte[cmdlen];
		
		data[0] = 0; //reserved
		data[1] = BlockGroupPtr;
		// New password goes in bytes 2-5 and current password in bytes 6-9, and this order must
		// match the tag command.
		data[2] = (byte)((NewPassword & 0xFF000000)>>24);
		data[3] = (byte)((NewPassword & 0xFF0000)>>16);
		data[4] = (byte)((NewPassword & 0xFF00)>>8);
		data[5] = (byte)(NewPassword & 0xFF);
		data[6] = (byte)((CurrentPassword & 0xFF000000)>>24);
		data[7] = (byte)((CurrentPassword & 0xFF0000)>>16);
		data[8] = (byte)((CurrentPassword & 0xFF00)>>8);
		data[9] = (byte)(CurrentPassword & 0xFF);
		
		try
		{
			CustomCMD_EPC_C1G2(Source,Tag,subcmd,cmdlen,data,retpktlen);
			return;
		}
		catch (CAENRFIDException error)
		{
			throw new CAENRFIDException(error.toString());
		}
	}
	
	protected void Fujitsu_ChgBlockGroupPassword(String Source, CAENRFIDTag Tag, byte BlockGroupPtr, int NewPassword, int CurrentPassword, int SecurePassword) throws CAENRFIDException
	{
		byte subcmd = 0x0A;
		short cmdlen = 10;
		short retpktlen = 0;
		byte data[] = new byte[cmdlen];
		
		data[0] = 0; //reserved
		data[1] = BlockGroupPtr;
		data[2] = (byte)((NewPassword & 0xFF000000)>>24);
		data[3] = (byte)((NewPassword & 0xFF0000)>>16);
		data[4] = (byte)((NewPassword & 0xFF00)>>8);
		data[5] = (byte)(NewPassword & 0xFF);
		data[6] = (byte)((CurrentPassword & 0xFF000000)>>24);
		data[7] = (byte)((CurrentPassword & 0xFF0000)>>16);
		data[8] = (byte)((CurrentPassword & 0xFF00)>>8);
		data[9] = (byte)(CurrentPassword & 0xFF);
		
		try
		{
			CustomCMD_EPC_C1G2(Source,Tag,subcmd,cmdlen,data,retpktlen,SecurePassword);
			return;
		}
		catch (CAENRFIDException error)
		{
			throw new CAENRFIDException(error.toString());
		}
	}
	
	protected byte Fujitsu_BurstWrite(String Source, CAENRFIDTag Tag, byte MemBank, short address, byte nbyte, byte data[]) throws CAENRFIDException
	{
		byte subcmd = 0x0B;
		// nbyte is a signed byte, so a negative value gives a negative array size and throws. Only
		// the first nbyte bytes of data are sent, and data must hold at least that many or
		// arraycopy throws.
		short cmdlen = (short)(4+nbyte);
		short retpktlen = 1;
		byte dat[] = new byte[cmdlen];
		
		dat[0] = MemBank;
		// Address goes big-endian, so 0x0102 is sent as 01 02.
		dat[1] = (byte)((address & 0xFF00)>>8);
		dat[2] = (byte)(address & 0xFF);
		dat[3] = nbyte;
		System.arraycopy(data, 0, dat, 4, nbyte);
		
		try
		{
			byte[] TRData = CustomCMD_EPC_C1G2(Source,Tag,subcmd,cmdlen,dat,retpktlen);
			// Only the first reply byte is returned.
			return TRData[0];
		}
		catch (CAENRFIDException error)
		{
			throw new CAENRFIDException(error.toString());
		}
	}
	
	protected byte Fujitsu_BurstWrite(String Source, CAENRFIDTag Tag, byte MemBank, short address, byte nbyte, byte data[], int SecurePassword) throws CAENRFIDException
	{
		byte subcmd = 0x0B;
		short cmdlen = (short)(4+nbyte);
		short retpktlen = 1;
		byte dat[] = new byte[cmdlen];
		
		dat[0] = MemBank;
		dat[1] = (byte)((address & 0xFF00)>>8);
		dat[2] = (byte)(address & 0xFF);
		dat[3] = nbyte;
		System.arraycopy(data, 0, dat, 4, nbyte);
		
		try
		{
			byte[] TRData = CustomCMD_EPC_C1G2(Source,Tag,subcmd,cmdlen,dat,retpktlen,SecurePassword);
			return TRData[0];
		}
		catch (CAENRFIDException error)
		{
			throw new CAENRFIDException(error.toString());
		}
	}
	
	protected byte Fujitsu_BurstErase(String Source, CAENRFIDTag Tag, byte MemBank, short address, byte nbyte) throws CAENRFIDException
	{
		// Erase sends only bank, address and count with no data bytes. It expects 2 reply bytes
		// but returns the first.
		byte subcmd = 0x0C;
		short cmdlen = 4;
		short retpktlen = 2;
		byte dat[] = new byte[cmdlen];
		
		dat[0] = MemBank;
		dat[1] = (byte)((address & 0xFF00)>>8);
		dat[2] = (byte)(address & 0xFF);
		dat[3] = nbyte;
		
		try
		{
			byte[] TRData = CustomCMD_EPC_C1G2(Source,Tag,subcmd,cmdlen,dat,retpktlen);
			return TRData[0];
		}
		catch (CAENRFIDException error)
		{
			throw new CAENRFIDException(error.toString());
		}
	}
	
	protected byte Fujitsu_BurstErase(String Source, CAENRFIDTag Tag, byte MemBank, short address, byte nbyte, int SecurePassword) throws CAENRFIDException
	{
		byte subcmd = 0x0C;
		short cmdlen = 4;
		short retpktlen = 2;
		byte dat[] = new byte[cmdlen];
		
		dat[0] = MemBank;
		dat[1] = (byte)((address & 0xFF00)>>8);
		dat[2] = (byte)(address & 0xFF);
		dat[3] = nbyte;
		
		try
		{
			byte[] TRData = CustomCMD_EPC_C1G2(Source,Tag,subcmd,cmdlen,dat,retpktlen,SecurePassword);
			return TRData[0];
		}
		catch (CAENRFIDException error)
		{
			throw new CAENRFIDException(error.toString());
		}
	}
	
	//******************* EM4325 EXTENSION *********************
	
	protected byte[] EM4325_GetUID(String Source, CAENRFIDTag Tag) throws CAENRFIDException
	{
		byte RTData[] = null;
		byte UID[];
		byte subcmd = 0x13;
		
		try
		{
			short cmdlen = 0;
			// The reply is requested as 13 bytes, one length byte followed by the UID.
			short retpktlen = 13;
			byte TRData[] = CustomCMD_EPC_C1G2(Source, Tag, subcmd, cmdlen, RTData, retpktlen);
			// The first reply byte is the UID length and the UID follows it. The loop reads
			// TRData[1..UIDlen], so that length must not exceed what was returned. A negative
			// length byte throws on allocation.
			byte UIDlen = TRData[0];
			UID = new byte[UIDlen];
			for(int i=0; i<UIDlen; i++) UID[i] = TRData[i+1];
			return UID;
		}
		catch (CAENRFIDException e)
		{
			throw new CAENRFIDException(e.toString());
		}
	}
	
	protected byte[] EM4325_GetUID(String Source, CAENRFIDTag Tag, int password) throws CAENRFIDException
	{
		byte RTData[] = null;
		byte UID[];
		byte subcmd = 0x13;
		
		try
		{
			short cmdlen = 0;
			short retpktlen = 13;
			byte TRData[] = CustomCMD_EPC_C1G2(Source, Tag, subcmd, cmdlen, RTData, retpktlen, password);
			byte UIDlen = TRData[0];
			UID = new byte[UIDlen];
			for(int i=0; i<UIDlen; i++) UID[i] = TRData[i+1];
			return UID;
		}
		catch (CAENRFIDException e)
		{
			throw new CAENRFIDException(e.toString());
		}
	}
	
	protected EM4325TagData EM4325_GetSensorData(String Source, CAENRFIDTag Tag, boolean UIDEnable, boolean NewSample) throws CAENRFIDException
	{
		byte subcmd = 0x14;
		byte RTData[];
		byte UID[]=null, Sensor[]=null, UTC[]=null;
		
		try
		{
			// Bit 0 of the flag byte requests the UID and bit 1 requests a new sample.
			short cmdlen = 1; //single flags byte
			short retpktlen = 8;
			RTData = new byte[cmdlen];
			if(UIDEnable)
			{
				RTData[0] = 0x01;
				// Asking for the UID raises the expected reply from 8 to 21 bytes.
				retpktlen = 21;
			}
			// This ORs into the flag byte, so both flags together give 0x03. With UIDEnable false
			// it relies on the new array starting at zero.
			if(NewSample) RTData[0] |= 0x02;
			
			byte[] TRData = CustomCMD_EPC_C1G2(Source, Tag, subcmd, cmdlen, RTData, retpktlen);
			EM4325TagData tag = new EM4325TagData();
			
			Sensor = new byte[4];
			// Reply layout: bytes 0-2 are sensor data, bytes 3-5 are UTC, byte 8 is the UID
			// length, and the UID starts at byte 9.
			for(int i=0; i<3; i++) Sensor[i] = TRData[i]; //first 3 bytes are sensor data
			UTC = new byte[4];
			for(int i=0; i<3; i++) UTC[i] = TRData[i+3]; //next 3 bytes are UTC
			if(UIDEnable)
			{
				byte UIDlen = TRData[8];
				UID = new byte[UIDlen];
				for(int i=0; i<UIDlen; i++) UID[i] = TRData[i+9];
			}
			tag.SetSensordata(Sensor);
			tag.SetUTC(UTC);
			tag.SetUID(UIDEnable?UID:null);
			return tag;
		}
		catch (CAENRFIDException e)
		{
			throw new CAENRFIDException(e.toString());
		}
	}
	
	protected byte[] EM4325_SendSPI(String Source, CAENRFIDTag Tag, byte SPIConfig, byte[] SPICmd, int SlaveSPILength) throws CAENRFIDException
	{
		return do_EM4325_SendSPI(Source, Tag, SPIConfig, SPICmd, SlaveSPILength, null);
	}
	
	protected byte[] EM4325_SendSPI(String Source, CAENRFIDTag Tag, byte SPIConfig, byte[] SPICmd, int SlaveSPILength, int SecurePassword) throws CAENRFIDException
	{
		return do_EM4325_SendSPI(Source, Tag, SPIConfig, SPICmd, SlaveSPILength, SecurePassword);
	}
	
	private byte[] do_EM4325_SendSPI(String Source, CAENRFIDTag Tag, byte SPIConfig, byte[] SPICmd, int SlaveSPILength, Integer SecurePassword) throws CAENRFIDException
	{
		byte RTData[] = null;
		byte subcmd = 0x15;
		short cmdlen = 0;
		boolean length_increased_by_1 = false;
		
		try
		{
			// Command layout is length byte, config byte, then the SPI bytes, so the total is SPI
			// length plus 2. For example, a 4-byte SPI command gives 6, which is padded to 7.
			cmdlen = (short) (SPICmd.length + 2);
			if (cmdlen % 2 == 0) {
				 cmdlen++; // pad an even length to an odd one
				 length_increased_by_1 = true;
			}
			RTData = new byte[cmdlen];
			
			if (length_increased_by_1)
				RTData[cmdlen - 1] = 0;
			
			// The count is cast to one byte, so only the low 8 bits of SPICmd.length are sent. A
			// null SPICmd throws before anything is sent.
			RTData[0] = (byte) SPICmd.length;
			RTData[1] = SPIConfig;
			
			System.arraycopy(SPICmd, 0, RTData, 2, SPICmd.length);
			
			byte [] TRData;
			
			// A null Integer selects the unsecured form, which lets both public overloads share
			// this one body.
			if (SecurePassword == null) //Use the custom command without a password
				TRData = CustomCMD_EPC_C1G2(Source, Tag, subcmd, cmdlen, RTData, (short) SlaveSPILength);
			else // Use the secured custom command
				TRData = CustomCMD_EPC_C1G2(Source, Tag, subcmd, cmdlen, RTData, (short) SlaveSPILength, SecurePassword.intValue());
			
			return TRData;
		}
		catch (CAENRFIDException e)
		{
			throw new CAENRFIDException(e.toString());
		}
	}

	protected void EM4325_ResetAlarms(String Source, CAENRFIDTag Tag, int SecurePassword) throws CAENRFIDException
	{
		byte RTData[] = null;
		byte subcmd = 0x16;
		short cmdlen = 0;
		short retpktlen = 0;
		
		try
		{
			CustomCMD_EPC_C1G2(Source, Tag, subcmd, cmdlen, RTData, retpktlen, SecurePassword);
			return;
		}
		catch (CAENRFIDException e)
		{
			throw new CAENRFIDException(e.toString());
		}
	}
	
	protected void ISO180006C_BroadcastSync(byte[] UTC) throws CAENRFIDException
	{
		// The broadcast addresses no single tag, so source and tag are passed as null.
		String Source = null; //no source required
		CAENRFIDTag Tag = null; //no tag required
		byte subcmd = 0x17;
		
		try
		{
			// Only 4 bytes are announced as command length, whatever the length of UTC.
			short cmdlen = 4;
			short retpktlen = 0;
			CustomCMD_EPC_C1G2(Source, Tag, subcmd, cmdlen, UTC, retpktlen);
			return;
		}
		catch (CAENRFIDException e)
		{
			throw new CAENRFIDException(e.toString());
		}
	}

	protected void IDS_SL900A_Initialize(String Source, CAENRFIDTag Tag, short DelayTime, short ApplicationData) throws CAENRFIDException
	{
		byte RTData[] = null;
		byte subcmd = 0x18;
		short subcmdlen = 4;
		short retpktlen = 0;
		
		RTData = new byte[subcmdlen];
		//Delay time
		RTData[0] = (byte)(DelayTime >>> 8);
		RTData[1] = (byte)(DelayTime & 0xFF);
		//Application data
		RTData[2] = (byte)(ApplicationData >>> 8);
		RTData[3] = (byte)(ApplicationData & 0xFF);
		
		try
		{
			CustomCMD_EPC_C1G2(Source, Tag, subcmd, subcmdlen, RTData, retpktlen);
			return;
		}
		catch (CAENRFIDException e)
		{
			throw new CAENRFIDException(e.toString());
		}
	}
	
	protected void IDS_SL900A_SetLog(String Source, CAENRFIDTag Tag, int LogMode) throws CAENRFIDException
	{
		byte RTData[] = null;
		byte subcmd = 0x19;
		short subcmdlen = 4;
		short retpktlen = 0;
		
		RTData = new byte[subcmdlen];
		//Reserved byte
		RTData[0] = 0x00;
		//Log Mode
		RTData[1] = (byte)((LogMode >>> 16) & (0xFF));
		RTData[2] = (byte)((LogMode >>> 8) & (0xFF));
		RTData[3] = (byte)(LogMode & (0xFF));
		
		try
		{
			CustomCMD_EPC_C1G2(Source, Tag, subcmd, subcmdlen, RTData, retpktlen);
			return;
		}
		catch (CAENRFIDException e)
		{
			throw new CAENRFIDException(e.toString());
		}	
	}

	protected void IDS_SL900A_StartLog(String Source, CAENRFIDTag Tag, int StartTime) throws CAENRFIDException
	{
		byte RTData[] = null;
		byte subcmd = 0x1A;
		short subcmdlen = 4;
		short retpktlen = 0;
		
		RTData = new byte[subcmdlen];
		//Start Time
		RTData[0] = (byte)((StartTime >>> 24) & (0xFF));
		RTData[1] = (byte)((StartTime >>> 16) & (0xFF));
		RTData[2] = (byte)((StartTime >>> 8) & (0xFF));
		RTData[3] = (byte)(StartTime & (0xFF));
		
		try
		{
			CustomCMD_EPC_C1G2(Source, Tag, subcmd, subcmdlen, RTData, retpktlen);
			return;
		}
		catch (CAENRFIDException e)
		{
			throw new CAENRFIDException(e.toString());
		}	
	}
	
	protected void IDS_SL900A_EndLog(String Source,CAENRFIDTag Tag) throws CAENRFIDException
	{
		byte RTData[] = null;
		byte subcmd = 0x1A;
		short subcmdlen = 0;
		short retpktlen = 0;
		
		try
		{
			CustomCMD_EPC_C1G2(Source, Tag, subcmd, subcmdlen, RTData, retpktlen);
			return;
		}
		catch (CAENRFIDException e)
		{
			throw new CAENRFIDException(e.toString());
		}	
	}
	
	// Returns the raw log state bytes; the extended (shelf life) form is longer
	protected byte[] IDS_SL900A_GetLogState(String Source,CAENRFIDTag Tag, boolean ShelfLife) throws CAENRFIDException
	{
		byte[] RTData = null;
		byte subcmd = 0x1D;
		short subcmdlen = 2;
		short retpktlen;
		byte [] TRData;
		
		RTData = new byte[subcmdlen];
		
		if(ShelfLife)
		{
			RTData[0] = 0x00; //Reserved byte
			RTData[1] = 0x01; //Flags: request shelf life data
			// Requesting shelf-life data lengthens the expected reply from 9 to 20 bytes.
			retpktlen = 20;
			TRData = new byte[retpktlen];
		}
		else
		{
			RTData[0] = 0x00; //Reserved byte
			RTData[1] = 0x00; //Flags
			retpktlen = 9;
			TRData = new byte[retpktlen];
		}
		
		try
		{
			// The copy takes exactly retpktlen bytes. A reply shorter than that makes arraycopy
			// throw, and any extra bytes are dropped.
			System.arraycopy(CustomCMD_EPC_C1G2(Source, Tag, subcmd, subcmdlen, RTData, retpktlen), 0, TRData, 0, TRData.length);
			return TRData;
		}
		catch (CAENRFIDException e)
		{
			throw new CAENRFIDException(e.toString());
		}
	}
	
	protected byte[] IDS_SL900A_GetSensorValue(String Source, CAENRFIDTag Tag, byte SensorType) throws CAENRFIDException
	{
		byte RTData[] = null;
		byte subcmd = 0x1C;
		short subcmdlen = 2;
		short retpktlen = 2;
		new IDSTagData();
		RTData = new byte[subcmdlen];
		
		RTData[0] = 0x00; //Reserved Byte
		// Byte 0 is reserved and byte 1 selects which sensor is read.
		RTData[1] = SensorType;  // Sensor type
		
		try
		{
			byte[] TRData = CustomCMD_EPC_C1G2(Source, Tag, subcmd, subcmdlen, RTData, retpktlen);
			return TRData;
		}
		catch (CAENRFIDException e)
		{
			throw new CAENRFIDException(e.toString());
		}
	}
	
	protected void IDS_SL900A_SetLogLimits(String Source, CAENRFIDTag Tag, byte[] LogLimits) throws CAENRFIDException
	{
		byte[] RTData = null;
		byte subcmd = 0x21;
		short subcmdlen = 5;
		short retpktlen = 0;

		RTData = new byte[subcmdlen];
		
		// The length is checked before the copy, so arraycopy never reads past LogLimits. A null
		// LogLimits throws before the check completes.
		if(LogLimits.length != 5) throw new CAENRFIDException("Invalid LogLimits Length");
		
		System.arraycopy(LogLimits, 0, RTData, 0, subcmdlen);
		
		try
		{
			CustomCMD_EPC_C1G2(Source, Tag, subcmd, subcmdlen, RTData, retpktlen);
			return;
		}
		catch (CAENRFIDException e)
		{
			throw new CAENRFIDException(e.toString());
		}
	}
	
	protected byte[] IDS_SL900A_GetMeasurementSetup(String Source, CAENRFIDTag Tag) throws CAENRFIDException
	{
		byte subcmd = 0x22;
		short subcmdlen = 0;
		short retpktlen = 16;
		
		try
		{
			return CustomCMD_EPC_C1G2(Source, Tag, subcmd, subcmdlen, null, retpktlen);
		}
		catch (CAENRFIDException e)
		{
			throw new CAENRFIDException(e.toString());
		}
	}
	
	protected byte[] IDS_SL900A_GetCalibrationData(String Source, CAENRFIDTag Tag) throws CAENRFIDException
	{
		byte[] RTData = null;
		byte subcmd = 0x23;
		short subcmdlen = 0;
		short retpktlen = 9;
		
		try
		{
			return CustomCMD_EPC_C1G2(Source, Tag, subcmd, subcmdlen, RTData, retpktlen);
		}
		catch (CAENRFIDException e)
		{
			throw new CAENRFIDException(e.toString());
		}
	}
	
	protected void IDS_SL900A_OpenArea(String Source, CAENRFIDTag Tag, byte PasswordLevel, int Password) throws CAENRFIDException
	{
		byte RTData[] = null;
		byte subcmd = 0x24;
		short subcmdlen = 6;
		short retpktlen = 0;
		
		RTData = new byte[subcmdlen];
		//Password Level
		RTData[0] = 0x00;
		// Level goes in byte 1 after a reserved zero, and the password fills bytes 2-5.
		RTData[1] = PasswordLevel;
		//Password
		RTData[2] = (byte)(Password >> 24);
		RTData[3] = (byte)((Password >> 16) & 0xFF);
		RTData[4] = (byte)((Password >> 8) & 0xFF);
		RTData[5] = (byte)(Password & 0xFF);
		
		try
		{
			CustomCMD_EPC_C1G2(Source, Tag, subcmd, subcmdlen, RTData, retpktlen);
			return;
		}
		catch (CAENRFIDException e)
		{
			throw new CAENRFIDException(e.toString());
		}
	}
	
	protected void IDS_SL900A_SetPassword(String Source, CAENRFIDTag Tag, byte PasswordLevel, int Password) throws CAENRFIDException
	{
		byte RTData[] = null;
		byte subcmd = 0x25;
		short subcmdlen = 6;
		short retpktlen = 0;
		
		RTData = new byte[subcmdlen];
		//Password Level
		RTData[0] = 0x00;
		RTData[1] = PasswordLevel;
		//Password
		RTData[2] = (byte)(Password >> 24);
		RTData[3] = (byte)((Password >> 16) & 0xFF);
		RTData[4] = (byte)((Password >> 8) & 0xFF);
		RTData[5] = (byte)(Password & 0xFF);
		
		try
		{
			CustomCMD_EPC_C1G2(Source, Tag, subcmd, subcmdlen, RTData, retpktlen);
			return;
		}
		catch (CAENRFIDException e)
		{
			throw new CAENRFIDException(e.toString());
		}
	}
	
	protected byte[] IDS_SL900A_GetBatteryLevel(String Source, CAENRFIDTag Tag, boolean BatteryTypeReCheck) throws CAENRFIDException
	{
		byte[] RTData = null;
		byte subcmd = 0x26;
		short subcmdlen = 2;
		short retpktlen = 2;
		RTData = new byte[subcmdlen];
		
		if(BatteryTypeReCheck)
		{
			RTData[0] = 0; //Reserved Byte
			// Flag bit 0 asks the tag to re-check the battery type before reporting the level.
			RTData[1] = 1; //Flags
		}
		else
		{
			RTData[0] = 0; //Reserved Byte
			RTData[1] = 0; //Flags
		}
		
		try
		{
			return CustomCMD_EPC_C1G2(Source, Tag, subcmd, subcmdlen, RTData, retpktlen);
		}
		catch (CAENRFIDException e)
		{
			throw new CAENRFIDException(e.toString());
		}
	}
}
