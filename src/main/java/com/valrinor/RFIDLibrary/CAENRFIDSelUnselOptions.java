package com.valrinor.RFIDLibrary;

/**
 * The comparison of an ISO 18000-6B group select or unselect (GroupSelUnsel): tags whose memory
 * at the address, under the bit mask, is equal, not equal, greater or lower than the data are
 * selected or unselected. The codes are the order of the standard's group select commands.
 */
public enum CAENRFIDSelUnselOptions {
	SELECT_EQUAL(0),
	SELECT_NOT_EQUAL(1),
	SELECT_GREATER_THAN(2),
	SELECT_LOWER_THAN(3),
	UNSELECT_EQUAL(4),
	UNSELECT_NOT_EQUAL(5),
	UNSELECT_GREATER_THAN(6),
	UNSELECT_LOWER_THAN(7);

	private final short value;

	private CAENRFIDSelUnselOptions(int value) {
		this.value = (short) value;
	}

	public short getShortValue() {
		return value;
	}
}
