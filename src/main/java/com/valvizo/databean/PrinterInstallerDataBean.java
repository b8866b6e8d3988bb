/*
 * Reads and writes printer installer rows through the inherited DataBean helpers. When getList or
 * getDTO reads a row, makeDTO copies it into a PrinterInstaller. On write, persist collects every
 * column except the key into an UpdateDef and passes it to persistDTO together with
 * PK_PRINTERINSTALLER. Each query is built as a QueryDef and its generated select SQL is handed to
 * those helpers. One lookup reaches installers through the printer installers link table,
 * filtering on that table's printer catalog key.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.PrinterInstallerTable;
import com.valvizo.table.PrinterInstallersTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.PrinterInstaller;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQL DataBean for printer_installer.
 */
public class PrinterInstallerDataBean extends DataBean {

	private static final Logger log = LoggerFactory
			.getLogger(PrinterInstallerDataBean.class);

	/**
	 * Constructor without a sql work unit.
	 */
	public PrinterInstallerDataBean() {
	}

	/**
	 * Constructor with pre-allocated sql work unit.
	 * 
	 * @param sqlWorkUnit A WorkUnit instance.
	 * @see SqlWorkUnit
	 */
	public PrinterInstallerDataBean(SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}

	/**
	 * Construct PrinterInstaller based on the given row from PrinterInstallerTable.
	 * @param dto The object to be filled with the result set.
	 * @param rs The database record.
	 */
	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
		// The instanceof check leaves any other DTO type untouched instead of failing on the cast.
		if (dto instanceof PrinterInstaller) {
			PrinterInstaller printerInstaller = (PrinterInstaller)dto;

			// The key is read with getInt, while OperatingSys and DriverInstallType below are read
			// with getIntOptional.
			printerInstaller.setKey(getInt(rs, PrinterInstallerTable.PrinterInstallerKey));

			printerInstaller.setName(getString(rs, PrinterInstallerTable.Name));
			
			printerInstaller.setOperatingSys(getIntOptional(rs, PrinterInstallerTable.OperatingSys));

			printerInstaller.setArchitecture(getString(rs, PrinterInstallerTable.Architecture));

			// SetAsDefault is read with getBoolean, matching the isSetAsDefault value that persist
			// writes.
			printerInstaller.setSetAsDefault(getBoolean(rs, PrinterInstallerTable.SetAsDefault));

			printerInstaller.setPrinterPortType(getString(rs, PrinterInstallerTable.PrinterPortType));

			printerInstaller.setDriverInstallType(getIntOptional(rs, PrinterInstallerTable.DriverInstallType));

			printerInstaller.setDriverBundlePath(getString(rs, PrinterInstallerTable.DriverBundlePath));
			
			printerInstaller.setInfFilename(getString(rs, PrinterInstallerTable.INFFilename));
			
			printerInstaller.setPpdFilename(getString(rs, PrinterInstallerTable.PPDFilename));
		}
	}

	/**
	 * Store the given printerInstaller object in the database.
	 * @param printerInstaller A PrinterInstaller instance to be stored.
	 * @throws com.valvizo.exception.DataAccessException on error.
	 */
	public PrinterInstaller persist(PrinterInstaller printerInstaller)
			throws DataAccessException {
		UpdateDef updateDef = new UpdateDef(PrinterInstallerTable.Table,
				getDbDriver());

		// PrinterInstallerKey is not added as a field here; persistDTO receives the key constant
		// separately.
		updateDef.addField(PrinterInstallerTable.Name, printerInstaller.getName());	
		updateDef.addField(PrinterInstallerTable.OperatingSys, printerInstaller.getOperatingSys());
		updateDef.addField(PrinterInstallerTable.Architecture, printerInstaller.getArchitecture());
		updateDef.addField(PrinterInstallerTable.SetAsDefault, printerInstaller.isSetAsDefault());
		updateDef.addField(PrinterInstallerTable.PrinterPortType, printerInstaller.getPrinterPortType());
		updateDef.addField(PrinterInstallerTable.DriverInstallType, printerInstaller.getDriverInstallType());
		updateDef.addField(PrinterInstallerTable.DriverBundlePath, printerInstaller.getDriverBundlePath());
		updateDef.addField(PrinterInstallerTable.INFFilename, printerInstaller.getInfFilename());
		updateDef.addField(PrinterInstallerTable.PPDFilename, printerInstaller.getPpdFilename());

		// The same instance given to persistDTO is returned, so the caller gets back the object it
		// passed in.
		persistDTO(printerInstaller, updateDef, PrinterInstallerTable.PK_PRINTERINSTALLER);
		return printerInstaller;
	}

	/**
	 * Get all printer Installer, sorted by name.
	 */
	public List<PrinterInstaller> getAllPrinterInstaller() throws DataAccessException {
		QueryDef queryDef = new QueryDef(PrinterInstallerTable.Table, getDbDriver());
		List<PrinterInstaller> printerInstallerList =  getList(PrinterInstaller.class, queryDef.getSelectSQL());
		
		// Sorting happens in memory after the query and reorders the list that getList returned.
		Collections.sort(printerInstallerList, new Comparator<PrinterInstaller>() {  
	        @Override
			public int compare(PrinterInstaller c1, PrinterInstaller c2) {  
	        	// String.compareTo orders by character code, so case matters: "Zebra" sorts before
	        	// "alpha". A null name throws NullPointerException here.
	        	return c1.getName().compareTo(c2.getName());  
	        }  
	    });
		
		return printerInstallerList;
	}

	/**
	 * Get a single Printer Installer with the given key.
	 * @param printerInstallerKey
	 */
	public PrinterInstaller getPrinterInstallerByKey(int printerInstallerKey)
			throws DataAccessException 
	{
		QueryDef queryDef = new QueryDef(PrinterInstallerTable.Table, getDbDriver());
		// The filter is on the installer key, so getDTO returns the matching row as one
		// PrinterInstaller.
		queryDef.addParameter(PrinterInstallerTable.PrinterInstallerKey, printerInstallerKey);
		return getDTO(PrinterInstaller.class, queryDef.getSelectSQL());
	}
	
	/** Get a List of PrinterInstaller with the given printerCatalogKey
	 * @param printerCatalogKey
	 */
	public List<PrinterInstaller> getAllPrinterInstallersByKey(int printerCatalogKey) throws DataAccessException {
		// The query starts from the installer table aliased "installer" and adds the link table as
		// "pInstallers".
		QueryDef queryDef = new QueryDef (PrinterInstallerTable.Table, "installer", getDbDriver());
		queryDef.addTable(PrinterInstallersTable.Table, "pInstallers");
		JoinDef joinDef = new JoinDef(PrinterInstallerTable.Table, JoinDef.LeftJoin);
		// Installer rows are left-joined to link rows on the installer key, so each link row
		// carries its installer's columns.
		joinDef.addParameter(PrinterInstallerTable.PrinterInstallerKey, PrinterInstallersTable.PrinterInstallerKey);
		queryDef.addJoin(joinDef);
		// Filtering on the link table's catalog key keeps only installers linked to that catalog.
		// For example, if catalog 7 has links to installers 3 and 5, the method returns those two.
		queryDef.addParameter(PrinterInstallersTable.PrinterCatalogKey, printerCatalogKey);
		return getList(PrinterInstaller.class, queryDef.getSelectSQL());
	}
}
