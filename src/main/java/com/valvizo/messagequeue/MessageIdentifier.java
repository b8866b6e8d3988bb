package com.valvizo.messagequeue;

import com.valvizo.types.MessageIdentifierType;

import java.io.Serializable;

/**
 * One identifier of a message's destination, such as a user name, machine name or IP address.
 */
public class MessageIdentifier implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String identifier;
	private final MessageIdentifierType identifierType;

	/**
	 * Neither argument is checked, so either field may hold null. Both are fixed once constructed.
	 */
	public MessageIdentifier(final String identifier, final MessageIdentifierType identifierType) {
		this.identifier = identifier;
		this.identifierType = identifierType;
	}

	public String getIdentifier() {
		return identifier;
	}
	public MessageIdentifierType getIdentifierType() {
		return identifierType;
	}
}
