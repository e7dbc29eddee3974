package stubs;

/**
 * Part of the stand-in for the UHF RFID reader device: thrown by a handler to refuse a request.
 * The reply then carries the command AVP and this status code only.
 */
public class Refusal extends RuntimeException
{
	public final short status;

	public Refusal(short status)
	{
		super("status " + status);
		this.status = status;
	}
}
