package com.valrinor.RFIDLibrary;

/**
 * Each shown method sends one request packet through _buffer and waits for its reply. It returns
 * only when the reply status is exactly "Status_OK". A failed send, a missing reply, or any other
 * status ends in a CAENRFIDException.
 */
public final class CAENRFIDReader 
{
	private IOBuffer _buffer;

  protected short CheckTriggerInChannel(String Channel, String Trigger) throws CAENRFIDException
  {
	// The length starts at 10 and then adds what each Add* call after AddHeader returns.
	// AddHeader's own return value is the header ID, not a length, so it is not added here.
	short size=10;
	boolean except=false;
	
	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
	// The reply is found by this header ID together with the command code, so the ID must be kept
	// until GetPacket is called.
	short headerID=OutPacket.AddHeader();
	// The command code here must equal the one passed to GetPacket below, or the reply will not
	// match.
	size+=OutPacket.AddCommand((short) 143);
	// The trigger AVP goes before the channel AVP even though the parameters are declared Channel,
	// Trigger. The argument order and the packet order are not the same.
	size+=OutPacket.AddStringAVP((short) 32, Trigger);
	size+=OutPacket.AddStringAVP((short) 30, Channel);
	OutPacket.SetPacketLength(size);
		
	boolean Result = _buffer.SendPacket(OutPacket);
	if (Result == false)
	{
		throw new CAENRFIDException("@ Communication Error");	
	} 
	else 
	{
		// A null reply is reported with the same message as a failed send, so callers cannot tell
		// the two apart from the message.
		CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short) 143);
		if (InPacket == null)
		{
			throw new CAENRFIDException("@ Communication Error");				
		}
		else
		{
			short param;
			String err;
			try
			{
				// The value is read before the status. If reading it throws, that error surfaces
				// before any non-OK status is checked.
				param = InPacket.getShortAVP((short) 87);
				err = InPacket.getAVPStatus();
			} 
			catch (CAENRFIDException error) 
			{
				// Only error.toString() is kept as the new message. The original exception is not
				// attached as a cause.
				throw new CAENRFIDException(error.toString());
			}
			// Any status string other than "Status_OK" becomes the exception message as it is.
			if (err.equals("Status_OK")) 
			{ 
				return(param);
			}
			else
			{
				throw new CAENRFIDException(err);
			}
		}
	}
  }

  protected short CheckSourceInTrigger(String Trigger, String Source) throws CAENRFIDException
  {
	short size=10;
	boolean except=false;
	
	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
	short headerID=OutPacket.AddHeader();
	size+=OutPacket.AddCommand((short) 142);
	// Source is sent before Trigger, which is the reverse of the parameter order.
	size+=OutPacket.AddStringAVP((short) 251, Source);
	size+=OutPacket.AddStringAVP((short) 32, Trigger);
	OutPacket.SetPacketLength(size);
		
	boolean Result = _buffer.SendPacket(OutPacket);
	if (Result == false)
	{
		throw new CAENRFIDException("@ Communication Error");	
	} 
	else 
	{
		CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short) 142);
		if (InPacket == null)
		{
			throw new CAENRFIDException("@ Communication Error");				
		}
		else
		{
			short param;
			String err;
			try
			{
				param = InPacket.getShortAVP((short) 87);
				err = InPacket.getAVPStatus();
			} 
			catch (CAENRFIDException error) 
			{
				throw new CAENRFIDException(error.toString());
			}
			if (err.equals("Status_OK")) 
			{ 
				return(param);
			}
			else
			{
				throw new CAENRFIDException(err);
			}
		}
	}
  }

  protected short CheckChannelInTrigger(String Trigger, String Channel) throws CAENRFIDException
  {
	short size=10;
	boolean except=false;
	
	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
	short headerID=OutPacket.AddHeader();
	size+=OutPacket.AddCommand((short) 144);
	// Channel is sent before Trigger here, the reverse of CheckTriggerInChannel.
	size+=OutPacket.AddStringAVP((short) 30, Channel);
	size+=OutPacket.AddStringAVP((short) 32, Trigger);
	OutPacket.SetPacketLength(size);
		
	boolean Result = _buffer.SendPacket(OutPacket);
	if (Result == false)
	{
		throw new CAENRFIDException("@ Communication Error");	
	} 
	else 
	{
		CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short) 144);
		if (InPacket == null)
		{
			throw new CAENRFIDException("@ Communication Error");				
		}
		else
		{
			short param;
			String err;
			try
			{
				param = InPacket.getShortAVP((short) 87);
				err = InPacket.getAVPStatus();
			} 
			catch (CAENRFIDException error) 
			{
				throw new CAENRFIDException(error.toString());
			}
			if (err.equals("Status_OK")) 
			{ 
				return(param);
			}
			else
			{
				throw new CAENRFIDException(err);
			}
		}
	}
  }


  protected byte[] ReadTagData_EPC_C1G2(String Source, CAENRFIDTag tag,short membank,short address,short nbyte)  throws CAENRFIDException
  {
	short size=10;
	boolean except=false;
	
	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
	short headerID=OutPacket.AddHeader();
	size+=OutPacket.AddCommand((short) 150);
	size+=OutPacket.AddStringAVP((short) 251, Source);
	// The tag is picked by its length (15) followed by its ID bytes (17), and these two come
	// before the memory bank and address.
	size+=OutPacket.AddShortAVP((short) 15, tag.GetLength());
	size+=OutPacket.AddDataAVP((short) 17, tag.GetId());
	size+=OutPacket.AddShortAVP((short) 113, membank);
	size+=OutPacket.AddShortAVP((short) 78, address);
	size+=OutPacket.AddShortAVP((short) 80, nbyte);
	OutPacket.SetPacketLength(size);
		
	boolean Result = _buffer.SendPacket(OutPacket);
	if (Result == false)
	{
		throw new CAENRFIDException("@ Communication Error");	
	} 
	else 
	{
		CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short) 150);
		if (InPacket == null)
		{
			throw new CAENRFIDException("@ Communication Error");				
		}
		else
		{
			byte[] param;
			String err;
			try
			{
				// nbyte is passed as the expected length of the returned data AVP.
				param = InPacket.getDataAVP((short) 77, nbyte);
				err = InPacket.getAVPStatus();
			} 
			catch (CAENRFIDException error) 
			{
				throw new CAENRFIDException(error.toString());
			}
			if (err.equals("Status_OK")) 
			{ 
				return(param);
			}
			else
			{
				throw new CAENRFIDException(err);
			}
		}
	}
  }

  protected byte[] ReadTagData_EPC_C1G2(String Source, CAENRFIDTag tag,short membank,short address,short nbyte, int SecurePassword) throws CAENRFIDException
  {
	short size=10;
	boolean except=false;
	
	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
	short headerID=OutPacket.AddHeader();
	size+=OutPacket.AddCommand((short) 150);
	size+=OutPacket.AddStringAVP((short) 251, Source);
	size+=OutPacket.AddShortAVP((short) 15, tag.GetLength());
	size+=OutPacket.AddDataAVP((short) 17, tag.GetId());
	size+=OutPacket.AddShortAVP((short) 113, membank);
	size+=OutPacket.AddShortAVP((short) 78, address);
	size+=OutPacket.AddShortAVP((short) 80, nbyte);
	// This overload is the one above with AVP 115 added last. Everything before it is identical.
	size+=OutPacket.AddIntAVP((short) 115, SecurePassword);
	OutPacket.SetPacketLength(size);
		
	boolean Result = _buffer.SendPacket(OutPacket);
	if (Result == false)
	{
		throw new CAENRFIDException("@ Communication Error");	
	} 
	else 
	{
		CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short) 150);
		if (InPacket == null)
		{
			throw new CAENRFIDException("@ Communication Error");				
		}
		else
		{
			byte[] param;
			String err;
			try
			{
				param = InPacket.getDataAVP((short) 77, nbyte);
				err = InPacket.getAVPStatus();
			} 
			catch (CAENRFIDException error) 
			{
				throw new CAENRFIDException(error.toString());
			}
			if (err.equals("Status_OK")) 
			{ 
				return(param);
			}
			else
			{
				throw new CAENRFIDException(err);
			}
		}
	}
  }

  protected byte[] ReadTagData_EPC_C1G2(String Source, short BankMask, short PositionMask, short LengthMask, byte[] Mask,short MemBank,short Address,short Length)  throws CAENRFIDException
  {
	short size=10;
	boolean except=false;
	
	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
	short headerID=OutPacket.AddHeader();
	size+=OutPacket.AddCommand((short) 150);
	size+=OutPacket.AddStringAVP((short) 251, Source);
	// Codes 113, 78 and 15 appear twice in this packet. The first group, with mask bytes as 17,
	// describes the mask. The second group describes the memory to read. Only their order tells
	// them apart, so keep the mask group first.
	size+=OutPacket.AddShortAVP((short) 113, BankMask);
	size+=OutPacket.AddShortAVP((short) 78, PositionMask);
	size+=OutPacket.AddShortAVP((short) 15, LengthMask);
	size+=OutPacket.AddDataAVP((short) 17, Mask);
	// This second use of 113/78 is the target bank and address, followed by the length under 80.
	size+=OutPacket.AddShortAVP((short) 113, MemBank);
	size+=OutPacket.AddShortAVP((short) 78, Address);
	size+=OutPacket.AddShortAVP((short) 80, Length);
	OutPacket.SetPacketLength(size);
		
	boolean Result = _buffer.SendPacket(OutPacket);
	if (Result == false)
	{
		throw new CAENRFIDException("@ Communication Error");	
	} 
	else 
	{
		CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short) 150);
		if (InPacket == null)
		{
			throw new CAENRFIDException("@ Communication Error");				
		}
		else
		{
			byte[] param;
			String err;
			try
			{
				// Length is the expected size of the returned data, as nbyte is in the tag-based
				// overloads.
				param = InPacket.getDataAVP((short) 77, Length);
				err = InPacket.getAVPStatus();
			} 
			catch (CAENRFIDException error) 
			{
				throw new CAENRFIDException(error.toString());
			}
			if (err.equals("Status_OK")) 
			{ 
				return(param);
			}
			else
			{
				throw new CAENRFIDException(err);
			}
		}
	}
  }

  protected byte[] ReadTagData_EPC_C1G2(String Source, short BankMask, short PositionMask, short LengthMask, byte[] Mask,short MemBank,short Address,short Length, int AccessPassword)  throws CAENRFIDException
  {
	short size=10;
	boolean except=false;
	
	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
	short headerID=OutPacket.AddHeader();
	size+=OutPacket.AddCommand((short) 150);
	size+=OutPacket.AddStringAVP((short) 251, Source);
	size+=OutPacket.AddShortAVP((short) 113, BankMask);
	size+=OutPacket.AddShortAVP((short) 78, PositionMask);
	size+=OutPacket.AddShortAVP((short) 15, LengthMask);
	size+=OutPacket.AddDataAVP((short) 17, Mask);
	size+=OutPacket.AddShortAVP((short) 113, MemBank);
	size+=OutPacket.AddShortAVP((short) 78, Address);
	size+=OutPacket.AddShortAVP((short) 80, Length);
	// The password goes last, after all mask and target fields.
	size+=OutPacket.AddIntAVP((short) 115, AccessPassword);
	OutPacket.SetPacketLength(size);
		
	boolean Result = _buffer.SendPacket(OutPacket);
	if (Result == false)
	{
		throw new CAENRFIDException("@ Communication Error");	
	} 
	else 
	{
		CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short) 150);
		if (InPacket == null)
		{
			throw new CAENRFIDException("@ Communication Error");				
		}
		else
		{
			byte[] param;
			String err;
			try
			{
				param = InPacket.getDataAVP((short) 77, Length);
				err = InPacket.getAVPStatus();
			} 
			catch (CAENRFIDException error) 
			{
				throw new CAENRFIDException(error.toString());
			}
			if (err.equals("Status_OK")) 
			{ 
				return(param);
			}
			else
			{
				throw new CAENRFIDException(err);
			}
		}
	}
  }

  protected void WriteTagData_EPC_C1G2(String Source, CAENRFIDTag tag, short membank, short address, short nbyte, byte[] twrite)  throws CAENRFIDException
  {
	short size=10;
	boolean except=false;
	
	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
	short headerID=OutPacket.AddHeader();
	size+=OutPacket.AddCommand((short) 151);
	size+=OutPacket.AddStringAVP((short) 251, Source);
	size+=OutPacket.AddShortAVP((short) 15, tag.GetLength());
	size+=OutPacket.AddDataAVP((short) 17, tag.GetId());
	size+=OutPacket.AddShortAVP((short) 113, membank);
	size+=OutPacket.AddShortAVP((short) 78, address);
	size+=OutPacket.AddShortAVP((short) 80, nbyte);
	// nbyte is sent as given and twrite as its own AVP. Nothing here checks one against the other,
	// so callers keep them consistent.
	size+=OutPacket.AddDataAVP((short) 77, twrite);
	OutPacket.SetPacketLength(size);
		
	boolean Result = _buffer.SendPacket(OutPacket);
	if (Result == false)
	{
		throw new CAENRFIDException("@ Communication Error");	
	} 
	else 
	{
		CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short) 151);
		if (InPacket == null)
		{
			throw new CAENRFIDException("@ Communication Error");				
		}
		else
		{
			// getAVPStatus is not wrapped here, so any CAENRFIDException it throws passes through
			// unchanged.
			String err = InPacket.getAVPStatus();
			if (err.equals("Status_OK")) 
			{ 
				return;
			}
			else
			{
				throw new CAENRFIDException(err);
			}
		}
	}
  }

  protected void WriteTagData_EPC_C1G2(String Source, CAENRFIDTag tag, short membank, short address, short nbyte, byte[] twrite, int SecurePassword)  throws CAENRFIDException
  {
	short size=10;
	boolean except=false;
	
	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
	short headerID=OutPacket.AddHeader();
	size+=OutPacket.AddCommand((short) 151);
	size+=OutPacket.AddStringAVP((short) 251, Source);
	size+=OutPacket.AddShortAVP((short) 15, tag.GetLength());
	size+=OutPacket.AddDataAVP((short) 17, tag.GetId());
	size+=OutPacket.AddShortAVP((short) 113, membank);
	size+=OutPacket.AddShortAVP((short) 78, address);
	size+=OutPacket.AddShortAVP((short) 80, nbyte);
	size+=OutPacket.AddDataAVP((short) 77, twrite);
	size+=OutPacket.AddIntAVP((short) 115, SecurePassword);
	OutPacket.SetPacketLength(size);
		
	boolean Result = _buffer.SendPacket(OutPacket);
	if (Result == false)
	{
		throw new CAENRFIDException("@ Communication Error");	
	} 
	else 
	{
		CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short) 151);
		if (InPacket == null)
		{
			throw new CAENRFIDException("@ Communication Error");				
		}
		else
		{
			String err = InPacket.getAVPStatus();
			if (err.equals("Status_OK")) 
			{ 
				return;
			}
			else
			{
				throw new CAENRFIDException(err);
			}
		}
	}
  }

  protected void WriteTagData_EPC_C1G2(String Source, short BankMask, short PositionMask, short LengthMask, byte[] Mask, short MemBank, short Address, short Length, byte[] Data) throws CAENRFIDException
  {
	short size=10;
	boolean except=false;
	
	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
	short headerID=OutPacket.AddHeader();
	size+=OutPacket.AddCommand((short) 151);
	size+=OutPacket.AddStringAVP((short) 251, Source);
	size+=OutPacket.AddShortAVP((short) 113, BankMask);
	size+=OutPacket.AddShortAVP((short) 78, PositionMask);
	size+=OutPacket.AddShortAVP((short) 15, LengthMask);
	size+=OutPacket.AddDataAVP((short) 17, Mask);
	size+=OutPacket.AddShortAVP((short) 113, MemBank);
	size+=OutPacket.AddShortAVP((short) 78, Address);
	size+=OutPacket.AddShortAVP((short) 80, Length);
	// Data comes after the length AVP, matching the order used by the tag-based write.
	size+=OutPacket.AddDataAVP((short) 77, Data);
	OutPacket.SetPacketLength(size);
		
	boolean Result = _buffer.SendPacket(OutPacket);
	if (Result == false)
	{
		throw new CAENRFIDException("@ Communication Error");	
	} 
	else 
	{
		CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short) 151);
		if (InPacket == null)
		{
			throw new CAENRFIDException("@ Communication Error");				
		}
		else
		{
			String err = InPacket.getAVPStatus();
			if (err.equals("Status_OK")) 
			{ 
				return;
			}
			else
			{
				throw new CAENRFIDException(err);
			}
		}
	}
  }

  protected void WriteTagData_EPC_C1G2(String Source, short BankMask, short PositionMask, short LengthMask, byte[] Mask, short MemBank, short Address, short Length, byte[] Data, int AccessPassword) throws CAENRFIDException
  {
	short size=10;
	boolean except=false;
	
	CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
	short headerID=OutPacket.AddHeader();
	size+=OutPacket.AddCommand((short) 151);
	size+=OutPacket.AddStringAVP((short) 251, Source);
	size+=OutPacket.AddShortAVP((short) 113, BankMask);
	size+=OutPacket.AddShortAVP((short) 78, PositionMask);
	size+=OutPacket.AddShortAVP((short) 15, LengthMask);
	size+=OutPacket.AddDataAVP((short) 17, Mask);
	size+=OutPacket.AddShortAVP((short) 113, MemBank);
	size+=OutPacket.AddShortAVP((short) 78, Address);
	size+=OutPacket.AddShortAVP((short) 80, Length);
	size+=OutPacket.AddDataAVP((short) 77, Data);
	size+=OutPacket.AddIntAVP((short) 115, AccessPassword);
	OutPacket.SetPacketLength(size);
		
	boolean Result = _buffer.SendPacket(OutPacket);
	if (Result == false)
	{
		throw new CAENRFIDException("@ Communication Error");	
	} 
	else 
	{
		CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short) 151);
		if (InPacket == null)
		{
			throw new CAENRFIDException("@ Communication Error");				
		}
		else
		{
			String err = InPacket.getAVPStatus();
			if (err.equals("Status_OK")) 
			{ 
				return;
			}
			else
			{
				throw new CAENRFIDException(err);
			}
		}
	}
  }

  protected void BlockWriteTagData_EPC_C1G2(String Source, CAENRFIDTag Tag, short MemBank, short address,
          short blockLength, short nbyte, byte[] twrite) throws CAENRFIDException {
    short size = 10;
    CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
    short headerID = OutPacket.AddHeader();
    // Each step casts back to short, so the packet length has to stay within short range. The
    // plain += form used in older methods narrows the same way.
    size = (short) (size + OutPacket.AddCommand((short) 191));
    size = (short) (size + OutPacket.AddStringAVP((short) 251, Source));
    size = (short) (size + OutPacket.AddShortAVP((short) 15, Tag.GetLength()));
    size = (short) (size + OutPacket.AddDataAVP((short) 17, Tag.GetId()));
    size = (short) (size + OutPacket.AddShortAVP((short) 113, MemBank));
    size = (short) (size + OutPacket.AddShortAVP((short) 78, address));
    // Code 80 is sent twice, first blockLength and then nbyte. Only the order distinguishes them,
    // so do not swap these two lines.
    size = (short) (size + OutPacket.AddShortAVP((short) 80, blockLength));
    size = (short) (size + OutPacket.AddShortAVP((short) 80, nbyte));
    size = (short) (size + OutPacket.AddDataAVP((short) 77, twrite));
    OutPacket.SetPacketLength(size);
    if (!(_buffer.SendPacket(OutPacket)))
      throw new CAENRFIDException("@ CommERR[202a]");

    CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, (short) 191);
    if (InPacket == null)
      throw new CAENRFIDException("@ CommERR[203b]");

    String err = InPacket.getAVPStatus();
    if (err.equals("Status_OK"))
      return;

    throw new CAENRFIDException(err);
  }

  protected void BlockWriteTagData_EPC_C1G2(String Source, CAENRFIDTag Tag, short MemBank, short address, short blockLength, short nbyte, byte[] twrite, int accessPassword) throws CAENRFIDException
  {
    short size = 10;
    CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
    short headerID = OutPacket.AddHeader();

    size = (short)(size + OutPacket.AddCommand((short) 191));
    size = (short)(size + OutPacket.AddStringAVP((short) 251, Source));
    size = (short)(size + OutPacket.AddShortAVP((short) 15, Tag.GetLength()));
    size = (short)(size + OutPacket.AddDataAVP((short) 17, Tag.GetId()));
    size = (short)(size + OutPacket.AddShortAVP((short) 113, MemBank));
    size = (short)(size + OutPacket.AddShortAVP((short) 78, address));
    size = (short)(size + OutPacket.AddShortAVP((short) 80, blockLength));
    size = (short)(size + OutPacket.AddShortAVP((short) 80, nbyte));
    size = (short)(size + OutPacket.AddDataAVP((short) 77, twrite));
    // Apart from this password AVP added last and the error codes, this overload sends the same
    // packet as the one above.
    size = (short)(size + OutPacket.AddIntAVP((short) 115, accessPassword));
    OutPacket.SetPacketLength(size);

    if (!(this._buffer.SendPacket(OutPacket)))
    {
      throw new CAENRFIDException("@ CommERR[202c]");
    }

    CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, (short) 191);

            if (InPacket == null)
    {
      throw new CAENRFIDException("@ CommERR[203d]");
    }

    String err = InPacket.getAVPStatus();
    if (err.equals("Status_OK"))
      return;

    throw new CAENRFIDException(err);
  }

  protected void LockBlockPermalock_EPC_C1G2(String Source, CAENRFIDTag Tag, short MemBank, short BlockPtr, short BlockRange, byte[] Mask, int AccessPassword) throws CAENRFIDException
  {
    short size = 10;
    CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
    short headerID = OutPacket.AddHeader();
    size = (short)(size + OutPacket.AddCommand((short) 177));
    size = (short)(size + OutPacket.AddStringAVP((short) 251, Source));
    size = (short)(size + OutPacket.AddShortAVP((short) 15, Tag.GetLength()));
    // This command sends the tag length (15) but no ID AVP (17), unlike the read and write
    // commands.
    size = (short)(size + OutPacket.AddShortAVP((short) 113, MemBank));
    size = (short)(size + OutPacket.AddShortAVP((short) 78, BlockPtr));
    size = (short)(size + OutPacket.AddShortAVP((short) 80, BlockRange));
    // The permalock mask bytes go as AVP 77, the same code used for data in the write commands.
    size = (short)(size + OutPacket.AddDataAVP((short) 77, Mask));
    size = (short)(size + OutPacket.AddIntAVP((short) 115, AccessPassword));
    OutPacket.SetPacketLength(size);

    if (!(this._buffer.SendPacket(OutPacket))) {
      throw new CAENRFIDException("@ Communication Error");
    }

    CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, (short) 177);
    if (InPacket == null)
    {
      throw new CAENRFIDException("@ Communication Error");
    }
    String err = InPacket.getAVPStatus();
    if (!(err.equals("Status_OK")))
      throw new CAENRFIDException(err);
  }

  protected byte[] ReadBlockPermalock_EPC_C1G2(String Source, CAENRFIDTag Tag, short MemBank, short BlockPtr, short BlockRange, int AccessPassword) throws CAENRFIDException
  {
    short size = 10;
    CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
    byte[] param = null;

    short headerID = OutPacket.AddHeader();
    size = (short)(size + OutPacket.AddCommand((short) 178));
    size = (short)(size + OutPacket.AddStringAVP((short) 251, Source));
    size = (short)(size + OutPacket.AddShortAVP((short) 15, Tag.GetLength()));
    size = (short)(size + OutPacket.AddShortAVP((short) 113, MemBank));
    size = (short)(size + OutPacket.AddShortAVP((short) 78, BlockPtr));
    size = (short)(size + OutPacket.AddShortAVP((short) 80, BlockRange));
    // The password is the last AVP, after the block range.
    size = (short)(size + OutPacket.AddIntAVP((short) 115, AccessPassword));
    OutPacket.SetPacketLength(size);

    boolean Result = _buffer.SendPacket(OutPacket);
    if (!(Result))
      throw new CAENRFIDException("@ Communication Error");

    CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, (short) 178);
    if (InPacket == null)
      throw new CAENRFIDException("@ Communication Error");

    String err;
    try
    {
      // two bytes of permalock bits per block in the range
      param = InPacket.getDataAVP((short) 77, BlockRange * 2);
      err = InPacket.getAVPStatus();
    }
    catch (CAENRFIDException error)
    {
      throw new CAENRFIDException(error.toString());
    }
    // param is returned only after a successful getDataAVP call, so its initial null is never
    // returned.
    if (err.equals("Status_OK"))
      return param;

    throw new CAENRFIDException(err);
  }
}
