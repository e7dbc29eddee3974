package com.valrinor.TCPPort;

import java.util.EventListener;

/**
 * TCPPort calls onDataEvent from its event thread.
 */
public interface TCPPortEventListener extends EventListener {
	public void onDataEvent(TCPPortEvent evt);
}
