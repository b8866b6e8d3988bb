package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.PrinterInstructionsTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.PrinterInstructions;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQL DataBean for printer_instructions.
 */
public class PrinterInstructionsDataBean extends DataBean {

	private static final Logger log = LoggerFactory
			.getLogger(PrinterInstructionsDataBean.class);

	/**
	 * Constructor without a sql work unit.
	 */
	public PrinterInstructionsDataBean() {
	}

	/**
	 * Constructor with pre-allocated sql work unit.
	 * 
	 * @param sqlWorkUnit A WorkUnit instance.
	 * @see SqlWorkUnit
	 */
	public PrinterInstructionsDataBean(SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}

	/**
	 * Construct PrinterInstructions based on the given row from PrinterInstructionsTable.
	 * @param dto The object to be filled with the result set.
	 * @param rs The database record.
	 */
	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
		// Each row links one catalog to one instructions entry; other DTO types are ignored.
		if (dto instanceof PrinterInstructions) {
			PrinterInstructions printerInstructions = (PrinterInstructions)dto;

			printerInstructions.setPrinterCatalogKey(getInt(rs, PrinterInstructionsTable.PrinterCatalogKey));

			printerInstructions.setInstructionsKey(getInt(rs, PrinterInstructionsTable.InstructionsKey));
		}
	}

	/**
	 * Store the given PrinterInstructions object in the database.
	 * @param printerInstructions A PrinterInstructions instance to be stored.
	 * @throws com.valvizo.exception.DataAccessException on error.
	 */
	public PrinterInstructions persist(PrinterInstructions printerInstructions)
			throws DataAccessException {
		// No fields are added before persisting, so what is written depends entirely on persistDTO
		// and the primary key definition.
		UpdateDef updateDef = new UpdateDef(PrinterInstructionsTable.Table, getDbDriver());
		persistDTO(printerInstructions, updateDef, PrinterInstructionsTable.PK_PRINTERINSTRUCTIONS);
		return printerInstructions;
	}

	/**
	 * Get all printer Instructions
	 */
	public List<PrinterInstructions> getAllPrinterInstructions() throws DataAccessException {
		QueryDef queryDef = new QueryDef(PrinterInstructionsTable.Table, getDbDriver());
		return getList(PrinterInstructions.class, queryDef.getSelectSQL());
	}

	/**
	 * Get printer instructions with the given printerCatalogKey
	 * @param printerCatalogKey
	 */
	public List<PrinterInstructions> getPrinterInstructions(int printerCatalogKey) throws DataAccessException {
		// A catalog may have several instruction entries, so a list is returned.
		QueryDef queryDef = new QueryDef(PrinterInstructionsTable.Table, getDbDriver());
		queryDef.addParameter(PrinterInstructionsTable.PrinterCatalogKey, printerCatalogKey);
		return getList(PrinterInstructions.class, queryDef.getSelectSQL());
	}

	/**
	 * Delete the given PrinterInstructions with the printerCatalogKey.
	 * @return It will return the number of deleted rows, or 0 if not found.
	 * @param printerCatalogKey
	 */
	public int deletePrinterInstructions(int printerCatalogKey)throws DataAccessException{
		// Delete the printer instructions
		UpdateDef updateDef = new UpdateDef(PrinterInstructionsTable.Table, getDbDriver());
		// Deletes every instructions link for the catalog; zero means none existed.
		updateDef.addParameter(PrinterInstructionsTable.PrinterCatalogKey, printerCatalogKey);
		// Execute delete.
		return executeSql("Delete printer instructions", updateDef.getDeleteSQL());
	}
}
