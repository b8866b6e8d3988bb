package com.valvizo.value;

/**
 * A host name entry for an IP address, kept in the IP name cache.
 */
public class DNS extends DataTransferObject {

	private static final long serialVersionUID = 1994221628881679608L;

	private String ip;
	private String name;

	public String getIp() {
		return ip;
	}

	/**
	 * Neither field is checked. The address string is stored exactly as given, in whatever format.
	 */
	public void setIp(String ip) {
		setModified(this.ip, ip);
		this.ip = ip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		setModified(this.name, name);
		this.name = name;
	}
}
