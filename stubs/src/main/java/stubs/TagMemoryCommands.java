package stubs;

import static stubs.ReaderStandIn.*;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

/**
 * Part of the stand-in for the UHF RFID reader device: the tag memory commands of a logical
 * source (read, write, block write, lock, kill, program ID, query, group select, block permalock,
 * reset session). A command names its tag by ID (length, ID) or, when a bank comes first, by a
 * mask (bank, bit position, bit length, mask): the first tag the source's read points reach that
 * matches. The AVPs after the ID or mask are the command's own. The commands without a bank (the
 * ISO 18000-6B ones) see the user bank as the tag's memory and the first 8 TID bytes as its UID.
 * A program ID command carries the new ID and programs the first tag in the field.
 */
class TagMemoryCommands
{
	static final short READTAG_COMMAND = 0x6E;
	static final short WRITETAG_COMMAND = 0x6F;
	static final short LOCKTAG_COMMAND = 0x70;
	static final short PROGRAMID_COMMAND = 0x7E;
	static final short KILLTAG_COMMAND = 0x7F;
	static final short BLOCKWRITETAG_COMMAND = 0x82;
	static final short GROUPSELUNSEL_COMMAND = 0x85;
	static final short EPC119PROGRAMID_COMMAND = 0x94;
	static final short G2PROGRAMID_COMMAND = 0x95;
	static final short G2READTAG_COMMAND = 0x96;
	static final short G2WRITETAG_COMMAND = 0x97;
	static final short G2LOCKTAG_COMMAND = 0x98;
	static final short G2KILLTAG_COMMAND = 0x99;
	static final short G2QUERYTAG_COMMAND = 0x9A;
	static final short G2QUERYACK_COMMAND = 0x9D;
	static final short RESETSESSION_COMMAND = 0xA5;
	static final short G2LOCKBLOCKPERMALOCK_COMMAND = 0xB1;
	static final short G2READBLOCKPERMALOCK_COMMAND = 0xB2;
	static final short G2BLOCKWRITETAG_COMMAND = 0xBF;
	static final short G2BLOCKPROGRAMID_COMMAND = 0xC0;

	static final short AVP_BOOLEAN = 0x57;
	static final short AVP_EPCPWD = 0x5E;
	static final short AVP_SELUNSEL_OP = 0x66;
	static final short AVP_PAYLOAD = 0x72;
	static final short AVP_G2NSI = 0x74;

	/** Bytes of user memory in one permalock block. */
	static final int BLOCK_BYTES = 4;

	static void install(ReaderStandIn r)
	{
		r.register(G2READTAG_COMMAND, (req, reply) -> {
			Request a = after(req);
			reply.addBytes(AVP_TAG_VALUE, select(r, req).read(a.getShort(AVP_MEMBANK), a.getShort(AVP_TAGADDRESS), a.getShort(AVP_LENGTH), password(a)));
		});
		r.register(G2WRITETAG_COMMAND, (req, reply) -> {
			Request a = after(req);
			select(r, req).write(a.getShort(AVP_MEMBANK), a.getShort(AVP_TAGADDRESS), data(a), password(a));
		});
		// Block length in words, then byte count: the block writes leave the same memory as one write
		r.register(G2BLOCKWRITETAG_COMMAND, (req, reply) -> {
			Request a = after(req);
			select(r, req).write(a.getShort(AVP_MEMBANK), a.getShort(AVP_TAGADDRESS), data(a.part(a.indexOf(AVP_LENGTH) + 1, a.size())), password(a));
		});
		r.register(G2LOCKTAG_COMMAND, (req, reply) -> {
			Request a = after(req);
			lock(select(r, req), a.getInt(AVP_PAYLOAD), password(a));
		});
		r.register(G2KILLTAG_COMMAND, (req, reply) -> kill(r, select(r, req), password(after(req))));
		r.register(KILLTAG_COMMAND, (req, reply) -> kill(r, select(r, req), after(req).getShort(AVP_EPCPWD) & 0xFFFF));
		r.register(G2PROGRAMID_COMMAND, (req, reply) -> program(first(r, req), req.getBytes(AVP_TAGID), after(req).getShort(AVP_G2NSI), password(after(req))));
		r.register(G2BLOCKPROGRAMID_COMMAND, (req, reply) -> program(first(r, req), req.getBytes(AVP_TAGID), after(req).getShort(AVP_G2NSI), password(after(req))));
		r.register(EPC119PROGRAMID_COMMAND, (req, reply) -> {
			Tag t = select(r, req);
			program(t, after(req).getBytes(AVP_TAG_VALUE), t.pc()[1] & 0xFF | (t.pc()[0] & 1) << 8, 0);
		});
		// The new ID, the kill password it gets, and whether the EPC bank is locked after
		r.register(PROGRAMID_COMMAND, (req, reply) -> {
			Tag t = first(r, req);
			Request a = after(req);
			t.write(Tag.RESERVED, 0, ByteBuffer.allocate(4).putInt(a.getShort(AVP_EPCPWD) & 0xFFFF).array(), 0);
			program(t, req.getBytes(AVP_TAGID), t.pc()[1] & 0xFF | (t.pc()[0] & 1) << 8, 0);
			if (a.getShort(AVP_BOOLEAN) != 0)
				t.lockedBanks |= 1 << Tag.EPC;
		});
		r.register(READTAG_COMMAND, (req, reply) -> {
			Request a = after(req);
			reply.addBytes(AVP_TAG_VALUE, select(r, req).read(Tag.USER, a.getShort(AVP_TAGADDRESS), a.getShort(AVP_LENGTH), 0));
		});
		r.register(WRITETAG_COMMAND, (req, reply) -> {
			Request a = after(req);
			select(r, req).write(Tag.USER, a.getShort(AVP_TAGADDRESS), data(a), 0);
		});
		// Bit 7 - i % 4 of the byte mask picks byte i of each 4-byte block to write
		r.register(BLOCKWRITETAG_COMMAND, (req, reply) -> {
			Tag t = select(r, req);
			Request a = after(req);
			int address = a.getShort(AVP_TAGADDRESS), mask = a.getShort(AVP_BYTEMASK);
			byte[] data = data(a), memory = t.read(Tag.USER, address, data.length, 0);
			for (int i = 0; i < data.length; i++)
				if ((mask >> (7 - i % 4) & 1) != 0)
					memory[i] = data[i];
			t.write(Tag.USER, address, memory, 0);
		});
		r.register(LOCKTAG_COMMAND, (req, reply) -> {
			Tag t = select(r, req);
			int address = after(req).getShort(AVP_TAGADDRESS);
			t.read(Tag.USER, address, 1, 0);
			t.lockedUser.set(address);
		});
		r.register(G2QUERYTAG_COMMAND, (req, reply) -> first(r, req));
		// A tag's answer to an ACK: PC, EPC, CRC
		r.register(G2QUERYACK_COMMAND, (req, reply) -> {
			byte[] bank = first(r, req).banks[Tag.EPC];
			ByteBuffer answer = ByteBuffer.allocate(bank.length).put(bank, 2, bank.length - 2).put(bank, 0, 2);
			reply.addBytes(AVP_TAG_VALUE, answer.array());
		});
		r.register(GROUPSELUNSEL_COMMAND, (req, reply) -> groupSelect(r, req, reply));
		// The stand-in keeps no session flags: every inventory answers all tags
		r.register(RESETSESSION_COMMAND, (req, reply) -> r.readPoints(req.getString(AVP_SOURCE_NAME)));
		r.register(G2LOCKBLOCKPERMALOCK_COMMAND, (req, reply) -> {
			Tag t = select(r, req);
			Request a = after(req);
			int pointer = a.getShort(AVP_TAGADDRESS);
			byte[] mask = a.getBytes(AVP_TAG_VALUE);
			if (mask.length != 2 * a.getShort(AVP_LENGTH))
				throw new Refusal(BAD_VALUE);
			if (password(a) != t.accessPassword())
				throw new Refusal(TAG_LOCKED);
			BitSet locks = new BitSet();
			for (int b = 0; b < 8 * mask.length; b++)
				if ((mask[b / 8] >> (7 - b % 8) & 1) != 0)
					locks.set((16 * pointer + b) * BLOCK_BYTES, (16 * pointer + b + 1) * BLOCK_BYTES);
			if (a.getShort(AVP_MEMBANK) != Tag.USER || locks.length() > t.banks[Tag.USER].length)
				throw new Refusal(BAD_TAG_ADDRESS);
			t.lockedUser.or(locks);
		});
		// One bit per block, 16 blocks per unit of the range
		r.register(G2READBLOCKPERMALOCK_COMMAND, (req, reply) -> {
			Tag t = select(r, req);
			Request a = after(req);
			int pointer = a.getShort(AVP_TAGADDRESS);
			t.read(Tag.USER, 0, 0, password(a));
			if (a.getShort(AVP_MEMBANK) != Tag.USER)
				throw new Refusal(BAD_TAG_ADDRESS);
			byte[] bits = new byte[2 * a.getShort(AVP_LENGTH)];
			for (int b = 0; b < 8 * bits.length; b++)
			{
				int start = (16 * pointer + b) * BLOCK_BYTES;
				if (start + BLOCK_BYTES <= t.banks[Tag.USER].length && t.lockedUser.nextClearBit(start) >= start + BLOCK_BYTES)
					bits[b / 8] |= 0x80 >> (b % 8);
			}
			reply.addBytes(AVP_TAG_VALUE, bits);
		});
	}

	/** The tag the request names by ID or by mask, among the tags the source reaches. */
	static Tag select(ReaderStandIn r, Request req)
	{
		List<String> points = r.readPoints(req.getString(AVP_SOURCE_NAME));
		int bank = req.indexOf(AVP_MEMBANK);
		boolean masked = bank >= 0 && bank < req.indexOf(AVP_TAGID);
		byte[] id = req.getBytes(AVP_TAGID);
		for (Tag t : r.tags)
			if (InventoryCommands.seenBy(t, points) != null && (masked
					? t.matches(req.getShort(AVP_MEMBANK), req.getShort(AVP_TAGADDRESS), id, req.getShort(AVP_TAGIDLENGTH))
					: Arrays.equals(t.epc(), id)))
				return t;
		throw new Refusal(TAG_NOT_PRESENT);
	}

	/** The first tag the source reaches. */
	static Tag first(ReaderStandIn r, Request req)
	{
		List<String> points = r.readPoints(req.getString(AVP_SOURCE_NAME));
		for (Tag t : r.tags)
			if (InventoryCommands.seenBy(t, points) != null)
				return t;
		throw new Refusal(TAG_NOT_PRESENT);
	}

	/** The AVPs after the tag's ID or mask. */
	static Request after(Request req)
	{
		return req.part(req.indexOf(AVP_TAGID) + 1, req.size());
	}

	static int password(Request req)
	{
		return req.has(AVP_G2PWD) ? req.getInt(AVP_G2PWD) : 0;
	}

	/** The data to write, which must be as long as the byte count says. */
	static byte[] data(Request req)
	{
		byte[] data = req.getBytes(AVP_TAG_VALUE);
		if (data.length != req.getShort(AVP_LENGTH))
			throw new Refusal(BAD_VALUE);
		return data;
	}

	/** Writes the EPC and a PC with its length and the numbering system identifier. */
	static void program(Tag t, byte[] epc, int nsi, int password)
	{
		if (epc.length % 2 != 0)
			throw new Refusal(BAD_VALUE);
		t.write(Tag.EPC, 2, ByteBuffer.allocate(2 + epc.length).putShort((short) (epc.length / 2 << 11 | nsi & 0x1FF)).put(epc).array(), password);
	}

	/**
	 * A lock payload: ten mask bits over ten action bits, two bits (password write lock, permalock)
	 * each for the kill and access passwords (bank 0), EPC, TID and user. Only a secured tag (its
	 * access password given, or none set) takes it; the permalock bits are not kept.
	 */
	static void lock(Tag t, int payload, int password)
	{
		if (password != t.accessPassword())
			throw new Refusal(TAG_LOCKED);
		for (int field = 0; field < 5; field++)
		{
			int bank = Math.max(0, field - 1);
			if ((payload >> (19 - 2 * field) & 1) != 0)
				t.lockedBanks = (payload >> (9 - 2 * field) & 1) != 0 ? t.lockedBanks | 1 << bank : t.lockedBanks & ~(1 << bank);
		}
	}

	/** A tag with a kill password killed with it leaves the field; a zero kill password kills nothing. */
	static void kill(ReaderStandIn r, Tag t, int password)
	{
		int killPassword = ByteBuffer.wrap(t.banks[Tag.RESERVED]).getInt(0);
		if (killPassword == 0 || password != killPassword)
			throw new Refusal(KILL_TAG_ERROR);
		r.tags.remove(t);
	}

	/**
	 * ISO 18000-6B group select: the 8 bytes of memory at the address, the bytes the mask's bits
	 * 7 to 0 pick, compared with the data as one unsigned number; codes 4 to 7 unselect the tags
	 * the comparison of code - 4 picks. Answers the UID of the first tag left selected.
	 */
	static void groupSelect(ReaderStandIn r, Request req, Reply reply)
	{
		List<String> points = r.readPoints(req.getString(AVP_SOURCE_NAME));
		int code = req.getShort(AVP_SELUNSEL_OP), address = req.getShort(AVP_TAGADDRESS), mask = req.getShort(AVP_BYTEMASK);
		byte[] data = req.getBytes(AVP_TAG_VALUE);
		if (code < 0 || code > 7 || data.length != 8)
			throw new Refusal(BAD_VALUE);
		for (Tag t : r.tags)
		{
			if (InventoryCommands.seenBy(t, points) == null)
				continue;
			byte[] memory = t.read(Tag.USER, address, 8, 0);
			int cmp = 0;
			for (int i = 0; i < 8 && cmp == 0; i++)
				if ((mask >> (7 - i) & 1) != 0)
					cmp = Integer.compare(memory[i] & 0xFF, data[i] & 0xFF);
			boolean picked = code % 4 == 0 ? cmp == 0 : code % 4 == 1 ? cmp != 0 : code % 4 == 2 ? cmp > 0 : cmp < 0;
			if (picked != code >= 4)
			{
				reply.addBytes(AVP_TAGID, Arrays.copyOf(t.tid(), 8));
				return;
			}
		}
		throw new Refusal(TAG_NOT_PRESENT);
	}
}
