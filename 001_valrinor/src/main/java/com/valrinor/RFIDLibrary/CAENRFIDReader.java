package com.valrinor.RFIDLibrary;

import com.valrinor.TCPPort.TCPPort;
import com.valrinor.TCPPort.TCPPortEvent;
import com.valrinor.TCPPort.TCPPortEventListener;
import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.event.EventListenerList;

public final class CAENRFIDReader
{
	/**
	 * value() returns the byte given to each constant. Reordering the constants does not change
	 * those bytes, but changing an argument does.
	 */
	public enum CAENRFIDR1175OReaderConstants
    {
        CHARGETYPE_R1175O ((byte) 0x00),

        CHARGETYPE_DEV_DEFAULT ((byte) 0x01),

        CHARGETYPE_DEV_ANDROID_HIGH ((byte) 0x02),

        CHARGETYPE_DEV_ANDROID_LOW ((byte) 0x03),

        CHARGETYPE_DEV_IOS_HIGH ((byte) 0x04),

        CHARGETYPE_DEV_IOS_LOW ((byte) 0x05);		
        
        private byte _value;

        CAENRFIDR1175OReaderConstants(byte value) {
            this._value = value;
        }

        public byte value() {
            return _value;
        }                

    }
	
	//Inventory flags definition
	private final int INV_FLAG_B00_RSSI             		= 0x0001;
	/**
	 * Each flag is a single bit of a 16-bit word, so flags combine with bitwise OR and no two
	 * share a bit.
	 */
	private final int INV_FLAG_B01_FRAMED           		= 0x0002;
	private final int INV_FLAG_B02_CONTINUOUS       		= 0x0004;
	private final int INV_FLAG_B03_COMPACT          		= 0x0008;
	private final int INV_FLAG_B04_TID              		= 0x0010;
	private final int INV_FLAG_B05_EVT_TRIGGER      		= 0x0020;
	private final int INV_FLAG_B06_XPC              		= 0x0040;
	private final int INV_FLAG_B07_OBS              		= 0x0080;
	private final int INV_FLAG_B08_OBS_PC           		= 0x0100;
	private final int INV_FLAG_B09_SW_TRIGGER       		= 0x0200;
	private final int INV_FLAG_B10_RET_EVENTS       		= 0x0400;
	private final int INV_FLAG_B11_CLR_BUFFER       		= 0x0800;
	private final int INV_FLAG_B12_KEEP_ALIVE       		= 0x1000;
	private final int INV_FLAG_B13_PHASE            		= 0x2000;
	private final int INV_FLAG_B14_FREQUENCY        		= 0x4000;
	private final int INV_FLAG_B15_RESERVED         		= 0x8000;
	/**
	 * This bit belongs to a second flag word, not to the 16-bit word above, although its value
	 * equals INV_FLAG_B00_RSSI.
	 */
	private final int INV_FLAG2_B00_SUBCMD                  = 0x01;
	/**
	 * 0xF159 sets bits 0, 3, 4, 6, 8 and 12 to 15. Those are the RSSI, COMPACT, TID, XPC, OBS_PC,
	 * KEEP_ALIVE, PHASE, FREQUENCY and RESERVED flags above.
	 */
	private final int MASK_CONTINUOUS_FLAGS         		= 0xF159;
	
	/**
	 * 0x0E00 covers bits 9 to 11, the SW_TRIGGER, RET_EVENTS and CLR_BUFFER flags.
	 */
	private final int MASK_WPERS1170E13_FLAGS       		= 0x0E00;
        
	/**
	 * Must stay equal to the number of entries in SourceNames, which lists four.
	 */
	private static final int SOURCES_X_READER      			= 4;
	private static final int HEADER_SIZE				      	= 10;
	private static final int AVP_HEADERSIZE			      	= 6;
	private static final int COMMAND_SIZE			      		= 8;
	private static final int TIMEOUT				      		= 1000;//milliseconds
	private static final int MAX_CHAR_DESCRIPTION	      	    = 256;
	private static final int MAX_READPOINT_NAME      	      	= 5;
	private static final int MAX_FIRMWARE_STRING      	    	= 200;
	/**
	 * Byte offset counted from the start of the HEADER_SIZE-byte header.
	 */
	private static final int HEADER_PID_BYTE_OFFSET	      		= 2;
        
	private static final int XPC_LENGTH	      		        = 4;
        
        private static final int PC_LENGTH	      		        = 2;
        
        /**
         * 256 * 8 = 2048.
         */
        protected static final int MAX_ID_LENGTH                = MAX_CHAR_DESCRIPTION*8;
	
        //Protocols
	private static final short 	PROTO_ISO180006B         				= 0x0000;
	private static final short 	PROTO_EPCC1G1		     					= 0x0001;
	private static final short 	PROTO_ISO180006A	     					= 0x0002;
	private static final short 	PROTO_EPCC1G2		     					= 0x0003;
	private static final short 	PROTO_MULTI		     		 					= 0x0004;
	private static final short 	PROTO_EPC119		     					= 0x0005;
        
	//	Commands
	private static final short RAWREADID_COMMAND                    = 0x0012;
	private static final short NEWRAWREADID_COMMAND                 = 0x0013;
	private static final short ADDREADTRIGGER_COMMAND               = 0x003F;
	private static final short ADDNOTIFYTRIGGER_COMMAND             = 0x0040;
	private static final short REMOVEREADTRIGGER_COMMAND            = 0x0041;
	private static final short REMOVENOTIFYTRIGGER_COMMAND          = 0x0042;
	private static final short ALLOCATETRIGGER_COMMAND              = 0x0049;
	private static final short DEALLOCATETRIGGER_COMMAND            = 0x004A;
	private static final short ALLOCATECHANNEL_COMMAND              = 0x0053;
	private static final short DEALLOCATECHANNEL_COMMAND            = 0x0054;
	private static final short ADDSOURCETOCHANNEL_COMMAND           = 0x005D;
	private static final short REMOVESOURCEFROMCHANNEL_COMMAND      = 0x005E;
	private static final short ADDREADPOINT_COMMAND                 = 0x005F;
	private static final short REMOVEREADPOINT_COMMAND              = 0x0060;
	private static final short SETPOWER_COMMAND	                    = 0x0064;
	private static final short READTAG_COMMAND		    			= 0x006E;
	private static final short WRITETAG_COMMAND			   			= 0x006F;
	private static final short LOCKTAG_COMMAND			    		= 0x0070;
	private static final short SETMODULATION_COMMAND			    = 0x0072;
	private static final short GETPOWER_COMMAND			   			= 0x0073;
	private static final short SETPROTOCOL_COMMAND					= 0x0074;	
	private static final short CHECKREADPOINTSTATE					= 0x0076;
	private static final short CHECKSOURCEINCHANNEL_COMMAND			= 0x0077;
	private static final short CHECKREADPOINTINSOURCE_COMMAND		= 0x0078;
	private static final short GETPROTOCOL_COMMAND		 			= 0x0079;	
	private static final short SETNETWORK_COMMAND		 			= 0x007A;
	private static final short DE_SBCTRL_COMMAND		 			= 0x007B;
	private static final short GETFWRELEASE_COMMAND		 			= 0x007C;
	private static final short GETEXBIT_COMMAND			 			= 0x007D;
	private static final short PROGRAMID_COMMAND			 		= 0x007E;
	private static final short KILLTAG_COMMAND				 		= 0x007F;
	private static final short RFONOFF_COMMAND						= 0x0080;
	private static final short GETMODULATION_COMMAND	 		    = 0x0081;
	private static final short BLOCKWRITETAG_COMMAND	 			= 0x0082;
	private static final short SETRS232_COMMAND			 			= 0x0083;
	private static final short SETDATETIME_COMMAND		 			= 0x0084;
	private static final short GROUPSELUNSEL_COMMAND     			= 0x0085;
	private static final short GETIO_COMMAND			 			= 0x0086;
	private static final short SETIO_COMMAND			 			= 0x0087;
	private static final short SETIODIRECTION_COMMAND	 			= 0x0088;
	private static final short GETIODIRECTION_COMMAND	 			= 0x0089;
	private static final short SETSOURCECONFIG_COMMAND	 			= 0x008A;
	private static final short GETSOURCECONFIG_COMMAND	 			= 0x008B;
	private static final short GETTRIGGERS_COMMAND		 			= 0x008C;
	private static final short GETCHANNELS_COMMAND		 			= 0x008D;
	private static final short CHECKSOURCEINTRIGGER_COMMAND			= 0x008E;
        private static final short CHECKTRIGGERINCHANNEL_COMMAND		= 0x008F;
	private static final short CHECKCHANNELINTRIGGER_COMMAND		= 0x0090;
	private static final short SETEVENTMODE_COMMAND		 			= 0x0091;
	private static final short GETEVENTMODE_COMMAND		 			= 0x0092;
	private static final short FIRMWAREUPGRADE_COMMAND	 			= 0x0093;
	private static final short EPC119PROGRAMID_COMMAND	 			= 0x0094;
	private static final short G2PROGRAMID_COMMAND          		= 0x0095;
        protected static final short G2READTAG_COMMAND                  = 0x0096;
        protected static final short G2WRITETAG_COMMAND                 = 0x0097;
        private static final short G2LOCKTAG_COMMAND                    = 0x0098;
	private static final short G2KILLTAG_COMMAND            		= 0x0099;
	private static final short G2QUERYTAG_COMMAND           		= 0x009A;
	private static final short G2SETQ_COMMAND               		= 0x009B;
	private static final short G2GETQ_COMMAND               		= 0x009C;
	private static final short G2QUERYACK_COMMAND           		= 0x009D;
	private static final short GETREADERINFO_COMMAND        		= 0x009E;
	private static final short SETLBTMODE_COMMAND           		= 0x009F;
	private static final short GETLBTMODE_COMMAND           		= 0x00A0;
	private static final short SETRFREGULATION_COMMAND      		= 0x00A1;
	private static final short GETRFREGULATION_COMMAND      		= 0x00A2;
	private static final short SETCHANNEL_COMMAND          	        = 0x00A3;
	private static final short GETCHANNEL_COMMAND                   = 0x00A4;
	private static final short RESETSESSION_COMMAND                 = 0x00A5;
	private static final short GETCHANNELDATA_COMMAND               = 0x00A7;
	private static final short G2CUSTOMCMD_COMMAND                  = 0x00A8;
	private static final short GETCHANNELSTATUS_COMMAND             = 0x00A9;
	private static final short SETREADEROPTIONS                     = 0x00AA;
	private static final short SETADMINPWD_COMMAND                  = 0x00AC;
	private static final short LOGIN_COMMAND                        = 0x00AD;
	private static final short LOGOUT_COMMAND                       = 0x00AE;
        private static final short GETBUFFEREDDATA_COMMAND              = 0x00B0;
	private static final short G2LOCKBLOCKPERMABLOCK_COMMAND        = 0x00B1;
	private static final short G2READBLOCKPERMABLOCK_COMMAND        = 0x00B2;
	private static final short CMD_SAVE_SETTINGS_COMMAND            = 0x00B3;
	private static final short MATCHRFIMPEDANCE_COMMAND             = 0x00B4;
	private static final short PRINTSCREEN_COMMAND                  = 0x00B5;
        private static final short GETBATTERYLEVEL_COMMAND              = 0x00B6;
        private static final short GETBUFFERSIZE_COMMAND                = 0x00B7;
        private static final short CLEARBUFFER_COMMAND                  = 0x00B8;
	private static final short UNTRACEABLE_COMMAND                  = 0x00B9;
	private static final short AUTHENTICATE_COMMAND                 = 0x00BA;
	private static final short SETREADPOINTPOWER_COMMAND            = 0x00BD;
	private static final short GETREADPOINTPOWER_COMMAND            = 0x00BE;
        private static final short G2BLOCKWRITETAG_COMMAND              = 0x00BF;
        private static final short G2BLOCKPROGRAMID_COMMAND             = 0x00C0;
        
        private static final short GETNETWORK_COMMAND                   = 0x00C1;
	
	//	Attribute Value Pairs
	private static final short AVP_COMMAND                              = 0x0001;
	private static final short AVP_RESULT		    	               	   	= 0x0002;
	private static final short AVP_EVENTTYPE		    	               	= 0x000E;	
	private static final short AVP_TAGIDLENGTH		    	            = 0x000F;
	private static final short AVP_TIMESTAMP		    	            = 0x0010;
	private static final short AVP_TAGID			    	            = 0x0011;
	private static final short AVP_TAGTYPE			    	            = 0x0012;
	private static final short AVP_CHANNEL_NAME			               	= 0x001E;
	private static final short AVP_CHANNEL_ADDRESS				        = 0x001F;	
	private static final short AVP_TRIGGER_NAME				           	= 0x0020;
	private static final short AVP_TRIGGER_TYPE			               	= 0x0021;
	private static final short AVP_READPOINT_NAME			            	 = 0x0022;
        private static final short AVP_TAG_VALUE               = (short) 0x4D;
	private static final short AVP_TAGADDRESS			            = 0x4E;
	private static final short AVP_LENGTH                   			= 0x50;
	private static final short AVP_MODULATION		                    = 0x51;
	private static final short AVP_GETPOWER			                    = 0x52;
	private static final short AVP_VSWR			                        = 0x53;
	private static final short AVP_PROTOCOL_NAME		                = 0x54;
	private static final short AVP_READPOINT_STATUS		                = 0x56;
	private static final short AVP_BOOLEAN			                    = 0x57;	
	private static final short AVP_IPADDRESS                            = 0x58;
	private static final short AVP_IPNETMASK                            = 0x59;
	private static final short AVP_IPGATEWAY                            = 0x5A;
	private static final short AVP_DE_SBENA                             = 0x5B;
	private static final short AVP_GETFWRELEASE			                = 0x5C;
	private static final short AVP_EXBIT_STATUS  	                    = 0x5D;
	private static final short AVP_EPCPWD			                    = 0x5E;
	private static final short AVP_RFONOFF			                    = 0x5F;
	private static final short AVP_BAUDRATE			       	            = 0x60;
	private static final short AVP_DATABIT 		   	                    = 0x61;
	private static final short AVP_STOPBITS                             = 0x62;
	private static final short AVP_PARITY                               = 0x63;
	private static final short AVP_FLOWCONTROL		                    = 0x64;
	private static final short AVP_DATETIME		                        = 0x65;
	private static final short AVP_SELUNSEL_OP	                        = 0x66;
	private static final short AVP_BYTEMASK                             = 0x67;
	private static final short AVP_IOREGISTER		                    = 0x69;
	private static final short AVP_CONFIGPARAMETER	                    = 0x6A;
	private static final short AVP_CONFIGVALUE		                    = 0x6B;
	private static final short AVP_NUMBEROFTRIGGERS	                    = 0x6C;
	private static final short AVP_NUMBEROFCHANNELS	                    = 0x6D;
	private static final short AVP_EVENTMODE		                    = 0x6E;
	private static final short AVP_UPGRADETYPE		                    = 0x6F;
	private static final short AVP_UPGRADEARG		                    = 0x70;
	private static final short AVP_MEMBANK			                    = 0x71;
	private static final short AVP_PAYLOAD			                    = 0x72;
	private static final short AVP_G2PWD                     			= 0x73;
	private static final short AVP_G2NSI			                    = 0x74;
	private static final short AVP_G2Q                       			= 0x75;
	private static final short AVP_READERINFO		                    = 0x76;
	private static final short AVP_RF_REGULATION	                    	= 0x77;
	private static final short AVP_RFCHANNEL                            = 0x78;
	private static final short AVP_SUBCMD                               = 0x79;
	private static final short AVP_RSSI                               	= 0x7A;
	private static final short AVP_XPC                               	= 0x7C;
	private static final short AVP_PC                               	= 0x7D;
	private static final short AVP_PHASE                               	= 0x7E;
	private static final short AVP_TERMINAL_TYPE                        = 0x7F;
	private static final short AVP_BATTERY_LEVEL                        = (short) 0x80;
        private static final short AVP_LONG_LENGTH                          = (short) 0x81;
        private static final short AVP_LONG_ADDRESS                         = (short) 0x82;
        private static final short AVP_UINT16                               = (short) 0x83;
        private static final short AVP_FREQUENCY                            = (short) 0x84;
        private static final short AVP_SETPOWER                             = (short) 0x96;
        private static final short AVP_SOURCE_NAME =  (short) 0xFB;
        
        //Configuration Params   
	protected static final int  CONFIG_READCYCLE	    			 	= 0x00;
	protected static final int  CONFIG_OBSERVEDTHRESHOLD	     		= 0x01;
	protected static final int  CONFIG_LOSTTHRESHOLD		     		= 0x02;
	protected static final int  CONFIG_G2_Q_VALUE		     			= 0x03;
	protected static final int  CONFIG_G2_SESSION		     			= 0x04;
	protected static final int  CONFIG_G2_TARGET		     			= 0x05;
	protected static final int  CONFIG_G2_SELECTED		     			= 0x06;
	protected static final int  CONFIG_ISO18006B_DESB		     		= 0x07;
        protected static final int  CONFIG_DWELL_TIME                   	= 0x08;
        protected static final int  CONFIG_INV_COUNT                        = 0x0A;
        protected static final int  CONFIG_G2_Q_MIN                         = 0x0B;
        protected static final int  CONFIG_G2_Q_MAX                         = 0x0C;
        protected static final int  CONFIG_TID_LENGTH                       = 0x0D;
        protected static final int  CONFIG_QUIETTIME			= 0x0F;
        protected static final int  CONFIG_G2_NUM_MIN_Q                     = 0x10;
        
	//Custom Commands 	
	protected static final int CCODE_Hitachi_readLock 							= 0x00;
	protected static final int CCODE_Hitachi_WriteMultipleWords 				= 0x01;
	protected static final int CCODE_Hitachi_BlockLock 							= 0x02;
	protected static final int CCODE_Hitachi_BlockReadLock 						= 0x03;
	protected static final int CCODE_Hitachi_GetSystemInformation 				= 0x04;
	protected static final int CCODE_Hitachi_SetAttenuate 						= 0x05;
	
	protected static final int CCODE_Fujitsu_Refresh 							= 0x06;
	protected static final int CCODE_Fujitsu_ChgWordLock 						= 0x07;
	protected static final int CCODE_Fujitsu_ChgBlockLock 						= 0x08;
	protected static final int CCODE_Fujitsu_ReadBlockLock 						= 0x09;
	protected static final int CCODE_Fujitsu_ChgBlockGroupPassword 				= 0x0A;
	protected static final int CCODE_Fujitsu_BurstWrite 						= 0x0B;
	protected static final int CCODE_Fujitsu_BurstErase 						= 0x0C;
	
	protected static final int CCODE_NXP_ReadProtect 							= 0x0D;
	protected static final int CCODE_NXP_ResetReadProtect 						= 0x0E;
	protected static final int CCODE_NXP_ChangeEAS 								= 0x0F;
	protected static final int CCODE_NXP_EAS_Alarm 								= 0x10;
	protected static final int CCODE_NXP_Calibrate 								= 0x11;
	protected static final int CCODE_NXP_ChangeConfig 							= 0x12;
	
	//for EM4325
	protected static final int CCODE_EM4325_GetUID 								= 0x13;
	protected static final int CCODE_EM4325_GetSensorData 						= 0x14;
	protected static final int CCODE_EM4325_SendSPI 							= 0x15;
	protected static final int CCODE_EM4325_ResetAlarms 						= 0x16;
	
	protected static final int CCODE_ISO180006C_BroadcastSync 	                = 0x17;
	
	protected static final int CCODE_IDS_SL900A_Initialize 			        	= 0x18;
	protected static final int CCODE_IDS_SL900A_SetLog 				                = 0x19;
	protected static final int CCODE_IDS_SL900A_StartLog 						    = 0x1A;
	protected static final int CCODE_IDS_SL900A_EndLog 							    = 0x1B;
	protected static final int CCODE_IDS_SL900A_GetSensorValue 					    = 0x1C;
	protected static final int CCODE_IDS_SL900A_GetLogState 					    = 0x1D;
	
	protected static final int CCODE_OridaoBegin			                 	    = 0x1E;
	protected static final int CCODE_OridaoCommand				                    = 0x1F;
	protected static final int CCODE_OridaoEnd				                        = 0x20;
	
	protected static final int CCODE_IDS_SL900A_SetLogLimits 	                    = 0x21;
	protected static final int CCODE_IDS_SL900A_GetMeasurementSetup                 = 0x22;
	protected static final int CCODE_IDS_SL900A_GetCalibrationData                  = 0x23;
	protected static final int CCODE_IDS_SL900A_OpenArea 						    = 0x24;
	protected static final int CCODE_IDS_SL900A_SetPassword 				        = 0x25;
	protected static final int CCODE_IDS_SL900A_GetBatteryLevel                     = 0x26;
	
	protected static final int CCODE_RFMicron_MAGNUSS3_ReadTemperature              = 0x27;
	protected static final int CCODE_RFMicron_MAGNUSS3_ReadSensor                   = 0x28;
	protected static final int CCODE_RFMicron_MAGNUSS2_ReadSensor                   = 0x29;
	
	protected static final int CCODE_NXP_EnableBrandIdentifier                      = 0x2A;
	
	protected static final int CCODE_AVERY_SET_COMPOUND_DATA_GENERIC_CUSTOM_REGISTER_1     = 0x2B;
	protected static final int CCODE_AVERY_SET_COMPOUND_DATA_GENERIC_CUSTOM_REGISTER_2     = 0x2C;
	protected static final int CCODE_AVERY_RUN	                                    = 0x2D;
	
	//Library version
	public static final String Version					                           = "5.0.0";
	
	private Socket TCPSocket;
	// General Interface Info
	private CAENRFIDPort ConnectionType;

	//Output stream
	private OutputStream RS232Out;
	private OutputStream TCPOut;
	private OutputStream BTOut;
	
	//Input stream
	private InputStream RS232In;
	private InputStream TCPIn;
	private InputStream BTIn;
	
	//Serial port
	private SerialPort serialPort;
	
	//Packets Buffer
	private IOBuffer _buffer;
	
	//Reader connected
	private boolean IsConnected;
	
	//Array of logical sources
	private CAENRFIDLogicalSource[] Sources;
	/**
	 * Has one name per source, so the entry count must match SOURCES_X_READER.
	 */
	private static String[] SourceNames = {"Source_0","Source_1","Source_2","Source_3"};
	//Array of antenna
        @SuppressWarnings("unused")
        private String[] Antenne = {"Ant0","Ant1","Ant2","Ant3"};
	
	//Inventory thread
	private Thread ThreadInventoryListener;
	//InventoryThread usage mutex synchronization object
	private final Object InventoryMutex = new Object(); 
	//InventoryThread usage flag
	private boolean InventoryInProgress = false; 
		
	//Loop mutex synchronization object
	protected final Object LoopMutex = new Object();
	//Loop run status
	protected boolean Loop;
	//Abort operation flag    
	private boolean Abort = false;
	//Abort flag mutex synchronization object
	private final Object AbortMutex = new Object();
	
	//Registered event listeners
	protected EventListenerList listenerList = new EventListenerList();
	
	private TCPPort TcpPort;

	private class IOBuffer implements TCPPortEventListener, SerialPortDataListener
	{
            /**
             * A plain FIFO over a LinkedList with no locking of its own. dequeue and peek on an
             * empty queue throw IndexOutOfBoundsException from LinkedList.get, so check isEmpty
             * first.
             */
            private class CAENQueue
            {
            private LinkedList<ByteBuffer> list = new LinkedList<ByteBuffer>();

            public CAENQueue() {}

            public boolean isEmpty()
            {
                if(list.size() == 0)
                    return true;
                return false;
            }

            public void enqueue(ByteBuffer item)
            {
            	list.add(item);
            }

            public ByteBuffer dequeue()
            {
                ByteBuffer item = list.get(0);
                list.remove(0);
                return item;
            }

            public ByteBuffer peek()
            {
            	return list.get(0); 
            }            
            }
            //Dictionary of packet
            private Hashtable<Short, CAENQueue> PacketCache = new Hashtable<Short, CAENQueue>();
            private short InventoryPID = 0;
            private short ProgressID = 0;
            /**
             * Synchronized so that concurrent callers never get the same value. It returns the
             * current ID and then advances it. After 32767 the short wraps to -32768, so values
             * repeat once 65536 IDs have been handed out.
             */
            private synchronized short getProgressID()
            {
            	short p = ProgressID;
            	ProgressID++;
            	return p;
            }            
            private ByteBuffer OBuffer; //Output buffer
            
            private ByteBuffer IBuffer; //Input buffer
            private ByteBuffer QBuffer; //Queue buffer

            public IOBuffer()
            {
            	
            }

			 /**
			  * Received bytes that are still pending. Null means nothing is pending, and the next
			  * arrival then starts a fresh array.
			  */
			 private byte[] global_rx_rowbuffer;
			 /**
			  * Guards global_rx_rowbuffer for both the serial and the TCP event handlers.
			  */
			 private final Object SerialBufferMutex = new Object();
			 private ByteBuffer tmp_ByteBuffer;

        /**
         * Appends every byte now waiting on the serial input to the bytes left from earlier
         * events, then runs UpdateCache on the combined data. A packet split across several events
         * is therefore joined here.
         */
        public void serialEvent(SerialPortEvent spe) {
            switch (spe.getEventType()) {
                case SerialPort.LISTENING_EVENT_DATA_AVAILABLE:
                    boolean HaveToEnqueue = false;
                    int start = 0;
                    // This is the same lock as in onDataEvent, so serial and TCP arrivals never
                    // rebuild global_rx_rowbuffer or run UpdateCache at the same time.
                    synchronized (SerialBufferMutex) {
                        try {

                            int size = 0;
                            if (global_rx_rowbuffer == null) {
                                HaveToEnqueue = false;
                                size = 0;
                            } else {
                                HaveToEnqueue = true;
                                size = global_rx_rowbuffer.length;
                            }

                            int rx_data_len = RS232In.available();
                            if (rx_data_len < 1) {
                                // This return leaves the whole method, not just the switch, and
                                // leaves the pending bytes untouched.
                                return;
                            }

                            // For example, 3 pending bytes plus 5 new ones give an 8-byte array,
                            // with the new bytes written from index 3.
                            size += rx_data_len;
                            byte[] tmp = new byte[size];

                            //Keep the bytes still waiting from previous events
                            if (HaveToEnqueue) {
                                System.arraycopy(global_rx_rowbuffer, 0, tmp, 0, global_rx_rowbuffer.length);
                                start = global_rx_rowbuffer.length;
                            }

                            RS232In.read(tmp, start, rx_data_len);

                            // The combined bytes replace the pending buffer before UpdateCache
                            // runs.
                            global_rx_rowbuffer = new byte[tmp.length];
                            System.arraycopy(tmp, 0, global_rx_rowbuffer, 0, tmp.length);

                            UpdateCache();
                        } catch (Exception e) {
                            // A failure is only printed. The pending buffer keeps whatever state
                            // it reached before the exception, and later events are still handled.
                            System.out.println(e.toString());
                        }
                    }

                    break;
                default:
                    break;
            }

        }

        @Override
        public int getListeningEvents() {
            return SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
        }

        /**
         * Reads exactly size bytes into the backing array of IBuffer, starting at its current
         * position, and loops because one read may return fewer bytes than asked. Returns 1 when
         * all bytes arrived, 0 when the stream has ended and -1 on timeout or I/O error. For
         * example, with position 10 and size 6 the bytes land at indices 10 to 15.
         */
        private int NBRead(int size, int TOut) { //Blocking read
            int Result = 0;
            int a = 0;
            boolean loop = true;
            try {
                //Set time out and prepare buffer
                int start = IBuffer.position();
                byte[] tmp = IBuffer.array();
                if (ConnectionType == CAENRFIDPort.CAENRFID_TCP) {
                    // setSoTimeout makes a blocked socket read throw SocketTimeoutException, an
                    // IOException, after TOut milliseconds, which the catch turns into -1. A TOut
                    // of 0 waits without limit.
                    TCPSocket.setSoTimeout(TOut);
                }

                int tmp_size = size;
                while (loop) {
                    a = TCPIn.read(tmp, start, tmp_size);

                    if (a == -1) {
                        return 0; //Failed, connection lost
                    }
                    // The remaining count drops and the write offset moves on by the bytes
                    // actually read, so a short read is resumed where it stopped.
                    tmp_size -= a;
                    start += a;
                    if (tmp_size == 0) {
                        // Wrapping rebuilds the buffer over the same array with position 0 and
                        // limit at the array length, so later parsing starts from the array start,
                        // not where this read began.
                        IBuffer = ByteBuffer.wrap(tmp);
                        loop = false;
                        Result = 1;
                    } else if (a == 0) {
                        return -1; //time out
                    }
                }
            } catch (IOException error) {
                Result = -1;
            }
            return Result;
        }

        @Override
        public void onDataEvent(TCPPortEvent evt) {
            boolean HaveToEnqueue = false;
            int start = 0;
            byte[] indata = evt.getData();

            synchronized (SerialBufferMutex) {
                try {

                    int size = 0;
                    if (global_rx_rowbuffer == null) {
                        HaveToEnqueue = false;
                        size = 0;
                    } else {
                        HaveToEnqueue = true;
                        size = global_rx_rowbuffer.length;
                    }

                    int rx_data_len = indata.length;
                    // An empty payload changes nothing, and UpdateCache is not called.
                    if (rx_data_len < 1) {
                        return;
                    }

                    size += rx_data_len;
                    // For example, 4 pending bytes and a 10-byte payload give a 14-byte array,
                    // with the payload copied from index 4.
                    byte[] tmp = new byte[size];

                    //Keep the bytes still waiting from previous events
                    if (HaveToEnqueue) {
                        System.arraycopy(global_rx_rowbuffer, 0, tmp, 0, global_rx_rowbuffer.length);
                        start = global_rx_rowbuffer.length;
                    }

                    System.arraycopy(indata, 0, tmp, start, rx_data_len);

                    global_rx_rowbuffer = new byte[tmp.length];
                    System.arraycopy(tmp, 0, global_rx_rowbuffer, 0, tmp.length);

                    UpdateCache();
                } catch (Exception e) {
                    // A null payload also ends here, because indata.length throws
                    // NullPointerException inside the try. The pending bytes then stay as they
                    // were.
                    e.printStackTrace();
                }
            }

        }
    }
}
