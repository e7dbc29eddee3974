package com.valrinor.RFIDLibrary;

public final class CAENRFIDRFRegulations {
    /**
     * Numeric code for the regulation. The constants use 0 to 9, each once.
     */
    short lValue;
	
    public static final CAENRFIDRFRegulations ETSI_302208 = new CAENRFIDRFRegulations((short)0);	
	public static final CAENRFIDRFRegulations ETSI_300220 = new CAENRFIDRFRegulations((short)1);
	public static final CAENRFIDRFRegulations FCC_US = new CAENRFIDRFRegulations((short)2);
	public static final CAENRFIDRFRegulations MALAYSIA = new CAENRFIDRFRegulations((short)3);
	public static final CAENRFIDRFRegulations JAPAN = new CAENRFIDRFRegulations((short)4);
	public static final CAENRFIDRFRegulations KOREA = new CAENRFIDRFRegulations((short)5);
	public static final CAENRFIDRFRegulations AUSTRALIA = new CAENRFIDRFRegulations((short)6);
	public static final CAENRFIDRFRegulations CHINA = new CAENRFIDRFRegulations((short)7);
	public static final CAENRFIDRFRegulations TAIWAN = new CAENRFIDRFRegulations((short)8);
	public static final CAENRFIDRFRegulations SINGAPORE = new CAENRFIDRFRegulations((short)9);
	
	
	/**
	 * The class is final, so only code in this package can create further codes.
	 */
	protected CAENRFIDRFRegulations(short value){
		lValue=value;
	}
	
	public short getshortValue(){
		return lValue;
	}
}
