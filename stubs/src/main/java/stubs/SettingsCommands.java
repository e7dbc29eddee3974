package stubs;

/**
 * Part of the stand-in for the UHF RFID reader device: the reader's identity and settings
 * commands.
 */
class SettingsCommands
{
	static final short GETFWRELEASE_COMMAND = 0x7C;

	static void install(ReaderStandIn r)
	{
		// An optional level picks the firmware part
		r.register(GETFWRELEASE_COMMAND, (req, reply) -> {
			int level = req.has(ReaderStandIn.AVP_UINT16) ? req.getShort(ReaderStandIn.AVP_UINT16) : 0;
			if (level < 0 || level >= r.firmware.length)
				throw new Refusal(ReaderStandIn.BAD_VALUE);
			reply.addString(ReaderStandIn.AVP_GETFWRELEASE, r.firmware[level]);
		});
	}
}
