package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Part of the stand-in for the UHF RFID reader device: one connection. It takes the bytes the
 * host sends in chunks of any size, answers each complete request packet, and writes the replies
 * to its stream. A lone byte 0xAB aborts a running inventory.
 */
public class Session
{
	private final ReaderStandIn reader;
	private final OutputStream out;
	private byte[] pending = new byte[0];
	private Runnable abort;

	Session(ReaderStandIn reader, OutputStream out)
	{
		this.reader = reader;
		this.out = out;
	}

	/** Takes len bytes from data at off; packets may be split over calls or joined in one. */
	public synchronized void receive(byte[] data, int off, int len)
	{
		byte[] all = Arrays.copyOf(pending, pending.length + len);
		System.arraycopy(data, off, all, pending.length, len);
		int p = 0;
		while (p < all.length)
		{
			if (all[p] == (byte) 0xAB)
			{
				p++;
				Runnable a = takeAbort();
				if (a != null)
					a.run();
				continue;
			}
			if (all.length - p < ReaderStandIn.HEADER_SIZE)
				break;
			ByteBuffer b = ByteBuffer.wrap(all);
			int length = b.getShort(p + 8) & 0xFFFF;
			// Not a request header: skip a byte and look again
			if (b.getInt(p + 4) != ReaderStandIn.VENDOR_ID || length < ReaderStandIn.HEADER_SIZE)
			{
				p++;
				continue;
			}
			if (all.length - p < length)
				break;
			send(reader.answer(Arrays.copyOfRange(all, p, p + length), this));
			p += length;
		}
		pending = Arrays.copyOfRange(all, p, all.length);
	}

	/** Writes bytes to the host; safe from any thread. */
	public void send(byte[] bytes)
	{
		synchronized (out)
		{
			try
			{
				out.write(bytes);
				out.flush();
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}
	}

	/** What the next abort byte runs (once); null for nothing. */
	public synchronized void onAbort(Runnable action)
	{
		abort = action;
	}

	private synchronized Runnable takeAbort()
	{
		Runnable a = abort;
		abort = null;
		return a;
	}
}
