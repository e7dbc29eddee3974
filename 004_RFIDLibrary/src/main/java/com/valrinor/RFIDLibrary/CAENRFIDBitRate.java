package com.valrinor.RFIDLibrary;

/**
 * Bit rate of the RF data transfer
 */

public final class CAENRFIDBitRate{
    /**
     * Sets the BitRate in kbps: Tx=10 Rx=40 Type=DSB_ASK_FM0
     * @deprecated This format has been superseded by DSB_ASK_FM0_TX10RX40.
     */
    @Deprecated
    public static final CAENRFIDBitRate TX10RX40 = new CAENRFIDBitRate();

    /**
     * Sets the BitRate in kbps: Tx=40 Rx=40 Type=DSB_ASK_FM0
     * @deprecated This format has been superseded by DSB_ASK_FM0_TX40RX40.
     */
    @Deprecated
    public static final CAENRFIDBitRate TX40RX40 = new CAENRFIDBitRate();

    /**
     * Sets the BitRate in kbps: Tx=40 Rx=160 Type=DSB_ASK_FM0
     * @deprecated This format has been superseded by DSB_ASK_FM0_TX40RX160.
     */
    @Deprecated
    public static final CAENRFIDBitRate TX40RX160 = new CAENRFIDBitRate();

    /**
     * Sets the BitRate in kbps: Tx=10 Rx=40 Type=DSB_ASK_FM0
     */
    public static final CAENRFIDBitRate DSB_ASK_FM0_TX10RX40 = new CAENRFIDBitRate();

    /**
     * Sets the BitRate in kbps: Tx=40 Rx=40 Type=DSB_ASK_FM0
     */
    public static final CAENRFIDBitRate DSB_ASK_FM0_TX40RX40 = new CAENRFIDBitRate();

    /**
     * Sets the BitRate in kbps: Tx=40 Rx=160 Type=DSB_ASK_FM0
     */
    public static final CAENRFIDBitRate DSB_ASK_FM0_TX40RX160 = new CAENRFIDBitRate();

    /**
     * Sets the BitRate in kbps: Tx=160 Rx=400 Type=DSB_ASK_FM0
     */
    public static final CAENRFIDBitRate DSB_ASK_FM0_TX160RX400 = new CAENRFIDBitRate();

    /**
     * Sets the BitRate in kbps: Tx=40 Rx=160 Type=DSB_ASK_M2
     */
    public static final CAENRFIDBitRate DSB_ASK_M2_TX40RX160 = new CAENRFIDBitRate();

    /**
     * Sets the BitRate in kbps: Tx=40 Rx=250 Type=PR_ASK_M4
     */
    public static final CAENRFIDBitRate PR_ASK_M4_TX40RX250 = new CAENRFIDBitRate();
    
    /**
     * Sets the BitRate in kbps: Tx=40 Rx=300 Type=PR_ASK_M4
     */
    public static final CAENRFIDBitRate PR_ASK_M4_TX40RX300 = new CAENRFIDBitRate();

    /**
     * Sets the BitRate in kbps: Tx=40 Rx=250 Type=PR_ASK_M2
     */
    public static final CAENRFIDBitRate PR_ASK_M2_TX40RX250 = new CAENRFIDBitRate();

}
