package com.valrinor.RFIDLibrary;

/**
 * Library-wide state shared by all readers: the working personalities (WPers bits) that are
 * active. Nothing activates one yet, so none is active and CAENRFIDNotify.getSWEventType reports
 * EVT_TYPE_UNDEF.
 */
final class GData {

	private static final GData INSTANCE = new GData();

	private volatile int activeWPers = 0;

	private GData() {
	}

	static GData instance() {
		return INSTANCE;
	}

	/**
	 * @return true when any personality of the mask (WPers values joined with |) is active
	 */
	boolean isWPersActive(int mask) {
		return (activeWPers & mask) != 0;
	}
}
