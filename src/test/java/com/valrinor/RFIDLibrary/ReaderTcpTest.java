package com.valrinor.RFIDLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReaderTcpTest extends ReaderTestBase {

	@Test
	public void firmwareAndInventory() throws Exception {
		assertTrue(reader.GetFirmwareRelease().length() > 0);
		assertEquals(3, source.InventoryTag().length);
	}
}
