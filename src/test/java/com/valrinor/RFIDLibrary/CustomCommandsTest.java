/*
 * Runs the reader's tag-specific custom commands against the first tag in the field and checks
 * what they return and, through standIn, what they did to the tag. Each test sets up a tag state,
 * calls one command family, reads back the effect, and where a lock or mode matters, checks the
 * exact message of the CAENRFIDException that follows. firstTag runs before each test, so tag and
 * t always name the same tag.
 */
package com.valrinor.RFIDLibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import stubs.Tag;

public class CustomCommandsTest extends ReaderTestBase {

	/** The first tag in the field, as the reader and as the stand-in see it. */
	private CAENRFIDTag tag;
	private Tag t;

	@Before
	public void firstTag() throws Exception {
		// The first tag the inventory reports and the first tag standIn holds are taken to be the
		// same one, which the EPC checks in the tests depend on.
		tag = source.InventoryTag()[0];
		t = standIn.tags.get(0);
	}

	private static String refusal(ThrowingRunnable r) {
		// Gives the exception as text, so a test can compare the whole refusal with one
		// assertEquals.
		return assertThrows(CAENRFIDException.class, r).toString();
	}

	@Test
	public void nxpBrandIdentifierAndEas() throws Exception {
		source.NXP_EnableBrandIdentifier(true);
		CAENRFIDTag_NXP_UCODE8[] tags = source.NXP_InventoryWithBrandIdentifier();
		assertEquals(3, tags.length);
		for (int i = 0; i < 3; i++) {
			byte[] tid = standIn.tags.get(i).tid();
			assertArrayEquals(standIn.tags.get(i).epc(), tags[i].GetId());
			// The brand identifier is the last two bytes of each tag's TID.
			assertArrayEquals(Arrays.copyOfRange(tid, tid.length - 2, tid.length), tags[i].GetBrandIdentifier());
		}
		// The alarm answers only while EAS is on
		source.NXP_ChangeEAS(tag, true);
		// The alarm reply is the first 8 bytes of the tag's TID.
		assertArrayEquals(Arrays.copyOf(t.tid(), 8), source.NXP_EAS_Alarm(tag));
		source.NXP_ChangeEAS(tag, false, 0);
		assertEquals("@ Error in reading Tag", refusal(() -> source.NXP_EAS_Alarm(tag)));
	}

	@Test
	public void hitachiWriteAndAttenuate() throws Exception {
		source.Hitachi_WriteMultipleWords(tag, (short) Tag.USER, (short) 2, (byte) 2, new byte[] { 0x55, 0x66 });
		// Word 2 of the USER bank starts at byte 4, since a word is two bytes; the 2 words written
		// are these 2 bytes.
		assertArrayEquals(new byte[] { 0x55, 0x66 }, t.read(Tag.USER, 4, 2, 0));
		// Level 3, locked: bytes 4 and 5 of the system information
		source.Hitachi_SetAttenuate(tag, (byte) 3, true);
		byte[] info = source.Hitachi_GetSystemInfo(tag);
		assertEquals(16, info.length);
		assertArrayEquals(new byte[] { 1, 3 }, Arrays.copyOfRange(info, 4, 6));
		// Once the attenuation is locked, changing it is refused.
		assertEquals("@ Tag Locked", refusal(() -> source.Hitachi_SetAttenuate(tag, (byte) 1, false)));
	}

	@Test
	public void fujitsuBlockGroupLockAndBurstWrite() throws Exception {
		// The payload's high half masks the bits its low half sets
		source.Fujitsu_ChgBlockLock(tag, (byte) 1, 0x00FF00A5, 0);
		// The high half 0x00FF selects the low eight lock bits and the low half 0x00A5 is their
		// new value, so the lock reads back as 0x00 0xA5.
		assertArrayEquals(new byte[] { 0, (byte) 0xA5 }, source.Fujitsu_ReadBlockLock(tag, (byte) 1));
		source.Fujitsu_ChgBlockGroupPassword(tag, (byte) 1, 0x1234, 0);
		// After the group password is set to 0x1234, a change that passes password 0 is refused.
		assertEquals("@ Tag Locked", refusal(() -> source.Fujitsu_ChgBlockLock(tag, (byte) 1, 0x00FF0000, 0)));
		// The burst write reports the 2 bytes it wrote, which land at byte 8 of USER.
		assertEquals(2, source.Fujitsu_BurstWrite(tag, (byte) Tag.USER, (short) 8, (byte) 2, new byte[] { 1, 2 }));
		assertArrayEquals(new byte[] { 1, 2 }, t.read(Tag.USER, 8, 2, 0));
	}

	@Test
	public void em4325SensorDataAfterBroadcastSync() throws Exception {
		byte[] utc = { 0x5F, 0x10, 0x20, 0x30 }, sample = { 0x12, 0x34, 0x56, 0x78 };
		// The sensor value 0x12345678 comes back as the bytes 12 34 56 78, high byte first.
		t.custom.put("sensor", 0x12345678L);
		// The UTC broadcast to all tags is what the next sensor read reports as its time.
		reader.ISO180006C_BroadcastSync(utc);
		EM4325TagData data = source.EM4325_GetSensorData(tag, true, true);
		assertArrayEquals(sample, data.GetSensorData());
		assertArrayEquals(utc, data.GetUTC());
		assertArrayEquals(t.tid(), data.GetUID());
		assertArrayEquals(t.tid(), source.EM4325_GetUID(tag));
		// No new sample: the last one again; no UID asked for: none
		t.custom.put("sensor", 0L);
		data = source.EM4325_GetSensorData(tag, false, false);
		assertArrayEquals(sample, data.GetSensorData());
		assertNull(data.GetUID());
	}

	@Test
	public void sl900aLogStartsAndEnds() throws Exception {
		source.IDS_SL900A_SetLog(tag, 0x010203);
		source.IDS_SL900A_StartLog(tag, 0x11223344);
		// The first byte is 1 while the log runs; the next four are the start time 0x11223344,
		// then the three bytes of the SetLog value 0x010203, then 0.
		assertArrayEquals(new byte[] { 1, 0x11, 0x22, 0x33, 0x44, 1, 2, 3, 0 }, source.IDS_SL900A_GetLogState(tag, false));
		source.IDS_SL900A_EndLog(tag);
		byte[] state = source.IDS_SL900A_GetLogState(tag, true);
		assertEquals(20, state.length);
		// After EndLog the first byte is 0, and the longer form asked for with true has 20 bytes.
		assertEquals(0, state[0]);
	}

	@Test
	public void magnusSensorCodeAndSignalStrength() throws Exception {
		// The first two reply bytes are the sensor code 0x0456.
		t.custom.put("sensor", 0x0456L);
		// The tag answers at -48
		assertArrayEquals(new byte[] { 0x04, 0x56, (byte) 0xFF, (byte) 0xD0 }, source.RFMicron_MAGNUSS3_ReadSensor(tag));
	}

	@Test
	public void oridaoSession() throws Exception {
		short handle = source.Oridao_Begin(tag);
		// The handle Oridao_Begin returns is needed by every later Oridao_Command on the tag.
		assertEquals(0x1B01, handle);
		assertArrayEquals(new byte[] { 7, 8 }, source.Oridao_Command(tag, handle, (short) 16, new byte[] { 7, 8 }, (short) 16));
		// A 12-bit reply takes two bytes
		assertArrayEquals(new byte[] { 7, 8 }, source.Oridao_Command(tag, handle, (short) 16, new byte[] { 7, 8 }, (short) 12));
		source.Oridao_End(tag);
		// After Oridao_End the old handle is refused.
		assertEquals("@ Bad Parameter's value", refusal(() -> source.Oridao_Command(tag, handle, (short) 16, new byte[] { 7, 8 }, (short) 16)));
	}

	@Test
	public void untraceableHidesPartOfTheEpc() throws Exception {
		source.Untraceable_EPC_C1G2(tag, false, true, (byte) 0, false, (short) 0, (short) 4, 0);
		// Inventory then reports only the first 8 bytes of the tag's former EPC.
		assertArrayEquals(Arrays.copyOf(tag.GetId(), 8), source.InventoryTag()[0].GetId());
	}

	@Test
	public void authenticateAnswersTheChallenge() throws Exception {
		byte[] tid = t.tid();
		// Each of the three challenge bytes is XORed into the matching TID byte, and the fourth
		// TID byte passes through unchanged.
		byte[] expected = { (byte) (tid[0] ^ 1), (byte) (tid[1] ^ 2), (byte) (tid[2] ^ 3), tid[3] };
		assertArrayEquals(expected, source.Authenticate_EPC_C1G2(tag, true, false, (char) 0, new byte[] { 1, 2, 3 }, (short) 4, 0));
	}

	@Test
	public void tagOutsideTheSourceFieldIsRefused() throws Exception {
		// The first tag is reached by Ant0 only, Source_1 reads through Ant1
		CAENRFIDLogicalSource other = reader.GetSource("Source_1");
		// The command fails because Source_1 cannot reach the tag, not because of the command
		// itself.
		assertEquals("@ Tag not present", refusal(() -> other.CustomCMD_EPC_C1G2(tag, (byte) 0x13, (short) 0, null, (short) 13)));
	}
}
