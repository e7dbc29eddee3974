package com.valrinor.RFIDLibrary;

/**
 * A notification channel allocated on the reader by CreateChannel (the reader pushes the tags of
 * its sources to TCP://host:port, where a CAENRFIDReceiver listens) and listed by
 * GetAllocatedChannels. The reader keeps its address; this object holds the name. Once
 * RemoveChannel has removed it, GetName and the calls below throw.
 */
public final class CAENRFIDChannel {

	private final CAENRFIDReader Reader;
	private final String Name;
	private boolean Allocated = true;

	CAENRFIDChannel(CAENRFIDReader Reader, String Name) {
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

	public void AddNotifyTrigger(String Trigger) throws CAENRFIDException {
		Reader.AddNotifyTrigger(GetName(), Trigger);
	}

	public void RemoveNotifyTrigger(String Trigger) throws CAENRFIDException {
		Reader.RemoveNotifyTrigger(GetName(), Trigger);
	}

	public void AddSourceToChannel(String Source) throws CAENRFIDException {
		Reader.AddSourceToChannel(GetName(), Source);
	}

	public void RemoveSourceFromChannel(String Source) throws CAENRFIDException {
		Reader.RemoveSourceFromChannel(GetName(), Source);
	}

	/**
	 * Returns 1 if the source is in this channel, otherwise 0.
	 */
	public short CheckSourceInChannel(String Source) throws CAENRFIDException {
		return Reader.CheckSourceInChannel(GetName(), Source);
	}

	/**
	 * Returns 1 if the trigger is in this channel, otherwise 0.
	 */
	public short CheckTriggerInChannel(String Trigger) throws CAENRFIDException {
		return Reader.CheckTriggerInChannel(GetName(), Trigger);
	}

	/**
	 * Returns the status the reader gives for this channel.
	 */
	public short GetChannelStatus() throws CAENRFIDException {
		return Reader.GetChannelStatus(GetName());
	}
}
