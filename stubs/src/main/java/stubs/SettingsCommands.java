package stubs;

import static stubs.ReaderStandIn.*;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in for the UHF RFID reader device: the reader's identity, settings and
 * administration commands. It keeps the settings, answers each get from what was set, and refuses
 * a power out of range, an unknown read point, a login with a wrong password and a malformed date.
 */
public class SettingsCommands
{
	static final short CHARGE_COMMAND = 0x12;
	static final short SETPOWER_COMMAND = 0x64;
	static final short SETMODULATION_COMMAND = 0x72;
	static final short SETPROTOCOL_COMMAND = 0x74;
	static final short CHECKREADPOINTSTATE_COMMAND = 0x76;
	static final short GETPROTOCOL_COMMAND = 0x79;
	static final short SETNETWORK_COMMAND = 0x7A;
	static final short GETFWRELEASE_COMMAND = 0x7C;
	static final short RFONOFF_COMMAND = 0x80;
	static final short SETRS232_COMMAND = 0x83;
	static final short SETDATETIME_COMMAND = 0x84;
	static final short SETIODIRECTION_COMMAND = 0x88;
	static final short GETIODIRECTION_COMMAND = 0x89;
	static final short FIRMWAREUPGRADE_COMMAND = 0x93;
	static final short SETLBTMODE_COMMAND = 0x9F;
	static final short GETLBTMODE_COMMAND = 0xA0;
	static final short SETRFREGULATION_COMMAND = 0xA1;
	static final short GETRFREGULATION_COMMAND = 0xA2;
	static final short SETCHANNEL_COMMAND = 0xA3;
	static final short GETCHANNEL_COMMAND = 0xA4;
	static final short SETADMINPWD_COMMAND = 0xAC;
	static final short LOGIN_COMMAND = 0xAD;
	static final short LOGOUT_COMMAND = 0xAE;
	static final short MATCHRFIMPEDANCE_COMMAND = 0xB4;
	static final short PRINTSCREEN_COMMAND = 0xB5;
	static final short SETREADPOINTPOWER_COMMAND = 0xBD;
	static final short GETREADPOINTPOWER_COMMAND = 0xBE;
	static final short GETNETWORK_COMMAND = 0xC1;

	static final short AVP_MODULATION = 81;
	static final short AVP_GETPOWER = 82;
	static final short AVP_IMPEDANCE = 83;
	static final short AVP_PROTOCOL_NAME = 84;
	static final short AVP_READPOINT_STATUS = 86;
	static final short AVP_BOOLEAN = 87;
	static final short AVP_IPADDRESS = 88;
	static final short AVP_IPNETMASK = 89;
	static final short AVP_IPGATEWAY = 90;
	static final short AVP_RFONOFF = 95;
	/** Baud rate; data bits, stop bits, parity and flow control follow in 97 to 100. */
	static final short AVP_BAUDRATE = 96;
	static final short AVP_DATETIME = 101;
	static final short AVP_OPTION = 102;
	static final short AVP_IOREGISTER = 105;
	static final short AVP_CONFIGPARAMETER = 106;
	static final short AVP_CONFIGVALUE = 107;
	static final short AVP_UPGRADEARG = 112;
	static final short AVP_RFREGULATION = 119;
	static final short AVP_RFCHANNEL = 120;
	static final short AVP_TERMINALTYPE = 127;
	static final short AVP_SETPOWER = 150;

	static final short INVALID_TIME = 119;
	static final short BAD_READPOINT = 123;
	static final short POWER_OUT_OF_RANGE = 183;

	static final int MAX_POWER = 2000;
	static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** The reader's read points with their power in mW. */
	public final Map<String, Integer> power = new LinkedHashMap<>();
	/** The status code of each read point: 0 good, 1 poor, 2 bad. */
	public final Map<String, Integer> readPointStatus = new LinkedHashMap<>();
	public int protocol = 3, ioDirection, adminPassword;
	/** Bit rate code, RF regulation, RF channel, the LBT/FHSS mode (one setting), RF on (1) or off (0). */
	public short bitRate = 1, regulation, channel, fhss, rf = 1;
	public String ipAddress = "127.0.0.1", netMask = "255.0.0.0", gateway = "127.0.0.1";
	public boolean loggedIn;
	/** The date and time set (UTC), null until set. */
	public LocalDateTime dateTime;
	/** Baud rate, data bits, stop bits, parity and flow control of the reader's serial port. */
	public int[] rs232 = { 115200, 8, 1, 0, 0 };
	/** The text shown and its terminal type; the firmware upgrade asked for, "server:file". */
	public String screen = "", upgrade;
	public short terminalType, chargeType, charge;

	SettingsCommands()
	{
		for (int i = 0; i < 4; i++)
		{
			power.put("Ant" + i, 1000);
			readPointStatus.put("Ant" + i, 0);
		}
	}

	/** The read point a request names; an unknown one is refused. */
	String readPoint(Request req)
	{
		String point = req.getString(AVP_READPOINT_NAME);
		if (!power.containsKey(point))
			throw new Refusal(BAD_READPOINT);
		return point;
	}

	static int power(Request req)
	{
		int p = req.getInt(AVP_SETPOWER);
		if (p <= 0 || p > MAX_POWER)
			throw new Refusal(POWER_OUT_OF_RANGE);
		return p;
	}

	static void install(ReaderStandIn r)
	{
		SettingsCommands s = r.settings;
		// An optional level picks the firmware part
		r.register(GETFWRELEASE_COMMAND, (req, reply) -> {
			int level = req.has(AVP_UINT16) ? req.getShort(AVP_UINT16) : 0;
			if (level < 0 || level >= r.firmware.length)
				throw new Refusal(BAD_VALUE);
			reply.addString(AVP_GETFWRELEASE, r.firmware[level]);
		});
		// The reader's power is the power of all its read points
		r.register(SETPOWER_COMMAND, (req, reply) -> {
			int p = power(req);
			s.power.replaceAll((point, old) -> p);
		});
		r.register(SETREADPOINTPOWER_COMMAND, (req, reply) -> s.power.put(s.readPoint(req), power(req)));
		r.register(GETREADPOINTPOWER_COMMAND, (req, reply) -> reply.addInt(AVP_GETPOWER, s.power.get(s.readPoint(req))));
		r.register(CHECKREADPOINTSTATE_COMMAND, (req, reply) -> reply.addInt(AVP_READPOINT_STATUS, s.readPointStatus.get(s.readPoint(req))));
		// The correction found is the matching parameter's value
		r.register(MATCHRFIMPEDANCE_COMMAND, (req, reply) -> {
			s.readPoint(req);
			req.getInt(AVP_CONFIGPARAMETER);
			reply.addBytes(AVP_IMPEDANCE, ByteBuffer.allocate(4).putFloat(req.getInt(AVP_CONFIGVALUE)).array());
		});
		r.register(SETPROTOCOL_COMMAND, (req, reply) -> s.protocol = req.getInt(AVP_PROTOCOL_NAME));
		r.register(GETPROTOCOL_COMMAND, (req, reply) -> reply.addInt(AVP_PROTOCOL_NAME, s.protocol));
		r.register(SETMODULATION_COMMAND, (req, reply) -> s.bitRate = req.getShort(AVP_MODULATION));
		r.register(SETRFREGULATION_COMMAND, (req, reply) -> s.regulation = req.getShort(AVP_RFREGULATION));
		r.register(GETRFREGULATION_COMMAND, (req, reply) -> reply.addShort(AVP_RFREGULATION, s.regulation));
		r.register(SETCHANNEL_COMMAND, (req, reply) -> s.channel = req.getShort(AVP_RFCHANNEL));
		r.register(GETCHANNEL_COMMAND, (req, reply) -> reply.addShort(AVP_RFCHANNEL, s.channel));
		r.register(SETLBTMODE_COMMAND, (req, reply) -> s.fhss = req.getShort(AVP_BOOLEAN));
		r.register(GETLBTMODE_COMMAND, (req, reply) -> reply.addShort(AVP_BOOLEAN, s.fhss));
		r.register(RFONOFF_COMMAND, (req, reply) -> s.rf = req.getShort(AVP_RFONOFF));
		r.register(SETNETWORK_COMMAND, (req, reply) -> {
			String ip = req.getString(AVP_IPADDRESS), mask = req.getString(AVP_IPNETMASK);
			s.gateway = req.getString(AVP_IPGATEWAY);
			s.ipAddress = ip;
			s.netMask = mask;
		});
		r.register(GETNETWORK_COMMAND, (req, reply) -> reply.addString(AVP_IPADDRESS, s.ipAddress).addString(AVP_IPNETMASK, s.netMask)
				.addString(AVP_IPGATEWAY, s.gateway));
		r.register(SETADMINPWD_COMMAND, (req, reply) -> s.adminPassword = req.getInt(AVP_G2PWD));
		r.register(LOGIN_COMMAND, (req, reply) -> {
			if (req.getInt(AVP_G2PWD) != s.adminPassword)
				throw new Refusal(BAD_VALUE);
			s.loggedIn = true;
		});
		r.register(LOGOUT_COMMAND, (req, reply) -> s.loggedIn = false);
		r.register(SETDATETIME_COMMAND, (req, reply) -> {
			try
			{
				s.dateTime = LocalDateTime.parse(req.getString(AVP_DATETIME), DATE_FORMAT);
			}
			catch (DateTimeParseException e)
			{
				throw new Refusal(INVALID_TIME);
			}
		});
		r.register(SETRS232_COMMAND, (req, reply) -> {
			int[] port = new int[5];
			for (int i = 0; i < port.length; i++)
				port[i] = req.getInt((short) (AVP_BAUDRATE + i));
			s.rs232 = port;
		});
		r.register(SETIODIRECTION_COMMAND, (req, reply) -> s.ioDirection = req.getInt(AVP_IOREGISTER));
		r.register(GETIODIRECTION_COMMAND, (req, reply) -> reply.addInt(AVP_IOREGISTER, s.ioDirection));
		// The text comes with its length in bytes
		r.register(PRINTSCREEN_COMMAND, (req, reply) -> {
			byte[] text = req.getBytes(AVP_TAG_VALUE);
			if (text.length != req.getShort(AVP_LENGTH))
				throw new Refusal(BAD_VALUE);
			s.terminalType = req.getShort(AVP_TERMINALTYPE);
			s.screen = new String(text, StandardCharsets.ISO_8859_1);
		});
		r.register(FIRMWAREUPGRADE_COMMAND, (req, reply) -> s.upgrade = req.getString(AVP_UPGRADEARG));
	}

	/**
	 * Command 0x12 is also the raw inventory of a source: a request that carries a charge type
	 * (and no source) controls the charging of the device instead. Installed after the inventory.
	 */
	static void installCharge(ReaderStandIn r)
	{
		SettingsCommands s = r.settings;
		Handler inventory = r.handler(CHARGE_COMMAND);
		r.register(CHARGE_COMMAND, (req, reply) -> {
			if (!req.has(AVP_OPTION) || req.has(AVP_SOURCE_NAME))
			{
				inventory.handle(req, reply);
				return;
			}
			short on = req.getShort(AVP_BOOLEAN);
			s.chargeType = req.getShort(AVP_OPTION);
			s.charge = on;
		});
	}
}
