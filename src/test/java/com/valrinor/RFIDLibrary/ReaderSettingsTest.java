/*
 * Checks the reader's settings calls against the ReaderStandIn over TCP. Values are read back
 * through the matching get call, or from standIn.settings where no get exists. Refusals are
 * checked by the exact status text the exception carries. One test replaces the standIn with a
 * silent socket on the same port, to show that requests left without a reply end in a
 * communication error even when three wait at once.
 */
package com.valrinor.RFIDLibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import stubs.SettingsCommands;

public class ReaderSettingsTest extends ReaderTestBase {

	/**
	 * Passes only if call throws CAENRFIDException and its message equals status exactly.
	 */
	private static void assertRefused(String status, ThrowingRunnable call) {
		assertEquals(status, assertThrows(CAENRFIDException.class, call).getMessage());
	}

	@Test
	public void powerOfReaderAndReadPoint() throws Exception {
		reader.SetPower(800);
		reader.SetReadPointPower("Ant1", 300);
		// Ant0 got no power of its own, so it reports the reader-wide 800 set above.
		assertEquals(800, reader.GetReadPointPower("Ant0"));
		assertEquals(300, reader.GetReadPointPower("Ant1"));
		// A value past the accepted range is refused with this status.
		assertRefused("@ Power value out of range", () -> reader.SetPower(5000));
	}

	@Test
	public void protocolRegulationChannelAndHopping() throws Exception {
		reader.SetProtocol(CAENRFIDProtocol.CAENRFID_ISO18000_6b);
		assertEquals(CAENRFIDProtocol.CAENRFID_ISO18000_6b, reader.GetProtocol());
		reader.SetRFRegulation(CAENRFIDRFRegulations.FCC_US);
		// Compared by short value rather than by object identity.
		assertEquals(CAENRFIDRFRegulations.FCC_US.getshortValue(), reader.GetRFRegulation().getshortValue());
		reader.SetRFChannel((short) 7);
		assertEquals(7, reader.GetRFChannel());
		reader.SetFHSS((short) 1);
		assertEquals(1, reader.GetFHSS());
		reader.SetLBTMode((short) 0);
		assertEquals(0, reader.GetLBTMode());
	}

	@Test
	public void networkAndIODirection() throws Exception {
		reader.SetNetwork("127.0.0.2", "255.255.255.0", "127.0.0.1");
		CAENRFIDNetworkInfo network = reader.GetNetwork();
		assertEquals("127.0.0.2", network.GetIPAddress());
		assertEquals("255.255.255.0", network.GetNetMask());
		assertEquals("127.0.0.1", network.GetGateway());
		reader.SetIODIRECTION(0x0F);
		assertEquals(0x0F, reader.GetIODirection());
	}

	@Test
	public void loginWithTheAdminPassword() throws Exception {
		reader.SetAdminPassword(0x1234);
		// A wrong password is refused and leaves the session logged out.
		assertRefused("@ Bad Parameter's value", () -> reader.DoLogin(0));
		assertFalse(standIn.settings.loggedIn);
		reader.DoLogin(0x1234);
		assertTrue(standIn.settings.loggedIn);
		reader.DoLogout();
		assertFalse(standIn.settings.loggedIn);
	}

	/** A reader that takes the requests and never answers: each call ends in a communication error. */
	@Test(timeout = 30000)
	public void unansweredRequestsAreCommunicationErrors() throws Exception {
		// The fixture's connection and standIn are closed first so port 1000 is free for the
		// silent socket.
		reader.Disconnect();
		standIn.close();
		try (ServerSocket silent = new ServerSocket()) {
			// SO_REUSEADDR lets the bind succeed while the standIn's just-closed connections may
			// still hold the port in TIME_WAIT.
			silent.setReuseAddress(true);
			silent.bind(new InetSocketAddress("127.0.0.1", 1000));
			reader.Connect(CAENRFIDPort.CAENRFID_TCP, "127.0.0.1");
			// Accepted but never read from or written to, so no reply ever comes.
			Socket link = silent.accept();
			// Three threads put all three calls in flight together; invokeAll returns only once
			// each has ended.
			ExecutorService pool = Executors.newFixedThreadPool(3);
			// Each waits its ten seconds for a reply at the same time
			for (Future<Object> call : pool.invokeAll(List.<Callable<Object>>of(
					() -> { reader.SetPower(800); return null; },
					() -> { reader.SetReadPointPower("Ant1", 300); return null; },
					() -> { reader.PrintScreen("Ready", 2); return null; })))
				assertEquals("@ Communication Error", assertThrows(ExecutionException.class, call::get).getCause().toString());
			pool.shutdown();
			// Closed only after every call has failed, so each failure comes from waiting rather
			// than from a dropped link.
			link.close();
		}
	}

	@Test
	public void dateTimeGoesOutInUtc() throws Exception {
		reader.SetDateTime("2024-02-29 13:45:10");
		LocalDateTime local = LocalDateTime.of(2024, 2, 29, 13, 45, 10);
		// The standIn records what it received. The request must carry the local time shifted to
		// UTC, e.g. at offset +02:00 the clock time 13:45:10 is recorded as 11:45:10.
		assertEquals(local.minusSeconds(OffsetDateTime.now().getOffset().getTotalSeconds()), standIn.settings.dateTime);
	}

	@Test
	public void readPointStatus() throws Exception {
		// The status the standIn will report for Ant1; 1 must come back as STATUS_POOR.
		standIn.settings.readPointStatus.put("Ant1", 1);
		assertEquals(CAENRFIDReadPointStatus.STATUS_POOR, reader.GetReadPointStatus("Ant1"));
		assertRefused("@ Bad ReadPoint", () -> reader.GetReadPointStatus("Ant9"));
	}

	@Test
	public void callsWithNoGetAreAccepted() throws Exception {
		reader.SetBitRate(CAENRFIDBitRate.PR_ASK_M4_TX40RX250);
		reader._SetRFOnOff((short) 0);
		reader.SetRS232(57600, 8, 1, CAENRFIDRS232Constants.EVEN_PARITY, CAENRFIDRS232Constants.HARDWARE_FLOW_CONTROL);
		reader.PrintScreen("Ready", 2);
		reader.ChargeDeviceR1175OReader(CAENRFIDReader.CAENRFIDR1175OReaderConstants.CHARGETYPE_DEV_ANDROID_HIGH, (short) 1);
		reader.SetReaderOPtions((short) 1);
		// Without an algorithm the match returns 0; with RPCMATCHRFALG and 5 it returns 5.
		assertEquals(0f, reader.MatchReadPointImpedance("Ant0"), 0);
		assertEquals(5f, reader.MatchReadPointImpedance("Ant1", CAENRFIDMatchingParams.RPCMATCHRFALG, (short) 5), 0);
		// No reply is awaited for the upgrade request; the next call's reply comes after it
		reader.FWUpgradeTFTP("127.0.0.1", "fw.bin");
		assertEquals(standIn.firmware[1], reader.GetFirmwareRelease((short) 1));
		SettingsCommands s = standIn.settings;
		// The standIn stores raw numbers: PR_ASK_M4_TX40RX250 arrives as 6.
		assertEquals(6, s.bitRate);
		assertEquals(0, s.rf);
		// EVEN_PARITY arrives as 2 and HARDWARE_FLOW_CONTROL as 1.
		assertArrayEquals(new int[] { 57600, 8, 1, 2, 1 }, s.rs232);
		assertEquals("Ready", s.screen);
		assertEquals(2, s.terminalType);
		// CHARGETYPE_DEV_ANDROID_HIGH arrives as 2.
		assertEquals(2, s.chargeType);
		assertEquals(1, s.charge);
		// The upgrade is recorded as server and file name joined by a colon.
		assertEquals("127.0.0.1:fw.bin", s.upgrade);
	}
}
