package com.valvizo.value;

/**
 * A predefined note for ledger transactions: a short id and the note text.
 */
public class TranNoteType extends DataTransferObject {

	private static final long serialVersionUID = 2580998150352100687L;

	private String id;
	private String note;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		// setModified is called before the assignment so it still sees the old id next to the new
		// one.
		setModified(this.id, id);
		this.id = id;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		setModified(this.note, note);
		this.note = note;
	}
}
