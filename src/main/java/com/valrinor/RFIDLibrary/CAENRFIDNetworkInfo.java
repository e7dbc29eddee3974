package com.valrinor.RFIDLibrary;

/**
 * The network settings the reader reports (GetNetwork): IP address, net mask and gateway, as the
 * strings it sends.
 */
public class CAENRFIDNetworkInfo {

	private final String IPAddress;
	private final String NetMask;
	private final String Gateway;

	protected CAENRFIDNetworkInfo(String IPAddress, String NetMask, String Gateway) {
		this.IPAddress = IPAddress;
		this.NetMask = NetMask;
		this.Gateway = Gateway;
	}

	public String GetIPAddress() {
		return IPAddress;
	}

	public String GetNetMask() {
		return NetMask;
	}

	public String GetGateway() {
		return Gateway;
	}
}
