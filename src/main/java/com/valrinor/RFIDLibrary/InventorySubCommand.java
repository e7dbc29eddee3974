package com.valrinor.RFIDLibrary;

/**
 * A tag command the reader runs on every tag an inventory finds: a read (G2READ) or a write
 * (G2WRITE) of one memory bank, or none. The result comes back in each tag's sub-command fields
 * (CAENRFIDTag.getSubCommandCode, getSubCommandResultCode, getSubcommandData).
 */
public class InventorySubCommand {

	/**
	 * The sub-command and its code on the wire: the reader's Gen2 read and write tag commands.
	 */
	public enum SubCommandType {
		NONE(0),
		G2READ(CAENRFIDReader.G2READTAG_COMMAND),
		G2WRITE(CAENRFIDReader.G2WRITETAG_COMMAND);

		private final int command;

		private SubCommandType(int command) {
			this.command = command;
		}

		public int getCommand() {
			return command;
		}
	}

	private final SubCommandType commandType;
	private final CAENRFIDTag.MemBanks memoryBank;
	private final int memoryBankStartAddress;
	private final int wordsToRead;
	private final byte[] wordToWrite;
	private final int accessPassword;

	private InventorySubCommand(SubCommandType commandType, CAENRFIDTag.MemBanks memoryBank, int memoryBankStartAddress,
			int wordsToRead, byte[] wordToWrite, int accessPassword) {
		this.commandType = commandType;
		this.memoryBank = memoryBank;
		this.memoryBankStartAddress = memoryBankStartAddress;
		this.wordsToRead = wordsToRead;
		this.wordToWrite = wordToWrite;
		this.accessPassword = accessPassword;
	}

	/** A plain inventory, with no tag command. */
	public static InventorySubCommand buildNoneSubCommand() {
		return new InventorySubCommand(SubCommandType.NONE, null, 0, 0, null, 0);
	}

	/**
	 * Reads wordsToRead 16-bit words of the bank from startAddress on every tag found.
	 * An accessPassword of 0 sends none.
	 */
	public static InventorySubCommand buildG2ReadSubCommand(CAENRFIDTag.MemBanks memoryBank, int startAddress, int wordsToRead,
			int accessPassword) {
		return new InventorySubCommand(SubCommandType.G2READ, memoryBank, startAddress, wordsToRead, null, accessPassword);
	}

	/**
	 * Writes the bytes of data (whole words) into the bank from startAddress on every tag found.
	 * An accessPassword of 0 sends none.
	 */
	public static InventorySubCommand buildG2WriteSubCommand(CAENRFIDTag.MemBanks memoryBank, int startAddress, byte[] data,
			int accessPassword) {
		return new InventorySubCommand(SubCommandType.G2WRITE, memoryBank, startAddress, 0, data, accessPassword);
	}

	public SubCommandType getCommandType() {
		return commandType;
	}

	public CAENRFIDTag.MemBanks getMemoryBank() {
		return memoryBank;
	}

	public int getMemoryBankStartAddress() {
		return memoryBankStartAddress;
	}

	public int getWordsToRead() {
		return wordsToRead;
	}

	public byte[] getWordToWrite() {
		return wordToWrite;
	}

	public int getAccessPassword() {
		return accessPassword;
	}
}
