/*
 * Checks trigger and channel management on the reader, and a CAENRFIDReceiver listening on a free
 * local port. Some tests have a reader channel push real notifications to the receiver. Others
 * open a socket to the receiver themselves and write report buffers built by report and avp, so
 * its handling of status, tag IDs and links is checked without the reader. Every test that starts
 * a receiver ends it with KillServer in a finally block.
 */
package com.valrinor.RFIDLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.HexFormat;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Triggers and channels on the reader, and a CAENRFIDReceiver getting what a channel pushes.
 */
public class TriggerChannelTest extends ReaderTestBase {

	@Test(timeout = 10000)
	public void createListAndRemove() throws Exception {
		// Made through both CreateTrigger forms; GetAllocatedTriggers must list them in creation
		// order.
		CAENRFIDTrigger cyclic = reader.CreateTrigger("Cyclic", 500);
		reader.CreateTrigger("OnInput", 1, 500);
		CAENRFIDChannel channel = reader.CreateChannel("Host", "127.0.0.1", 4000);
		CAENRFIDTrigger[] triggers = reader.GetAllocatedTriggers();
		assertEquals(2, triggers.length);
		assertEquals("OnInput", triggers[1].GetName());
		assertEquals("Host", reader.GetAllocatedChannels()[0].GetName());
		// Removal works both by object and by name.
		reader.RemoveTrigger(cyclic);
		reader.RemoveTrigger("OnInput");
		reader.RemoveChannel(channel);
		assertEquals(0, reader.GetAllocatedTriggers().length);
		assertEquals(0, reader.GetAllocatedChannels().length);
		// Once removed, the trigger object refuses even GetName.
		assertThrows(CAENRFIDException.class, cyclic::GetName);
	}

	@Test(timeout = 10000)
	public void attachAndCheck() throws Exception {
		CAENRFIDTrigger trigger = reader.CreateTrigger("Cyclic", 500);
		CAENRFIDChannel channel = reader.CreateChannel("Host", "127.0.0.1", 4000);
		// Links both ways: the channel gets the source and the notify trigger, and the source gets
		// the trigger as its read trigger, so Check calls from either side see the link.
		channel.AddSourceToChannel("Source_0");
		channel.AddNotifyTrigger("Cyclic");
		source.AddReadTrigger("Cyclic");
		assertEquals(1, channel.CheckSourceInChannel("Source_0"));
		assertEquals(0, channel.CheckSourceInChannel("Source_1"));
		assertEquals(1, channel.CheckTriggerInChannel("Cyclic"));
		assertEquals(1, trigger.CheckChannelInTrigger("Host"));
		assertEquals(1, trigger.CheckSourceInTrigger("Source_0"));
		channel.RemoveSourceFromChannel("Source_0");
		channel.RemoveNotifyTrigger("Cyclic");
		source.RemoveReadTrigger("Cyclic");
		assertEquals(0, channel.CheckSourceInChannel("Source_0"));
		// Removing the notify trigger from the channel also clears the trigger's view of the
		// channel.
		assertEquals(0, trigger.CheckChannelInTrigger("Host"));
		assertEquals(0, trigger.CheckSourceInTrigger("Source_0"));
	}

	@Test(timeout = 20000)
	public void receiverGetsTheFieldsTags() throws Exception {
		// Port chosen by the OS and released just before the receiver binds it.
		int port = freePort();
		CAENRFIDReceiver receiver = new CAENRFIDReceiver(port);
		BlockingQueue<CAENRFIDEvent> events = new LinkedBlockingQueue<>();
		// Events go into a queue so the test can wait for them with a timeout.
		receiver.addCAENRFIDEventListener(events::add);
		try {
			reader.CreateTrigger("Cyclic", 100);
			CAENRFIDChannel channel = reader.CreateChannel("Host", "127.0.0.1", port);
			channel.AddSourceToChannel("Source_0");
			channel.AddNotifyTrigger("Cyclic");
			CAENRFIDEvent event = events.poll(10, TimeUnit.SECONDS);
			assertNotNull("no notification", event);
			HexFormat hex = HexFormat.of();
			// Compared as sets of hex strings, since byte arrays lack value equality and the tag
			// order is not fixed.
			assertEquals(standIn.tags.stream().map(t -> hex.formatHex(t.epc())).collect(Collectors.toSet()),
					event.getData().stream().map(n -> hex.formatHex(n.getTagID())).collect(Collectors.toSet()));
			assertEquals("Source_0", event.getData().get(0).getTagSource());
			assertEquals(1, channel.GetChannelStatus());
			reader.RemoveChannel(channel);
		} finally {
			receiver.KillServer();
		}
	}

	@Test(timeout = 30000)
	public void receiverHearsEachLinkInTurn() throws Exception {
		int port = freePort();
		CAENRFIDReceiver receiver = new CAENRFIDReceiver(port);
		BlockingQueue<String> heard = new LinkedBlockingQueue<>();
		// Keeps only the source name of each notified tag.
		receiver.addCAENRFIDEventListener(e -> e.getData().forEach(n -> heard.add(n.getTagSource())));
		try {
			reader.CreateTrigger("Cyclic", 100);
			CAENRFIDChannel first = reader.CreateChannel("First", "127.0.0.1", port);
			first.AddSourceToChannel("Source_0");
			first.AddNotifyTrigger("Cyclic");
			awaitSource(heard, "Source_0");
			reader.RemoveChannel(first);
			// Opens and closes a link with no report in between; the receiver must keep accepting
			// after it.
			new Socket("127.0.0.1", port).close(); // a link that ends without a kill report
			// The second channel reports Source_1, so hearing it proves the receiver took a new
			// link after the first one ended.
			CAENRFIDChannel second = reader.CreateChannel("Second", "127.0.0.1", port);
			second.AddSourceToChannel("Source_1");
			second.AddNotifyTrigger("Cyclic");
			awaitSource(heard, "Source_1");
		} finally {
			receiver.KillServer();
		}
	}

	/**
	 * Skips other sources, e.g. late Source_0 notices from the first channel, until the wanted one
	 * arrives. A timed-out poll gives null, equals fails, and assertNotNull ends the test.
	 */
	static void awaitSource(BlockingQueue<String> heard, String source) throws InterruptedException {
		for (String s; !source.equals(s = heard.poll(10, TimeUnit.SECONDS)); )
			assertNotNull("nothing heard from " + source, s);
	}

	@Test(timeout = 20000)
	public void receiverDropsTheTagsOfAFailedReport() throws Exception {
		int port = freePort();
		CAENRFIDReceiver receiver = new CAENRFIDReceiver(port);
		BlockingQueue<CAENRFIDEvent> events = new LinkedBlockingQueue<>();
		receiver.addCAENRFIDEventListener(events::add);
		try (Socket link = link(port)) {
			link.getOutputStream().write(report(new byte[] { 1, 1 }, 102)); // a failed report: no event
			link.getOutputStream().write(report(new byte[] { 2, 2 }, 0));
			CAENRFIDEvent event = events.poll(10, TimeUnit.SECONDS);
			assertNotNull("no notification", event);
			// Only the second report's tag, 0202, reaches the listener; the failed report's 0101
			// is not carried into it.
			assertEquals(List.of("0202"), event.getData().stream().map(n -> HexFormat.of().formatHex(n.getTagID())).collect(Collectors.toList()));
		} finally {
			receiver.KillServer();
		}
	}

	@Test(timeout = 20000)
	public void killEndsALiveLink() throws Exception {
		int port = freePort();
		CAENRFIDReceiver receiver = new CAENRFIDReceiver(port);
		BlockingQueue<CAENRFIDEvent> events = new LinkedBlockingQueue<>();
		receiver.addCAENRFIDEventListener(events::add);
		try (Socket link = link(port)) {
			link.getOutputStream().write(report(new byte[] { 1, 1 }, 0));
			assertNotNull("no notification", events.poll(10, TimeUnit.SECONDS));
			// Killed while the link is still open; the receiver must close its end.
			receiver.KillServer();
			// A hung read then fails after 5 seconds instead of blocking until the test timeout.
			link.setSoTimeout(5000);
			assertEquals(-1, link.getInputStream().read()); // the receiver closed the link
		} finally {
			// Runs again after the kill above, so KillServer has to tolerate a second call.
			receiver.KillServer();
		}
	}

	/** A port nothing listens on, for a receiver. */
	static int freePort() throws IOException {
		// Port 0 lets the OS choose; the socket closes on return and leaves the port unbound.
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	/** A link to the receiver, once it listens. */
	static Socket link(int port) throws InterruptedException {
		// Retries every 50 ms until the receiver accepts; the test timeout bounds the wait.
		while (true)
			try {
				return new Socket("127.0.0.1", port);
			} catch (IOException e) {
				Thread.sleep(50);
			}
	}

	/** A report buffer as a channel pushes it: one tag of Source_0 with the given ID, then the status. */
	static byte[] report(byte[] id, int status) {
		ByteArrayOutputStream avps = new ByteArrayOutputStream();
		avps.writeBytes(avp(0x01, new byte[] { 0, 0x75 }));
		avps.writeBytes(avp(0x10, new byte[8]));
		avps.writeBytes(avp(0x0F, new byte[] { 0, (byte) id.length }));
		avps.writeBytes(avp(0x11, id));
		// The source name ends with a NUL byte.
		avps.writeBytes(avp(0xFB, "Source_0\0".getBytes()));
		avps.writeBytes(avp(0x0E, new byte[4]));
		avps.writeBytes(avp(0x02, new byte[] { 0, (byte) status }));
		// Header of 10 bytes: short 1, short 0, the int, then this total length. With a 2-byte ID
		// the AVPs take 8 + 14 + 8 + 8 + 15 + 10 + 8 = 71 bytes, so length is 81.
		int length = 10 + avps.size();
		return ByteBuffer.allocate(length).putShort((short) 1).putShort((short) 0).putInt(0x5358).putShort((short) length)
				.put(avps.toByteArray()).array();
	}

	/** Two zero bytes, the length with the 6-byte header, the type, the value. */
	static byte[] avp(int type, byte[] value) {
		// Big-endian, ByteBuffer's default; e.g. a 2-byte value makes an 8-byte AVP whose length
		// field reads 8.
		return ByteBuffer.allocate(6 + value.length).putShort((short) 0).putShort((short) (6 + value.length)).putShort((short) type)
				.put(value).array();
	}

	@Test(timeout = 10000)
	public void duplicateAndUnknownNamesAreRefused() throws Exception {
		reader.CreateTrigger("Cyclic", 500);
		CAENRFIDChannel channel = reader.CreateChannel("Host", "127.0.0.1", 4000);
		// A second Cyclic trigger is refused, and so is a second Host channel even on another
		// port.
		assertEquals("@ Trigger name exist", assertThrows(CAENRFIDException.class, () -> reader.CreateTrigger("Cyclic", 1000)).getMessage());
		assertEquals("@ Channel Name exist", assertThrows(CAENRFIDException.class, () -> reader.CreateChannel("Host", "127.0.0.1", 4001)).getMessage());
		// Unknown names are refused when attaching, removing and checking.
		assertEquals("@ Trigger not found", assertThrows(CAENRFIDException.class, () -> channel.AddNotifyTrigger("Other")).getMessage());
		assertEquals("@ Channel not found", assertThrows(CAENRFIDException.class, () -> reader.RemoveChannel("Other")).getMessage());
		assertEquals("@ Source not found", assertThrows(CAENRFIDException.class, () -> channel.CheckSourceInChannel("Source_9")).getMessage());
	}
}
