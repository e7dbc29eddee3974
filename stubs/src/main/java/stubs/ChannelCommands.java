package stubs;

import static stubs.ReaderStandIn.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the UHF RFID reader device: its triggers and notification channels,
 * and the commands that tie them to each other and to the logical sources. A timer trigger
 * ("Timer:period") fires every period ms; an I/O trigger ("IOValue:line:period") is kept but never
 * fires, as the stand-in's input lines never change. Each time a trigger fires, every channel
 * ("TCP://host:port") that notifies on it and has a source pushes a report of the tags its sources
 * see to its address, where a receiver listens. The channel connects on its first push (and tries
 * again on the next while nothing listens); removing it, or closing the stand-in, ends the stream
 * with a kill AVP.
 */
public class ChannelCommands
{
	static final short ADDREADTRIGGER_COMMAND = 0x3F, ADDNOTIFYTRIGGER_COMMAND = 0x40, REMOVEREADTRIGGER_COMMAND = 0x41,
			REMOVENOTIFYTRIGGER_COMMAND = 0x42, ALLOCATETRIGGER_COMMAND = 0x49, DEALLOCATETRIGGER_COMMAND = 0x4A,
			ALLOCATECHANNEL_COMMAND = 0x53, DEALLOCATECHANNEL_COMMAND = 0x54, ADDSOURCETOCHANNEL_COMMAND = 0x5D,
			REMOVESOURCEFROMCHANNEL_COMMAND = 0x5E, CHECKSOURCEINCHANNEL_COMMAND = 0x77, GETTRIGGERS_COMMAND = 0x8C,
			GETCHANNELS_COMMAND = 0x8D, CHECKSOURCEINTRIGGER_COMMAND = 0x8E, CHECKTRIGGERINCHANNEL_COMMAND = 0x8F,
			CHECKCHANNELINTRIGGER_COMMAND = 0x90, GETCHANNELSTATUS_COMMAND = 0xA9;
	/** The command of the report packets a channel pushes. */
	static final short REPORTBUFFER = 0x75;
	static final short AVP_EVENTTYPE = 0x0E, AVP_CHANNEL_NAME = 0x1E, AVP_CHANNEL_ADDRESS = 0x1F, AVP_TRIGGER_NAME = 0x20,
			AVP_TRIGGER_TYPE = 0x21, AVP_BOOLEAN = 0x57, AVP_NUMBEROFTRIGGERS = 0x6C, AVP_NUMBEROFCHANNELS = 0x6D;
	static final short CHANNEL_NAME_EXISTS = 100, SOURCE_NOT_IN_CHANNEL = 109, TRIGGER_NAME_EXISTS = 111, BAD_TRIGGER = 113,
			BAD_ADDRESS = 114, TRIGGER_NOT_FOUND = 121, CHANNEL_NOT_FOUND = 122;

	/** Trigger name to its type. */
	public final Map<String, String> triggers = new LinkedHashMap<>();
	/** Channel name to the channel. */
	public final Map<String, Channel> channels = new LinkedHashMap<>();
	/** Logical source name to the triggers it reads on. */
	public final Map<String, Set<String>> readTriggers = new HashMap<>();

	static void install(ReaderStandIn r)
	{
		ChannelCommands c = r.triggersAndChannels;
		r.register(ALLOCATETRIGGER_COMMAND, (req, reply) -> c.createTrigger(r, req.getString(AVP_TRIGGER_NAME), req.getString(AVP_TRIGGER_TYPE)));
		r.register(DEALLOCATETRIGGER_COMMAND, (req, reply) -> {
			String t = c.trigger(req);
			c.triggers.remove(t);
			c.channels.values().forEach(ch -> ch.triggers.remove(t));
			c.readTriggers.values().forEach(s -> s.remove(t));
		});
		r.register(ALLOCATECHANNEL_COMMAND, (req, reply) -> {
			String name = req.getString(AVP_CHANNEL_NAME);
			if (c.channels.containsKey(name))
				throw new Refusal(CHANNEL_NAME_EXISTS);
			c.channels.put(name, Channel.of(req.getString(AVP_CHANNEL_ADDRESS)));
		});
		r.register(DEALLOCATECHANNEL_COMMAND, (req, reply) -> {
			c.channel(req).kill();
			c.channels.remove(req.getString(AVP_CHANNEL_NAME));
		});
		r.register(ADDNOTIFYTRIGGER_COMMAND, (req, reply) -> c.channel(req).triggers.add(c.trigger(req)));
		r.register(REMOVENOTIFYTRIGGER_COMMAND, (req, reply) -> c.channel(req).triggers.remove(c.trigger(req)));
		r.register(ADDSOURCETOCHANNEL_COMMAND, (req, reply) -> c.channel(req).sources.add(source(r, req)));
		r.register(REMOVESOURCEFROMCHANNEL_COMMAND, (req, reply) -> {
			if (!c.channel(req).sources.remove(source(r, req)))
				throw new Refusal(SOURCE_NOT_IN_CHANNEL);
		});
		r.register(ADDREADTRIGGER_COMMAND, (req, reply) -> c.readTriggers(r, req).add(c.trigger(req)));
		r.register(REMOVEREADTRIGGER_COMMAND, (req, reply) -> c.readTriggers(r, req).remove(c.trigger(req)));
		r.register(CHECKSOURCEINCHANNEL_COMMAND, (req, reply) -> check(reply, c.channel(req).sources.contains(source(r, req))));
		r.register(CHECKTRIGGERINCHANNEL_COMMAND, (req, reply) -> check(reply, c.channel(req).triggers.contains(c.trigger(req))));
		r.register(CHECKCHANNELINTRIGGER_COMMAND, (req, reply) -> check(reply, c.channel(req).triggers.contains(c.trigger(req))));
		r.register(CHECKSOURCEINTRIGGER_COMMAND, (req, reply) -> check(reply, c.readTriggers(r, req).contains(c.trigger(req))));
		// 1 while the channel's link to its host is up
		r.register(GETCHANNELSTATUS_COMMAND, (req, reply) -> check(reply, c.channel(req).link != null));
		r.register(GETTRIGGERS_COMMAND, (req, reply) -> list(reply, AVP_NUMBEROFTRIGGERS, AVP_TRIGGER_NAME, c.triggers.keySet()));
		r.register(GETCHANNELS_COMMAND, (req, reply) -> list(reply, AVP_NUMBEROFCHANNELS, AVP_CHANNEL_NAME, c.channels.keySet()));
		// Closing the stand-in stops the triggers and ends the channels' streams
		r.open.add(() -> {
			synchronized (r)
			{
				c.triggers.clear();
				c.channels.values().forEach(Channel::kill);
			}
		});
	}

	static void check(Reply reply, boolean found)
	{
		reply.addShort(AVP_BOOLEAN, found ? 1 : 0);
	}

	static void list(Reply reply, short countAvp, short nameAvp, Collection<String> names)
	{
		reply.addShort(countAvp, names.size());
		names.forEach(n -> reply.addString(nameAvp, n));
	}

	/** The request's source; an unknown one is refused. */
	static String source(ReaderStandIn r, Request req)
	{
		String source = req.getString(AVP_SOURCE_NAME);
		r.readPoints(source);
		return source;
	}

	Set<String> readTriggers(ReaderStandIn r, Request req)
	{
		return readTriggers.computeIfAbsent(source(r, req), s -> new LinkedHashSet<>());
	}

	Channel channel(Request req)
	{
		Channel ch = channels.get(req.getString(AVP_CHANNEL_NAME));
		if (ch == null)
			throw new Refusal(CHANNEL_NOT_FOUND);
		return ch;
	}

	String trigger(Request req)
	{
		String t = req.getString(AVP_TRIGGER_NAME);
		if (!triggers.containsKey(t))
			throw new Refusal(TRIGGER_NOT_FOUND);
		return t;
	}

	void createTrigger(ReaderStandIn r, String name, String type)
	{
		if (triggers.containsKey(name))
			throw new Refusal(TRIGGER_NAME_EXISTS);
		Matcher m = Pattern.compile("Timer:([1-9]\\d{0,8})|IOValue:\\d{1,9}:\\d{1,9}").matcher(type);
		if (!m.matches())
			throw new Refusal(BAD_TRIGGER);
		triggers.put(name, type);
		if (m.group(1) == null)
			return;
		int period = Integer.parseInt(m.group(1));
		Thread t = new Thread(() -> {
			try
			{
				while (true)
				{
					Thread.sleep(period);
					synchronized (r)
					{
						// Ends once the trigger is removed, or removed and created again (another type string)
						if (triggers.get(name) != type)
							return;
						for (Channel ch : channels.values())
							if (ch.triggers.contains(name) && !ch.sources.isEmpty())
								ch.push(r);
					}
				}
			}
			catch (InterruptedException e)
			{
				// stopped
			}
		}, "ReaderStandIn trigger " + name);
		t.setDaemon(true);
		t.start();
	}

	/** A notification channel: its host and port, its notify triggers and sources, its link while up. */
	public static class Channel
	{
		final String host;
		final int port;
		public final Set<String> triggers = new LinkedHashSet<>();
		public final Set<String> sources = new LinkedHashSet<>();
		Socket link;

		Channel(String host, int port)
		{
			this.host = host;
			this.port = port;
		}

		/** From "TCP://host:port"; any other address is refused. */
		static Channel of(String address)
		{
			Matcher m = Pattern.compile("TCP://(.+):(\\d{1,5})").matcher(address);
			if (!m.matches() || Integer.parseInt(m.group(2)) > 0xFFFF)
				throw new Refusal(BAD_ADDRESS);
			return new Channel(m.group(1), Integer.parseInt(m.group(2)));
		}

		/**
		 * A report with id 0: for each tag a source of the channel sees, time stamp, ID length, ID,
		 * source and event type (0); then the status.
		 */
		void push(ReaderStandIn r)
		{
			Reply report = new Reply();
			long now = System.currentTimeMillis();
			for (String source : sources)
				for (Tag t : r.tags)
					if (InventoryCommands.seenBy(t, r.readPoints(source)) != null)
						report.addDate(AVP_TIMESTAMP, now).addShort(AVP_TAGIDLENGTH, t.epc().length).addBytes(AVP_TAGID, t.epc())
								.addString(AVP_SOURCE_NAME, source).addInt(AVP_EVENTTYPE, 0);
			send(report.toPacket((short) 0, REPORTBUFFER));
		}

		/** Ends the stream: a report holding the kill AVP (type 0) alone, then the link closes. */
		void kill()
		{
			byte[] command = Reply.avp(AVP_COMMAND, new byte[] { 0, REPORTBUFFER });
			byte[] kill = Reply.avp((short) 0, new byte[2]);
			int length = HEADER_SIZE + command.length + kill.length;
			if (link != null)
				send(ByteBuffer.allocate(length).putShort((short) 1).putShort((short) 0).putInt(VENDOR_ID).putShort((short) length)
						.put(command).put(kill).array());
			close();
		}

		private void send(byte[] packet)
		{
			try
			{
				if (link == null)
				{
					Socket s = new Socket();
					link = s;
					s.connect(new InetSocketAddress(host, port), 1000);
				}
				link.getOutputStream().write(packet);
			}
			catch (IOException e)
			{
				close();
			}
		}

		private void close()
		{
			try
			{
				if (link != null)
					link.close();
			}
			catch (IOException e)
			{
				// already closed
			}
			link = null;
		}
	}
}
