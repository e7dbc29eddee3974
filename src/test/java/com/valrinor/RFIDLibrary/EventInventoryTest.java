package com.valrinor.RFIDLibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class EventInventoryTest extends ReaderTestBase {

	private static final short FRAMED = 0x02, CONTINUOUS = 0x04, COMPACT = 0x08, EVENT_TRIGGER = 0x20;

	private static final String[] EPCS = { "300833B2DDD9014000000001", "300833B2DDD9014000000002", "300833B2DDD9014000000003" };

	/** The EPCs the listener hears, in hex, one notification each. */
	private final LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<>();

	private final CAENRFIDEventListener listener = evt -> {
		for (CAENRFIDNotify n : evt.getData())
			heard.add(hex(n.getTagID()));
	};

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02X", x));
		return s.toString();
	}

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
		return source.EventInventoryTag(new byte[0], (short) 0, (short) 0, flag);
	}

	@Test(timeout = 30000)
	public void listenerHearsTheFieldInOneReplyAndFramed() throws Exception {
		reader.addCAENRFIDEventListener(listener);
		assertTrue(inventory((short) 0));
		assertEquals(List.of(EPCS), new ArrayList<>(heard));
		heard.clear();
		assertTrue(inventory(FRAMED));
		assertEquals(List.of(EPCS), take(3));
		// The framed inventory has ended on its own: nothing to abort, and a new one starts
		reader.InventoryAbort();
		assertTrue(inventory((short) (FRAMED | COMPACT)));
		assertEquals(List.of(EPCS), take(3));
	}

	@Test(timeout = 30000)
	public void continuousInventoryRunsUntilAborted() throws Exception {
		reader.addCAENRFIDEventListener(listener);
		assertTrue(inventory((short) (FRAMED | CONTINUOUS)));
		// A second start is refused while the first one runs
		assertFalse(inventory((short) (FRAMED | CONTINUOUS)));
		assertEquals(9, take(9).size());
		reader.InventoryAbort();
		heard.clear();
		Thread.sleep(300);
		assertTrue(heard.isEmpty());
		reader.removeCAENRFIDEventListener(listener);
		assertTrue(inventory((short) 0));
		assertTrue(heard.isEmpty());
	}

	@Test(timeout = 30000)
	public void rejectedFlagsSendNothing() throws Exception {
		reader.addCAENRFIDEventListener(listener);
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
		assertEquals(3, source.GetBufferSize());
		CAENRFIDTag[] all = source.GetBufferedData();
		assertEquals(3, all.length);
		for (int i = 0; i < 3; i++) {
			assertEquals(EPCS[i], hex(all[i].GetId()));
			assertEquals("Ant0", all[i].GetReadPoint());
		}
		CAENRFIDTag[] part = source.GetBufferedData(1, 2);
		assertEquals(2, part.length);
		assertArrayEquals(all[1].GetId(), part[0].GetId());
		assertArrayEquals(all[2].GetId(), part[1].GetId());
		source.ClearBuffer();
		assertEquals(0, source.GetBufferSize());
		assertEquals(0, source.GetBufferedData().length);
	}
}
