package com.valrinor.RFIDLibrary;

import org.junit.After;
import org.junit.Before;

import stubs.ReaderStandIn;

/**
 * Starts the reader stand-in on 127.0.0.1:1000, the reader's TCP port, and connects a reader to
 * it; each test gets a fresh stand-in.
 */
public abstract class ReaderTestBase {

	protected ReaderStandIn standIn;
	protected CAENRFIDReader reader;
	protected CAENRFIDLogicalSource source;

	@Before
	public void connect() throws Exception {
		standIn = new ReaderStandIn();
		standIn.listenTcp("127.0.0.1", 1000);
		reader = new CAENRFIDReader();
		reader.Connect(CAENRFIDPort.CAENRFID_TCP, "127.0.0.1");
		source = reader.GetSource("Source_0");
	}

	@After
	public void disconnect() throws Exception {
		reader.Disconnect();
		standIn.close();
	}
}
