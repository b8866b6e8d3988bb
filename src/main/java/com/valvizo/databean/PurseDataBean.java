/*
 * Maps purse rows to Purse objects and back, and runs the lookups the rest of the program needs on
 * purses: by key, by class, by class and pay method, by pay point, plus counts, names and bulk
 * deletes. Most methods describe a query with QueryDef or UpdateDef and hand the generated SQL to
 * inherited DataBean helpers: getList, getDTO, getSimpleList, getSimpleObject, persistDTO and
 * executeSql. Those helpers fill each Purse through makeDTO. The pay method goes into the database
 * as its numeric method ID and comes back out through PayMethodType.findById, so the two
 * directions must use the same ID.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ListStringData;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.ValviZoClassTable;
import com.valvizo.table.PayPointPurseTable;
import com.valvizo.table.PurseTable;
import com.valvizo.types.PayMethodType;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.Purse;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class PurseDataBean extends DataBean
{
	public PurseDataBean()
	{
		super();
	}

	public PurseDataBean(SqlWorkUnit sqlWorkUnit)
	{
		super(sqlWorkUnit);
	}

	public PurseDataBean(DatabaseAccessor otherAccessor)
	{
		super(otherAccessor);
	}

	/**
	 * Fills the purse fields from the current row. Any DTO that is not a Purse is left untouched.
	 */
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
	{
		if (dto instanceof Purse)
		{
			Purse purse = (Purse)dto;

			purse.setKey(getInt(rs, PurseTable.PurseKey));
			purse.setClassKey(getInt(rs, PurseTable.ClassKey));
			// The column holds the numeric ID written by persist, and findById turns it back into
			// the enum value.
			purse.setPayMethod(PayMethodType.findById(getInt(rs, PurseTable.PayMethod)));
			purse.setPurseName(getString(rs, PurseTable.PurseName));
			purse.setActive(getBoolean(rs, PurseTable.Active));
			purse.setUpdateDate(getDate(rs, PurseTable.UpdateDate));
			purse.setUpdateByUserID(getString(rs, PurseTable.UpdateByUserID));
			purse.setCreditLimit(getDouble(rs, PurseTable.CreditLimit));
		}
	}

	/**
	 * Copies every column except the purse key into the update definition. Key handling is left to
	 * persistDTO, which is given PK_PURSE, and the same Purse instance is returned to the caller.
	 */
	public Purse persist(Purse purse) throws DataAccessException
	{
		UpdateDef updateDef = new UpdateDef(PurseTable.Table, this.getDbDriver());

		updateDef.addField(PurseTable.ClassKey, purse.getClassKey());
		// Stores the method ID, not the enum, matching the findById lookup in makeDTO.
		updateDef.addField(PurseTable.PayMethod, purse.getPayMethod().getMethodID());
		updateDef.addField(PurseTable.PurseName, purse.getPurseName());
		updateDef.addField(PurseTable.Active, purse.isActive());
		updateDef.addField(PurseTable.UpdateDate, purse.getUpdateDate());
		updateDef.addField(PurseTable.UpdateByUserID, purse.getUpdateByUserID());
		updateDef.addField(PurseTable.CreditLimit, purse.getCreditLimit());

		this.persistDTO(purse, updateDef, PurseTable.PK_PURSE);

		return purse;
	}

	/**
	 * Returns every purse, active or not, ordered by purse name.
	 */
	public List<Purse> getAllPurses() throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(PurseTable.Table, this.getDbDriver());

		queryDef.addSortField(PurseTable.PurseName);

		return this.getList(Purse.class, queryDef.getSelectSQL());
	}

	/**
	 * Same as the no-argument form, but only rows whose Active flag equals the argument.
	 */
	public List<Purse> getAllPurses(boolean active) throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(PurseTable.Table, this.getDbDriver());

		queryDef.addParameter(PurseTable.Active, active);
		queryDef.addSortField(PurseTable.PurseName);

		return this.getList(Purse.class, queryDef.getSelectSQL());
	}

	public Purse getPurse(int purseKey) throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(PurseTable.Table, this.getDbDriver());
		queryDef.addParameter(PurseTable.PurseKey, purseKey);

		return this.getDTO(Purse.class, queryDef.getSelectSQL());
	}

	/**
	 * Counts purses belonging to one class with hand-built SQL. The key is an int, so it is
	 * concatenated directly into the WHERE clause.
	 */
	public int getPurseCount(int classKey) throws DataAccessException
	{
		String sql = " SELECT COUNT(*) FROM "+PurseTable.Table+" WHERE "+PurseTable.ClassKey+" = "+classKey;

		ResultSet rs = null;

		int count = 0;

		try
		{
			// begin() must be paired with end(). The outer finally runs end() on success and on
			// failure alike.
			begin();
			try
			{
				rs = this.executeSqlQuery(sql);
				// COUNT(*) without GROUP BY yields exactly one row, so the result of next() is not
				// checked before reading column 1.
				rs.next();

				count = rs.getInt(1);

			}
			finally
			{
				// The result set is closed in this inner finally, before end() runs in the outer
				// one.
				this.closeResultSet(rs);
			}
		}
		catch (SQLException ex)
		{
			// SQL errors are rethrown as DataAccessException with the driver message appended. In
			// that case the count of 0 is never returned.
			throw new DataAccessException("Failed to retrieve purse classes count: " + ex.getMessage(), ex);
		}
		finally
		{
			end();
		}

		return count;
	}


	public Purse getPurseByClassAndPayMethod(int classKey, PayMethodType payMethod) throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(PurseTable.Table, this.getDbDriver());
		queryDef.addParameter(PurseTable.ClassKey, classKey);
		queryDef.addParameter(PurseTable.PayMethod, payMethod.getMethodID());

		return this.getDTO(Purse.class, queryDef.getSelectSQL());
	}

	/**
	 * Same query as the enum overload above, for callers that already hold the raw pay method ID.
	 */
	public Purse getPurseByClassAndPayMethod(int classKey, int payMethodID) throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(PurseTable.Table, this.getDbDriver());
		queryDef.addParameter(PurseTable.ClassKey, classKey);
		queryDef.addParameter(PurseTable.PayMethod, payMethodID);

		return this.getDTO(Purse.class, queryDef.getSelectSQL());
	}

	/**
	 * Unlike getAllPurses(true), this adds no sort field, so the row order is whatever the
	 * database returns.
	 */
	public List<Purse> getActivePurses() throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(PurseTable.Table, this.getDbDriver());

		queryDef.addParameter(PurseTable.Active, true);

		return this.getList(Purse.class, queryDef.getSelectSQL());
	}

	/**
	 * Selects only purse keys. The IN operand is the list's parenthesised entry string, so one
	 * query covers all the given classes.
	 */
	public List<Integer> getPurseKeyListForClasses(ListStringData classKeysData) throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(this.getDbDriver());

		queryDef.addField(PurseTable.PurseKey);
		queryDef.addParameter(new QueryParameter(PurseTable.ClassKey, "IN",
				classKeysData.getEntryStringForSqlWithParens()));

		return this.getSimpleList(Integer.class, queryDef.getSelectSQL());
	}

	public List<Integer> getPurseKeyListForClass(int classKey) throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(this.getDbDriver());

		queryDef.addField(PurseTable.PurseKey);
		queryDef.addParameter(new QueryParameter(PurseTable.ClassKey, classKey));

		return this.getSimpleList(Integer.class, queryDef.getSelectSQL());
	}

	public List<Purse> getPurseListForClass(int classKey) throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(PurseTable.Table, this.getDbDriver());
		queryDef.addParameter(PurseTable.ClassKey, classKey);

		return this.getList(Purse.class, queryDef.getSelectSQL());
	}

	/**
	 * The query is aliased on the purse table and right-joined to the pay point link table on the
	 * purse key. It is then filtered by the link's pay point key and by the purse's Active flag.
	 */
	public List<Purse> getPursesByPayPoint(int payPointKey) throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(PurseTable.Table, "p", this.getDbDriver());
		queryDef.addTable(PayPointPurseTable.Table, "ppp");

		JoinDef joinDef = new JoinDef(PayPointPurseTable.Table, JoinDef.RightJoin);
		joinDef.addParameter(PayPointPurseTable.PurseKey, PurseTable.PurseKey);

		queryDef.addJoin(joinDef);

		queryDef.addParameter(PayPointPurseTable.PayPointKey, payPointKey);
		queryDef.addParameter(PurseTable.Active, true);

		return this.getList(Purse.class, queryDef.getSelectSQL());
	}

	/**
	 * Returns the distinct pay method IDs of active purses linked to the pay point. An inner join
	 * drops purses without a link, and DISTINCT collapses purses that share a method.
	 */
	public List<Integer> getPayMethodByPayPoint(int payPointKey) throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(this.getDbDriver());

		queryDef.setDistinct(true);
		queryDef.addTable(PurseTable.Table, "p");
		queryDef.addTable(PayPointPurseTable.Table, "ppp");
		queryDef.addField(PurseTable.PayMethod);

		JoinDef joinDef = new JoinDef(PayPointPurseTable.Table, JoinDef.InnerJoin);
		joinDef.addParameter(PayPointPurseTable.PurseKey, PurseTable.PurseKey);

		queryDef.addJoin(joinDef);

		queryDef.addParameter(PayPointPurseTable.PayPointKey, payPointKey);
		queryDef.addParameter(PurseTable.Active, true);

		return this.getSimpleList(Integer.class, queryDef.getSelectSQL());
	}

	public String getPurseName(int purseKey) throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(this.getDbDriver());

		queryDef.addTable(PurseTable.Table);
		queryDef.addField(PurseTable.PurseName);
		queryDef.addParameter(PurseTable.PurseKey, purseKey);

		return this.getSimpleObject(String.class, queryDef.getSelectSQL());

	}
	
	/**
	 * Left-joins the class table on the class key and returns the class name for the given purse.
	 */
	public String getClassName(int purseKey) throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(this.getDbDriver());

		queryDef.addTable(PurseTable.Table, "purse");
		queryDef.addTable(ValviZoClassTable.Table,"gpclass");		
		queryDef.addField(ValviZoClassTable.ClassName);
		
		JoinDef joinDef = new JoinDef(ValviZoClassTable.Table, JoinDef.LeftJoin);
		joinDef.addParameter(ValviZoClassTable.ClassKey, PurseTable.ClassKey);
		queryDef.addJoin(joinDef);
		queryDef.addParameter(PurseTable.PurseKey, purseKey);

		return this.getSimpleObject(String.class, queryDef.getSelectSQL());

	}

	/**
	 * Deletes every purse whose key appears in the parenthesised key list, in one DELETE
	 * statement.
	 */
	public void deletePurses(ListStringData purseKeysData) throws DataAccessException
	{
		UpdateDef updateDef = new UpdateDef(PurseTable.Table, this.getDbDriver());
		updateDef.addParameter(new QueryParameter(PurseTable.PurseKey, "IN",
				purseKeysData.getEntryStringForSqlWithParens()));

		this.executeSql("Delete purses", updateDef.getDeleteSQL());

	}


}
