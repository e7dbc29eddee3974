package example;

import com.valrinor.RFIDLibrary.CAENRFIDException;
import com.valrinor.RFIDLibrary.CAENRFIDPort;
import com.valrinor.RFIDLibrary.CAENRFIDReader;
import com.valrinor.RFIDLibrary.CAENRFIDTag;

/**
 * Connects to the reader at the address given on the command line (TCP), prints its firmware
 * release, inventories Source_0 and prints each tag's EPC in hex, then disconnects.
 */
public class Example {

	public static void main(String[] args) throws CAENRFIDException {
		String address = args.length > 0 ? args[0] : "127.0.0.1";
		CAENRFIDReader reader = new CAENRFIDReader();
		reader.Connect(CAENRFIDPort.CAENRFID_TCP, address);
		try {
			System.out.println("Firmware: " + reader.GetFirmwareRelease());
			CAENRFIDTag[] tags = reader.GetSource("Source_0").InventoryTag();
			System.out.println("Tags: " + (tags == null ? 0 : tags.length));
			if (tags != null) {
				for (CAENRFIDTag tag : tags) {
					StringBuilder epc = new StringBuilder();
					for (byte b : tag.GetId()) epc.append(String.format("%02X", b));
					System.out.println(epc);
				}
			}
		} finally {
			reader.Disconnect();
		}
	}
}
