package com.valrinor.RFIDLibrary;
import com.valrinor.TCPPort.TCPPortEvent;

/**
 * Each protected request method builds one packet, sends it through _buffer, waits for the reply
 * carrying the same header ID and command code, and throws with the reply's status text unless it
 * is "Status_OK".
 */
public final class CAENRFIDReader {
    // TCP, RS232
    private CAENRFIDPort ConnectionType;
    /**
     * Guards InventoryInProgress; every read and the abort send in this class happen while holding
     * it.
     */
    private final Object InventoryMutex = new Object();
    private boolean InventoryInProgress = false;
    private IOBuffer _buffer;

    /**
     * Returns at once if no inventory is running. Otherwise it sends an abort and waits for
     * InventoryInProgress to clear. If the flag is still set after 10 s, a local abort reply is
     * injected, and once the flag clears a timeout exception is thrown.
     */
    public void InventoryAbort() throws CAENRFIDException{
            boolean exit_ = false;
            boolean result;
            // The check and the send share one lock, so another holder of InventoryMutex cannot
            // change the flag between them.
            synchronized (InventoryMutex) {
                if (InventoryInProgress == true) {
                    CAENRFIDOutPacket outPacket = new CAENRFIDOutPacket();
                    outPacket.addAbort();
                    result = _buffer.SendPacket(outPacket);
                    // A failed send throws before any waiting, so the caller never blocks on an
                    // abort that was not sent.
                    if (!result) {
                        throw new CAENRFIDException("Cannot send abort!");
                    }
                }
            }

            // Wait for the inventory to end; if it does not end within the timeout,
            // an abort reply is emulated locally and a timeout is reported.
            long time = System.currentTimeMillis();
            // The start time is taken before this first read, so the 10 s budget also covers the
            // time spent sending.
            synchronized (InventoryMutex) {
                exit_ = InventoryInProgress;
            }

            boolean ret = false;
            // The loop ends only when InventoryInProgress reads false, even after the emulated
            // reply. Nothing here bounds the wait past that point.
            while (exit_) {
                synchronized (InventoryMutex) {
                    exit_ = InventoryInProgress;
                }
                // ret makes the emulation happen at most once. Without it a new fake reply would
                // be pushed on every 1 ms pass after the timeout.
                if (ret == false)
                    if (System.currentTimeMillis() - time > 10000 /* timeout */) {
                        // The array is 8 bytes long, which matches the 0x08 written at index 3
                        // under the Packet Length note.
                        byte[] abort = new byte[8];
                        abort[0] = 0x00;
                        abort[1] = 0x00; //Packet Length
                        abort[2] = 0x00;
                        abort[3] = 0x08;
                        abort[4] = 0x00;
                        abort[5] = 0x02; //MessageID
                        abort[6] = 0x00;
                        abort[7] = 0x00; //VendorID

                        // Only TCP and RS232 get an emulated reply. With any other ConnectionType
                        // the loop keeps polling the flag with no fallback.
                        if (ConnectionType.equals(CAENRFIDPort.CAENRFID_TCP)) {
                            // On TCP the bytes are fed in as if they had arrived from the port, so
                            // they take the normal receive path in _buffer.
                            TCPPortEvent event = new TCPPortEvent(this, abort);
                            _buffer.onDataEvent(event);
                        }
                        if (ConnectionType.equals(CAENRFIDPort.CAENRFID_RS232)) {
                            _buffer.emulateAbort();
                        }
                        // Set only after the reply has been injected. It is the sole trigger for
                        // the timeout exception below.
                        ret = true;
                    }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException ex) {
                }
            }
            // The exception comes only after the flag has cleared, so the inventory has stopped by
            // the time the caller sees the timeout.
            if (ret) {
                throw new CAENRFIDException("Communication error: timeout.");
            }
    }

	/**
	 * Returns the tag bytes the reply carries in AVP 77. nbyte is sent as the requested count and
	 * also passed to getDataAVP.
	 */
	protected byte[] ReadTagData(String Source,CAENRFIDTag tag, short address, short nbyte) throws CAENRFIDException {
		// size starts at 10 for the header, since AddHeader returns the header ID and not a byte
		// count. Every later Add* call returns the bytes it appended.
		short size = 10; 
        byte[] Data = null;
        boolean except = false;
        
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket ();
        short headerID = OutPacket.AddHeader();
        // The command code added here must match the code passed to GetPacket below, or the reply
        // will not be matched.
        size += OutPacket.AddCommand((short)110);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddShortAVP((short)15,tag.GetLength());
        size += OutPacket.AddDataAVP((short)17, tag.GetId());
        size += OutPacket.AddShortAVP((short)78,address);
        size += OutPacket.AddShortAVP((short)80,nbyte);

        // Must follow the last Add* call, or the length sent would not count the later AVPs. size
        // is a short, so the total has to stay below 32768.
        OutPacket.SetPacketLength(size);

        boolean Result = _buffer.SendPacket(OutPacket);

        if (!Result) throw new CAENRFIDException("@ Communication Error");

        // Matched on both header ID and command code. A null result means no matching reply came
        // and is reported as a communication error.
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)110);

        if ( InPacket == null)
            throw new CAENRFIDException("@ Communication Error");

    	try {
    		// The data AVP is read before the status is checked. If the AVP is absent, the parse
    		// error is thrown in place of the reader's status text.
    		Data = InPacket.getDataAVP((short)77,nbyte);
    	}   
    	catch (CAENRFIDException error) {
            // Only the text of the original exception is kept, and the cause is dropped.
            throw new CAENRFIDException(error.toString());
        }
		
        // Any status other than the exact string "Status_OK" becomes the exception message.
        String ErrorText = InPacket.getAVPStatus();
        if (ErrorText.equals("Status_OK"))
            return Data;
        else
            throw new CAENRFIDException(ErrorText);

     }
     
     /**
      * Sends twrite as the data AVP alongside nbyte. The two are passed as given, and this method
      * does not check that they agree.
      */
     protected void WriteTagData(String Source,CAENRFIDTag tag, short address, short nbyte, byte[] twrite) throws CAENRFIDException {
		short size = 10; 
                boolean except = false;

                CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket ();
                short headerID = OutPacket.AddHeader();
		size += OutPacket.AddCommand((short)111);
		size += OutPacket.AddStringAVP((short)251,Source);
		size += OutPacket.AddShortAVP((short)15,tag.GetLength());
		size += OutPacket.AddDataAVP((short)17, tag.GetId());
		size += OutPacket.AddShortAVP((short)78,address);
		size += OutPacket.AddShortAVP((short)80,nbyte);
                size += OutPacket.AddDataAVP((short)77, twrite);
		
		OutPacket.SetPacketLength(size); 
		
		boolean Result = _buffer.SendPacket(OutPacket);
		
                if (!Result) throw new CAENRFIDException("@ Communication Error");
                
                CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)111);

                if ( InPacket == null)
                    throw new CAENRFIDException("@ Communication Error");
		
        String ErrorText = InPacket.getAVPStatus();
        if (ErrorText.equals("Status_OK"))
            return;
        else
            throw new CAENRFIDException(ErrorText);
     }

    /**
     * Sends only an address and no data or length AVP.
     */
    protected void LockTag(String Source,CAENRFIDTag tag,short address) throws CAENRFIDException {
        short size = 10;
        boolean except = false;
            
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket ();
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short)112);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddShortAVP((short)15,tag.GetLength());
        size += OutPacket.AddDataAVP((short)17, tag.GetId());
        size += OutPacket.AddShortAVP((short)78,address);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)112);

        if ( InPacket == null)
            throw new CAENRFIDException("@ Communication Error");
        
        String ErrorText = InPacket.getAVPStatus();
        if (ErrorText.equals("Status_OK"))
            return;
        else
            throw new CAENRFIDException(ErrorText);
    }
    
    /**
     * Same as WriteTagData, plus a mask AVP that is sent before the byte count.
     */
    protected void BlockWriteTagData(String Source,CAENRFIDTag tag, short address, short mask, short nbyte, byte[] twrite) throws CAENRFIDException {
    	short size = 10;
        boolean except = false;
        
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket ();
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short)130);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddShortAVP((short)15,tag.GetLength());
        size += OutPacket.AddDataAVP((short)17, tag.GetId());
        size += OutPacket.AddShortAVP((short)78,address);
        // A mask of 0xff is sent as 0xf0. All other mask values pass through unchanged.
        if (mask == (short)0xff)
            mask = 0xf0;
        size += OutPacket.AddShortAVP((short)103,mask);
        size += OutPacket.AddShortAVP((short)80,nbyte);
        size += OutPacket.AddDataAVP((short)77, twrite);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)130);

        if ( InPacket == null)
            throw new CAENRFIDException("@ Communication Error");
		
        String ErrorText = InPacket.getAVPStatus();
        if (ErrorText.equals("Status_OK"))
            return;
        else
            throw new CAENRFIDException(ErrorText);
    }
    
    /**
     * passwd and the lock flag are both sent as short AVPs.
     */
    protected void ProgramID_EPC_C1G1(String Source,CAENRFIDTag tag,short passwd,boolean lock) throws CAENRFIDException {
        short size = 10;
        boolean except = false;
        
        short llock;
        
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket ();
        
        // The boolean goes on the wire as 1 or 0 in AVP 87.
        if (lock)
            llock = 1;
        else
            llock = 0;
        
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short)126);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddShortAVP((short)15,tag.GetLength());
        size += OutPacket.AddDataAVP((short)17, tag.GetId());
        size += OutPacket.AddShortAVP((short)94,passwd);
        size += OutPacket.AddShortAVP((short)87,llock);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)126);

        if ( InPacket == null)
            throw new CAENRFIDException("@ Communication Error");
	
        String ErrorText = InPacket.getAVPStatus();
        if (ErrorText.equals("Status_OK"))
            return;
        else
            throw new CAENRFIDException(ErrorText);
    }
    
    /**
     * Unlike the other tag commands, no tag-length AVP is sent, only the current ID and newID.
     */
    protected void ProgramID_EPC119(String Source,CAENRFIDTag tag,byte[] newID) throws CAENRFIDException {
        short size = 10;
        boolean except = false;
        
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket ();
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short)148);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddDataAVP((short)17, tag.GetId());
        size += OutPacket.AddDataAVP((short)77,newID);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)148);

        if ( InPacket == null)
            throw new CAENRFIDException("@ Communication Error");
	
        String ErrorText = InPacket.getAVPStatus();
        if (ErrorText.equals("Status_OK"))
            return;
        else
            throw new CAENRFIDException(ErrorText);
    }
    
    /**
     * Sends the tag ID with passwd. The reply is checked the same way as for the write commands.
     */
    protected void KillTag_EPC_C1G1(String Source,CAENRFIDTag tag, short passwd) throws CAENRFIDException {
    	short size = 10;
        boolean except = false;
           
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket ();
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short)127);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddShortAVP((short)15,tag.GetLength());
        size += OutPacket.AddDataAVP((short)17, tag.GetId());
        size += OutPacket.AddShortAVP((short)94,passwd);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)127);

        if ( InPacket == null)
            throw new CAENRFIDException("@ Communication Error");
	
        String ErrorText = InPacket.getAVPStatus();
        if (ErrorText.equals("Status_OK"))
            return;
        else
            throw new CAENRFIDException(ErrorText);
    }
    
    protected void AddReadPoint(String Source,String Antenna) throws CAENRFIDException {
        short size = 10;
        boolean except = false;
       
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket ();
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short)95);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddStringAVP((short)34,Antenna);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)95);

        if ( InPacket == null)
            throw new CAENRFIDException("@ Communication Error");
		
        String ErrorText = InPacket.getAVPStatus();
        if (ErrorText.equals("Status_OK"))
            return;
        else
            throw new CAENRFIDException(ErrorText);
    }
    
    protected void RemoveReadPoint(String Source,String Antenna) throws CAENRFIDException {
    	short size = 10;
        boolean except = false;
        
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket ();
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short)96);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddStringAVP((short)34,Antenna);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
	      
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)96);

        if ( InPacket == null)
            throw new CAENRFIDException("@ Communication Error");
		
        String ErrorText = InPacket.getAVPStatus();
        if (ErrorText.equals("Status_OK"))
            return;
        else
            throw new CAENRFIDException(ErrorText);
    }
    
    /**
     * Returns the short from AVP 87 of the reply. It is read before the status check, so a missing
     * AVP throws even on an error status.
     */
    protected short GetReadPointInSource(String Source,String Antenna) throws CAENRFIDException {
        short size = 10;
        boolean except = false;
        
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket ();
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short)120);
        
        // The antenna AVP comes before the source here, the reverse of AddReadPoint. Keep this
        // order if the request is rebuilt.
        size += OutPacket.AddStringAVP((short)34,Antenna);
        size += OutPacket.AddStringAVP((short)251,Source);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)120);

        if ( InPacket == null)
            throw new CAENRFIDException("@ Communication Error");
	
        short param;
        try {
            param = InPacket.getShortAVP((short)87);
        }
        catch (CAENRFIDException error) {
            throw new CAENRFIDException(error.toString());
        }
    	
        String ErrorText = InPacket.getAVPStatus();
        if (ErrorText.equals("Status_OK"))
            return param;
        else
            throw new CAENRFIDException(ErrorText);
    }
    
    /**
     * ParType and ParValue go as int AVPs 106 and 107. GetSourceConfiguration reads its result
     * back from AVP 107.
     */
    protected void SetSourceConfiguration(String Source,int ParType,int ParValue) throws CAENRFIDException {
    	short size = 10;
        boolean except = false;
            
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket ();
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short)138);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddIntAVP((short)106,ParType);
        size += OutPacket.AddIntAVP((short)107,ParValue);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, (short)138);

        if ( InPacket == null)
            throw new CAENRFIDException("@ Communication Error");
		
        String ErrorText = InPacket.getAVPStatus();
        if (ErrorText.equals("Status_OK"))
            return;
        else
            throw new CAENRFIDException(ErrorText);
    }
    
    /**
     * Returns the int in AVP 107 of the reply. A missing AVP throws before the status is looked
     * at.
     */
    protected int GetSourceConfiguration(String Source,int ParType) throws CAENRFIDException {
    	short size = 10;
        boolean except = false;
                
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket ();
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short)139);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddIntAVP((short)106,ParType);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, (short)139);

        if ( InPacket == null)
            throw new CAENRFIDException("@ Communication Error");
				
        int param;
        try {
            param = InPacket.getIntAVP((short)107);
        }
        catch (CAENRFIDException error) {
            throw new CAENRFIDException(error.toString());
        }
    	
        String ErrorText = InPacket.getAVPStatus();
        if (ErrorText.equals("Status_OK"))
            return param;
        else
            throw new CAENRFIDException(ErrorText);
    }

    /**
     * Channel and trigger go as string AVPs 30 and 32, and no source AVP is sent.
     */
    protected void AddNotifyTrigger(String Channel,String Trigger) throws CAENRFIDException {
    	short size = 10;
        boolean except = false;
                
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short)64);
        size += OutPacket.AddStringAVP((short)30,Channel);
        size += OutPacket.AddStringAVP((short)32,Trigger);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)64);

        if ( InPacket == null)
            throw new CAENRFIDException("@ Communication Error");
		
        String ErrorText = InPacket.getAVPStatus();
        if (ErrorText.equals("Status_OK"))
            return;
        else
            throw new CAENRFIDException(ErrorText);
    }
    
    protected void RemoveNotifyTrigger(String Channel,String Trigger) throws CAENRFIDException {
    	short size = 10;
        boolean except = false;

        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket ();
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short)66);
        size += OutPacket.AddStringAVP((short)30,Channel);
        size += OutPacket.AddStringAVP((short)32,Trigger);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)66);

        if ( InPacket == null)
            throw new CAENRFIDException("@ Communication Error");
				
        String ErrorText = InPacket.getAVPStatus();
        if (ErrorText.equals("Status_OK"))
            return;
        else
            throw new CAENRFIDException(ErrorText);
    }
    
    /**
     * The source AVP is added before the channel AVP. The remove and check commands use the same
     * order.
     */
    protected void AddSourceToChannel(String Channel,String Source) throws CAENRFIDException {
    	short size = 10;
        boolean except = false;

        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket ();
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short)93);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddStringAVP((short)30,Channel);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        if ( !Result)
            throw new CAENRFIDException("@ Communication Error");
        
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)93);

        if ( InPacket == null)
            throw new CAENRFIDException("@ Communication Error");
		
        String ErrorText = InPacket.getAVPStatus();
        if (ErrorText.equals("Status_OK"))
            return;
        else
            throw new CAENRFIDException(ErrorText);
    }
    
    protected void RemoveSourceFromChannel(String Channel,String Source) throws CAENRFIDException {
    	short size = 10;
        boolean except = false;
                
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket ();
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short)94);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddStringAVP((short)30,Channel);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)94);

        if ( InPacket == null)
            throw new CAENRFIDException("@ Communication Error");
		
        String ErrorText = InPacket.getAVPStatus();
        if (ErrorText.equals("Status_OK"))
            return;
        else
            throw new CAENRFIDException(ErrorText);
    }

    /**
     * Read triggers are bound to a source with AVP 251, while notify triggers are bound to a
     * channel with AVP 30.
     */
    protected void AddReadTrigger(String Source,String Trigger) throws CAENRFIDException {
    	short size = 10;
        boolean except = false;
               
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket ();
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short)63);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddStringAVP((short)32,Trigger);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, (short)63);

        if ( InPacket == null)
            throw new CAENRFIDException("@ Communication Error");
		
        String ErrorText = InPacket.getAVPStatus();
        if (ErrorText.equals("Status_OK"))
            return;
        else
            throw new CAENRFIDException(ErrorText);
    }
    
    protected void RemoveReadTrigger(String Source,String Trigger) throws CAENRFIDException {
    	short size = 10;
        boolean except = false;
               
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket ();
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short)65);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddStringAVP((short)32,Trigger);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, (short)65);

        if ( InPacket == null)
            throw new CAENRFIDException("@ Communication Error");
		
        String ErrorText = InPacket.getAVPStatus();
        if (ErrorText.equals("Status_OK"))
            return;
        else
            throw new CAENRFIDException(ErrorText);
    }
    
    /**
     * Returns the short from AVP 87 of the reply. The parse happens before the status check, as in
     * GetReadPointInSource.
     */
    protected short CheckSourceInChannel(String Channel,String Source) throws CAENRFIDException {
    	short size = 10;
        boolean except = false;
                
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket ();
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short)119);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddStringAVP((short)30,Channel);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,(short)119);

        if ( InPacket == null)
            throw new CAENRFIDException("@ Communication Error");
		
        short param;
        try {
            param = InPacket.getShortAVP((short)87);
        }
        catch (CAENRFIDException error) {
            throw new CAENRFIDException(error.toString());
        }
    	
        String ErrorText = InPacket.getAVPStatus();
        if (ErrorText.equals("Status_OK"))
            return param;
        else
            throw new CAENRFIDException(ErrorText);
	}
              
}
