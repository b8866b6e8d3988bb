/*
 * Base for serializable queue messages. It records its creation time and an expiry span, and
 * collects identifiers. Equality and hashing rest only on an integer message key set after
 * construction.
 */
package com.valvizo.messagequeue;

import com.valvizo.types.MessageIdentifierType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseMessage implements Serializable {
	private static final long serialVersionUID = 594329932360884898L;
	private final long creationTime = System.currentTimeMillis();
	/**
	 * Two hours in milliseconds: 2 * 60 * 60 * 1000 = 7,200,000; this class has no setter for it.
	 */
	private long expiresAfter = 2 * 60 * 60 * 1000;
	private final List<MessageIdentifier> identifiers = new ArrayList<>();
	private int messageKey;

	protected BaseMessage() {}

	public long getCreationTime() {
		return creationTime;
	}
	public long getExpiresAfter() {
		return expiresAfter;
	}

	public void addIdentifier(final String identifer, final MessageIdentifierType identifierType) {
		addIdentifier(new MessageIdentifier(identifer, identifierType));
	}
	public void addIdentifier(final MessageIdentifier messageIdentifier) {
		// Identifiers whose string is null are dropped without notice.
		if (messageIdentifier.getIdentifier() != null)
			identifiers.add(messageIdentifier);
	}

	public List<MessageIdentifier> getIdentifiers() {
		// Returns a read-only snapshot, so later additions do not appear in lists already handed
		// out.
		return Collections.unmodifiableList(new ArrayList<>(identifiers));
	}
	public int getMessageKey() {
		return messageKey;
	}
	public void setMessageKey(final int messageKey) {
		this.messageKey = messageKey;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof BaseMessage) {
			// Equality reduces to matching message keys, so two messages with the same key are
			// equal even when their identifiers differ.
			return hashCode() == obj.hashCode();
		}
		return false;
	}
	@Override
	public int hashCode() {
		return messageKey;
	}
}
