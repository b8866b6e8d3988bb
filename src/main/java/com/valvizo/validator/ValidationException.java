package com.valvizo.validator;

import com.valvizo.exception.AppException;

import java.util.ArrayList;
import java.util.List;

/**
 * Input that failed validation; a Validator gathers all its messages into one of these.
 */
public class ValidationException extends AppException {
	private static final long serialVersionUID = 1L;

	/**
	 * Messages keep the order they were added. getMessages returns this same list, so changes to
	 * it show in the exception.
	 */
	private final List<ValidatorMessage> messages = new ArrayList<ValidatorMessage>();

	public ValidationException() {
		super();
	}

	public ValidationException(String message) {
		super(message);
	}

	public void addMessage(ValidatorMessage msg) {
		messages.add(msg);
	}

	public List<ValidatorMessage> getMessages() {
		return messages;
	}
}
