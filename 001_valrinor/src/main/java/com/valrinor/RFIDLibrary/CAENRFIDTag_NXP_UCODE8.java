package com.valrinor.RFIDLibrary;

/**
 * 
 * This class contains extra NXP UCode8 proprietary informations
 * 
 *
 */
public class CAENRFIDTag_NXP_UCODE8 extends CAENRFIDTag
{
	/**
	 * Expected brand ID size in bytes; the constructor does not check brand_id against it.
	 */
	public static int BRAND_ID_LENGTH = 2; //bytes
	
	private byte[]	_brand_ID;
	
	public CAENRFIDTag_NXP_UCODE8(byte[] tag_id, short length, byte[] brand_id, CAENRFIDLogicalSource source, String read_point) throws CAENRFIDException
	{
		super(tag_id, length, source, read_point);
		// Cloned so the caller's array cannot change it later; a null brand_id throws
		// NullPointerException.
		_brand_ID = (byte[])brand_id.clone();
	}	
	
	/**
	 * Retrieve the brand id
	 * @return brand id
	 * 
	 * @see #BRAND_ID_LENGTH
	 */
	public byte[] GetBrandIdentifier()
	{
		return _brand_ID;
	}
}
