/*
 * Declares the Instructions table as static descriptors for a key, a name, HTML text and a stock
 * flag, with InstructionsKey as the only primary-key column and no secondary index or foreign key.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * Printer set-up instructions shown with the printer catalog; PrinterInstructions links them to
 * printers.
 */
public class InstructionsTable extends DatabaseTable
{
	public static final TableDescriptor Table = new TableDescriptor("Instructions", "Printer installation instructions");

	public static final FieldDescriptor InstructionsKey = new FieldDescriptor(Table, "InstructionsKey", SqlDataType.getIntegerType(), true, "The key for the instructions");
	public static final FieldDescriptor Name = new FieldDescriptor(Table, "Name", SqlDataType.getVarcharType(65), true, "The name of the instructions");
	/**
	 * Uses the text type rather than a sized varchar like Name's 65 characters, so long HTML
	 * bodies fit.
	 */
	public static final FieldDescriptor Instructions = new FieldDescriptor(Table, "Instructions", SqlDataType.getTextType(), false, "The instructions text (HTML)");
	public static final FieldDescriptor Stock = new FieldDescriptor(Table, "Stock", SqlDataType.getBooleanType(), true, "The indicator if the instructions ship with the product");

	public static final IndexDescriptor PK_INSTRUCTIONS = new IndexDescriptor(Table, "PK_INSTRUCTIONS");

	static
	{
		// Only InstructionsKey must be unique; two entries may share the same Name.
		PK_INSTRUCTIONS.addField(InstructionsKey);
		Table.setPrimaryKey(PK_INSTRUCTIONS);
	}
}
