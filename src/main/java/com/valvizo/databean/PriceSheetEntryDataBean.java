package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.DayOfWeekData;
import com.valvizo.extended.QRuleData;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.PriceSheetEntryTable;
import com.valvizo.types.PriceBasisType;
import com.valvizo.types.PriceMethodType;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.PriceSheetEntry;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Data access class for the Price Sheet Entry table.
 * This is used for accessing the PriceSheetEntry table.
 * <p>
 * @see PriceSheetEntry
 * @see DataTransferObject
 * <p>
 */
public class PriceSheetEntryDataBean
extends DataBean
{

	/** Builds the price sheet entry data bean. */
	public PriceSheetEntryDataBean()
	{
		super();
	}

	/** Builds the price sheet entry data bean withan existing SqlWorkUnit.
	* @param workUnit The workUnit to associate PriceSheetEntry
	*/
	public PriceSheetEntryDataBean(final SqlWorkUnit workUnit)
	{
		super(workUnit);
	}

	/**  Builds the price sheet entry data bean with an existing
	* accessor (for transaction support).
	* @param dbAccessor The DatabaseAccessor (for transaction support)
	*/
	public PriceSheetEntryDataBean(final DatabaseAccessor dbAccessor)
	{
		super(dbAccessor);
	}

	/** Get the PriceSheetEntry DTO based on the resultSet row.
	* @param dto the dto to build
	* @param rs the ResultSet
	* @throws SQLException on error in getting PriceSheetEntry
	*/
	protected void makeDTO(final DataTransferObject dto, final ResultSet rs) throws SQLException
	{
		if(dto instanceof PriceSheetEntry)
		{
			PriceSheetEntry entry = (PriceSheetEntry) dto;
			entry.setPriceSheetKey(getInt(rs, PriceSheetEntryTable.PriceSheetKey));
			entry.setEntryNo(getInt(rs, PriceSheetEntryTable.EntryNo));
			entry.setDayOfWeekData(DayOfWeekData.buildFrom(getString(rs, PriceSheetEntryTable.DayOfWeek)));
			entry.setHourStart(getInt(rs, PriceSheetEntryTable.HourStart));
			entry.setMinuteStart(getInt(rs, PriceSheetEntryTable.MinuteStart));
			entry.setHourEnd(getInt(rs, PriceSheetEntryTable.HourEnd));
			entry.setMinuteEnd(getInt(rs, PriceSheetEntryTable.MinuteEnd));
			entry.setUsingTimeFilter(getBoolean(rs, PriceSheetEntryTable.TimeFilter));
			entry.setRuleID(getIntOptional(rs, PriceSheetEntryTable.RuleID));
			entry.setPriceMethod(PriceMethodType.find(getString(rs, PriceSheetEntryTable.PriceMethod)));
			entry.setPriceBasis(PriceBasisType.find(getString(rs, PriceSheetEntryTable.PricePer)));
			entry.setInitialPageCost(getPrice(rs, PriceSheetEntryTable.InitialPageCost));
			entry.setInitialPages(getInt(rs, PriceSheetEntryTable.InitialPages));
			entry.setPageCost(getPrice(rs, PriceSheetEntryTable.PageCost));
			entry.setCardPrefix(getString(rs, PriceSheetEntryTable.cardPrefix));
			entry.setDiscountPercentage(getInt(rs, PriceSheetEntryTable.DiscountPercentage));
		}
	}

	/** Save a price sheet entry to the database, insert a new entry if required.
	* @param entry PriceSheetEntry to persist
	* @return The persisted PriceSheetEntry
	* @throws DataAccessException on error persisting the price sheet entry
	*/
	public PriceSheetEntry persist(final PriceSheetEntry entry) throws DataAccessException
	{
		// Every column except the entry number and price sheet key is written, so those two
		// identify the row and are not changed by a save.
		UpdateDef updateDef = new UpdateDef(PriceSheetEntryTable.Table, getDbDriver());

		// A null day-of-week object causes a NullPointerException here, before any transaction is
		// begun.
		updateDef.addField(PriceSheetEntryTable.DayOfWeek, entry.getDayOfWeekData().getAsDbString());
		updateDef.addField(PriceSheetEntryTable.HourStart, entry.getHourStart());
		updateDef.addField(PriceSheetEntryTable.MinuteStart, entry.getMinuteStart());
		updateDef.addField(PriceSheetEntryTable.HourEnd, entry.getHourEnd());
		updateDef.addField(PriceSheetEntryTable.MinuteEnd, entry.getMinuteEnd());
		updateDef.addField(PriceSheetEntryTable.TimeFilter, entry.isUsingTimeFilter());
		updateDef.addField(PriceSheetEntryTable.RuleID, entry.getRuleID());
		updateDef.addField(PriceSheetEntryTable.PriceMethod, entry.getPriceMethod());
		updateDef.addField(PriceSheetEntryTable.PricePer, entry.getPriceBasis());
		updateDef.addField(PriceSheetEntryTable.InitialPageCost, entry.getInitialPageCost());
		updateDef.addField(PriceSheetEntryTable.InitialPages, entry.getInitialPages());
		updateDef.addField(PriceSheetEntryTable.PageCost, entry.getPageCost());
		updateDef.addField(PriceSheetEntryTable.cardPrefix, entry.getCardPrefix());
		updateDef.addField(PriceSheetEntryTable.DiscountPercentage, entry.getDiscountPercentage());
		try
		{
			// The entry-number lookup and the save run between the same begin/end pair, so they
			// share one unit of work.
			begin();
			// -2 marks an entry that has no entry number yet
			if(entry.getEntryNo() == PriceSheetEntry.INVALID_ENTRY_NO && !entry.isDeleted())
			{
				// A deleted entry keeps -2 because it is never inserted, so it needs no number.
				// Otherwise the new number is one above the sheet's current maximum.
				entry.setEntryNo(getNextPriceSheetEntryNo(entry.getPriceSheetKey()));
			}
			// The entry number must be assigned before this call, because it is part of the key
			// that persistDTO uses.
			persistDTO(entry, updateDef, PriceSheetEntryTable.PK_PRICESHEETENTRY);
		}
		finally
		{
			// The end call runs even when persistDTO throws, so a failed save still closes the
			// unit of work opened above.
			end();
		}
		return entry;
	}

	/**
	 * Returns the highest entry number stored for the sheet plus one, for example 4 when the
	 * largest is 3.
	 */
	private int getNextPriceSheetEntryNo(final int priceSheetKey) throws DataAccessException
	{
		String sql = new StringBuilder()
			.append("SELECT MAX(").append(PriceSheetEntryTable.EntryNo).append(')')
			.append(" FROM ").append(PriceSheetEntryTable.Table)
			.append(" WHERE ").append(PriceSheetEntryTable.PriceSheetKey)
			.append(" = ").append(priceSheetKey).toString();
		// This value is returned only when the query yields no row. An aggregate over zero
		// matching rows still yields one row holding NULL, and getInt reads that as 0, so a sheet
		// with no entries gets 1.
		int nextEntryNo = PriceSheetEntry.STARTING_ENTRY_NO;
		try
		{
			begin();
			ResultSet rs = executeSqlQuery(sql);
			try
			{
				if(rs.next())
				{
					// Column 1 is the MAX value, the only column selected.
					nextEntryNo = rs.getInt(1);
					nextEntryNo++;
				}
			}
			finally
			{
				// The result set is closed before end() runs in the outer finally block.
				closeResultSet(rs);
			}
		}
		catch(SQLException ex)
		{
			// The message and the original SQLException are both kept, so callers see the driver's
			// reason.
			throw new DataAccessException("Failed to get next entry number: " + ex.getMessage(), ex);
		}
		finally
		{
			end();
		}
		return nextEntryNo;
	}

	/** Return all price sheet entries.
	* @return Return all PriceSheetEntry from DB
	* @throws DataAccessException on error getting the PriceSheetEntry
	*/
	public List<PriceSheetEntry> getAllPriceSheetEntries() throws DataAccessException
	{
		QueryDef query = new QueryDef(PriceSheetEntryTable.Table, getDbDriver());
		return getList(PriceSheetEntry.class, query.getSelectSQL());
	}

	/** Returns price sheet entry by key to the price sheet and price sheet entry
	* number.
	* @param priceSheetKey priceSheetKey to use when searching the DB
	* @param entryNo entryNo to use when searching the DB
	* @return PriceSheetEntry that matches the criteria
	* @throws DataAccessException on error getting the PriceSheetEntry
	*/
	public PriceSheetEntry getPriceSheetEntry(final int priceSheetKey, final int entryNo) throws DataAccessException
	{
		QueryDef query = new QueryDef(PriceSheetEntryTable.Table, getDbDriver());
		query.addParameter(PriceSheetEntryTable.PriceSheetKey, priceSheetKey);
		query.addParameter(PriceSheetEntryTable.EntryNo, entryNo);
		return getDTO(PriceSheetEntry.class, query.getSelectSQL());
	}

	/** Get base price sheet entry for a price sheet.
	* @param priceSheetKey priceSheetKey to use when searching the DB
	* @return PriceSheetEntry that matches the criteria
	* @throws DataAccessException on error getting the PriceSheetEntry
	* @see #getPriceSheetEntry
	*/
	public PriceSheetEntry getBasePriceSheetEntry(final int priceSheetKey) throws DataAccessException
	{
		// The entry number -1 marks a sheet's base entry, as opposed to its numbered entries.
		return getPriceSheetEntry(priceSheetKey, PriceSheetEntry.BASE_ENTRY_NO);
	}

	/** Get a collection of the price sheet entries for a specified price sheet key.
	* @param priceSheetKey priceSheetKey to use when searching the DB
	* @return PriceSheetEntry that matches the criteria
	* @throws DataAccessException on error getting the PriceSheetEntry
	*/
	public List<PriceSheetEntry> getPriceSheetEntries(final int priceSheetKey) throws DataAccessException
	{
		QueryDef query = new QueryDef(PriceSheetEntryTable.Table, getDbDriver());
		query.addParameter(PriceSheetEntryTable.PriceSheetKey, priceSheetKey);
		return getList(PriceSheetEntry.class, query.getSelectSQL());
	}

	/** Get a collection of PriceSheetEntry for specified price sheet key, price method
	* types, and QRuleData to find entries that match.
	* @param priceSheetKey priceSheetKey to use when searching the DB
	* @param priceMethodTypes The PriceMethodTypes to include in search
	* @param qRuleData The QRule data to use in search
	* @return list of PriceSheetEntry that match
	* throws DataAccessException on error getting the PriceSheetEntry
	*/
	public List<PriceSheetEntry> getPriceSheetEntries(final int priceSheetKey,
		final PriceMethodType[] priceMethodTypes, final QRuleData qRuleData) throws DataAccessException
	{
		// The WHERE clause is built by hand because it needs OR groups, IN lists and IS NULL,
		// which simple equality parameters cannot express.
		StringBuilder sb = new StringBuilder();
		sb.append(" WHERE ");
		sb.append(PriceSheetEntryTable.PriceSheetKey);
		sb.append('=');
		sb.append(priceSheetKey);
		// A null array adds no price method filter. An empty array appends "AND ()", so callers
		// should pass null rather than an empty array.
		if(priceMethodTypes != null)
		{
			sb.append(" AND (");
			for(int pos = 0; pos < priceMethodTypes.length; pos++)
			{
				sb.append(PriceSheetEntryTable.PriceMethod);
				sb.append('=');
				// Each type goes through the driver's string conversion so it is rendered as that
				// driver's SQL literal.
				sb.append(getDbDriver().getSqlString(priceMethodTypes[pos]));
				if (pos + 1 < priceMethodTypes.length)
				{
					sb.append(" OR ");
				}
			}
			sb.append(')');
		}
		if(qRuleData != null)
		{
			// The query works on a copy, so the caller's QRuleData is left untouched.
			QRuleData qRuleDataForQuery = new QRuleData(qRuleData);

			if(qRuleDataForQuery.size() > 0)
			{
				sb.append(" AND ").append(PriceSheetEntryTable.RuleID);
				sb.append(" IN (");
				sb.append(qRuleDataForQuery.getAsDbString());
				sb.append(')');
			}
			else
			{
				// Empty rule data matches only entries without a rule. This differs from passing
				// null, which applies no rule filter at all.
				sb.append(" AND ").append(PriceSheetEntryTable.RuleID).append(" IS NULL");
			}
		}
		// This is always added, so rows whose RuleID is -1 never match, whatever the other
		// arguments are. Entries without a rule match, except the base entry (entry number -1).
		sb.append(" AND (").append(PriceSheetEntryTable.RuleID)
			.append(" <> ").append(-1).append(" OR (").append(PriceSheetEntryTable.RuleID).append(" IS NULL AND ")
			.append(PriceSheetEntryTable.EntryNo).append(" <> ").append(PriceSheetEntry.BASE_ENTRY_NO).append("))");

		QueryDef query = new QueryDef(PriceSheetEntryTable.Table, getDbDriver());
		query.setCustomWhereCondition(sb.toString());
		// Results come back in entry-number order, so callers can rely on the sequence.
		query.addSortField(PriceSheetEntryTable.EntryNo);
		return getList(PriceSheetEntry.class, query.getSelectSQL());
	}

}
