package com.valrinor.RFIDLibrary;

/**
 * The event a notification reports about its tag (CAENRFIDNotify.getStatus). The reader reports
 * every tag of an event inventory as glimpsed.
 */
public enum CAENRFIDTagEventType {
	/** The tag was seen by the source. */
	TAG_GLIMPSED
}
