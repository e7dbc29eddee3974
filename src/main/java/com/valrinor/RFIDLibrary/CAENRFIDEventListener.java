package com.valrinor.RFIDLibrary;

import java.util.EventListener;

/**
 * Receives the tag notifications of an event inventory (CAENRFIDReader) or of the events a
 * reader channel pushes (CAENRFIDReceiver).
 */
public interface CAENRFIDEventListener extends EventListener {
	void CAENRFIDTagNotify(CAENRFIDEvent evt);
}
