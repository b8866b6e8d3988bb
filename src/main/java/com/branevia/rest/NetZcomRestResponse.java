package com.branevia.rest;

/**
 * Outcome of checking a netZcom REST request's headers: unsuccessful until set otherwise, with
 * the note the reply carries.
 */
public class NetZcomRestResponse {

	/**
	 * Stays false unless set, so every early return in header validation reports failure.
	 */
	private boolean success;
	private String note;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
