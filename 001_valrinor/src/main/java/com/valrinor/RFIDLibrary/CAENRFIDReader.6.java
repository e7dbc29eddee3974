package com.valrinor.RFIDLibrary;

import java.io.UnsupportedEncodingException;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Each request method builds one packet, sends it through _buffer and waits for the matching
 * reply. It throws CAENRFIDException with the reply's status text whenever that text is not
 * "Status_OK". A failed send or a null reply is raised as a communication error.
 */
public final class CAENRFIDReader {
    private IOBuffer _buffer;

    /* FW Upgrade */
    /**
     * <p>Asks the reader to upgrade its firmware from a TFTP server.
     * The request carries "Server:FileName"; no reply is awaited.</p>
     * This function is DEPRECATED !!!, it's still here for backward compatibility.
     * @param Server Address of the tftp Server, in format AAA.BBB.CCC.DDD
     * @param FileName File which contain the firmware update
     * @throws CAENRFIDException Communication Error 
     */
    @Deprecated
    public void FWUpgradeTFTP(String Server, String FileName)throws CAENRFIDException{
        CAENRFIDOutPacket OutPacket;
        boolean                Result;
        boolean                Except = false;
        // The length starts at 10 before the command and AVPs are counted. Each Add call returns
        // the size it appended. SetPacketLength has to follow the last Add so that the declared
        // length covers every AVP.
        short                  PacketLength = 10;
        String                 Mask="";

        OutPacket = new CAENRFIDOutPacket();
        // The server and file name are joined with a colon into one string AVP, for example "S"
        // and "F" give "S:F".
        Mask = Server+":"+FileName;
        OutPacket.AddHeader();
        PacketLength += OutPacket.AddCommand((short)147);
        PacketLength += OutPacket.AddShortAVP((short)111, (short)1);
        PacketLength += OutPacket.AddStringAVP((short)112, Mask);
        OutPacket.SetPacketLength(PacketLength);
        // No reply is read after the send, so a failure on the reader side does not surface here.
        // Only a failed send throws.
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        
    }

    /* Reader Functions */
    public CAENRFIDProtocol GetProtocol() throws CAENRFIDException{
        CAENRFIDInPacket  InPacket;
        CAENRFIDOutPacket OutPacket;
        boolean                Result;
        short                  TxHeaderID;
        short                  PacketLength = 10;
        String                 Status;
        boolean                exception = false;
        int                    Protocol;
        OutPacket = new CAENRFIDOutPacket();
        TxHeaderID = OutPacket.AddHeader();
        PacketLength += OutPacket.AddCommand((short)121);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        // The reply is matched on the header id returned by AddHeader and on the command code. A
        // null result is treated as a communication error.
        InPacket = _buffer.GetPacket(TxHeaderID, (short)121);
        if(InPacket == null) throw new CAENRFIDException("@ Communication Error");
        // The value AVP is read before the status is checked. If that read fails, the caller sees
        // the rewrapped read error rather than the reader's status text. The new message is the
        // caught exception's toString(), not just its message.
        try{
            Protocol = InPacket.getIntAVP((short)84);
            Status = InPacket.getAVPStatus();
        }catch(CAENRFIDException Error){
            throw new CAENRFIDException(Error.toString());
        }
        if(Status.equals("Status_OK")){
            switch(Protocol){
                case 0: return CAENRFIDProtocol.CAENRFID_ISO18000_6b;
                case 1: return CAENRFIDProtocol.CAENRFID_EPC_C1G1;
                case 2: return CAENRFIDProtocol.CAENRFID_KEEP_ALIVE;
                case 3: return CAENRFIDProtocol.CAENRFID_EPC_C1G2;
                case 4: return CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL;
                // Any code outside 0..4 is reported as ISO18000_6b instead of raising an error.
                default: return CAENRFIDProtocol.CAENRFID_ISO18000_6b;
            }
        }else{
            throw new CAENRFIDException(Status);
        }
    }
    
    public void SetProtocol(CAENRFIDProtocol Protocol) throws CAENRFIDException{
        CAENRFIDInPacket  InPacket;
        CAENRFIDOutPacket OutPacket;
        boolean                Result;
        short                  TxHeaderID;
        short                  PacketLength = 10;
        String                 Status;
        boolean                exception = false;
        int                    ProtocolLL = 0;
        OutPacket = new CAENRFIDOutPacket();
        if(Protocol == CAENRFIDProtocol.CAENRFID_ISO18000_6b)       ProtocolLL = 0;
        // EPC119 shares code 0 with ISO18000_6b, so after EPC119 is set, GetProtocol reports
        // ISO18000_6b. A null or unlisted Protocol leaves ProtocolLL at 0.
        if(Protocol == CAENRFIDProtocol.CAENRFID_EPC119)            ProtocolLL = 0;
        if(Protocol == CAENRFIDProtocol.CAENRFID_EPC_C1G1)          ProtocolLL = 1;
        if(Protocol == CAENRFIDProtocol.CAENRFID_KEEP_ALIVE)        ProtocolLL = 2;
        if(Protocol == CAENRFIDProtocol.CAENRFID_EPC_C1G2)          ProtocolLL = 3;
        if(Protocol == CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL)     ProtocolLL = 4;
        TxHeaderID = OutPacket.AddHeader();
        PacketLength += OutPacket.AddCommand((short)116);
        PacketLength += OutPacket.AddIntAVP((short)84, ProtocolLL);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, (short)116);
        if(InPacket == null) throw new CAENRFIDException("@ Communication Error");
        Status = InPacket.getAVPStatus();
        if(Status.equals("Status_OK")){
        }else{
            throw new CAENRFIDException(Status);
        }
    }
    
    public void SetBitRate(CAENRFIDBitRate BitRate) throws CAENRFIDException{
        CAENRFIDInPacket  InPacket;
        CAENRFIDOutPacket OutPacket;
        boolean                Result;
        short                  TxHeaderID;
        short                  PacketLength = 10;
        String                 Status;
        short                  Modula = 1;
        OutPacket = new CAENRFIDOutPacket();
        // Modula starts at 1, so a null or unlisted BitRate goes out as code 1, the same as
        // DSB_ASK_FM0_TX10RX40. Code 9 is never sent.
        if(BitRate == CAENRFIDBitRate.DSB_ASK_FM0_TX10RX40)         Modula=1;
        if(BitRate == CAENRFIDBitRate.DSB_ASK_FM0_TX40RX40)         Modula=2;
        if(BitRate == CAENRFIDBitRate.DSB_ASK_FM0_TX40RX160)        Modula=3;
        if(BitRate == CAENRFIDBitRate.DSB_ASK_FM0_TX160RX400)       Modula=4;      
        if(BitRate == CAENRFIDBitRate.DSB_ASK_M2_TX40RX160)         Modula=5;
        if(BitRate == CAENRFIDBitRate.PR_ASK_M4_TX40RX250)          Modula=6;
        if(BitRate == CAENRFIDBitRate.PR_ASK_M4_TX40RX300)          Modula=7;
        if(BitRate == CAENRFIDBitRate.PR_ASK_M2_TX40RX250)          Modula=8;
        if(BitRate == CAENRFIDBitRate.DSB_ASK_M4_TX40RX256)         Modula=10;
        if(BitRate == CAENRFIDBitRate.PR_ASK_M4_TX40RX320)          Modula=11;
        if(BitRate == CAENRFIDBitRate.PR_ASK_FM0_TX40RX640)         Modula=12;
        if(BitRate == CAENRFIDBitRate.PR_ASK_M4_TX80RX320)          Modula=13;
        if(BitRate == CAENRFIDBitRate.PR_ASK_M4_TX40RX256)          Modula=14;
        if(BitRate == CAENRFIDBitRate.DSB_ASK_M8_TX40RX256)         Modula=15;
        if(BitRate == CAENRFIDBitRate.PR_ASK_M2_TX133RX640)         Modula=16;
        if(BitRate == CAENRFIDBitRate.PR_ASK_M2_TX50RX320)          Modula=17;
        if(BitRate == CAENRFIDBitRate.PR_ASK_M4_TX50RX320)          Modula=18;
        if(BitRate == CAENRFIDBitRate.PR_ASK_M4_TX50RX250)          Modula=19;
        if(BitRate == CAENRFIDBitRate.PR_ASK_FM0_TX133RX640)        Modula=20;
        if(BitRate == CAENRFIDBitRate.PR_ASK_M2_TX66RX320)          Modula=21;
        if(BitRate == CAENRFIDBitRate.PR_ASK_M8_TX50RX160)          Modula=22;
        if(BitRate == CAENRFIDBitRate.PR_ASK_M4_TX133RX640)         Modula=23;
        if(BitRate == CAENRFIDBitRate.DSB_ASK_FM0_TX160RX640)       Modula=24;
        if(BitRate == CAENRFIDBitRate.DSB_ASK_M2_TX160RX640)        Modula=25;
        if(BitRate == CAENRFIDBitRate.PR_ASK_FM0_TX66RX426)         Modula=26;
        
        TxHeaderID = OutPacket.AddHeader();
        PacketLength += OutPacket.AddCommand((short)114);
        PacketLength += OutPacket.AddShortAVP((short)81, Modula);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, (short)114);
        if(InPacket == null) throw new CAENRFIDException("@ Communication Error");
        Status = InPacket.getAVPStatus();
        if(Status.equals("Status_OK")){
        }else{
            throw new CAENRFIDException(Status);
        }
    }
    
    public void SetPower(int PowerLL) throws CAENRFIDException{
        CAENRFIDInPacket  InPacket;
        CAENRFIDOutPacket OutPacket;
        boolean                Result;
        short                  TxHeaderID;
        short                  PacketLength = 10;
        String                 Status;
        
        OutPacket = new CAENRFIDOutPacket();
        TxHeaderID = OutPacket.AddHeader();
        PacketLength += OutPacket.AddCommand((short)100);
        // PowerLL is passed through unchanged in AVP 150, the same AVP SetReadPointPower fills for
        // a single read point.
        PacketLength += OutPacket.AddIntAVP((short)150, PowerLL);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, (short)100);
        
        Status = InPacket.getAVPStatus();
        if(Status.equals("Status_OK")){   
        }else{
            throw new CAENRFIDException(Status);
        }
    }
    
    public int GetReadPointPower(String ReadPoint) throws CAENRFIDException{
        CAENRFIDInPacket  InPacket;
        CAENRFIDOutPacket OutPacket;
        boolean                Result;
        short                  TxHeaderID;
        short                  PacketLength = 10;
        String                 Status;
        int                    Power;

        OutPacket = new CAENRFIDOutPacket();
        TxHeaderID = OutPacket.AddHeader();
        PacketLength += OutPacket.AddCommand((short)190);
        PacketLength += OutPacket.AddStringAVP((short)34, ReadPoint);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ CommERR[74c]");
        InPacket = _buffer.GetPacket(TxHeaderID, (short)190);
        if(InPacket == null) throw new CAENRFIDException("@ CommERR[75d]");
        try{
            // The raw int from AVP 82 is returned as is; no unit conversion is applied.
            Power = InPacket.getIntAVP((short)82);
            Status = InPacket.getAVPStatus();
        }catch(CAENRFIDException Error){
            throw new CAENRFIDException(Error.toString());
        }
        if(Status.equals("Status_OK")){
            return Power;
        }else{
            throw new CAENRFIDException(Status);
        }
    }
    
    public void SetReadPointPower(String ReadPoint,int Power) throws CAENRFIDException{
        CAENRFIDInPacket  InPacket;
        CAENRFIDOutPacket OutPacket;
        boolean                Result;
        short                  TxHeaderID;
        short                  PacketLength = 10;
        String                 Status;

        OutPacket = new CAENRFIDOutPacket();
        TxHeaderID = OutPacket.AddHeader();
        PacketLength += OutPacket.AddCommand((short)189);
        // The read point name goes in AVP 34 ahead of the power, as in the other read-point
        // requests.
        PacketLength += OutPacket.AddStringAVP((short)34, ReadPoint);
        PacketLength += OutPacket.AddIntAVP((short)150, Power);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, (short)189);
        Status = InPacket.getAVPStatus();
        if(!Status.equals("Status_OK")){
            throw new CAENRFIDException(Status);
        }        
    }
    
    public void PrintScreen(String Text, int TerminalType) throws CAENRFIDException {
        CAENRFIDInPacket  InPacket;
        CAENRFIDOutPacket OutPacket;
        boolean                Result;
        boolean                Except = false;
        short                  TxHeaderID;
        short                  PacketLength = 10;
        String                 Status;
        OutPacket = new CAENRFIDOutPacket();
        TxHeaderID = OutPacket.AddHeader();
        PacketLength += OutPacket.AddCommand((short)181);
        // The cast keeps only the low 16 bits of TerminalType, so 65537 is sent as 1.
        PacketLength += OutPacket.AddShortAVP((short)127, (short) TerminalType);
        try {
            // The length AVP holds the byte count of the ASCII encoding. This equals Text's char
            // count because each char encodes to one byte, and unmappable chars become '?'. The
            // short cast wraps once the count passes 32767. Text is encoded twice, and both calls
            // yield the same bytes.
            PacketLength += OutPacket.AddShortAVP((short)80, (short)Text.getBytes("ASCII").length);
            PacketLength += OutPacket.AddDataAVP((short)77, Text.getBytes("ASCII"));
        } catch (UnsupportedEncodingException ex) {
            throw new CAENRFIDException(ex.getMessage());
        }
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, (short)181);
        Status = InPacket.getAVPStatus();
        if(Status.equals("Status_OK")){
        }else{
            throw new CAENRFIDException(Status);
        }
    }

    public void SetNetwork(String IPAddress,String NetMask,String Gateway) throws CAENRFIDException{
        CAENRFIDInPacket  InPacket;
        CAENRFIDOutPacket OutPacket;
        boolean                Result;
        short                  TxHeaderID;
        short                  PacketLength = 10;
        String                 Status;
        OutPacket = new CAENRFIDOutPacket();
        TxHeaderID = OutPacket.AddHeader();
        PacketLength += OutPacket.AddCommand((short)122);
        // The three strings are sent as given, with no format check on this side.
        PacketLength += OutPacket.AddStringAVP((short)88,IPAddress);
        PacketLength += OutPacket.AddStringAVP((short)89,NetMask);
        PacketLength += OutPacket.AddStringAVP((short)90,Gateway);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, (short)122);
        if(InPacket == null) throw new CAENRFIDException("@ Communication Error");
        Status = InPacket.getAVPStatus();
        if(Status.equals("Status_OK")){
        }else{
            throw new CAENRFIDException(Status);
        }
    }
    
    public CAENRFIDNetworkInfo GetNetwork() throws CAENRFIDException{
        CAENRFIDInPacket  InPacket;
        CAENRFIDOutPacket OutPacket;
        boolean                Result;
        short                  TxHeaderID;
        short                  PacketLength = 10;
        String                 Status;
        String ipaddress;
        String ipnetmask;
        String ipgateway;
        CAENRFIDNetworkInfo    NetworkInfo;
        OutPacket = new CAENRFIDOutPacket();
        TxHeaderID = OutPacket.AddHeader();
        PacketLength += OutPacket.AddCommand((short)193);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, (short)193);
        if(InPacket == null) throw new CAENRFIDException("@ Communication Error");
        try{
            ipaddress = InPacket.getStringAVP((short)88,256);
            ipnetmask = InPacket.getStringAVP((short)89,256);
            ipgateway = InPacket.getStringAVP((short)90,256);
            // The info object is built before the status is checked, but it is returned only on
            // Status_OK.
            NetworkInfo = new CAENRFIDNetworkInfo(ipaddress,ipnetmask,ipgateway);
            Status = InPacket.getAVPStatus();
        }catch(CAENRFIDException Error){
            throw new CAENRFIDException(Error.toString());
        }
        if(Status.equals("Status_OK")){
            return NetworkInfo;
        }else{
            throw new CAENRFIDException(Status);
        }
    }
    
    /* Password Functions */
    public void SetAdminPassword(int Password)throws CAENRFIDException{
        CAENRFIDInPacket  InPacket;
        CAENRFIDOutPacket OutPacket;
        boolean                Result;
        boolean                Except = false;
        short                  TxHeaderID;
        short                  PacketLength = 10;
        String                 Status;
        OutPacket = new CAENRFIDOutPacket();
        TxHeaderID = OutPacket.AddHeader();
        PacketLength += OutPacket.AddCommand((short)172);
        // The password travels as a plain int in AVP 115, the same AVP DoLogin uses.
        PacketLength += OutPacket.AddIntAVP((short)115, Password);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, (short)163);
        if(InPacket == null) throw new CAENRFIDException("@ Communication Error");
        Status = InPacket.getAVPStatus();
        if(Status.equals("Status_OK")){
        }else{
            throw new CAENRFIDException(Status);
        }        
    }
    
    public void DoLogin(int Password) throws CAENRFIDException{
        CAENRFIDInPacket  InPacket;
        CAENRFIDOutPacket OutPacket;
        boolean                Result;
        short                  TxHeaderID;
        short                  PacketLength = 10;
        String                 Status;
        OutPacket = new CAENRFIDOutPacket();
        TxHeaderID = OutPacket.AddHeader();
        PacketLength += OutPacket.AddCommand((short)173);
        // A non-OK status from the reader is raised as the exception message, so a rejected
        // password surfaces as that status text.
        PacketLength += OutPacket.AddIntAVP((short)115,Password);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, (short)173);
        if(InPacket == null) throw new CAENRFIDException("@ Communication Error");
        Status = InPacket.getAVPStatus();
        if(Status.equals("Status_OK")){   
        }else{
            throw new CAENRFIDException(Status);
        }
    }
    
    public void DoLogout()throws CAENRFIDException{
        CAENRFIDInPacket  InPacket;
        CAENRFIDOutPacket OutPacket;
        boolean                Result;
        short                  TxHeaderID;
        short                  PacketLength = 10;
        String                 Status;
        OutPacket = new CAENRFIDOutPacket();
        TxHeaderID = OutPacket.AddHeader();
        PacketLength += OutPacket.AddCommand((short)174);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, (short)174);
        if(InPacket == null) throw new CAENRFIDException("@ Communication Error");
        Status = InPacket.getAVPStatus();
        if(Status.equals("Status_OK")){   
        }else{
            throw new CAENRFIDException(Status);
        }
    }

    @Deprecated public void SetReaderOPtions(short Operation) throws CAENRFIDException{
        
    }
    
    
    public void SetDateTime(String DateTime) throws CAENRFIDException {
        // Set as format YYYY-MM-DD HH:MM:SS
        DateTimeFormatter norm = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // The space becomes "T" so that LocalDateTime.parse, which expects ISO-8601 local
        // date-time text, accepts "YYYY-MM-DD HH:MM:SS". Any other layout throws the unchecked
        // DateTimeParseException, and a null argument throws NullPointerException. On input the
        // seconds may be left out or carry a fraction; the formatter below always writes whole
        // seconds.
        LocalDateTime dt = LocalDateTime.parse(DateTime.replace(" ", "T"));
        // back to UTC
        LocalDateTime newdate = dt.atOffset(OffsetDateTime.now().getOffset()).withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime();
        // The parameter is overwritten, so the reader gets the UTC text and never the caller's
        // string.
        DateTime = newdate.format(norm);
        CAENRFIDInPacket  InPacket;
        CAENRFIDOutPacket OutPacket;
        boolean                Result;
        boolean                Except = false;
        short                  TxHeaderID;
        short                  PacketLength = 10;
        String                 Status;
        OutPacket = new CAENRFIDOutPacket();
        TxHeaderID = OutPacket.AddHeader();
        PacketLength += OutPacket.AddCommand((short)132);
        PacketLength += OutPacket.AddStringAVP((short)101, DateTime);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, (short)132);
        if(InPacket == null) throw new CAENRFIDException("@ Communication Error");
        Status = InPacket.getAVPStatus();
        if(Status.equals("Status_OK")){
        }else{
            throw new CAENRFIDException(Status);
        }        
    }
    
    /* Read Point Status and Matching Impedance */
    
    public CAENRFIDReadPointStatus GetReadPointStatus(String ReadPoint) throws CAENRFIDException{
        CAENRFIDInPacket        InPacket;
        CAENRFIDOutPacket       OutPacket;
        boolean                 Result;
        short                   TxHeaderID;
        short                   PacketLength=10;
        String                  Status;
        int                     RP_Status=0;
        CAENRFIDReadPointStatus ReturnValue;
        OutPacket = new CAENRFIDOutPacket();
        TxHeaderID = OutPacket.AddHeader();
        PacketLength += OutPacket.AddCommand((short)118);
        PacketLength += OutPacket.AddStringAVP((short)34,ReadPoint);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, (short)118);
        if(InPacket == null) throw new CAENRFIDException("@ Communication Error");
        try{
            RP_Status = InPacket.getIntAVP((short)86);
            Status = InPacket.getAVPStatus();
        }catch(CAENRFIDException Error){
            throw new CAENRFIDException(Error.toString());
        }
        if(Status.equals("Status_OK")){
            switch(RP_Status){
                case 0: ReturnValue = CAENRFIDReadPointStatus.STATUS_GOOD; break;
                case 1: ReturnValue = CAENRFIDReadPointStatus.STATUS_POOR; break;
                case 2: ReturnValue = CAENRFIDReadPointStatus.STATUS_BAD; break;
                // Any code other than 0, 1 or 2 is reported as STATUS_GOOD.
                default: ReturnValue = CAENRFIDReadPointStatus.STATUS_GOOD; break;
            } 
        }else{
            throw new CAENRFIDException(Status);
        }
        return ReturnValue;
    }
    
    public float MatchReadPointImpedance(String ReadPoint) throws CAENRFIDException{
        CAENRFIDInPacket  InPacket;
        CAENRFIDOutPacket OutPacket;
        boolean                Result;
        short                  TxHeaderID;
        short                  PacketLength = 10;
        String                 Status;
        float                  ImpedanceCorr = 0.0F;
        OutPacket = new CAENRFIDOutPacket();
        TxHeaderID = OutPacket.AddHeader();
        PacketLength += OutPacket.AddCommand((short)180);
        PacketLength += OutPacket.AddStringAVP((short)34,ReadPoint);
        // This overload sends RPCMATCHRFALG with value 0. That is the same request the
        // three-argument overload builds for those arguments.
        PacketLength += OutPacket.AddIntAVP((short)106, CAENRFIDMatchingParams.RPCMATCHRFALG.getIntValue());
        PacketLength += OutPacket.AddIntAVP((short)107, 0);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, (short)180);
        if(InPacket == null) throw new CAENRFIDException("@ Communication Error");
        try{
            ImpedanceCorr = InPacket.getFloatAVP((short)83);
            Status = InPacket.getAVPStatus();
        }catch(CAENRFIDException Error){
            throw new CAENRFIDException(Error.toString());
        }
        if(Status.equals("Status_OK")){
            return ImpedanceCorr;
        }else{
            throw new CAENRFIDException(Status);
        }
    }

    public float MatchReadPointImpedance(String ReadPoint , CAENRFIDMatchingParams MatchParam, short MatchParamValue) throws CAENRFIDException{
        CAENRFIDInPacket  InPacket;
        CAENRFIDOutPacket OutPacket;
        boolean                Result;
        short                  TxHeaderID;
        short                  PacketLength = 10;
        String                 Status;
        float                  ImpedanceCorr = 0.0F;
        OutPacket = new CAENRFIDOutPacket();
        TxHeaderID = OutPacket.AddHeader();
        PacketLength += OutPacket.AddCommand((short)180);
        PacketLength += OutPacket.AddStringAVP((short)34,ReadPoint);
        PacketLength += OutPacket.AddIntAVP((short)106, MatchParam.getIntValue());
        // The short is sign-extended, so -1 goes out as int -1, not 65535.
        PacketLength += OutPacket.AddIntAVP((short)107, (int)MatchParamValue);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, (short)180);
        if(InPacket == null) throw new CAENRFIDException("@ Communication Error");
        try{
            ImpedanceCorr = InPacket.getFloatAVP((short)83);
            Status = InPacket.getAVPStatus();
        }catch(CAENRFIDException Error){
            throw new CAENRFIDException(Error.toString());
        }
        if(Status.equals("Status_OK")){
            return ImpedanceCorr;
        }else{
            throw new CAENRFIDException(Status);
        }
    }
}
