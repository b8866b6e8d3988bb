package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.ParameterGroup;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.LocationTable;
import com.valvizo.table.PrintQueueACLTable;
import com.valvizo.table.PrintQueueTable;
import com.valvizo.table.PrinterCatalogTable;
import com.valvizo.util.QueueKeyUtil;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.PrinterCatalog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQL DataBean for printer_catalog.
 */
public class PrinterCatalogDataBean extends DataBean {

	private static final Logger log = LoggerFactory
			.getLogger(PrinterCatalogDataBean.class);

	/**
	 * Constructor without a sql work unit.
	 */
	public PrinterCatalogDataBean() {
	}

	/**
	 * Constructor with pre-allocated sql work unit.
	 * 
	 * @param sqlWorkUnit A WorkUnit instance.
	 * @see SqlWorkUnit
	 */
	public PrinterCatalogDataBean(SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}

	/**
	 * Construct PrinterCatalog based on the given row from PrinterCatalogTable.
	 * 
	 * @param dto The object to be filled with the result set.
	 * @param rs The database record.
	 */
	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
		// Rows are only mapped into PrinterCatalog objects; any other DTO type is left untouched.
		if (dto instanceof PrinterCatalog) {
			PrinterCatalog printerCatalog = (PrinterCatalog)dto;

			printerCatalog.setKey(getInt(rs, PrinterCatalogTable.PrinterCatalogKey));

			printerCatalog.setPrintServerKey(getInt(rs, PrinterCatalogTable.PrintServerKey));

			printerCatalog.setQueueNo(getInt(rs, PrinterCatalogTable.QueueNo));

			// Location and resource links are read as optional, so a missing value stays null
			// rather than becoming zero.
			printerCatalog.setLocationKey(getIntOptional(rs, PrinterCatalogTable.LocationKey));

			printerCatalog.setComment(getString(rs, PrinterCatalogTable.CatalogComment));
			
			printerCatalog.setModel(getString(rs, PrinterCatalogTable.Model));

			printerCatalog.setResourceLinksKey(getIntOptional(rs, PrinterCatalogTable.ResourceLinksKey));
		}
	}

	/**
	 * Store the given PrinterCatalog object in the database.
	 * @param printerCatalog A PrinterCatalog instance to be stored.
	 * @throws com.valvizo.exception.DataAccessException on error.
	 */
	public PrinterCatalog persist(PrinterCatalog printerCatalog)
			throws DataAccessException {
		UpdateDef updateDef = new UpdateDef(PrinterCatalogTable.Table,
				getDbDriver());

		updateDef.addField(PrinterCatalogTable.PrintServerKey, printerCatalog.getPrintServerKey());
		updateDef.addField(PrinterCatalogTable.QueueNo, printerCatalog.getQueueNo());
		updateDef.addField(PrinterCatalogTable.LocationKey, printerCatalog.getLocationKey());
		updateDef.addField(PrinterCatalogTable.CatalogComment, printerCatalog.getComment());
		updateDef.addField(PrinterCatalogTable.Model, printerCatalog.getModel());
		updateDef.addField(PrinterCatalogTable.ResourceLinksKey, printerCatalog.getResourceLinksKey());

		// The key is not among the fields added above; persistDTO handles it through the primary
		// key name.
		persistDTO(printerCatalog, updateDef, PrinterCatalogTable.PK_PRINTERCATALOG);
		return printerCatalog;
	}

	/**
	 * Get all printer catalogs.
	 */
	public List<PrinterCatalog> getAllPrinterCatalogs() throws DataAccessException {
		QueryDef queryDef = new QueryDef(PrinterCatalogTable.Table, getDbDriver());
		return getList(PrinterCatalog.class, queryDef.getSelectSQL());
	}

	/**
	 * Get a single printer catalog with the given key.
	 * @param printerCatalogKey
	 */
	public PrinterCatalog getPrinterCatalog(int printerCatalogKey)
			throws DataAccessException 
	{
		QueryDef queryDef = new QueryDef(PrinterCatalogTable.Table, getDbDriver());
		queryDef.addParameter(PrinterCatalogTable.PrinterCatalogKey, printerCatalogKey);
		return getDTO(PrinterCatalog.class, queryDef.getSelectSQL());
	}

	/**
	 * Get a single printer catalog with the given print server and queue number.
	 * @param printServerKey
	 * @param queueNo
	 */
	public PrinterCatalog getPrinterCatalog(int printServerKey, int queueNo) throws DataAccessException {
		QueryDef queryDef = new QueryDef(PrinterCatalogTable.Table, getDbDriver());
		queryDef.addParameter(PrinterCatalogTable.PrintServerKey, printServerKey);
		queryDef.addParameter(PrinterCatalogTable.QueueNo, queueNo);
		return getDTO(PrinterCatalog.class, queryDef.getSelectSQL());
	}

	/**
	 * Delete the given printer catalog.
	 * @return true if successful, or false if the given printer was not found.
	 * @param printServerKey
	 * @param queueNo
	 */
	public boolean deletePrinterCatalog(int printServerKey, int queueNo) throws DataAccessException {
		// Delete the printer catalogs
		UpdateDef updateDef = new UpdateDef(PrinterCatalogTable.Table, getDbDriver());
		updateDef.addParameter(PrinterCatalogTable.PrintServerKey, printServerKey);
		updateDef.addParameter(PrinterCatalogTable.QueueNo, queueNo);
		
		// Execute delete.
		int numDeleted = executeSql("Delete printer catalogs", updateDef.getDeleteSQL());

		// Return true if the printer was found (i.e. deleted).
		return numDeleted > 0;
	}
	
	/**
	 * Find printer catalog key from queue key.
	 * @param queueKey The QueueKey string.
	 */
	public Integer findPrinterCatalogKeyFromQueueKey(String queueKey) throws DataAccessException {
		int printServerKey;
		int queueNo;
		try {
			// Both parts are parsed from the same queue key; any parsing failure is reported as a
			// DataAccessException carrying the key text.
			printServerKey = QueueKeyUtil.getPrintServerKeyFromQueueKey(queueKey);
			queueNo = QueueKeyUtil.getQueueNoFromQueueKey(queueKey);
		} catch (Exception ex) {
			throw new DataAccessException("Invalid QueueKey: " + queueKey);
		}
		
		QueryDef queryDef = new QueryDef(getDbDriver());
		queryDef.addTable(PrinterCatalogTable.Table);
		// Only the catalog key column is selected so the single value can be read as an Integer.
		queryDef.addField(PrinterCatalogTable.PrinterCatalogKey);
		queryDef.addParameter(PrinterCatalogTable.PrintServerKey, printServerKey);
		queryDef.addParameter(PrinterCatalogTable.QueueNo, queueNo);
		return getSimpleObject(Integer.class, queryDef.getSelectSQL());
	}

	/**
	 * Returns a list of all the printer catalogs with the search string included in the catalog's comment or building string or Queue name or Model No.
	 *
	 * @return A List of PrinterCatalog objects that match the search string.
	 * @throws com.valvizo.exception.DataAccessException if a database error occurs
	 */
	public List<PrinterCatalog> searchPrinterCatalogs(String search, ValviZoUserToken userToken) throws DataAccessException {
		
		// Convert the search string into a % delimited string to search on.
		if (search == null || search.trim().length() == 0) {
			// A blank or whitespace-only search means no text filter at all, so every catalog
			// visible to the user is returned.
			search = null;
		} else {
			// The term is lowercased here; the true flag on each LIKE parameter below is passed
			// alongside it so the match does not depend on the column's case.
			search = search.toLowerCase();
			// Wrapping in percent signs turns the term into a contains match for LIKE, e.g. "Lab"
			// becomes "%lab%".
			search = '%' + search + '%';
		}

		QueryDef queryDef = new QueryDef(PrinterCatalogTable.Table, "pc", getDbDriver());
		queryDef.addTable(LocationTable.Table, "loc");
		queryDef.addTable(PrintQueueTable.Table, "pq");
		queryDef.addTable(PrintQueueACLTable.Table, "pqacl");

		// Join the printer catalog with the location.
		JoinDef joinDef = new JoinDef(LocationTable.Table, JoinDef.LeftJoin);
		// Each JoinDef ties the named table's columns to the preceding table's columns; the ACL
		// join uses the print queue keys, so the queue join must be added before it.
		joinDef.addParameter(LocationTable.LocationKey, PrinterCatalogTable.LocationKey);
		queryDef.addJoin(joinDef);

		// Join the printer catalog with the print queue.
		joinDef = new JoinDef(PrintQueueTable.Table, JoinDef.LeftJoin);
		joinDef.addParameter(PrintQueueTable.PrintServerKey, PrinterCatalogTable.PrintServerKey);
		joinDef.addParameter(PrintQueueTable.QueueNo, PrinterCatalogTable.QueueNo);
		queryDef.addJoin(joinDef);

		// Join the print queue with the print queue ACL.
		joinDef = new JoinDef(PrintQueueACLTable.Table, JoinDef.LeftJoin);
		joinDef.addParameter(PrintQueueACLTable.PrintServerKey, PrintQueueTable.PrintServerKey);
		joinDef.addParameter(PrintQueueACLTable.QueueNo, PrintQueueTable.QueueNo);
		queryDef.addJoin(joinDef);

		// Search where any key words match any of the fields.
		if (search != null) {
			// The four LIKE tests are grouped with OR so a catalog matches when any one field
			// contains the term; the group as a whole is still combined with the access filter
			// below.
			ParameterGroup parameters = new ParameterGroup("OR");
			
			parameters.addParameter(new QueryParameter(PrintQueueTable.QueueName,
					"LIKE", search, true));

			parameters.addParameter(new QueryParameter(LocationTable.Building,
					"LIKE", search, true));

			parameters.addParameter(new QueryParameter(PrinterCatalogTable.CatalogComment,
					"LIKE", search, true));

			parameters.addParameter(new QueryParameter(PrinterCatalogTable.Model,
					"LIKE", search, true));

			queryDef.addParameter(parameters);
		}
		
		// If we do not have a user class key then default to NULL (all).
		if (userToken != null && userToken.getValviZoUser() != null) {
			// Access is an OR of the NULL user class key (open to everyone) and the user's own
			// class keys.
			ParameterGroup parameters = new ParameterGroup("OR");

			StringBuilder userClassKeysBuffer = new StringBuilder();
			// Keys are joined into a comma list, e.g. 3, 7 and 12 give "3,7,12", which becomes the
			// IN list "(3,7,12)".
			for (int userClassKey : userToken.getMembership().getAllClassKeys()) {
				if (userClassKeysBuffer.length() > 0) {
					userClassKeysBuffer.append(',');
				}
				userClassKeysBuffer.append(Integer.toString(userClassKey));
			}

			// All users are included in the NULL user class key.
			parameters.addParameter(new QueryParameter(
					PrintQueueACLTable.UserClassKey, (Object)null));

			// Match all assigned classes for the given user.
			if (userClassKeysBuffer.length() > 0) {
				// The IN clause is added only when the user has at least one class key, since an
				// empty "()" list would not be valid SQL.
				parameters.addParameter(new QueryParameter(
						PrintQueueACLTable.UserClassKey, "IN",
						'(' + userClassKeysBuffer.toString() + ')'));
			}
			
			queryDef.addParameter(parameters);
		} else {
			// Unauthenticated users can only see NULL user class keys.
			queryDef.addParameter(PrintQueueACLTable.UserClassKey, null);
		}
		
		return getList(PrinterCatalog.class, queryDef.getSelectSQL());
	}
}
