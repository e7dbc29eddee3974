package com.valrinor.RFIDLibrary.legacy;

import com.valrinor.RFIDLibrary.CAENRFIDException;

/**
 * A trigger allocated on the 2.2.1 reader by CreateTrigger (cyclic, or on an I/O line) and listed
 * by GetAllocatedTriggers. The reader keeps its timer and line; this object holds the name. Once
 * RemoveTrigger has removed it, GetName and the checks throw.
 */
public final class CAENRFIDTrigger{
	private CAENRFIDReader Reader;
	private String Name;
	private boolean Allocated=true;

	CAENRFIDTrigger(CAENRFIDReader reader, String name, int timer)
	{
		Reader=reader;
		Name=name;
	}

	CAENRFIDTrigger(CAENRFIDReader reader, String name, int IOLine, int timer)
	{
		this(reader,name,timer);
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

	/**
	 * Returns 1 if the source is in this trigger, otherwise 0.
	 */
	public short CheckSourceInTrigger(String Source)throws CAENRFIDException
	{
		return Reader.CheckSourceInTrigger(GetName(),Source);
	}

	/**
	 * Returns 1 if the channel is in this trigger, otherwise 0.
	 */
	public short CheckChannelInTrigger(String Channel)throws CAENRFIDException
	{
		return Reader.CheckChannelInTrigger(GetName(),Channel);
	}
}
