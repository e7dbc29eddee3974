/*
 * Event for BLEPortEventListener that carries either received bytes or a ConnectionEvent state;
 * whichever one the constructor did not set stays null, and the source-only constructor leaves
 * both null.
 */
package com.valrinor.BLEPort;

import java.util.EventObject;

public class BLEPortEvent extends EventObject {

    protected byte[] data;
    protected ConnectionEvent connectionEvent;

    public enum ConnectionEvent {
        CONNECTION_ENSTABLISHED,
        CONNECTION_LOST,
        CONNECTION_CLOSED,
    }

    public BLEPortEvent(Object source) {
        super(source);
    }

    public BLEPortEvent(Object source, byte[] _data) {
        super(source);
        data = _data;
    }

    public BLEPortEvent(Object source, ConnectionEvent connectionEvent) {
        super(source);
        this.data = null;
        this.connectionEvent = connectionEvent;
    }

    public byte[] getData() {
        return data;
    }
    public ConnectionEvent getConnectionEvent() { return connectionEvent; }
}
