/*
 * Drives CAENRFIDReader and its logical sources end to end against a ReaderStandIn that answers
 * the reader protocol locally. Before each test, a fresh ReaderStandIn listens on TCP, the reader
 * connects to it and Source_0 is fetched. After each test, the reader disconnects before the
 * ReaderStandIn closes, so every test must end with the reader connected over TCP. Results are
 * checked either through the reader's getters or through the ReaderStandIn's public state, such as
 * settings, tags and sources. Refusals are matched by their exact exception message.
 */
package com.valrinor.RFIDLibrary.legacy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import com.valrinor.RFIDLibrary.CAENRFIDBitRate;
import com.valrinor.RFIDLibrary.CAENRFIDException;
import com.valrinor.RFIDLibrary.CAENRFIDPort;
import com.valrinor.RFIDLibrary.CAENRFIDProtocol;
import com.valrinor.RFIDLibrary.CAENRFIDReadPointStatus;

import stubs.ReaderStandIn;

/**
 * The 2.2.1 reader against the reader stand-in on 127.0.0.1:1000, its fixed TCP port.
 */
public class LegacyReaderTest {

	private ReaderStandIn standIn;
	private CAENRFIDReader reader;
	private CAENRFIDLogicalSource source;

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

	/**
	 * Requires the call to throw CAENRFIDException and compares its message to status exactly, so
	 * the leading "@ " of each expected text is part of the match.
	 */
	private static void assertRefused(String status, ThrowingRunnable call) {
		assertEquals(status, assertThrows(CAENRFIDException.class, call).getMessage());
	}

	/**
	 * Turns each tag ID into an unsigned hex string so tag arrays from separate calls compare by
	 * ID rather than by object identity; signum 1 keeps a first byte of 0x80 or more positive, and
	 * leading zero bytes vanish, so {0x00, 0x3F} and {0x3F} both give "3f".
	 */
	private static String[] names(CAENRFIDTag[] tags) {
		return Arrays.stream(tags).map(t -> new java.math.BigInteger(1, t.GetId()).toString(16)).toArray(String[]::new);
	}

	/**
	 * The timeout also covers the external socat process and the wait for its pseudo-terminals.
	 */
	@Test(timeout = 30000)
	public void connectOverTcpAndRs232() throws Exception {
		// Drops the shared connection and the TCP listener, so a fresh TCP connect finds nothing
		// answering and must fail as not ready.
		reader.Disconnect();
		standIn.close();
		assertRefused("@ Reader Not Ready", () -> reader.Connect(CAENRFIDPort.CAENRFID_TCP, "127.0.0.1"));
		File dir = Files.createTempDirectory("pty").toFile();
		File a = new File(dir, "A"), b = new File(dir, "B");
		// socat joins two raw pseudo-terminals without echo; the ReaderStandIn serves end A and
		// the reader opens end B as its RS232 port.
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + a, "pty,raw,echo=0,link=" + b).inheritIO().start();
		try {
			// socat creates the links asynchronously, so this polls at most 100 times at 50 ms,
			// about 5 s, and carries on even if they never appear, leaving the connect below to
			// fail.
			for (int i = 0; i < 100 && !(a.exists() && b.exists()); i++)
				Thread.sleep(50);
			standIn = new ReaderStandIn();
			standIn.serveSerial(a.getPath());
			reader.Connect(CAENRFIDPort.CAENRFID_RS232, b.getPath());
			assertEquals(standIn.firmware[0], reader.GetFirmwareRelease());
			assertEquals(3, source.InventoryTag().length);
			reader.Disconnect();
			// A path with nothing behind it must fail as an RS232 communication error rather than
			// as not ready.
			assertRefused("@ RS232 Communication Error", () -> reader.Connect(CAENRFIDPort.CAENRFID_RS232, new File(dir, "none").getPath()));
		} finally {
			// Runs even when an assertion fails, so the socat process and the temporary directory
			// never outlive the test; waitFor lets socat finish before its link files are deleted.
			standIn.close();
			socat.destroy();
			socat.waitFor();
			for (File f : dir.listFiles())
				f.delete();
			dir.delete();
		}
		// Rebuilds the TCP setup from the Before method, because the After method disconnects the
		// reader and closes standIn.
		standIn = new ReaderStandIn();
		standIn.listenTcp("127.0.0.1", 1000);
		reader.Connect(CAENRFIDPort.CAENRFID_TCP, "127.0.0.1");
	}

	@Test
	public void firmwareAndReaderInfo() throws Exception {
		assertEquals(standIn.firmware[0], reader.GetFirmwareRelease());
		CAENRFIDReaderInfo info = reader.GetReaderInfo();
		assertEquals(standIn.legacy.model, info.GetModel());
		assertEquals(standIn.legacy.serialNumber, info.GetSerialNumber());
	}

	@Test
	public void settingsSetThenGet() throws Exception {
		// 800 is accepted and read back, while 5000 is out of range and refused.
		reader.SetPower(800);
		assertEquals(800, reader.GetPower());
		assertRefused("@ Power value out of range", () -> reader.SetPower(5000));
		reader.SetIO(0x5);
		assertEquals(0x5, reader.GetIO());
		reader.SetBitRate(CAENRFIDBitRate.TX40RX160);
		assertEquals(CAENRFIDBitRate.TX40RX160, reader.GetBitRate());
		reader.SetProtocol(CAENRFIDProtocol.CAENRFID_EPC_C1G1);
		assertEquals(CAENRFIDProtocol.CAENRFID_EPC_C1G1, reader.GetProtocol());
		reader.SetEventMode(CAENRFIDEventMode.TIME_MODE);
		assertEquals(CAENRFIDEventMode.TIME_MODE, reader.GetEventMode());
		// DESB takes 1, and 2 is refused as a bad value.
		reader.SetDESB((short) 1);
		assertEquals(1, reader.GetDESB());
		assertRefused("@ Bad Parameter's value", () -> reader.SetDESB((short) 2));
	}

	@Test
	public void networkDateAndReadPointStatus() throws Exception {
		// The network settings are checked through the ReaderStandIn's stored settings rather than
		// read back from the reader.
		reader.SetNetwork("127.0.0.2", "255.255.255.0", "127.0.0.1");
		assertEquals("127.0.0.2", standIn.settings.ipAddress);
		// The text is checked as a LocalDateTime stored by the ReaderStandIn, and text in any
		// other form is refused as an invalid time.
		reader.SetDateTime("2024-02-29 13:45:10");
		assertEquals(LocalDateTime.of(2024, 2, 29, 13, 45, 10), standIn.settings.dateTime);
		assertRefused("@ Invalid Time", () -> reader.SetDateTime("yesterday"));
		// Status 2 is set directly in the ReaderStandIn and must come back as STATUS_BAD, while an
		// unknown read point name is refused.
		standIn.settings.readPointStatus.put("Ant1", 2);
		assertEquals(CAENRFIDReadPointStatus.STATUS_BAD, reader.GetReadPointStatus("Ant1"));
		assertRefused("@ Bad ReadPoint", () -> reader.GetReadPointStatus("Ant9"));
	}

	@Test
	public void triggersAndChannels() throws Exception {
		CAENRFIDTrigger cycle = reader.CreateTrigger("Cycle", 60000);
		reader.CreateTrigger("Input", 1, 100);
		assertRefused("@ Trigger name exist", () -> reader.CreateTrigger("Cycle", 500));
		CAENRFIDChannel channel = reader.CreateChannel("Out", "127.0.0.1", 7000);
		source.AddReadTrigger("Cycle");
		channel.AddNotifyTrigger("Cycle");
		channel.AddSourceToChannel("Source_0");
		assertEquals(1, cycle.CheckSourceInTrigger("Source_0"));
		assertEquals(1, cycle.CheckChannelInTrigger("Out"));
		assertEquals(1, channel.CheckTriggerInChannel("Cycle"));
		assertEquals(1, channel.CheckSourceInChannel("Source_0"));
		// Allocated triggers come back in creation order, so Input, made second, sits at index 1.
		assertEquals("Input", reader.GetAllocatedTriggers()[1].GetName());
		assertEquals("Out", reader.GetAllocatedChannels()[0].GetName());
		// Unlinks in the reverse order of linking, after which both membership checks report 0.
		channel.RemoveSourceFromChannel("Source_0");
		channel.RemoveNotifyTrigger("Cycle");
		source.RemoveReadTrigger("Cycle");
		assertEquals(0, cycle.CheckSourceInTrigger("Source_0"));
		assertEquals(0, channel.CheckSourceInChannel("Source_0"));
		reader.RemoveTrigger(cycle);
		reader.RemoveTrigger("Input");
		reader.RemoveChannel(channel);
		assertEquals(0, reader.GetAllocatedTriggers().length);
		assertEquals(0, reader.GetAllocatedChannels().length);
		// A trigger object whose trigger was removed refuses even its name getter, and a second
		// removal of Out finds no channel.
		assertRefused("@ Invalid Object", cycle::GetName);
		assertRefused("@ Channel not found", () -> reader.RemoveChannel("Out"));
	}

	@Test
	public void inventoryReadAndWrite() throws Exception {
		// Inventory and InventoryTag must return the same tags in the same order.
		CAENRFIDTag[] tags = source.Inventory();
		assertArrayEquals(names(source.InventoryTag()), names(tags));
		assertEquals(3, tags.length);
		assertEquals(CAENRFIDProtocol.CAENRFID_EPC_C1G2, source.InventoryTag()[0].GetType());
		assertEquals(1, reader.GetSource("Source_1").Inventory().length);
		// A source that sees no tag gives null from InventoryTag, not an empty array.
		assertNull(reader.GetSource("Source_2").InventoryTag());
		// The expected bytes show address n starting out holding n; after writing 9, 8 at address
		// 4, the block write at 8 changes only bytes 8 and 10, so the mask 0x00A0 picks which of
		// the four bytes are written, giving 9, 8, 6, 7, 1, 9, 1, 11 across addresses 4 to 11.
		assertArrayEquals(new byte[] { 4, 5 }, source.ReadTagData(tags[0], (short) 4, (short) 2));
		source.WriteTagData(tags[0], (short) 4, (short) 2, new byte[] { 9, 8 });
		source.BlockWriteTagData(tags[0], (short) 8, (short) 0x00A0, (short) 4, new byte[] { 1, 1, 1, 1 });
		assertArrayEquals(new byte[] { 9, 8, 6, 7, 1, 9, 1, 11 }, source.ReadTagData_EPC_C1G2(tags[0], (short) 3, (short) 4, (short) 8));
		// Bank 3 address 0 is read back by the plain ReadTagData at address 0, so the plain calls
		// address bank 3.
		source.WriteTagData_EPC_C1G2(tags[0], (short) 3, (short) 0, (short) 2, new byte[] { 7, 7 });
		assertArrayEquals(new byte[] { 7, 7 }, source.ReadTagData(tags[0], (short) 0, (short) 2));
		assertTrue(source.Query_EPC_C1G2());
	}

	@Test
	public void lockKillAndProgramId() throws Exception {
		CAENRFIDTag[] tags = source.Inventory();
		source.LockTag_EPC_C1G1(tags[0], (short) 0);
		// Any CAENRFIDException passes here, since the message is not checked.
		assertThrows(CAENRFIDException.class, () -> source.WriteTagData(tags[0], (short) 0, (short) 1, new byte[] { 1 }));
		source.LockTag_EPC_C1G2(tags[0], 1 << 15 | 1 << 5);
		assertTrue(standIn.tags.get(0).locked(stubs.Tag.EPC));
		// A killed tag no longer answers, so reading it is refused as not present.
		source.KillTag_EPC_C1G2(tags[2], 0x99AABBCC);
		assertRefused("@ Tag not present", () -> source.ReadTagData(tags[2], (short) 0, (short) 1));
		byte[] id = { 0x30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x42 };
		// Programming a new ID must make it the ID of the first inventoried tag.
		source.ProgramID_EPC_C1G2(new CAENRFIDTag(id, (short) 12, source), (short) 0);
		assertArrayEquals(id, source.Inventory()[0].GetId());
		byte[] id119 = Arrays.copyOf(id, 12);
		id119[11] = 0x43;
		source.ProgramID_EPC119(source.Inventory()[0], id119);
		assertArrayEquals(id119, source.Inventory()[0].GetId());
		id[11] = 0x44;
		source.ProgramID_EPC_C1G1(new CAENRFIDTag(id, (short) 12, source), (short) 0x1234, false);
		source.KillTag_EPC_C1G1(new CAENRFIDTag(id, (short) 12, source), (short) 0x1234);
		// Three tags, less tags[2] and the tag killed here, leave 1.
		assertEquals(1, source.Inventory().length);
	}

	@Test
	public void readPointsAndConfiguration() throws Exception {
		source.AddReadPoint("Ant1");
		assertEquals(1, source.GetReadPointInSource("Ant1"));
		source.RemoveReadPoint("Ant1");
		assertEquals(0, source.GetReadPointInSource("Ant1"));
		source.SetSourceConfiguration(CAENRFIDReader.CONFIG_READCYCLE, 500);
		assertEquals(500, source.GetSourceConfiguration(CAENRFIDReader.CONFIG_READCYCLE));
		// Parameter 9 is no known configuration and is refused.
		assertRefused("@ Invalid parameter", () -> source.SetSourceConfiguration(9, 1));
	}

	@Test
	public void unknownSource() throws Exception {
		assertRefused("@ Invalid Source Name", () -> reader.GetSource("Source_9"));
		// GetSource still succeeds for Source_3 after the ReaderStandIn drops it, so the refusal
		// only comes from the Inventory request.
		standIn.sources.remove("Source_3");
		assertRefused("@ Source not found", () -> reader.GetSource("Source_3").Inventory());
	}
}
