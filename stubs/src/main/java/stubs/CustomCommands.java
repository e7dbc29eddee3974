package stubs;

import static stubs.ReaderStandIn.*;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the UHF RFID reader device: the custom commands of tag families
 * (one command, told apart by its sub-command code), untraceable and authenticate. The addressed
 * tag must be in the field of the source's read points; a sub-command acts on the tag's memory
 * and on the state it keeps in Tag.custom, and its answer is cut or zero-padded to the reply
 * length the request asks for. A sub-command sent with no tag goes to every tag in the field
 * (of the source, or of the reader when there is no source) and has no answer.
 */
class CustomCommands
{
	static final short CUSTOM_COMMAND = 168;
	static final short UNTRACEABLE_COMMAND = 185;
	static final short AUTHENTICATE_COMMAND = 186;
	static final short INVALID_FUNCTION = 206;
	static final byte[] NONE = new byte[0];

	/** One sub-command on one tag: its data and the secure password (0 for none) give the answer. */
	interface SubCommand
	{
		byte[] run(Tag t, ByteBuffer data, int password);
	}

	private static final Map<Integer, SubCommand> SUBCOMMANDS = new HashMap<>();

	static
	{
		// Hitachi: read lock, multi-word write, block lock and block read lock, system
		// information, attenuation (locked in place by its lock flag)
		on(0x00, (t, d, pw) -> set(t, "readLock", d.getShort() & 0xFFFF));
		on(0x01, (t, d, pw) -> write(t, d, 2, true, pw));
		on(0x02, (t, d, pw) -> blockBit(t, "blockLock", d));
		on(0x03, (t, d, pw) -> blockBit(t, "blockReadLock", d));
		on(0x04, (t, d, pw) -> ByteBuffer.allocate(16).putShort((short) (t.banks[Tag.USER].length / 2)).put((byte) get(t, "blockLock"))
				.put((byte) get(t, "blockReadLock")).putShort((short) get(t, "attenuate")).putShort((short) get(t, "readLock")).array());
		on(0x05, (t, d, pw) -> {
			if (get(t, "attenuate") >> 8 != 0)
				throw new Refusal(TAG_LOCKED);
			return set(t, "attenuate", d.get() & 0xFF | d.get() << 8);
		});
		// Fujitsu: refresh, word lock, block group locks (the payload's high half masks the bits
		// its low half sets) under the group's password, burst write and erase
		on(0x06, (t, d, pw) -> NONE);
		on(0x07, (t, d, pw) -> {
			int word = d.getShort() & 0xFFFF;
			d.get();
			return set(t, "wordLock" + word, d.get());
		});
		on(0x08, (t, d, pw) -> {
			d.get();
			int group = d.get(), payload = d.getInt();
			check(d.getInt(), get(t, "groupPassword" + group));
			long mask = payload >>> 16;
			return set(t, "groupLock" + group, get(t, "groupLock" + group) & ~mask | payload & mask);
		});
		on(0x09, (t, d, pw) -> {
			d.get();
			return bytes(get(t, "groupLock" + d.get()), 2);
		});
		on(0x0A, (t, d, pw) -> {
			d.get();
			int group = d.get(), password = d.getInt();
			check(d.getInt(), get(t, "groupPassword" + group));
			return set(t, "groupPassword" + group, password);
		});
		on(0x0B, (t, d, pw) -> write(t, d, 1, true, pw));
		on(0x0C, (t, d, pw) -> write(t, d, 1, false, pw));
		// NXP: read protect (reset with the access password), EAS and its alarm (the first 8
		// bytes of the TID, only while EAS is on), calibrate, config word (its set bits toggle
		// the tag's; it comes low byte first), brand identifier in inventories
		on(0x0D, (t, d, pw) -> set(t, "readProtect", 1));
		on(0x0E, (t, d, pw) -> {
			check(d.getInt(), t.accessPassword());
			return set(t, "readProtect", 0);
		});
		// The plain form sends the EAS byte alone, the secure one after a zero byte
		on(0x0F, (t, d, pw) -> set(t, "eas", d.get(d.limit() - 1)));
		on(0x10, (t, d, pw) -> {
			if (get(t, "eas") == 0)
				throw new Refusal(READ_ERROR);
			return Arrays.copyOf(t.tid(), 8);
		});
		on(0x11, (t, d, pw) -> NONE);
		on(0x12, (t, d, pw) -> set(t, "config", get(t, "config") ^ (d.order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF)));
		on(0x2A, (t, d, pw) -> set(t, "brandIdentifier", d.get()));
		// EM4325: UID (the TID, after its length), sensor data (a new sample takes the sensor
		// value and the UTC clock), SPI (the slave echoes the command), alarm reset (no alarms are
		// kept), and the UTC clock that a broadcast sync sets
		on(0x13, (t, d, pw) -> uid(t));
		on(0x14, (t, d, pw) -> {
			int flags = d.get();
			if ((flags & 2) != 0)
			{
				set(t, "sample", get(t, "sensor"));
				set(t, "sampleTime", get(t, "utc"));
			}
			ByteBuffer b = ByteBuffer.allocate(21).putInt((int) get(t, "sample")).putInt((int) get(t, "sampleTime"));
			return (flags & 1) != 0 ? b.put(uid(t)).array() : Arrays.copyOf(b.array(), 8);
		});
		on(0x15, (t, d, pw) -> {
			byte[] spi = new byte[d.get() & 0xFF];
			d.get();
			d.get(spi);
			return spi;
		});
		on(0x16, (t, d, pw) -> NONE);
		on(0x17, (t, d, pw) -> set(t, "utc", d.getInt()));
		// IDS SL900A: initialize, log mode, start and end of the log, sensor value (10 bits, the
		// sensor type above them), log state, log limits, measurement setup, calibration data
		// (the TID's last 9 bytes), area passwords, battery level
		on(0x18, (t, d, pw) -> {
			set(t, "delay", d.getShort());
			return set(t, "applicationData", d.getShort());
		});
		on(0x19, (t, d, pw) -> set(t, "logMode", d.getInt() & 0xFFFFFF));
		on(0x1A, (t, d, pw) -> {
			set(t, "startTime", d.getInt());
			return set(t, "logging", 1);
		});
		on(0x1B, (t, d, pw) -> set(t, "logging", 0));
		on(0x1C, (t, d, pw) -> {
			d.get();
			return bytes(d.get() << 10 | get(t, "sensor") & 0x3FF, 2);
		});
		on(0x1D, (t, d, pw) -> ByteBuffer.allocate(20).put((byte) get(t, "logging")).putInt((int) get(t, "startTime"))
				.put(bytes(get(t, "logMode"), 3)).array());
		on(0x21, (t, d, pw) -> set(t, "logLimits", (d.get() & 0xFFL) << 32 | d.getInt() & 0xFFFFFFFFL));
		on(0x22, (t, d, pw) -> ByteBuffer.allocate(16).putInt((int) get(t, "startTime")).put(bytes(get(t, "logLimits"), 5))
				.put(bytes(get(t, "logMode"), 3)).putShort((short) get(t, "delay")).putShort((short) get(t, "applicationData")).array());
		on(0x23, (t, d, pw) -> Arrays.copyOfRange(t.tid(), t.tid().length - 9, t.tid().length));
		on(0x24, (t, d, pw) -> {
			d.get();
			int level = d.get();
			check(d.getInt(), get(t, "password" + level));
			return NONE;
		});
		on(0x25, (t, d, pw) -> {
			d.get();
			int level = d.get();
			return set(t, "password" + level, d.getInt());
		});
		on(0x26, (t, d, pw) -> bytes(get(t, "battery"), 2));
		// Magnus: temperature code and the calibration in the first 10 bytes of user memory;
		// sensor code and the on-chip signal strength
		on(0x27, (t, d, pw) -> ByteBuffer.allocate(12).putShort((short) get(t, "sensor")).put(t.read(Tag.USER, 0, 10, pw)).array());
		SubCommand sensor = (t, d, pw) -> ByteBuffer.allocate(4).putShort((short) get(t, "sensor")).putShort(t.rssi).array();
		on(0x28, sensor);
		on(0x29, sensor);
		// Oridao: a session (its handle the TID's last word) in which the tag answers a command
		// with the data it was sent
		on(0x1E, (t, d, pw) -> {
			byte[] tid = t.tid();
			set(t, "handle", ByteBuffer.wrap(tid).getShort(tid.length - 2) & 0xFFFF);
			return bytes(get(t, "handle"), 2);
		});
		on(0x1F, (t, d, pw) -> {
			d.getInt();
			if (!t.custom.containsKey("handle") || (d.getShort() & 0xFFFF) != get(t, "handle"))
				throw new Refusal(BAD_VALUE);
			return Arrays.copyOfRange(d.array(), d.position(), d.limit());
		});
		on(0x20, (t, d, pw) -> {
			t.custom.remove("handle");
			return NONE;
		});
	}

	static void install(ReaderStandIn r)
	{
		// Source, tag length and ID (both optional), sub-command, data length and data (when
		// there is data), reply length, secure password (optional)
		r.register(CUSTOM_COMMAND, (req, reply) -> {
			SubCommand sub = SUBCOMMANDS.get(req.getBytes(AVP_SUBCMD)[0] & 0xFF);
			if (sub == null)
				throw new Refusal(INVALID_FUNCTION);
			int length = last(req, AVP_LENGTH);
			int pw = req.has(AVP_G2PWD) ? req.getInt(AVP_G2PWD) : 0;
			byte[] data = req.has(AVP_TAG_VALUE) ? req.getBytes(AVP_TAG_VALUE) : NONE;
			// As a reader does, only the data length announced (the first length) is taken
			if (data.length > 0)
			{
				if (req.getShort(AVP_LENGTH) > data.length)
					throw new Refusal(INVALID_PARAMETER);
				data = Arrays.copyOf(data, req.getShort(AVP_LENGTH));
			}
			try
			{
				if (!req.has(AVP_TAGID))
				{
					for (Tag t : field(r, req))
						sub.run(t, ByteBuffer.wrap(data), pw);
					return;
				}
				byte[] answer = sub.run(addressed(r, req), ByteBuffer.wrap(data), pw);
				if (length > 0)
					reply.addBytes(AVP_TAG_VALUE, Arrays.copyOf(answer, length));
			}
			catch (BufferUnderflowException e)
			{
				throw new Refusal(INVALID_PARAMETER);
			}
		});
		// Source, tag length and ID, flags, new EPC length, access password: with hide-EPC (flag
		// 0x20) the tag shows only the new length, in words, of its EPC (its PC's top five bits)
		r.register(UNTRACEABLE_COMMAND, (req, reply) -> {
			Tag t = addressed(r, req);
			if ((req.getShort(AVP_BYTEMASK) & 0x20) == 0)
				return;
			byte[] pc = t.pc();
			pc[0] = (byte) (pc[0] & 7 | last(req, AVP_TAGIDLENGTH) << 3);
			t.write(Tag.EPC, 2, pc, req.getInt(AVP_G2PWD));
		});
		// Source, tag length and ID, flags, challenge length and challenge, reply length, access
		// password: the stand-in's crypto suite answers with the TID masked by the challenge
		r.register(AUTHENTICATE_COMMAND, (req, reply) -> {
			Tag t = addressed(r, req);
			byte[] challenge = req.getBytes(AVP_TAG_VALUE), tid = t.tid(), response = new byte[last(req, AVP_LENGTH)];
			for (int i = 0; i < response.length; i++)
				response[i] = (byte) (tid[i % tid.length] ^ (i < challenge.length ? challenge[i] : 0));
			reply.addBytes(AVP_TAG_VALUE, response);
		});
	}

	/** The ID the tag answers an inventory with: its EPC, then its brand identifier (the TID's last word) once enabled. */
	static byte[] inventoryId(Tag t)
	{
		byte[] epc = t.epc(), tid = t.tid();
		if (get(t, "brandIdentifier") == 0)
			return epc;
		byte[] id = Arrays.copyOf(epc, epc.length + 2);
		System.arraycopy(tid, tid.length - 2, id, epc.length, 2);
		return id;
	}

	private static void on(int code, SubCommand s)
	{
		SUBCOMMANDS.put(code, s);
	}

	/** The tag the request names, in the field of its source; one that is not there is refused. */
	static Tag addressed(ReaderStandIn r, Request req)
	{
		byte[] id = req.getBytes(AVP_TAGID);
		for (Tag t : field(r, req))
			if (Arrays.equals(t.epc(), id))
				return t;
		throw new Refusal(TAG_NOT_PRESENT);
	}

	/** The tags the request's source reaches, or all the tags without a source. */
	static List<Tag> field(ReaderStandIn r, Request req)
	{
		if (!req.has(AVP_SOURCE_NAME))
			return r.tags;
		List<String> points = r.readPoints(req.getString(AVP_SOURCE_NAME));
		List<Tag> field = new ArrayList<>();
		for (Tag t : r.tags)
			if (InventoryCommands.seenBy(t, points) != null)
				field.add(t);
		return field;
	}

	/** The value of the last AVP of the type (sent twice, the last one is the reply length). */
	static int last(Request req, short type)
	{
		for (int i = req.size() - 1; i >= 0; i--)
			if (req.type(i) == type)
				return req.part(i, i + 1).getShort(type);
		throw new Refusal(INVALID_PARAMETER);
	}

	static long get(Tag t, String key)
	{
		return t.custom.getOrDefault(key, 0L);
	}

	static byte[] set(Tag t, String key, long value)
	{
		t.custom.put(key, value);
		return NONE;
	}

	/** The n low bytes of v, most significant first. */
	static byte[] bytes(long v, int n)
	{
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (v >> 8 * (n - 1 - i));
		return b;
	}

	/** A wrong password leaves the tag locked. */
	static void check(long password, long expected)
	{
		if (password != expected)
			throw new Refusal(TAG_LOCKED);
	}

	/** Block, access password, payload: sets the block's bit (payload not 0) or clears it. */
	static byte[] blockBit(Tag t, String key, ByteBuffer d)
	{
		long bit = 1L << d.get();
		check(d.getInt(), t.accessPassword());
		return set(t, key, d.get() != 0 ? get(t, key) | bit : get(t, key) & ~bit);
	}

	/** Bank, address (in units of unit bytes), byte count, then the bytes (or zeros to erase); answers the count. */
	static byte[] write(Tag t, ByteBuffer d, int unit, boolean data, int password)
	{
		int bank = d.get(), address = unit * (d.getShort() & 0xFFFF);
		byte[] w = new byte[d.get() & 0xFF];
		if (data)
			d.get(w);
		t.write(bank, address, w, password);
		return new byte[] { (byte) w.length };
	}

	private static byte[] uid(Tag t)
	{
		byte[] tid = t.tid();
		return ByteBuffer.allocate(1 + tid.length).put((byte) tid.length).put(tid).array();
	}
}
