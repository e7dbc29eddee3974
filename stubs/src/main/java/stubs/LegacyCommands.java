package stubs;

import static stubs.ReaderStandIn.*;

/**
 * Part of the stand-in for the UHF RFID reader device: the commands that only the 2.2.1 reader
 * (package com.valrinor.RFIDLibrary.legacy) sends, its other commands being the ones the 5.0.0
 * reader sends too. It keeps the reader info, the digital I/O register, the event mode and the
 * DESB flag, answers the gets of power and bit rate from the settings, and refuses an event mode
 * other than 0 to 2 and a DESB flag other than 0 and 1.
 */
public class LegacyCommands
{
	static final short GETPOWER_COMMAND = 0x73;
	static final short DE_SBCTRL_COMMAND = 0x7B;
	static final short GETEXBIT_COMMAND = 0x7D;
	static final short GETMODULATION_COMMAND = 0x81;
	static final short GETIO_COMMAND = 0x86;
	static final short SETIO_COMMAND = 0x87;
	static final short SETEVENTMODE_COMMAND = 0x91;
	static final short GETEVENTMODE_COMMAND = 0x92;
	static final short GETREADERINFO_COMMAND = 0x9E;

	static final short AVP_EXBIT_STATUS = 93;
	static final short AVP_EVENTMODE = 110;
	static final short AVP_READERINFO = 118;

	/** The reader info is the model and the serial number, separated by a space. */
	public String model = "Stand-in", serialNumber = "0001";
	/** The digital I/O register. */
	public int io;
	/** Event mode: 0 read cycle, 1 time, 2 no event; DESB: 1 enabled, 0 disabled. */
	public short eventMode, desb;

	static void install(ReaderStandIn r)
	{
		LegacyCommands l = r.legacy;
		r.register(GETREADERINFO_COMMAND, (req, reply) -> reply.addString(AVP_READERINFO, l.model + " " + l.serialNumber));
		// SetPower gives all read points one power: the reader's is the first one's
		r.register(GETPOWER_COMMAND, (req, reply) -> reply.addInt(SettingsCommands.AVP_GETPOWER, r.settings.power.get(READ_POINTS.get(0))));
		r.register(GETMODULATION_COMMAND, (req, reply) -> reply.addShort(SettingsCommands.AVP_MODULATION, r.settings.bitRate));
		r.register(SETIO_COMMAND, (req, reply) -> l.io = req.getInt(SettingsCommands.AVP_IOREGISTER));
		r.register(GETIO_COMMAND, (req, reply) -> reply.addInt(SettingsCommands.AVP_IOREGISTER, l.io));
		r.register(SETEVENTMODE_COMMAND, (req, reply) -> l.eventMode = code(req, AVP_EVENTMODE, 2));
		r.register(GETEVENTMODE_COMMAND, (req, reply) -> reply.addShort(AVP_EVENTMODE, l.eventMode));
		r.register(DE_SBCTRL_COMMAND, (req, reply) -> l.desb = code(req, AVP_EXBIT_STATUS, 1));
		r.register(GETEXBIT_COMMAND, (req, reply) -> reply.addShort(AVP_EXBIT_STATUS, l.desb));
	}

	/** A short from 0 to max; any other value is refused. */
	static short code(Request req, short type, int max)
	{
		short value = req.getShort(type);
		if (value < 0 || value > max)
			throw new Refusal(BAD_VALUE);
		return value;
	}
}
