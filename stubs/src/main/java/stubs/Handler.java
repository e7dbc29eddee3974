package stubs;

/**
 * Part of the stand-in for the UHF RFID reader device: answers one command. It adds the data AVPs
 * to the reply, or throws a Refusal with the status code.
 */
public interface Handler
{
	void handle(Request req, Reply reply);
}
