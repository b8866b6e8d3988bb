package com.valvizo.databean;

import com.valvizo.cache.CacheManager;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.PrintQueueACLTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.PrintQueueACLEntry;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/** Data bean for the print queue ACL table.
*/
public class PrintQueueACLDataBean
extends DataBean
{

	/** Builds a printQueue ACL data bean. */
	public PrintQueueACLDataBean()
	{
		super();
	}

	/** Builds a printQueue ACL data bean with an existing SqlWorkUnit.
	* @param workUnit The workUnit to associate
	*/
	public PrintQueueACLDataBean(final SqlWorkUnit workUnit)
	{
		super(workUnit);
	}

	/** Builds a printQueue ACL with an existing accessor (for transaction support).
	* @param dbAccessor The DatabaseAccessor (transaction support)
	*/
	public PrintQueueACLDataBean(final DatabaseAccessor dbAccessor)
	{
		super(dbAccessor);
	}

	/** Build the DTO in relation to the current row in the provided resultSet.
	* @param dto DTO to build
	* @param rs the resultSet containing the data
	* @throws SQLException on error extracting data from the ResultSet
	*/
	protected void makeDTO(final DataTransferObject dto, final ResultSet rs) throws SQLException
	{
		// A DTO of any other type is left unchanged.
		if(dto instanceof PrintQueueACLEntry)
		{
			PrintQueueACLEntry entry = (PrintQueueACLEntry) dto;
			entry.setUserClassKey(getInt(rs, PrintQueueACLTable.UserClassKey));
			// The QueueNo column fills the print queue key.
			entry.setPrintQueueKey(getInt(rs, PrintQueueACLTable.QueueNo));
			entry.setPrintServerKey(getInt(rs, PrintQueueACLTable.PrintServerKey));
		}
	}

	/** Save pritn queue ACL entry to the DB, insert a new entry if needed.
	* @param entry PrintQueueACLEntry to persist in DB
	* @return A reference to the PrintQueue ACL entry provided
	* @throws DataAccessException on error persisting entry
	*/
	public PrintQueueACLEntry persist(final PrintQueueACLEntry entry) throws DataAccessException
	{
		// No fields are added, so a save only inserts or deletes the key columns. An existing row
		// has nothing else to update.
		UpdateDef update = new UpdateDef(PrintQueueACLTable.Table, getDbDriver());

		// The database write happens first. If it throws, the cache below is not touched and stays
		// in step with the table.
		persistDTO(entry, update, PrintQueueACLTable.PK_PRINTQUEUEACL);

		// The cache mirrors the table: a deleted entry is evicted and any other entry is added.
		if(entry.isDeleted())
		{
			CacheManager.getPrintQueueACLCache().removePrintQueueACLEntry(entry);
		}
		else
		{
			CacheManager.getPrintQueueACLCache().addPrintQueueACLEntry(entry);
		}
		return entry;
	}

	/** return the list of all printQueue ACL entries.
	* @return list of all PrintQueueACL in the DB
	* @throws DataAccessException on error getting all entries
	*/
	public List<PrintQueueACLEntry> getAllPrintQueueACLEntries() throws DataAccessException
	{
		QueryDef query = new QueryDef(PrintQueueACLTable.Table, getDbDriver());
		return getList(PrintQueueACLEntry.class, query.getSelectSQL());
	}

	/**Remove the ACL entries for a specified printQueueNo.
	* @param printQueueNo PrintQueueNo to delete
	* @return number of entries removed from DB
	* @throws DataAccessException on error deleting the printQueueACLs
	*/
	public int deletePrintQueueACLEntries(final int printQueueNo)
	throws DataAccessException
	{
		// create an update definition
		UpdateDef update = new UpdateDef(PrintQueueACLTable.Table, getDbDriver());

		// add database parameters
		update.addParameter(PrintQueueACLTable.QueueNo, printQueueNo);

		// Every ACL row for the queue is removed in one statement, and the return value is the
		// affected row count. The ACL cache is not updated here, unlike in persist.
		return executeSql("Delete Print Queue ACL Entries", update.getDeleteSQL());
	}

}
