package stubs;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Part of the stand-in for the UHF RFID reader device: one request packet, its header id, its
 * command and its attribute-value pairs in the order they came. A getter returns the first AVP of
 * the type; a missing or ill-sized AVP refuses the request with INVALID_PARAMETER.
 */
public class Request
{
	public final short id;
	public final short command;
	/** The session the request came on, for handlers that send more packets later. */
	public final Session session;
	private final List<Short> types;
	private final List<byte[]> values;

	private Request(short id, short command, Session session, List<Short> types, List<byte[]> values)
	{
		this.id = id;
		this.command = command;
		this.session = session;
		this.types = types;
		this.values = values;
	}

	/** Parses a whole packet: the 10-byte header, the command AVP, then the other AVPs. */
	static Request parse(byte[] packet, Session session)
	{
		ByteBuffer b = ByteBuffer.wrap(packet);
		short id = b.getShort(2);
		List<Short> types = new ArrayList<>();
		List<byte[]> values = new ArrayList<>();
		b.position(ReaderStandIn.HEADER_SIZE);
		while (b.remaining() >= 6)
		{
			b.getShort();
			int length = b.getShort() & 0xFFFF;
			short type = b.getShort();
			if (length < 6 || length - 6 > b.remaining())
				throw new Refusal(ReaderStandIn.INVALID_PARAMETER);
			byte[] value = new byte[length - 6];
			b.get(value);
			types.add(type);
			values.add(value);
		}
		short command = 0;
		if (!types.isEmpty() && types.get(0) == ReaderStandIn.AVP_COMMAND && values.get(0).length == 2)
		{
			command = ByteBuffer.wrap(values.remove(0)).getShort();
			types.remove(0);
		}
		return new Request(id, command, session, types, values);
	}

	public int size()
	{
		return types.size();
	}

	public short type(int index)
	{
		return types.get(index);
	}

	/** Index of the first AVP of this type, or -1. */
	public int indexOf(short type)
	{
		for (int i = 0; i < types.size(); i++)
			if (types.get(i) == type)
				return i;
		return -1;
	}

	/** The AVPs from index from (included) to index to (excluded), as a request of its own. */
	public Request part(int from, int to)
	{
		return new Request(id, command, session, types.subList(from, to), values.subList(from, to));
	}

	public boolean has(short type)
	{
		return indexOf(type) >= 0;
	}

	public byte[] getBytes(short type)
	{
		int i = indexOf(type);
		if (i < 0)
			throw new Refusal(ReaderStandIn.INVALID_PARAMETER);
		return values.get(i).clone();
	}

	public short getShort(short type)
	{
		return ByteBuffer.wrap(sized(type, 2)).getShort();
	}

	public int getInt(short type)
	{
		return ByteBuffer.wrap(sized(type, 4)).getInt();
	}

	/** The string without its terminating NUL. */
	public String getString(short type)
	{
		byte[] v = getBytes(type);
		int n = v.length;
		while (n > 0 && v[n - 1] == 0)
			n--;
		return new String(Arrays.copyOf(v, n), StandardCharsets.ISO_8859_1);
	}

	private byte[] sized(short type, int size)
	{
		byte[] v = getBytes(type);
		if (v.length != size)
			throw new Refusal(ReaderStandIn.INVALID_PARAMETER);
		return v;
	}
}
