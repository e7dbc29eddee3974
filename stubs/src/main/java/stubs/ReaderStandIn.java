package stubs;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the UHF RFID reader device that the library's readers talk to. It is not the
 * device: it parses the request packets (10-byte header, then attribute-value pairs) and answers
 * each from its own state, a few tags, the logical sources with their read points and the settings,
 * with the status codes the reader maps. It serves TCP, one end of a serial pty, or any stream
 * in-process (open). Commands are added per job: a class with install(ReaderStandIn) that
 * registers a Handler for each command code.
 *
 * Usage: ReaderStandIn [tcp-port (default 1000)] [--serial PATH]
 */
public class ReaderStandIn
{
	static final int HEADER_SIZE = 10;
	static final int VENDOR_ID = 21336;

	// Status codes, as the reader maps them
	public static final short STATUS_OK = 0;
	public static final short UNKNOWN_ERROR = 102;
	public static final short SOURCE_NOT_FOUND = 120;
	public static final short BAD_READPOINT = 123;
	public static final short INVALID_COMMAND = 127;
	public static final short BAD_VALUE = 128;
	public static final short INVALID_PARAMETER = 200;
	public static final short WRITE_ERROR = 203;
	public static final short TAG_NOT_PRESENT = 202;
	public static final short READ_ERROR = 204;
	public static final short BAD_TAG_ADDRESS = 205;
	public static final short TAG_LOCKED = 209;
	public static final short KILL_TAG_ERROR = 213;

	// AVP types
	public static final short AVP_COMMAND = 0x01;
	public static final short AVP_RESULT = 0x02;
	public static final short AVP_TAGIDLENGTH = 0x0F;
	public static final short AVP_TIMESTAMP = 0x10;
	public static final short AVP_TAGID = 0x11;
	public static final short AVP_TAGTYPE = 0x12;
	public static final short AVP_READPOINT_NAME = 0x22;
	public static final short AVP_TAG_VALUE = 0x4D;
	public static final short AVP_TAGADDRESS = 0x4E;
	public static final short AVP_LENGTH = 0x50;
	public static final short AVP_GETFWRELEASE = 0x5C;
	public static final short AVP_BYTEMASK = 0x67;
	public static final short AVP_MEMBANK = 0x71;
	public static final short AVP_G2PWD = 0x73;
	public static final short AVP_SUBCMD = 0x79;
	public static final short AVP_RSSI = 0x7A;
	public static final short AVP_XPC = 0x7C;
	public static final short AVP_PC = 0x7D;
	public static final short AVP_PHASE = 0x7E;
	public static final short AVP_UINT16 = 0x83;
	public static final short AVP_FREQUENCY = 0x84;
	public static final short AVP_SOURCE_NAME = 0xFB;

	/** The tags in the field. */
	public final List<Tag> tags = new CopyOnWriteArrayList<>();
	/** The reader's read points (antennas). */
	public static final List<String> READ_POINTS = List.of("Ant0", "Ant1", "Ant2", "Ant3");
	/** Logical source name to its read points. */
	public final Map<String, List<String>> sources = new LinkedHashMap<>();
	/** Logical source name to its configuration, parameter type to value (0 until set). */
	public final Map<String, Map<Integer, Integer>> configurations = new HashMap<>();
	/** Firmware releases by level: 0 the reader's, 1 its RF module's. */
	public String[] firmware = { "Stand-in reader 5.0.0", "Stand-in RF module 1.0.0" };
	/** The carrier frequency in kHz that tags are read on. */
	public int frequency = 865700;
	/** The tags inventories have reported, oldest first, for the buffered-data commands. */
	final List<EventCommands.Read> readBuffer = new CopyOnWriteArrayList<>();
	/** The reader's settings: power, protocol, regulation, network, I/O, login, ... */
	public final SettingsCommands settings = new SettingsCommands();
	/** The triggers and notification channels, and the sources' read triggers. */
	public final ChannelCommands triggersAndChannels = new ChannelCommands();
	/** What only the 2.2.1 reader asks for: reader info, I/O register, event mode, DESB. */
	public final LegacyCommands legacy = new LegacyCommands();

	private final Map<Short, Handler> handlers = new HashMap<>();
	final List<Closeable> open = new CopyOnWriteArrayList<>();

	public ReaderStandIn()
	{
		tags.add(new Tag("300833B2DDD9014000000001", "E2003412013F0000000A1B01", 0, 0, 32, 0, -48, 0x400, "Ant0"));
		tags.add(new Tag("300833B2DDD9014000000002", "E2003412013F0000000A1B02", 0, 0x11223344, 32, 1 << Tag.USER, -55, 0x800, "Ant0"));
		tags.add(new Tag("300833B2DDD9014000000003", "E2003412013F0000000A1B03", 0x99AABBCC, 0x55667788, 32, 1 << Tag.RESERVED | 1 << Tag.USER, -63, 0xC00, "Ant0", "Ant1"));
		for (int i = 0; i < 4; i++)
			sources.put("Source_" + i, new ArrayList<>(List.of("Ant" + i)));
		SettingsCommands.install(this);
		InventoryCommands.install(this);
		CustomCommands.install(this);
		TagMemoryCommands.install(this);
		SourceCommands.install(this);
		ChannelCommands.install(this);
		EventCommands.install(this);
		SettingsCommands.installCharge(this);
		LegacyCommands.install(this);
	}

	/** The handler of command, or null. */
	Handler handler(short command)
	{
		return handlers.get(command);
	}

	/** Answers command with h from now on. */
	public void register(short command, Handler h)
	{
		handlers.put(command, h);
	}

	/** The read points of a logical source; an unknown source is refused. */
	public List<String> readPoints(String source)
	{
		List<String> points = sources.get(source);
		if (points == null)
			throw new Refusal(SOURCE_NOT_FOUND);
		return points;
	}

	/** A session that writes its replies to the stream. */
	public Session open(OutputStream replies)
	{
		return new Session(this, replies);
	}

	/** Runs the handler of one request packet and gives the reply packet. */
	byte[] answer(byte[] packet, Session session)
	{
		Request req = null;
		Reply reply = new Reply();
		try
		{
			req = Request.parse(packet, session);
			Handler h = handlers.get(req.command);
			if (h == null)
				throw new Refusal(INVALID_COMMAND);
			synchronized (this)
			{
				h.handle(req, reply);
			}
		}
		catch (RuntimeException e)
		{
			reply = new Reply();
			reply.setStatus(e instanceof Refusal ? ((Refusal) e).status : UNKNOWN_ERROR);
			if (!(e instanceof Refusal))
				e.printStackTrace();
		}
		short id = (short) (((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF));
		return reply.toPacket(id, req == null ? 0 : req.command);
	}

	/** Serves TCP connections on host:port (0: any free port) and gives the bound port. */
	public int listenTcp(String host, int port) throws IOException
	{
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
		Thread accepting = daemon(() -> {
			while (!server.isClosed())
			{
				try
				{
					Socket s = server.accept();
					open.add(s);
					daemon(() -> serve(s.getInputStream(), open(s.getOutputStream()), s));
				}
				catch (IOException e)
				{
					// closed
				}
			}
		});
		// The port is free only once the accepting thread has left accept
		open.add(() -> {
			server.close();
			try
			{
				accepting.join(1000);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		});
		return server.getLocalPort();
	}

	/** Serves one end of a pseudo-terminal, a file to read requests from and write replies to. */
	public void serveSerial(String path) throws IOException
	{
		FileInputStream in = new FileInputStream(path);
		FileOutputStream out = new FileOutputStream(path);
		open.add(in);
		open.add(out);
		daemon(() -> serve(in, open(out), out));
	}

	/** Stops serving: closes every listener and connection. */
	public void close()
	{
		for (Closeable c : open)
		{
			try
			{
				c.close();
			}
			catch (IOException e)
			{
				// already closed
			}
		}
		open.clear();
	}

	private interface IORunnable
	{
		void run() throws IOException;
	}

	private static Thread daemon(IORunnable r)
	{
		Thread t = new Thread(() -> {
			try
			{
				r.run();
			}
			catch (IOException | UncheckedIOException e)
			{
				// connection ended
			}
		}, "ReaderStandIn");
		t.setDaemon(true);
		t.start();
		return t;
	}

	private void serve(InputStream in, Session session, Closeable end) throws IOException
	{
		byte[] buf = new byte[4096];
		try
		{
			int n;
			while ((n = in.read(buf)) >= 0)
				session.receive(buf, 0, n);
		}
		finally
		{
			open.remove(end);
			end.close();
		}
	}

	public static void main(String[] args) throws Exception
	{
		int port = 1000;
		String serial = null;
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equals("--serial"))
				serial = args[++i];
			else
				port = Integer.parseInt(args[i]);
		}
		ReaderStandIn reader = new ReaderStandIn();
		port = reader.listenTcp("127.0.0.1", port);
		if (serial != null)
			reader.serveSerial(serial);
		System.out.println("Reader stand-in listening on 127.0.0.1:" + port + (serial == null ? "" : " and " + serial));
		Thread.currentThread().join();
	}
}
