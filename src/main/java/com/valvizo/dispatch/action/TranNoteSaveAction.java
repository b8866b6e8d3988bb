/*
 * Saves or deletes a transaction note type from submitted form fields, depending on which button
 * was pressed. Saving checks the ID and note text and rejects an ID already used by another key.
 * It then persists the note and passes the saved ID to the note list. Validation and save failures
 * return to the edit page with a message. Deletes always return to the list.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.TranNoteTypeDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.exception.DataAccessException;
import com.valvizo.types.ACLCode;
import com.valvizo.util.DateUtil;
import com.valvizo.value.TranNoteType;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

/**
 * Save a transaction note
 * 
 */
public class TranNoteSaveAction extends TranNoteBaseAction {

	/**
	 * Request parameter names for the note's numeric key, its ID and its note text.
	 */
	public static final String TRAN_NOTE_PARAMETER_KEY = "Key";
	public static final String TRAN_NOTE_PARAMETER_ID = "ID";
	public static final String TRAN_NOTE_PARAMETER_NOTE = "Note";

	/**
	 * Return the access code
	 */
	@Override
	protected ACLCode getACLCode() {
		// Saving checks against ADMIN_USERS, not the RULES code the base class returns for the
		// other note actions.
		return ACLCode.ADMIN_USERS;
	}

	/**
	 * Check access
	 */
	@Override
	public boolean authorize() {
		return performStandardSaveAuthorization();
	}

	/**
	 * Save or delete requested transaction note
	 */
	@Override
	public Dispatchable execute() {
		final WebRequestData webRequestData = this.getWebRequestData();

		// Delete takes precedence when both buttons are reported pressed.
		if (DeleteButtonTag.isPressed(webRequestData)) {
			return deleteTranNote(webRequestData);
		}
		if (SaveButtonTag.isPressed(webRequestData)) {
			// If ID is present then save
			final String id = webRequestData.getParameter(TRAN_NOTE_PARAMETER_ID);
			if (id != null && id.length() > 0) {
				return saveTranNote(webRequestData);
			}
		}
		// Reached when neither button is pressed, or when save is pressed with an empty or missing
		// ID.
		return this.invalidUsage();

	}

	/**
	 * Save the transaction
	 * 
	 * @param webRequestData
	 */
	private Dispatchable saveTranNote(WebRequestData webRequestData) {
		try {
			// A missing or non-numeric Key throws here and ends in the catch below, which returns
			// to the edit page.
			final int key = Integer.parseInt(webRequestData.getParameter(TRAN_NOTE_PARAMETER_KEY));
			final String id = webRequestData.getParameter(TRAN_NOTE_PARAMETER_ID);
			final String note = webRequestData.getParameter(TRAN_NOTE_PARAMETER_NOTE);
			TranNoteTypeDataBean tranNoteData = new TranNoteTypeDataBean();

			if (id.equalsIgnoreCase("Other")) {
				this.getActionMessage().addToNegativeContent("Transaction Note ID cannot be Other");
				return new TranNoteEditAction();
			} else if (id.length() == 0) {
				this.getActionMessage().addToNegativeContent("Transaction Note ID must be present");
				return new TranNoteEditAction();
			} else if (note.length() == 0) {
				this.getActionMessage().addToNegativeContent("Transaction Note must be present");
				return new TranNoteEditAction();
			}
			else if (id.contains("&") ) {
				this.getActionMessage().addToNegativeContent("Transaction Note ID cannot contain '&'.");
				return new TranNoteEditAction();
			}

			// check existing note
			TranNoteType tranNote = tranNoteData.getTranNoteTypeByKey(key);
			// No note stored under this key means a new note is created.
			if (tranNote == null) {
				tranNote = new TranNoteType();
			}

			// Check for another note with this id
			TranNoteType dupeCheck = tranNoteData.getTranNoteTypeById(id);
			// The ID must be unique across keys. For example, saving key 5 with ID "A" fails if
			// key 7 already holds "A", but resaving key 5 with its own ID passes.
			if (dupeCheck != null && dupeCheck.getKey() != key) {
				throw new DataAccessException("Transation note " + id + " already exists");
			}

			tranNote.setId(id);
			tranNote.setNote(note);
			tranNote.setUpdateDate(DateUtil.getCurrentTimestamp());

			tranNote = tranNoteData.persist(tranNote);
			String tranNoteID = tranNote.getId();

			// The note returned by persist decides the message, and only a note that is not
			// deleted is remembered in the session view list.
			if (tranNote.isDeleted()) {
				this.getActionMessage().addToPositiveContent("Transaction Note has been deleted");
			} else {
				this.getActionMessage().addToPositiveContent("Transaction Note has been saved");

				// Add to the session view list
				this.getWebContext().getSession().rememberView(this.getActionURI(TranNoteEditAction.class, "tranNoteKey=" + tranNote.getKey()), "Transation Note: " + tranNote.getNote());
			}

			// Only the saved ID is left in the request for the list action that follows.
			webRequestData.clearParameters();
			webRequestData.setParameter(TRAN_NOTE_PARAMETER_ID, tranNoteID);
			return new TranNoteListAction();
		} catch (Exception ex) {
			// Any failure, including the duplicate ID check, is logged and sends the user back to
			// the edit page.
			super.log.info("Failed to save transation note: " + ex.toString(), ex);
			this.getActionMessage().addToNegativeContent("Failed to save transaction note", ex);
			return new TranNoteEditAction();
		}
	}

	/**
	 * Delete the requested transaction
	 * 
	 * @param webRequestData
	 */
	private Dispatchable deleteTranNote(WebRequestData webRequestData) {

		String key = webRequestData.getParameter(TRAN_NOTE_PARAMETER_KEY);
		try {
			TranNoteTypeDataBean tranNoteData = new TranNoteTypeDataBean();

			TranNoteType tranNote = tranNoteData.getTranNoteTypeByKey(Integer.parseInt(key));
			// Deleting sets the deleted flag and persists the note; the record itself is not
			// removed.
			tranNote.setDeleted(true);
			tranNoteData.persist(tranNote);
			this.getActionMessage().addToPositiveContent("Transaction note has been deleted.");

		} catch (DataAccessException ex) {
			this.getActionMessage().addToNegativeContent("Failed to delete transaction note " + key, ex);
		}

		// The user returns to the list whether the delete succeeded or not.
		return new TranNoteListAction();
	}

}
