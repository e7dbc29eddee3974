/*
 * Exercises tag memory calls through logical sources against the ReaderStandIn's tags: writes read
 * back, lock and kill, EPC programming, Query and QueryAck, block permalock, read points and
 * source configuration. Tags come from a fresh inventory and are named either by their CAENRFIDTag
 * or by a mask over the EPC bank. Refusals are checked by exact status text through the refused
 * helper, which fails when the call returns normally.
 */
package com.valrinor.RFIDLibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import stubs.Tag;

/**
 * Tag memory, read points and source configuration through a logical source, against the
 * stand-in's tags: 0 without passwords, 1 with an access password, 2 with kill and access
 * passwords and also reached by Ant1 (Source_1).
 */
public class TagMemoryTest extends ReaderTestBase {

	/**
	 * Memory bank numbers as passed to the read and write calls.
	 */
	private static final short EPC = 1, USER = 3;

	/**
	 * Lets refused take lambdas that throw the checked CAENRFIDException.
	 */
	private interface Call {
		void run() throws CAENRFIDException;
	}

	private static void refused(String status, Call call) {
		try {
			call.run();
			// fail throws AssertionError, which the catch below does not catch, so a call that
			// returns ends the test.
			fail("not refused: " + status);
		} catch (CAENRFIDException e) {
			assertEquals(status, e.getMessage());
		}
	}

	@Test
	public void writeThenReadUserMemory() throws Exception {
		CAENRFIDTag tag = source.InventoryTag()[0];
		byte[] data = { 1, 2, 3, 4 };
		// Writes 4 bytes at address 4 of the user bank and reads the same range back.
		source.WriteTagData_EPC_C1G2(tag, USER, (short) 4, (short) 4, data);
		assertArrayEquals(data, source.ReadTagData_EPC_C1G2(tag, USER, (short) 4, (short) 4));
		// The same tag named by a mask over its EPC (bit 32 of the EPC bank on)
		byte[] more = { 9, 8 };
		// Mask length in bits, e.g. a 12-byte EPC gives 96.
		short bits = (short) (8 * tag.GetLength());
		// Bit 32 skips the CRC and PC words at the start of the EPC bank, so the mask lies over
		// the EPC itself.
		source.WriteTagData_EPC_C1G2(EPC, (short) 32, bits, tag.GetId(), USER, (short) 10, (short) 2, more);
		assertArrayEquals(more, source.ReadTagData_EPC_C1G2(EPC, (short) 32, bits, tag.GetId(), USER, (short) 10, (short) 2));
	}

	@Test
	public void lockedBankRefusesWriteWithoutPassword() throws Exception {
		CAENRFIDTag tag = source.InventoryTag()[1];
		int accessPassword = 0x11223344;
		// Mask and action bits of the EPC bank's write lock
		source.LockTag_EPC_C1G2(tag, 1 << 15 | 1 << 5, accessPassword);
		byte[] epcWord = { 0x30, 0x08 };
		// The plain write is refused once the bank is locked; the same write with the access
		// password goes through.
		refused("@ Tag Locked", () -> source.WriteTagData_EPC_C1G2(tag, EPC, (short) 4, (short) 2, epcWord));
		source.WriteTagData_EPC_C1G2(tag, EPC, (short) 4, (short) 2, epcWord, accessPassword);
	}

	@Test
	public void killedTagLeavesInventory() throws Exception {
		CAENRFIDTag[] tags = source.InventoryTag();
		// Kills the third tag with its kill password; the next inventory must return the other
		// two.
		source.KillTag_EPC_C1G2(tags[2], 0x99AABBCC);
		CAENRFIDTag[] left = source.InventoryTag();
		assertEquals(2, left.length);
		// The survivors keep their order: the second tag is still at index 1.
		assertArrayEquals(tags[1].GetId(), left[1].GetId());
	}

	@Test
	public void programmedEpcShowsInInventory() throws Exception {
		// Source_1 reads through Ant1, which reaches only tag 2, so exactly one tag is in its
		// field.
		CAENRFIDLogicalSource source1 = reader.GetSource("Source_1");
		byte[] epc = { 0x30, 0x08, 0x33, (byte) 0xB2, (byte) 0xDD, (byte) 0xD9, 0x01, 0x40, 0, 0, 0, 0x7F };
		// Writes the new EPC to the one tag in the field; the next inventory of Source_1 must show
		// it.
		source1.ProgramID_EPC_C1G2(new CAENRFIDTag(epc, (short) epc.length, source1), (short) 0);
		CAENRFIDTag[] tags = source1.InventoryTag();
		assertEquals(1, tags.length);
		assertArrayEquals(epc, tags[0].GetId());
	}

	@Test
	public void queryAckAndBlockPermalock() throws Exception {
		CAENRFIDTag tag = source.InventoryTag()[0];
		assertTrue(source.Query_EPC_C1G2());
		// PC, EPC, CRC
		byte[] answer = source.QueryAck_EPC_C1G2();
		// Skips the 2 PC bytes; the EPC follows for GetLength bytes.
		assertArrayEquals(tag.GetId(), Arrays.copyOfRange(answer, 2, 2 + tag.GetLength()));
		// A 208-bit EPC answers with more bytes than the request held
		standIn.tags.add(0, new Tag("3074257BF7194E4000001A85000000000000000000000000000A", "E2B2ECF790E20BFAD253D79A", 0, 0, 32, 0, -48, 0x400, "Ant0"));
		answer = source.QueryAck_EPC_C1G2();
		// 208 bits is 26 bytes, so 2 PC + 26 EPC + 2 CRC = 30.
		assertEquals(30, answer.length);
		assertArrayEquals(standIn.tags.get(0).epc(), Arrays.copyOfRange(answer, 2, 28));
		// 0x80 sets only the first bit of the mask, the bit for block 0.
		byte[] firstBlock = { (byte) 0x80, 0 };
		source.LockBlockPermalock_EPC_C1G2(tag, USER, (short) 0, (short) 1, firstBlock, 0);
		assertArrayEquals(firstBlock, source.ReadBlockPermalock_EPC_C1G2(tag, USER, (short) 0, (short) 1, 0));
		// Block 0 is now permalocked, so writing into it is refused.
		refused("@ Tag Locked", () -> source.WriteTagData_EPC_C1G2(tag, USER, (short) 0, (short) 2, new byte[2]));
	}

	@Test
	public void tagNotInFieldAndAddressPastBank() throws Exception {
		// Twelve bytes that are the EPC of no tag in the field.
		byte[] unknown = new byte[12];
		CAENRFIDTag absent = new CAENRFIDTag(unknown, (short) unknown.length, source);
		refused("@ Tag not present", () -> source.ReadTagData_EPC_C1G2(absent, USER, (short) 0, (short) 2));
		CAENRFIDTag tag = source.InventoryTag()[0];
		// Reading 4 from address 30 runs past the end of the user bank.
		refused("@ Bad Tag's address", () -> source.ReadTagData_EPC_C1G2(tag, USER, (short) 30, (short) 4));
	}

	@Test
	public void addRemoveAndCheckReadPoint() throws Exception {
		source.AddReadPoint("Ant1");
		// 1 when the read point belongs to the source, 0 when it does not.
		assertEquals(1, source.GetReadPointInSource("Ant1"));
		source.RemoveReadPoint("Ant1");
		assertEquals(0, source.GetReadPointInSource("Ant1"));
		refused("@ Bad ReadPoint", () -> source.AddReadPoint("Ant9"));
	}

	@Test
	public void sourceConfigurationReadsBack() throws Exception {
		source.SetSourceConfiguration(CAENRFIDReader.CONFIG_G2_Q_VALUE, 5);
		assertEquals(5, source.GetSourceConfiguration(CAENRFIDReader.CONFIG_G2_Q_VALUE));
		// Built by hand under a name the reader does not know, so the reader itself refuses the
		// call.
		CAENRFIDLogicalSource unknown = new CAENRFIDLogicalSource(reader, "Source_9");
		refused("@ Source not found", () -> unknown.GetSourceConfiguration(CAENRFIDReader.CONFIG_G2_Q_VALUE));
	}
}
