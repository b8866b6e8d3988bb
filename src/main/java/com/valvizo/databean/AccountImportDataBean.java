/*
 * Maps rows of the account import table to AccountImport objects and writes them back, with no
 * caching involved. makeDTO is the row hook that the inherited getDTO and getList helpers use.
 * persist copies every stored field into an UpdateDef and passes it to persistDTO with the
 * PK_ACCOUNTIMPORT key. The read methods list all imports or only watched ones, ordered by import
 * name, or fetch a single import by ID or by name with case ignored.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.AccountImportTable;
import com.valvizo.value.AccountImport;
import com.valvizo.value.DataTransferObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountImportDataBean extends DataBean {
    private static final Logger log = LoggerFactory.getLogger(AccountImportDataBean.class);

	/***
	 * constructor
	 */
	public AccountImportDataBean() {
		super();
	}
	/***
	 * constructor
	 * @param sqlWorkUnit
	 */
	public AccountImportDataBean(SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}
	/***
	 * constructor
	 * @param otherAccessor
	 */
	public AccountImportDataBean(DatabaseAccessor otherAccessor) {
		super(otherAccessor);
	}
	/**
	 * Method makeDTO
	 *
	 * @param   dto                 a  DataTransferObject
	 * @param   set                 a  ResultSet
	 *
	 * @exception   SQLException
	 *
	 */
	protected void makeDTO(DataTransferObject dto, ResultSet set) throws java.sql.SQLException {
		// Only AccountImport instances are filled; any other DTO type passed in is left untouched.
		if (dto instanceof AccountImport) {
			AccountImport imp = (AccountImport) dto;

			// The ImportID column becomes the DTO key that persistDTO later writes against.
			imp.setKey(getInt(set, AccountImportTable.ImportID));
			imp.setImportName(getString(set, AccountImportTable.ImportName));
			imp.setImportDirName(getString(set, AccountImportTable.ImportDirName));
			imp.setImportType(getString(set, AccountImportTable.ImportType));
			// The watch flag is read as a boolean; getAllWatchedAccountImports filters on this
			// same column.
			imp.setWatchFile(getBoolean(set, AccountImportTable.WatchFile));
			imp.setAccountID(getString(set, AccountImportTable.AccountID));
			imp.setFirstName(getString(set, AccountImportTable.FirstName));
			imp.setLastName(getString(set, AccountImportTable.LastName));
			imp.setEmail(getString(set, AccountImportTable.Email));
			imp.setCardNo(getString(set, AccountImportTable.CardNo));
			imp.setPIN(getString(set, AccountImportTable.PIN));
			imp.setRefNo(getString(set, AccountImportTable.RefNo));
			imp.setClassName(getString(set, AccountImportTable.ClassName));
			imp.setBalance(getString(set, AccountImportTable.Balance));
			imp.setSite(getString(set, AccountImportTable.Site));
			imp.setGroup(getString(set, AccountImportTable.Group));
			imp.setRegion(getString(set, AccountImportTable.Region));
			imp.setCustomer(getString(set, AccountImportTable.Customer));
			imp.setReseller(getString(set, AccountImportTable.Reseller));
			imp.setVendor(getString(set, AccountImportTable.Vendor));
			imp.setAccess(getString(set, AccountImportTable.Access));
			imp.setDefaultPIN(getString(set, AccountImportTable.DefaultPIN));
			imp.setDefaultRefNo(getString(set, AccountImportTable.DefaultRefNo));
			// The default class key and the balance pay method are read as ints; every other
			// column here is read as a string.
			imp.setDefaultClassKey(getInt(set, AccountImportTable.DefaultClassKey));
			imp.setScheduledQuotas(getString(set, AccountImportTable.ScheduledQuotas));
			imp.setBalancePayMethod(getInt(set, AccountImportTable.BalancePayMethod));
			imp.setPassword(getString(set, AccountImportTable.Password));
			imp.setDefaultPassword(getString(set, AccountImportTable.DefaultPassword));
		}
	}
	/**
	 * Method persist
	 * @param   importDTO           an AccountImport
	 * @throws  DataAccessException
	 */
	public AccountImport persist(AccountImport importDTO) throws DataAccessException {
		// Each column that makeDTO reads is written back here, with ImportID left to persistDTO as
		// the key.
		UpdateDef updateDef = new UpdateDef(AccountImportTable.Table, getDbDriver());

		updateDef.addField(AccountImportTable.ImportName, importDTO.getImportName());
		updateDef.addField(AccountImportTable.ImportDirName, importDTO.getImportDirName());
		updateDef.addField(AccountImportTable.ImportType, importDTO.getImportType());
		updateDef.addField(AccountImportTable.WatchFile, importDTO.getWatchFile());
		updateDef.addField(AccountImportTable.AccountID, importDTO.getAccountID());
		updateDef.addField(AccountImportTable.FirstName, importDTO.getFirstName());
		updateDef.addField(AccountImportTable.LastName, importDTO.getLastName());
		updateDef.addField(AccountImportTable.Email, importDTO.getEmail());
		updateDef.addField(AccountImportTable.CardNo, importDTO.getCardNo());
		updateDef.addField(AccountImportTable.PIN, importDTO.getPIN());
		updateDef.addField(AccountImportTable.RefNo, importDTO.getRefNo());
		updateDef.addField(AccountImportTable.ClassName, importDTO.getClassName());
		updateDef.addField(AccountImportTable.Balance, importDTO.getBalance());
        updateDef.addField(AccountImportTable.Password, importDTO.getPassword());
		updateDef.addField(AccountImportTable.Site, importDTO.getSite());
		updateDef.addField(AccountImportTable.Group, importDTO.getGroup());
		updateDef.addField(AccountImportTable.Region, importDTO.getRegion());
		updateDef.addField(AccountImportTable.Customer, importDTO.getCustomer());
		updateDef.addField(AccountImportTable.Reseller, importDTO.getReseller());
		updateDef.addField(AccountImportTable.Vendor, importDTO.getVendor());
		updateDef.addField(AccountImportTable.Access, importDTO.getAccess());
		updateDef.addField(AccountImportTable.DefaultPIN, importDTO.getDefaultPIN());
		updateDef.addField(AccountImportTable.DefaultRefNo, importDTO.getDefaultRefNo());
		updateDef.addField(AccountImportTable.DefaultClassKey, importDTO.getDefaultClassKey());
		updateDef.addField(AccountImportTable.ScheduledQuotas, importDTO.getScheduledQuotas());
		updateDef.addField(AccountImportTable.BalancePayMethod, importDTO.getBalancePayMethod());
		updateDef.addField(AccountImportTable.DefaultPassword, importDTO.getDefaultPassword());
		// The argument itself is returned. Unlike AccountDataBean.persist, no cache is updated and
		// the modified and persistent flags are not restored.
		persistDTO(importDTO, updateDef, AccountImportTable.PK_ACCOUNTIMPORT);
		return importDTO;
	}
	/**
	 * Method getAllAccountImports
	 * @throws DataAccessException 
	 */
	public List<AccountImport> getAllAccountImports() throws DataAccessException {
		QueryDef importQueryDef = new QueryDef(AccountImportTable.Table, getDbDriver());

		// Ordered by import name so listings come back in a stable order.
		importQueryDef.addSortField(AccountImportTable.ImportName);
		return getList(AccountImport.class, importQueryDef.getSelectSQL());
	}
	/**
	 * Method getAllWatchedAccountImports
	 * @throws DataAccessException 
	 */
	public List<AccountImport> getAllWatchedAccountImports() throws DataAccessException {
		QueryDef importQueryDef = new QueryDef(AccountImportTable.Table, getDbDriver());

		// Only rows whose WatchFile column is true are returned, in the same name order as the
		// full list.
		importQueryDef.addParameter(AccountImportTable.WatchFile, true);
		importQueryDef.addSortField(AccountImportTable.ImportName);
		return getList(AccountImport.class, importQueryDef.getSelectSQL());
	}
	/**
	 * Method getAccountImportByID
	 * @param importID
	 * @throws DataAccessException 
	 */
	public AccountImport getAccountImportByID(int importID) throws DataAccessException {
		QueryDef importQueryDef = new QueryDef(AccountImportTable.Table, getDbDriver());

		importQueryDef.addParameter(AccountImportTable.ImportID, importID);
		// The lookup matches on ImportID, the column that makeDTO stores as the key.
		return getDTO(AccountImport.class, importQueryDef.getSelectSQL());
	}
	/**
	 * Method getAccountImportByName
	 *
	 * @param   importName          a  String
	 */
	public AccountImport getAccountImportByName(String importName) throws DataAccessException {
		QueryDef importQueryDef = new QueryDef(AccountImportTable.Table, getDbDriver());

		importQueryDef.addParameter(AccountImportTable.ImportName, importName);
		// The name match ignores case, so "Daily" and "daily" find the same row.
		importQueryDef.setCaseInsensitiveSearch(true);
		return getDTO(AccountImport.class, importQueryDef.getSelectSQL());
	}
}
