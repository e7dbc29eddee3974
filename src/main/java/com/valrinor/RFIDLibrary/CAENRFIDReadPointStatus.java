package com.valrinor.RFIDLibrary;

/**
 * The state of a read point (antenna) as the reader reports it: codes 0, 1 and 2 are good, poor
 * and bad.
 */
public enum CAENRFIDReadPointStatus {
	STATUS_GOOD,
	STATUS_POOR,
	STATUS_BAD
}
