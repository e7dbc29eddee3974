package com.valrinor.RFIDLibrary;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

public final class CAENRFIDReader
{
    /**
     * Reply parser over a ByteBuffer. Every AVP is 2 leading bytes (written as 0 by
     * CAENRFIDOutPacket), a 2-byte length that includes the 6-byte header, a 2-byte type and then
     * the value. Readers advance the position past each AVP they consume.
     */
    private class CAENRFIDInPacket
    {
        private java.nio.ByteBuffer IBuffer;

        // Reads a status AVP and maps its code to a message; "Status_OK" on success
        private String getAVPStatus()
        {
            short currentType, status;
            String Status;
            int pos = this.IBuffer.position();

            // Status AVP layout: 2 leading bytes, a length that is read and ignored, a type that
            // must be 2, then the status code, 8 bytes in all. Errors come back as "@ ..."
            // strings, not exceptions, and the position is not restored, so a failed read can
            // leave it partway into the AVP.
            try { this.IBuffer.position(pos+2); }
                catch (IllegalArgumentException err) { return("@ AVP_ERROR"); };

            try { this.IBuffer.getShort(); }
                catch (BufferUnderflowException error) { return("@ AVP_ERROR"); };

            try { currentType = this.IBuffer.getShort(); }
                catch (BufferUnderflowException error) { return("@ AVP_ERROR"); };

            if (currentType!=2) Status = "@ Internal Error!";
            else
            {
                try { status = this.IBuffer.getShort(); }
                    catch (BufferUnderflowException error) { return("@ AVP_ERROR"); };

                switch (status)
                {
                    case 0: Status = "Status_OK"; break;
                    case 100: Status = "@ Channel Name exist"; break;
                    case 101: Status = "@ Channel address already in use"; break;
                    case 102: Status = "@ Unknown Error"; break;
                    case 103: Status = "@ Bad Channel"; break;
                    case 104: Status = "@ Invalid Source Name"; break;
                    case 105: Status = "@ Invalid Channel Name"; break;
                    case 106: Status = "@ To many Channels"; break;
                    case 107: Status = "@ To many Sources"; break;
                    case 109: Status = "@ Source not in Channel"; break;
                    case 110: Status = "@ Bad timer value"; break;
                    case 111: Status = "@ Trigger name exist"; break;
                    case 112: Status = "@ To manu Triggers"; break;
                    case 113: Status = "@ Bad Trigger"; break;
                    case 114: Status = "@ Bad Address"; break;
                    case 115: Status = "@ Invalid Protocol"; break;
                    case 116: Status = "@ Bad Port Address"; break;
                    case 117: Status = "@ Can't connect to server"; break;
                    case 118: Status = "@ Invalid Trigger Name"; break;
                    case 119: Status = "@ Invalid Time"; break;
                    case 120: Status = "@ Source not found"; break;
                    case 121: Status = "@ Trigger not found"; break;
                    case 122: Status = "@ Channel not found"; break;
                    case 123: Status = "@ Bad ReadPoint"; break;
                    case 124: Status = "@ Channel busy"; break;
                    case 125: Status = "@ Trigger busy"; break;
                    case 126: Status = "@ Internal Filesystem error"; break;
                    case 127: Status = "@ Invalid Command"; break;
                    case 128: Status = "@ Bad Parameter's value"; break;
                    case 129: Status = "@ Notify Server not ready"; break;
                    case 183: Status = "@ Power value out of range"; break;
                    case 200: Status = "@ Invalid parameter"; break;
                    case 201: Status = "@ Logical Source disabled"; break;
                    case 202: Status = "@ Tag not present"; break;
                    case 203: Status = "@ Error writing in Tag"; break;
                    case 204: Status = "@ Error in reading Tag"; break;
                    case 205: Status = "@ Bad Tag's address"; break;
                    case 206: Status = "@ Invalid function"; break;
                    case 207: Status = "@ Select/Unselect error"; break;
                    case 209: Status = "@ Tag Locked"; break;
                    case 210: Status = "@ Unsupported"; break;
                    case 211: Status = "@ Power Error"; break;
                    case 212: Status = "@ Non Specific Error"; break;
                    case 213: Status = "@ Kill Tag Error"; break;
                    case 214: Status = "@ Channels Fulls"; break;
                    default: Status = "@ Generic Error"; break;
                }
            }
            return(Status);
        }

        /**
         * Parses one unframed inventory reply into tags for LSource. The result is true only when
         * a closing status AVP reads Status_OK.
         */
        protected NotFramedInfo getNotFramedTags(CAENRFIDLogicalSource LSource, boolean rssi, boolean tid) throws CAENRFIDException
        {
            int pos = 0;
            int status = 0;
            String err = "@ Communication Error";
            String Antenna = new String("");
            String Source = null;
            Date TagDate = null;
            short TagType, TagLenght=12, m_rssi = (short)0, TIDlen =(short)0;
            byte[] ID = { (byte)0, (byte)0 }, aTID = null;
            CAENRFIDProtocol proto;
            proto = CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL;
            ArrayList<CAENRFIDTag>  Tags = new ArrayList<CAENRFIDTag>();

            // For each tag the AVPs must come in this order: source name, read point, date, type,
            // length and ID. An RSSI AVP follows if rssi is set. A TID length follows if tid is
            // set, plus TID data when that length is nonzero. A status AVP closes the list. Any
            // AVP out of order after the source name throws a communication error and drops the
            // tags read so far.
            while (this.IBuffer.position()<this.IBuffer.capacity())
                switch (status)
                {
                    case 0:
                        try
                        {
                            pos = this.IBuffer.position();
                            Source = getStringAVP((short)251, 256);

                            if (Source.equals(LSource.GetName())==false)
                                throw new CAENRFIDException("@ Communication Error");

                            status = 1;
                        }
                        catch (CAENRFIDException error) { this.IBuffer.position(pos); status = 6; }
                    break;

                    case 1:
                        try { Antenna = getStringAVP((short)34, 5); status = 2; }
                        catch (CAENRFIDException error) { throw new CAENRFIDException("@ Communication Error"); }
                    break;

                    case 2:
                        try
                        {
                            long dt = getDateAVP((short)16);
                            TagDate = new Date(dt);
                            status = 3;
                        }
                        catch (CAENRFIDException error) { throw new CAENRFIDException("@ Communication Error"); }
                    break;

                    case 3:
                        try
                        {
                            TagType = getShortAVP((short)18);

                            // A type outside 0..5 keeps the protocol of the previous tag in this
                            // packet, or CAENRFID_MULTYPROTOCOL for the first tag.
                            switch (TagType)
                            {
                                case (short)0:
                                    proto = CAENRFIDProtocol.CAENRFID_ISO18000_6b;
                                break;

                                case (short)1:
                                    proto = CAENRFIDProtocol.CAENRFID_EPC_C1G1;
                                break;

                                case (short)2:
                                    proto = CAENRFIDProtocol.CAENRFID_KEEP_ALIVE;
                                break;

                                case (short)3:
                                    proto = CAENRFIDProtocol.CAENRFID_EPC_C1G2;
                                break;

                                case (short)4:
                                    proto = CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL;
                                break;

                                case (short)5:
                                    proto = CAENRFIDProtocol.CAENRFID_EPC119;
                                break;
                            }
                            status = 4;
                        }
                        catch (CAENRFIDException error) { throw new CAENRFIDException("@ Communication Error"); }
                    break;

                    case 4:
                        try { TagLenght = getShortAVP((short)15); status = 5; }
                        catch (CAENRFIDException error) { throw new CAENRFIDException("@ Communication Error"); }
                    break;
                    
                    case 5:
                        try
                        {
                            pos = this.IBuffer.position();
                            ID = getDataAVP((short)17, TagLenght);

                            // Without rssi, state 7 is never reached and m_rssi stays 0, so
                            // TID-only tags carry RSSI 0.
                            if (rssi) status = 7;
                            else if (tid) status = 9;

                            else
                            {
                                CAENRFIDTag Tag = new CAENRFIDTag(ID, proto, (short)ID.length, LSource, Antenna, TagDate);
                                Tags.add(Tag);
                                status = 0;
                            }
                        }
                        catch (CAENRFIDException error) { throw new CAENRFIDException("@ Communication Error"); }
                    break;

                   // Moving to capacity is what ends the while loop; any bytes after the status
                   // AVP are ignored.
                   case 6: err = this.getAVPStatus(); this.IBuffer.position(this.IBuffer.capacity()); break;

                   case 7:
                       try
                       {
                           m_rssi = getShortAVP((short)122);

                           if (tid) status = 9;
                           else
                           {
                               CAENRFIDTag Tag = new CAENRFIDTag(ID, proto, (short)ID.length, LSource, Antenna, m_rssi, null, TagDate);
                               Tags.add(Tag);
                               status = 0;
                           }
                       }
                       catch (CAENRFIDException error) { throw new CAENRFIDException("@ Communication Error"); }
                   break;

                   case 9:
                       try
                       {
                           TIDlen = getShortAVP((short)80);

                           if (TIDlen==(short)0)
                           {
                               CAENRFIDTag Tag = new CAENRFIDTag(ID, proto, (short)ID.length, LSource, Antenna, m_rssi, null, TagDate);
                               Tags.add(Tag);
                               status = 0;
                           }
                           else status = 10;
                       }
                       catch (CAENRFIDException error) { throw new CAENRFIDException("@ Communication Error"); }
                   break;

                   case 10:
                       try
                       {
                           aTID = getDataAVP((short)77, TIDlen);
                           CAENRFIDTag Tag = new CAENRFIDTag(ID, proto, (short)ID.length, LSource, Antenna, m_rssi, aTID, TagDate);
                           Tags.add(Tag);
                           status = 0;
                       }
                       catch (CAENRFIDException error) { throw new CAENRFIDException("@ Communication Error"); }
                   break;
                }

            boolean rescod;
            // A packet that ends right after a tag, with no status AVP, keeps err at its initial
            // value and gives false. InventoryListener then keeps waiting for more packets.
            if (err.equals("Status_OK")) rescod = true;
            else rescod = false;
            return new NotFramedInfo(Tags, rescod);
        }

        private float getFloatAVP(short AVPType) throws CAENRFIDException
        {
            int currentLevel, pos = this.IBuffer.position();

            try { this.IBuffer.position(pos+2); }
                catch (IllegalArgumentException err) { throw new CAENRFIDException("@ AVP_ERROR"); };

            try { currentLevel = this.IBuffer.getShort(); }
            catch (BufferUnderflowException error) { throw new CAENRFIDException("@ AVP_ERROR"); };

            // The length field counts the 6 header bytes, so a float AVP has length 10 and must
            // leave exactly 4 here.
            currentLevel -= 6;

            // A wrong length or type means the reply carries a status instead of the value. The
            // position is rewound to the AVP start and that status message is thrown.
            if (currentLevel!=4) { this.IBuffer.position(pos); throw new CAENRFIDException(this.getAVPStatus()); }

            try { currentLevel = this.IBuffer.getShort(); }
            catch (BufferUnderflowException error) { throw new CAENRFIDException("@ AVP_ERROR"); };

            if (currentLevel!=AVPType) { this.IBuffer.position(pos); throw new CAENRFIDException(this.getAVPStatus()); }

            try
            {
                float Result = this.IBuffer.getFloat();
                return(Result);
            }
            catch (BufferUnderflowException error) { this.IBuffer.position(pos); throw new CAENRFIDException(this.getAVPStatus()); }
        }
    }

    /**
     * Request builder. The 10-byte header holds a short at 0, the progress id at 2, an int at 4
     * and the total length at 8, and AVPs follow it. Each add method returns the bytes it added,
     * so callers can sum them into the length starting from 10 for the header.
     */
    private class CAENRFIDOutPacket
    {
        private java.nio.ByteBuffer OBuffer;
        private byte[] OutArray;
        private short ProgressID = 0;
        private int SizeOfAVP = 0;

        public CAENRFIDOutPacket() { }

        public short AddHeader()
        {
            // The returned id, also written at offset 2, is what GetPacket matches the reply
            // against. It comes from _buffer, not from this.ProgressID.
            short id = _buffer.getProgressID();
            short TxVer = (short)-32767;
            int VendorID = (int)21336;
            byte a = (byte)1;
            // 18 bytes is 10 header bytes plus the 8-byte command AVP. AddCommand fills them
            // without growing the buffer, so it must come directly after AddHeader.
            this.OBuffer = java.nio.ByteBuffer.allocate(18);
            this.ProgressID++;

            this.OBuffer.putShort(TxVer);
            this.OBuffer.putShort(id);
            this.OBuffer.putInt(VendorID);
            // Skips the length field at offset 8, which SetPacketLength fills once all AVPs are
            // added.
            this.OBuffer.position(10);
            return(id);
        }

        /**
         * Replaces any packet built so far with a single byte that has no header.
         */
        public void addAbort() { this.OBuffer = java.nio.ByteBuffer.allocate(1); this.OBuffer.put((byte)-85); }

        public short AddCommand(short c)
        {
            this.OBuffer.putShort((short)0);
            this.OBuffer.putShort((short)8);
            this.OBuffer.putShort((short)1);
            this.OBuffer.putShort(c);
            return((short)8);
        }

        /**
         * Grows the backing array by 8 and appends at the old capacity rather than at the current
         * position. This relies on every earlier byte having been written. For example, after
         * AddHeader and AddCommand the buffer grows from 18 to 26 bytes.
         */
        private short AddShortAVP(short AVPType, short value)
        {
            byte[] b2a;
            int size = this.OBuffer.capacity();
            b2a = this.OBuffer.array();
            byte[] tmp = new byte[size+8];
            System.arraycopy(b2a, 0, tmp, 0, b2a.length);
            this.OBuffer = java.nio.ByteBuffer.wrap(tmp);
            this.OBuffer.position(size);

            this.OBuffer.putShort((short)0);
            this.OBuffer.putShort((short)8);
            this.OBuffer.putShort(AVPType);
            this.OBuffer.putShort(value);
            return((short)8);
        }

        private short AddIntAVP(short AVPType, int value)
        {
            byte[] b2a;
            int size = this.OBuffer.capacity();
            b2a = this.OBuffer.array();
            byte[] tmp = new byte[size+10];
            System.arraycopy(b2a, 0, tmp, 0, b2a.length);
            this.OBuffer = java.nio.ByteBuffer.wrap(tmp);
            this.OBuffer.position(size);

            this.OBuffer.putShort((short)0);
            this.OBuffer.putShort((short)10);
            this.OBuffer.putShort(AVPType);
            this.OBuffer.putInt(value);
            return((short)10);
        }

        /**
         * The length is chars + 1 NUL terminator + 6 header bytes, so "Ant0" adds 11 bytes.
         */
        private short AddStringAVP(short AVPType, String value)
        {
            byte[] b2a;
            int size = this.OBuffer.capacity();
            b2a = this.OBuffer.array();
            byte[] tmp = new byte[size+(value.length())+1+6];
            System.arraycopy(b2a, 0, tmp, 0, b2a.length);
            this.OBuffer = java.nio.ByteBuffer.wrap(tmp);
            this.OBuffer.position(size);

            this.OBuffer.putShort((short)0);
            this.OBuffer.putShort((short)(value.length()+1+6));
            this.OBuffer.putShort(AVPType);
            byte[] StrB = value.getBytes();
            this.OBuffer.put(StrB);
            this.OBuffer.put((byte)0);

            return((short)(value.length()+1+6));
        }

        /**
         * The length is data bytes + 6 header bytes, so a 12-byte ID adds 18.
         */
        private short AddDataAVP(short AVPType, byte[] value)
        {
            byte[] b2a;
            int size = this.OBuffer.capacity();
            b2a = this.OBuffer.array();
            byte[] tmp = new byte[size+(value.length)+6];

            System.arraycopy(b2a, 0, tmp, 0, b2a.length);
            this.OBuffer = java.nio.ByteBuffer.wrap(tmp);
            this.OBuffer.position(size);

            this.OBuffer.putShort((short)0);
            this.OBuffer.putShort((short)(value.length+6));
            this.OBuffer.putShort(AVPType);
            this.OBuffer.put(value);

            return((short)(value.length+6));
        }
        /**
         * Writes at offset 8 and leaves the position at 10, so GetProgressID still works
         * afterwards. Later add calls append at capacity and are unaffected.
         */
        private void SetPacketLength(short l)
        {
            this.OBuffer.position(8);
            this.OBuffer.putShort(l);
        }

        private short GetProgressID()
        {
            // Before the position passes offset 10 there is no id to read, so -1 is returned. The
            // position is restored after reading.
            if (this.OBuffer.position()<(short)10) return((short)-1);
            short id;
            int pos = this.OBuffer.position();
            this.OBuffer.position(2);
            id = this.OBuffer.getShort();
            this.OBuffer.position(pos);

            return(id);
        }
    }

    private class FramedInfo
    {
        private CAENRFIDTag Tag;
        private boolean rescod;

        public FramedInfo(CAENRFIDTag tag, boolean res)
        {
            this.Tag = tag;
            this.rescod = res;
        }

        public CAENRFIDTag getTag() { return(this.Tag); }
        public boolean getResult() { return(this.rescod); }
    }

    private class NotFramedInfo
    {
        private ArrayList<CAENRFIDTag> TagsArray;
        private boolean rescod;

        public NotFramedInfo(ArrayList<CAENRFIDTag> tags, boolean res)
        {
            this.TagsArray = tags;
            this.rescod = res;
        }

        public ArrayList getTags() { return(this.TagsArray); }
        public boolean getResult(){ return(this.rescod); }
    }

    /**
     * Runs one inventory until a reply reports success. Framed mode pulls one tag per round from
     * _buffer; the other mode parses one command-19 reply per round. Each completed round fires
     * one event, with null when no tag arrived.
     */
    private class InventoryListener implements Runnable
    {
        private short id;
        private boolean ThereIsRSSI, IsCompact, IsFramed, ThereIsTID, ThereIsXPC, ThereIsPC, ThereIsPHASE, ThereIsFREQUENCY;
        private InventorySubCommand aSubCommand;
        private CAENRFIDReader TheReader;
        private CAENRFIDLogicalSource TheSource;

        public InventoryListener(CAENRFIDReader Reader, CAENRFIDLogicalSource Source, short headerID,
        boolean framed, boolean rssi, boolean tid, boolean compact, boolean xpc,
        boolean pc, boolean phase, boolean frequency, InventorySubCommand subCommand)
        {
            this.TheReader = Reader;
            this.id = headerID;
            this.TheSource = Source;
            this.ThereIsRSSI = rssi;
            this.ThereIsTID = tid;
            this.ThereIsXPC = xpc;
            this.ThereIsPC = pc;
            this.ThereIsPHASE = phase;
            this.ThereIsFREQUENCY = frequency;
            this.IsCompact = compact;
            this.IsFramed = framed;
            this.aSubCommand = subCommand;
        }

        @Override
        public void run()
        {
            CAENRFIDNotify Notify;
            CAENRFIDEvent evt;
            Date TagDate = null;
            boolean loop = true, ResultCode=false;
            ArrayList<CAENRFIDNotify> NData = new ArrayList();
            long t0 = (long)0L;
            CAENRFIDTag TheTag;

            while (loop)
            {
                t0 = System.currentTimeMillis();

                if (this.IsFramed)
                {
                    FramedInfo Finfo;

                    try
                    {
                        Finfo = _buffer.getFramedTag(this.TheSource, this.ThereIsRSSI, this.ThereIsTID, this.IsCompact, this.ThereIsXPC,
                        this.ThereIsPC, this.ThereIsPHASE, this.ThereIsFREQUENCY, this.aSubCommand);
                        TheTag = Finfo.getTag();
                    }
                    catch (Exception excpt) { continue; }

                    if (Finfo.getResult()) loop = false;

                    // A null tag after a successful result still ends the loop, since continue
                    // rechecks loop. No event is fired for that round.
                    if (TheTag==null) continue;

                    try
                    {
                        Notify = new CAENRFIDNotify(TheTag.GetId(), this.TheSource.GetName(), TheTag.GetLength(),
                        TheTag.GetType(), CAENRFIDTagEventType.TAG_GLIMPSED, TheTag.GetTimeStamp(), TheTag.GetRSSI(),
                        TheTag.GetTID(), TheTag.GetXPC(), TheTag.GetPC(), TheTag.GetPhaseBegin(), TheTag.GetPhaseEnd(),
                        TheTag.GetFrequency(), TheTag.GetReadPoint());
                        NData.add(Notify);
                    }
                    catch (CAENRFIDException excpt) { };
                }

                else
                {
                    CAENRFIDInPacket InPacket= _buffer.GetPacket(this.id, (short)19);
                    // With no reply the round is retried without firing an event.
                    if (InPacket==null) continue;

                    try
                    {
                        NotFramedInfo NFinfo = InPacket.getNotFramedTags(this.TheSource, this.ThereIsRSSI, this.ThereIsTID);

                        if (NFinfo.getResult()) loop = false;

                        ArrayList tags = NFinfo.getTags();
                        int n = tags.size();

                        if (n>0)
                            for (int i = 0; i<n; i++)
                            {
                                // n is fixed before the loop, so taking from the front empties the
                                // list in order.
                                TheTag = (CAENRFIDTag)tags.remove(0);

                                try
                                {
                                    Notify = new CAENRFIDNotify(TheTag.GetId(), this.TheSource.GetName(), TheTag.GetLength(),
                                    TheTag.GetType(), CAENRFIDTagEventType.TAG_GLIMPSED, TheTag.GetTimeStamp(), TheTag.GetRSSI(),
                                    TheTag.GetTID(), TheTag.GetReadPoint());
                                    NData.add(Notify);
                                }
                                catch (CAENRFIDException excpt) { };
                            }
                    }
                    catch (CAENRFIDException excpt) { };
                }

                if (NData.isEmpty()) evt=null;
                else  evt = new CAENRFIDEvent(NData);
                this.TheReader.fireCAENRFIDEvent(evt);
                // NData is reused across rounds, so it is cleared once the event has fired.
                NData.clear();
            }

            // The loop ends only on a successful result, so this is the only place the flag is
            // cleared.
            synchronized (InventoryMutex) { this.TheReader.InventoryInProgress = false; }
            return;
        }
    }

    private IOBuffer _buffer;
    private CAENRFIDLogicalSource[] Sources;
    private static String[] SourceNames = { "Source_0", "Source_1", "Source_2", "Source_3" };
    private String[] Antenne = { "Ant0", "Ant1", "Ant2", "Ant3" };
    private final Object InventoryMutex = new java.lang.Object();
    private boolean InventoryInProgress = false;

    public CAENRFIDReader()
    {
        // One logical source for each entry of SourceNames, with the same names.
        this.Sources = new CAENRFIDLogicalSource[4];
        this.Sources[0] = new CAENRFIDLogicalSource(this, "Source_0");
        this.Sources[1] = new CAENRFIDLogicalSource(this, "Source_1");
        this.Sources[2] = new CAENRFIDLogicalSource(this, "Source_2");
        this.Sources[3] = new CAENRFIDLogicalSource(this, "Source_3");
    }

    /**
     * Returns the static array itself, shared by all callers.
     */
    public static String[] GetSourceNames() { return(SourceNames); }

    public String[] GetReadPoints() { return(this.Antenne); }

    /**
     * Sends command 124 with no AVPs, so the length is 10 + 8 = 18. The reply must carry the
     * release string AVP before the status AVP, since they are read in that order.
     */
    public String GetFirmwareRelease() throws CAENRFIDException
    {
        short id, l = (short)10;
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        boolean except = false, out=false, Result;
        id = OutPacket.AddHeader();

        l += OutPacket.AddCommand((short)124);
        OutPacket.SetPacketLength(l);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");

        CAENRFIDInPacket InPacket = _buffer.GetPacket(id, (short)124);
        if (InPacket==null) throw new CAENRFIDException("@ Communication Error");

        String rel, err;

        try
        {
            rel = InPacket.getStringAVP((short)92, 200);
            err = InPacket.getAVPStatus();
        }
        catch (CAENRFIDException error) { throw new CAENRFIDException(error.toString()); }

        // A release string is returned only together with Status_OK.
        if (err.equals("Status_OK")) return(rel);
        throw new CAENRFIDException(err);
    }

    /**
     * Same request as GetFirmwareRelease() with level added as a short AVP, so the length is 10 +
     * 8 + 8 = 26.
     */
    public String GetFirmwareRelease(short level) throws CAENRFIDException
    {
        short id, l = (short)10;
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        boolean except = false, out = false, Result;
        id = OutPacket.AddHeader();

        l += OutPacket.AddCommand((short)124);
        l += OutPacket.AddShortAVP((short)131, level);
        OutPacket.SetPacketLength(l);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");

        CAENRFIDInPacket InPacket = _buffer.GetPacket(id, (short)124);
        if (InPacket==null) throw new CAENRFIDException("@ Communication Error");

        String rel, err;

        try
        {
            rel = InPacket.getStringAVP((short)92, 200);
            err = InPacket.getAVPStatus();
        }
        catch (CAENRFIDException error) { throw new CAENRFIDException(error.toString()); }

        if (err.equals("Status_OK")) return(rel);
        throw new CAENRFIDException(err);
    }

}
