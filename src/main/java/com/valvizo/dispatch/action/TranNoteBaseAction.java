package com.valvizo.dispatch.action;

import com.valvizo.types.ACLCode;

/**
 * Transaction note actions
 * 
 */
public abstract class TranNoteBaseAction extends BaseEditSaveAction {

	/**
	 * Key of the note being edited or saved; empty or "-1" means a new note.
	 */
	protected String tranNoteKey;

	/**
	 * Return transaction note key
	 */
	public String getTranNoteKey() {
		return tranNoteKey;
	}

	/**
	 * Set transaction note key
	 * 
	 * @param tranNoteKey
	 */
	public void setTranNoteKey(String tranNoteKey) {
		this.tranNoteKey = tranNoteKey;
	}

	/**
	 * Get A C L code
	 */
	@Override
	protected ACLCode getACLCode() {
		// Transaction note pages are governed by the RULES access code unless a subclass overrides
		// it.
		return ACLCode.RULES;
	}

	@Override
	public boolean validate() {
		return true;
	}

}
