/*
 * Collects validation failures into one ValidationException, created on the first failure. Each
 * check method tests a condition and, on failure, adds a ValidatorMessage tagged with the field
 * name and a note. Callers run their checks, then call checkpoint, which throws the collected
 * exception if any check failed; hasErrors and the getters expose the same state without throwing.
 * No member clears the exception, so messages keep building up for the life of the instance.
 */
package com.valvizo.validator;

import com.valvizo.value.DataTransferObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Form input checking utility class.
 */
public class Validator {
	/**
	 * Null until the first message. hasErrors and checkpoint both test whether it is still null.
	 */
	private ValidationException ex = null;

	// ======================================================================
	// Additional Validator Operations

	public void addMessage(ValidatorMessage msg) {
		// Makes sure the exception exists before the message is added to it.
		createException();
		this.ex.addMessage(msg);
	}

	public void addMessage(String tag, String note) {
		createException();
		this.ex.addMessage(new ValidatorMessage(tag, note));
	}

	public final void checkpoint() throws ValidationException {
		if (this.ex != null) {
			throw this.ex;
		}
	}

	@SuppressWarnings("EmptyCatchBlock")
	private final void createException() {
		if (this.ex == null) {
			try {
				this.ex = new ValidationException();
			} catch (Throwable ignored) {

			}
		}
	}

	public final ValidationException getException() {
		return this.ex;
	}

	// ======================================================================
	// Functional Validator Operations

	public final void check(boolean condition, String fieldName, String note) {
		if (!condition) {
			addMessage(fieldName, note);
		}
	}

	/**
	 * Uses an empty tag for messages that are not tied to one field.
	 */
	public final void check(boolean condition, String note) {
		if (!condition) {
			addMessage("", note);
		}
	}

	public final void checkPersistent(DataTransferObject dto, String fieldName, String note) {
		check(dto != null && dto.isPersistent(), fieldName, note);
	}

	public final void checkRequired(String s, String fieldName) {
		checkRequired(s, fieldName, "is required.");
	}

	/**
	 * A string of only whitespace counts as missing.
	 */
	public final void checkRequired(String s, String fieldName, String note) {
		if (s == null || s.trim().length() == 0) {
			addMessage(fieldName, note);
		}
	}

	public final void checkRequired(Object obj, String fieldName) {
		checkRequired(obj, fieldName, "is required.");
	}

	public final void checkRequired(Object obj, String fieldName, String note) {
		if (obj == null) {
			addMessage(fieldName, note);
		}
	}

	/**
	 * Adds the message only when exactly one value is empty. Null or blank strings count as empty,
	 * and any other non-null object counts as present. ("abc", null) fails, while (null, "  ")
	 * passes.
	 */
	public final void checkBothOrNone(Object obj1, Object obj2, String fieldName, String note) {
		boolean bObj1Empty = false;
		boolean bObj2Empty = false;

		if (obj1 == null) {
			bObj1Empty = true;
		} else if (obj1 instanceof String) {
			bObj1Empty = ((String) obj1).trim().length() == 0;
		}

		if (obj2 == null) {
			bObj2Empty = true;
		} else if (obj2 instanceof String) {
			bObj2Empty = ((String) obj2).trim().length() == 0;
		}

		if (bObj1Empty && !bObj2Empty ||
		    !bObj1Empty && bObj2Empty) {
			addMessage(fieldName, note);
		}
	}

	/**
	 * Null passes. For example, a limit of 5 with "abcdef" adds "cannot be longer than 5."
	 */
	public final void checkMaxLength(String s, String fieldName, int length) {
		if (s != null && s.length() > length) {
			addMessage(fieldName, "cannot be longer than " + length + '.');
		}
	}

	/**
	 * Two nulls pass and one null fails; otherwise equals decides.
	 */
	public final void checkEquals(Object obj1, Object obj2, String fieldName, String note) {
		if (obj1 == null && obj2 != null ||
		    obj1 != null && obj2 == null) {
			addMessage(fieldName, note);
		} else if (obj1 != null && obj2 != null && !obj1.equals(obj2)) {
			addMessage(fieldName, note);
		}
	}

	/**
	 * A null domain skips the check entirely, while a null value against a non-null domain always
	 * fails. Matching is exact and case-sensitive, and domain entries must be non-null.
	 */
	public final void checkDomain(String s, String[] domain, String fieldName, String note) {
		if (domain == null) {
			return;
		}

		if (s == null) {
			addMessage(fieldName, note);
			return;
		}

		for (String aDomain : domain) {
			if (aDomain.compareTo(s) == 0) {
				return;
			}
		}

		addMessage(fieldName, note);
	}

	/**
	 * Builds the note from the domain joined by commas: {"S","M","L"} gives "must be one of
	 * S,M,L.".
	 */
	public final void checkDomain(String s, String[] domain, String fieldName) {
		StringBuilder note = new StringBuilder();

		for (int i = 0; domain != null && i < domain.length; i++) {
			if (note.length() > 0) {
				note.append(',');
			}

			note.append(domain[i]);
		}

		checkDomain(s, domain, fieldName, "must be one of " + note.toString() + '.');
	}

	/**
	 * range must be non-null. A null or empty s fails, because inList returns false for it.
	 */
	public final void checkRange(String s, StringRange range, String fieldName, String note) {
		check(range.inList(s), fieldName, note);
	}

	public final void checkRange(String s, StringRange range, String fieldName) {
		checkRange(s, range, fieldName, "must be in [" + range.toString() + "].");
	}

	/**
	 * Text that is not an int fails. The message includes the spec text from toString.
	 */
	public final void checkRange(String s, IntegerRange range, String fieldName) {
		check(range.inList(s), fieldName, "must be a whole number in the range " + range.toString() + '.');
	}

	/**
	 * An empty string passes isAlphaNumeric; null fails.
	 */
	public final void checkAlphaNumeric(String s, StringRange range, String fieldName) {
		check(InputCheck.isAlphaNumeric(s), fieldName, "must be alpha-numeric.");
	}

	// ------------------------------------------------------
	// access methods

	public boolean hasErrors() {
		return this.ex != null;
	}

	/**
	 * Returns a new empty list when there are no errors; otherwise returns whatever the
	 * exception's getMessages returns.
	 */
	public List<ValidatorMessage> getErrorMessages() {
		if (this.ex != null) {
			return this.ex.getMessages();
		}

		return new ArrayList<ValidatorMessage>();
	}

	/**
	 * Turns each message into its getMessage text, dropping the rest of the ValidatorMessage.
	 */
	public List<String> getErrorMessageList() {
		if (this.ex != null) {
			List<String> messages = new ArrayList<String>();

			for (ValidatorMessage message : this.ex.getMessages()) {
				messages.add(message.getMessage());
			}

			return messages;
		}

		return new ArrayList<String>();
	}
}
