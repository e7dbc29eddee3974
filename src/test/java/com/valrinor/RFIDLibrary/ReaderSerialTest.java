/*
 * Runs the reader over RS232 against a pseudo-terminal pair made by socat: the ReaderStandIn
 * serves link A and the reader opens link B. Setup waits for both links before a test runs.
 * Teardown closes the standIn, stops socat and empties the temporary directory. A second test
 * checks that a missing path and a plain file are both refused.
 */
package com.valrinor.RFIDLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.ReaderStandIn;

/**
 * The reader over a serial line: a pseudo-terminal pair from socat, the stand-in serving one end.
 */
public class ReaderSerialTest {

	private final ReaderStandIn standIn = new ReaderStandIn();
	private File dir;
	private Process socat;

	@Before
	public void ptyPair() throws Exception {
		dir = Files.createTempDirectory("pty").toFile();
		// raw,echo=0 keeps the terminal layer from altering or echoing the binary frames;
		// inheritIO shows socat's own errors in the test output.
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + new File(dir, "A"), "pty,raw,echo=0,link=" + new File(dir, "B"))
				.inheritIO().start();
		// Polls up to 100 times at 50 ms, about five seconds, for both links. If they never appear
		// the test still runs and fails when it connects.
		for (int i = 0; i < 100 && !(new File(dir, "A").exists() && new File(dir, "B").exists()); i++)
			Thread.sleep(50);
	}

	@After
	public void stop() throws Exception {
		standIn.close();
		socat.destroy();
		socat.waitFor();
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	@Test(timeout = 30000)
	public void firmwareAndInventoryOverAPty() throws Exception {
		standIn.serveSerial(new File(dir, "A").getPath());
		CAENRFIDReader reader = new CAENRFIDReader();
		reader.Connect(CAENRFIDPort.CAENRFID_RS232, new File(dir, "B").getPath());
		assertEquals(standIn.firmware[0], reader.GetFirmwareRelease());
		assertEquals(3, reader.GetSource("Source_0").InventoryTag().length);
		reader.Disconnect();
	}

	@Test(timeout = 10000)
	public void connectingToWhatIsNoSerialPortFails() throws Exception {
		File plain = new File(dir, "plain");
		plain.createNewFile();
		// Neither a path with no file nor an ordinary file may open as a serial port.
		for (File name : new File[] { new File(dir, "none"), plain })
			assertThrows(CAENRFIDException.class, () -> new CAENRFIDReader().Connect(CAENRFIDPort.CAENRFID_RS232, name.getPath()));
	}
}
