/*
 * Wraps one reader and one source name so that each source and tag operation can be called without
 * passing the name each time. Every public method other than GetName is a one-line forward: it
 * calls the reader method of the same name with Name first, then its own arguments in the same
 * order, and returns the reader's result unchanged. The object keeps no state beyond its two final
 * fields, so this class imposes no order on calls. Exceptions from the reader pass straight
 * through, since nothing here catches them.
 */
package com.valrinor.RFIDLibrary;

/**
 * A logical source of a reader: a named group of read points that inventories and tag
 * operations run on. The reader creates one for each of its source names; a source hands its own
 * name to the reader's methods.
 */
public class CAENRFIDLogicalSource {

	/**
	 * Set once in the constructor and never checked for null; a null reader makes every forwarding
	 * method throw NullPointerException, while GetName still works.
	 */
	private final CAENRFIDReader Reader;
	/**
	 * Sent as the first argument of every reader call exactly as stored; nothing here checks that
	 * the reader knows this name.
	 */
	private final String Name;

	/**
	 * Protected, so code outside this package can create one only through a subclass; both
	 * arguments are stored as given with no validation.
	 */
	protected CAENRFIDLogicalSource(CAENRFIDReader Reader, String Name) {
		this.Reader = Reader;
		this.Name = Name;
	}

	/**
	 * @return the source name, as the reader knows it (for example "Source_0")
	 */
	public String GetName() {
		// Returns the stored String itself; because String is immutable, a caller cannot change
		// the name through it.
		return Name;
	}

	/*
	 * Each method below runs the reader's method of the same name on this source.
	 */

	public CAENRFIDTag[] GetBufferedData() throws CAENRFIDException {
		// Returns the reader's array reference as is, so a null from the reader reaches the caller
		// as null; Example guards for that case after InventoryTag.
		return Reader.GetBufferedData(Name);
	}

	/**
	 * address and length are ints here, unlike the short arguments of the tag operations, and are
	 * forwarded with no range check.
	 */
	public CAENRFIDTag[] GetBufferedData(int address, int length) throws CAENRFIDException {
		return Reader.GetBufferedData(Name, address, length);
	}

	public int GetBufferSize() throws CAENRFIDException {
		return Reader.GetBufferSize(Name);
	}

	/**
	 * Only the source name is sent; this object holds no buffer of its own, so nothing here
	 * changes.
	 */
	public void ClearBuffer() throws CAENRFIDException {
		Reader.ClearBuffer(Name);
	}

	/**
	 * Inventory and InventoryTag are separate reader methods; this class does not relate them and
	 * forwards each under its own name.
	 */
	public CAENRFIDTag[] Inventory() throws CAENRFIDException {
		return Reader.Inventory(Name);
	}

	/**
	 * No-argument form: the source name is the only value sent to the reader.
	 */
	public CAENRFIDTag[] InventoryTag() throws CAENRFIDException {
		return Reader.InventoryTag(Name);
	}

	/**
	 * The sub-command object is forwarded as given, with no null check here.
	 */
	public CAENRFIDTag[] InventoryTag(InventorySubCommand inventorySubCommand) throws CAENRFIDException {
		return Reader.InventoryTag(Name, inventorySubCommand);
	}

	/**
	 * The type of the first argument separates this overload from the bank variant below: byte[]
	 * first means no bank. Java does not narrow int constants in method calls, so literal values
	 * need casts, for example InventoryTag(mask, (short) 8, (short) 0, (short) 0).
	 */
	public CAENRFIDTag[] InventoryTag(byte[] Mask, short MaskLength, short position, short flag) throws CAENRFIDException {
		return Reader.InventoryTag(Name, Mask, MaskLength, position, flag);
	}

	public CAENRFIDTag[] InventoryTag(byte[] Mask, short MaskLength, short position, short flag, InventorySubCommand inventorySubCommand) throws CAENRFIDException {
		return Reader.InventoryTag(Name, Mask, MaskLength, position, flag, inventorySubCommand);
	}

	/**
	 * The bank comes ahead of the mask; passing a short first selects this overload instead of the
	 * mask-first one above.
	 */
	public CAENRFIDTag[] InventoryTag(short bank, byte[] Mask, short MaskLength, short Position, short flag) throws CAENRFIDException {
		return Reader.InventoryTag(Name, bank, Mask, MaskLength, Position, flag);
	}

	public CAENRFIDTag[] InventoryTag(short bank, byte[] Mask, short MaskLength, short Position, short flag, InventorySubCommand inventorySubCommand) throws CAENRFIDException {
		return Reader.InventoryTag(Name, bank, Mask, MaskLength, Position, flag, inventorySubCommand);
	}

	/**
	 * Returns only the reader's boolean and no tags; CAENRFIDEventListener is the interface that
	 * receives the notifications of an event inventory.
	 */
	public boolean EventInventoryTag(byte[] Mask, short MaskLength, short position, short flag) throws CAENRFIDException {
		return Reader.EventInventoryTag(Name, Mask, MaskLength, position, flag);
	}

	public boolean EventInventoryTag(byte[] Mask, short MaskLength, short position, short flag, InventorySubCommand inventorySubCommand) throws CAENRFIDException {
		return Reader.EventInventoryTag(Name, Mask, MaskLength, position, flag, inventorySubCommand);
	}

	/**
	 * nbyte is a short, so a count above 32767 cannot be expressed; the returned array is the
	 * reader's own.
	 */
	public byte[] ReadTagData(CAENRFIDTag tag, short address, short nbyte) throws CAENRFIDException {
		return Reader.ReadTagData(Name, tag, address, nbyte);
	}

	/**
	 * nbyte and twrite are passed separately, and nothing here checks that twrite.length matches
	 * nbyte.
	 */
	public void WriteTagData(CAENRFIDTag tag, short address, short nbyte, byte[] twrite) throws CAENRFIDException {
		Reader.WriteTagData(Name, tag, address, nbyte, twrite);
	}

	public void LockTag(CAENRFIDTag tag, short address) throws CAENRFIDException {
		Reader.LockTag(Name, tag, address);
	}

	/**
	 * mask sits between address and nbyte and is forwarded in that same position; all three are
	 * shorts, so a swap still compiles.
	 */
	public void BlockWriteTagData(CAENRFIDTag tag, short address, short mask, short nbyte, byte[] twrite) throws CAENRFIDException {
		Reader.BlockWriteTagData(Name, tag, address, mask, nbyte, twrite);
	}

	public void ProgramID_EPC_C1G1(CAENRFIDTag tag, short passwd, boolean lock) throws CAENRFIDException {
		Reader.ProgramID_EPC_C1G1(Name, tag, passwd, lock);
	}

	public void ProgramID_EPC119(CAENRFIDTag tag, byte[] newID) throws CAENRFIDException {
		Reader.ProgramID_EPC119(Name, tag, newID);
	}

	/**
	 * This kill form takes a short password, while the KillTag_EPC_C1G2 overloads further down
	 * take an int.
	 */
	public void KillTag_EPC_C1G1(CAENRFIDTag tag, short passwd) throws CAENRFIDException {
		Reader.KillTag_EPC_C1G1(Name, tag, passwd);
	}

	/**
	 * Read points are named by string and passed as given; this object keeps no list of the ones
	 * it added.
	 */
	public void AddReadPoint(String Antenna) throws CAENRFIDException {
		Reader.AddReadPoint(Name, Antenna);
	}

	public void RemoveReadPoint(String Antenna) throws CAENRFIDException {
		Reader.RemoveReadPoint(Name, Antenna);
	}

	/**
	 * Returns the reader's short unchanged.
	 */
	public short GetReadPointInSource(String Antenna) throws CAENRFIDException {
		return Reader.GetReadPointInSource(Name, Antenna);
	}

	/**
	 * ParType and ParValue are ints with no range check here; GetSourceConfiguration below takes
	 * the same ParType argument.
	 */
	public void SetSourceConfiguration(int ParType, int ParValue) throws CAENRFIDException {
		Reader.SetSourceConfiguration(Name, ParType, ParValue);
	}

	public int GetSourceConfiguration(int ParType) throws CAENRFIDException {
		return Reader.GetSourceConfiguration(Name, ParType);
	}

	/**
	 * Trigger names pass through unchanged, and neither AddReadTrigger nor RemoveReadTrigger
	 * records which triggers were added.
	 */
	public void AddReadTrigger(String Trigger) throws CAENRFIDException {
		Reader.AddReadTrigger(Name, Trigger);
	}

	public void RemoveReadTrigger(String Trigger) throws CAENRFIDException {
		Reader.RemoveReadTrigger(Name, Trigger);
	}

	/**
	 * The four ReadTagData_EPC_C1G2 overloads differ in whether they take a CAENRFIDTag or the
	 * four mask arguments, and in whether a final int password is added. Each maps one to one onto
	 * the reader overload with the same list after Name.
	 */
	public byte[] ReadTagData_EPC_C1G2(CAENRFIDTag tag, short membank, short address, short nbyte) throws CAENRFIDException {
		return Reader.ReadTagData_EPC_C1G2(Name, tag, membank, address, nbyte);
	}

	public byte[] ReadTagData_EPC_C1G2(CAENRFIDTag tag, short membank, short address, short nbyte, int SecurePassword) throws CAENRFIDException {
		return Reader.ReadTagData_EPC_C1G2(Name, tag, membank, address, nbyte, SecurePassword);
	}

	/**
	 * This form takes no CAENRFIDTag; BankMask, PositionMask, LengthMask and Mask go to the reader
	 * in its place.
	 */
	public byte[] ReadTagData_EPC_C1G2(short BankMask, short PositionMask, short LengthMask, byte[] Mask, short MemBank, short Address, short Length) throws CAENRFIDException {
		return Reader.ReadTagData_EPC_C1G2(Name, BankMask, PositionMask, LengthMask, Mask, MemBank, Address, Length);
	}

	public byte[] ReadTagData_EPC_C1G2(short BankMask, short PositionMask, short LengthMask, byte[] Mask, short MemBank, short Address, short Length, int AccessPassword) throws CAENRFIDException {
		return Reader.ReadTagData_EPC_C1G2(Name, BankMask, PositionMask, LengthMask, Mask, MemBank, Address, Length, AccessPassword);
	}

	public void WriteTagData_EPC_C1G2(CAENRFIDTag tag, short membank, short address, short nbyte, byte[] twrite) throws CAENRFIDException {
		Reader.WriteTagData_EPC_C1G2(Name, tag, membank, address, nbyte, twrite);
	}

	public void WriteTagData_EPC_C1G2(CAENRFIDTag tag, short membank, short address, short nbyte, byte[] twrite, int SecurePassword) throws CAENRFIDException {
		Reader.WriteTagData_EPC_C1G2(Name, tag, membank, address, nbyte, twrite, SecurePassword);
	}

	/**
	 * Length and Data are separate arguments, and nothing here checks one against the other.
	 */
	public void WriteTagData_EPC_C1G2(short BankMask, short PositionMask, short LengthMask, byte[] Mask, short MemBank, short Address, short Length, byte[] Data) throws CAENRFIDException {
		Reader.WriteTagData_EPC_C1G2(Name, BankMask, PositionMask, LengthMask, Mask, MemBank, Address, Length, Data);
	}

	public void WriteTagData_EPC_C1G2(short BankMask, short PositionMask, short LengthMask, byte[] Mask, short MemBank, short Address, short Length, byte[] Data, int AccessPassword) throws CAENRFIDException {
		Reader.WriteTagData_EPC_C1G2(Name, BankMask, PositionMask, LengthMask, Mask, MemBank, Address, Length, Data, AccessPassword);
	}

	/**
	 * blockLength comes before nbyte; both are short, so swapping them compiles and only the order
	 * in the call decides which is which.
	 */
	public void BlockWriteTagData_EPC_C1G2(CAENRFIDTag Tag, short MemBank, short address, short blockLength, short nbyte, byte[] twrite) throws CAENRFIDException {
		Reader.BlockWriteTagData_EPC_C1G2(Name, Tag, MemBank, address, blockLength, nbyte, twrite);
	}

	public void BlockWriteTagData_EPC_C1G2(CAENRFIDTag Tag, short MemBank, short address, short blockLength, short nbyte, byte[] twrite, int accessPassword) throws CAENRFIDException {
		Reader.BlockWriteTagData_EPC_C1G2(Name, Tag, MemBank, address, blockLength, nbyte, twrite, accessPassword);
	}

	/**
	 * BlockPtr and BlockRange are adjacent shorts, so the compiler cannot catch a swap between
	 * them.
	 */
	public void LockBlockPermalock_EPC_C1G2(CAENRFIDTag Tag, short MemBank, short BlockPtr, short BlockRange, byte[] Mask, int AccessPassword) throws CAENRFIDException {
		Reader.LockBlockPermalock_EPC_C1G2(Name, Tag, MemBank, BlockPtr, BlockRange, Mask, AccessPassword);
	}

	public byte[] ReadBlockPermalock_EPC_C1G2(CAENRFIDTag Tag, short MemBank, short BlockPtr, short BlockRange, int AccessPassword) throws CAENRFIDException {
		return Reader.ReadBlockPermalock_EPC_C1G2(Name, Tag, MemBank, BlockPtr, BlockRange, AccessPassword);
	}

	/**
	 * payload is an int here, while the Hitachi and Fujitsu lock calls below take short or byte
	 * payloads, apart from Fujitsu_ChgBlockLock.
	 */
	public void LockTag_EPC_C1G2(CAENRFIDTag tag, int payload) throws CAENRFIDException {
		Reader.LockTag_EPC_C1G2(Name, tag, payload);
	}

	public void LockTag_EPC_C1G2(CAENRFIDTag tag, int payload, int SecurePassword) throws CAENRFIDException {
		Reader.LockTag_EPC_C1G2(Name, tag, payload, SecurePassword);
	}

	public void LockTag_EPC_C1G2(short BankMask, short PositionMask, short LengthMask, byte[] Mask, int Payload) throws CAENRFIDException {
		Reader.LockTag_EPC_C1G2(Name, BankMask, PositionMask, LengthMask, Mask, Payload);
	}

	public void LockTag_EPC_C1G2(short BankMask, short PositionMask, short LengthMask, byte[] Mask, int Payload, int AccessPassword) throws CAENRFIDException {
		Reader.LockTag_EPC_C1G2(Name, BankMask, PositionMask, LengthMask, Mask, Payload, AccessPassword);
	}

	public void KillTag_EPC_C1G2(CAENRFIDTag tag, int password) throws CAENRFIDException {
		Reader.KillTag_EPC_C1G2(Name, tag, password);
	}

	public void KillTag_EPC_C1G2(short BankMask, short PositionMask, short LengthMask, byte[] Mask, int AccessPassword) throws CAENRFIDException {
		Reader.KillTag_EPC_C1G2(Name, BankMask, PositionMask, LengthMask, Mask, AccessPassword);
	}

	/**
	 * The secure overload below only adds a trailing int; nsi stays in the same position in both.
	 */
	public void ProgramID_EPC_C1G2(CAENRFIDTag tag, short nsi) throws CAENRFIDException {
		Reader.ProgramID_EPC_C1G2(Name, tag, nsi);
	}

	public void ProgramID_EPC_C1G2(CAENRFIDTag tag, short nsi, int SecurePassword) throws CAENRFIDException {
		Reader.ProgramID_EPC_C1G2(Name, tag, nsi, SecurePassword);
	}

	public void BlockProgramID_EPC_C1G2(CAENRFIDTag Tag, short NSI, short blockLength) throws CAENRFIDException {
		Reader.BlockProgramID_EPC_C1G2(Name, Tag, NSI, blockLength);
	}

	public void BlockProgramID_EPC_C1G2(CAENRFIDTag Tag, short NSI, short blockLength, int accessPassword) throws CAENRFIDException {
		Reader.BlockProgramID_EPC_C1G2(Name, Tag, NSI, blockLength, accessPassword);
	}

	/**
	 * Query_EPC_C1G2 and QueryAck_EPC_C1G2 keep nothing in this object between the two calls.
	 */
	public boolean Query_EPC_C1G2() throws CAENRFIDException {
		return Reader.Query_EPC_C1G2(Name);
	}

	public byte[] QueryAck_EPC_C1G2() throws CAENRFIDException {
		return Reader.QueryAck_EPC_C1G2(Name);
	}

	/**
	 * Eight arguments follow Name in the order given here; hideTID is a byte while the other hide
	 * flags are booleans, so it cannot be passed as true or false.
	 */
	public void Untraceable_EPC_C1G2(CAENRFIDTag Tag, boolean u, boolean hideEPC, byte hideTID, boolean hideUser, short range, short newEPCLen, int password) throws CAENRFIDException {
		Reader.Untraceable_EPC_C1G2(Name, Tag, u, hideEPC, hideTID, hideUser, range, newEPCLen, password);
	}

	/**
	 * csi is a char and repLen a short; challenge is passed by reference and not compared with
	 * repLen here.
	 */
	public byte[] Authenticate_EPC_C1G2(CAENRFIDTag Tag, boolean senRep, boolean incRepLen, char csi, byte[] challenge, short repLen, int password) throws CAENRFIDException {
		return Reader.Authenticate_EPC_C1G2(Name, Tag, senRep, incRepLen, csi, challenge, repLen, password);
	}

	/**
	 * The overload with a trailing SecurePassword is declared further down, among the Hitachi
	 * calls; both forward to the reader overload with the matching list.
	 */
	public byte[] CustomCMD_EPC_C1G2(CAENRFIDTag Tag, byte SubCmd, short Length, byte[] Data, short TRLength) throws CAENRFIDException {
		return Reader.CustomCMD_EPC_C1G2(Name, Tag, SubCmd, Length, Data, TRLength);
	}

	public void NXP_ReadProtect(CAENRFIDTag Tag) throws CAENRFIDException {
		Reader.NXP_ReadProtect(Name, Tag);
	}

	public void NXP_ReadProtect(CAENRFIDTag Tag, int SecurePassword) throws CAENRFIDException {
		Reader.NXP_ReadProtect(Name, Tag, SecurePassword);
	}

	/**
	 * Password and SecurePassword in the overload below are both ints, so swapping them still
	 * compiles; their order decides which value the reader sees as which.
	 */
	public void NXP_ResetReadProtect(CAENRFIDTag Tag, int Password) throws CAENRFIDException {
		Reader.NXP_ResetReadProtect(Name, Tag, Password);
	}

	public void NXP_ResetReadProtect(CAENRFIDTag Tag, int Password, int SecurePassword) throws CAENRFIDException {
		Reader.NXP_ResetReadProtect(Name, Tag, Password, SecurePassword);
	}

	public void NXP_ChangeEAS(CAENRFIDTag Tag, boolean EAS) throws CAENRFIDException {
		Reader.NXP_ChangeEAS(Name, Tag, EAS);
	}

	public void NXP_ChangeEAS(CAENRFIDTag Tag, boolean EAS, int SecurePassword) throws CAENRFIDException {
		Reader.NXP_ChangeEAS(Name, Tag, EAS, SecurePassword);
	}

	/**
	 * Returns the reader's byte array unchanged, with no parsing here.
	 */
	public byte[] NXP_EAS_Alarm(CAENRFIDTag Tag) throws CAENRFIDException {
		return Reader.NXP_EAS_Alarm(Name, Tag);
	}

	public byte[] NXP_EAS_Alarm(CAENRFIDTag Tag, int SecurePassword) throws CAENRFIDException {
		return Reader.NXP_EAS_Alarm(Name, Tag, SecurePassword);
	}

	public void NXP_Calibrate(CAENRFIDTag Tag) throws CAENRFIDException {
		Reader.NXP_Calibrate(Name, Tag);
	}

	public void NXP_Calibrate(CAENRFIDTag Tag, int SecurePassword) throws CAENRFIDException {
		Reader.NXP_Calibrate(Name, Tag, SecurePassword);
	}

	public void NXP_ChangeConfig(CAENRFIDTag Tag, short ConfigWord) throws CAENRFIDException {
		Reader.NXP_ChangeConfig(Name, Tag, ConfigWord);
	}

	public void NXP_ChangeConfig(CAENRFIDTag Tag, short ConfigWord, int SecurePassword) throws CAENRFIDException {
		Reader.NXP_ChangeConfig(Name, Tag, ConfigWord, SecurePassword);
	}

	/**
	 * Takes no CAENRFIDTag, only the source name and the flag.
	 */
	public void NXP_EnableBrandIdentifier(boolean Enable) throws CAENRFIDException {
		Reader.NXP_EnableBrandIdentifier(Name, Enable);
	}

	/**
	 * Returns an array of CAENRFIDTag_NXP_UCODE8, a different element type from the CAENRFIDTag[]
	 * returned by the inventories above.
	 */
	public CAENRFIDTag_NXP_UCODE8[] NXP_InventoryWithBrandIdentifier() throws CAENRFIDException {
		return Reader.NXP_InventoryWithBrandIdentifier(Name);
	}

	public void Hitachi_ReadLock(CAENRFIDTag Tag, short Payload) throws CAENRFIDException {
		Reader.Hitachi_ReadLock(Name, Tag, Payload);
	}

	public void Hitachi_ReadLock(CAENRFIDTag Tag, short Payload, int SecurePassword) throws CAENRFIDException {
		Reader.Hitachi_ReadLock(Name, Tag, Payload, SecurePassword);
	}

	/**
	 * WordCount is a byte, so counts above 127 must be cast and hold negative values in Java; for
	 * example (byte) 200 is -56, and that byte is what the reader receives.
	 */
	public void Hitachi_WriteMultipleWords(CAENRFIDTag Tag, short MemBank, short WordPtr, byte WordCount, byte[] MaskData) throws CAENRFIDException {
		Reader.Hitachi_WriteMultipleWords(Name, Tag, MemBank, WordPtr, WordCount, MaskData);
	}

	public void Hitachi_WriteMultipleWords(CAENRFIDTag Tag, short MemBank, short WordPtr, byte WordCount, byte[] MaskData, int SecurePassword) throws CAENRFIDException {
		Reader.Hitachi_WriteMultipleWords(Name, Tag, MemBank, WordPtr, WordCount, MaskData, SecurePassword);
	}

	/**
	 * BlockNum and PayLoad are bytes and Password an int; the secure overload adds a second int at
	 * the end, so Password stays the third argument in both.
	 */
	public void Hitachi_BlockLock(CAENRFIDTag Tag, byte BlockNum, int Password, byte PayLoad) throws CAENRFIDException {
		Reader.Hitachi_BlockLock(Name, Tag, BlockNum, Password, PayLoad);
	}

	public void Hitachi_BlockLock(CAENRFIDTag Tag, byte BlockNum, int Password, byte PayLoad, int SecurePassword) throws CAENRFIDException {
		Reader.Hitachi_BlockLock(Name, Tag, BlockNum, Password, PayLoad, SecurePassword);
	}

	public void Hitachi_BlockReadLock(CAENRFIDTag Tag, byte BlockNum, int Password, byte PayLoad) throws CAENRFIDException {
		Reader.Hitachi_BlockReadLock(Name, Tag, BlockNum, Password, PayLoad);
	}

	public void Hitachi_BlockReadLock(CAENRFIDTag Tag, byte BlockNum, int Password, byte PayLoad, int SecurePassword) throws CAENRFIDException {
		Reader.Hitachi_BlockReadLock(Name, Tag, BlockNum, Password, PayLoad, SecurePassword);
	}

	public byte[] Hitachi_GetSystemInfo(CAENRFIDTag Tag) throws CAENRFIDException {
		return Reader.Hitachi_GetSystemInfo(Name, Tag);
	}

	public byte[] Hitachi_GetSystemInfo(CAENRFIDTag Tag, int SecurePassword) throws CAENRFIDException {
		return Reader.Hitachi_GetSystemInfo(Name, Tag, SecurePassword);
	}

	public void Hitachi_SetAttenuate(CAENRFIDTag Tag, byte level, boolean lock) throws CAENRFIDException {
		Reader.Hitachi_SetAttenuate(Name, Tag, level, lock);
	}

	public void Hitachi_SetAttenuate(CAENRFIDTag Tag, byte level, boolean lock, int SecurePassword) throws CAENRFIDException {
		Reader.Hitachi_SetAttenuate(Name, Tag, level, lock, SecurePassword);
	}

	/**
	 * Differs from the overload declared among the EPC calls only by the trailing SecurePassword.
	 */
	public byte[] CustomCMD_EPC_C1G2(CAENRFIDTag Tag, byte SubCmd, short Length, byte[] Data, short TRLength, int SecurePassword) throws CAENRFIDException {
		return Reader.CustomCMD_EPC_C1G2(Name, Tag, SubCmd, Length, Data, TRLength, SecurePassword);
	}

	public void Fujitsu_Refresh(CAENRFIDTag Tag, byte option) throws CAENRFIDException {
		Reader.Fujitsu_Refresh(Name, Tag, option);
	}

	public void Fujitsu_Refresh(CAENRFIDTag Tag, byte option, int SecurePassword) throws CAENRFIDException {
		Reader.Fujitsu_Refresh(Name, Tag, option, SecurePassword);
	}

	public void Fujitsu_ChgWordLock(CAENRFIDTag Tag, byte MemBank, short WordPtr, byte Payload, int UserPassword) throws CAENRFIDException {
		Reader.Fujitsu_ChgWordLock(Name, Tag, MemBank, WordPtr, Payload, UserPassword);
	}

	public void Fujitsu_ChgWordLock(CAENRFIDTag Tag, byte MemBank, short WordPtr, byte Payload, int UserPassword, int SecurePassword) throws CAENRFIDException {
		Reader.Fujitsu_ChgWordLock(Name, Tag, MemBank, WordPtr, Payload, UserPassword, SecurePassword);
	}

	/**
	 * Here the secure overload is declared before the plain one; declaration order has no effect,
	 * since Java picks between them by argument count alone.
	 */
	public void Fujitsu_ChgBlockLock(CAENRFIDTag Tag, byte BlockGroupPtr, int Payload, int UserPassword, int SecurePassword) throws CAENRFIDException {
		Reader.Fujitsu_ChgBlockLock(Name, Tag, BlockGroupPtr, Payload, UserPassword, SecurePassword);
	}

	public void Fujitsu_ChgBlockLock(CAENRFIDTag Tag, byte BlockGroupPtr, int Payload, int UserPassword) throws CAENRFIDException {
		Reader.Fujitsu_ChgBlockLock(Name, Tag, BlockGroupPtr, Payload, UserPassword);
	}

	public byte[] Fujitsu_ReadBlockLock(CAENRFIDTag Tag, byte BlockGroupPtr) throws CAENRFIDException {
		return Reader.Fujitsu_ReadBlockLock(Name, Tag, BlockGroupPtr);
	}

	public byte[] Fujitsu_ReadBlockLock(CAENRFIDTag Tag, byte BlockGroupPtr, int SecurePassword) throws CAENRFIDException {
		return Reader.Fujitsu_ReadBlockLock(Name, Tag, BlockGroupPtr, SecurePassword);
	}

	public void Fujitsu_ChgBlockGroupPassword(CAENRFIDTag Tag, byte BlockGroupPtr, int NewPassword, int CurrentPassword) throws CAENRFIDException {
		Reader.Fujitsu_ChgBlockGroupPassword(Name, Tag, BlockGroupPtr, NewPassword, CurrentPassword);
	}

	public void Fujitsu_ChgBlockGroupPassword(CAENRFIDTag Tag, byte BlockGroupPtr, int NewPassword, int CurrentPassword, int SecurePassword) throws CAENRFIDException {
		Reader.Fujitsu_ChgBlockGroupPassword(Name, Tag, BlockGroupPtr, NewPassword, CurrentPassword, SecurePassword);
	}

	/**
	 * Returns the single byte the reader returns, unchanged.
	 */
	public byte Fujitsu_BurstWrite(CAENRFIDTag Tag, byte MemBank, short address, byte nbyte, byte[] data) throws CAENRFIDException {
		return Reader.Fujitsu_BurstWrite(Name, Tag, MemBank, address, nbyte, data);
	}

	public byte Fujitsu_BurstWrite(CAENRFIDTag Tag, byte MemBank, short address, byte nbyte, byte[] data, int SecurePassword) throws CAENRFIDException {
		return Reader.Fujitsu_BurstWrite(Name, Tag, MemBank, address, nbyte, data, SecurePassword);
	}

	public byte Fujitsu_BurstErase(CAENRFIDTag Tag, byte MemBank, short address, byte nbyte) throws CAENRFIDException {
		return Reader.Fujitsu_BurstErase(Name, Tag, MemBank, address, nbyte);
	}

	public byte Fujitsu_BurstErase(CAENRFIDTag Tag, byte MemBank, short address, byte nbyte, int SecurePassword) throws CAENRFIDException {
		return Reader.Fujitsu_BurstErase(Name, Tag, MemBank, address, nbyte, SecurePassword);
	}

	public byte[] EM4325_GetUID(CAENRFIDTag Tag) throws CAENRFIDException {
		return Reader.EM4325_GetUID(Name, Tag);
	}

	public byte[] EM4325_GetUID(CAENRFIDTag Tag, int password) throws CAENRFIDException {
		return Reader.EM4325_GetUID(Name, Tag, password);
	}

	/**
	 * Returns the reader's EM4325TagData object; the two booleans pass through in the order
	 * UIDEnable, NewSample.
	 */
	public EM4325TagData EM4325_GetSensorData(CAENRFIDTag Tag, boolean UIDEnable, boolean NewSample) throws CAENRFIDException {
		return Reader.EM4325_GetSensorData(Name, Tag, UIDEnable, NewSample);
	}

	/**
	 * SPIConfig is a byte and SlaveSPILength an int; SPICmd is passed by reference, not copied.
	 */
	public byte[] EM4325_SendSPI(CAENRFIDTag Tag, byte SPIConfig, byte[] SPICmd, int SlaveSPILength) throws CAENRFIDException {
		return Reader.EM4325_SendSPI(Name, Tag, SPIConfig, SPICmd, SlaveSPILength);
	}

	public byte[] EM4325_SendSPI(CAENRFIDTag Tag, byte SPIConfig, byte[] SPICmd, int SlaveSPILength, int SecurePassword) throws CAENRFIDException {
		return Reader.EM4325_SendSPI(Name, Tag, SPIConfig, SPICmd, SlaveSPILength, SecurePassword);
	}

	/**
	 * Only a secure-password form exists here, unlike the other EM4325 calls above, which also
	 * have a form without the password.
	 */
	public void EM4325_ResetAlarms(CAENRFIDTag Tag, int SecurePassword) throws CAENRFIDException {
		Reader.EM4325_ResetAlarms(Name, Tag, SecurePassword);
	}

	/**
	 * None of the IDS_SL900A calls has a SecurePassword overload; OpenArea and SetPassword take a
	 * password level and a password as explicit arguments instead.
	 */
	public void IDS_SL900A_Initialize(CAENRFIDTag Tag, short DelayTime, short ApplicationData) throws CAENRFIDException {
		Reader.IDS_SL900A_Initialize(Name, Tag, DelayTime, ApplicationData);
	}

	public void IDS_SL900A_SetLog(CAENRFIDTag Tag, int LogMode) throws CAENRFIDException {
		Reader.IDS_SL900A_SetLog(Name, Tag, LogMode);
	}

	/**
	 * StartTime is forwarded as a raw int, with no conversion from any date type here.
	 */
	public void IDS_SL900A_StartLog(CAENRFIDTag Tag, int StartTime) throws CAENRFIDException {
		Reader.IDS_SL900A_StartLog(Name, Tag, StartTime);
	}

	public void IDS_SL900A_EndLog(CAENRFIDTag Tag) throws CAENRFIDException {
		Reader.IDS_SL900A_EndLog(Name, Tag);
	}

	public byte[] IDS_SL900A_GetLogState(CAENRFIDTag Tag, boolean ShelfLife) throws CAENRFIDException {
		return Reader.IDS_SL900A_GetLogState(Name, Tag, ShelfLife);
	}

	public byte[] IDS_SL900A_GetSensorValue(CAENRFIDTag Tag, byte SensorType) throws CAENRFIDException {
		return Reader.IDS_SL900A_GetSensorValue(Name, Tag, SensorType);
	}

	public void IDS_SL900A_SetLogLimits(CAENRFIDTag Tag, byte[] LogLimits) throws CAENRFIDException {
		Reader.IDS_SL900A_SetLogLimits(Name, Tag, LogLimits);
	}

	public byte[] IDS_SL900A_GetMeasurementSetup(CAENRFIDTag Tag) throws CAENRFIDException {
		return Reader.IDS_SL900A_GetMeasurementSetup(Name, Tag);
	}

	public byte[] IDS_SL900A_GetCalibrationData(CAENRFIDTag Tag) throws CAENRFIDException {
		return Reader.IDS_SL900A_GetCalibrationData(Name, Tag);
	}

	public void IDS_SL900A_OpenArea(CAENRFIDTag Tag, byte PasswordLevel, int Password) throws CAENRFIDException {
		Reader.IDS_SL900A_OpenArea(Name, Tag, PasswordLevel, Password);
	}

	public void IDS_SL900A_SetPassword(CAENRFIDTag Tag, byte PasswordLevel, int Password) throws CAENRFIDException {
		Reader.IDS_SL900A_SetPassword(Name, Tag, PasswordLevel, Password);
	}

	public byte[] IDS_SL900A_GetBatteryLevel(CAENRFIDTag Tag, boolean BatteryTypeReCheck) throws CAENRFIDException {
		return Reader.IDS_SL900A_GetBatteryLevel(Name, Tag, BatteryTypeReCheck);
	}

	/**
	 * The three RFMicron reads take only a tag and return the reader's byte array unchanged.
	 */
	public byte[] RFMicron_MAGNUSS3_ReadTemperature(CAENRFIDTag Tag) throws CAENRFIDException {
		return Reader.RFMicron_MAGNUSS3_ReadTemperature(Name, Tag);
	}

	public byte[] RFMicron_MAGNUSS3_ReadSensor(CAENRFIDTag Tag) throws CAENRFIDException {
		return Reader.RFMicron_MAGNUSS3_ReadSensor(Name, Tag);
	}

	public byte[] RFMicron_MAGNUSS2_ReadSensor(CAENRFIDTag Tag) throws CAENRFIDException {
		return Reader.RFMicron_MAGNUSS2_ReadSensor(Name, Tag);
	}

	/**
	 * No state links Oridao_Begin, Oridao_Command and Oridao_End here; the short returned by Begin
	 * is not stored, so any value later passed as Command's handle comes from the caller.
	 */
	public short Oridao_Begin(CAENRFIDTag Tag) throws CAENRFIDException {
		return Reader.Oridao_Begin(Name, Tag);
	}

	public short Oridao_Begin(CAENRFIDTag tag, int securePassword) throws CAENRFIDException {
		return Reader.Oridao_Begin(Name, tag, securePassword);
	}

	/**
	 * WriteLengthBit and ReplyLengthBit are shorts passed as given; nothing here checks them
	 * against the length of WriteData.
	 */
	public byte[] Oridao_Command(CAENRFIDTag Tag, short handle, short WriteLengthBit, byte[] WriteData, short ReplyLengthBit) throws CAENRFIDException {
		return Reader.Oridao_Command(Name, Tag, handle, WriteLengthBit, WriteData, ReplyLengthBit);
	}

	public void Oridao_End(CAENRFIDTag Tag) throws CAENRFIDException {
		Reader.Oridao_End(Name, Tag);
	}

	/**
	 * The source name is the only value sent.
	 */
	public void ResetSession() throws CAENRFIDException {
		Reader.ResetSession(Name);
	}

	/**
	 * Returns a single CAENRFIDTag rather than an array; code, Address, BitMask and Data are
	 * forwarded unchanged.
	 */
	public CAENRFIDTag GroupSelUnsel(CAENRFIDSelUnselOptions code, short Address, short BitMask, byte[] Data) throws CAENRFIDException {
		return Reader.GroupSelUnsel(Name, code, Address, BitMask, Data);
	}
}

