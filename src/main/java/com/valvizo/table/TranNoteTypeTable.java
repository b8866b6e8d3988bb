/*
 * Declares the TranNoteType lookup table of typed transaction reasons. Each reason is keyed by an
 * integer TranNoteTypeKey and also carries a separate text id that the static block marks unique.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * The <code>TranNoteTypeTable</code> keeps track of all reasons or explanations for which a transaction can be made
 */
public class TranNoteTypeTable extends DatabaseTable
{
	public static final TableDescriptor Table = new TableDescriptor("TranNoteType", "Explanations or reasons of the transaction");

	public static final FieldDescriptor Key = new FieldDescriptor(Table, "TranNoteTypeKey", SqlDataType.getIntegerType(), true, "The key for the typed reason or explanation for the transaction");
	
	
	/**
	 * ID is ten characters wide, the same as the NoteTypeId column of TranLedgerTable and
	 * TranHistoryTable, though neither of those tables declares a relation to this one.
	 */
	public static final FieldDescriptor ID = new FieldDescriptor(Table, "TranNoteTypeId", SqlDataType.getVarcharType(10), false, "The id of the typed reason or explanation for the transaction");

	public static final FieldDescriptor Note = new FieldDescriptor(Table, "TranNoteTypeNote", SqlDataType.getVarcharType(255), false, "The reason / explanation for the transaction");

	public static final IndexDescriptor PK_TRAN_NOTE_KEY = new IndexDescriptor(Table, "PK_TRANNOTETYPE");
	
	public static final IndexDescriptor AK_TRAN_NOTE_ID = new IndexDescriptor(Table, "AK_TRANNOTETYPE_ID");

	static {
		PK_TRAN_NOTE_KEY.addField(Key);
		Table.setPrimaryKey(PK_TRAN_NOTE_KEY);

		AK_TRAN_NOTE_ID.addField(ID);
		// This alternate-key index is explicitly marked unique, so the text id cannot repeat
		// across rows even though it is not the primary key.
		AK_TRAN_NOTE_ID.setUnique(true);
		Table.addIndex(AK_TRAN_NOTE_ID);
	}
}
