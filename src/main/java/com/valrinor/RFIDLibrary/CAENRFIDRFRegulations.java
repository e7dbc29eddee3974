package com.valrinor.RFIDLibrary;

/**
 *ISO  regulation to manage transmission and reception.
 *
 */

public final class CAENRFIDRFRegulations {
	
		/**
		 * Numeric code of the regulation. The constants use 0x0000 to 0x0015 with no gaps and no
		 * repeats. The field is package-private and not final, so code in this package can change
		 * it.
		 */
		short value;
	
		
		/** CAEN RFID RFID RFRegulation ETSI 302 208.*/ 
		public static final CAENRFIDRFRegulations ETSI_302208 = new CAENRFIDRFRegulations((short)0x0000);
		/** CAEN RFID RFID RFRegulation ETSI 300-220.*/
		public static final CAENRFIDRFRegulations ETSI_300220 = new CAENRFIDRFRegulations((short) 0x0001);
		/** CAEN RFID RFID RFRegulation FCC_US.*/
		public static final CAENRFIDRFRegulations FCC_US = new CAENRFIDRFRegulations((short)0x0002);
		/** CAEN RFID RFID RFRegulation Malaysia.*/
		public static final CAENRFIDRFRegulations MALAYSIA = new CAENRFIDRFRegulations((short)0x0003);
		/** CAEN RFID RFID RFRegulation Japan.*/
		public static final CAENRFIDRFRegulations JAPAN = new CAENRFIDRFRegulations((short)0x0004);
		/** CAEN RFID RFID RFRegulation Korea.*/
		public static final CAENRFIDRFRegulations KOREA = new CAENRFIDRFRegulations((short)0x0005);
		/** CAEN RFID RFID RFRegulation Australia.*/
		public static final CAENRFIDRFRegulations AUSTRALIA = new CAENRFIDRFRegulations((short)0x0006);
		/** CAEN RFID RFID RFRegulation China.*/
		public static final CAENRFIDRFRegulations CHINA = new CAENRFIDRFRegulations((short)0x0007);
		/** CAEN RFID RFID RFRegulation Taiwan.*/
		public static final CAENRFIDRFRegulations TAIWAN = new CAENRFIDRFRegulations((short)0x0008);
		/** CAEN RFID RFID RFRegulation Singapore.*/
		public static final CAENRFIDRFRegulations SINGAPORE = new CAENRFIDRFRegulations((short)0x0009);
		/** CAEN RFID RFID RFRegulation Brazil.*/
		public static final CAENRFIDRFRegulations BRAZIL = new CAENRFIDRFRegulations((short)0x000A);
		/** CAEN RFID RFID RFRegulation Japan_STD_T106(Japan campus facilities).*/
		public static final CAENRFIDRFRegulations JAPAN_STD_T106 = new CAENRFIDRFRegulations((short)0x000B);
		/** CAEN RFID RFID RFRegulation Japan_STD_T107(Japan ID tag).*/
		public static final CAENRFIDRFRegulations JAPAN_STD_T107 = new CAENRFIDRFRegulations((short)0x000C);
		/** CAEN RFID RFID RFRegulation Peru.*/
		public static final CAENRFIDRFRegulations PERU = new CAENRFIDRFRegulations((short)0x000D);
		/** CAEN RFID RFID RFRegulation South Africa.*/
		public static final CAENRFIDRFRegulations SOUTH_AFRICA = new CAENRFIDRFRegulations((short)0x000E);
		/** CAEN RFID RFID RFRegulation Chile.*/
		public static final CAENRFIDRFRegulations CHILE = new CAENRFIDRFRegulations((short)0x000F);
		/** CAEN RFID RFID RFRegulation Japan STD T106 L(Japan licensed regulation).*/
		public static final CAENRFIDRFRegulations JAPAN_STD_T106_L = new CAENRFIDRFRegulations((short)0x0010);
		/** CAEN RFID RFID RFRegulation Hong Kong.*/
		public static final CAENRFIDRFRegulations HONG_KONG = new CAENRFIDRFRegulations((short)0x0011);
		/** CAEN RFID RFID RFRegulation Indonesia.*/
		public static final CAENRFIDRFRegulations INDONESIA = new CAENRFIDRFRegulations((short)0x0012); 
		/** CAEN RFID RFID RFRegulation Israel.*/
		public static final CAENRFIDRFRegulations ISRAEL = new CAENRFIDRFRegulations((short)0x0013);
		/** CAEN RFID RFID RFRegulation Russia.*/
		public static final CAENRFIDRFRegulations RUSSIA = new CAENRFIDRFRegulations((short)0x0014);
		/** CAEN RFID RFID RFRegulation New Zealand.*/
		public static final CAENRFIDRFRegulations NEW_ZELAND = new CAENRFIDRFRegulations((short)0x0015);
		
		
		/**
		 * Protected in a final class, so only code in this package can call it, with any short.
		 * equals is not overridden: a new instance with the same code is not equal to the matching
		 * constant, so compare getshortValue results instead.
		 */
		protected CAENRFIDRFRegulations(short value) {
			this.value=value;
		}
		/**
		 * Method to get the short value of the RFID RFRegulations
		 */
		public short getshortValue(){
			// For example, BRAZIL returns 0x000A, which is 10, and NEW_ZELAND returns 0x0015,
			// which is 21.
			return value;
		}
		
		

}
