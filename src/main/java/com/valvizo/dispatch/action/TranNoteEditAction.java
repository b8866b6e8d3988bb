/*
 * Loads one transaction note type for its edit view, or starts a blank one when no key is given. A
 * missing note is reported, and the user is sent back to the note list.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.TranNoteTypeDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.util.StrUtil;
import com.valvizo.value.TranNoteType;

/**
 * Edit page for a Transaction Note
 * 
 */
public class TranNoteEditAction extends TranNoteBaseAction {
	private TranNoteType tranNote = null;

	/**
	 * Return transaction note
	 */
	public TranNoteType getTranNote() {
		return tranNote;
	}

	/**
	 * Check authority
	 */
	@Override
	public boolean authorize() {
		return performStandardEditAuthorization();

	}

	/**
	 * Find the transaction note
	 */
	@Override
	public Dispatchable execute() {
		// An empty key or "-1" means a new note. Deleting is disabled because nothing has been
		// stored yet.
		if (StrUtil.isEmpty(tranNoteKey) || tranNoteKey.equals(Integer.toString(-1))) {
			tranNote = new TranNoteType();
			this.setAllowDelete(false);
		} else {
			try {
				TranNoteTypeDataBean tranNoteData = new TranNoteTypeDataBean();
				tranNote = tranNoteData.getTranNoteTypeByKey(Integer.parseInt(tranNoteKey));
				if (tranNote == null) {
					// A null lookup is turned into a DataAccessException so that the catch below
					// handles it the same way as a database failure.
					throw new DataAccessException("Transaction note " + tranNoteKey + " does not exist");
				}
				// Remember this view
				this.getWebContext().getSession().rememberView(this.getActionURI(TranNoteEditAction.class, "tranNoteKey=" + tranNoteKey), "Transaction Note: " + tranNote.getId());
			} catch (DataAccessException ex) {
				super.log.info("Failed to find transaction note " + tranNoteKey, ex);
				this.getActionMessage().addToNegativeContent("Pick a Transaction note.", ex);
				// The list action is returned as the next dispatchable, so the user lands on the
				// note list with the error message.
				return new TranNoteListAction();
			}
		}
		return WebView.tranNoteTypeView;

	}
}
