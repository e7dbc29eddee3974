package com.valrinor.RFIDLibrary;

/**
 * A logical source of a reader: a named group of read points that inventories and tag
 * operations run on. The reader creates one for each of its source names; a source hands its own
 * name to the reader's methods.
 */
public class CAENRFIDLogicalSource {

	private final CAENRFIDReader Reader;
	private final String Name;

	protected CAENRFIDLogicalSource(CAENRFIDReader Reader, String Name) {
		this.Reader = Reader;
		this.Name = Name;
	}

	/**
	 * @return the source name, as the reader knows it (for example "Source_0")
	 */
	public String GetName() {
		return Name;
	}
}
