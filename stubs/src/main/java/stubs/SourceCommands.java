package stubs;

import static stubs.ReaderStandIn.*;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Part of the stand-in for the UHF RFID reader device: a logical source's read points (add,
 * remove, check) and configuration (set, get). A name that is not one of the reader's read points
 * is a bad read point; a configuration parameter the reader does not name is an invalid parameter.
 */
class SourceCommands
{
	static final short ADDREADPOINT_COMMAND = 0x5F;
	static final short REMOVEREADPOINT_COMMAND = 0x60;
	static final short CHECKREADPOINTINSOURCE_COMMAND = 0x78;
	static final short SETSOURCECONFIG_COMMAND = 0x8A;
	static final short GETSOURCECONFIG_COMMAND = 0x8B;

	static final short AVP_BOOLEAN = 0x57;
	static final short AVP_CONFIGPARAMETER = 0x6A;
	static final short AVP_CONFIGVALUE = 0x6B;

	/** Read cycle, thresholds, Q, session, target, selected, DESB, dwell time, counts, Q limits, TID length, quiet time. */
	static final Set<Integer> PARAMETERS = Set.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 15, 16);

	static void install(ReaderStandIn r)
	{
		r.register(ADDREADPOINT_COMMAND, (req, reply) -> {
			List<String> points = r.readPoints(req.getString(AVP_SOURCE_NAME));
			String point = readPoint(req);
			if (!points.contains(point))
				points.add(point);
		});
		r.register(REMOVEREADPOINT_COMMAND, (req, reply) -> {
			if (!r.readPoints(req.getString(AVP_SOURCE_NAME)).remove(readPoint(req)))
				throw new Refusal(BAD_READPOINT);
		});
		r.register(CHECKREADPOINTINSOURCE_COMMAND, (req, reply) -> {
			List<String> points = r.readPoints(req.getString(AVP_SOURCE_NAME));
			reply.addShort(AVP_BOOLEAN, points.contains(readPoint(req)) ? 1 : 0);
		});
		r.register(SETSOURCECONFIG_COMMAND, (req, reply) -> {
			r.readPoints(req.getString(AVP_SOURCE_NAME));
			r.configurations.computeIfAbsent(req.getString(AVP_SOURCE_NAME), s -> new HashMap<>()).put(parameter(req), req.getInt(AVP_CONFIGVALUE));
		});
		r.register(GETSOURCECONFIG_COMMAND, (req, reply) -> {
			r.readPoints(req.getString(AVP_SOURCE_NAME));
			reply.addInt(AVP_CONFIGVALUE, r.configurations.getOrDefault(req.getString(AVP_SOURCE_NAME), new HashMap<>()).getOrDefault(parameter(req), 0));
		});
	}

	static String readPoint(Request req)
	{
		String point = req.getString(AVP_READPOINT_NAME);
		if (!READ_POINTS.contains(point))
			throw new Refusal(BAD_READPOINT);
		return point;
	}

	static int parameter(Request req)
	{
		int parameter = req.getInt(AVP_CONFIGPARAMETER);
		if (!PARAMETERS.contains(parameter))
			throw new Refusal(INVALID_PARAMETER);
		return parameter;
	}
}
