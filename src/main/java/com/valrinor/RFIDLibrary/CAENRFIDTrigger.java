package com.valrinor.RFIDLibrary;

/**
 * A trigger allocated on the reader by CreateTrigger (cyclic, or on an I/O line) and listed by
 * GetAllocatedTriggers. The reader keeps its timer and line; this object holds the name. Once
 * RemoveTrigger has removed it, GetName and the checks throw.
 */
public final class CAENRFIDTrigger {

	private final CAENRFIDReader Reader;
	private final String Name;
	private boolean Allocated = true;

	CAENRFIDTrigger(CAENRFIDReader Reader, String Name) {
		this.Reader = Reader;
		this.Name = Name;
	}

	public String GetName() throws CAENRFIDException {
		if (!Allocated) throw new CAENRFIDException("@ Invalid Object");
		return Name;
	}

	void Deallocate() {
		Allocated = false;
	}

	/**
	 * Returns 1 if the source reads on this trigger, otherwise 0.
	 */
	public short CheckSourceInTrigger(String Source) throws CAENRFIDException {
		return Reader.CheckSourceInTrigger(GetName(), Source);
	}

	/**
	 * Returns 1 if the channel notifies on this trigger, otherwise 0.
	 */
	public short CheckChannelInTrigger(String Channel) throws CAENRFIDException {
		return Reader.CheckChannelInTrigger(GetName(), Channel);
	}
}
