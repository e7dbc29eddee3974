package stubs;

import static stubs.ReaderStandIn.*;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Part of the stand-in for the UHF RFID reader device: the inventory of a logical source. A tag
 * is reported once, with the first of the source's read points that reaches it, in the layout the
 * reader parses: source, read point, time stamp, (tag type,) ID length and ID, or the ID alone in
 * the compact form, then the fields the flags ask for, then a sub-command's result.
 */
class InventoryCommands
{
	static final short RAWREADID_COMMAND = 0x12;
	static final short NEWRAWREADID_COMMAND = 0x13;
	static final byte G2READ = (byte) 0x96;
	static final byte G2WRITE = (byte) 0x97;
	static final short TYPE_EPC_C1G2 = 3;

	// Inventory flags
	static final int FLAG_RSSI = 0x0001;
	static final int FLAG_COMPACT = 0x0008;
	static final int FLAG_TID = 0x0010;
	static final int FLAG_XPC = 0x0040;
	static final int FLAG_PC = 0x0100;
	static final int FLAG_PHASE = 0x2000;
	static final int FLAG_FREQUENCY = 0x4000;

	static void install(ReaderStandIn r)
	{
		r.register(RAWREADID_COMMAND, (req, reply) -> {
			String source = req.getString(AVP_SOURCE_NAME);
			List<String> points = r.readPoints(source);
			long now = System.currentTimeMillis();
			for (Tag t : r.tags)
			{
				String point = seenBy(t, points);
				if (point != null)
					reply.addString(AVP_SOURCE_NAME, source).addString(AVP_READPOINT_NAME, point).addDate(AVP_TIMESTAMP, now)
							.addShort(AVP_TAGIDLENGTH, t.epc().length).addBytes(AVP_TAGID, t.epc());
			}
		});
		// Its framed forms, the event inventory, send the tags after the reply (EventCommands)
		r.register(NEWRAWREADID_COMMAND, (req, reply) -> EventCommands.inventory(r, req, reply));
	}

	/** The first of the read points that reaches the tag, or null. */
	static String seenBy(Tag t, List<String> points)
	{
		for (String p : points)
			if (t.readPoints.contains(p))
				return p;
		return null;
	}

	/**
	 * Source name, then optionally memory bank, mask length in bits, mask, mask position in bits
	 * and flags; then optionally a second flag word and the sub-command: code, bank, address,
	 * byte count, data to write, access password. Without a bank the mask is matched on the EPC.
	 */
	static void inventoryTag(ReaderStandIn r, Request req, Reply reply)
	{
		int s = req.indexOf(AVP_SUBCMD);
		int end = s < 0 ? req.size() : (s > 0 && req.type(s - 1) == AVP_BYTEMASK ? s - 1 : s);
		Request inv = req.part(0, end);
		SubCommand sub = s < 0 ? null : SubCommand.of(req.part(s, req.size()));
		String source = inv.getString(AVP_SOURCE_NAME);
		List<String> points = r.readPoints(source);
		int flags = inv.has(AVP_BYTEMASK) ? inv.getShort(AVP_BYTEMASK) & 0xFFFF : 0;
		long now = System.currentTimeMillis();
		for (Tag t : r.tags)
		{
			String point = seenBy(t, points);
			if (point == null || inv.has(AVP_TAGID) && !t.matches(inv.has(AVP_MEMBANK) ? inv.getShort(AVP_MEMBANK) : -1,
					inv.getShort(AVP_TAGADDRESS), inv.getBytes(AVP_TAGID), inv.getShort(AVP_LENGTH)))
				continue;
			addTag(reply, t, source, point, now, flags, r.frequency);
			r.readBuffer.add(new EventCommands.Read(source, point, now, t.epc()));
			if (sub != null)
				sub.run(t, reply);
		}
	}

	static void addTag(Reply reply, Tag t, String source, String point, long time, int flags, int frequency)
	{
		byte[] epc = CustomCommands.inventoryId(t);
		if ((flags & FLAG_COMPACT) == 0)
			reply.addString(AVP_SOURCE_NAME, source).addString(AVP_READPOINT_NAME, point).addDate(AVP_TIMESTAMP, time)
					.addShort(AVP_TAGTYPE, TYPE_EPC_C1G2).addShort(AVP_TAGIDLENGTH, epc.length);
		reply.addBytes(AVP_TAGID, epc);
		if ((flags & FLAG_RSSI) != 0)
			reply.addShort(AVP_RSSI, t.rssi);
		if ((flags & FLAG_TID) != 0)
			reply.addShort(AVP_LENGTH, t.tid().length);
		// A tag with no TID sends its length of 0 and no TID data
		if ((flags & FLAG_TID) != 0 && t.tid().length > 0)
			reply.addBytes(AVP_TAG_VALUE, t.tid());
		if ((flags & FLAG_XPC) != 0)
			reply.addBytes(AVP_XPC, t.xpc());
		if ((flags & FLAG_PC) != 0)
			reply.addBytes(AVP_PC, t.pc());
		// Phase at the end and at the start of the reply, each in the top 12 bits of a word
		if ((flags & FLAG_PHASE) != 0)
			reply.addBytes(AVP_PHASE, ByteBuffer.allocate(4).putShort((short) (t.phase << 4)).putShort((short) (t.phase << 4)).array());
		if ((flags & FLAG_FREQUENCY) != 0)
			reply.addInt(AVP_FREQUENCY, frequency);
	}

	/** A G2READ or G2WRITE run on each tag found; its result code is a status code. */
	record SubCommand(byte code, int bank, int address, int length, byte[] data, int password)
	{
		static SubCommand of(Request sub)
		{
			byte[] code = sub.getBytes(AVP_SUBCMD);
			if (code.length != 1 || code[0] != G2READ && code[0] != G2WRITE)
				throw new Refusal(BAD_VALUE);
			byte[] data = code[0] == G2WRITE ? sub.getBytes(AVP_TAG_VALUE) : null;
			int length = sub.getShort(AVP_LENGTH);
			if (data != null && data.length != length)
				throw new Refusal(BAD_VALUE);
			return new SubCommand(code[0], sub.getShort(AVP_MEMBANK), sub.getShort(AVP_TAGADDRESS), length, data,
					sub.has(AVP_G2PWD) ? sub.getInt(AVP_G2PWD) : 0);
		}

		void run(Tag t, Reply reply)
		{
			reply.addBytes(AVP_SUBCMD, new byte[] { code });
			try
			{
				if (code == G2READ)
				{
					byte[] read = t.read(bank, address, length, password);
					reply.addShort(AVP_UINT16, STATUS_OK).addShort(AVP_LENGTH, read.length).addBytes(AVP_TAG_VALUE, read);
				}
				else
				{
					t.write(bank, address, data, password);
					reply.addShort(AVP_UINT16, STATUS_OK);
				}
			}
			catch (Refusal e)
			{
				reply.addShort(AVP_UINT16, e.status);
			}
		}
	}
}
