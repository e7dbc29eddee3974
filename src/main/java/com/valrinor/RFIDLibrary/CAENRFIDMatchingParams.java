package com.valrinor.RFIDLibrary;

/**
 * The parameter of a read point impedance matching (MatchReadPointImpedance), sent as an int
 * with the parameter's value beside it.
 */
public enum CAENRFIDMatchingParams {
	/** The RF matching algorithm; the one-argument MatchReadPointImpedance sends it with value 0. */
	RPCMATCHRFALG(0);

	private final int value;

	private CAENRFIDMatchingParams(int value) {
		this.value = value;
	}

	public int getIntValue() {
		return value;
	}
}
