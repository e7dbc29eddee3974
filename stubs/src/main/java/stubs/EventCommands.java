package stubs;

import static stubs.ReaderStandIn.*;

import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Part of the stand-in for the UHF RFID reader device: the event inventory and the read buffer.
 * An inventory with the framed flag is answered with the command's reply, then with bare AVPs:
 * the tags it finds (round after round with the continuous flag, until the abort byte), then a
 * closing status AVP. Every tag an inventory reports is kept in the read buffer, which the
 * buffered-data commands read back in the same framed layout, size and clear.
 */
class EventCommands
{
	static final short GETBUFFEREDDATA_COMMAND = 0xB0;
	static final short GETBUFFERSIZE_COMMAND = 0xB7;
	static final short CLEARBUFFER_COMMAND = 0xB8;
	static final short AVP_COUNT = 0x81;
	static final short AVP_ADDRESS = 0x82;

	static final int FLAG_FRAMED = 0x0002;
	static final int FLAG_CONTINUOUS = 0x0004;
	/** The pause between two rounds of a continuous inventory. */
	static final long ROUND_MILLIS = 50;

	/** One tag an inventory reported, as the read buffer keeps it. */
	record Read(String source, String point, long time, byte[] epc)
	{
	}

	static void install(ReaderStandIn r)
	{
		r.register(GETBUFFEREDDATA_COMMAND, (req, reply) -> {
			List<Read> reads = List.copyOf(r.readBuffer);
			int from = req.has(AVP_ADDRESS) ? req.getInt(AVP_ADDRESS) : 0;
			int to = req.has(AVP_COUNT) ? from + req.getInt(AVP_COUNT) : reads.size();
			Reply tags = new Reply();
			// A range outside the buffer is refused, in the reply and in the closing status
			short status = from < 0 || from > to || to > reads.size() ? BAD_VALUE : STATUS_OK;
			reply.setStatus(status);
			for (Read t : status == STATUS_OK ? reads.subList(from, to) : List.<Read>of())
				tags.addString(AVP_SOURCE_NAME, t.source()).addString(AVP_READPOINT_NAME, t.point()).addDate(AVP_TIMESTAMP, t.time())
						.addShort(AVP_TAGTYPE, InventoryCommands.TYPE_EPC_C1G2).addShort(AVP_TAGIDLENGTH, t.epc().length).addBytes(AVP_TAGID, t.epc());
			afterReply(req, () -> {
				req.session.send(avps(tags));
				req.session.send(status(status));
			});
		});
		r.register(GETBUFFERSIZE_COMMAND, (req, reply) -> reply.addInt(AVP_COUNT, r.readBuffer.size()));
		r.register(CLEARBUFFER_COMMAND, (req, reply) -> r.readBuffer.clear());
	}

	/**
	 * The inventory command: without the framed flag the reply holds the tags (InventoryCommands);
	 * with it they follow the reply as bare AVPs, and a refusal comes as the closing status.
	 */
	static void inventory(ReaderStandIn r, Request req, Reply reply)
	{
		int flags = req.has(AVP_BYTEMASK) ? req.getShort(AVP_BYTEMASK) : 0;
		if ((flags & FLAG_FRAMED) == 0)
		{
			InventoryCommands.inventoryTag(r, req, reply);
			return;
		}
		CountDownLatch abort = new CountDownLatch((flags & FLAG_CONTINUOUS) != 0 ? 1 : 0);
		req.session.onAbort(abort::countDown);
		afterReply(req, () -> {
			short status = STATUS_OK;
			try
			{
				do
				{
					Reply round = new Reply();
					synchronized (r)
					{
						InventoryCommands.inventoryTag(r, req, round);
					}
					req.session.send(avps(round));
				}
				while (!abort.await(ROUND_MILLIS, TimeUnit.MILLISECONDS));
			}
			catch (Refusal e)
			{
				status = e.status;
			}
			catch (InterruptedException e)
			{
				// stopped: the closing status follows
			}
			req.session.send(status(status));
		});
	}

	/** Runs action on a thread of its own once the reply to req has been written. */
	private static void afterReply(Request req, Runnable action)
	{
		Thread t = new Thread(() -> {
			// The session holds its lock while it answers a request and writes the reply
			synchronized (req.session)
			{
			}
			try
			{
				action.run();
			}
			catch (UncheckedIOException e)
			{
				// connection ended
			}
		}, "ReaderStandIn");
		t.setDaemon(true);
		t.start();
	}

	/** The data AVPs of a reply, without its header, command AVP and status AVP. */
	private static byte[] avps(Reply reply)
	{
		byte[] packet = reply.toPacket((short) 0, (short) 0);
		return Arrays.copyOfRange(packet, HEADER_SIZE + 8, packet.length - 8);
	}

	private static byte[] status(short status)
	{
		return Reply.avp(AVP_RESULT, ByteBuffer.allocate(2).putShort(status).array());
	}
}
