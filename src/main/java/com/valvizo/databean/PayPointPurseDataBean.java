package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ListStringData;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.PayPointPurseTable;
import com.valvizo.table.PurseTable;
import com.valvizo.types.AddValueType;
import com.valvizo.types.TranServerType;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.PayPointPurse;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class PayPointPurseDataBean.
 *
 */
public class PayPointPurseDataBean extends DataBean
{
	/**
	 * Instantiates a new pay point purse data bean.
	 */
	public PayPointPurseDataBean()
	{
	}

	/**
	 * Instantiates a new pay point purse data bean.
	 *
	 * @param sqlWorkUnit the sql unit of work
	 */
	public PayPointPurseDataBean(SqlWorkUnit sqlWorkUnit)
	{
		super(sqlWorkUnit);
	}

	/**
	 * Instantiates a new pay point purse data bean.
	 *
	 * @param otherAccessor the other accessor
	 */
	public PayPointPurseDataBean(DatabaseAccessor otherAccessor)
	{
		super(otherAccessor);
	}

	/**
	 * Make a DTO from this resultSet.
	 *
	 * @param dto this DTO
	 * @param rs this resultSet
	 * @throws SQLException the SQL exception
	 */
	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
	{
		// DTOs of any other type are left untouched, with no error raised.
		if (dto instanceof PayPointPurse)
		{
			PayPointPurse payPointPurse = (PayPointPurse) dto;
			payPointPurse.setPayPointKey(getInt(rs, PayPointPurseTable.PayPointKey));
			payPointPurse.setPurseKey(getInt(rs, PayPointPurseTable.PurseKey));
			payPointPurse.setAddValueOption(AddValueType.find(getInt(rs, PayPointPurseTable.AddValueOption)));
			payPointPurse.setAddValueInstructions(getString(rs, PayPointPurseTable.AddValueInstructions));
			payPointPurse.setTranServerType(TranServerType.find(getInt(rs, PayPointPurseTable.TranServerType)));
			// The transaction server key is read with getIntOptional, unlike the other keys, so
			// this column may hold null.
			payPointPurse.setTranServerKey(getIntOptional(rs, PayPointPurseTable.TranServerKey));
			String code = getString(rs, PayPointPurseTable.PartialPayCode);
			// A null partial-pay code is read back as "D", so callers never see null here; persist
			// writes the same "D" default, keeping the read and write sides consistent.
			payPointPurse.setPartialPayCode(code == null ? "D" : code);
			payPointPurse.setSortOrder(getInt(rs, PayPointPurseTable.SortOrder));
			payPointPurse.setCcGatewayAcctId(getString(rs, PayPointPurseTable.CCGatewayAcctNo));
		}
	}

	/**
	 * Persist a PayPointPurse DTO.
	 * @param payPointPurse such a DTO
	 * @return this DTO
	 * @throws DataAccessException the data access exception
	 */
	public PayPointPurse persist(PayPointPurse payPointPurse) throws DataAccessException
	{
		// Create update definition
		UpdateDef updateDef = new UpdateDef(PayPointPurseTable.Table, getDbDriver());

		// Add fields to be persisted
		updateDef.addField(PayPointPurseTable.AddValueOption, payPointPurse.getAddValueOption().getKey());
		updateDef.addField(PayPointPurseTable.AddValueInstructions, payPointPurse.getAddValueInstructions());
		// A missing transaction server type is written as a SQL null, not a key; makeDTO passes
		// the stored value back through TranServerType.find.
		updateDef.addField(PayPointPurseTable.TranServerType, payPointPurse.getTranServerType() == null ? null : Integer.valueOf(payPointPurse.getTranServerType().getKey()));
		updateDef.addField(PayPointPurseTable.TranServerKey, payPointPurse.getTranServerKey());
		// Null is stored as "D", matching the default applied in makeDTO, so a round trip never
		// turns a null code into a different value.
		updateDef.addField(PayPointPurseTable.PartialPayCode, payPointPurse.getPartialPayCode() == null ? "D" : payPointPurse.getPartialPayCode());
		updateDef.addField(PayPointPurseTable.SortOrder, payPointPurse.getSortOrder());
		updateDef.addField(PayPointPurseTable.CCGatewayAcctNo, payPointPurse.getCcGatewayAcctId());

		// Insert or Update as appropriate
		persistDTO(payPointPurse, updateDef, PayPointPurseTable.PK_PAYPOINTPURSE);

		return payPointPurse;
	}

	/**
	 * Get PayPointPurses for a payPoint.
	 *
	 * @param payPointKey a payPointKey
	 * @return a list of PayPointPurse DTOs, sorted by sort order and purse name
	 * @throws DataAccessException the data access exception
	 */
	public List<PayPointPurse> getPayPointPurses(int payPointKey) throws DataAccessException
	{
		// Create query definition
		QueryDef queryDef = new QueryDef(PayPointPurseTable.Table, "pp", getDbDriver());
		queryDef.addTable(PurseTable.Table, "p");
		queryDef.addParameter(PayPointPurseTable.PayPointKey, payPointKey);
		// The purse table is joined only to sort by purse name; makeDTO reads no purse columns.
		JoinDef joinDef = new JoinDef(PurseTable.Table, JoinDef.InnerJoin);
		joinDef.addParameter(PurseTable.PurseKey, PayPointPurseTable.PurseKey);
		queryDef.addJoin(joinDef);
		// Rows are ordered by sort order first, and purse name breaks ties between equal sort
		// orders.
		queryDef.addSortField(PayPointPurseTable.SortOrder);
		queryDef.addSortField(PurseTable.PurseName);

		// Execute the fetch SQL
		return getList(PayPointPurse.class, queryDef.getSelectSQL());
	}

	/**
	 * Get a list of purse keys for a payPoint.
	 *
	 * @param payPointKey the pay point key
	 * @return a list of purse keys
	 * @throws DataAccessException the data access exception
	 */
	public List<Integer> getPayPointPurseKeys(int payPointKey) throws DataAccessException
	{
		// Create query definition
		QueryDef queryDef = new QueryDef(getDbDriver());
		// Only the purse key column is selected, so getSimpleList can map each row to a single
		// Integer.
		queryDef.addField(PayPointPurseTable.PurseKey);
		queryDef.addParameter(PayPointPurseTable.PayPointKey, payPointKey);

		// Execute the fetch SQL
		return getSimpleList(Integer.class, queryDef.getSelectSQL());
	}

	/**
	 * Get the PayPointPurses for this payPoint as a Map, using the purseKeys as the map key.
	 *
	 * @param payPointKey a payPointKey
	 * @return the PayPointPurses for this payPoint as a Map, using the purseKeys as the map key.
	 * @throws DataAccessException the data access exception
	 */
	public Map<Integer, PayPointPurse> getPayPointPursesAsMap(int payPointKey) throws DataAccessException
	{
		// An empty list gives an empty map, not null.
		List<PayPointPurse> payPointPurses = getPayPointPurses(payPointKey);
		Map<Integer, PayPointPurse> purseKeyToPayPointPurseMap = new HashMap<Integer, PayPointPurse>();
		for (PayPointPurse payPointPurse : payPointPurses)
		{
			// If two rows shared a purse key, the later row in sort order would replace the
			// earlier one in the map.
			purseKeyToPayPointPurseMap.put(payPointPurse.getPurseKey(), payPointPurse);
		}
		return purseKeyToPayPointPurseMap;
	}

	/**
	 * Get a payPoint/purse DTO
	 *
	 * @param payPointKey a payPointKey
	 * @param purseKey a purseKey
	 * @return a payPoint/purse DTO
	 * @throws DataAccessException the data access exception
	 */
	public PayPointPurse getPayPointPurse(int payPointKey, int purseKey) throws DataAccessException
	{
		// Create query definition
		QueryDef queryDef = new QueryDef(PayPointPurseTable.Table, getDbDriver());
		// Both keys must match, so at most the one row for this pay point and purse is expected.
		queryDef.addParameter(PayPointPurseTable.PayPointKey, payPointKey);
		queryDef.addParameter(PayPointPurseTable.PurseKey, purseKey);

		// Execute the fetch SQL
		return getDTO(PayPointPurse.class, queryDef.getSelectSQL());
	}

	/**
	 * Delete the payPointPurses for a list of purse keys
	 *
	 * @param purseKeysData a list of purseKeys to be deleted
	 * @throws DataAccessException the data access exception
	 */
	public void deletePayPointPurses(ListStringData purseKeysData) throws DataAccessException
	{
		UpdateDef updateDef = new UpdateDef(PayPointPurseTable.Table, getDbDriver());
		// The keys are placed straight into the SQL text as a parenthesised IN list rather than
		// bound as parameters. The delete has no pay point condition, so it removes these purses
		// from every pay point.
		updateDef.addParameter(new QueryParameter(PayPointPurseTable.PurseKey, "IN", purseKeysData.getEntryStringForSqlWithParens()));
		executeSql("Delete purses", updateDef.getDeleteSQL());
	}
}
