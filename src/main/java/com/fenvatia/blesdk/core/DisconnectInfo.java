/*
 * Mutable value object pairing a disconnect type with an int client type code; the constructor
 * sets both and setters may change them later.
 */
package com.fenvatia.blesdk.core;

public class DisconnectInfo {
	private DissConnectType type;
	private int clientType;

	public DisconnectInfo(DissConnectType type, int clientType) {
		super();
		this.type = type;
		this.clientType = clientType;
	}

	public int getClientType() {
		return clientType;
	}

	public DissConnectType getType() {
		return type;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public void setType(DissConnectType type) {
		this.type = type;
	}

}
