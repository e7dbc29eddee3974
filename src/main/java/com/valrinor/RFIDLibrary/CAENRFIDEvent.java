/*
 * Event that carries either a batch of reader notifications or a BLE connection state; whichever
 * one is not set is null.
 */
package com.valrinor.RFIDLibrary;

import com.valrinor.BLEPort.BLEPortEvent;

import java.util.ArrayList;
import java.util.EventObject;

@SuppressWarnings({"WeakerAccess", "unused", "CanBeFinal"})
public class CAENRFIDEvent extends EventObject {

	private static final long serialVersionUID = 1234568L;
	private final ArrayList<CAENRFIDNotify> data;
	private final BLEPortEvent.ConnectionEvent connectionEvent;

	public CAENRFIDEvent(ArrayList<CAENRFIDNotify> notifications) {
		super(notifications);
		connectionEvent = null;
		int tot = notifications.size();
		data = new ArrayList<>();
		// Moves every notification out of the argument, so the caller's list, which is also the
		// event source, ends up empty; for example, three items in give a data list of three in
		// the same order and an empty source list.
		for(int i = 0; i < tot; i++)
			data.add(notifications.remove(0));
	}

	public CAENRFIDEvent(BLEPortEvent.ConnectionEvent connectionEvent) {
		super(connectionEvent);
		data = null;
		this.connectionEvent = connectionEvent;
	}

	/** @noinspection unchecked*/
	@Deprecated
	public ArrayList<CAENRFIDNotify> Data() {
		return (ArrayList<CAENRFIDNotify>) data.clone();
	}

	/** @noinspection unchecked*/
	public ArrayList<CAENRFIDNotify> getData() {
        // Returns a shallow copy, so changing the returned list leaves the event's own list
        // unchanged; only notification events hold data here.
        return (ArrayList<CAENRFIDNotify>) data.clone();
    }

    public BLEPortEvent.ConnectionEvent getBLEConnectionEvent() {
		return connectionEvent;
	}
}
