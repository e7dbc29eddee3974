/*
 * Tests event inventory on the reader: the listener is fed tag notifications from one-reply,
 * framed and continuous inventories, with optional fields and an inventory sub-command, and the
 * tests check the order and content of each notification. The listener pushes every notification
 * into two queues, heard (EPC as hex) and notes (the notification), which take and expect read
 * from with a 5-second wait. Some tests also check which flag combinations are refused, that
 * continuous inventory starts once at a time until InventoryAbort stops it, and how the source's
 * read buffer is read and cleared.
 */
package com.valrinor.RFIDLibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubs.Tag;

public class EventInventoryTest extends ReaderTestBase {

	/**
	 * Bits of the flag passed to EventInventoryTag; tests OR them together, such as FRAMED |
	 * CONTINUOUS = 0x06.
	 */
	private static final short FRAMED = 0x02, CONTINUOUS = 0x04, COMPACT = 0x08, EVENT_TRIGGER = 0x20, XPC = 0x40, PC = 0x100,
			PHASE = 0x2000, FREQUENCY = 0x4000;

	/**
	 * The EPCs of standIn's three tags, in the order the reader reports them.
	 */
	private static final String[] EPCS = { "300833B2DDD9014000000001", "300833B2DDD9014000000002", "300833B2DDD9014000000003" };

	/** The EPCs the listener hears, in hex, one notification each. */
	private final LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<>();

	/** The notifications themselves, in the order heard. */
	private final LinkedBlockingQueue<CAENRFIDNotify> notes = new LinkedBlockingQueue<>();

	private final CAENRFIDEventListener listener = evt -> {
		for (CAENRFIDNotify n : evt.getData()) {
			heard.add(hex(n.getTagID()));
			notes.add(n);
		}
	};

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02X", x));
		return s.toString();
	}

	/**
	 * Stops at the first 5-second wait that gets nothing, so a short list shows a missing
	 * notification without hanging the test.
	 */
	private List<String> take(int n) throws InterruptedException {
		List<String> got = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			String epc = heard.poll(5, TimeUnit.SECONDS);
			if (epc == null)
				break;
			got.add(epc);
		}
		return got;
	}

	private boolean inventory(short flag) throws CAENRFIDException {
		// The empty mask with position and length 0 selects every tag.
		return source.EventInventoryTag(new byte[0], (short) 0, (short) 0, flag);
	}

	@Test(timeout = 30000)
	public void listenerHearsTheFieldInOneReplyAndFramed() throws Exception {
		reader.addCAENRFIDEventListener(listener);
		assertTrue(inventory((short) 0));
		// heard is read at once, without waiting, so a one-reply inventory has already notified
		// every tag by the time EventInventoryTag returns.
		assertEquals(List.of(EPCS), new ArrayList<>(heard));
		heard.clear();
		assertTrue(inventory(FRAMED));
		assertEquals(List.of(EPCS), take(3));
		// The framed inventory has ended on its own: nothing to abort, and a new one starts
		reader.InventoryAbort();
		assertTrue(inventory((short) (FRAMED | COMPACT)));
		assertEquals(List.of(EPCS), take(3));
	}

	/**
	 * Framed inventories with frequency alone, phase and frequency plus a read of the reserved
	 * bank (the third tag's is locked), and compact plus that read: every tag is notified with
	 * what was asked for.
	 */
	@Test(timeout = 30000)
	public void framedNotificationsCarryFrequencyPhaseAndSubCommand() throws Exception {
		reader.addCAENRFIDEventListener(listener);
		// Reading 4 words from word 0 of RESERVED gives 8 bytes, matching standIn's read of 8
		// bytes from offset 0.
		InventorySubCommand read = InventorySubCommand.buildG2ReadSubCommand(CAENRFIDTag.MemBanks.RESERVED, 0, 4, 0);
		assertTrue(inventory((short) (FRAMED | FREQUENCY)));
		for (int i = 0; i < 3; i++)
			assertEquals(standIn.frequency, expect(i).GetFrequency());
		for (short flag : new short[] { FRAMED | PHASE | FREQUENCY, FRAMED | COMPACT }) {
			// Waits for the previous inventory to end
			reader.InventoryAbort();
			assertTrue(source.EventInventoryTag(new byte[0], (short) 0, (short) 0, flag, read));
			for (int i = 0; i < 3; i++) {
				CAENRFIDNotify n = expect(i);
				assertEquals((byte) CAENRFIDReader.G2READTAG_COMMAND, n.getSubCommandCode());
				// Only compact notifications skip the phase and frequency checks, since compact is
				// not combined with PHASE or FREQUENCY here.
				if (flag != (FRAMED | COMPACT)) {
					assertTrue(n.GetPhaseBegin() > 0);
					assertEquals(standIn.frequency, n.GetFrequency());
				}
				if (i < 2) {
					assertEquals(0, n.getSubCommandResultCode());
					assertArrayEquals(standIn.tags.get(i).read(Tag.RESERVED, 0, 8, 0), n.getSubcommandData());
				} else {
					// The third tag's reserved bank is locked, so its read fails with result code
					// 209 and the notification has no data.
					assertEquals(209, n.getSubCommandResultCode());
					assertNull(n.getSubcommandData());
				}
			}
		}
	}

	@Test(timeout = 30000)
	public void oneReplyNotificationsCarryXpcPcPhaseAndFrequency() throws Exception {
		reader.addCAENRFIDEventListener(listener);
		assertTrue(inventory((short) (XPC | PC | PHASE | FREQUENCY)));
		for (int i = 0; i < 3; i++) {
			CAENRFIDNotify n = expect(i);
			assertArrayEquals(standIn.tags.get(i).xpc(), n.getXPC());
			assertArrayEquals(standIn.tags.get(i).pc(), n.getPC());
			assertTrue(n.GetPhaseBegin() > 0);
			assertEquals(standIn.frequency, n.GetFrequency());
		}
	}

	/** The next notification, which must be the stand-in's i-th tag. */
	private CAENRFIDNotify expect(int i) throws InterruptedException {
		CAENRFIDNotify n = notes.poll(5, TimeUnit.SECONDS);
		// Comparing the EPC with null when the poll times out turns a missing notification into a
		// plain assertion failure.
		assertEquals(EPCS[i], n == null ? null : hex(n.getTagID()));
		return n;
	}

	@Test(timeout = 30000)
	public void continuousInventoryRunsUntilAborted() throws Exception {
		reader.addCAENRFIDEventListener(listener);
		assertTrue(inventory((short) (FRAMED | CONTINUOUS)));
		// A second start is refused while the first one runs
		assertFalse(inventory((short) (FRAMED | CONTINUOUS)));
		// Nine notifications are three passes over the three tags, which shows the inventory kept
		// running.
		assertEquals(9, take(9).size());
		reader.InventoryAbort();
		// Two starts at the same time: one runs, the other is refused
		CyclicBarrier together = new CyclicBarrier(2);
		Callable<Boolean> start = () -> {
			together.await();
			return inventory((short) (FRAMED | CONTINUOUS));
		};
		ExecutorService pool = Executors.newFixedThreadPool(2);
		List<Future<Boolean>> started = pool.invokeAll(List.of(start, start));
		pool.shutdown();
		// XOR is true only when exactly one start returned true.
		assertTrue(started.get(0).get() ^ started.get(1).get());
		reader.InventoryAbort();
		heard.clear();
		// The pause gives a notification still in flight time to arrive; none must arrive after
		// InventoryAbort.
		Thread.sleep(300);
		assertTrue(heard.isEmpty());
		reader.removeCAENRFIDEventListener(listener);
		// Without a listener the inventory still starts and returns true, but nobody is notified.
		assertTrue(inventory((short) 0));
		assertTrue(heard.isEmpty());
	}

	@Test(timeout = 30000)
	public void rejectedFlagsSendNothing() throws Exception {
		reader.addCAENRFIDEventListener(listener);
		// CONTINUOUS or COMPACT without FRAMED, and FRAMED with EVENT_TRIGGER, are all refused.
		assertFalse(inventory(CONTINUOUS));
		assertFalse(inventory(COMPACT));
		assertFalse(inventory((short) (FRAMED | EVENT_TRIGGER)));
		// No inventory ran: the read buffer is still empty and the listener heard nothing
		assertEquals(0, source.GetBufferSize());
		assertTrue(heard.isEmpty());
	}

	@Test(timeout = 30000)
	public void bufferedDataReadSizedAndCleared() throws Exception {
		assertEquals(3, source.InventoryTag().length);
		// InventoryTag also fills the source's buffer, one entry per tag read.
		assertEquals(3, source.GetBufferSize());
		CAENRFIDTag[] all = source.GetBufferedData();
		assertEquals(3, all.length);
		for (int i = 0; i < 3; i++) {
			assertEquals(EPCS[i], hex(all[i].GetId()));
			assertEquals("Ant0", all[i].GetReadPoint());
		}
		// The slice returns entries 1 and 2 of the full list, in order.
		CAENRFIDTag[] part = source.GetBufferedData(1, 2);
		assertEquals(2, part.length);
		assertArrayEquals(all[1].GetId(), part[0].GetId());
		assertArrayEquals(all[2].GetId(), part[1].GetId());
		source.ClearBuffer();
		assertEquals(0, source.GetBufferSize());
		assertEquals(0, source.GetBufferedData().length);
	}
}
