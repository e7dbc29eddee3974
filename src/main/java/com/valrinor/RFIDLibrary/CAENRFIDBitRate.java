package com.valrinor.RFIDLibrary;

/**
 * This class contains a list of all bitrate used.
 *
 */
public final class CAENRFIDBitRate {
	
	
	/** TX: 10, RX: 40 kbps for EPC 18000-6b tag types*/
	@Deprecated
	public static final CAENRFIDBitRate TX10RX40 = new CAENRFIDBitRate();
	/**
	 * TX: 40, RX: 40 kbps, as the name gives it, and deprecated like the two constants around it.
	 * Every constant in this class is a separate instance with no fields, and equals is not
	 * overridden, so a bit rate is identified only by reference. Compare with == against these
	 * constants: an instance built with new matches none of them. No numeric code comes from the
	 * order of declaration, so reordering or adding constants changes no value held in this class.
	 */
	@Deprecated
	public static final CAENRFIDBitRate TX40RX40 = new CAENRFIDBitRate();
	/**	TX: 40, RX: 160 kbps for EPC C1 G1 tag types*/
	@Deprecated
	public static final CAENRFIDBitRate TX40RX160 = new CAENRFIDBitRate();
	/**	TX: 10, RX: 40 kbps DSB-ASK/FM0 protocol*/
	public static final CAENRFIDBitRate DSB_ASK_FM0_TX10RX40 = new CAENRFIDBitRate();
	/**	TX: 40, RX: 40 kbps DSB-ASK/FM0 protocol*/
	public static final CAENRFIDBitRate DSB_ASK_FM0_TX40RX40 = new CAENRFIDBitRate();
	/**	TX: 40, RX: 160 kbps protocol DSB-ASK/FM0*/
	public static final CAENRFIDBitRate DSB_ASK_FM0_TX40RX160 = new CAENRFIDBitRate();
	/**	TX: 160, RX: 400 kbps protocol DSB-ASK/FM0*/
	public static final CAENRFIDBitRate DSB_ASK_FM0_TX160RX400 = new CAENRFIDBitRate();
	/** TX: 40 kHz, RX: 160 kHz DSB-ASK/M2*/	
	public static final CAENRFIDBitRate DSB_ASK_M2_TX40RX160 = new CAENRFIDBitRate();
	/** TX: 40 kHz, RX: 250 kHz PR-ASK/M4*/
	public static final CAENRFIDBitRate PR_ASK_M4_TX40RX250 = new CAENRFIDBitRate();
	/** TX: 40 kHz, RX: 300 kHz PR-ASK/M4*/
	public static final CAENRFIDBitRate PR_ASK_M4_TX40RX300 = new CAENRFIDBitRate();
	/** TX: 40 kHz, RX: 250 kHz PR-ASK/M2*/
	public static final CAENRFIDBitRate PR_ASK_M2_TX40RX250 = new CAENRFIDBitRate();
	/** TX: 40 kHz, RX: 256 kHz  protocol DSB-ASK/M4*/
	public static final CAENRFIDBitRate DSB_ASK_M4_TX40RX256 = new CAENRFIDBitRate();
	/** TX: 40 kHz, RX: 320 kHz PR-ASK/M4*/
	public static final CAENRFIDBitRate PR_ASK_M4_TX40RX320 = new CAENRFIDBitRate();
	/** TX: 40 kHz, RX: 640 kHz  protocol PR-ASK/FM0*/
	public static final CAENRFIDBitRate PR_ASK_FM0_TX40RX640 = new CAENRFIDBitRate();
	/** TX: 80 kHz, RX: 320 kHz protocol PR-ASK/M4*/
	public static final CAENRFIDBitRate PR_ASK_M4_TX80RX320 = new CAENRFIDBitRate();
	/** TX: 40 kHz, RX: 256 kHz protocol  PR-ASK/M4*/
	public static final CAENRFIDBitRate PR_ASK_M4_TX40RX256 = new CAENRFIDBitRate();
	/** TX: 40 kHz, RX: 256 kHz protocol DSB-ASK/M8*/
	public static final CAENRFIDBitRate DSB_ASK_M8_TX40RX256 = new CAENRFIDBitRate();
	/** TX: 133 kHz, RX: 640 kHz protocol PR-ASK/M2*/
	public static final CAENRFIDBitRate PR_ASK_M2_TX133RX640 = new CAENRFIDBitRate();
	/** TX: 50 kHz, RX: 320 kHz protocol PR-ASK/M2*/
	public static final CAENRFIDBitRate PR_ASK_M2_TX50RX320 = new CAENRFIDBitRate();
	/** TX: 50 kHz, RX: 320 kHz protocol PR-ASK/M4*/
	public static final CAENRFIDBitRate PR_ASK_M4_TX50RX320 = new CAENRFIDBitRate();
	/** TX: 50 kHz, RX: 250 kHz protocol PR-ASK/M4*/
	public static final CAENRFIDBitRate PR_ASK_M4_TX50RX250 = new CAENRFIDBitRate();
	/** TX: 133 kHz, RX: 640 kHz protocol PR-ASK/FM0*/
	public static final CAENRFIDBitRate PR_ASK_FM0_TX133RX640 = new CAENRFIDBitRate();
	/** TX: 66 kHz, RX: 320 kHz protocol PR-ASK/M2*/
	public static final CAENRFIDBitRate PR_ASK_M2_TX66RX320 = new CAENRFIDBitRate();
	/** TX: 50 kHz, RX: 160 kHz protocol PR-ASK/M8*/
	public static final CAENRFIDBitRate PR_ASK_M8_TX50RX160 = new CAENRFIDBitRate();
	/** TX: 133 kHz, RX: 640 kHz protocol PR-ASK/M4*/
	public static final CAENRFIDBitRate PR_ASK_M4_TX133RX640 = new CAENRFIDBitRate();
	/** TX: 160 kHz, RX: 640 kHz protocol DSB-ASK/FM0*/
	public static final CAENRFIDBitRate DSB_ASK_FM0_TX160RX640 = new CAENRFIDBitRate();
	/** TX: 160 kHz, RX: 640 kHz protocol DSB-ASK/M2*/
	public static final CAENRFIDBitRate DSB_ASK_M2_TX160RX640 = new CAENRFIDBitRate();
	/**	TX: 66 kHz, RX: 426 kHz protocol PR-ASK / FM0 */
	public static final CAENRFIDBitRate PR_ASK_FM0_TX66RX426 = new CAENRFIDBitRate();

}
