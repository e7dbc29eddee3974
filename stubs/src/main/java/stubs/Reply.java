package stubs;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in for the UHF RFID reader device: the reply to one request. Handlers add the
 * command's data AVPs in the order the reader reads them; the packet is the header (version 1,
 * the request's id, vendor id, length), the command AVP, those AVPs and the status AVP.
 */
public class Reply
{
	private final ByteArrayOutputStream avps = new ByteArrayOutputStream();
	private short status = ReaderStandIn.STATUS_OK;

	public Reply addBytes(short type, byte[] value)
	{
		avps.writeBytes(avp(type, value));
		return this;
	}

	public Reply addShort(short type, int value)
	{
		return addBytes(type, ByteBuffer.allocate(2).putShort((short) value).array());
	}

	public Reply addInt(short type, int value)
	{
		return addBytes(type, ByteBuffer.allocate(4).putInt(value).array());
	}

	/** The string and a terminating NUL. */
	public Reply addString(short type, String value)
	{
		byte[] s = value.getBytes(StandardCharsets.ISO_8859_1);
		return addBytes(type, ByteBuffer.allocate(s.length + 1).put(s).array());
	}

	/** Seconds and microseconds since 1970, two ints. */
	public Reply addDate(short type, long millis)
	{
		return addBytes(type, ByteBuffer.allocate(8).putInt((int) (millis / 1000)).putInt((int) (millis % 1000) * 1000).array());
	}

	public void setStatus(short status)
	{
		this.status = status;
	}

	/** One AVP: two zero bytes, the length with its 6-byte header, the type, the value. */
	static byte[] avp(short type, byte[] value)
	{
		return ByteBuffer.allocate(6 + value.length).putShort((short) 0).putShort((short) (6 + value.length)).putShort(type).put(value).array();
	}

	byte[] toPacket(short id, short command)
	{
		byte[] data = avps.toByteArray();
		byte[] cmd = avp(ReaderStandIn.AVP_COMMAND, ByteBuffer.allocate(2).putShort(command).array());
		byte[] st = avp(ReaderStandIn.AVP_RESULT, ByteBuffer.allocate(2).putShort(status).array());
		int length = ReaderStandIn.HEADER_SIZE + cmd.length + data.length + st.length;
		return ByteBuffer.allocate(length).putShort((short) 1).putShort(id).putInt(ReaderStandIn.VENDOR_ID)
				.putShort((short) length).put(cmd).put(data).put(st).array();
	}
}
