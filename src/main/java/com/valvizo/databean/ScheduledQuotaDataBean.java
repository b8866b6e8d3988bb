/*
 * Loads and saves scheduled quota rows and builds filtered views of them joined to the purse
 * table. makeDTO fills the base ScheduledQuota fields from the quota table. For
 * ScheduledQuotaExtended objects, it also fills the purse class key and purse name, which only the
 * joined queries select. persist writes every non-key column through an UpdateDef. The extended
 * finders share one pattern: alias the quota table "sq", add the purse table "p", select ClassKey
 * and PurseName, and left-join on PurseKey. They then add their own filters and sort by
 * ScheduleID.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.DayOfWeekData;
import com.valvizo.extended.ScheduledQuotaExtended;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.ParameterGroup;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.PurseTable;
import com.valvizo.table.ScheduledQuotaTable;
import com.valvizo.types.RepeatOptionType;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.ScheduledQuota;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class ScheduledQuotaDataBean extends DataBean {

    public ScheduledQuotaDataBean() {
    }

    public ScheduledQuotaDataBean(SqlWorkUnit sqlWorkUnit) {
        super(sqlWorkUnit);
    }

    /**
     * The two instanceof checks are independent rather than else-if. A DTO that is both a
     * ScheduledQuota and a ScheduledQuotaExtended gets the quota columns and the purse columns.
     */
    @Override
    protected void makeDTO(DataTransferObject dto, java.sql.ResultSet rs) throws java.sql.SQLException {
	if (dto instanceof ScheduledQuota) {
	    ScheduledQuota scheduledQuota = (ScheduledQuota) dto;
	    scheduledQuota.setKey(getInt(rs, ScheduledQuotaTable.ScheduleKey));
	    scheduledQuota.setScheduleID(getString(rs, ScheduledQuotaTable.ScheduleID));
	    scheduledQuota.setPurseKey(getInt(rs, ScheduledQuotaTable.PurseKey));
	    scheduledQuota.setActive(getBoolean(rs, ScheduledQuotaTable.Active));
	    scheduledQuota.setApplyToNewUser(getBoolean(rs, ScheduledQuotaTable.ApplyToNewUser));
	    scheduledQuota.setQuotaAmt(getPrice(rs, ScheduledQuotaTable.QuotaAmt));
	    scheduledQuota.setAccrue(getBoolean(rs, ScheduledQuotaTable.Accrue));
	    scheduledQuota.setEffectiveDate(getDate(rs, ScheduledQuotaTable.EffectiveDate));
	    scheduledQuota.setExpirationDate(getDate(rs, ScheduledQuotaTable.ExpirationDate));
	    // The stored repeat option is a string, matched back to a RepeatOptionType with find;
	    // persist writes getRepeatOptionType().getName().
	    scheduledQuota.setRepeatOptionType(RepeatOptionType.find(getString(rs, ScheduledQuotaTable.RepeatOption)));
	    scheduledQuota.setDailyFreq(getInt(rs, ScheduledQuotaTable.DailyFreq));
	    scheduledQuota.setWeeklyFreq(getInt(rs, ScheduledQuotaTable.WeeklyFreq));
	    // WeeklyDays is stored as a string and parsed by DayOfWeekData.buildFrom; persist writes
	    // it back with getAsDbString.
	    scheduledQuota.setWeeklyDays(DayOfWeekData.buildFrom(getString(rs, ScheduledQuotaTable.WeeklyDays)));
	    scheduledQuota.setMonthlyFreq(getInt(rs, ScheduledQuotaTable.MonthlyFreq));
	    scheduledQuota.setMonthlyDays(getString(rs, ScheduledQuotaTable.MonthlyDays));
	    scheduledQuota.setMonthlyDays(getString(rs, ScheduledQuotaTable.MonthlyDays));
	    scheduledQuota.setSpecificDates(getString(rs, ScheduledQuotaTable.SpecificDates));
	    scheduledQuota.setUpdateDate(getDate(rs, ScheduledQuotaTable.UpdateDate));
	    scheduledQuota.setUpdateByUserID(getString(rs, ScheduledQuotaTable.UpdateByUserID));
	}
	// The purse columns exist only in the result sets of queries that add PurseTable fields, so an
	// extended DTO must come from one of the joined finders.
	if (dto instanceof ScheduledQuotaExtended) {
	    ScheduledQuotaExtended scheduledQuotaExtended = (ScheduledQuotaExtended) dto;
	    scheduledQuotaExtended.setClassKey(getInt(rs, PurseTable.ClassKey));
	    scheduledQuotaExtended.setPurseName(getString(rs, PurseTable.PurseName));
	}
    }

    /**
     * getQuotaAmt(), getRepeatOptionType() and getWeeklyDays() must all be non-null, because each
     * is dereferenced while the field list is built. The key is supplied only through the DTO and
     * PK_SCHEDULEDQUOTA, not as a field.
     */
    public ScheduledQuota persist(ScheduledQuota scheduledQuota) throws DataAccessException {
	UpdateDef updateDef = new UpdateDef(ScheduledQuotaTable.Table, getDbDriver());
	updateDef.addField(ScheduledQuotaTable.ScheduleID, scheduledQuota.getScheduleID());
	updateDef.addField(ScheduledQuotaTable.PurseKey, scheduledQuota.getPurseKey());
	updateDef.addField(ScheduledQuotaTable.Active, scheduledQuota.isActive());
	updateDef.addField(ScheduledQuotaTable.ApplyToNewUser, scheduledQuota.isApplyToNewUser());
	updateDef.addField(ScheduledQuotaTable.QuotaAmt, scheduledQuota.getQuotaAmt().toDouble());
	updateDef.addField(ScheduledQuotaTable.Accrue, scheduledQuota.isAccrue());
	updateDef.addField(ScheduledQuotaTable.RepeatOption, scheduledQuota.getRepeatOptionType().getName());
	updateDef.addField(ScheduledQuotaTable.DailyFreq, scheduledQuota.getDailyFreq());
	updateDef.addField(ScheduledQuotaTable.MonthlyFreq, scheduledQuota.getMonthlyFreq());
	updateDef.addField(ScheduledQuotaTable.MonthlyDays, scheduledQuota.getMonthlyDays());
	updateDef.addField(ScheduledQuotaTable.WeeklyFreq, scheduledQuota.getWeeklyFreq());
	updateDef.addField(ScheduledQuotaTable.WeeklyDays, scheduledQuota.getWeeklyDays().getAsDbString());
	updateDef.addField(ScheduledQuotaTable.SpecificDates, scheduledQuota.getSpecificDates());
	updateDef.addField(ScheduledQuotaTable.EffectiveDate, scheduledQuota.getEffectiveDate());
	updateDef.addField(ScheduledQuotaTable.ExpirationDate, scheduledQuota.getExpirationDate());
	updateDef.addField(ScheduledQuotaTable.UpdateDate, scheduledQuota.getUpdateDate());
	updateDef.addField(ScheduledQuotaTable.UpdateByUserID, scheduledQuota.getUpdateByUserID());
	persistDTO(scheduledQuota, updateDef, ScheduledQuotaTable.PK_SCHEDULEDQUOTA);
	return scheduledQuota;
    }

    /**
     * Returns every quota row, without purse data, ordered by ScheduleID.
     */
    public List<ScheduledQuota> getAllScheduledQuotas() throws DataAccessException {
	QueryDef queryDef = new QueryDef(ScheduledQuotaTable.Table, getDbDriver());
	queryDef.addSortField(ScheduledQuotaTable.ScheduleID);
	return getList(ScheduledQuota.class, queryDef.getSelectSQL());
    }

    /**
     * The result contains at most the single row for this key. Because the join is a left join, a
     * quota whose PurseKey matches no purse is still returned, and its purse fields are filled
     * from empty columns.
     */
    public ScheduledQuotaExtended getScheduledQuotaExtended(int key) throws DataAccessException {
	QueryDef queryDef = new QueryDef(ScheduledQuotaTable.Table, "sq", getDbDriver());
	queryDef.addTable(PurseTable.Table, "p");
	// makeDTO reads these two purse columns for extended objects, so they must stay in the select
	// list.
	queryDef.addField(PurseTable.ClassKey);
	queryDef.addField(PurseTable.PurseName);
	// All joined queries here use the same join type, JoinDef.LeftJoin.
	JoinDef joinDef = new JoinDef(PurseTable.Table, JoinDef.LeftJoin);
	joinDef.addParameter(ScheduledQuotaTable.PurseKey, PurseTable.PurseKey);
	queryDef.addJoin(joinDef);
	queryDef.addParameter(ScheduledQuotaTable.ScheduleKey, key);
	return getDTO(ScheduledQuotaExtended.class, queryDef.getSelectSQL());
    }

    /**
     * Plain single-row lookup by key with no join, so no purse fields are available on the result.
     */
    public ScheduledQuota getScheduledQuota(int key) throws DataAccessException {
	QueryDef queryDef = new QueryDef(ScheduledQuotaTable.Table, getDbDriver());
	queryDef.addParameter(ScheduledQuotaTable.ScheduleKey, key);
	return getDTO(ScheduledQuota.class, queryDef.getSelectSQL());
    }

    /**
     * Same join as getScheduledQuotaExtended, but with no key filter. Every quota is returned,
     * sorted by ScheduleID.
     */
    public List<ScheduledQuotaExtended> getAllScheduledQuotaExtended() throws DataAccessException {
	QueryDef queryDef = new QueryDef(ScheduledQuotaTable.Table, "sq", getDbDriver());
	queryDef.addTable(PurseTable.Table, "p");
	queryDef.addField(PurseTable.ClassKey);
	queryDef.addField(PurseTable.PurseName);
	JoinDef joinDef = new JoinDef(PurseTable.Table, JoinDef.LeftJoin);
	joinDef.addParameter(ScheduledQuotaTable.PurseKey, PurseTable.PurseKey);
	queryDef.addJoin(joinDef);
	queryDef.addSortField(ScheduledQuotaTable.ScheduleID);
	return getList(ScheduledQuotaExtended.class, queryDef.getSelectSQL());
    }

    /**
     * Returns active quotas that have started and have not yet ended, with their purse data.
     */
    public List<ScheduledQuotaExtended> getCurrentScheduledQuotaExtended() throws DataAccessException {
	// The current time is taken once, so the effective-date and expiration-date comparisons use
	// the same instant.
	Calendar currentTime = new GregorianCalendar();
	QueryDef queryDef = new QueryDef(ScheduledQuotaTable.Table, "sq", getDbDriver());
	queryDef.addTable(PurseTable.Table, "p");
	queryDef.addField(PurseTable.ClassKey);
	queryDef.addField(PurseTable.PurseName);
	JoinDef joinDef = new JoinDef(PurseTable.Table, JoinDef.LeftJoin);
	joinDef.addParameter(ScheduledQuotaTable.PurseKey, PurseTable.PurseKey);
	queryDef.addJoin(joinDef);
	// Active is compared with the value getSqlBooleanValue returns for true, rather than a Java
	// boolean.
	queryDef.addParameter(ScheduledQuotaTable.Active, getSqlBooleanValue(true));

	// (Repeat Option = "Never" || Expiration Date == "null" || Expiration >= Now)
	// && Effective Date <= Now
	ParameterGroup expirationDateGroup = new ParameterGroup("OR");
	// Example: a quota effective yesterday whose expiration date was last week is excluded unless
	// its repeat option is Never. With Never it passes the OR group despite the past date. A quota
	// effective tomorrow fails the AND condition whatever its expiration.
	expirationDateGroup.addParameter(new QueryParameter(ScheduledQuotaTable.RepeatOption, "=", RepeatOptionType.Never.getName()));
	expirationDateGroup.addParameter(new QueryParameter(ScheduledQuotaTable.ExpirationDate, "IS", null));
	expirationDateGroup.addParameter(new QueryParameter(ScheduledQuotaTable.ExpirationDate, ">=", currentTime));
	ParameterGroup dateGroup = new ParameterGroup("AND");
	dateGroup.addParameter(new QueryParameter(ScheduledQuotaTable.EffectiveDate, "<=", currentTime));
	dateGroup.addParameter(expirationDateGroup);
	queryDef.addParameter(dateGroup);

	queryDef.addSortField(ScheduledQuotaTable.ScheduleID);
	return getList(ScheduledQuotaExtended.class, queryDef.getSelectSQL());
    }

    /**
     * Picks the active quotas flagged ApplyToNewUser whose purse belongs to classKey. The same
     * current-date window is applied as in getCurrentScheduledQuotaExtended.
     */
    public List<ScheduledQuotaExtended> getCurrentScheduledQuotaExtendedForNewClassMembership(int classKey) throws DataAccessException {
	Calendar currentTime = new GregorianCalendar();
	QueryDef queryDef = new QueryDef(ScheduledQuotaTable.Table, "sq", getDbDriver());
	queryDef.addTable(PurseTable.Table, "p");
	queryDef.addField(PurseTable.ClassKey);
	queryDef.addField(PurseTable.PurseName);
	JoinDef joinDef = new JoinDef(PurseTable.Table, JoinDef.LeftJoin);
	joinDef.addParameter(ScheduledQuotaTable.PurseKey, PurseTable.PurseKey);
	queryDef.addJoin(joinDef);
	queryDef.addParameter(ScheduledQuotaTable.Active, getSqlBooleanValue(true));
	queryDef.addParameter(ScheduledQuotaTable.ApplyToNewUser, getSqlBooleanValue(true));
	// Filters on the joined purse column. A quota with no matching purse has no class key equal to
	// classKey, so the left join adds no rows here.
	queryDef.addParameter(PurseTable.ClassKey, classKey);

	// (Repeat Option = "Never" || Expiration Date == "null" || Expiration >= Now)
	// && Effective Date <= Now
	ParameterGroup expirationDateGroup = new ParameterGroup("OR");
	expirationDateGroup.addParameter(new QueryParameter(ScheduledQuotaTable.RepeatOption, "=", RepeatOptionType.Never.getName()));
	expirationDateGroup.addParameter(new QueryParameter(ScheduledQuotaTable.ExpirationDate, "IS", null));
	expirationDateGroup.addParameter(new QueryParameter(ScheduledQuotaTable.ExpirationDate, ">=", currentTime));
	ParameterGroup dateGroup = new ParameterGroup("AND");
	dateGroup.addParameter(new QueryParameter(ScheduledQuotaTable.EffectiveDate, "<=", currentTime));
	dateGroup.addParameter(expirationDateGroup);
	queryDef.addParameter(dateGroup);

	queryDef.addSortField(ScheduledQuotaTable.ScheduleID);
	return getList(ScheduledQuotaExtended.class, queryDef.getSelectSQL());
    }
}
