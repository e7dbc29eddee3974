package com.valrinor.RFIDLibrary;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.event.EventListenerList;

public final class CAENRFIDReader
{
    private IOBuffer _buffer;
    /**
     * Each background start replaces this reference.
     */
    private Thread ThreadInventoryListener;
    /**
     * This lock guards InventoryInProgress, which records that a background inventory was started.
     */
    private final Object InventoryMutex = new Object();
    private boolean InventoryInProgress = false;    

    /**
     * This pairs a tag with a result bit. In GetBufferedData a true result marks the end of the
     * buffered stream, and its tag is discarded.
     */
    private class FramedInfo
    {
        private CAENRFIDTag Tag;
        private boolean rescod;

        public FramedInfo(CAENRFIDTag tag, boolean res)
        {
            Tag = tag;
            rescod = res;
        }

        public CAENRFIDTag getTag()
        {
            return Tag;
        }

        public boolean getResult()
        {
            return rescod;
        }
    }

    /**
     * Returns the information about buffered tags
     *
     * @param Source a <code>String</code> that contains the Logical Source Name
     * @return a <code>CAENRFIDTag[]</code> array that contains the list of tags buffered
     * @exception CAENRFIDException
     */
    protected CAENRFIDTag[] GetBufferedData(String Source) throws CAENRFIDException
    {
        short ParameterCode = 0xB0;
        short size = 10;
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        ArrayList tags = new ArrayList();
        CAENRFIDTag[] TagDetected = null;
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short) ParameterCode);
        // The length is set last, once every AVP has been counted into size.
        OutPacket.SetPacketLength(size);

        boolean Result = _buffer.SendPacket(OutPacket);
        if (Result == false)
        {
            throw new CAENRFIDException("@ Communication Error");
        }

        // The reply is matched on this request's header id and command code. A missing reply is
        // treated the same as a failed send.
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, ParameterCode);
        if (InPacket == null)
        {
            throw new CAENRFIDException("@ Communication Error");
        }

        // Read framed tags until the end marker arrives

        boolean endoftag = false;
        // The loop ends only when getFramedTag returns a result of true, and the tag that comes
        // with that marker is not kept. An immediate marker therefore gives an empty array, not
        // null.
        while (!endoftag)
        {
            // Source is only used to label the entries read back; it is not sent in the request.
            FramedInfo finfo = _buffer.getFramedTag (GetSource(Source),false,false,false,false,false,false,false,InventorySubCommand.buildNoneSubCommand());
            if (finfo.getResult())
            {
                endoftag = true;
            }
            else
            {
                tags.add (finfo.getTag());
            }
        }

        TagDetected = new CAENRFIDTag[tags.size()];
        tags.toArray(TagDetected);

        return TagDetected;
    }

    /**
     * Returns the information about buffered tags
     *
     * @param Source a <code>String</code> that contains the Logical Source Name
     * @exception CAENRFIDException
     */
    protected CAENRFIDTag[] GetBufferedData(String Source,int address,int length) throws CAENRFIDException
    {
        short ParameterCode = 0xB0;
        short size = 10;
        CAENRFIDTag[] TagDetected = null;
        ArrayList tags = new ArrayList();
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short) ParameterCode);
        // The address and length of the buffered range go out as two int AVPs, address first.
        size += OutPacket.AddIntAVP((short)0x82,address);
        size += OutPacket.AddIntAVP((short)0x81,length);
        OutPacket.SetPacketLength(size);

        boolean Result = _buffer.SendPacket(OutPacket);
        if (Result == false)
        {
            throw new CAENRFIDException("@ Communication Error");
        }

        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, ParameterCode);
        if (InPacket == null)
        {
            throw new CAENRFIDException("@ Communication Error");
        }

        // Read framed tags until the end marker arrives

        boolean endoftag = false;
        while (!endoftag)
        {
            FramedInfo finfo = _buffer.getFramedTag (GetSource(Source),false,false,false,false,false,false,false,InventorySubCommand.buildNoneSubCommand());
            if (finfo.getResult())
            {
                endoftag = true;
            }
            else
            {
                tags.add (finfo.getTag());
            }
        }

        TagDetected = new CAENRFIDTag[tags.size()];
        tags.toArray(TagDetected);

        return TagDetected;
    }

    /**
     * Returns the number of buffered tags
     *
     * @param Source a <code>String</code> that contains the Logical Source Name
     * @exception CAENRFIDException
     */
    protected int GetBufferSize(String Source) throws CAENRFIDException
    {
        // Source is neither sent nor read.
        short ParameterCode = 0xB7;
        int err;

        short size = 10;
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short)ParameterCode);
        OutPacket.SetPacketLength(size);

        boolean Result = _buffer.SendPacket(OutPacket);
        if (Result == false)
        {
            throw new CAENRFIDException("@ Communication Error");
        }

        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, ParameterCode);
        if (InPacket == null)
        {
            throw new CAENRFIDException("@ Communication Error");
        }

        try
        {
            // The count comes back in int AVP 129. A missing or bad AVP is rethrown as a new
            // CAENRFIDException that carries only the text of the first one.
            err = InPacket.getIntAVP((short) 129);
        }
        catch (CAENRFIDException ex)
        {
            throw new CAENRFIDException(ex.toString());
        }

        return err;
    }

    /**
     * Clear Tag of the Buffer
     *
     * @param Source a <code>String</code> that contains the Logical Source Name
     * @exception CAENRFIDException
     */
    protected void ClearBuffer(String Source) throws CAENRFIDException
    {
        short ParameterCode = 0xB8;
        
        short size = 10;
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short) ParameterCode);
        OutPacket.SetPacketLength(size);

        boolean Result = _buffer.SendPacket(OutPacket);
        if (Result == false)
        {
            throw new CAENRFIDException("@ Communication Error");
        }

        // Only the presence of a reply is checked; its content is not examined.
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, ParameterCode);
        if (InPacket == null)
        {
            throw new CAENRFIDException("@ Communication Error");
        }

    }

    /**
     * This method allows to detect tag on specified Source.
     * @param Source a <code>String</code> containing the specified Source
     * @return a <code>CAENRFIDTag[]</code> array that contains the IDs
     * @exception CAENRFIDException
     */
    protected CAENRFIDTag[] Inventory(String Source) throws CAENRFIDException
    {
        short size = 10;
        byte ParameterCode = (byte) 0x12;
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        CAENRFIDTag[] TagDetected = null;

        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand((short) ParameterCode);
        size += OutPacket.AddStringAVP((short) 0xFB, Source);
	OutPacket.SetPacketLength(size);

	//Send Packet to the Reader
	boolean Result = _buffer.SendPacket(OutPacket);

	if (Result == false)
	{
            throw new CAENRFIDException("@ Communication Error");
	}

	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, ParameterCode);
	if (InPacket == null)
	{
            throw new CAENRFIDException("@ Communication Error");
	}

        try
        {
            // Tags are parsed against the object from GetSource, not the raw name.
            ArrayList tags = InPacket.getTagsAVP(GetSource(Source));
            int n = tags.size();
            // When the reply holds no tags, the method returns null rather than an empty array, so
            // callers must check for null.
            if (n > 0)
            {
                TagDetected = new CAENRFIDTag[n];
                for (int i=0; i<n; i++)
                {
                    // Taking element 0 each time keeps the reply order and leaves the list empty.
                    TagDetected[i] = (CAENRFIDTag)tags.remove(0);
                }
            }
        }
        catch (CAENRFIDException error)
        {
            throw new CAENRFIDException(error.toString());
        }

        return TagDetected;

    }

    /**
     * This method allows to detect tag on specified Source.
     * @param Source a <code>String</code> containing the specified Source
     * @return a <code>CAENRFIDTag[]</code> representing the tags detected
     * @exception CAENRFIDException
     */
    protected CAENRFIDTag[] InventoryTag(String Source) throws CAENRFIDException
    {
        return InventoryTag(Source, InventorySubCommand.buildNoneSubCommand());
    }
    protected CAENRFIDTag[] InventoryTag(String Source, InventorySubCommand inventorySubCommand) throws CAENRFIDException
    {
        short size = 10;
        byte ParameterCode = (byte)0x13;
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        CAENRFIDTag[] TagDetected = null;
        short headerID = OutPacket.AddHeader();
        // Each Add call returns the bytes it wrote, and the sum starts from 10. The explicit short
        // casts are needed because short addition yields int, and a total past 32767 would wrap
        // negative.
        size = (short)(size + OutPacket.AddCommand((short) ParameterCode));
        size = (short)(size + OutPacket.AddStringAVP((short) 0xFB, Source));
        // With the NONE sub-command the packet is the plain inventory. Otherwise the sub-command
        // AVPs follow the source in the order written here.
        if (inventorySubCommand.getCommandType() != InventorySubCommand.SubCommandType.NONE)  {
            size = (short)(size + OutPacket.AddShortAVP((short) 0x67, (short) 1));
            size = (short)(size + OutPacket.AddDataAVP((short)0x79, new byte[] {((byte)inventorySubCommand.getCommandType().getCommand())}));
            size = (short)(size + OutPacket.AddShortAVP((short) 0x71, (short)inventorySubCommand.getMemoryBank().getBankNum()));
            size = (short)(size + OutPacket.AddShortAVP((short) 0x4E, (short)inventorySubCommand.getMemoryBankStartAddress()));
            // This is the byte count for the sub-command. A G2READ asks for the word count times
            // two, so 4 words become 8 bytes; any other type sends the length of the data to
            // write.
            size = (short)(size + OutPacket.AddShortAVP((short) 0x50, (short)((inventorySubCommand.getCommandType() == InventorySubCommand.SubCommandType.G2READ ? (inventorySubCommand.getWordsToRead()*2) : inventorySubCommand.getWordToWrite().length)))); // BytesToReadWrite
            if(inventorySubCommand.getCommandType() == InventorySubCommand.SubCommandType.G2WRITE ) {
                // Only a G2WRITE carries the data itself.
                size = (short)(size + OutPacket.AddDataAVP((short)0x4D, inventorySubCommand.getWordToWrite()));
            }
            // A zero password is treated as none, and its AVP is left out.
            if(inventorySubCommand.getAccessPassword()!=0){
                size = (short)(size + OutPacket.AddIntAVP((short)0x73, inventorySubCommand.getAccessPassword()));
            }
        }
        OutPacket.SetPacketLength(size);

	//Send Packet to the Reader
	boolean Result = _buffer.SendPacket(OutPacket);

	if (Result == false)
	{
            throw new CAENRFIDException("@ Communication Error");
	}

	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, ParameterCode);
	if (InPacket == null)
	{
            throw new CAENRFIDException("@ Communication Error");
	}

        try
        {
            // This overload sends no flag and parses plain IDs only, so no RSSI, TID or other
            // extra fields are expected.
            ArrayList tags = InPacket.getIDsAVP(GetSource(Source));
            int n = tags.size();
            if (n > 0)
            {
                TagDetected = new CAENRFIDTag[n];
                for (int i=0; i<n; i++)
                {
                    TagDetected[i] = (CAENRFIDTag)tags.remove(0);
                }
            }
        }
        catch (CAENRFIDException error)
        {
            throw new CAENRFIDException(error.toString());
        }

        return TagDetected;

    }
    
         /**
     * This method allows to detect tag on specified Source.
     * @param Source a <code>String</code> containing the specified Source
     * @param Mask a <code>byte[]</code> containing the mask to match (Is possible specified NULL for no Mask)
     * @param MaskLength a <code>short</code> that indicates how many bits of the specified mask must match, starting at position. Should be zero if we want to read all the tags.
     * @param position a <code>short</code> that indicates the bit address of the specified mask
     * @param flag a <code>short</code> containing the inventory flags
     * @return a <code>CAENRFIDTag[]</code> representing the tag detect
     * @exception CAENRFIDException
     */
    protected CAENRFIDTag[] InventoryTag(String Source,byte[] Mask, short MaskLength, short position, short flag) throws CAENRFIDException
    {
        return InventoryTag(Source, Mask, MaskLength, position, flag, InventorySubCommand.buildNoneSubCommand());
    }
     protected CAENRFIDTag[] InventoryTag(String Source,byte[] Mask, short MaskLength, short position, short flag, InventorySubCommand inventorySubCommand) throws CAENRFIDException
    {
        short size = 10;
        byte ParameterCode = (byte)0x13;
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        CAENRFIDTag[] TagDetected = null;
        // These flag bits become parse options: 0x1 RSSI, 0x8 compact, 0x10 TID, 0x40 XPC, 0x100
        // PC, 0x2000 phase and 0x4000 frequency.
        boolean rssi = ((flag & 1)==1);
        boolean compact = ((flag & 8)==8);
        boolean TID  = ((flag & 0x10)==0x10);
        boolean XPC  = ((flag & 0x40)==0x40);
        boolean PC  = ((flag & 0x100)==0x100);
        boolean PHASE  = ((flag & 0x2000)==0x2000);
        boolean FREQUENCY  = ((flag & 0x4000)==0x4000);

        // Only the bits in 0xF159 go to the reader, so the framed (0x2), continuous (0x4) and
        // event-trigger (0x20) bits are always dropped here. For example, a flag of 0x0027 is sent
        // as 0x0001. The parse options above were read before this mask, and all of their bits lie
        // inside it, so what the reader sends and what the parser expects stay in step.
        flag = (short) ((int)flag & 0xF159);
        short headerID = OutPacket.AddHeader();
        size = (short)(size + OutPacket.AddCommand((short) ParameterCode));
        size = (short)(size + OutPacket.AddStringAVP((short) 0xFB, Source));
        size = (short)(size + OutPacket.AddShortAVP((short) 0x50, MaskLength));
        size = (short)(size + OutPacket.AddDataAVP((short) 0x11, Mask));
        size = (short)(size + OutPacket.AddShortAVP((short) 0x4E, position));
        size = (short)(size + OutPacket.AddShortAVP((short) 0x67, flag));
        if (inventorySubCommand.getCommandType() != InventorySubCommand.SubCommandType.NONE)  {
            size = (short)(size + OutPacket.AddShortAVP((short) 0x67, (short) 1));
            size = (short)(size + OutPacket.AddDataAVP((short)0x79, new byte[] {((byte)inventorySubCommand.getCommandType().getCommand())}));
            size = (short)(size + OutPacket.AddShortAVP((short) 0x71, (short)inventorySubCommand.getMemoryBank().getBankNum()));
            size = (short)(size + OutPacket.AddShortAVP((short) 0x4E, (short)inventorySubCommand.getMemoryBankStartAddress()));
            size = (short)(size + OutPacket.AddShortAVP((short) 0x50, (short)((inventorySubCommand.getCommandType() == InventorySubCommand.SubCommandType.G2READ ? (inventorySubCommand.getWordsToRead()*2) : inventorySubCommand.getWordToWrite().length)))); // BytesToReadWrite
            if(inventorySubCommand.getCommandType() == InventorySubCommand.SubCommandType.G2WRITE ) {
                size = (short)(size + OutPacket.AddDataAVP((short)0x4D, inventorySubCommand.getWordToWrite()));
            }
            if(inventorySubCommand.getAccessPassword()!=0){
                size = (short)(size + OutPacket.AddIntAVP((short)0x73, inventorySubCommand.getAccessPassword()));
            }
        }
        OutPacket.SetPacketLength(size);

	//Send Packet to the Reader
	boolean Result = _buffer.SendPacket(OutPacket);

	if (Result == false)
	{
            throw new CAENRFIDException("@ Communication Error");
	}

	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, ParameterCode);
	if (InPacket == null)
	{
            throw new CAENRFIDException("@ Communication Error");
	}

        try
        {
            ArrayList tags = InPacket.getIDsAVPNew(GetSource(Source),compact,rssi,TID,XPC,PC,PHASE,FREQUENCY);
            int n = tags.size();
            if (n > 0)
            {
                TagDetected = new CAENRFIDTag[n];
                for (int i=0; i<n; i++)
                {
                    TagDetected[i] = (CAENRFIDTag)tags.remove(0);
                }
            }
        }
        catch (CAENRFIDException error)
        {
            throw new CAENRFIDException(error.toString());
        }

        return TagDetected;

    }

   /**
     * This method allows to detect tag on specified Source.
     * @param Source a <code>String</code> containing the specified Source
     * @param bank a <code>short</code> that indicate the bank to address for performing inventory on bank type
     * @param Mask a <code>byte[]</code> indicating the bit pattern prefix  where we want to start the inventory (Is possible specified NULL for no Mask)
     * @param MaskLength a <code>short</code> that indicates how many bits of the specified mask match to the pattern, starting at Position address. The length must be specified in bits. Should be zero if we want to match all tag.
     * @param Position a <code>short</code> that indicates the bit address of the start mask
     * @param flag a <code>short</code> that indicates instruction flag property
     * @return a <code>CAENRFIDTag[]</code> representing the tag detect
     * @exception CAENRFIDException
     */
    protected CAENRFIDTag[] InventoryTag(String Source, short bank, byte[] Mask, short MaskLength, short Position, short flag) throws CAENRFIDException 
   {
       return InventoryTag(Source,bank,Mask,MaskLength,Position,flag,InventorySubCommand.buildNoneSubCommand());
   }
    protected CAENRFIDTag[] InventoryTag(String Source, short bank, byte[] Mask, short MaskLength, short Position, short flag,InventorySubCommand inventorySubCommand) throws CAENRFIDException        
    {  
        short size = 10;
        byte ParameterCode = (byte)0x13;
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        CAENRFIDTag[] TagDetected = null;
        boolean rssi = ((flag & 1)==1);
        boolean compact = ((flag & 8)==8);
        boolean TID  = ((flag & 0x10)==0x10);
        boolean XPC  = ((flag & 0x40)==0x40);
        boolean PC  = ((flag & 0x100)==0x100);
        boolean PHASE  = ((flag & 0x2000)==0x2000);
        boolean FREQUENCY  = ((flag & 0x4000)==0x4000);
   
        // This is the same mask as in the overload without a bank, so the call always ends with
        // one reply. For example, 0x4009 is sent unchanged and 0x400F becomes 0x4009.
        flag = (short) ((int)flag & 0xF159); 
        short headerID = OutPacket.AddHeader();
        size = (short)(size + OutPacket.AddCommand((short) ParameterCode));
        size = (short)(size + OutPacket.AddStringAVP((short) 0xFB, Source));
        size = (short)(size + OutPacket.AddShortAVP((short) 0x71, bank));
        size = (short)(size + OutPacket.AddShortAVP((short) 0x50, MaskLength));
        size = (short)(size + OutPacket.AddDataAVP((short) 0x11, Mask));        
        size = (short)(size + OutPacket.AddShortAVP((short) 0x4E, Position));          
        size = (short)(size + OutPacket.AddShortAVP((short) 0x67, flag));
         if (inventorySubCommand.getCommandType() != InventorySubCommand.SubCommandType.NONE)  {
            size = (short)(size + OutPacket.AddShortAVP((short) 0x67, (short) 1));
            size = (short)(size + OutPacket.AddDataAVP((short)0x79, new byte[] {((byte)inventorySubCommand.getCommandType().getCommand())}));
            size = (short)(size + OutPacket.AddShortAVP((short) 0x71, (short)inventorySubCommand.getMemoryBank().getBankNum()));
            size = (short)(size + OutPacket.AddShortAVP((short) 0x4E, (short)inventorySubCommand.getMemoryBankStartAddress()));             
            size = (short)(size + OutPacket.AddShortAVP((short) 0x50, (short)((inventorySubCommand.getCommandType() == InventorySubCommand.SubCommandType.G2READ ? (inventorySubCommand.getWordsToRead()*2) : inventorySubCommand.getWordToWrite().length)))); // BytesToReadWrite
            if(inventorySubCommand.getCommandType() == InventorySubCommand.SubCommandType.G2WRITE ) {
                size = (short)(size + OutPacket.AddDataAVP((short)0x4D, inventorySubCommand.getWordToWrite()));
            }
            if(inventorySubCommand.getAccessPassword()!=0){
                size = (short)(size + OutPacket.AddIntAVP((short)0x73, inventorySubCommand.getAccessPassword()));
            }

        }
        
        OutPacket.SetPacketLength(size);

	//Send Packet to the Reader
	boolean Result = _buffer.SendPacket(OutPacket);

	if (Result == false)
	{
            throw new CAENRFIDException("@ Communication Error");
	}

	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, ParameterCode);
	if (InPacket == null)
	{
            throw new CAENRFIDException("@ Communication Error");
	}

        try
        {
           
            ArrayList tags = InPacket.getIDsAVPNew(GetSource(Source),compact,rssi,TID,XPC,PC,PHASE,FREQUENCY);
            int n = tags.size();
            if (n > 0)
            {
                TagDetected = new CAENRFIDTag[n];
                for (int i=0; i<n; i++)
                {
                    TagDetected[i] = (CAENRFIDTag)tags.remove(0);
                }
            }
        }
        catch (CAENRFIDException error)
        {
            throw new CAENRFIDException(error.toString());
        }

        return TagDetected;

    }
    /**
     * This method starts tag polling on specified Source via Event.
     * @param Source a <code>String</code> containing the specified Source
     * @param Mask a <code>byte[]</code> containing the mask to match (Is possible specified NULL for no Mask)
     * @param MaskLength a <code>short</code> that indicates how many bits of the specified mask must match, starting at position. Should be zero if we want to read all the tags.
     * @param position a <code>short</code> that indicates the bit address of the specified mask
     * @param flag a <code>short</code> containing the inventory flags
     * @return a <code>boolean</code>
     * @exception CAENRFIDException
     */
    protected boolean EventInventoryTag(String Source, byte[] Mask, short MaskLength, short position, short flag) throws CAENRFIDException
    {
        return EventInventoryTag(Source, Mask, MaskLength, position, flag, InventorySubCommand.buildNoneSubCommand());
    };
    protected boolean EventInventoryTag(String Source, byte[] Mask, short MaskLength, short position, short flag, InventorySubCommand inventorySubCommand) throws CAENRFIDException
    {
        // The busy check only refuses a new start. The flag it reads is set true only on the
        // background path below, never on the single-reply path.
        synchronized (InventoryMutex)
        {
            if (InventoryInProgress)
            {
                return false;
            }
        }

        short size = 10;
        CAENRFIDNotify Notify;
        int n;
        ArrayList NData = new ArrayList();
        ArrayList tags;
        CAENRFIDEvent evt;
        short maskLen = MaskLength;
        byte ParameterCode = (byte)0x13;
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        short headerID = OutPacket.AddHeader();
        // Besides the parse options, 0x2 framed, 0x4 continuous and 0x20 event trigger decide
        // below whether the reply is handled here or by a listener thread.
        boolean rssi = ((flag & 1)==1);
        boolean framed = ((flag & 2)==2);
        boolean continuous  = ((flag & 4)==4);
        boolean compact = ((flag & 8)==8);
        boolean TID  = ((flag & 0x10)==0x10);
        boolean EventTrigger  = ((flag & 0x20)==0x20);
        boolean XPC  = ((flag & 0x40)==0x40);
        boolean PC  = ((flag & 0x100)==0x100);
        boolean PHASE  = ((flag & 0x2000)==0x2000);
        boolean FREQUENCY  = ((flag & 0x4000)==0x4000);
        boolean KEEPALIVE  = ((flag & 0x1000)==0x1000);
        // The option rules are checked before anything is sent: compact and continuous each need
        // framed, and the event trigger needs both continuous and framed. A rejected combination
        // returns false. For example, 0x06 and 0x26 pass, while 0x04 and 0x22 fail.
        if (compact && !framed)
        {
            return false;
        }
        if (continuous && !framed)
        {
            return false;
        }
        if (EventTrigger && (!continuous || !framed))
        {
            return false;
        }
        // The header id is handed to the buffer before the command is sent. This happens only
        // after the option checks pass, so a rejected call leaves it unchanged.
        _buffer.SetInventoryPID (headerID);
        size = (short)(size + OutPacket.AddCommand((short) ParameterCode));
        size = (short)(size + OutPacket.AddStringAVP((short) 0xFB, Source));
        size = (short)(size + OutPacket.AddShortAVP((short) 0x50, MaskLength));
        size = (short)(size + OutPacket.AddDataAVP((short) 0x11, Mask));
        size = (short)(size + OutPacket.AddShortAVP((short) 0x4E, position));
        // Unlike the synchronous overloads, the flag goes out unmasked. The framed and continuous
        // bits reach the reader and decide whether the reply is handled here or by a listener
        // thread.
        size = (short)(size + OutPacket.AddShortAVP((short) 0x67, flag));
        if (inventorySubCommand.getCommandType() != InventorySubCommand.SubCommandType.NONE)  {
            size = (short)(size + OutPacket.AddShortAVP((short) 0x67, (short) 1));
            size = (short)(size + OutPacket.AddDataAVP((short)0x79, new byte[] {((byte)inventorySubCommand.getCommandType().getCommand())}));
            size = (short)(size + OutPacket.AddShortAVP((short) 0x71, (short)inventorySubCommand.getMemoryBank().getBankNum()));
            size = (short)(size + OutPacket.AddShortAVP((short) 0x4E, (short)inventorySubCommand.getMemoryBankStartAddress()));
            size = (short)(size + OutPacket.AddShortAVP((short) 0x50, (short)((inventorySubCommand.getCommandType() == InventorySubCommand.SubCommandType.G2READ ? (inventorySubCommand.getWordsToRead()*2) : inventorySubCommand.getWordToWrite().length)))); // BytesToReadWrite
            if(inventorySubCommand.getCommandType() == InventorySubCommand.SubCommandType.G2WRITE ) {
                size = (short)(size + OutPacket.AddDataAVP((short)0x4D, inventorySubCommand.getWordToWrite()));
            }
            if(inventorySubCommand.getAccessPassword()!=0){
                size = (short)(size + OutPacket.AddIntAVP((short)0x73, inventorySubCommand.getAccessPassword()));
            }
        }
        OutPacket.SetPacketLength(size);

	//Send Packet to the Reader
	boolean Result = _buffer.SendPacket(OutPacket);

	if (Result == false)
	{
            throw new CAENRFIDException("@ Communication Error");
	}

	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, ParameterCode);
	if (InPacket == null)
	{
            throw new CAENRFIDException("@ Communication Error");
	}
        // With neither bit set, the one reply is parsed here and listeners are called on this
        // thread before the method returns.
        if (!continuous && !framed)
        {
            // Neither continuous nor framed: notify the listeners once
            try
            {
                tags = InPacket.getIDsAVPNew(GetSource(Source),compact,rssi,TID,XPC,PC,PHASE,FREQUENCY);
                n = tags.size();
                if (n > 0)
                {
                    for (int i=0; i<n; i++)
                    {
                        CAENRFIDTag TheTag = (CAENRFIDTag)tags.remove(0);
                        // Every tag is reported as an EPC Class 1 Gen 2 glimpse. Its time stamp is
                        // the local time at parsing, not a time from the reader.
                        Notify = new CAENRFIDNotify(TheTag.GetId(), Source, TheTag.GetLength(), CAENRFIDProtocol.CAENRFID_EPC_C1G2, CAENRFIDTagEventType.TAG_GLIMPSED, Calendar.getInstance().getTime(), TheTag.GetRSSI(), TheTag.GetTID(), TheTag.GetReadPoint());
                        NData.add(Notify);
                    }

                }
                // An empty inventory yields a null event, which fireCAENRFIDEvent drops. Listeners
                // then hear nothing, yet the method still returns true.
                if (NData.isEmpty())
                {
                    evt = null;
                }
                else
                {
                    evt = new CAENRFIDEvent(NData);
                }
                fireCAENRFIDEvent(evt);
                NData.clear();
            }
            catch (CAENRFIDException error)
            {
                throw new CAENRFIDException(error.toString());
            }
            return true;
        }
        else
        {
            // Continuous or framed: tags are collected by a background listener
            ThreadInventoryListener = new Thread (new InventoryListener (this, GetSource(Source), headerID, framed, rssi, TID, compact, XPC, PC, PHASE, FREQUENCY, inventorySubCommand));
            ThreadInventoryListener.setName("ThreadInventoryListener");
            ThreadInventoryListener.start();
            // The flag is raised after the listener thread has started. While it stays true, every
            // later call returns false at the top.
            synchronized (InventoryMutex)
            {
                InventoryInProgress = true;
            }
            return true;
        }
    }

    protected EventListenerList listenerList = new EventListenerList();

    public void addCAENRFIDEventListener (CAENRFIDEventListener listener)
    {
        // EventListenerList ignores a null listener. Adding the same listener twice makes it
        // called twice per event.
        listenerList.add(CAENRFIDEventListener.class, listener);
    }

    public void removeCAENRFIDEventListener (CAENRFIDEventListener listener)
    {
        listenerList.remove(CAENRFIDEventListener.class, listener);
    }

    /**
     * This runs on the calling thread, and a null event is dropped before any listener is touched.
     */
    private void fireCAENRFIDEvent(CAENRFIDEvent evt)
    {
        if (evt == null)
        {
            return;
        }

        Object[] listeners = listenerList.getListenerList();
        // The array holds class and listener in pairs, hence the step of two. Listeners added or
        // removed while this loop runs do not change this pass.
        for (int i = 0; i < listeners.length; i = i+2)
        {
            if (listeners[i] == CAENRFIDEventListener.class)
            {
                // An exception from one listener is printed, and the remaining listeners are still
                // called.
                try
                {
                    ((CAENRFIDEventListener)listeners[i+1]).CAENRFIDTagNotify(evt);
                }
                catch (Exception err)
                {
                    err.printStackTrace();
                }
            }
        }
    }
    
}
