/*
 * Exercises the reader over TCP against the ReaderStandIn: connecting and disconnecting, firmware
 * release lookups, and inventories in plain, flagged, masked and compact forms, some with a read
 * sub-command run on each tag found. Expected tag data comes from standIn.tags, so a test that
 * adds a tag there changes what the next inventory returns. One test has the standIn push a stray
 * packet under the request's id but for another command before replying, to show the reader waits
 * for the matching command.
 */
package com.valrinor.RFIDLibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;

import stubs.ReaderStandIn;
import stubs.Tag;

public class ReaderTcpTest extends ReaderTestBase {

	/**
	 * Bits of the inventory flag word, ORed to ask for more fields per tag, e.g. RSSI | TID is
	 * 0x11.
	 */
	static final short RSSI = 0x1, COMPACT = 0x8, TID = 0x10, XPC = 0x40, PC = 0x100, PHASE = 0x2000, FREQUENCY = 0x4000;

	@Test
	public void connectAndDisconnect() throws Exception {
		reader.Disconnect();
		reader.Connect(CAENRFIDPort.CAENRFID_TCP, "127.0.0.1");
		assertEquals(standIn.firmware[0], reader.GetFirmwareRelease());
		reader.Disconnect();
		// After the standIn closes nothing listens on port 1000, so a new connect must throw.
		standIn.close();
		assertThrows(CAENRFIDException.class, () -> new CAENRFIDReader().Connect(CAENRFIDPort.CAENRFID_TCP, "127.0.0.1"));
	}

	@Test
	public void firmwareRelease() throws Exception {
		assertEquals(standIn.firmware[0], reader.GetFirmwareRelease());
		assertEquals(standIn.firmware[1], reader.GetFirmwareRelease((short) 1));
		// Only indexes 0 and 1 exist; 2 is refused, and toString gives the status text alone.
		CAENRFIDException e = assertThrows(CAENRFIDException.class, () -> reader.GetFirmwareRelease((short) 2));
		assertEquals("@ Bad Parameter's value", e.toString());
	}

	@Test
	public void inventory() throws Exception {
		// Inventory and InventoryTag must agree tag for tag, in the order of standIn.tags.
		CAENRFIDTag[] raw = source.Inventory(), tags = source.InventoryTag();
		assertEquals(3, raw.length);
		assertEquals(3, tags.length);
		for (int i = 0; i < 3; i++) {
			assertArrayEquals(standIn.tags.get(i).epc(), raw[i].GetId());
			assertArrayEquals(standIn.tags.get(i).epc(), tags[i].GetId());
			assertEquals("Ant0", tags[i].GetReadPoint());
			assertEquals(CAENRFIDProtocol.CAENRFID_EPC_C1G2, tags[i].GetType());
		}
	}

	@Test
	public void inventoryFlags() throws Exception {
		// Every field after the full header; an empty mask matches every tag
		CAENRFIDTag[] tags = source.InventoryTag(new byte[0], (short) 0, (short) 0, (short) (RSSI | TID | XPC | PC | PHASE | FREQUENCY));
		assertEquals(3, tags.length);
		for (int i = 0; i < 3; i++) {
			Tag t = standIn.tags.get(i);
			assertArrayEquals(t.epc(), tags[i].GetId());
			assertTrue(tags[i].GetRSSI() != 0);
			assertArrayEquals(t.tid(), tags[i].GetTID());
			assertArrayEquals(t.xpc(), tags[i].GetXPC());
			assertArrayEquals(t.pc(), tags[i].GetPC());
			// Begin and end phase must be above zero and equal.
			assertTrue(tags[i].GetPhaseBegin() > 0 && tags[i].GetPhaseBegin() == tags[i].GetPhaseEnd());
			assertEquals(standIn.frequency, tags[i].GetFrequency());
		}
		// Compact form, masked on the second tag's last TID bytes
		Tag second = standIn.tags.get(1);
		// Bank Tag.TID, a 16-bit mask at bit 80: 80 / 8 is byte 10, so the mask covers bytes 10
		// and 11.
		tags = source.InventoryTag((short) Tag.TID, new byte[] { 0x1B, 0x02 }, (short) 16, (short) 80, (short) (COMPACT | PC | PHASE));
		assertEquals(1, tags.length);
		assertArrayEquals(second.epc(), tags[0].GetId());
		assertArrayEquals(second.pc(), tags[0].GetPC());
		assertTrue(tags[0].GetPhaseBegin() > 0);
		// A tag with no TID after one with a TID has none, not the one before
		standIn.tags.add(1, new Tag("300833B2DDD9014000000009", "", 0, 0, 32, 0, -50, 0x400, "Ant0"));
		// The inserted tag now sits at index 1, right after tag 0, which has a TID.
		tags = source.InventoryTag(new byte[0], (short) 0, (short) 0, (short) (TID | XPC));
		assertArrayEquals(standIn.tags.get(0).tid(), tags[0].GetTID());
		// The empty TID must come back null rather than tag 0's TID left over from parsing the
		// record before it.
		assertNull(tags[1].GetTID());
	}

	/** A packet under the request's id but for another command, 200 ms before the reply, is passed over. */
	@Test
	public void replyForAnotherCommandIsPassedOver() throws Exception {
		// Handler for command 124, run in place of the standIn's own. It sends a stray frame
		// first, then waits before filling the real reply.
		standIn.register((short) 124, (req, reply) -> {
			// 38 bytes: a 10-byte header, then AVPs of 8, 12 and 8 bytes (10 + 8 + 12 + 8 = 38),
			// matching the length field; the command AVP says 123, not 124.
			req.session.send(ByteBuffer.allocate(38).putShort((short) 1).putShort(req.id).putInt(21336).putShort((short) 38)
					.putShort((short) 0).putShort((short) 8).putShort(ReaderStandIn.AVP_COMMAND).putShort((short) 123)
					.putShort((short) 0).putShort((short) 12).putShort(ReaderStandIn.AVP_GETFWRELEASE).put("stray\0".getBytes())
					.putShort((short) 0).putShort((short) 8).putShort(ReaderStandIn.AVP_RESULT).putShort((short) 0).array());
			// Parks 200 ms so the reader receives the stray packet and has to pass it over before
			// the real reply exists.
			LockSupport.parkNanos(200_000_000);
			reply.addString(ReaderStandIn.AVP_GETFWRELEASE, standIn.firmware[0]);
		});
		assertEquals(standIn.firmware[0], reader.GetFirmwareRelease());
	}

	@Test
	public void inventoryWithReadSubCommand() throws Exception {
		// The reserved bank: the third tag's is locked, so its read fails and it has no data
		CAENRFIDTag[] tags = source.InventoryTag(InventorySubCommand.buildG2ReadSubCommand(CAENRFIDTag.MemBanks.RESERVED, 0, 4, 0));
		assertEquals(3, tags.length);
		for (int i = 0; i < 2; i++) {
			assertEquals(0, tags[i].getSubCommandResultCode());
			assertArrayEquals(standIn.tags.get(i).read(Tag.RESERVED, 0, 8, 0), tags[i].getSubcommandData());
		}
		// Each tag keeps its own result code, and the failed read yields null data rather than an
		// empty array.
		assertEquals(209, tags[2].getSubCommandResultCode());
		assertNull(tags[2].getSubcommandData());
		// Mask form with flags: the user memory of the tag whose EPC ends in 03
		tags = source.InventoryTag(new byte[] { 3 }, (short) 8, (short) 88, (short) (RSSI | PHASE),
				InventorySubCommand.buildG2ReadSubCommand(CAENRFIDTag.MemBanks.USER, 0, 2, 0));
		assertEquals(1, tags.length);
		assertArrayEquals(standIn.tags.get(2).epc(), tags[0].GetId());
		assertTrue(tags[0].GetRSSI() != 0);
		assertArrayEquals(standIn.tags.get(2).read(Tag.USER, 0, 4, 0), tags[0].getSubcommandData());
	}
}
