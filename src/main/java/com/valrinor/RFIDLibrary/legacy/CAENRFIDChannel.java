package com.valrinor.RFIDLibrary.legacy;

import com.valrinor.RFIDLibrary.CAENRFIDException;

/**
 * A notification channel allocated on the 2.2.1 reader by CreateChannel (the reader pushes to
 * TCP://host:port) and listed by GetAllocatedChannels. The reader keeps its address; this object
 * holds the name. Once RemoveChannel has removed it, GetName and the calls below throw.
 */
public final class CAENRFIDChannel{
	private CAENRFIDReader Reader;
	private String Name;
	private boolean Allocated=true;

	CAENRFIDChannel(CAENRFIDReader reader, String name, String host, int port)
	{
		Reader=reader;
		Name=name;
	}

	public String GetName()throws CAENRFIDException
	{
		if(!Allocated) throw new CAENRFIDException("@ Invalid Object");
		return Name;
	}

	void Deallocate()
	{
		Allocated=false;
	}

	public void AddNotifyTrigger(String Trigger)throws CAENRFIDException
	{
		Reader.AddNotifyTrigger(GetName(),Trigger);
	}

	public void RemoveNotifyTrigger(String Trigger)throws CAENRFIDException
	{
		Reader.RemoveNotifyTrigger(GetName(),Trigger);
	}

	public void AddSourceToChannel(String Source)throws CAENRFIDException
	{
		Reader.AddSourceToChannel(GetName(),Source);
	}

	public void RemoveSourceFromChannel(String Source)throws CAENRFIDException
	{
		Reader.RemoveSourceFromChannel(GetName(),Source);
	}

	/**
	 * Returns 1 if the source is in this channel, otherwise 0.
	 */
	public short CheckSourceInChannel(String Source)throws CAENRFIDException
	{
		return Reader.CheckSourceInChannel(GetName(),Source);
	}

	/**
	 * Returns 1 if the trigger is in this channel, otherwise 0.
	 */
	public short CheckTriggerInChannel(String Trigger)throws CAENRFIDException
	{
		return Reader.CheckTriggerInChannel(GetName(),Trigger);
	}
}
