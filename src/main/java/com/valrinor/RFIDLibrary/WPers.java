package com.valrinor.RFIDLibrary;

/**
 * Working personalities of a reader, one bit each so that a mask can name several
 * (see GData.isWPersActive). Software event codes in notifications need one of these two.
 */
enum WPers {
	WP_1170E13(0x01),
	WP_1170X05(0x02);

	private final int value;

	private WPers(int value) {
		this.value = value;
	}

	int value() {
		return value;
	}
}
