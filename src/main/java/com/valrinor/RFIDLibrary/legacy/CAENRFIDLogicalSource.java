/*
 * Holds one logical source of the 2.2.1 reader as a reader plus a name, and keeps no other state.
 * Every call, inventories, tag reads and writes, locks, kills, ID programming, read point and
 * trigger membership, configuration, passes the arguments through untouched with the name added
 * first, so all checking and results come from the reader. Nothing here tracks removal, so calls
 * go to the reader whatever the source's state there.
 */
package com.valrinor.RFIDLibrary.legacy;

import com.valrinor.RFIDLibrary.CAENRFIDException;

/**
 * A logical source of the 2.2.1 reader: a named group of read points on which inventories and tag
 * operations run. Each method calls the reader's method of the same name with this source's name.
 */
public final class CAENRFIDLogicalSource{
	/**
	 * Both fields are set once by the constructor and never changed, so each object stays bound to
	 * one reader and one name.
	 */
	private CAENRFIDReader Reader;
	private String Name;

	/**
	 * Package-private, so only code in this package, such as the reader listing its sources, can
	 * create one.
	 */
	CAENRFIDLogicalSource(CAENRFIDReader reader, String name)
	{
		Reader=reader;
		Name=name;
	}

	/**
	 * Returns the source's name, such as "Source_0".
	 */
	public String GetName()
	{
		// No allocation flag is kept, so this never throws.
		return Name;
	}

	public CAENRFIDTag[] Inventory()throws CAENRFIDException
	{
		return Reader.Inventory(Name);
	}

	public CAENRFIDTag[] InventoryTag()throws CAENRFIDException
	{
		return Reader.InventoryTag(Name);
	}

	/**
	 * The address and byte count go to the reader unchanged; no range check is made here.
	 */
	public byte[] ReadTagData(CAENRFIDTag tag, short address, short nbyte)throws CAENRFIDException
	{
		return Reader.ReadTagData(Name,tag,address,nbyte);
	}

	public void WriteTagData(CAENRFIDTag tag, short address, short nbyte, byte[] twrite)throws CAENRFIDException
	{
		Reader.WriteTagData(Name,tag,address,nbyte,twrite);
	}

	public void LockTag_EPC_C1G1(CAENRFIDTag tag, short address)throws CAENRFIDException
	{
		Reader.LockTag_EPC_C1G1(Name,tag,address);
	}

	/**
	 * The mask is passed along with the address and count as given; any meaning or check of it is
	 * the reader's.
	 */
	public void BlockWriteTagData(CAENRFIDTag tag, short address, short mask, short nbyte, byte[] twrite)throws CAENRFIDException
	{
		Reader.BlockWriteTagData(Name,tag,address,mask,nbyte,twrite);
	}

	public void ProgramID_EPC_C1G1(CAENRFIDTag tag, short passwd, boolean lock)throws CAENRFIDException
	{
		Reader.ProgramID_EPC_C1G1(Name,tag,passwd,lock);
	}

	public void ProgramID_EPC119(CAENRFIDTag tag, byte[] newID)throws CAENRFIDException
	{
		Reader.ProgramID_EPC119(Name,tag,newID);
	}

	public void KillTag_EPC_C1G1(CAENRFIDTag tag, short passwd)throws CAENRFIDException
	{
		Reader.KillTag_EPC_C1G1(Name,tag,passwd);
	}

	public void AddReadPoint(String Antenna)throws CAENRFIDException
	{
		Reader.AddReadPoint(Name,Antenna);
	}

	public void RemoveReadPoint(String Antenna)throws CAENRFIDException
	{
		Reader.RemoveReadPoint(Name,Antenna);
	}

	/**
	 * Returns the reader's flag: 1 when the read point is in this source, otherwise 0.
	 */
	public short GetReadPointInSource(String Antenna)throws CAENRFIDException
	{
		return Reader.GetReadPointInSource(Name,Antenna);
	}

	/**
	 * ParType is 0 for the read cycle, 1 for the observed threshold, 2 for the lost threshold.
	 */
	public void SetSourceConfiguration(int ParType, int ParValue)throws CAENRFIDException
	{
		// ParType is not checked here, so a value outside 0 to 2 reaches the reader as given.
		Reader.SetSourceConfiguration(Name,ParType,ParValue);
	}

	public int GetSourceConfiguration(int ParType)throws CAENRFIDException
	{
		return Reader.GetSourceConfiguration(Name,ParType);
	}

	public void AddReadTrigger(String Trigger)throws CAENRFIDException
	{
		Reader.AddReadTrigger(Name,Trigger);
	}

	public void RemoveReadTrigger(String Trigger)throws CAENRFIDException
	{
		Reader.RemoveReadTrigger(Name,Trigger);
	}

	/**
	 * The memory bank is sent as a raw short code.
	 */
	public byte[] ReadTagData_EPC_C1G2(CAENRFIDTag tag, short membank, short address, short nbyte)throws CAENRFIDException
	{
		return Reader.ReadTagData_EPC_C1G2(Name,tag,membank,address,nbyte);
	}

	public void WriteTagData_EPC_C1G2(CAENRFIDTag tag, short membank, short address, short nbyte, byte[] twrite)throws CAENRFIDException
	{
		Reader.WriteTagData_EPC_C1G2(Name,tag,membank,address,nbyte,twrite);
	}

	public void LockTag_EPC_C1G2(CAENRFIDTag tag, int payload)throws CAENRFIDException
	{
		Reader.LockTag_EPC_C1G2(Name,tag,payload);
	}

	public void KillTag_EPC_C1G2(CAENRFIDTag tag, int password)throws CAENRFIDException
	{
		Reader.KillTag_EPC_C1G2(Name,tag,password);
	}

	public void ProgramID_EPC_C1G2(CAENRFIDTag tag, short nsi)throws CAENRFIDException
	{
		Reader.ProgramID_EPC_C1G2(Name,tag,nsi);
	}

	public boolean Query_EPC_C1G2()throws CAENRFIDException
	{
		// The boolean result comes straight from the reader.
		return Reader.Query_EPC_C1G2(Name);
	}
}
