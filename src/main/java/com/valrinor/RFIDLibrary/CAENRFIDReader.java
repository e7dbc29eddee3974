package com.valrinor.RFIDLibrary;

import com.valrinor.TCPPort.TCPPort;
import com.valrinor.TCPPort.TCPPortEvent;
import com.valrinor.TCPPort.TCPPortEventListener;
import com.valrinor.BLEPort.BLEPort;
import com.valrinor.BLEPort.BLEPortEvent;
import com.valrinor.BLEPort.BLEPortEventListener;
import com.valrinor.VCPSerialPort.VCPSerialPort;
import com.valrinor.VCPSerialPort.VCPSerialPortEvent;
import com.valrinor.VCPSerialPort.VCPSerialPortEventListener;
import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.TooManyListenersException;

import javax.swing.event.EventListenerList;

//********************************************
//          CAENRFIDReader Class
//********************************************

/**
 * 
 * CAENRFIDReader Class represents the logical RFID devices.
 * The CAENRFIDReader object allows the definition of different RFID logics to be handled.
 *
 */
public final class CAENRFIDReader
{
/**
 * Charge-type codes sent to the reader as attribute 102 by ChargeDeviceR1175OReader. The byte is
 * widened to a short when sent, so changing a value changes what the reader receives.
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

	/**
	 * Software event code carried by a notification, read through
	 * CAENRFIDNotify.getSWEventType(). EVT_TYPE_UNDEF is given when software events are not
	 * active (its code, -1, is not one the reader sends); EVT_TYPE_NOP is the code 0, no event.
	 */
	public enum SWEventReturnType
	{
		EVT_TYPE_UNDEF(-1),
		EVT_TYPE_NOP(0);

		private final int _code;

		SWEventReturnType(int code) {
			_code = code;
		}

		/**
		 * The constant with this code, or null when none has it.
		 */
		public static SWEventReturnType enumFrom(int code) {
			for (SWEventReturnType t : values())
				if (t._code == code)
					return t;
			return null;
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
        private static final short AVP_TAG_VALUE               = 0x4D;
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
	private static final short AVP_BATTERY_LEVEL                        = 0x80;
        private static final short AVP_LONG_LENGTH                          = 0x81;
        private static final short AVP_LONG_ADDRESS                         = 0x82;
        private static final short AVP_UINT16                               = 0x83;
        private static final short AVP_FREQUENCY                            = 0x84;
        private static final short AVP_SETPOWER                             = 0x96;
        private static final short AVP_SOURCE_NAME =  0xFB;
        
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
	
//****************************************************************
//          CAENRFIDReader Internal Variables
//****************************************************************

	private Socket TCPSocket;
	// General Interface Info
    // TCP, RS232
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
    /**
     * The reference to the buffer 
     */
    private IOBuffer _buffer = null;
	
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
    /**
     * Each background start replaces this reference.
     */
    private Thread ThreadInventoryListener;
	//InventoryThread usage mutex synchronization object
    /**
     * This lock guards InventoryInProgress, which records that a background inventory was started.
     * Guards InventoryInProgress; every read and the abort send in this class happen while holding
     * it.
     */
    private final Object InventoryMutex = new Object();
	//InventoryThread usage flag
	private boolean InventoryInProgress = false; 
		
	//Loop mutex synchronization object
	protected final Object LoopMutex = new Object();
	//Loop run status
	protected boolean Loop;
	//Abort operation flag    
/**
 * Abort is read and written only under AbortMutex in the accessors below.
 */
private boolean Abort=false;
	//Abort flag mutex synchronization object
	private final Object AbortMutex = new Object();
	
	//Registered event listeners
	protected EventListenerList listenerList = new EventListenerList();
	
	private TCPPort TcpPort;
	private BLEPort BlePort;
	private VCPSerialPort VcpPort;

  /*
   * Internal buffer that collects raw reader data, splits it into packets keyed by
   * packet id, and hands packets out to callers. Outgoing packets are sent over the connection's
   * port.
   */
	private class IOBuffer implements TCPPortEventListener, SerialPortDataListener, BLEPortEventListener, VCPSerialPortEventListener
	{
    /**
     * FIFO of packets for one packet id.
             * A plain FIFO over a LinkedList with no locking of its own. dequeue and peek on an
             * empty queue throw IndexOutOfBoundsException from LinkedList.get, so check isEmpty
             * first.
             */
            private class CAENQueue
            {
            private LinkedList<ByteBuffer> list = new LinkedList<ByteBuffer>();

    public CAENQueue() {
    // nothing to do
    }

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

    /**
     * Throws IndexOutOfBoundsException on an empty queue, so callers check isEmpty or the cache
     * key first.
     */
    public ByteBuffer dequeue() {
    ByteBuffer item = list.get (0);
    list.remove (0);
    return item;
    }

    //returns but doesn't remove element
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
    /*The Serial Port Buffer Mutex. Controls synchronization when operating with buffer*/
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

        public void onDataEvent(BLEPortEvent evt) { onDataEvent(new TCPPortEvent(evt.getSource(), evt.getData())); }

        public void onDataEvent(VCPSerialPortEvent evt) { onDataEvent(new TCPPortEvent(evt.getSource(), evt.getData())); }

        /**
         * Tells the reader's BLE connection listeners, with the reader as sender.
         */
        public void onConnectionEvent(BLEPortEvent evt) {
            Object[] listeners = listenerList.getListenerList();
            for (int i = 0; i < listeners.length; i += 2)
                if (listeners[i] == CAENRFIDBLEConnectionEventListener.class)
                    ((CAENRFIDBLEConnectionEventListener) listeners[i + 1]).onBLEConnectionEvent(CAENRFIDReader.this, evt);
        }

        /**
         * Reads exactly size bytes into the backing array of IBuffer, starting at its current
         * position, and loops because one read may return fewer bytes than asked. Returns 1 when
         * all bytes arrived, 0 when the stream has ended and -1 on timeout or I/O error. For
         * example, with position 10 and size 6 the bytes land at indices 10 to 15.
         */
        private int NBRead(int size, int TOut) { //Blocking read
            int Result = 0;
            int bytesRead = 0;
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
                    bytesRead = TCPIn.read(tmp, start, tmp_size);

                    if (bytesRead == -1) {
                        return 0; //Failed, connection lost
                    }
                    // The remaining count drops and the write offset moves on by the bytes
                    // actually read, so a short read is resumed where it stopped.
                    tmp_size -= bytesRead;
                    start += bytesRead;
                    if (tmp_size == 0) {
                        // Wrapping rebuilds the buffer over the same array with position 0 and
                        // limit at the array length, so later parsing starts from the array start,
                        // not where this read began.
                        IBuffer = ByteBuffer.wrap(tmp);
                        loop = false;
                        Result = 1;
                    } else if (bytesRead == 0) {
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


    private void UpdateCache()
    {
        int Cactual=0;
        short actualpid=0;
        // Seven bytes are needed at Cactual, since the checks read up to index Cactual+5 and the
        // AVP path reads two shorts. A shorter tail stays in the buffer for the next call.
        while ((Cactual+6)<global_rx_rowbuffer.length)
          {
            // Marks a CRPA header. Bytes 0-1 hold version 1 and bytes 4-5 the upper half of the
            // vendor id, the same layout CheckHeaderInside reads. Anything else is tried as an AVP
            // below.
            if (((global_rx_rowbuffer[Cactual+0]==0x00) && (global_rx_rowbuffer[Cactual+1]==0x01)) && ((global_rx_rowbuffer[Cactual+4]==0x00) && (global_rx_rowbuffer[Cactual+5]==0x00)))
              {
                //E' un pacchetto CRPA
                if ((Cactual + HEADER_SIZE) < global_rx_rowbuffer.length)
                  {
                    //CRPA OK
                    tmp_ByteBuffer = ByteBuffer.wrap(global_rx_rowbuffer);
                    // The length sits at offset 8, after version, packet id and vendor id.
                    tmp_ByteBuffer.position(Cactual + 10 - 2);
                    short packetlen = tmp_ByteBuffer.getShort();
                    // A length field of 0 is taken as an 18-byte packet.
                    if (packetlen == 0) packetlen = 18;
                    // A length below the 10-byte header cannot be a real packet, so the scan
                    // resyncs one byte further on.
                    if (packetlen < HEADER_SIZE)
                      {
                        Cactual++;
                        continue;
                      }
                    // Incomplete packet, so the bytes from Cactual on are kept until more data
                    // arrives. With 30 bytes buffered, Cactual 20 and length 18, the last 10 bytes
                    // are kept.
                    if (packetlen > (global_rx_rowbuffer.length - Cactual))
                      {
                        //Poxxa fuori
                        if (Cactual != 0)
                          {
                            byte[] tmp = new byte[global_rx_rowbuffer.length - Cactual];
                            System.arraycopy(global_rx_rowbuffer, Cactual, tmp, 0, global_rx_rowbuffer.length - Cactual);
                            global_rx_rowbuffer = new byte[tmp.length];
                            System.arraycopy(tmp, 0, global_rx_rowbuffer, 0, tmp.length);
                          }
                        return;
                      }
                    byte[] tmp = new byte[packetlen];
                    System.arraycopy(global_rx_rowbuffer, Cactual, tmp, 0, packetlen);
                    tmp_ByteBuffer = ByteBuffer.wrap(tmp);
                    tmp_ByteBuffer.position(HEADER_PID_BYTE_OFFSET);
                    actualpid = tmp_ByteBuffer.getShort();
                    tmp_ByteBuffer.rewind();

                    CAENQueue coda = new CAENQueue();
                    coda.enqueue(tmp_ByteBuffer);
                    // put replaces any queue already held for this packet id, so an undelivered
                    // reply with the same id is dropped.
                    PacketCache.put(actualpid, coda);


                    // A length of 18 moves the scan straight to the byte after this packet.
                    Cactual = Cactual + packetlen;
                    continue;
                  }
                else
                  {
                    if (Cactual != 0)
                      {
                        byte[] tmp = new byte[global_rx_rowbuffer.length - Cactual];
                        System.arraycopy(global_rx_rowbuffer, Cactual, tmp, 0, global_rx_rowbuffer.length - Cactual);
                        global_rx_rowbuffer = new byte[tmp.length];
                        System.arraycopy(tmp, 0, global_rx_rowbuffer, 0, tmp.length);
                      }
                    return;
                  }
              }
            tmp_ByteBuffer = ByteBuffer.wrap(global_rx_rowbuffer);
            tmp_ByteBuffer.position(Cactual);
            short avpheader = tmp_ByteBuffer.getShort();
            short packetlen = tmp_ByteBuffer.getShort();


              if(avpheader==0 && packetlen>=6)
              {
                  if(packetlen>(global_rx_rowbuffer.length-Cactual))
                  {
                      //Poxxa fuori
                      if(Cactual!=0)
                      {
                          byte[] tmp = new byte[global_rx_rowbuffer.length-Cactual];
                          System.arraycopy(global_rx_rowbuffer, Cactual, tmp, 0, global_rx_rowbuffer.length-Cactual);
                          global_rx_rowbuffer=new byte[tmp.length];
                          System.arraycopy(tmp, 0, global_rx_rowbuffer, 0 , tmp.length);
                      }
                      return;
                  }

                  byte[] tmp = new byte[packetlen];
                  System.arraycopy(global_rx_rowbuffer, Cactual, tmp, 0, packetlen);

                  tmp_ByteBuffer = ByteBuffer.wrap(tmp);
                  short type = tmp_ByteBuffer.getShort();  //AVPHeader
                  type = tmp_ByteBuffer.getShort();
                  type = tmp_ByteBuffer.getShort();
                  tmp_ByteBuffer = ByteBuffer.wrap(tmp);

                  //AVP packets are queued under the current inventory packet id
                  actualpid = this.InventoryPID;
                  // Unlike CRPA replies, AVPs pile up in arrival order behind earlier ones for the
                  // same id. Until SetInventoryPID is called that id is 0.
                  boolean res = PacketCache.containsKey(actualpid);
                  //if exists another packet in the queue put it on top else initialize the queue
                  if(!res)
                  {
                       CAENQueue coda = new CAENQueue();
                       coda.enqueue(tmp_ByteBuffer);
                       PacketCache.put(actualpid, coda);
                  }
                  else
                  {
                  //Otherwise update the existing queue
                    try{
                       CAENQueue coda = PacketCache.get(actualpid);
                       coda.enqueue(tmp_ByteBuffer);
                       PacketCache.remove(actualpid);
                       PacketCache.put(actualpid, coda);
                       }
                    catch(NullPointerException err)
                       {
                           //Ne else condition like a try/catch/else
                           CAENQueue coda = new CAENQueue();
                           coda.enqueue(tmp_ByteBuffer);
                           PacketCache.put(actualpid, coda);
                       }

                  }
                Cactual=Cactual+packetlen;
                continue;
              }
            Cactual++;
          }
        // Bytes before Cactual were either queued or skipped as noise. Fewer than seven remain,
        // and they are kept for the next call.
        if (Cactual!=0)
          {
		  			//Drop the consumed bytes from the raw buffer
            byte[] tmp = new byte[global_rx_rowbuffer.length-Cactual];
            System.arraycopy(global_rx_rowbuffer, Cactual, tmp, 0, global_rx_rowbuffer.length-Cactual);
            global_rx_rowbuffer=new byte[tmp.length];
            System.arraycopy(tmp, 0, global_rx_rowbuffer, 0 , tmp.length);
          }
    }


    /**
     * Must be set before an inventory's AVP packets arrive, or they are filed under the previous
     * id.
     */
    private void SetInventoryPID(short p)
    {
      InventoryPID=p;
    }
    private short getAVPPid()
    {
      return InventoryPID;
    }

    protected void clearGBuffer()
    {
    	// Guarded by the same mutex as the parsers, so a reset never lands in the middle of a
    	// parse.
    	synchronized(SerialBufferMutex) {global_rx_rowbuffer=null;}
    }


    /**
     * Appends an 8-byte frame to the raw buffer and parses it as if the reader had sent it. Its
     * first short is 0 and its second is 8, so UpdateCache files it as an AVP under the current
     * inventory packet id.
     */
    private void emulateAbort() {
        int start=0;
        byte[] resCode = new byte[] {(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x08,(byte)0x00,(byte)0x02,(byte)0x00,(byte)0x00};
        synchronized(SerialBufferMutex)
        {
            try
            {
                boolean HaveToEnqueue = false;
                int size = 0;
                // A null buffer, as left by clearGBuffer, makes the synthetic frame the whole
                // buffer.
                if (global_rx_rowbuffer == null)
                {
                    HaveToEnqueue = false;
                }
                else
                {
                    HaveToEnqueue = true;
                    size = global_rx_rowbuffer.length;
                }

                final int rx_data_len = 8;

                if (rx_data_len < 1)
                    return;


                size = size + rx_data_len;
                byte[] tmp = new byte[size];

                if (HaveToEnqueue)
                {
                    System.arraycopy(global_rx_rowbuffer, 0, tmp, 0, global_rx_rowbuffer.length);
                    start = global_rx_rowbuffer.length;
                }

                System.arraycopy(resCode, 0, tmp, start, rx_data_len);

                global_rx_rowbuffer=new byte[tmp.length];
                System.arraycopy(tmp, 0, global_rx_rowbuffer, 0 , tmp.length);
                UpdateCache();
            }
            catch(Exception e)
            {
                System.out.println(e.toString());
            }
        }
    }


      /**
       * Sends the whole backing array of the packet's buffer, ignoring its position and limit.
       * Returns false on an IOException or when the connection has no port to send on. The
       * packet also becomes OBuffer, which GetPacketLength reads.
       */
      private synchronized boolean SendPacket(CAENRFIDOutPacket pack)
      {
    	  byte[] tmp=pack.OBuffer.array();

    	  OBuffer=ByteBuffer.wrap(tmp);

        if (ConnectionType == CAENRFIDPort.CAENRFID_TCP)
        {
            boolean Result = true;

            OBuffer.rewind();
            try{
            	TCPOut.flush();
            	TCPOut.write(OBuffer.array());
            	TCPOut.flush();
            }
            catch(IOException error)
            {
                Result=false;
            }

            return Result;
        }
        else if (ConnectionType == CAENRFIDPort.CAENRFID_RS232 || ConnectionType == CAENRFIDPort.CAENRFID_USB)
        {
          boolean Result = true;
              OBuffer.rewind();
              byte[] b = OBuffer.array();
          try{
                // For a one-byte packet the flush before the write is skipped.
                if(OBuffer.capacity()!=1)
                {
                	RS232Out.flush();
                }
                RS232Out.write(b);
                RS232Out.flush();
              }
          catch(IOException error)
              {
                Result=false;
              }
          return Result;

        }
        else if (ConnectionType == CAENRFIDPort.CAENRFID_BLE)
        {
            BlePort.write(OBuffer.array());
            return true;
        }
        else if (ConnectionType == CAENRFIDPort.CAENRFID_VCP)
        {
            VcpPort.write(OBuffer.array());
            return true;
        }
        return false;
      }


    //Polls the packet cache for the reply packet, retrying every 10 ms
      private CAENRFIDInPacket GetPacket(short Id, short Command)
      {
          int i = 0;
          // 1000 tries of 10 ms give about ten seconds. On timeout null is returned, not an
          // exception.
          int to = 1000;
          CAENRFIDInPacket pack = null;
          boolean out = false;
          while (!out && (i < to))
          {
            try
            {
              pack = _buffer._GetPacket(Id, Command);
              if (pack != null)
                  out = true;
              else
              {
                // An interrupt during this sleep is swallowed and the attempt is not counted.
                Thread.sleep(10);
                i++;
              }

            }
            catch (IOException ioe) {
                if (ioe.getMessage().equals("TIMEOUT"))
                    out = true;
            }
            catch (InterruptedException e) {}
          }
          return pack;
      }

    //Polls the packet cache for the reply packet, retrying every 10 ms; throws when no packet arrives
      private CAENRFIDInPacket GetPacket(short Id) throws CAENRFIDException
      {
          int i = 0;
          // 100 tries of 10 ms give about one second before CAENRFIDException. Command -1 skips
          // the header and command checks.
          int to = 100;
          CAENRFIDInPacket pack = null;
          boolean out = false;
          while (!out && (i < to))
          {
            try
            {
              pack = _buffer._GetPacket(Id,(short)-1);
              if (pack != null)
                  out = true;
              else
              {
                Thread.sleep(10);
                i++;
              }

            }
            catch (IOException ioe) {
                if (ioe.getMessage().equals("TIMEOUT"))
                    out = true;
            }
            catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt ends polling early and returns null instead of throwing, since i is
                // still below to.
                out = true;
            }
          }
          if (i==to)
          {
              throw new CAENRFIDException();
          }
          return pack;
      }


   
    /**
     * Takes the oldest queued packet for Id. A key stays in PacketCache only while its queue is
     * non-empty, so containsKey also means dequeue will not fail. Any exception inside yields
     * null.
     */
    private synchronized CAENRFIDInPacket _GetPacket(short Id, short Command)throws IOException
    {
      ByteBuffer buff = null;
      CAENRFIDInPacket myBuffer = null;
      CAENQueue coda =null;
      short pid=Id;
      try
        {
          if (ConnectionType != CAENRFIDPort.CAENRFID_TCP)
            {

              synchronized(SerialBufferMutex)
                {
                  boolean res = PacketCache.containsKey(pid);
                  //Retrieve and update queue
                  if(res)
                  {
                  //If exists, update the queue by removing the first element
                  coda=PacketCache.get(pid);
                  buff = coda.dequeue();
                  PacketCache.remove(pid);
                  if(!coda.isEmpty()) PacketCache.put(pid, coda);
                  myBuffer = new CAENRFIDInPacket(buff.array());
                  if (Command != -1)
                    {
                    res=false;
                        res=myBuffer.CheckHeader(pid);
                        res=myBuffer.CheckCommand(Command);
                        if (!res)
                          {
                            myBuffer=null;
                            coda.enqueue(buff);
                            PacketCache.put(pid, coda);
                          }
                    }
                  }
                }
            }

            if(ConnectionType== CAENRFIDPort.CAENRFID_TCP)
            {

                synchronized(SerialBufferMutex)
                {
                    boolean res = PacketCache.containsKey(pid);
                    //Retrieve and update queue
                    if(res)
                    {
                    //If exists, update the queue by removing the first element
                    coda=PacketCache.get(pid);
                    buff = coda.dequeue();
                    PacketCache.remove(pid);
                    if(!coda.isEmpty()) PacketCache.put(pid, coda);
                    myBuffer = new CAENRFIDInPacket(buff.array());
                    if (Command != -1)
                    {
                    res=false;
                    res=myBuffer.CheckHeader(pid);
                    res=myBuffer.CheckCommand(Command);
                            if (!res)
                            {
                              myBuffer=null;
                              coda.enqueue(buff);
                              PacketCache.put(pid, coda);
                            }
                     }
                    }
                }
            }
          return myBuffer;
        }
        catch(Exception e)
        {
            return null;
        }

    }


    /**
     * Reads the 10-byte header at IBuffer's position: short version 1, short Id, int vendor id
     * 21336, short length. On a match the position stays after the header. Otherwise it is
     * restored and false is returned.
     */
    private boolean CheckHeaderInside(short Id)throws IOException
    {
      int pos_backup = IBuffer.position();

      //CheckTotal Length
      int rem = IBuffer.capacity() - pos_backup;
      // Fewer than 10 bytes left cannot hold a header.
      if (rem < HEADER_SIZE) return false;

      short TxVer;
      short lId;
      try
      {
        TxVer = IBuffer.getShort();
        lId = IBuffer.getShort();
      }
      catch(BufferUnderflowException error)
      {
        throw new IOException("BADPACKET");
      }

      int VendorID = IBuffer.getInt();
      if ((TxVer == 1) && (lId == Id) && (VendorID == 21336))
      {
        try
        {
          IBuffer.getShort();  //LEN
        }
        catch( BufferUnderflowException error)
        {
          IBuffer.position(pos_backup);
          throw new IOException("BADPACKET");
        }
        return true;
      }
      else
      {
        IBuffer.position(pos_backup);
        return false;
      }
    }



    /**
     * Reads the length field at offset 8 of the packet last passed to SendPacket, leaving
     * OBuffer's position unchanged.
     */
    private short GetPacketLength()
    {
      int pos_backup = OBuffer.position();
      OBuffer.position(8);
      short len = OBuffer.getShort();
      OBuffer.position(pos_backup);
      return len;
    }


		/**
		 * Builds one tag from packets of the current AVP pid. status selects which AVP is read
		 * next.
		 */
		private FramedInfo getFramedTag(CAENRFIDLogicalSource LSource,
				final boolean rssi, final boolean tid, final boolean compact, final boolean xpc, final boolean pc, final boolean phase, final boolean frequency, InventorySubCommand subCommand) throws CAENRFIDException {
			

			int pos = 0;
			int status = 0;
			String err = null;
			String Antenna = "";
			Date TagDate = null;
			int TagType = 0;
			byte[] IPBuffer = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			CAENRFIDInPacket InPacket = new CAENRFIDInPacket(IPBuffer);
			boolean exception = false;
			short length = 12;
			short m_rssi = 0;
			byte[] aTID = null;
			byte[] XPC = null;
			byte[] PC = null;
			byte[] PHASE = new byte[4];
			int FREQUENCY = 0;
			short TIDlen = 0;
			short subcmd = 0;
			short subcmdResult = 0;
			short subcmdResultLength = 0;
			byte[] subcmdResultData = null;
			boolean ConsistentTag = false;

			CAENRFIDProtocol proto = CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL;
			byte[] ID = new byte[] { 0, 0 };
			CAENRFIDTag Tag = null;

			short pid = CAENRFIDReader.this._buffer.getAVPPid();
			
			// Each pass runs one state. The loop ends only when a state sets status to 0, either
			// after building a tag or after state 6 has read a status AVP.
			while (!ConsistentTag) 
			  {
					// Once exception is set, no new packet is fetched, so state 6 reads the status
					// from the same packet that failed to parse as a tag.
					if (!exception) 
		    {
						boolean PacketOk = false;
						// GetPacket is retried until it stops throwing. There is no retry limit.
						while (!PacketOk)
			      {
							try {
								InPacket = CAENRFIDReader.this._buffer.GetPacket(pid);
								PacketOk = true;
							} catch (CAENRFIDException error) {
							}
						}
						if (InPacket == null)
							throw new CAENRFIDException("@ Communication Error");
					}

					/* If the specified reader is compact, jump directly to reading ID step */
					if (compact == true)
		    {
						// In compact mode, states 0 to 5 are replaced by 7. State 6 and the
						// optional-field states run unchanged.
						if (status < 6)
							status = 7;
					}

					switch (status) {

					case 0:
						try {
							pos = InPacket.position();
							// A packet whose first AVP is not the source name of LSource is
							// treated as a status packet: the position is restored and state 6
							// handles it.
							String Source = InPacket
									.getStringAVP((short) 251, 256);
							if (!Source.equals(LSource.GetName()))
								throw new CAENRFIDException(
										"@ Communication Error");
							status = 1;
						} catch (CAENRFIDException err0) {
							InPacket.position(pos);
							status = 6;
							exception = true;
						}
						break;

					case 1:
						try {
							Antenna = InPacket.getStringAVP((short) 34, 5);
							status = 2;
						} catch (CAENRFIDException err1) {
							throw new CAENRFIDException(
									"@ Communication Error");
						}
						break;

					case 2:
						try {
							TagDate = new Date(InPacket.getDateAVP((short) 16));
							status = 3;
						} catch (CAENRFIDException err2) {
							throw new CAENRFIDException(
									"@ Communication Error");
						}
						break;

					case 3:
						try {
							TagType = InPacket.getShortAVP((short) 18);

							// Type codes outside 0 to 5 leave proto at its initial MULTYPROTOCOL
							// value.
							switch (TagType) {
							case 0:
								proto = CAENRFIDProtocol.CAENRFID_ISO18000_6b;
								break;
							case 1:
								proto = CAENRFIDProtocol.CAENRFID_EPC_C1G1;
								break;
							case 2:
								proto = CAENRFIDProtocol.CAENRFID_KEEP_ALIVE;
								break;
							case 3:
								proto = CAENRFIDProtocol.CAENRFID_EPC_C1G2;
								break;
							case 4:
								proto = CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL;
								break;
							case 5:
								proto = CAENRFIDProtocol.CAENRFID_EPC119;
								break;

							}
							status = 4;

						} catch (CAENRFIDException err3) {
							throw new CAENRFIDException(
									"@ Communication Error");
						}
						break;

					case 4:

						try {

							length = InPacket.getShortAVP((short) 15);
							status = 5;
						} catch (CAENRFIDException err4) {
							throw new CAENRFIDException(
									"@ Communication Error");
						}
						break;

					case 5:
						try {
							pos = InPacket.position();
							ID = InPacket.getDataAVP((short) 17, length);
	
							// Optional fields are read in a fixed order: RSSI, TID, XPC, PC,
							// phase, frequency, then sub-command, so the AVPs must arrive in that
							// order. subCommand must not be null whenever this chain reaches its
							// last test.
							if (rssi == true)
								status = 8;
							else if (tid == true)
								status = 9;
							else if (xpc == true)
								status = 11;
							else if (pc == true)
								status = 12;
							else if (phase == true)
								status = 17;
							else if (frequency == true)
								status = 18;
							else if (subCommand.getCommandType() != InventorySubCommand.SubCommandType.NONE)
								status = 13;
							else {
							  Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, TagDate);
							  status = 0;
							}
						} catch (CAENRFIDException err5) {
							throw new CAENRFIDException(
									"@ Communication Error");
						}
						break;

					case 6:
						err = InPacket.getAVPStatus();
						// Moving to capacity marks the rest of the packet as consumed.
						InPacket.position(InPacket.capacity());
						status = 0;
						break;

					// Compact packets are never read for source, antenna, date, type or length, so
					// protocol and antenna are fixed here. A failure goes to state 6, just as a
					// source mismatch does in state 0.
					case 7:
						try {
							proto = CAENRFIDProtocol.CAENRFID_EPC_C1G2;
							Antenna = "Ant0";
							pos = InPacket.position();
							ID = InPacket.getDataAVPCompact((short) (17));
					
							if (rssi == true)
								status = 8;
							else if (tid == true)
								status = 9;
							else if (xpc == true)
								status = 11;
							else if (pc == true)
								status = 12;
							else if (phase == true)
								status = 17;
							else if (frequency == true)
								status = 18;
							else if (subCommand.getCommandType() != InventorySubCommand.SubCommandType.NONE)
								status = 13;
							else {
								  Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, TagDate);
								  status = 0;
							}
						} catch (CAENRFIDException err6) {
							InPacket.position(pos);
							exception = true;
							status = 6;
						}
						break;



					case 8:
						try {
							m_rssi = InPacket.getShortAVP((short) (0x7a));

							if (tid == true)
								status = 9;
							else if (xpc == true)
								status = 11;
							else if (pc == true)
								status = 12;
							else if (phase == true)
								status = 17;
							else if (frequency == true)
								status = 18;
							else if (subCommand.getCommandType() != InventorySubCommand.SubCommandType.NONE)
								status = 13;
							else {
								  Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, m_rssi, null, TagDate);
								  status = 0;
							}
						} catch (CAENRFIDException err8) {
							
							throw new CAENRFIDException(
									"@ Communication Error");
						}
						break;

					case 9:
						try {
							TIDlen = InPacket.getShortAVP((short) (0x50));
							status = 10;
							// A TID length of 0 means no TID data AVP is read, so state 10 is
							// skipped.
							if (TIDlen == 0)
							{
								if (xpc == true)
									status = 11;
								else if (pc == true)
									status = 12;
								else if (phase == true)
									status = 17;
								else if (frequency == true)
									status = 18;
								else if (subCommand.getCommandType() != InventorySubCommand.SubCommandType.NONE)
									status = 13;
								else {
									  Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, m_rssi, null, TagDate);
									  status = 0;
								}
							}						
						} catch (CAENRFIDException error) {
							throw new CAENRFIDException(
									"@ Communication Error");
						}
						break;

					case 10:
						try {
							aTID = InPacket.getDataAVP((short) (0x4d), TIDlen);
							if (xpc == true)
								status = 11;
							else if (pc == true)
								status = 12;
							else if (phase == true)
								status = 17;
							else if (frequency == true)
								status = 18;
							else if (subCommand.getCommandType() != InventorySubCommand.SubCommandType.NONE)
								status = 13;
							else {
								  Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, m_rssi, aTID, TagDate);
								  status = 0;
							}
						} catch (CAENRFIDException error) {
							throw new CAENRFIDException(
									"@ Communication Error");
						}
						break;

					case 11:
						try {
							XPC = InPacket.getDataAVP((short) (0x7c), 4);
							if (pc == true)
								status = 12;
							else if (phase == true)
								status = 17;
							else if (frequency == true)
								status = 18;
							else if (subCommand.getCommandType() != InventorySubCommand.SubCommandType.NONE)
								status = 13;
							else {
								  Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, m_rssi, aTID, XPC, TagDate);
								  status = 0;
							}
						} catch (CAENRFIDException error) {
							throw new CAENRFIDException(
									"@ Communication Error");
						}
						break;

					case 12:
						try {
							PC = InPacket.getDataAVP((short) (0x7d), 2);
							if (phase == true)
								status = 17;
							else if (frequency == true)
								status = 18;
							else if (subCommand.getCommandType() != InventorySubCommand.SubCommandType.NONE)
								status = 13;
							else {
								  Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, m_rssi, aTID, XPC, PC, TagDate);
								  status = 0;
							}
						} catch (CAENRFIDException error) {
							throw new CAENRFIDException(
									"@ Communication Error");
						}
						break;
						
					case 13:
						try {
							// The byte is sign-extended into the short, so sub-command codes above
							// 127 come out negative.
							subcmd = InPacket.getDataAVP((short) (0x79), 1)[0];
							status = 14;
						} catch (CAENRFIDException error) {
							throw new CAENRFIDException(
									"@ Communication Error");
						}
						break;
						
					case 14:
						try {
							subcmdResult = InPacket.getShortAVP((short) (0x83));

							// Only a G2READ with result 0 goes on to read a length and data AVP.
							// Any other result or command builds the tag with null data.
							if ((subCommand.getCommandType() == InventorySubCommand.SubCommandType.G2READ ) && (subcmdResult == 0))
							{
								status = 15;
								break;
							}
							else {
							  Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, m_rssi, aTID, XPC, PC, PHASE, FREQUENCY, TagDate, subcmd, subcmdResult, null);
							  status = 0;
							}
						} catch (CAENRFIDException error) {
							throw new CAENRFIDException(
									"@ Communication Error");
						}
						break;
						
					case 15:
						try {
							switch (subCommand.getCommandType()) {
							case G2READ:
								subcmdResultLength = InPacket.getShortAVP((short) (0x50));
								status = 16;
								break;
							case G2WRITE:
								subcmdResultLength = 0;
								Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, m_rssi, aTID, XPC, PC, PHASE, FREQUENCY, TagDate, subcmd, subcmdResult, subcmdResultData);
								  status = 0;
								break;
							default:
								subcmdResultLength = 0;
								Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, m_rssi, aTID, XPC, PC, PHASE, FREQUENCY, TagDate, subcmd, subcmdResult, subcmdResultData);
								  status = 0;
								break;
								
							}
						} catch (CAENRFIDException error) {
							throw new CAENRFIDException(
									"@ Communication Error");

							
						}
						break;
						
					  case 16:
						try {
							switch (subCommand.getCommandType()) {
							case G2READ:
								subcmdResultData = InPacket.getDataAVP((short) (0x4d), subcmdResultLength);
								Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, m_rssi, aTID, XPC, PC, PHASE, FREQUENCY, TagDate, subcmd, subcmdResult, subcmdResultData);
								  status = 0;
								break;
							case G2WRITE:
								subcmdResultData = null;
								Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, m_rssi, aTID, XPC, PC, PHASE, FREQUENCY, TagDate, subcmd, subcmdResult, subcmdResultData);
								  status = 0;
								break;
							default:
								subcmdResultData = null;
								Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, m_rssi, aTID, XPC, PC, PHASE, FREQUENCY, TagDate, subcmd, subcmdResult, subcmdResultData);
								  status = 0;
								break;
								
							}
						} catch (CAENRFIDException error) {
							throw new CAENRFIDException(
									"@ Communication Error");

							
						}
						break;

					// Phase and frequency come before the sub-command's result.
					case 17:
						try {
							PHASE = InPacket.getDataAVP(
									(short) (0x7e), 4);
							if (frequency == true)
								status = 18;
							else if (subCommand.getCommandType() != InventorySubCommand.SubCommandType.NONE)
								status = 13;
							else {
								Tag = new CAENRFIDTag(ID, proto, (short) ID.length, LSource, Antenna, m_rssi, aTID, XPC, PC, PHASE, FREQUENCY, TagDate);
								status = 0;
							}
						} catch (CAENRFIDException error) {
							throw new CAENRFIDException("@ Communication Error");
						}
						break;

					case 18:
						try {
							FREQUENCY = InPacket.getIntAVP(
									(short) (0x84));
							if (subCommand.getCommandType() != InventorySubCommand.SubCommandType.NONE)
								status = 13;
							else {
								Tag = new CAENRFIDTag(ID, proto, (short) ID.length, LSource, Antenna, m_rssi, aTID, XPC, PC, PHASE, FREQUENCY, TagDate);
								status = 0;
							}
						} catch (CAENRFIDException error) {
							throw new CAENRFIDException("@ Communication Error");
						}
						break;
					}

					if (status == 0)
						ConsistentTag = true;
			}
			// rescod is true only when state 6 ran. Tag is then null.
			boolean rescod;
			if (err == null) {
				rescod = false;
			} else {
				rescod = true;
			}

			FramedInfo tmpr = new FramedInfo(Tag, rescod);

			return tmpr;
		}
    }
    // <editor-fold defaultstate="collapsed" desc="CAENRFIDInPacket">
    /**
     * Reply parser over a ByteBuffer. Every AVP is 2 leading bytes (written as 0 by
     * CAENRFIDOutPacket), a 2-byte length that includes the 6-byte header, a 2-byte type and then
     * the value. Readers advance the position past each AVP they consume.
	 * Reads a received frame as a chain of AVPs. Each AVP has a 6-byte header (2 bytes, a 2-byte
	 * total length, a 2-byte type) followed by the value. Values are big-endian, the
	 * ByteBuffer.wrap default, and every read advances the position.
	 */
	private class CAENRFIDInPacket {

        /**
         * Every parse method advances the position of this buffer. A failed AVP read either
         * rewinds to where that AVP started or leaves the rewind to the caller, which always saves
         * pos first.
         */
        private ByteBuffer IBuffer; // ByteBuffer di input
		private byte InArray[];

		
		public CAENRFIDInPacket(byte[] InputArray)
		{
			IBuffer = ByteBuffer.wrap(InputArray);
		}
		
		private void position(int p) {
			IBuffer.position(p);
		}

		private int position() {
			return IBuffer.position();
		}

		private int capacity() {
			return IBuffer.capacity();
		}

		/**
		 * Matches a 10-byte header: version 1, the expected Id, vendor 0x5358, then a 2-byte field
		 * that is skipped. For example: 00 01, Id, 00 00 53 58, xx xx. On success the position is
		 * left after the header; on any mismatch it is restored.
		 */
		private boolean CheckHeader(short Id) {
			int pos = IBuffer.position();
			// Checked up front so the unguarded getInt below cannot underflow.
			if ((IBuffer.capacity() - pos) < 10)
				return false;

			short TxVer ;
			try {
				TxVer = IBuffer.getShort();
			} catch (java.nio.BufferUnderflowException error) {
				IBuffer.position(pos);
				return false;
			}
            	short lId;
			try {
				lId = IBuffer.getShort();
			} catch (java.nio.BufferUnderflowException error) {
				IBuffer.position(pos);
				return false;
			}
                int VendorID = IBuffer.getInt();

			if ((TxVer == 1) && (lId == Id) && (VendorID == 0x5358)) {
				try {
					IBuffer.getShort();
				} catch (java.nio.BufferUnderflowException error) {
					IBuffer.position(pos);
					return false;
				}
				return true;
			} else {
				IBuffer.position(pos);
				return false;
			}
		}

		/**
		 * Expects an AVP of type 1 whose 2-byte value equals Command. The position is not restored
		 * when this returns false.
		 */
		private boolean CheckCommand(final short Command) {
			int pos =0;
			int currentSize = 0;
			int currentType = 0;

			pos = IBuffer.position();
			try {
				IBuffer.position(pos + 2);
			} catch (IllegalArgumentException err) {
				return false;
			}
			try {
				currentSize = IBuffer.getShort();
				// The length field counts the 6-byte header, so an AVP with a 2-byte value has
				// length 8.
				currentSize -= 6;
			} catch (java.nio.BufferUnderflowException error) {
				return false;
			}
			if (currentSize != 2) {
				return false;
			}
			try {
				currentType = IBuffer.getShort();
			} catch (java.nio.BufferUnderflowException error) {
				return false;
			}
			if (currentType != 0x1) {
				return false;
			}
			short Result = 0;
			try {
				Result = IBuffer.getShort();
			} catch (java.nio.BufferUnderflowException error) {
				return false;
			}
			if (Result == Command) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * On a length or type mismatch, the position is rewound to the AVP start and the exception
		 * message comes from getAVPStatus(). A truncated header throws "@ AVP_ERROR" with the
		 * position left where the read stopped.
		 */
		private short getShortAVP(final short AVPType) throws CAENRFIDException {
			int pos = IBuffer.position();
            int currentSize = 0;
            int currentType = 0;
			try {
				IBuffer.position(pos + 2);
			} catch (IllegalArgumentException err) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			try {
				currentSize = IBuffer.getShort();
				currentSize -= 6;
			} catch (java.nio.BufferUnderflowException error) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}

			if (currentSize != 2) {
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}

			try {
				currentType = IBuffer.getShort();
			} catch (java.nio.BufferUnderflowException error) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}

			if (currentType != AVPType) {
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}

			try {
				return IBuffer.getShort();
			} catch (java.nio.BufferUnderflowException error) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}
		}

		/**
		 * Same layout as getShortAVP with a 4-byte value. Here an underflow on the value also
		 * rewinds and reports getAVPStatus().
		 */
		private int getIntAVP(final short AVPType) throws CAENRFIDException {
            int pos = IBuffer.position();
            int currentSize = 0;
            int currentType = 0;
			try {
				IBuffer.position(pos + 2);
			} catch (IllegalArgumentException err) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			try {
				currentSize = IBuffer.getShort();
				currentSize -= 6;
			} catch (java.nio.BufferUnderflowException error) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			if (currentSize != 4) {
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
			try {
				currentType = IBuffer.getShort();
			} catch (java.nio.BufferUnderflowException error) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			if (currentType != AVPType) {
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
			try {
				return IBuffer.getInt();
			} catch (java.nio.BufferUnderflowException error) {
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
		}

		/**
		 * The value is two 32-bit fields: seconds, and a count that is divided by 1000 before
		 * being added to milliseconds. For example, 10 and 250000 give 10 * 1000 + 250 = 10250 ms.
		 */
		private long getDateAVP(final short AVPType) throws CAENRFIDException {
			int pos = IBuffer.position();
            int currentSize = 0;
            int currentType = 0;
            long sec = 0;
            long millisec = 0;
			try {
				IBuffer.position(pos + 2);
			} catch (IllegalArgumentException err) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			try {
				currentSize = IBuffer.getShort();
				currentSize -= 6;
			} catch (java.nio.BufferUnderflowException error) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			if (currentSize != 8) {
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
			try {
				currentType = IBuffer.getShort();
			} catch (java.nio.BufferUnderflowException error) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			if (currentType != AVPType) {
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}

			try {
				sec =  IBuffer.getInt();
				millisec = IBuffer.getInt();
				return sec * 1000 + millisec / 1000;
			} catch (java.nio.BufferUnderflowException error) {
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
		}

		/**
		 * The 8-byte value is read as a single long.
		 */
		private long getLongAVP(final short AVPType) throws CAENRFIDException {
			int pos = IBuffer.position();
			int currentSize = 0;
            int currentType = 0;
			try {
				IBuffer.position(pos + 2);
			} catch (IllegalArgumentException err) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			try {
				currentSize = IBuffer.getShort();
				currentSize -= 6;
			} catch (java.nio.BufferUnderflowException error) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			if (currentSize != 8) {
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
			try {
				currentType = IBuffer.getShort();
			} catch (java.nio.BufferUnderflowException error) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			if (currentType != AVPType) {
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
			try {
				return IBuffer.getLong();
			} catch (java.nio.BufferUnderflowException error) {
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
		}

        /*Restituisce la stringa contenuta nell'AVP del tipo indicato,
        letta dal ByteBuffer di input
         */
        private String getStringAVP(short AVPType, int AVPSize)
                throws CAENRFIDException {
            short currentSize, currentType;
            int pos = IBuffer.position();
            try {
                // ByteBuffer.position throws IllegalArgumentException when pos + 2 is past the
                // limit. Errors in the header reads do not rewind the position, so callers keep
                // their own saved position and restore it themselves.
                IBuffer.position(pos + 2);
            } catch (IllegalArgumentException err) {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            try {
                currentSize = IBuffer.getShort();
                // The length field counts the whole 6-byte header (2 skipped bytes, length and
                // type) as well as the payload. Subtracting 6 leaves the payload size: a field of
                // 18 gives 12 bytes, and a field below 6 goes negative.
                currentSize = (short) (currentSize - 6);
            } catch (java.nio.BufferUnderflowException error) {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            try {
                currentType = IBuffer.getShort();
            } catch (java.nio.BufferUnderflowException error) {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            if (currentType != AVPType) {
                // Rewinding to the start of the AVP leaves it unread, so a caller can try the same
                // bytes as a different AVP. The tag parsers rely on this to fall through to the
                // final status.
                IBuffer.position(pos);
                throw new CAENRFIDException(getAVPStatus());
            }
            if (currentSize < 1 || currentSize > AVPSize) {
                IBuffer.position(pos);
                throw new CAENRFIDException(getAVPStatus());
            }
            String Result;
            byte[] tmp;
            try {
                // The last payload byte is not part of the string. With AVPSize 5, a length field
                // of 11 gives a payload of 5, which is four characters plus one trailing byte. A
                // field of 12 (payload 6) or of 6 (payload 0) is refused above.
                tmp = new byte[currentSize - 1];
                IBuffer.get(tmp, 0, currentSize - 1);
            } catch (java.nio.BufferUnderflowException error) {
                IBuffer.position(pos);
                throw new CAENRFIDException(getAVPStatus());
            }
            // new String(byte[]) decodes with the platform default charset.
            Result = new String(tmp);
            try {
                // This reads the trailing byte into tmp after Result has already been built, so
                // the string is unaffected. If that byte is missing, the underflow is ignored and
                // the position stays where it is.
                IBuffer.get(tmp, 0, 1);
            } catch (java.nio.BufferUnderflowException error) {
            }
            return Result;
        }

        private byte[] getDataAVP(short AVPType, int AVPSize)
                throws CAENRFIDException {
            short currentSize, currentType;
            int pos = IBuffer.position();
            try {
                IBuffer.position(pos + 2);
            } catch (IllegalArgumentException err) {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            try {
                currentSize = IBuffer.getShort();
                currentSize = (short) (currentSize - 6);
            } catch (java.nio.BufferUnderflowException error) {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            try {
                currentType = IBuffer.getShort();
            } catch (java.nio.BufferUnderflowException error) {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            if (currentType != AVPType) {
                IBuffer.position(pos);
                throw new CAENRFIDException(getAVPStatus());
            }
            // Type 17 (tag ID) skips the upper bound, so the length announced by an earlier type
            // 15 AVP does not cap the ID. Only a negative size is refused here, and a size of 0
            // yields an empty array.
            if ((currentSize < 0)
                    || ((AVPType != (short) 17) && (currentSize > AVPSize))) {
                IBuffer.position(pos);
                throw new CAENRFIDException(getAVPStatus());
            }
            try {
                byte[] Result = new byte[currentSize];
                IBuffer.get(Result, 0, currentSize);
                return Result;
            } catch (BufferUnderflowException error) {
                IBuffer.position(pos);
                throw new CAENRFIDException(getAVPStatus());
            }
        }

        /* non c'è nessun controllo sulla lunghezza
         */
        protected byte[] getDataAVPCompact(short AVPType) throws CAENRFIDException {
            short currentSize, currentType;
            byte[] Result = null;
            int pos = IBuffer.position();
            try {
                IBuffer.position(pos + 2);
            } catch (IllegalArgumentException err) {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            try {
                currentSize = IBuffer.getShort();
                currentSize = (short) (currentSize - 6);
            } catch (BufferUnderflowException error) {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            try {
                currentType = IBuffer.getShort();
            } catch (BufferUnderflowException error) {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            // Only a length field below 6 is refused. Any non-negative size is read, bounded only
            // by the bytes left in the buffer.
            if (currentType != AVPType || currentSize < 0) {
                IBuffer.position(pos);
                throw new CAENRFIDException(getAVPStatus());
            }
            ///////////////// NO CONTROLLO DELLA LUNGHEZZA!///
            try {
                Result = new byte[currentSize];
                IBuffer.get(Result, 0, currentSize);
                return Result;
            } catch (BufferUnderflowException error) {
                IBuffer.position(pos);
                throw new CAENRFIDException(getAVPStatus());
            }
        }

        /**
         * This is a state machine over consecutive AVPs: source, antenna, date, length, then one
         * or more IDs. Parsing ends when a source AVP fails to match, after which the status AVP
         * is read.
         */
        private ArrayList getTagsAVP(CAENRFIDLogicalSource LSource)
                throws CAENRFIDException {
            int pos = 0;
            int status = 0;
            String err = "@ Communication Error";
            String Antenna = "", Source;
            Date TagDate = null;
            short length = 12;
            byte[] ID;
            CAENRFIDTag Tag;
            ArrayList<CAENRFIDTag> Tags = new ArrayList<CAENRFIDTag>();
            // The loop ends only when the position reaches capacity, either by reading to the end
            // or through the jump in the final state.
            while (IBuffer.position() < IBuffer.capacity()) {
                switch (status) {
                    case 0: // sorgente logica
                        try {
                            //CAENRFIDGeneralID
                            pos = IBuffer.position();
                            Source = getStringAVP((short) 251, 256);
                            // A source AVP that names another logical source is handled like any
                            // non-source AVP: it is rewound and parsing moves to the final status.
                            if (!Source.equals(LSource.GetName())) {
                                throw new CAENRFIDException("@ Communication Error");
                            }
                            status = 1;
                        } catch (CAENRFIDException error) {
                            IBuffer.position(pos);
                            status = 5;
                        }
                        break;
                    case 1: // antenna
                        try {
                            Antenna = getStringAVP((short) 34, 5);
                            status = 2;
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    case 2: // data
                        try {
                            TagDate = new Date(getDateAVP((short) 16));
                            status = 3;
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    case 3: // lunghezza
                        try {
                            length = getShortAVP((short) 15);
                            status = 4;
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    // State 4 repeats without reading new headers, so consecutive IDs share one
                    // antenna and length. The first AVP that is not an ID is rewound and read
                    // again as the start of a new source group.
                    case 4: // ID
                        try {
                            pos = IBuffer.position();
                            ID = getDataAVP((short) 17, length);
                            Tag = new CAENRFIDTag(ID, (short) ID.length,
                                    LSource, Antenna);
                            Tags.add(Tag);
                        } catch (CAENRFIDException error) {
                            IBuffer.position(pos);
                            status = 0;
                        }
                        break;
                    case 5: // stato finale
                        err = getAVPStatus();
                        // Jumping to capacity ends the while loop as soon as the status AVP has
                        // been read.
                        IBuffer.position(IBuffer.capacity());
                        break;
                }
            }
            // If the buffer runs out before the final state is reached, err keeps "@ Communication
            // Error" and the method throws even though tags were parsed.
            if (err.equals("Status_OK")) {
                return Tags;
            } else {
                throw new CAENRFIDException(err);
            }
        }

        /**
         * Here each ID carries its own full group of source, antenna, date, protocol and length,
         * after which parsing returns to state 0. Unlike getTagsAVP, a failed ID read throws
         * instead of starting a new group.
         */
        private ArrayList getIDsAVP(CAENRFIDLogicalSource LSource, InventorySubCommand subCommand)
                throws CAENRFIDException {
            int pos = 0;
            int status = 0;
            String err = "@ Communication Error";
            String Antenna = "", Source;
            Date TagDate = null;
            short length = 12;
            byte[] ID;
            short TagType;
            CAENRFIDProtocol proto = CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL;
            CAENRFIDTag Tag;
            ArrayList<CAENRFIDTag> Tags = new ArrayList<CAENRFIDTag>();
            while (IBuffer.position() < IBuffer.capacity()) {
                switch (status) {
                    case 0: // sorgente logica
                        try {
                            //CAENRFIDGeneralID
                            pos = IBuffer.position();
                            Source = getStringAVP((short) 251, 256);
                            if (!Source.equals(LSource.GetName())) {
                                throw new CAENRFIDException("@ Communication Error");
                            }
                            status = 1;
                        } catch (CAENRFIDException error) {
                            IBuffer.position(pos);
                            status = 6;
                        }
                        break;
                    case 1: // antenna
                        try {
                            Antenna = getStringAVP((short) 34, 5);
                            status = 2;
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    case 2: // data
                        try {
                            TagDate = new Date(getDateAVP((short) 16));
                            status = 3;
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    case 3: // protocollo
                        try {
                            TagType = getShortAVP((short) 18);
                            // A protocol code that is not listed leaves proto unchanged: the
                            // previous tag's protocol, or CAENRFID_MULTYPROTOCOL for the first
                            // tag.
                            switch (TagType) {
                                case 0:
                                    proto = CAENRFIDProtocol.CAENRFID_ISO18000_6b;
                                    break;
                                case 1:
                                    proto = CAENRFIDProtocol.CAENRFID_EPC_C1G1;
                                    break;
                                case 2:
                                    proto = CAENRFIDProtocol.CAENRFID_KEEP_ALIVE;
                                    break;
                                case 3:
                                    proto = CAENRFIDProtocol.CAENRFID_EPC_C1G2;
                                    break;
                                case 4:
                                    proto = CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL;
                                    break;
                                case 5:
                                    //CAENRFIDEPC119
                                    proto = CAENRFIDProtocol.CAENRFID_EPC119;
                                    break;
                            }
                            status = 4;
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    case 4: // lunghezza
                        try {
                            length = getShortAVP((short) 15);
                            status = 5;
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    case 5: // ID
                        try {
                            pos = IBuffer.position();
                            ID = getDataAVP((short) 17, length);
                            Tag = new CAENRFIDTag(ID, proto, (short) ID.length,
                                    LSource, Antenna, TagDate);
                            Tags.add(getSubCommandTag(subCommand, Tag, new byte[4], 0));
                            status = 0;
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    case 6: // stato finale
                        err = getAVPStatus();
                        IBuffer.position(IBuffer.capacity());
                        break;
                }
            }
            if (err.equals("Status_OK")) {
                return Tags;
            } else {
                throw new CAENRFIDException(err);
            }
        }

        /**
         * After each ID, the optional AVPs must follow in this fixed order, each only when its
         * flag is set: RSSI (122), TID length (80) and TID data (77), XPC (124), PC (125), PHASE
         * (126), FREQUENCY (132). A flag that is set without its AVP following ends in a
         * communication error.
         */
        private ArrayList getIDsAVPNew(
                CAENRFIDLogicalSource LSource,
                boolean compact,
                boolean rssi,
                boolean TID,
                boolean XPC,
                boolean PC,
                boolean PHASE,
                boolean FREQUENCY,
                InventorySubCommand subCommand) throws CAENRFIDException {
            int pos = 0;
            int status = 0;
            String err = "@ Communication Error";
            String Antenna = "", Source;
            Date TagDate = null;
            short length = 12;
            short TIDlen = 4;
            short m_rssi = 0;

            byte[] ID;
            short TagType;
            CAENRFIDProtocol proto = CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL;
            CAENRFIDTag Tag;
            ArrayList<CAENRFIDTag> Tags = new ArrayList<CAENRFIDTag>();

            byte[] TIDa = new byte[2];
            byte[] XPCa = new byte[4];
            byte[] PCa = new byte[2];

            int frequencyData = 0;
            byte[] phaseData = new byte[4];
            int done = 0;

            // inizializzo il vettore ID
            ID = new byte[2];

            // Compact mode reads no source, antenna, date or protocol AVPs. Every tag gets
            // CAENRFID_EPC_C1G2, "Ant0" and a null date, and after its optional fields the parser
            // returns to state 7 rather than 0.
            if (compact) {
                // formato compatto: solo gli AVP degli ID, senza intestazioni
                status = 7;
            }

            while (IBuffer.position() < IBuffer.capacity()) {
                switch (status) {
                    case 0: // sorgente logica
                        try {
                            //CAENRFIDGeneralID
                            pos = IBuffer.position();
                            Source = getStringAVP((short) 251, 256);
                            if (!Source.equals(LSource.GetName())) {
                                throw new CAENRFIDException("@ Communication Error");
                            }
                            status = 1;
                        } catch (CAENRFIDException error) {
                            IBuffer.position(pos);
                            status = 6;
                        }
                        break;
                    case 1: // antenna
                        try {
                            Antenna = getStringAVP((short) 34, 5);
                            status = 2;
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    case 2: // data
                        try {
                            TagDate = new Date(getDateAVP((short) 16));
                            status = 3;
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    case 3: // protocollo
                        try {
                            TagType = getShortAVP((short) 18);
                            // A protocol code that is not listed leaves proto unchanged: the
                            // previous tag's protocol, or CAENRFID_MULTYPROTOCOL for the first
                            // tag.
                            switch (TagType) {
                                case 0:
                                    proto = CAENRFIDProtocol.CAENRFID_ISO18000_6b;
                                    break;
                                case 1:
                                    proto = CAENRFIDProtocol.CAENRFID_EPC_C1G1;
                                    break;
                                case 2:
                                    proto = CAENRFIDProtocol.CAENRFID_KEEP_ALIVE;
                                    break;
                                case 3:
                                    proto = CAENRFIDProtocol.CAENRFID_EPC_C1G2;
                                    break;
                                case 4:
                                    proto = CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL;
                                    break;
                                case 5:
                                    //CAENRFIDEPC119
                                    proto = CAENRFIDProtocol.CAENRFID_EPC119;
                                    break;
                            }
                            status = 4;
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    case 4: // lunghezza
                        try {
                            length = getShortAVP((short) 15);
                            status = 5;
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    case 5: // ID
                        try {
                            pos = IBuffer.position();
                            ID = getDataAVP((short) 17, length);

                            // se rssi ....
                            if (rssi) {
                                status = 8;

                            } // se TID ...
                            else if (TID) {
                                status = 9;
                            } // se XPC ...
                            else if (XPC) {
                                status = 11;
                            } // se PC ...
                            else if (PC) {
                                status = 12;
                            } // se PHASE ...
                            else if (PHASE) {
                                status = 17;
                            } // se FREQUENCY ...
                            else if (FREQUENCY) {
                                status = 18;
                            } else {
                                // Each terminal state uses the CAENRFIDTag constructor that takes
                                // exactly the fields read up to that point.
                                Tag = new CAENRFIDTag(ID, proto, (short) ID.length,
                                        LSource, Antenna, TagDate);
                                Tags.add(Tag);
                                status = 0;
                            }

                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    case 6: // stato finale
                        // Jumping to capacity ends the while loop as soon as the status AVP has
                        // been read.
                        err = getAVPStatus();
                        IBuffer.position(IBuffer.capacity());
                        break;
                    case 7: // ID in formato compatto
                        try {
                            proto = CAENRFIDProtocol.CAENRFID_EPC_C1G2;
                            Antenna = "Ant0";
                            pos = IBuffer.position();
                            ID = getDataAVPCompact((short) 17);

                            // se rssi ....
                            if (rssi) {
                                status = 8;

                            } // se TID ...
                            else if (TID) {
                                status = 9;
                            } // se XPC ...
                            else if (XPC) {
                                status = 11;
                            } // se PC ...
                            else if (PC) {
                                status = 12;
                            } // se PHASE ...
                            else if (PHASE) {
                                status = 17;
                            } // se FREQUENCY ...
                            else if (FREQUENCY) {
                                status = 18;
                            } else {
                                Tag = new CAENRFIDTag(ID, proto, (short) ID.length,
                                        LSource, Antenna, TagDate);
                                Tags.add(Tag);

                                status = 7;
                            }

                        } catch (CAENRFIDException error) {
                            IBuffer.position(pos);
                            status = 6;
                        }
                        break;

                    // RSSI
                    case 8:
                        try {
                            m_rssi = getShortAVP((short) 122); // 0x7A

                            // se TID ...
                            if (TID) {
                                status = 9;
                            } // se XPC ...
                            else if (XPC) {
                                status = 11;
                            } // se PC ...
                            else if (PC) {
                                status = 12;
                            } // se PHASE ...
                            else if (PHASE) {
                                status = 17;
                            } // se FREQUENCY ...
                            else if (FREQUENCY) {
                                status = 18;
                            } else {
                                Tag = new CAENRFIDTag(ID, proto, (short) ID.length,
                                        LSource, Antenna, m_rssi, null, TagDate);
                                Tags.add(Tag);
                                if (compact) {
                                    status = 7;
                                } else {
                                    status = 0;
                                }
                            }
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;

                    // lunghezza del TID
                    case 9:
                        try {
                            // controllo la len (può essere 0)
                            TIDlen = getShortAVP((short) 80); // 0x50

                            // When TIDlen is 0, no TID data AVP follows, and a tag completed here
                            // gets null in place of the TID.
                            if (TIDlen == 0) {
                                TIDa = null;
                                // se XPC ...
                                if (XPC) {
                                    status = 11;
                                } // se PC ...
                                else if (PC) {
                                    status = 12;
                                } // se PHASE ...
                                else if (PHASE) {
                                    status = 17;
                                } // se FREQUENCY ...
                                else if (FREQUENCY) {
                                    status = 18;
                                } else {
                                    Tag = new CAENRFIDTag(ID, proto, (short) ID.length,
                                            LSource, Antenna, m_rssi, null, TagDate);
                                    Tags.add(Tag);
                                    if (compact) {
                                        status = 7;
                                    } else {
                                        status = 0;
                                    }
                                }
                            } else {
                                status = 10;
                            }

                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;

                    // dati del TID
                    case 10:
                        try {
                            // TIDlen bounds the TID payload. For example, TIDlen 4 accepts a type
                            // 77 AVP whose length field is at most 10.
                            TIDa = getDataAVP((short) 77, TIDlen); // 0x4D

                            // se XPC ...
                            if (XPC) {
                                status = 11;
                            } // se PC ...
                            else if (PC) {
                                status = 12;
                            } // se PHASE ...
                            else if (PHASE) {
                                status = 17;
                            } // se FREQUENCY ...
                            else if (FREQUENCY) {
                                status = 18;
                            } else {
                                Tag = new CAENRFIDTag(ID, proto, (short) ID.length,
                                        LSource, Antenna, m_rssi, TIDa, TagDate);
                                Tags.add(Tag);
                                if (compact) {
                                    status = 7;
                                } else {
                                    status = 0;
                                }
                            }
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;

                    // XPC
                    case 11:
                        try {
                            // The XPC payload may be 0 to 4 bytes, and PC 0 to 2 bytes, because
                            // getDataAVP refuses only larger sizes for these types.
                            XPCa = getDataAVP((short) 124, 4); // 0x7C
                            // se PC ...
                            if (PC) {
                                status = 12;
                            } // se PHASE ...
                            else if (PHASE) {
                                status = 17;
                            } // se FREQUENCY ...
                            else if (FREQUENCY) {
                                status = 18;
                            } else {
                                Tag = new CAENRFIDTag(ID, proto, (short) ID.length,
                                        LSource, Antenna, m_rssi, TIDa, XPCa, TagDate);
                                Tags.add(Tag);
                                if (compact) {
                                    status = 7;
                                } else {
                                    status = 0;
                                }
                            }
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;

                    // PC
                    case 12:
                        try {
                            PCa = getDataAVP((short) 125, 2); // 0x7D

                            if (PHASE) {
                                status = 17;
                            } else if (FREQUENCY) {
                                status = 18;
                            } else {
                                Tag = new CAENRFIDTag(ID, proto, (short) ID.length,
                                        LSource, Antenna, m_rssi, TIDa, XPCa, PCa, TagDate);
                                Tags.add(Tag);
                                status = compact ? 7 : 0;
                            }

                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;

                    // PHASE
                    case 17:
                        try {
                            phaseData = getDataAVP((short) 126, 4); // 0x7E
                            // se FREQUENCY ...
                            if (FREQUENCY) {
                                status = 18;
                            } else {
                                Tag = new CAENRFIDTag(ID, proto, (short) ID.length,
                                        LSource, Antenna, m_rssi, TIDa, XPCa, PCa, phaseData, frequencyData, TagDate);
                                Tags.add(Tag);
                                if (compact) {
                                    status = 7;
                                } else {
                                    status = 0;
                                }
                            }

                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;

                    // FREQUENCY
                    case 18:
                        try {

                            frequencyData = getIntAVP((short) 132); // 0x84

                            Tag = new CAENRFIDTag(ID, proto, (short) ID.length,
                                    LSource, Antenna, m_rssi, TIDa, XPCa, PCa, phaseData, frequencyData, TagDate);
                            Tags.add(Tag);

                            if (compact) {
                                status = 7;
                            } else {
                                status = 0;
                            }

                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ CommERR[36_f]");
                        }
                        break;
                }
                // A tag just built is followed by its sub-command's result
                for (; done < Tags.size(); done++)
                    Tags.set(done, getSubCommandTag(subCommand, Tags.get(done), phaseData, frequencyData));
            }
            // If the buffer runs out before state 6, err keeps "@ Communication Error" and the
            // method throws even though tags were parsed.
            if (err.equals("Status_OK")) {
                return Tags;
            } else {
                throw new CAENRFIDException(err);
            }
        }

        /**
         * The result of the inventory's sub-command that follows a tag's fields, read as
         * getFramedTag's states 13 to 16 read it: code, result code and, for a G2READ that
         * succeeded, length and data. The tag is built again with it; with no sub-command t stays.
         */
        private CAENRFIDTag getSubCommandTag(InventorySubCommand subCommand, CAENRFIDTag t, byte[] phase, int frequency) throws CAENRFIDException {
            if (subCommand.getCommandType() == InventorySubCommand.SubCommandType.NONE)
                return t;
            short subcmd = getDataAVP((short) 0x79, 1)[0];
            short result = getShortAVP((short) 0x83);
            byte[] data = subCommand.getCommandType() == InventorySubCommand.SubCommandType.G2READ && result == 0
                    ? getDataAVP((short) 0x4d, getShortAVP((short) 0x50)) : null;
            return new CAENRFIDTag(t.GetId(), t.GetType(), t.GetLength(), t.GetSource(), t.GetAntenna(), t.GetRSSI(), t.GetTID(),
                    t.GetXPC(), t.GetPC(), phase, frequency, t.GetTimeStamp(), subcmd, result, data);
        }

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
            short TagType, TagLenght=12, m_rssi = 0, TIDlen =0;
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
                return(this.IBuffer.getFloat());
            }
            catch (BufferUnderflowException error) { this.IBuffer.position(pos); throw new CAENRFIDException(this.getAVPStatus()); }
        }

	}
    // </editor-fold>

    /**
     * This pairs a tag with a result bit. In GetBufferedData a true result marks the end of the
     * buffered stream, and its tag is discarded.
	 * Pairs the decoded tag, which may be null, with a flag that is true when a status AVP ended
	 * the parse.
	 */
	private class FramedInfo {

		private CAENRFIDTag Tag;
		private boolean rescod;

        public FramedInfo(CAENRFIDTag tag, boolean res)
        {
            this.Tag = tag;
            this.rescod = res;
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
            int VendorID = 21336;
            // 18 bytes is 10 header bytes plus the 8-byte command AVP. AddCommand fills them
            // without growing the buffer, so it must come directly after AddHeader.
            this.OBuffer = java.nio.ByteBuffer.allocate(18);
            this.ProgressID++;

            this.OBuffer.putShort(TxVer);
            this.OBuffer.putShort(id);
            this.OBuffer.putInt(VendorID);
            // Skips the length field at offset 8, which SetPacketLength fills once all AVPs are
            // added.
            this.OBuffer.position(HEADER_SIZE);
            return(id);
        }

        /**
         * Replaces any packet built so far with a single byte that has no header.
         */
        public void addAbort() { this.OBuffer = java.nio.ByteBuffer.allocate(1); this.OBuffer.put((byte)-85); }

        public short AddCommand(short command)
        {
            this.OBuffer.putShort((short)0);
            this.OBuffer.putShort((short)8);
            this.OBuffer.putShort(AVP_COMMAND);
            this.OBuffer.putShort(command);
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
            if (this.OBuffer.position()<HEADER_SIZE) return((short)-1);
            short id;
            int pos = this.OBuffer.position();
            this.OBuffer.position(HEADER_PID_BYTE_OFFSET);
            id = this.OBuffer.getShort();
            this.OBuffer.position(pos);

            return(id);
        }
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
            long t0 = 0L;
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
                        TheTag.GetFrequency(), TheTag.GetReadPoint(), TheTag.getSubCommandCode(),
                        TheTag.getSubCommandResultCode(), TheTag.getSubcommandData());
                        NData.add(Notify);
                    }
                    catch (CAENRFIDException excpt) { };
                }

                else
                {
                    CAENRFIDInPacket InPacket= _buffer.GetPacket(this.id, NEWRAWREADID_COMMAND);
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
                                    TheTag.GetTID(), TheTag.GetXPC(), TheTag.GetPC(), TheTag.GetPhaseBegin(), TheTag.GetPhaseEnd(),
                                    TheTag.GetFrequency(), TheTag.GetReadPoint(), TheTag.getSubCommandCode(),
                                    TheTag.getSubCommandResultCode(), TheTag.getSubcommandData());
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

    public CAENRFIDReader()
    {
        // One logical source for each entry of SourceNames, with the same names.
        this.Sources = new CAENRFIDLogicalSource[SOURCES_X_READER];
        this.Sources[0] = new CAENRFIDLogicalSource(this, "Source_0");
        this.Sources[1] = new CAENRFIDLogicalSource(this, "Source_1");
        this.Sources[2] = new CAENRFIDLogicalSource(this, "Source_2");
        this.Sources[3] = new CAENRFIDLogicalSource(this, "Source_3");
    }

    /**
     * Returns the static array itself, shared by all callers.
     */
    public static String[] GetSourceNames() { return(SourceNames); }

    /**
     * Returns the array itself, not a copy.
     */
    public CAENRFIDLogicalSource[] GetSources()
    {
        return Sources;
    }

    /**
     * Gets a reference to a logical source by its name.
     */
    public CAENRFIDLogicalSource GetSource(String Source) throws CAENRFIDException
    {
        // Only the fixed names are accepted, and the match is case-sensitive.
        for (int i = 0; i < SOURCES_X_READER; i++)
            if (SourceNames[i].equals(Source)) return Sources[i];
        throw new CAENRFIDException("@ Invalid Source Name");
    }

    /**
     * Opens the connection with the reader.
     * @param ConType the port type
     * @param Address for CAENRFID_TCP the reader's address (the reader listens on TCP port 1000);
     * for CAENRFID_RS232 and CAENRFID_USB the serial port's name; for CAENRFID_BLE a BLEPort and
     * for CAENRFID_VCP a VCPSerialPort, which Connect connects
     */
    public void Connect(CAENRFIDPort ConType, Object Address) throws CAENRFIDException
    {
        ConnectionType = ConType;
        // A new IOBuffer per connection discards any queued packets.
        _buffer = new IOBuffer();
        if (ConType == CAENRFIDPort.CAENRFID_TCP)
        {
            try {
                TcpPort = new TCPPort();
                TcpPort.addEventListener(_buffer);
                TcpPort.connect((String) Address, 1000);
                TCPOut = TcpPort.getOutputStream();
            } catch (IOException | TooManyListenersException error) {
                throw new CAENRFIDException("@ Reader Not Ready");
            }
        }
        else if (ConType == CAENRFIDPort.CAENRFID_RS232 || ConType == CAENRFIDPort.CAENRFID_USB)
        {
            try {
                serialPort = SerialPort.getCommPort((String) Address);
                serialPort.setComPortParameters(115200, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
                if (!serialPort.openPort()) throw new CAENRFIDException("@ Reader Not Ready");
                RS232In = serialPort.getInputStream();
                RS232Out = serialPort.getOutputStream();
                serialPort.addDataListener(_buffer);
            } catch (SerialPortInvalidPortException error) {
                throw new CAENRFIDException("@ Reader Not Ready");
            }
        }
        else if (ConType == CAENRFIDPort.CAENRFID_BLE)
        {
            try {
                BlePort = (BLEPort) Address;
                BlePort.addEventListener(_buffer);
                BlePort.connect();
            } catch (IOException error) {
                throw new CAENRFIDException("@ Reader Not Ready");
            }
        }
        else if (ConType == CAENRFIDPort.CAENRFID_VCP)
        {
            try {
                VcpPort = (VCPSerialPort) Address;
                VcpPort.addEventListener(_buffer);
                VcpPort.connect();
            } catch (IOException | TooManyListenersException error) {
                throw new CAENRFIDException("@ Reader Not Ready");
            }
        }
        else throw new CAENRFIDException("@ Reader Not Ready");
        IsConnected = true;
    }

    /**
     * Closes the connection with the reader.
     */
    public void Disconnect() throws CAENRFIDException
    {
        if (!IsConnected) return;
        IsConnected = false;
        if (ConnectionType == CAENRFIDPort.CAENRFID_TCP) TcpPort.close();
        else if (ConnectionType == CAENRFIDPort.CAENRFID_BLE) BlePort.close();
        else if (ConnectionType == CAENRFIDPort.CAENRFID_VCP) VcpPort.close();
        else serialPort.closePort();
    }

    public String[] GetReadPoints() { return(this.Antenne); }

    /**
     * Sends command 124 with no AVPs, so the length is 10 + 8 = 18. The reply must carry the
     * release string AVP before the status AVP, since they are read in that order.
     */
    public String GetFirmwareRelease() throws CAENRFIDException
    {
        short id, l = HEADER_SIZE;
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        boolean except = false, out=false, Result;
        id = OutPacket.AddHeader();

        l += OutPacket.AddCommand(GETFWRELEASE_COMMAND);
        OutPacket.SetPacketLength(l);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");

        CAENRFIDInPacket InPacket = _buffer.GetPacket(id, GETFWRELEASE_COMMAND);
        if (InPacket==null) throw new CAENRFIDException("@ Communication Error");

        String rel, err;

        try
        {
            rel = InPacket.getStringAVP(AVP_GETFWRELEASE, MAX_FIRMWARE_STRING);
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
        short id, l = HEADER_SIZE;
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        boolean except = false, out = false, Result;
        id = OutPacket.AddHeader();

        l += OutPacket.AddCommand(GETFWRELEASE_COMMAND);
        l += OutPacket.AddShortAVP((short)131, level);
        OutPacket.SetPacketLength(l);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");

        CAENRFIDInPacket InPacket = _buffer.GetPacket(id, GETFWRELEASE_COMMAND);
        if (InPacket==null) throw new CAENRFIDException("@ Communication Error");

        String rel, err;

        try
        {
            rel = InPacket.getStringAVP(AVP_GETFWRELEASE, MAX_FIRMWARE_STRING);
            err = InPacket.getAVPStatus();
        }
        catch (CAENRFIDException error) { throw new CAENRFIDException(error.toString()); }

        if (err.equals("Status_OK")) return(rel);
        throw new CAENRFIDException(err);
    }

/*
 * Each request method builds one packet, sends it through _buffer and waits for the matching
 * reply. It throws CAENRFIDException with the reply's status text whenever that text is not
 * "Status_OK". A failed send or a null reply is raised as a communication error.
 */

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
        PacketLength += OutPacket.AddCommand(FIRMWAREUPGRADE_COMMAND);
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
        PacketLength += OutPacket.AddCommand(GETPROTOCOL_COMMAND);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        // The reply is matched on the header id returned by AddHeader and on the command code. A
        // null result is treated as a communication error.
        InPacket = _buffer.GetPacket(TxHeaderID, GETPROTOCOL_COMMAND);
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
        PacketLength += OutPacket.AddCommand(SETPROTOCOL_COMMAND);
        PacketLength += OutPacket.AddIntAVP((short)84, ProtocolLL);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, SETPROTOCOL_COMMAND);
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
        PacketLength += OutPacket.AddCommand(SETMODULATION_COMMAND);
        PacketLength += OutPacket.AddShortAVP((short)81, Modula);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, SETMODULATION_COMMAND);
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
        PacketLength += OutPacket.AddCommand(SETPOWER_COMMAND);
        // PowerLL is passed through unchanged in AVP 150, the same AVP SetReadPointPower fills for
        // a single read point.
        PacketLength += OutPacket.AddIntAVP((short)150, PowerLL);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, SETPOWER_COMMAND);
        if(InPacket == null) throw new CAENRFIDException("@ Communication Error");
        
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
        PacketLength += OutPacket.AddCommand(GETREADPOINTPOWER_COMMAND);
        PacketLength += OutPacket.AddStringAVP((short)34, ReadPoint);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ CommERR[74c]");
        InPacket = _buffer.GetPacket(TxHeaderID, GETREADPOINTPOWER_COMMAND);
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
        PacketLength += OutPacket.AddCommand(SETREADPOINTPOWER_COMMAND);
        // The read point name goes in AVP 34 ahead of the power, as in the other read-point
        // requests.
        PacketLength += OutPacket.AddStringAVP((short)34, ReadPoint);
        PacketLength += OutPacket.AddIntAVP((short)150, Power);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, SETREADPOINTPOWER_COMMAND);
        if(InPacket == null) throw new CAENRFIDException("@ Communication Error");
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
        PacketLength += OutPacket.AddCommand(PRINTSCREEN_COMMAND);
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
        InPacket = _buffer.GetPacket(TxHeaderID, PRINTSCREEN_COMMAND);
        if(InPacket == null) throw new CAENRFIDException("@ Communication Error");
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
        PacketLength += OutPacket.AddCommand(SETNETWORK_COMMAND);
        // The three strings are sent as given, with no format check on this side.
        PacketLength += OutPacket.AddStringAVP((short)88,IPAddress);
        PacketLength += OutPacket.AddStringAVP((short)89,NetMask);
        PacketLength += OutPacket.AddStringAVP((short)90,Gateway);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, SETNETWORK_COMMAND);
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
        PacketLength += OutPacket.AddCommand(GETNETWORK_COMMAND);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, GETNETWORK_COMMAND);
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
        PacketLength += OutPacket.AddCommand(SETADMINPWD_COMMAND);
        // The password travels as a plain int in AVP 115, the same AVP DoLogin uses.
        PacketLength += OutPacket.AddIntAVP((short)115, Password);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, SETADMINPWD_COMMAND);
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
        PacketLength += OutPacket.AddCommand(LOGIN_COMMAND);
        // A non-OK status from the reader is raised as the exception message, so a rejected
        // password surfaces as that status text.
        PacketLength += OutPacket.AddIntAVP((short)115,Password);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, LOGIN_COMMAND);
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
        PacketLength += OutPacket.AddCommand(LOGOUT_COMMAND);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, LOGOUT_COMMAND);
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
        PacketLength += OutPacket.AddCommand(SETDATETIME_COMMAND);
        PacketLength += OutPacket.AddStringAVP((short)101, DateTime);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, SETDATETIME_COMMAND);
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
        PacketLength += OutPacket.AddCommand(MATCHRFIMPEDANCE_COMMAND);
        PacketLength += OutPacket.AddStringAVP((short)34,ReadPoint);
        // This overload sends RPCMATCHRFALG with value 0. That is the same request the
        // three-argument overload builds for those arguments.
        PacketLength += OutPacket.AddIntAVP((short)106, CAENRFIDMatchingParams.RPCMATCHRFALG.getIntValue());
        PacketLength += OutPacket.AddIntAVP((short)107, 0);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, MATCHRFIMPEDANCE_COMMAND);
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
        PacketLength += OutPacket.AddCommand(MATCHRFIMPEDANCE_COMMAND);
        PacketLength += OutPacket.AddStringAVP((short)34,ReadPoint);
        PacketLength += OutPacket.AddIntAVP((short)106, MatchParam.getIntValue());
        // The short is sign-extended, so -1 goes out as int -1, not 65535.
        PacketLength += OutPacket.AddIntAVP((short)107, (int)MatchParamValue);
        OutPacket.SetPacketLength(PacketLength);
        Result = _buffer.SendPacket(OutPacket);
        if (!Result) throw new CAENRFIDException("@ Communication Error");
        InPacket = _buffer.GetPacket(TxHeaderID, MATCHRFIMPEDANCE_COMMAND);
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
        byte ParameterCode = RAWREADID_COMMAND;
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
        byte ParameterCode = NEWRAWREADID_COMMAND;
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
            ArrayList tags = InPacket.getIDsAVP(GetSource(Source), inventorySubCommand);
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
        byte ParameterCode = NEWRAWREADID_COMMAND;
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
        flag = (short) (flag & MASK_CONTINUOUS_FLAGS);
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
            ArrayList tags = InPacket.getIDsAVPNew(GetSource(Source),compact,rssi,TID,XPC,PC,PHASE,FREQUENCY,inventorySubCommand);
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
        byte ParameterCode = NEWRAWREADID_COMMAND;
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
        flag = (short) (flag & MASK_CONTINUOUS_FLAGS); 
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
           
            ArrayList tags = InPacket.getIDsAVPNew(GetSource(Source),compact,rssi,TID,XPC,PC,PHASE,FREQUENCY,inventorySubCommand);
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
    }
    protected synchronized boolean EventInventoryTag(String Source, byte[] Mask, short MaskLength, short position, short flag, InventorySubCommand inventorySubCommand) throws CAENRFIDException
    {
        // The busy check only refuses a new start. The flag it reads is set true only on the
        // background path below, never on the single-reply path. Starts run one at a time, so a
        // second start waits until the first has raised the flag and is then refused.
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
        byte ParameterCode = NEWRAWREADID_COMMAND;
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
                tags = InPacket.getIDsAVPNew(GetSource(Source),compact,rssi,TID,XPC,PC,PHASE,FREQUENCY,inventorySubCommand);
                n = tags.size();
                if (n > 0)
                {
                    for (int i=0; i<n; i++)
                    {
                        CAENRFIDTag TheTag = (CAENRFIDTag)tags.remove(0);
                        // Every tag is reported as an EPC Class 1 Gen 2 glimpse. Its time stamp is
                        // the local time at parsing, not a time from the reader.
                        Notify = new CAENRFIDNotify(TheTag.GetId(), Source, TheTag.GetLength(), CAENRFIDProtocol.CAENRFID_EPC_C1G2, CAENRFIDTagEventType.TAG_GLIMPSED, Calendar.getInstance().getTime(), TheTag.GetRSSI(), TheTag.GetTID(), TheTag.GetXPC(), TheTag.GetPC(),
                            TheTag.GetPhaseBegin(), TheTag.GetPhaseEnd(), TheTag.GetFrequency(), TheTag.GetReadPoint(),
                            TheTag.getSubCommandCode(), TheTag.getSubCommandResultCode(), TheTag.getSubcommandData());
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
            // The flag is raised before the listener thread starts, since the listener clears it
            // when it ends. While it stays true, every later call returns false at the top.
            synchronized (InventoryMutex)
            {
                InventoryInProgress = true;
            }
            ThreadInventoryListener = new Thread (new InventoryListener (this, GetSource(Source), headerID, framed, rssi, TID, compact, XPC, PC, PHASE, FREQUENCY, inventorySubCommand));
            ThreadInventoryListener.setName("ThreadInventoryListener");
            ThreadInventoryListener.start();
            return true;
        }
    }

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

    public void addCAENRFIDBLEConnectionEventListener (CAENRFIDBLEConnectionEventListener listener)
    {
        listenerList.add(CAENRFIDBLEConnectionEventListener.class, listener);
    }

    public void removeCAENRFIDBLEConnectionEventListener (CAENRFIDBLEConnectionEventListener listener)
    {
        listenerList.remove(CAENRFIDBLEConnectionEventListener.class, listener);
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

/*
 * Each protected request method builds one packet, sends it through _buffer, waits for the reply
 * carrying the same header ID and command code, and throws with the reply's status text unless it
 * is "Status_OK".
 */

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
        size += OutPacket.AddCommand(READTAG_COMMAND);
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
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,READTAG_COMMAND);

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
		size += OutPacket.AddCommand(WRITETAG_COMMAND);
		size += OutPacket.AddStringAVP((short)251,Source);
		size += OutPacket.AddShortAVP((short)15,tag.GetLength());
		size += OutPacket.AddDataAVP((short)17, tag.GetId());
		size += OutPacket.AddShortAVP((short)78,address);
		size += OutPacket.AddShortAVP((short)80,nbyte);
                size += OutPacket.AddDataAVP((short)77, twrite);
		
		OutPacket.SetPacketLength(size); 
		
		boolean Result = _buffer.SendPacket(OutPacket);
		
                if (!Result) throw new CAENRFIDException("@ Communication Error");
                
                CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,WRITETAG_COMMAND);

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
        size += OutPacket.AddCommand(LOCKTAG_COMMAND);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddShortAVP((short)15,tag.GetLength());
        size += OutPacket.AddDataAVP((short)17, tag.GetId());
        size += OutPacket.AddShortAVP((short)78,address);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,LOCKTAG_COMMAND);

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
        size += OutPacket.AddCommand(BLOCKWRITETAG_COMMAND);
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
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,BLOCKWRITETAG_COMMAND);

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
        size += OutPacket.AddCommand(PROGRAMID_COMMAND);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddShortAVP((short)15,tag.GetLength());
        size += OutPacket.AddDataAVP((short)17, tag.GetId());
        size += OutPacket.AddShortAVP((short)94,passwd);
        size += OutPacket.AddShortAVP((short)87,llock);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,PROGRAMID_COMMAND);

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
        size += OutPacket.AddCommand(EPC119PROGRAMID_COMMAND);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddDataAVP((short)17, tag.GetId());
        size += OutPacket.AddDataAVP((short)77,newID);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,EPC119PROGRAMID_COMMAND);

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
        size += OutPacket.AddCommand(KILLTAG_COMMAND);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddShortAVP((short)15,tag.GetLength());
        size += OutPacket.AddDataAVP((short)17, tag.GetId());
        size += OutPacket.AddShortAVP((short)94,passwd);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,KILLTAG_COMMAND);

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
        size += OutPacket.AddCommand(ADDREADPOINT_COMMAND);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddStringAVP((short)34,Antenna);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,ADDREADPOINT_COMMAND);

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
        size += OutPacket.AddCommand(REMOVEREADPOINT_COMMAND);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddStringAVP((short)34,Antenna);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
	      
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,REMOVEREADPOINT_COMMAND);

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
        size += OutPacket.AddCommand(CHECKREADPOINTINSOURCE_COMMAND);
        
        // The antenna AVP comes before the source here, the reverse of AddReadPoint. Keep this
        // order if the request is rebuilt.
        size += OutPacket.AddStringAVP((short)34,Antenna);
        size += OutPacket.AddStringAVP((short)251,Source);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,CHECKREADPOINTINSOURCE_COMMAND);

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
        size += OutPacket.AddCommand(SETSOURCECONFIG_COMMAND);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddIntAVP((short)106,ParType);
        size += OutPacket.AddIntAVP((short)107,ParValue);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, SETSOURCECONFIG_COMMAND);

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
        size += OutPacket.AddCommand(GETSOURCECONFIG_COMMAND);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddIntAVP((short)106,ParType);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, GETSOURCECONFIG_COMMAND);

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
     * Adds a cyclic trigger that fires every timer ms (type "Timer:timer").
     */
    public CAENRFIDTrigger CreateTrigger(String Name, int timer) throws CAENRFIDException {
        SendNameCommand(ALLOCATETRIGGER_COMMAND, AVP_TRIGGER_NAME, Name, AVP_TRIGGER_TYPE, "Timer:" + timer);
        return new CAENRFIDTrigger(this, Name);
    }

    /**
     * Adds a trigger on I/O line IOLine, with period timer ms (type "IOValue:IOLine:timer").
     */
    public CAENRFIDTrigger CreateTrigger(String Name, int IOLine, int timer) throws CAENRFIDException {
        SendNameCommand(ALLOCATETRIGGER_COMMAND, AVP_TRIGGER_NAME, Name, AVP_TRIGGER_TYPE, "IOValue:" + IOLine + ":" + timer);
        return new CAENRFIDTrigger(this, Name);
    }

    /**
     * Adds a channel that the reader pushes its notifications to, at TCP://host:port.
     */
    public CAENRFIDChannel CreateChannel(String Name, String host, int port) throws CAENRFIDException {
        SendNameCommand(ALLOCATECHANNEL_COMMAND, AVP_CHANNEL_NAME, Name, AVP_CHANNEL_ADDRESS, "TCP://" + host + ":" + port);
        return new CAENRFIDChannel(this, Name);
    }

    /**
     * Removes the trigger; the object is marked removed only once the reader confirms.
     */
    public void RemoveTrigger(CAENRFIDTrigger Trigger) throws CAENRFIDException {
        RemoveTrigger(Trigger.GetName());
        Trigger.Deallocate();
    }

    public void RemoveTrigger(String TriggerName) throws CAENRFIDException {
        SendNameCommand(DEALLOCATETRIGGER_COMMAND, AVP_TRIGGER_NAME, TriggerName, (short) 0, null);
    }

    /**
     * Removes the channel; the object is marked removed only once the reader confirms.
     */
    public void RemoveChannel(CAENRFIDChannel Channel) throws CAENRFIDException {
        RemoveChannel(Channel.GetName());
        Channel.Deallocate();
    }

    public void RemoveChannel(String ChannelName) throws CAENRFIDException {
        SendNameCommand(DEALLOCATECHANNEL_COMMAND, AVP_CHANNEL_NAME, ChannelName, (short) 0, null);
    }

    public CAENRFIDTrigger[] GetAllocatedTriggers() throws CAENRFIDException {
        String[] Names = GetAllocatedNames(GETTRIGGERS_COMMAND, AVP_NUMBEROFTRIGGERS, AVP_TRIGGER_NAME);
        CAENRFIDTrigger[] triggers = new CAENRFIDTrigger[Names.length];
        for (int i = 0; i < Names.length; i++)
            triggers[i] = new CAENRFIDTrigger(this, Names[i]);
        return triggers;
    }

    public CAENRFIDChannel[] GetAllocatedChannels() throws CAENRFIDException {
        String[] Names = GetAllocatedNames(GETCHANNELS_COMMAND, AVP_NUMBEROFCHANNELS, AVP_CHANNEL_NAME);
        CAENRFIDChannel[] channels = new CAENRFIDChannel[Names.length];
        for (int i = 0; i < Names.length; i++)
            channels[i] = new CAENRFIDChannel(this, Names[i]);
        return channels;
    }

    /**
     * Sends Command with Name (and Value, unless null) as string AVPs; throws unless the reply's
     * status is Status_OK.
     */
    private void SendNameCommand(short Command, short NameAVP, String Name, short ValueAVP, String Value) throws CAENRFIDException {
        short size = HEADER_SIZE;
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand(Command);
        size += OutPacket.AddStringAVP(NameAVP, Name);
        if (Value != null)
            size += OutPacket.AddStringAVP(ValueAVP, Value);
        OutPacket.SetPacketLength(size);

        if (!_buffer.SendPacket(OutPacket)) throw new CAENRFIDException("@ Communication Error");
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, Command);
        if (InPacket == null) throw new CAENRFIDException("@ Communication Error");

        String ErrorText = InPacket.getAVPStatus();
        if (!ErrorText.equals("Status_OK")) throw new CAENRFIDException(ErrorText);
    }

    /**
     * Sends Command and reads the reply: a count (CountAVP), that many names (NameAVP), the status.
     */
    private String[] GetAllocatedNames(short Command, short CountAVP, short NameAVP) throws CAENRFIDException {
        short size = HEADER_SIZE;
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand(Command);
        OutPacket.SetPacketLength(size);

        if (!_buffer.SendPacket(OutPacket)) throw new CAENRFIDException("@ Communication Error");
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, Command);
        if (InPacket == null) throw new CAENRFIDException("@ Communication Error");

        short total = InPacket.getShortAVP(CountAVP);
        String[] Names = new String[Math.max(total, 0)];
        for (int i = 0; i < Names.length; i++)
            Names[i] = InPacket.getStringAVP(NameAVP, MAX_CHAR_DESCRIPTION);
        String ErrorText = InPacket.getAVPStatus();
        if (!ErrorText.equals("Status_OK")) throw new CAENRFIDException(ErrorText);
        return Names;
    }

    /**
     * Channel and trigger go as string AVPs 30 and 32, and no source AVP is sent.
     */
    protected void AddNotifyTrigger(String Channel,String Trigger) throws CAENRFIDException {
    	short size = 10;
        boolean except = false;
                
        CAENRFIDOutPacket OutPacket = new CAENRFIDOutPacket();
        short headerID = OutPacket.AddHeader();
        size += OutPacket.AddCommand(ADDNOTIFYTRIGGER_COMMAND);
        size += OutPacket.AddStringAVP((short)30,Channel);
        size += OutPacket.AddStringAVP((short)32,Trigger);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,ADDNOTIFYTRIGGER_COMMAND);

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
        size += OutPacket.AddCommand(REMOVENOTIFYTRIGGER_COMMAND);
        size += OutPacket.AddStringAVP((short)30,Channel);
        size += OutPacket.AddStringAVP((short)32,Trigger);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,REMOVENOTIFYTRIGGER_COMMAND);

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
        size += OutPacket.AddCommand(ADDSOURCETOCHANNEL_COMMAND);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddStringAVP((short)30,Channel);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        if ( !Result)
            throw new CAENRFIDException("@ Communication Error");
        
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,ADDSOURCETOCHANNEL_COMMAND);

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
        size += OutPacket.AddCommand(REMOVESOURCEFROMCHANNEL_COMMAND);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddStringAVP((short)30,Channel);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,REMOVESOURCEFROMCHANNEL_COMMAND);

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
        size += OutPacket.AddCommand(ADDREADTRIGGER_COMMAND);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddStringAVP((short)32,Trigger);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, ADDREADTRIGGER_COMMAND);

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
        size += OutPacket.AddCommand(REMOVEREADTRIGGER_COMMAND);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddStringAVP((short)32,Trigger);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, REMOVEREADTRIGGER_COMMAND);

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
        size += OutPacket.AddCommand(CHECKSOURCEINCHANNEL_COMMAND);
        size += OutPacket.AddStringAVP((short)251,Source);
        size += OutPacket.AddStringAVP((short)30,Channel);
        
        OutPacket.SetPacketLength(size); 
        
        boolean Result = _buffer.SendPacket(OutPacket);
        
        if (!Result) throw new CAENRFIDException("@ Communication Error");
                
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,CHECKSOURCEINCHANNEL_COMMAND);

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

/*
 * Each shown method sends one request packet through _buffer and waits for its reply. It returns
 * only when the reply status is exactly "Status_OK". A failed send, a missing reply, or any other
 * status ends in a CAENRFIDException.
 */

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
	size+=OutPacket.AddCommand(CHECKTRIGGERINCHANNEL_COMMAND);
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
		CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,CHECKTRIGGERINCHANNEL_COMMAND);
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
	size+=OutPacket.AddCommand(CHECKSOURCEINTRIGGER_COMMAND);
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
		CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,CHECKSOURCEINTRIGGER_COMMAND);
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
	size+=OutPacket.AddCommand(CHECKCHANNELINTRIGGER_COMMAND);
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
		CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,CHECKCHANNELINTRIGGER_COMMAND);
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
	size+=OutPacket.AddCommand(G2READTAG_COMMAND);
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
		CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,G2READTAG_COMMAND);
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
	size+=OutPacket.AddCommand(G2READTAG_COMMAND);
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
		CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,G2READTAG_COMMAND);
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
	size+=OutPacket.AddCommand(G2READTAG_COMMAND);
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
		CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,G2READTAG_COMMAND);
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
	size+=OutPacket.AddCommand(G2READTAG_COMMAND);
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
		CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,G2READTAG_COMMAND);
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
	size+=OutPacket.AddCommand(G2WRITETAG_COMMAND);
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
		CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,G2WRITETAG_COMMAND);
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
	size+=OutPacket.AddCommand(G2WRITETAG_COMMAND);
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
		CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,G2WRITETAG_COMMAND);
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
	size+=OutPacket.AddCommand(G2WRITETAG_COMMAND);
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
		CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,G2WRITETAG_COMMAND);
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
	size+=OutPacket.AddCommand(G2WRITETAG_COMMAND);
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
		CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,G2WRITETAG_COMMAND);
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
    size = (short) (size + OutPacket.AddCommand(G2BLOCKWRITETAG_COMMAND));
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

    CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, G2BLOCKWRITETAG_COMMAND);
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

    size = (short)(size + OutPacket.AddCommand(G2BLOCKWRITETAG_COMMAND));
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

    CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, G2BLOCKWRITETAG_COMMAND);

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
    size = (short)(size + OutPacket.AddCommand(G2LOCKBLOCKPERMABLOCK_COMMAND));
    size = (short)(size + OutPacket.AddStringAVP((short) 251, Source));
    size = (short)(size + OutPacket.AddShortAVP((short) 15, Tag.GetLength()));
    size = (short)(size + OutPacket.AddDataAVP((short) 17, Tag.GetId()));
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

    CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, G2LOCKBLOCKPERMABLOCK_COMMAND);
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
    size = (short)(size + OutPacket.AddCommand(G2READBLOCKPERMABLOCK_COMMAND));
    size = (short)(size + OutPacket.AddStringAVP((short) 251, Source));
    size = (short)(size + OutPacket.AddShortAVP((short) 15, Tag.GetLength()));
    size = (short)(size + OutPacket.AddDataAVP((short) 17, Tag.GetId()));
    size = (short)(size + OutPacket.AddShortAVP((short) 113, MemBank));
    size = (short)(size + OutPacket.AddShortAVP((short) 78, BlockPtr));
    size = (short)(size + OutPacket.AddShortAVP((short) 80, BlockRange));
    // The password is the last AVP, after the block range.
    size = (short)(size + OutPacket.AddIntAVP((short) 115, AccessPassword));
    OutPacket.SetPacketLength(size);

    boolean Result = _buffer.SendPacket(OutPacket);
    if (!(Result))
      throw new CAENRFIDException("@ Communication Error");

    CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, G2READBLOCKPERMABLOCK_COMMAND);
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
    	size += OutPacket.AddCommand(G2LOCKTAG_COMMAND);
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
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,G2LOCKTAG_COMMAND);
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
    	size += OutPacket.AddCommand(G2LOCKTAG_COMMAND);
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
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,G2LOCKTAG_COMMAND);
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
    	size += OutPacket.AddCommand(G2LOCKTAG_COMMAND);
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
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,G2LOCKTAG_COMMAND);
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
    	size += OutPacket.AddCommand(G2LOCKTAG_COMMAND);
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
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,G2LOCKTAG_COMMAND);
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
    	size += OutPacket.AddCommand(G2KILLTAG_COMMAND);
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
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,G2KILLTAG_COMMAND);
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
    	size += OutPacket.AddCommand(G2KILLTAG_COMMAND);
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
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,G2KILLTAG_COMMAND);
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
    	size += OutPacket.AddCommand(G2PROGRAMID_COMMAND);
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
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,G2PROGRAMID_COMMAND);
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
    	size += OutPacket.AddCommand(G2PROGRAMID_COMMAND);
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
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,G2PROGRAMID_COMMAND);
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
        size += OutPacket.AddCommand(G2BLOCKPROGRAMID_COMMAND);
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
        
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, G2BLOCKPROGRAMID_COMMAND);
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
        size += OutPacket.AddCommand(G2BLOCKPROGRAMID_COMMAND);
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
        
        CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID, G2BLOCKPROGRAMID_COMMAND);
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
    	size += OutPacket.AddCommand(G2QUERYTAG_COMMAND);
    	size += OutPacket.AddStringAVP((short)251, Source);
    	OutPacket.SetPacketLength(size);
    	
    	//SEND THE PACKET
    	boolean Result = _buffer.SendPacket(OutPacket);
    	if(Result==false)
    		throw(new CAENRFIDException("@ Communication Error"));
    	
    	//RECEIVE THE RESPONSE
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,G2QUERYTAG_COMMAND);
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
    	size += OutPacket.AddCommand(G2QUERYACK_COMMAND);
    	size += OutPacket.AddStringAVP((short)251, Source);
    	OutPacket.SetPacketLength(size);
    	
    	//SEND THE PACKET
    	boolean Result = _buffer.SendPacket(OutPacket);
    	if(Result==false)
    		throw(new CAENRFIDException("@ Communication Error"));
    	
    	//RECEIVE THE RESPONSE
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,G2QUERYACK_COMMAND);
    	if(InPacket == null)
    		throw(new CAENRFIDException("@ Communication Error"));
    	byte[] param;
    	String err;
    	try
    	{
        	// The reply's data is bounded by the reply's length less its 10-byte header.
        	short length = (short)(InPacket.capacity() - 10);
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
    	
    	size += OutPacket.AddCommand(UNTRACEABLE_COMMAND);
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
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,UNTRACEABLE_COMMAND);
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
    	
    	size += OutPacket.AddCommand(AUTHENTICATE_COMMAND);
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
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,AUTHENTICATE_COMMAND);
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
    	size += OutPacket.AddCommand(G2CUSTOMCMD_COMMAND);
    	// A null Source or Tag (a broadcast, or a command for the whole field) leaves its AVPs out.
    	if( Source!=null )
    		size += OutPacket.AddStringAVP((short)251, Source);
    	if( Tag!=null )
    	{
    		size += OutPacket.AddShortAVP((short)15, Tag.GetLength());
    		size += OutPacket.AddDataAVP((short)17, Tag.GetId());
    	}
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
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,G2CUSTOMCMD_COMMAND);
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
    	size += OutPacket.AddCommand(G2CUSTOMCMD_COMMAND);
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
    	CAENRFIDInPacket InPacket = _buffer.GetPacket(headerID,G2CUSTOMCMD_COMMAND);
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

/*
 * Each vendor method fills a parameter byte array and passes it to CCMD_EPC_C1G2 or
 * CustomCMD_EPC_C1G2. Most come as a plain overload and a SecurePassword overload that build the
 * same bytes and differ only in forwarding the password.
 */


	/**
	 * Tag READ PROTECT function
	 * @param tag	The Tag Type of the TagList class, it contains the UII of the tag
	 */
	protected void NXP_ReadProtect(String Source, CAENRFIDTag Tag) throws CAENRFIDException {

		// A command with no parameters: data stays null and cmdlen stays 0, while one return byte
		// is still requested.
		byte[] data = null; 							//No input data	
		short cmd = CCODE_NXP_ReadProtect;								//ReadProtect command
		short cmdlen = 0;
		short retpktlen = 1;							//One byte of return payload
		
		try {
			CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen);		
			
		} catch(CAENRFIDException e) {

			// Rewrapping keeps only e.toString() as the new message, so the original stack trace
			// and cause are not attached. Exceptions other than CAENRFIDException pass through
			// unchanged.
			throw new CAENRFIDException(e.toString());
		}
	}

	/**
	 * Tag READ PROTECT function with secure communication
	 * @param tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 */
	protected void NXP_ReadProtect(String Source, CAENRFIDTag Tag, int SecurePassword) throws CAENRFIDException {

		// Same frame as the plain overload; only SecurePassword is added to the call.
		byte[] data = null; 							//No input data	
		short cmd = CCODE_NXP_ReadProtect;								//ReadProtect command
		short cmdlen = 0;
		short retpktlen = 1;							//One byte of return payload
		
		try {
			CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen, SecurePassword);		
			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}
	
	/**
	 * Reset tag READ PROTECT function
	 * @param tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @param Password 32-bit tag access password
	 */
	protected void NXP_ResetReadProtect(String Source, CAENRFIDTag Tag, int Password) throws CAENRFIDException {

		byte[] data = new byte[4]; 					//Shall contain the password
													 	
		short cmd = CCODE_NXP_ResetReadProtect;				
		short cmdlen = 4;
		short retpktlen = 1;
				
		
		for(int i = 0; i < 4; i++)
        {
            // Shift 24, 16, 8, 0 for i = 0..3, so Password 0x12345678 becomes 0x12, 0x34, 0x56,
            // 0x78.
            data[i] = (byte) (Password >> (8 * (3 - i)));	//Most significant byte first
        }
		
		try {
			CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen);		
			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}

	/**
	 * Reset tag READ PROTECT function
	 * @param tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @param Password 32-bit tag access password
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 */
	protected void NXP_ResetReadProtect(String Source, CAENRFIDTag Tag, int Password, int SecurePassword) throws CAENRFIDException {

		byte[] data = new byte[4]; 					//Shall contain the password
													 	
		short cmd = CCODE_NXP_ResetReadProtect;				
		short cmdlen = 4;
		short retpktlen = 1;
				
		
		for(int i = 0; i < 4; i++)
        {
            // Same most-significant-first order as the plain overload: 0x12345678 becomes 0x12,
            // 0x34, 0x56, 0x78.
            data[i] = (byte) (Password >> (8 * (3 - i)));	//Most significant byte first
        }
		
		try {
			CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen, SecurePassword);		
			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}


	/**
	 * Change EAS (Electronic Article Surveillance)
	 * @param tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @param EAS EAS (Electronic Article Surveillance): 
	 *  FALSE if the tag is not set asserted, 
	 *  TRUE if the tag is set asserted 
	 */
	protected void NXP_ChangeEAS(String Source, CAENRFIDTag Tag, boolean EAS) throws CAENRFIDException {

		short cmd = CCODE_NXP_ChangeEAS;							//ChangeEAS command
		byte data[] = new byte[1];					//Holds command's parameters (EAS)
		short cmdlen = 1;
		short retpktlen = 1;

		// The boolean is sent as a single byte, 1 for asserted and 0 for not asserted.
		if(EAS)
			data[0] = 1;			//EAS on

		else
			data[0] = 0;			//EAS off
		
		try {
			CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen);
			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}

	/**
	 * Change EAS (Electronic Article Surveillance)
	 * @param tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @param EAS EAS (Electronic Article Surveillance): 
	 *  FALSE if the tag is not set asserted, 
	 *  TRUE if the tag is set asserted 
	 *  @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 */
	protected void NXP_ChangeEAS(String Source, CAENRFIDTag Tag, boolean EAS, int SecurePassword) throws CAENRFIDException {

		short cmd = CCODE_NXP_ChangeEAS;							//ChangeEAS command
		byte data[] = new byte[2];					//Holds command's parameters
		short cmdlen = 2;
		// Unlike the plain overload, this one sends two bytes, a zero byte followed by the EAS
		// flag, and asks for no return payload.
		short retpktlen = 0;

		if(EAS)
			data[1] = 1;			//Payload EAS on

		else
			data[1] = 0;			//EAS off
		
		// The leading byte is always zero; only data[1] carries the EAS state.
		data[0] = 0;
		
		try {
			CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen, SecurePassword);
			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}
	
	/**
	 * Check for an EAS Alarm 
	 * @param tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @return	8 Bytes EAS Alarm message retrieved from the tag
	*/
	protected byte[] NXP_EAS_Alarm(String Source, CAENRFIDTag Tag) throws CAENRFIDException {

		short cmd = CCODE_NXP_EAS_Alarm;				//EAS_Alarm command
		byte ret[];			//To store the return data (EAS Alarm message)
		byte data[] = null;	//Holds command's parameters (null)
		short cmdlen = 0;
		short retpktlen = 8;	//8 bytes of return payload

		try {
			// retpktlen 8 requests the 8-byte alarm message, and the array is returned without a
			// length check.
			ret = CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen);
			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
		return ret;
	}

	/**
	 * Check for an EAS Alarm with secure communication 
	 * @param tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 * @return	8 Bytes EAS Alarm message retrieved from the tag
	*/
	protected byte[] NXP_EAS_Alarm(String Source, CAENRFIDTag Tag, int SecurePassword) throws CAENRFIDException {

		short cmd = CCODE_NXP_EAS_Alarm;				//EAS_Alarm command
		byte ret[];			//To store the return data (EAS Alarm message)
		byte data[] = null;	//Holds command's parameters (null)
		short cmdlen = 0;
		short retpktlen = 8;	//8 bytes of return payload

		try {
			// Same request as the plain overload, with SecurePassword forwarded.
			ret = CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen, SecurePassword);
			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
		return ret;
	}

	/**
	 * Sends the NXP Calibrate command to the tag
	 * @param tag	The Tag Type of the TagList class, it contains the UII of the tag
	 */
	protected void NXP_Calibrate(String Source, CAENRFIDTag Tag) throws CAENRFIDException {

		byte data[] = null;	 //Holds command's parameters (null)
		short cmd = CCODE_NXP_Calibrate;
		short cmdlen = 0;
		short retpktlen = 1;
		
		try {
			CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen);
			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}

	/**
	 * Sends the NXP Calibrate command to the tag with Secure Communication
	 * @param tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 */
	protected void NXP_Calibrate(String Source, CAENRFIDTag Tag, int SecurePassword) throws CAENRFIDException {

		byte data[] = null;	 //Holds command's parameters (null)
		short cmd = CCODE_NXP_Calibrate;
		short cmdlen = 0;
		short retpktlen = 1;
		
		try {
			CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen, SecurePassword);
			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}
	
	/**
	 * Updates the NXP Config Word parameters of an Ucode8 tag
	 * @param tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @param ConfigWord Updated config word
	 */
	protected void NXP_ChangeConfig(String Source, CAENRFIDTag Tag, short ConfigWord) throws CAENRFIDException {

		byte cmd = CCODE_NXP_ChangeConfig;					//ChangeConfig command
		byte data[] = new byte[2];			//Holds command's parameters (config word)
		short cmdlen = 2;
		short retpktlen = 0;

		// The config word goes out low byte first, the reverse of the most-significant-first order
		// the other methods here use. ConfigWord 0x1234 gives data[0] = 0x34 and data[1] = 0x12.
		data[1] = (byte)(ConfigWord >> 8);
		data[0] = (byte)(ConfigWord);
		
		try {
			CCMD_EPC_C1G2( Source, Tag, cmd, cmdlen, data, retpktlen);
			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}
	
	/**
	 * Updates the NXP Config Word parameters of an Ucode8 tag
	 * @param tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @param ConfigWord Updated config word
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 */
	protected void NXP_ChangeConfig(String Source, CAENRFIDTag Tag, short ConfigWord, int SecurePassword) throws CAENRFIDException {

		byte cmd = CCODE_NXP_ChangeConfig;					//ChangeConfig command
		byte data[] = new byte[2];			//Holds command's parameters (config word)
		short cmdlen = 2;
		short retpktlen = 0;

		// Same low-byte-first order as the plain overload: ConfigWord 0x1234 gives data[0] = 0x34
		// and data[1] = 0x12. Keep the two overloads in step.
		data[1] = (byte)(ConfigWord >> 8);
		data[0] = (byte)(ConfigWord);
		
		try {
			CCMD_EPC_C1G2( Source, Tag, cmd, cmdlen, data, retpktlen, SecurePassword);
			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}
	
	/**
	 * Enables/disables the Brand Identifier 
	 * @param Enable	true: brand identifier enabled; false: brand identifier disabled.
	 */
	protected void NXP_EnableBrandIdentifier(String Source, boolean Enable) throws CAENRFIDException {
		
		// 42 is decimal, unlike the hexadecimal command codes used by the other NXP methods.
		byte subcmd = (byte)42;	//Enable brand identifier subcommand
		byte data[] = new byte[2];		//Holds command's parameters 
		short cmdlen = 2;
		short retpktlen = 0;
		// Both bytes start at zero, so the command disables the identifier unless Enable is true.
		data[0] = 0;					//Disable
		data[1] = 0;					//Not used		
		if(Enable)
			data[0] = 1;			//Enable		
		
		try {
			// This method takes no tag, so null is passed for Tag.
			CustomCMD_EPC_C1G2(Source, null, subcmd, cmdlen, data, retpktlen);
			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}

	/**
	 * This function is used to perform an inventory of the tags in the field of NXP Ucode8 tags that answer with brand identifier.
	 * @return		The nxp tag list (CAENRFIDTag_NXP_UCODE8[]) that contains (for each UCODE8 tag anwsering with brand identifier) the UII and the brand ID
	 * @exception	CAENRFIDException	Thrown if inventory fails
	 */
	protected CAENRFIDTag_NXP_UCODE8[] NXP_InventoryWithBrandIdentifier(String Source) throws CAENRFIDException {
        ArrayList<CAENRFIDTag_NXP_UCODE8> taglist = new ArrayList<CAENRFIDTag_NXP_UCODE8>();
        CAENRFIDTag rawtags[];
        CAENRFIDTag_NXP_UCODE8 nxp_ucode8_tags[] = null;
        try {
            rawtags = InventoryTag(Source);		

            if(rawtags != null){
                // Each read id is split into the UII followed by the brand id. For a read length L
                // and BRAND_ID_LENGTH B, bytes 0..L-B-1 are the UII and bytes L-B..L-1 are the
                // brand id; L = 14 with B = 2 gives 12 and 2 bytes. Every read length must be at
                // least B, or copyOfRange throws IllegalArgumentException, which the
                // CAENRFIDException handler below does not catch.
                for(int i = 0; i < rawtags.length; i++) {						
                    //The tag id length is the read id length minus the brand id length        	
                    byte[] tag_id = Arrays.copyOfRange(rawtags[i].GetId(),0,rawtags[i].GetLength()-CAENRFIDTag_NXP_UCODE8.BRAND_ID_LENGTH);
                    //The brand id is made of the last bytes of the read id
                    byte[] tag_brand_id = Arrays.copyOfRange(rawtags[i].GetId(), rawtags[i].GetLength()-CAENRFIDTag_NXP_UCODE8.BRAND_ID_LENGTH, rawtags[i].GetLength());
                    // The new tag keeps the raw tag's source and read point. Its length is the
                    // trimmed UII length, not the raw read length.
                    CAENRFIDTag_NXP_UCODE8 tag = new CAENRFIDTag_NXP_UCODE8(tag_id,(short)tag_id.length, tag_brand_id,rawtags[i].GetSource(),rawtags[i].GetReadPoint());
                    taglist.add(tag);			
                }
                // tag_num always equals rawtags.length, since every raw tag is added once.
                int tag_num = taglist.size();
                if(tag_num > 0){
                    nxp_ucode8_tags = new CAENRFIDTag_NXP_UCODE8[tag_num];
    
                    for( int i = 0; i < tag_num; i++){
                            // Reading element 0 and then removing it drains the list front to
                            // back, so the array keeps inventory order and taglist ends empty.
                            // Swapping these two lines would drop the first tag, and get(0) would
                            // fail on the empty list in the last pass.
                            nxp_ucode8_tags[i] = taglist.get(0);
                            taglist.remove(0);
                    }		
                }
            }
        } catch(CAENRFIDException e) {

            throw new CAENRFIDException(e.toString());
        }
        // Null, not an empty array, is returned when InventoryTag gives null or no tags, so
        // callers must test for null.
        return nxp_ucode8_tags;
	}
	
	/**
	 * This function is used to protect data on the EPC bank from being read. Password or secure communication APP layer is needed to access data
	 * @param tag	The Tag Type, it contains the UII of the tag
	 * @param Payload	Payload used to lock or unlock how the tag password or secure communication layer protects EPC from reading
	 */
	protected void Hitachi_ReadLock(String Source, CAENRFIDTag Tag, short Payload) throws CAENRFIDException {

		byte[] data = new byte[2]; 	//Data to be sent for this command
		short cmd = CCODE_Hitachi_readLock;
		short cmdlen = 2;
		// The payload is sent high byte first: Payload 0xABCD gives data[0] = 0xAB and data[1] =
		// 0xCD. The 0xFF00 mask drops the sign bits that widening a negative short brings in.
		data[0] = (byte)((Payload & 0xFF00) >> 8);
		data[1] = (byte)(Payload & 0x00FF);
		short retpktlen = 1;
		
		try {
			CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen);			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}
	
	/**
	 * This function is used to protect data on the EPC bank from being read. Password or secure communication APP layer is needed to access data
	 * @param tag	The Tag Type, it contains the UII of the tag
	 * @param Payload	Payload used to lock or unlock how the tag password or secure communication layer protects EPC from reading
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 */
	protected void Hitachi_ReadLock(String Source, CAENRFIDTag Tag, short Payload, int SecurePassword) throws CAENRFIDException {

		byte[] data = new byte[2]; 	//Data to be sent for this command
		short cmd = CCODE_Hitachi_readLock;
		short cmdlen = 2;
		// Same high-byte-first split as the plain overload.
		data[0] = (byte)((Payload & 0xFF00) >> 8);
		data[1] = (byte)(Payload & 0x00FF);
		short retpktlen = 1;
		
		try {
			CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen, SecurePassword);			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}

	// Proprietary Hitachi function
	// 1 OR MORE MEMORY WORDS ARE OVERWRITTEN WITH THE SPECIFIED MASK

	/**
	 * This function write data to EPC, TID or USER memory banks. Password or secure communication APP layer is needed to access data not in EPC bank
	 * @param tag		The Tag Type of the TagList class, it contains the UII of the tag
	 * @param MemBank	Target memory bank
	 * @param WordPtr	Address of first 16-bit word of tag memory that is to be written
	 * @param WordCount	Length of MaskDat array (words to be written)
	 * @param MaskData	16-bit words that shall be written into the tag memory starting at the address specified by the WordPtr parameter and continuing up to the number of words specified by the WordCount parameter
	 */
	protected void Hitachi_WriteMultipleWords(String Source, CAENRFIDTag Tag, short MemBank, short WordPtr, byte WordCount, byte MaskData[]) throws CAENRFIDException {

		short cmd = CCODE_Hitachi_WriteMultipleWords;
		short cmdlen = 4;
		// The frame is a 4-byte header plus WordCount bytes. WordCount is a signed byte, so it
		// runs up to 127; a negative value leaves the array shorter than the header, and the
		// allocation or the header writes then throw.
		byte data[] = new byte[cmdlen + WordCount];
		short retpktlen = 0;
		
		data[0]=(byte) MemBank;
		// The word pointer is sent high byte first: WordPtr 0x0102 gives data[1] = 0x01 and
		// data[2] = 0x02.
		data[1]=(byte) ((WordPtr & 0xFF00) >> 8);
		data[2]=(byte) (WordPtr & 0x00FF);
		data[3]= WordCount;
		
		// Exactly WordCount bytes of MaskData are copied, starting at data[4]. MaskData must hold
		// at least that many, or ArrayIndexOutOfBoundsException is thrown.
		for(int i = 0; i < WordCount; i++)
			data[i + 4] = MaskData[i];
		
		try {
			CCMD_EPC_C1G2( Source, Tag, cmd, (short) data.length, data, retpktlen);			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}

	/**
	 * This function write data to EPC, TID or USER memory banks. Password or secure communication APP layer is needed to access data not in EPC bank
	 * @param tag		The Tag Type of the TagList class, it contains the UII of the tag
	 * @param MemBank	Target memory bank
	 * @param WordPtr	Address of first 16-bit word of tag memory that is to be written
	 * @param WordCount	Length of MaskData array (words to be written)
	 * @param MaskData	16-bit words that shall be written into the tag memory starting at the address specified by the WordPtr parameter and continuing up to the number of words specified by the WordCount parameter
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 */
	protected void Hitachi_WriteMultipleWords(String Source, CAENRFIDTag Tag, short MemBank, short WordPtr, byte WordCount, byte MaskData[], int SecurePassword) throws CAENRFIDException {

		short cmd = CCODE_Hitachi_WriteMultipleWords;
		short cmdlen = 4;
		byte data[] = new byte[cmdlen + WordCount];
		short retpktlen = 0;
		
		data[0]=(byte) MemBank;
		data[1]=(byte) ((WordPtr & 0xFF00) >> 8);
		data[2]=(byte) (WordPtr & 0x00FF);
		data[3]= WordCount;
		
		// Same copy as the plain overload: WordCount bytes of MaskData, starting at data[4].
		for(int i = 0; i < WordCount; i++)
			data[i + 4] = MaskData[i];
		
		try {
			CCMD_EPC_C1G2( Source, Tag, cmd, (short) data.length, data, retpktlen, SecurePassword);			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}
	
	/**
	 * This function is used to perma-lock or un-perma-lock a block of user memory. Password or secure communication APP layer is needed to access the command
	 * @param tag			The Tag Type of the TagList class, it contains the UII of the tag
	 * @param BlockNum		Block number
	 * @param Password		32 bit access password
	 * @param PayLoad		Permanent block lock/unlock payload
	 */
	protected void Hitachi_BlockLock(String Source, CAENRFIDTag Tag, byte BlockNum, int Password, byte PayLoad) throws CAENRFIDException {

		short cmd = CCODE_Hitachi_BlockLock;
		short cmdlen = 6;
		byte[] data = new byte[cmdlen];
		short retpktlen = 0;
				
		data[0] = (byte) (BlockNum);
		// The password is sent most significant byte first. The right shift is arithmetic and
		// sign-extends, but the byte cast keeps only the low 8 bits, so Password 0x81020304 still
		// yields 0x81, 0x02, 0x03, 0x04.
		data[1] = (byte) ((Password & 0xFF000000) >> 24);
		data[2] = (byte) ((Password & 0x00FF0000) >> 16);
		data[3] = (byte) ((Password & 0x0000FF00) >> 8);
		data[4] = (byte) (Password & 0x000000FF);
		data[5] = PayLoad;
		try {
			CCMD_EPC_C1G2( Source, Tag, cmd, cmdlen, data, retpktlen);			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}		
	}

	/**
	 * This function is used to perma-lock or un-perma-lock a block of user memory. Password or secure communication APP layer is needed to access the command
	 * @param tag			The Tag Type of the TagList class, it contains the UII of the tag
	 * @param BlockNum		Block number
	 * @param Password		32 bit access password
	 * @param PayLoad		Permanent block lock/unlock payload
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 */
	protected void Hitachi_BlockLock(String Source, CAENRFIDTag Tag, byte BlockNum, int Password, byte PayLoad, int SecurePassword) throws CAENRFIDException {

		short cmd = CCODE_Hitachi_BlockLock;
		short cmdlen = 6;
		byte[] data = new byte[cmdlen];
		short retpktlen = 0;
				
		data[0] = (byte) (BlockNum);
		// Same byte order as the plain overload: BlockNum, four password bytes high to low, then
		// PayLoad, six bytes in all.
		data[1] = (byte) ((Password & 0xFF000000) >> 24);
		data[2] = (byte) ((Password & 0x00FF0000) >> 16);
		data[3] = (byte) ((Password & 0x0000FF00) >> 8);
		data[4] = (byte) (Password & 0x000000FF);
		data[5] = PayLoad;
		try {
			CCMD_EPC_C1G2( Source, Tag, cmd, cmdlen, data, retpktlen, SecurePassword);			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
		
	}
	
	/**
	 * This function can be used to toggle page blocks between read permanent and read/write. Password or secure communication APP layer is needed to access the command
	 * @param tag			The Tag Type of the TagList class, it contains the UII of the tag
	 * @param BlockNum		Block number
	 * @param Password		32 bit access password
	 * @param PayLoad		Block read lock/unlock payload
	 */
	protected void Hitachi_BlockReadLock(String Source, CAENRFIDTag Tag, byte BlockNum, int Password, byte PayLoad) throws CAENRFIDException {

		short cmd = CCODE_Hitachi_BlockReadLock;
		short cmdlen = 6;
		byte[] data = new byte[cmdlen];
		short retpktlen = 1;
				
		// Frame layout is BlockNum, the password high byte first, then PayLoad, which matches
		// cmdlen 6.
		data[0] = (byte) (BlockNum);
		data[1] = (byte) ((Password & 0xFF000000) >> 24);
		data[2] = (byte) ((Password & 0x00FF0000) >> 16);
		data[3] = (byte) ((Password & 0x0000FF00) >> 8);
		data[4] = (byte) (Password & 0x000000FF);
		data[5] = PayLoad;
		try {
			CCMD_EPC_C1G2( Source, Tag, cmd, cmdlen, data, retpktlen);			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}		
	}

	/**
	 * This function can be used to toggle page blocks between read permanent and read/write. Password or secure communication APP layer is needed to access the command
	 * @param tag			The Tag Type of the TagList class, it contains the UII of the tag
	 * @param BlockNum		Block number
	 * @param Password		32 bit access password
	 * @param PayLoad		Block read lock/unlock payload
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 */
	protected void Hitachi_BlockReadLock(String Source, CAENRFIDTag Tag, byte BlockNum, int Password, byte PayLoad, int SecurePassword) throws CAENRFIDException {

		short cmd = CCODE_Hitachi_BlockReadLock;
		short cmdlen = 6;
		byte[] data = new byte[cmdlen];
		short retpktlen = 1;
				
		data[0] = (byte) (BlockNum);
		data[1] = (byte) ((Password & 0xFF000000) >> 24);
		data[2] = (byte) ((Password & 0x00FF0000) >> 16);
		data[3] = (byte) ((Password & 0x0000FF00) >> 8);
		data[4] = (byte) (Password & 0x000000FF);
		data[5] = PayLoad;
		try {
			CCMD_EPC_C1G2( Source, Tag, cmd, cmdlen, data, retpktlen, SecurePassword);			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}		
	}
	
	/**
	 * This function is used to get information about the tag such as user memory banks size, security options available or locked, number of keys stored
	 * @param Tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @return The system information bytes returned by the tag
	 */
	protected byte[] Hitachi_GetSystemInfo(String Source, CAENRFIDTag Tag) throws CAENRFIDException {

		short cmd = CCODE_Hitachi_GetSystemInformation;
		byte data[] = null;
		byte ret[];
		// Two zero bytes are sent as parameters, and 16 bytes are requested back as the system
		// information.
		short cmdlen = 2;
		data = new byte[cmdlen];
		short retpktlen = 16;


		try {
			// The returned array is handed back as received; its length is not checked here.
			ret = CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen);
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}

		return ret;
	}

	/**
	 * This function is used to get information about the tag such as user memory banks size, security options available or locked, number of keys stored
	 * @param Tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 * @return The system information bytes returned by the tag
	 */
	protected byte[] Hitachi_GetSystemInfo(String Source, CAENRFIDTag Tag, int SecurePassword) throws CAENRFIDException {

		short cmd = CCODE_Hitachi_GetSystemInformation;
		byte data[] = null;
		byte ret[];
		short cmdlen = 2;
		data = new byte[cmdlen];
		short retpktlen = 16;


		try {
			ret = CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen, SecurePassword);
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}

		return ret;
	}

	// Proprietary Hitachi function
	// SET ANTENNA ATTENUATION
	
	/**
	 * This function is used to set the attenuate level of the tag and optionally lock it
	 * @param Tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @param level				(Parameter B0) Attenuate Level
	 * @param lock				(Parameter B1) Set Attenuate lock (false=unlock/true=lock)
	 */
	protected void Hitachi_SetAttenuate(String Source, CAENRFIDTag Tag, byte level, boolean lock) throws CAENRFIDException {

		short cmd = CCODE_Hitachi_SetAttenuate;
		short cmdlen = 2;
		byte[] data = new byte[cmdlen];
		short retpktlen = 0;

		data[0]=level;
		// The lock flag is sent as 1 or 0 in the second byte, after the level byte.
		if(lock)
			data[1]=1;
		else
			data[1]=0;
		try {
			CCMD_EPC_C1G2( Source, Tag, cmd, cmdlen, data, retpktlen);			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}		

	}

	/**
	 * This function is used to set the attenuate level of the tag and optionally lock it
	 * @param Tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @param level				(Parameter B0) Attenuate Level
	 * @param lock				(Parameter B1) Set Attenuate lock (false=unlock/true=lock)
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 */
	protected void Hitachi_SetAttenuate(String Source, CAENRFIDTag Tag, byte level, boolean lock, int SecurePassword) throws CAENRFIDException {

		short cmd = CCODE_Hitachi_SetAttenuate;
		short cmdlen = 2;
		byte[] data = new byte[cmdlen];
		short retpktlen = 0;

		data[0]=level;
		if(lock)
			data[1]=1;
		else
			data[1]=0;
		try {
			CCMD_EPC_C1G2( Source, Tag, cmd, cmdlen, data, retpktlen, SecurePassword);			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}		

	}

	/**
	 * Can be used to send custom C1G2 commands to the reader/tag
	 * @param Source		The read point source
	 * @param Tag Target tag
	 * @param SubCmd		The command sub-code
	 * @param Length		Data length
	 * @param Data			Data to be sent for this command
	 * @param TRLength		Data length returned by tag
	 * @param SecurePassword Secure Password used for secure communication
	 * @return	bytes sent back by the tag
	 */
	protected byte[] CustomCMD_EPC_C1G2(String Source, CAENRFIDTag Tag, byte SubCmd, short Length, byte Data[], short TRLength, int SecurePassword) throws CAENRFIDException {

		byte param[];

		try {
			// This overload only forwards its arguments and rewraps failures; it adds no bytes of
			// its own.
			param=CCMD_EPC_C1G2( Source, Tag, SubCmd, Length, Data, TRLength, SecurePassword);
			
		} catch(CAENRFIDException error) {

			throw new CAENRFIDException(error.toString());
		}

		return param;
	}

	/**
	 * This function is used to refresh the tag
	 * @param tag			The Tag Type of the TagList class, it contains the UII of the tag
	 * @param option		Specify the function
	 */
	protected void Fujitsu_Refresh(String Source, CAENRFIDTag Tag, byte option) throws CAENRFIDException {

		byte subcmd = CCODE_Fujitsu_Refresh;
		short cmdlen = 2;
		short retpktlen = 0;
		byte[] data = new byte[cmdlen];
		
		// The first byte is always zero, so option alone selects the refresh function.
		data[0] = 0x00;				//Fixed value
		data[1] = option;
		
		try {
			CustomCMD_EPC_C1G2( Source, Tag, subcmd, cmdlen, data, retpktlen);		
		} catch(CAENRFIDException error) {

			throw new CAENRFIDException(error.toString());
		}
	}	

	/**
	 * This function is used to refresh the tag with secure communication
	 * @param tag			The Tag Type of the TagList class, it contains the UII of the tag
	 * @param option		Specify the function
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 */
	protected void Fujitsu_Refresh(String Source, CAENRFIDTag Tag, byte option, int SecurePassword) throws CAENRFIDException {

		byte subcmd = CCODE_Fujitsu_Refresh;
		short cmdlen = 2;
		short retpktlen = 0;
		byte[] data = new byte[cmdlen];
		
		data[0] = 0x00;				//Fixed value
		data[1] = option;
		
		try {
			CustomCMD_EPC_C1G2( Source, Tag, subcmd, cmdlen, data, retpktlen, SecurePassword);		
		} catch(CAENRFIDException error) {

			throw new CAENRFIDException(error.toString());
		}
	}	

	/**
	 * This function is used to change and enable word lock/unlock
	 * @param tag			The Tag Type of the TagList class, it contains the UII of the tag
	 * @param MemBank		Target memory bank (not sent to the tag)
	 * @param WordPtr		Word address
	 * @param Payload		Word lock payload
	 * @param UserPassword	32 bit user password
	 */
	protected void Fujitsu_ChgWordLock(String Source, CAENRFIDTag Tag, byte MemBank, short WordPtr, byte Payload, int UserPassword) throws CAENRFIDException {

		byte subcmd = CCODE_Fujitsu_ChgWordLock;
		short cmdlen = 8;
		short retpktlen = 0;
		byte[] data = new byte[cmdlen];
		
		// Frame of 8 bytes: WordPtr high byte first, a zero byte, Payload, then UserPassword high
		// byte first. MemBank does not appear in it.
		data[0] = (byte) ((WordPtr & 0xFF00) >> 8);		
		data[1] = (byte) (WordPtr & 0x00FF);
data[2] = 0x00;				//Fixed value
		data[3] = Payload;
		data[4] = (byte) ((UserPassword & 0xFF000000) >> 24);
		data[5] = (byte) ((UserPassword & 0x00FF0000) >> 16);
		data[6] = (byte) ((UserPassword & 0x0000FF00) >> 8);
		data[7] = (byte) (UserPassword & 0x000000FF);
		
		try {
			CustomCMD_EPC_C1G2( Source, Tag, subcmd, cmdlen, data, retpktlen);			
		} catch(CAENRFIDException error) {

			throw new CAENRFIDException(error.toString());
		}

	}	

	/**
	 * This function is used to change and enable word lock/unlock
	 * @param tag			The Tag Type of the TagList class, it contains the UII of the tag
	 * @param MemBank		Target memory bank (not sent to the tag)
	 * @param WordPtr		Word address
	 * @param Payload		Word lock payload
	 * @param UserPassword	32 bit user password
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag	
	 */
	protected void Fujitsu_ChgWordLock(String Source, CAENRFIDTag Tag, byte MemBank, short WordPtr, byte Payload, int UserPassword, int SecurePassword) throws CAENRFIDException {

		byte subcmd = CCODE_Fujitsu_ChgWordLock;
		short cmdlen = 8;
		short retpktlen = 0;
		byte[] data = new byte[cmdlen];
		
		// Same 8-byte layout as the plain overload, with SecurePassword forwarded.
		data[0] = (byte) ((WordPtr & 0xFF00) >> 8);		
		data[1] = (byte) (WordPtr & 0x00FF);
		data[2] = 0x00;				//Fixed value
		data[3] = Payload;
		data[4] = (byte) ((UserPassword & 0xFF000000) >> 24);
		data[5] = (byte) ((UserPassword & 0x00FF0000) >> 16);
		data[6] = (byte) ((UserPassword & 0x0000FF00) >> 8);
		data[7] = (byte) (UserPassword & 0x000000FF);
		
		try {
			CustomCMD_EPC_C1G2( Source, Tag, subcmd, cmdlen, data, retpktlen, SecurePassword);			
		} catch(CAENRFIDException error) {

			throw new CAENRFIDException(error.toString());
		}

	}
	
	/**
	 * This command is used to lock the specified block group
	 * @param tag				The Tag Type of the TagList class, it contains the UII of the tag
	 * @param BlockGroupPtr		Block group
	 * @param Payload			32 bit block lock payload
	 * @param UserPassword		32 bit user password
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag	
	 */
	protected void Fujitsu_ChgBlockLock(String Source, CAENRFIDTag Tag, byte BlockGroupPtr, int Payload, int UserPassword, int SecurePassword) throws CAENRFIDException {

		byte subcmd = CCODE_Fujitsu_ChgBlockLock;
		short cmdlen = 10;
		short retpktlen = 0;
		byte[] data = new byte[cmdlen];
		
		// Frame of 10 bytes: a zero byte, BlockGroupPtr, Payload high byte first, then
		// UserPassword high byte first.
		data[0] = 0x00;				//Fixed value
		data[1] = BlockGroupPtr;		
		data[2] = (byte) ((Payload & 0xFF000000) >> 24);
		data[3] = (byte) ((Payload & 0x00FF0000) >> 16);
		data[4] = (byte) ((Payload & 0x0000FF00) >> 8);
		data[5] = (byte) (Payload & 0x000000FF);
		data[6] = (byte) ((UserPassword & 0xFF000000) >> 24);
		data[7] = (byte) ((UserPassword & 0x00FF0000) >> 16);
		data[8] = (byte) ((UserPassword & 0x0000FF00) >> 8);
		data[9] = (byte) (UserPassword & 0x000000FF);
		
		try {
			CustomCMD_EPC_C1G2( Source, Tag, subcmd, cmdlen, data, retpktlen, SecurePassword);			
		} catch(CAENRFIDException error) {

			throw new CAENRFIDException(error.toString());
		}
	}

	protected void Fujitsu_ChgBlockLock(String Source, CAENRFIDTag Tag, byte BlockGroupPtr, int Payload, int UserPassword) throws CAENRFIDException
	{
		// Each Fujitsu request sends a subcommand code with a fixed-length payload through the
		// generic custom-command path. A retpktlen of 0 expects no reply data.
		byte subcmd = CCODE_Fujitsu_ChgBlockLock;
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
		byte subcmd = CCODE_Fujitsu_ReadBlockLock;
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
		byte subcmd = CCODE_Fujitsu_ReadBlockLock;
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
		byte subcmd = CCODE_Fujitsu_ChgBlockGroupPassword;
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
		byte subcmd = CCODE_Fujitsu_ChgBlockGroupPassword;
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
		byte subcmd = CCODE_Fujitsu_BurstWrite;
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
		byte subcmd = CCODE_Fujitsu_BurstWrite;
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
		byte subcmd = CCODE_Fujitsu_BurstErase;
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
		byte subcmd = CCODE_Fujitsu_BurstErase;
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
		byte subcmd = CCODE_EM4325_GetUID;
		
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
		byte subcmd = CCODE_EM4325_GetUID;
		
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
		byte subcmd = CCODE_EM4325_GetSensorData;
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
			// Reply layout: bytes 0-3 are sensor data, bytes 4-7 are UTC, byte 8 is the UID
			// length, and the UID starts at byte 9.
			for(int i=0; i<4; i++) Sensor[i] = TRData[i]; //first 4 bytes are sensor data
			UTC = new byte[4];
			for(int i=0; i<4; i++) UTC[i] = TRData[i+4]; //next 4 bytes are UTC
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
		byte subcmd = CCODE_EM4325_SendSPI;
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
		byte subcmd = CCODE_EM4325_ResetAlarms;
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
	
	public void ISO180006C_BroadcastSync(byte[] UTC) throws CAENRFIDException
	{
		// The broadcast addresses no single tag, so source and tag are passed as null.
		String Source = null; //no source required
		CAENRFIDTag Tag = null; //no tag required
		byte subcmd = CCODE_ISO180006C_BroadcastSync;
		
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
		byte subcmd = CCODE_IDS_SL900A_Initialize;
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
		byte subcmd = CCODE_IDS_SL900A_SetLog;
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
		byte subcmd = CCODE_IDS_SL900A_StartLog;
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
		byte subcmd = CCODE_IDS_SL900A_EndLog;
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
		byte subcmd = CCODE_IDS_SL900A_GetLogState;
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
		byte subcmd = CCODE_IDS_SL900A_GetSensorValue;
		short subcmdlen = 2;
		short retpktlen = 2;
		new IDSTagData();
		RTData = new byte[subcmdlen];
		
		RTData[0] = 0x00; //Reserved Byte
		// Byte 0 is reserved and byte 1 selects which sensor is read.
		RTData[1] = SensorType;  // Sensor type
		
		try
		{
			return CustomCMD_EPC_C1G2(Source, Tag, subcmd, subcmdlen, RTData, retpktlen);
		}
		catch (CAENRFIDException e)
		{
			throw new CAENRFIDException(e.toString());
		}
	}
	
	protected void IDS_SL900A_SetLogLimits(String Source, CAENRFIDTag Tag, byte[] LogLimits) throws CAENRFIDException
	{
		byte[] RTData = null;
		byte subcmd = CCODE_IDS_SL900A_SetLogLimits;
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
		byte subcmd = CCODE_IDS_SL900A_GetMeasurementSetup;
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
		byte subcmd = CCODE_IDS_SL900A_GetCalibrationData;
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
		byte subcmd = CCODE_IDS_SL900A_OpenArea;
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
		byte subcmd = CCODE_IDS_SL900A_SetPassword;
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
		byte subcmd = CCODE_IDS_SL900A_GetBatteryLevel;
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

//****************************************************************
//          CAENRFIDReader Functions
//****************************************************************


protected byte[] RFMicron_MAGNUSS3_ReadTemperature(String Source,CAENRFIDTag Tag) throws CAENRFIDException{
	byte subcmd=CCODE_RFMicron_MAGNUSS3_ReadTemperature;
	short subcmdlen=0;
	byte[] WriteData=null;	
	// Reply lengths are in bytes: 12 for the temperature read and 4 for each sensor read.
	short ReplyLen=12;
	return do_RFMicron_MAGNUS_S(Source,Tag,subcmd,subcmdlen,ReplyLen,WriteData);
}

protected byte[] RFMicron_MAGNUSS3_ReadSensor(String Source,CAENRFIDTag Tag) throws CAENRFIDException{
	byte subcmd=CCODE_RFMicron_MAGNUSS3_ReadSensor;
	short subcmdlen=0;
	byte[] WriteData=null;	
	short ReplyLen=4;
	return do_RFMicron_MAGNUS_S(Source,Tag,subcmd,subcmdlen,ReplyLen,WriteData);
}

protected byte[] RFMicron_MAGNUSS2_ReadSensor(String Source,CAENRFIDTag Tag) throws CAENRFIDException{
	byte subcmd=CCODE_RFMicron_MAGNUSS2_ReadSensor;
	short subcmdlen=0;
	byte[] WriteData=null;	
	short ReplyLen=4;
	return do_RFMicron_MAGNUS_S(Source,Tag,subcmd,subcmdlen,ReplyLen,WriteData);
}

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
	byte subcmd=CCODE_OridaoBegin;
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
	byte subcmd = CCODE_OridaoBegin;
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
	byte subcmd=CCODE_OridaoCommand;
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
	// The reply length is rounded up to whole bytes: 16 bits give 2 bytes, and 12 bits give 2.
	retpktlen=(short) (ReplyLengthBit/8);
	if(ReplyLengthBit%8!=0)
	{retpktlen++;}
	try{
		return CustomCMD_EPC_C1G2(Source,Tag,subcmd,subcmdlen,RTData,retpktlen);
	}catch (CAENRFIDException error) {
		throw new CAENRFIDException(error.toString());
	}
}

protected void Oridao_End(String Source,CAENRFIDTag Tag) throws CAENRFIDException{
	byte[] RTData=null;
	byte subcmd=CCODE_OridaoEnd;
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
public void ChargeDeviceR1175OReader(CAENRFIDR1175OReaderConstants ChargeType,short OnOff) throws CAENRFIDException{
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
        size += OutPacket.AddCommand(GETRFREGULATION_COMMAND);
        //Set packet length
        OutPacket.SetPacketLength(size);

        //----------SEND packet and WAIT the Reply----------
        //Trasmit the packet
        boolean Result = _buffer.SendPacket(OutPacket);
        if (Result != true){
                throw new CAENRFIDException("@ Communication Error");
        }
        //Wait reply
        InPacket = _buffer.GetPacket(headerID, GETRFREGULATION_COMMAND);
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
        size += OutPacket.AddCommand(SETRFREGULATION_COMMAND);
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
        InPacket = _buffer.GetPacket(headerID, SETRFREGULATION_COMMAND);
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
        size += OutPacket.AddCommand(GETCHANNEL_COMMAND);
        //Set packet length
        OutPacket.SetPacketLength(size);

        //----------SEND packet and WAIT the Reply----------
        //Trasmit the packet
        boolean Result = _buffer.SendPacket(OutPacket);
        if (Result != true){
                throw new CAENRFIDException("@ Communication Error");
        }
        //Wait reply
        InPacket = _buffer.GetPacket(headerID, GETCHANNEL_COMMAND);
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
        size += OutPacket.AddCommand(SETCHANNEL_COMMAND);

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
        InPacket = _buffer.GetPacket(headerID, SETCHANNEL_COMMAND);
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
        size += OutPacket.AddCommand(GETLBTMODE_COMMAND);
        //Set packet length
        OutPacket.SetPacketLength(size);

        //----------SEND packet and WAIT the Reply----------
        //Trasmit the packet
        boolean Result = _buffer.SendPacket(OutPacket);

        if (Result != true){
                throw new CAENRFIDException("@ Communication Error");
        }
        //Wait reply
        InPacket = _buffer.GetPacket(headerID, GETLBTMODE_COMMAND);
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
        size += OutPacket.AddCommand(SETLBTMODE_COMMAND);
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
        InPacket = _buffer.GetPacket(headerID, SETLBTMODE_COMMAND);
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
        size += OutPacket.AddCommand(GETLBTMODE_COMMAND);
        //Set packet length
        OutPacket.SetPacketLength(size);

        //----------SEND packet and WAIT the Reply----------
        //Trasmit the packet
        boolean Result = _buffer.SendPacket(OutPacket);

        if (Result != true){
                throw new CAENRFIDException("@ Communication Error");
        }
        //Wait reply
        InPacket = _buffer.GetPacket(headerID, GETLBTMODE_COMMAND);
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
        size += OutPacket.AddCommand(SETLBTMODE_COMMAND);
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
        InPacket = _buffer.GetPacket(headerID, SETLBTMODE_COMMAND);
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
        size += OutPacket.AddCommand(RESETSESSION_COMMAND);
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
        InPacket = _buffer.GetPacket(headerID, RESETSESSION_COMMAND);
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
        size += OutPacket.AddCommand(RFONOFF_COMMAND);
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
        InPacket = _buffer.GetPacket(headerID, RFONOFF_COMMAND);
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
                size += OutPacket.AddCommand(GETCHANNELSTATUS_COMMAND);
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
                InPacket = _buffer.GetPacket(headerID, GETCHANNELSTATUS_COMMAND);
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
        size += OutPacket.AddCommand(GETIODIRECTION_COMMAND);
        //Set packet length
        OutPacket.SetPacketLength(size);
        //----------SEND packet and WAIT the Reply----------
        //Trasmit the packet
        boolean Result = _buffer.SendPacket(OutPacket);
        if (Result != true){
                throw new CAENRFIDException("@ Communication Error");
        }
        //Wait reply
        InPacket = _buffer.GetPacket(headerID, GETIODIRECTION_COMMAND);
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
        size += OutPacket.AddCommand(SETIODIRECTION_COMMAND);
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
        InPacket = _buffer.GetPacket(headerID, SETIODIRECTION_COMMAND);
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
        size += OutPacket.AddCommand(SETRS232_COMMAND);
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
        InPacket = _buffer.GetPacket(headerID, SETRS232_COMMAND);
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
        size += OutPacket.AddCommand(GROUPSELUNSEL_COMMAND);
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
        InPacket = _buffer.GetPacket(headerID, GROUPSELUNSEL_COMMAND);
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
