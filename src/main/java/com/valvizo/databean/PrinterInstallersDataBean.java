package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.PrinterInstallersTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.PrinterInstallers;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQL DataBean for printer_installers.
 */
public class PrinterInstallersDataBean extends DataBean {

	private static final Logger log = LoggerFactory
			.getLogger(PrinterInstallersDataBean.class);

	/**
	 * Constructor without a sql work unit.
	 */
	public PrinterInstallersDataBean() {
	}

	/**
	 * Constructor with pre-allocated sql work unit.
	 * 
	 * @param sqlWorkUnit A WorkUnit instance.
	 * @see SqlWorkUnit
	 */
	public PrinterInstallersDataBean(SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}

	/**
	 * Construct PrinterInstallers based on the given row from PrinterInstallersTable.
	 * @param dto The object to be filled with the result set.
	 * @param rs The database record.
	 */
	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
		// Both columns are keys; a row links one catalog to one installer.
		if (dto instanceof PrinterInstallers) {
			PrinterInstallers printerInstallers = (PrinterInstallers)dto;

			printerInstallers.setPrinterCatalogKey(getInt(rs, PrinterInstallersTable.PrinterCatalogKey));

			printerInstallers.setPrinterInstallerKey(getInt(rs, PrinterInstallersTable.PrinterInstallerKey));
		}
	}

	/**
	 * Store the given printerInstallers object in the database.
	 * @param printerInstallers A PrinterInstallers instance to be stored.
	 * @throws com.valvizo.exception.DataAccessException on error.
	 */
	public PrinterInstallers persist(PrinterInstallers printerInstallers)
			throws DataAccessException {
		// No fields are added before persisting, so what is written depends entirely on persistDTO
		// and the primary key definition.
		UpdateDef updateDef = new UpdateDef(PrinterInstallersTable.Table,
				getDbDriver());

		persistDTO(printerInstallers, updateDef, PrinterInstallersTable.PK_PRINTERINSTALLERS);
		return printerInstallers;
	}

	/**
	 * Get all printer Installers
	 */
	public List<PrinterInstallers> getAllPrinterInstallers() throws DataAccessException {
		QueryDef queryDef = new QueryDef(PrinterInstallersTable.Table, getDbDriver());
		return getList(PrinterInstallers.class, queryDef.getSelectSQL());
	}

	/**
	 * Get printer installers with the given printerCatalogKey
	 * @param printerCatalogKey
	 */
	public List<PrinterInstallers> getPrinterInstallersByCatalogKey(int printerCatalogKey)
			throws DataAccessException 
	{
		// A catalog may have several installers, so a list is returned rather than a single
		// object.
		QueryDef queryDef = new QueryDef(PrinterInstallersTable.Table, getDbDriver());
		queryDef.addParameter(PrinterInstallersTable.PrinterCatalogKey, printerCatalogKey);
		return getList(PrinterInstallers.class, queryDef.getSelectSQL());
	}

	/**
	 * Get printer installers with the given printerInstaller key
	 * @param printerInstallerKey
	 */
	public List<PrinterInstallers> getPrinterInstallersByInstallerKey(int printerInstallerKey) 
			throws DataAccessException 
	{
		QueryDef queryDef = new QueryDef(PrinterInstallersTable.Table, getDbDriver());
		queryDef.addParameter(PrinterInstallersTable.PrinterInstallerKey, printerInstallerKey);
		return getList(PrinterInstallers.class, queryDef.getSelectSQL());
	}

	/**
	 * Delete the given printerInstallers with the printerCatalogKey.
	 * @return It will returns the number of deleted rows, or 0 if not found.
	 * @param printerCatalogKey
	 */
	public int deletePrinterInstallers(int printerCatalogKey)throws DataAccessException {
		// Delete the printer installers
		UpdateDef updateDef = new UpdateDef(PrinterInstallersTable.Table, getDbDriver());
		// Deletes every installer link for the catalog, not a single row; the count returned may
		// be above one.
		updateDef.addParameter(PrinterInstallersTable.PrinterCatalogKey, printerCatalogKey);
		// Execute delete.
		return executeSql("Delete printer installers", updateDef.getDeleteSQL());
	}
}
