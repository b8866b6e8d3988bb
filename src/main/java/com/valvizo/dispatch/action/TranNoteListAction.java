/*
 * Fetches every transaction note type for the list view and shows an empty list with an error
 * message if the fetch fails.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.TranNoteTypeDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.value.TranNoteType;

import java.util.ArrayList;
import java.util.List;

/**
 * List all the transaction notes
 * 
 */
public class TranNoteListAction extends TranNoteBaseAction {
	/**
	 * Filled by execute and read by the view through the getter.
	 */
	private List<TranNoteType> tranNoteList;

	/**
	 * Return transaction note list
	 */
	public List<TranNoteType> getTranNoteList() {
		return tranNoteList;
	}

	/**
	 * Check access
	 */
	public boolean authorize() {
		return performStandardEditAuthorization();
	}

	/**
	 * Get the list of transaction notes
	 */
	public Dispatchable execute() {
		try {
			TranNoteTypeDataBean tranNoteData = new TranNoteTypeDataBean();
			tranNoteList = tranNoteData.getAllTranNoteTypes();
		} catch (Exception ex) {
			this.getActionMessage().addToNegativeContent("Failed to retrieve transaction notes", ex);
			// An empty list on failure keeps the view from receiving null.
			tranNoteList = new ArrayList<TranNoteType>();
		}

		return WebView.tranNoteTypeListView;
	}
}
