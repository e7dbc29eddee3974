package com.valrinor.RFIDLibrary;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each vendor method fills a parameter byte array and passes it to CCMD_EPC_C1G2 or
 * CustomCMD_EPC_C1G2. Most come as a plain overload and a SecurePassword overload that build the
 * same bytes and differ only in forwarding the password.
 */
public final class CAENRFIDReader {

	/**
	 * Tag READ PROTECT function
	 * @param tag	The Tag Type of the TagList class, it contains the UII of the tag
	 */
	protected void NXP_ReadProtect(String Source, CAENRFIDTag Tag) throws CAENRFIDException {

		// A command with no parameters: data stays null and cmdlen stays 0, while one return byte
		// is still requested.
		byte[] data = null; 							//No input data	
		short cmd = 0xD;								//ReadProtect command
		short cmdlen = 0;
		short retpktlen = 1;							//One byte of return payload
		
		try {
			CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen);		
			
		} catch(CAENRFIDException e) {

			// Rewrapping keeps only e.toString() as the new message, so the original stack trace
			// and cause are not attached. Exceptions other than CAENRFIDException pass through
			// unchanged.
			throw new CAENRFIDException(e.toString());
		}
	}

	/**
	 * Tag READ PROTECT function with secure communication
	 * @param tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 */
	protected void NXP_ReadProtect(String Source, CAENRFIDTag Tag, int SecurePassword) throws CAENRFIDException {

		// Same frame as the plain overload; only SecurePassword is added to the call.
		byte[] data = null; 							//No input data	
		short cmd = 0xD;								//ReadProtect command
		short cmdlen = 0;
		short retpktlen = 1;							//One byte of return payload
		
		try {
			CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen, SecurePassword);		
			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}
	
	/**
	 * Reset tag READ PROTECT function
	 * @param tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @param Password 32-bit tag access password
	 */
	protected void NXP_ResetReadProtect(String Source, CAENRFIDTag Tag, int Password) throws CAENRFIDException {

		byte[] data = new byte[4]; 					//Shall contain the password
													 	
		short cmd = 0xE;				
		short cmdlen = 4;
		short retpktlen = 1;
				
		
		for(int i = 0; i < 4; i++)
        {
            // Shift 24, 16, 8, 0 for i = 0..3, so Password 0x12345678 becomes 0x12, 0x34, 0x56,
            // 0x78.
            data[i] = (byte) (Password >> (8 * (3 - i)));	//Most significant byte first
        }
		
		try {
			CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen);		
			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}

	/**
	 * Reset tag READ PROTECT function
	 * @param tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @param Password 32-bit tag access password
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 */
	protected void NXP_ResetReadProtect(String Source, CAENRFIDTag Tag, int Password, int SecurePassword) throws CAENRFIDException {

		byte[] data = new byte[4]; 					//Shall contain the password
													 	
		short cmd = 0xE;				
		short cmdlen = 4;
		short retpktlen = 1;
				
		
		for(int i = 0; i < 4; i++)
        {
            // Same most-significant-first order as the plain overload: 0x12345678 becomes 0x12,
            // 0x34, 0x56, 0x78.
            data[i] = (byte) (Password >> (8 * (3 - i)));	//Most significant byte first
        }
		
		try {
			CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen, SecurePassword);		
			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}


	/**
	 * Change EAS (Electronic Article Surveillance)
	 * @param tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @param EAS EAS (Electronic Article Surveillance): 
	 *  FALSE if the tag is not set asserted, 
	 *  TRUE if the tag is set asserted 
	 */
	protected void NXP_ChangeEAS(String Source, CAENRFIDTag Tag, boolean EAS) throws CAENRFIDException {

		short cmd = 0xF;							//ChangeEAS command
		byte data[] = new byte[1];					//Holds command's parameters (EAS)
		short cmdlen = 1;
		short retpktlen = 1;

		// The boolean is sent as a single byte, 1 for asserted and 0 for not asserted.
		if(EAS)
			data[0] = 1;			//EAS on

		else
			data[0] = 0;			//EAS off
		
		try {
			CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen);
			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}

	/**
	 * Change EAS (Electronic Article Surveillance)
	 * @param tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @param EAS EAS (Electronic Article Surveillance): 
	 *  FALSE if the tag is not set asserted, 
	 *  TRUE if the tag is set asserted 
	 *  @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 */
	protected void NXP_ChangeEAS(String Source, CAENRFIDTag Tag, boolean EAS, int SecurePassword) throws CAENRFIDException {

		short cmd = 0xF;							//ChangeEAS command
		byte data[] = new byte[2];					//Holds command's parameters
		short cmdlen = 2;
		// Unlike the plain overload, this one sends two bytes, a zero byte followed by the EAS
		// flag, and asks for no return payload.
		short retpktlen = 0;

		if(EAS)
			data[1] = 1;			//Payload EAS on

		else
			data[1] = 0;			//EAS off
		
		// The leading byte is always zero; only data[1] carries the EAS state.
		data[0] = 0;
		
		try {
			CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen, SecurePassword);
			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}
	
	/**
	 * Check for an EAS Alarm 
	 * @param tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @return	8 Bytes EAS Alarm message retrieved from the tag
	*/
	protected byte[] NXP_EAS_Alarm(String Source, CAENRFIDTag Tag) throws CAENRFIDException {

		short cmd = 0x10;				//EAS_Alarm command
		byte ret[];			//To store the return data (EAS Alarm message)
		byte data[] = null;	//Holds command's parameters (null)
		short cmdlen = 0;
		short retpktlen = 8;	//8 bytes of return payload

		try {
			// retpktlen 8 requests the 8-byte alarm message, and the array is returned without a
			// length check.
			ret = CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen);
			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
		return ret;
	}

	/**
	 * Check for an EAS Alarm with secure communication 
	 * @param tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 * @return	8 Bytes EAS Alarm message retrieved from the tag
	*/
	protected byte[] NXP_EAS_Alarm(String Source, CAENRFIDTag Tag, int SecurePassword) throws CAENRFIDException {

		short cmd = 0x10;				//EAS_Alarm command
		byte ret[];			//To store the return data (EAS Alarm message)
		byte data[] = null;	//Holds command's parameters (null)
		short cmdlen = 0;
		short retpktlen = 8;	//8 bytes of return payload

		try {
			// Same request as the plain overload, with SecurePassword forwarded.
			ret = CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen, SecurePassword);
			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
		return ret;
	}

	/**
	 * Sends the NXP Calibrate command to the tag
	 * @param tag	The Tag Type of the TagList class, it contains the UII of the tag
	 */
	protected void NXP_Calibrate(String Source, CAENRFIDTag Tag) throws CAENRFIDException {

		byte data[] = null;	 //Holds command's parameters (null)
		short cmd = 0x11;
		short cmdlen = 0;
		short retpktlen = 1;
		
		try {
			CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen);
			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}

	/**
	 * Sends the NXP Calibrate command to the tag with Secure Communication
	 * @param tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 */
	protected void NXP_Calibrate(String Source, CAENRFIDTag Tag, int SecurePassword) throws CAENRFIDException {

		byte data[] = null;	 //Holds command's parameters (null)
		short cmd = 0x11;
		short cmdlen = 0;
		short retpktlen = 1;
		
		try {
			CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen, SecurePassword);
			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}
	
	/**
	 * Updates the NXP Config Word parameters of an Ucode8 tag
	 * @param tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @param ConfigWord Updated config word
	 */
	protected void NXP_ChangeConfig(String Source, CAENRFIDTag Tag, short ConfigWord) throws CAENRFIDException {

		byte cmd = 0x12;					//ChangeConfig command
		byte data[] = new byte[2];			//Holds command's parameters (config word)
		short cmdlen = 2;
		short retpktlen = 0;

		// The config word goes out low byte first, the reverse of the most-significant-first order
		// the other methods here use. ConfigWord 0x1234 gives data[0] = 0x34 and data[1] = 0x12.
		data[1] = (byte)(ConfigWord >> 8);
		data[0] = (byte)(ConfigWord);
		
		try {
			CCMD_EPC_C1G2( Source, Tag, cmd, cmdlen, data, retpktlen);
			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}
	
	/**
	 * Updates the NXP Config Word parameters of an Ucode8 tag
	 * @param tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @param ConfigWord Updated config word
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 */
	protected void NXP_ChangeConfig(String Source, CAENRFIDTag Tag, short ConfigWord, int SecurePassword) throws CAENRFIDException {

		byte cmd = 0x12;					//ChangeConfig command
		byte data[] = new byte[2];			//Holds command's parameters (config word)
		short cmdlen = 2;
		short retpktlen = 0;

		// Same low-byte-first order as the plain overload: ConfigWord 0x1234 gives data[0] = 0x34
		// and data[1] = 0x12. Keep the two overloads in step.
		data[1] = (byte)(ConfigWord >> 8);
		data[0] = (byte)(ConfigWord);
		
		try {
			CCMD_EPC_C1G2( Source, Tag, cmd, cmdlen, data, retpktlen, SecurePassword);
			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}
	
	/**
	 * Enables/disables the Brand Identifier 
	 * @param Enable	true: brand identifier enabled; false: brand identifier disabled.
	 */
	protected void NXP_EnableBrandIdentifier(String Source, boolean Enable) throws CAENRFIDException {
		
		// 42 is decimal, unlike the hexadecimal command codes used by the other NXP methods.
		byte subcmd = (byte)42;	//Enable brand identifier subcommand
		byte data[] = new byte[2];		//Holds command's parameters 
		short cmdlen = 2;
		short retpktlen = 0;
		// Both bytes start at zero, so the command disables the identifier unless Enable is true.
		data[0] = 0;					//Disable
		data[1] = 0;					//Not used		
		if(Enable)
			data[0] = 1;			//Enable		
		
		try {
			// This method takes no tag, so null is passed for Tag.
			CustomCMD_EPC_C1G2(Source, null, subcmd, cmdlen, data, retpktlen);
			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}

	/**
	 * This function is used to perform an inventory of the tags in the field of NXP Ucode8 tags that answer with brand identifier.
	 * @return		The nxp tag list (CAENRFIDTag_NXP_UCODE8[]) that contains (for each UCODE8 tag anwsering with brand identifier) the UII and the brand ID
	 * @exception	CAENRFIDException	Thrown if inventory fails
	 */
	protected CAENRFIDTag_NXP_UCODE8[] NXP_InventoryWithBrandIdentifier(String Source) throws CAENRFIDException {
        ArrayList<CAENRFIDTag_NXP_UCODE8> taglist = new ArrayList<CAENRFIDTag_NXP_UCODE8>();
        CAENRFIDTag rawtags[];
        CAENRFIDTag_NXP_UCODE8 nxp_ucode8_tags[] = null;
        try {
            rawtags = InventoryTag(Source);		

            if(rawtags != null){
                // Each read id is split into the UII followed by the brand id. For a read length L
                // and BRAND_ID_LENGTH B, bytes 0..L-B-1 are the UII and bytes L-B..L-1 are the
                // brand id; L = 14 with B = 2 gives 12 and 2 bytes. Every read length must be at
                // least B, or copyOfRange throws IllegalArgumentException, which the
                // CAENRFIDException handler below does not catch.
                for(int i = 0; i < rawtags.length; i++) {						
                    //The tag id length is the read id length minus the brand id length        	
                    byte[] tag_id = Arrays.copyOfRange(rawtags[i].GetId(),0,rawtags[i].GetLength()-CAENRFIDTag_NXP_UCODE8.BRAND_ID_LENGTH);
                    //The brand id is made of the last bytes of the read id
                    byte[] tag_brand_id = Arrays.copyOfRange(rawtags[i].GetId(), rawtags[i].GetLength()-CAENRFIDTag_NXP_UCODE8.BRAND_ID_LENGTH, rawtags[i].GetLength());
                    // The new tag keeps the raw tag's source and read point. Its length is the
                    // trimmed UII length, not the raw read length.
                    CAENRFIDTag_NXP_UCODE8 tag = new CAENRFIDTag_NXP_UCODE8(tag_id,(short)tag_id.length, tag_brand_id,rawtags[i].GetSource(),rawtags[i].GetReadPoint());
                    taglist.add(tag);			
                }
                // tag_num always equals rawtags.length, since every raw tag is added once.
                int tag_num = taglist.size();
                if(tag_num > 0){
                    nxp_ucode8_tags = new CAENRFIDTag_NXP_UCODE8[tag_num];
    
                    for( int i = 0; i < tag_num; i++){
                            // Reading element 0 and then removing it drains the list front to
                            // back, so the array keeps inventory order and taglist ends empty.
                            // Swapping these two lines would drop the first tag, and get(0) would
                            // fail on the empty list in the last pass.
                            nxp_ucode8_tags[i] = taglist.get(0);
                            taglist.remove(0);
                    }		
                }
            }
        } catch(CAENRFIDException e) {

            throw new CAENRFIDException(e.toString());
        }
        // Null, not an empty array, is returned when InventoryTag gives null or no tags, so
        // callers must test for null.
        return nxp_ucode8_tags;
	}
	
	/**
	 * This function is used to protect data on the EPC bank from being read. Password or secure communication APP layer is needed to access data
	 * @param tag	The Tag Type, it contains the UII of the tag
	 * @param Payload	Payload used to lock or unlock how the tag password or secure communication layer protects EPC from reading
	 */
	protected void Hitachi_ReadLock(String Source, CAENRFIDTag Tag, short Payload) throws CAENRFIDException {

		byte[] data = new byte[2]; 	//Data to be sent for this command
		short cmd = 0;
		short cmdlen = 2;
		// The payload is sent high byte first: Payload 0xABCD gives data[0] = 0xAB and data[1] =
		// 0xCD. The 0xFF00 mask drops the sign bits that widening a negative short brings in.
		data[0] = (byte)((Payload & 0xFF00) >> 8);
		data[1] = (byte)(Payload & 0x00FF);
		short retpktlen = 1;
		
		try {
			CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen);			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}
	
	/**
	 * This function is used to protect data on the EPC bank from being read. Password or secure communication APP layer is needed to access data
	 * @param tag	The Tag Type, it contains the UII of the tag
	 * @param Payload	Payload used to lock or unlock how the tag password or secure communication layer protects EPC from reading
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 */
	protected void Hitachi_ReadLock(String Source, CAENRFIDTag Tag, short Payload, int SecurePassword) throws CAENRFIDException {

		byte[] data = new byte[2]; 	//Data to be sent for this command
		short cmd = 0;
		short cmdlen = 2;
		// Same high-byte-first split as the plain overload.
		data[0] = (byte)((Payload & 0xFF00) >> 8);
		data[1] = (byte)(Payload & 0x00FF);
		short retpktlen = 1;
		
		try {
			CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen, SecurePassword);			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}

	// Proprietary Hitachi function
	// 1 OR MORE MEMORY WORDS ARE OVERWRITTEN WITH THE SPECIFIED MASK

	/**
	 * This function write data to EPC, TID or USER memory banks. Password or secure communication APP layer is needed to access data not in EPC bank
	 * @param tag		The Tag Type of the TagList class, it contains the UII of the tag
	 * @param MemBank	Target memory bank
	 * @param WordPtr	Address of first 16-bit word of tag memory that is to be written
	 * @param WordCount	Length of MaskDat array (words to be written)
	 * @param MaskData	16-bit words that shall be written into the tag memory starting at the address specified by the WordPtr parameter and continuing up to the number of words specified by the WordCount parameter
	 */
	protected void Hitachi_WriteMultipleWords(String Source, CAENRFIDTag Tag, short MemBank, short WordPtr, byte WordCount, byte MaskData[]) throws CAENRFIDException {

		short cmd = 1;
		short cmdlen = 4;
		// The frame is a 4-byte header plus WordCount bytes. WordCount is a signed byte, so it
		// runs up to 127; a negative value leaves the array shorter than the header, and the
		// allocation or the header writes then throw.
		byte data[] = new byte[cmdlen + WordCount];
		short retpktlen = 0;
		
		data[0]=(byte) MemBank;
		// The word pointer is sent high byte first: WordPtr 0x0102 gives data[1] = 0x01 and
		// data[2] = 0x02.
		data[1]=(byte) ((WordPtr & 0xFF00) >> 8);
		data[2]=(byte) (WordPtr & 0x00FF);
		data[3]= WordCount;
		
		// Exactly WordCount bytes of MaskData are copied, starting at data[4]. MaskData must hold
		// at least that many, or ArrayIndexOutOfBoundsException is thrown.
		for(int i = 0; i < WordCount; i++)
			data[i + 4] = MaskData[i];
		
		try {
			CCMD_EPC_C1G2( Source, Tag, cmd, cmdlen, data, retpktlen);			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}

	/**
	 * This function write data to EPC, TID or USER memory banks. Password or secure communication APP layer is needed to access data not in EPC bank
	 * @param tag		The Tag Type of the TagList class, it contains the UII of the tag
	 * @param MemBank	Target memory bank
	 * @param WordPtr	Address of first 16-bit word of tag memory that is to be written
	 * @param WordCount	Length of MaskData array (words to be written)
	 * @param MaskData	16-bit words that shall be written into the tag memory starting at the address specified by the WordPtr parameter and continuing up to the number of words specified by the WordCount parameter
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 */
	protected void Hitachi_WriteMultipleWords(String Source, CAENRFIDTag Tag, short MemBank, short WordPtr, byte WordCount, byte MaskData[], int SecurePassword) throws CAENRFIDException {

		short cmd = 1;
		short cmdlen = 4;
		byte data[] = new byte[cmdlen + WordCount];
		short retpktlen = 0;
		
		data[0]=(byte) MemBank;
		data[1]=(byte) ((WordPtr & 0xFF00) >> 8);
		data[2]=(byte) (WordPtr & 0x00FF);
		data[3]= WordCount;
		
		// Same copy as the plain overload: WordCount bytes of MaskData, starting at data[4].
		for(int i = 0; i < WordCount; i++)
			data[i + 4] = MaskData[i];
		
		try {
			CCMD_EPC_C1G2( Source, Tag, cmd, cmdlen, data, retpktlen, SecurePassword);			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
	}
	
	/**
	 * This function is used to perma-lock or un-perma-lock a block of user memory. Password or secure communication APP layer is needed to access the command
	 * @param tag			The Tag Type of the TagList class, it contains the UII of the tag
	 * @param BlockNum		Block number
	 * @param Password		32 bit access password
	 * @param PayLoad		Permanent block lock/unlock payload
	 */
	protected void Hitachi_BlockLock(String Source, CAENRFIDTag Tag, byte BlockNum, int Password, byte PayLoad) throws CAENRFIDException {

		short cmd = 2;
		short cmdlen = 6;
		byte[] data = new byte[cmdlen];
		short retpktlen = 0;
				
		data[0] = (byte) (BlockNum);
		// The password is sent most significant byte first. The right shift is arithmetic and
		// sign-extends, but the byte cast keeps only the low 8 bits, so Password 0x81020304 still
		// yields 0x81, 0x02, 0x03, 0x04.
		data[1] = (byte) ((Password & 0xFF000000) >> 24);
		data[2] = (byte) ((Password & 0x00FF0000) >> 16);
		data[3] = (byte) ((Password & 0x0000FF00) >> 8);
		data[4] = (byte) (Password & 0x000000FF);
		data[5] = PayLoad;
		try {
			CCMD_EPC_C1G2( Source, Tag, cmd, cmdlen, data, retpktlen);			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}		
	}

	/**
	 * This function is used to perma-lock or un-perma-lock a block of user memory. Password or secure communication APP layer is needed to access the command
	 * @param tag			The Tag Type of the TagList class, it contains the UII of the tag
	 * @param BlockNum		Block number
	 * @param Password		32 bit access password
	 * @param PayLoad		Permanent block lock/unlock payload
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 */
	protected void Hitachi_BlockLock(String Source, CAENRFIDTag Tag, byte BlockNum, int Password, byte PayLoad, int SecurePassword) throws CAENRFIDException {

		short cmd = 2;
		short cmdlen = 6;
		byte[] data = new byte[cmdlen];
		short retpktlen = 0;
				
		data[0] = (byte) (BlockNum);
		// Same byte order as the plain overload: BlockNum, four password bytes high to low, then
		// PayLoad, six bytes in all.
		data[1] = (byte) ((Password & 0xFF000000) >> 24);
		data[2] = (byte) ((Password & 0x00FF0000) >> 16);
		data[3] = (byte) ((Password & 0x0000FF00) >> 8);
		data[4] = (byte) (Password & 0x000000FF);
		data[5] = PayLoad;
		try {
			CCMD_EPC_C1G2( Source, Tag, cmd, cmdlen, data, retpktlen, SecurePassword);			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}
		
	}
	
	/**
	 * This function can be used to toggle page blocks between read permanent and read/write. Password or secure communication APP layer is needed to access the command
	 * @param tag			The Tag Type of the TagList class, it contains the UII of the tag
	 * @param BlockNum		Block number
	 * @param Password		32 bit access password
	 * @param PayLoad		Block read lock/unlock payload
	 */
	protected void Hitachi_BlockReadLock(String Source, CAENRFIDTag Tag, byte BlockNum, int Password, byte PayLoad) throws CAENRFIDException {

		short cmd = 3;
		short cmdlen = 6;
		byte[] data = new byte[cmdlen];
		short retpktlen = 1;
				
		// Frame layout is BlockNum, the password high byte first, then PayLoad, which matches
		// cmdlen 6.
		data[0] = (byte) (BlockNum);
		data[1] = (byte) ((Password & 0xFF000000) >> 24);
		data[2] = (byte) ((Password & 0x00FF0000) >> 16);
		data[3] = (byte) ((Password & 0x0000FF00) >> 8);
		data[4] = (byte) (Password & 0x000000FF);
		data[5] = PayLoad;
		try {
			CCMD_EPC_C1G2( Source, Tag, cmd, cmdlen, data, retpktlen);			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}		
	}

	/**
	 * This function can be used to toggle page blocks between read permanent and read/write. Password or secure communication APP layer is needed to access the command
	 * @param tag			The Tag Type of the TagList class, it contains the UII of the tag
	 * @param BlockNum		Block number
	 * @param Password		32 bit access password
	 * @param PayLoad		Block read lock/unlock payload
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 */
	protected void Hitachi_BlockReadLock(String Source, CAENRFIDTag Tag, byte BlockNum, int Password, byte PayLoad, int SecurePassword) throws CAENRFIDException {

		short cmd = 3;
		short cmdlen = 6;
		byte[] data = new byte[cmdlen];
		short retpktlen = 1;
				
		data[0] = (byte) (BlockNum);
		data[1] = (byte) ((Password & 0xFF000000) >> 24);
		data[2] = (byte) ((Password & 0x00FF0000) >> 16);
		data[3] = (byte) ((Password & 0x0000FF00) >> 8);
		data[4] = (byte) (Password & 0x000000FF);
		data[5] = PayLoad;
		try {
			CCMD_EPC_C1G2( Source, Tag, cmd, cmdlen, data, retpktlen, SecurePassword);			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}		
	}
	
	/**
	 * This function is used to get information about the tag such as user memory banks size, security options available or locked, number of keys stored
	 * @param Tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @return The system information bytes returned by the tag
	 */
	protected byte[] Hitachi_GetSystemInfo(String Source, CAENRFIDTag Tag) throws CAENRFIDException {

		short cmd = 4;
		byte data[] = null;
		byte ret[];
		// Two zero bytes are sent as parameters, and 16 bytes are requested back as the system
		// information.
		short cmdlen = 2;
		data = new byte[cmdlen];
		short retpktlen = 16;


		try {
			// The returned array is handed back as received; its length is not checked here.
			ret = CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen);
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}

		return ret;
	}

	/**
	 * This function is used to get information about the tag such as user memory banks size, security options available or locked, number of keys stored
	 * @param Tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 * @return The system information bytes returned by the tag
	 */
	protected byte[] Hitachi_GetSystemInfo(String Source, CAENRFIDTag Tag, int SecurePassword) throws CAENRFIDException {

		short cmd = 4;
		byte data[] = null;
		byte ret[];
		short cmdlen = 2;
		data = new byte[cmdlen];
		short retpktlen = 16;


		try {
			ret = CCMD_EPC_C1G2(Source, Tag, cmd, cmdlen, data, retpktlen, SecurePassword);
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}

		return ret;
	}

	// Proprietary Hitachi function
	// SET ANTENNA ATTENUATION
	
	/**
	 * This function is used to set the attenuate level of the tag and optionally lock it
	 * @param Tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @param level				(Parameter B0) Attenuate Level
	 * @param lock				(Parameter B1) Set Attenuate lock (false=unlock/true=lock)
	 */
	protected void Hitachi_SetAttenuate(String Source, CAENRFIDTag Tag, byte level, boolean lock) throws CAENRFIDException {

		short cmd = 5;
		short cmdlen = 2;
		byte[] data = new byte[cmdlen];
		short retpktlen = 0;

		data[0]=level;
		// The lock flag is sent as 1 or 0 in the second byte, after the level byte.
		if(lock)
			data[1]=1;
		else
			data[1]=0;
		try {
			CCMD_EPC_C1G2( Source, Tag, cmd, cmdlen, data, retpktlen);			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}		

	}

	/**
	 * This function is used to set the attenuate level of the tag and optionally lock it
	 * @param Tag	The Tag Type of the TagList class, it contains the UII of the tag
	 * @param level				(Parameter B0) Attenuate Level
	 * @param lock				(Parameter B1) Set Attenuate lock (false=unlock/true=lock)
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 */
	protected void Hitachi_SetAttenuate(String Source, CAENRFIDTag Tag, byte level, boolean lock, int SecurePassword) throws CAENRFIDException {

		short cmd = 5;
		short cmdlen = 2;
		byte[] data = new byte[cmdlen];
		short retpktlen = 0;

		data[0]=level;
		if(lock)
			data[1]=1;
		else
			data[1]=0;
		try {
			CCMD_EPC_C1G2( Source, Tag, cmd, cmdlen, data, retpktlen, SecurePassword);			
		} catch(CAENRFIDException e) {

			throw new CAENRFIDException(e.toString());
		}		

	}

	/**
	 * Can be used to send custom C1G2 commands to the reader/tag
	 * @param Source		The read point source
	 * @param Tag Target tag
	 * @param SubCmd		The command sub-code
	 * @param Length		Data length
	 * @param Data			Data to be sent for this command
	 * @param TRLength		Data length returned by tag
	 * @param SecurePassword Secure Password used for secure communication
	 * @return	bytes sent back by the tag
	 */
	protected byte[] CustomCMD_EPC_C1G2(String Source, CAENRFIDTag Tag, byte SubCmd, short Length, byte Data[], short TRLength, int SecurePassword) throws CAENRFIDException {

		byte param[];

		try {
			// This overload only forwards its arguments and rewraps failures; it adds no bytes of
			// its own.
			param=CCMD_EPC_C1G2( Source, Tag, SubCmd, Length, Data, TRLength, SecurePassword);
			
		} catch(CAENRFIDException error) {

			throw new CAENRFIDException(error.toString());
		}

		return param;
	}

	/**
	 * This function is used to refresh the tag
	 * @param tag			The Tag Type of the TagList class, it contains the UII of the tag
	 * @param option		Specify the function
	 */
	protected void Fujitsu_Refresh(String Source, CAENRFIDTag Tag, byte option) throws CAENRFIDException {

		byte subcmd = 6;
		short cmdlen = 2;
		short retpktlen = 0;
		byte[] data = new byte[cmdlen];
		
		// The first byte is always zero, so option alone selects the refresh function.
		data[0] = 0x00;				//Fixed value
		data[1] = (byte) option;
		
		try {
			CustomCMD_EPC_C1G2( Source, Tag, subcmd, cmdlen, data, retpktlen);		
		} catch(CAENRFIDException error) {

			throw new CAENRFIDException(error.toString());
		}
	}	

	/**
	 * This function is used to refresh the tag with secure communication
	 * @param tag			The Tag Type of the TagList class, it contains the UII of the tag
	 * @param option		Specify the function
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag
	 */
	protected void Fujitsu_Refresh(String Source, CAENRFIDTag Tag, byte option, int SecurePassword) throws CAENRFIDException {

		byte subcmd = 6;
		short cmdlen = 2;
		short retpktlen = 0;
		byte[] data = new byte[cmdlen];
		
		data[0] = 0x00;				//Fixed value
		data[1] = (byte) option;
		
		try {
			CustomCMD_EPC_C1G2( Source, Tag, subcmd, cmdlen, data, retpktlen, SecurePassword);		
		} catch(CAENRFIDException error) {

			throw new CAENRFIDException(error.toString());
		}
	}	

	/**
	 * This function is used to change and enable word lock/unlock
	 * @param tag			The Tag Type of the TagList class, it contains the UII of the tag
	 * @param MemBank		Target memory bank (not sent to the tag)
	 * @param WordPtr		Word address
	 * @param Payload		Word lock payload
	 * @param UserPassword	32 bit user password
	 */
	protected void Fujitsu_ChgWordLock(String Source, CAENRFIDTag Tag, byte MemBank, short WordPtr, byte Payload, int UserPassword) throws CAENRFIDException {

		byte subcmd = 7;
		short cmdlen = 8;
		short retpktlen = 0;
		byte[] data = new byte[cmdlen];
		
		// Frame of 8 bytes: WordPtr high byte first, a zero byte, Payload, then UserPassword high
		// byte first. MemBank does not appear in it.
		data[0] = (byte) ((WordPtr & 0xFF00) >> 8);		
		data[1] = (byte) (WordPtr & 0x00FF);
data[2] = 0x00;				//Fixed value
		data[3] = (byte) Payload;
		data[4] = (byte) ((UserPassword & 0xFF000000) >> 24);
		data[5] = (byte) ((UserPassword & 0x00FF0000) >> 16);
		data[6] = (byte) ((UserPassword & 0x0000FF00) >> 8);
		data[7] = (byte) (UserPassword & 0x000000FF);
		
		try {
			CustomCMD_EPC_C1G2( Source, Tag, subcmd, cmdlen, data, retpktlen);			
		} catch(CAENRFIDException error) {

			throw new CAENRFIDException(error.toString());
		}

	}	

	/**
	 * This function is used to change and enable word lock/unlock
	 * @param tag			The Tag Type of the TagList class, it contains the UII of the tag
	 * @param MemBank		Target memory bank (not sent to the tag)
	 * @param WordPtr		Word address
	 * @param Payload		Word lock payload
	 * @param UserPassword	32 bit user password
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag	
	 */
	protected void Fujitsu_ChgWordLock(String Source, CAENRFIDTag Tag, byte MemBank, short WordPtr, byte Payload, int UserPassword, int SecurePassword) throws CAENRFIDException {

		byte subcmd = 7;
		short cmdlen = 8;
		short retpktlen = 0;
		byte[] data = new byte[cmdlen];
		
		// Same 8-byte layout as the plain overload, with SecurePassword forwarded.
		data[0] = (byte) ((WordPtr & 0xFF00) >> 8);		
		data[1] = (byte) (WordPtr & 0x00FF);
		data[2] = 0x00;				//Fixed value
		data[3] = (byte) Payload;
		data[4] = (byte) ((UserPassword & 0xFF000000) >> 24);
		data[5] = (byte) ((UserPassword & 0x00FF0000) >> 16);
		data[6] = (byte) ((UserPassword & 0x0000FF00) >> 8);
		data[7] = (byte) (UserPassword & 0x000000FF);
		
		try {
			CustomCMD_EPC_C1G2( Source, Tag, subcmd, cmdlen, data, retpktlen, SecurePassword);			
		} catch(CAENRFIDException error) {

			throw new CAENRFIDException(error.toString());
		}

	}
	
	/**
	 * This command is used to lock the specified block group
	 * @param tag				The Tag Type of the TagList class, it contains the UII of the tag
	 * @param BlockGroupPtr		Block group
	 * @param Payload			32 bit block lock payload
	 * @param UserPassword		32 bit user password
	 * @param SecurePassword The secure communication password used to encrypt the communication between reader and tag	
	 */
	protected void Fujitsu_ChgBlockLock(String Source, CAENRFIDTag Tag, byte BlockGroupPtr, int Payload, int UserPassword, int SecurePassword) throws CAENRFIDException {

		byte subcmd = 8;
		short cmdlen = 10;
		short retpktlen = 0;
		byte[] data = new byte[cmdlen];
		
		// Frame of 10 bytes: a zero byte, BlockGroupPtr, Payload high byte first, then
		// UserPassword high byte first.
		data[0] = 0x00;				//Fixed value
		data[1] = BlockGroupPtr;		
		data[2] = (byte) ((Payload & 0xFF000000) >> 24);
		data[3] = (byte) ((Payload & 0x00FF0000) >> 16);
		data[4] = (byte) ((Payload & 0x0000FF00) >> 8);
		data[5] = (byte) (Payload & 0x000000FF);
		data[6] = (byte) ((UserPassword & 0xFF000000) >> 24);
		data[7] = (byte) ((UserPassword & 0x00FF0000) >> 16);
		data[8] = (byte) ((UserPassword & 0x0000FF00) >> 8);
		data[9] = (byte) (UserPassword & 0x000000FF);
		
		try {
			CustomCMD_EPC_C1G2( Source, Tag, subcmd, cmdlen, data, retpktlen, SecurePassword);			
		} catch(CAENRFIDException error) {

			throw new CAENRFIDException(error.toString());
		}
	}
}
