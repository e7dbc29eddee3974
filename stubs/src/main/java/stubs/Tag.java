package stubs;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

/**
 * Part of the stand-in for the UHF RFID reader device: one EPC Class 1 Gen 2 tag in the field.
 * Its memory has the four banks of such a tag (0 reserved: kill and access passwords, 1 EPC: CRC,
 * PC and EPC, 2 TID, 3 user), addressed here in bytes. A locked bank is written (and bank 0 read)
 * only with the tag's access password.
 */
public class Tag
{
	public static final int RESERVED = 0, EPC = 1, TID = 2, USER = 3;

	final byte[][] banks;
	/** Bit n set: bank n locked. */
	int lockedBanks;
	/** User memory bytes locked for good (byte lock, block permalock): never written again. */
	final BitSet lockedUser = new BitSet();
	/** The read points whose antenna reaches the tag. */
	final List<String> readPoints;
	/** Signal strength and phase (in 1/4096 turns) the tag answers with. */
	final short rssi;
	final short phase;
	/** The state that tag-family custom commands keep, by name (see CustomCommands); 0 when absent. */
	public final java.util.Map<String, Long> custom = new java.util.HashMap<>();

	public Tag(String epcHex, String tidHex, int killPassword, int accessPassword, int userBytes, int lockedBanks, int rssi, int phase, String... readPoints)
	{
		byte[] epc = hex(epcHex);
		banks = new byte[][] { ByteBuffer.allocate(8).putInt(killPassword).putInt(accessPassword).array(),
				new byte[4 + epc.length], hex(tidHex), new byte[userBytes] };
		// PC: EPC length in words in its top five bits
		ByteBuffer.wrap(banks[EPC]).putShort(2, (short) ((epc.length / 2) << 11));
		System.arraycopy(epc, 0, banks[EPC], 4, epc.length);
		updateCrc();
		for (int i = 0; i < userBytes; i++)
			banks[USER][i] = (byte) i;
		this.lockedBanks = lockedBanks;
		this.rssi = (short) rssi;
		this.phase = (short) phase;
		this.readPoints = List.of(readPoints);
	}

	static byte[] hex(String s)
	{
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	public byte[] epc()
	{
		int words = (pc()[0] & 0xFF) >> 3;
		return Arrays.copyOfRange(banks[EPC], 4, Math.min(4 + 2 * words, banks[EPC].length));
	}

	public byte[] pc()
	{
		return Arrays.copyOfRange(banks[EPC], 2, 4);
	}

	/** XPC words 1 and 2; these tags have none (the PC's XI bit is clear), so zeros. */
	public byte[] xpc()
	{
		return new byte[4];
	}

	public byte[] tid()
	{
		return banks[TID].clone();
	}

	public int accessPassword()
	{
		return ByteBuffer.wrap(banks[RESERVED]).getInt(4);
	}

	/** Reads n bytes; refuses a bad address, a wrong password or a locked reserved bank. */
	public byte[] read(int bank, int address, int n, int password)
	{
		check(bank, address, n, password, ReaderStandIn.READ_ERROR);
		if (bank == RESERVED && locked(bank) && password != accessPassword())
			throw new Refusal(ReaderStandIn.TAG_LOCKED);
		return Arrays.copyOfRange(banks[bank], address, address + n);
	}

	public void write(int bank, int address, byte[] data, int password)
	{
		check(bank, address, data.length, password, ReaderStandIn.WRITE_ERROR);
		if (locked(bank) && password != accessPassword() || bank == USER && !lockedUser.get(address, address + data.length).isEmpty())
			throw new Refusal(ReaderStandIn.TAG_LOCKED);
		System.arraycopy(data, 0, banks[bank], address, data.length);
		if (bank == EPC)
			updateCrc();
	}

	public boolean locked(int bank)
	{
		return (lockedBanks & (1 << bank)) != 0;
	}

	/** True when the bitLength bits of mask equal the bank's bits from bit position on. */
	public boolean matches(int bank, int position, byte[] mask, int bitLength)
	{
		return matches(bank < 0 ? epc() : banks[bank], position, mask, bitLength);
	}

	static boolean matches(byte[] memory, int position, byte[] mask, int bitLength)
	{
		if (position < 0 || bitLength > 8 * mask.length || position + bitLength > 8 * memory.length)
			return false;
		for (int i = 0; i < bitLength; i++)
			if (bit(memory, position + i) != bit(mask, i))
				return false;
		return true;
	}

	private static int bit(byte[] b, int i)
	{
		return (b[i / 8] >> (7 - i % 8)) & 1;
	}

	private void check(int bank, int address, int n, int password, short wrongPassword)
	{
		if (bank < 0 || bank > 3 || address < 0 || n < 0 || address + n > banks[bank].length)
			throw new Refusal(ReaderStandIn.BAD_TAG_ADDRESS);
		// A wrong access password leaves the tag unanswering
		if (password != 0 && password != accessPassword())
			throw new Refusal(wrongPassword);
	}

	/** The CRC-16 of PC and EPC in the EPC bank's first word, as the tag computes it. */
	private void updateCrc()
	{
		int crc = 0xFFFF;
		for (int i = 2; i < banks[EPC].length; i++)
		{
			crc ^= (banks[EPC][i] & 0xFF) << 8;
			for (int k = 0; k < 8; k++)
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
		}
		ByteBuffer.wrap(banks[EPC]).putShort(0, (short) ~crc);
	}
}
