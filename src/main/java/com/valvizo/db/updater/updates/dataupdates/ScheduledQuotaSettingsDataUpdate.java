/*
 * Converts each scheduled quota from its months, days and day-of-week settings into an explicit
 * date list with the SpecificDates repeat option. performUpdate first checks the table's columns
 * and stops if none contains the Months field name. Otherwise it reads the key, schedule fields
 * and effective and expiration dates of every row. ScheduledQuotaManager.getSpecificDates turns
 * these into a date string, and an UPDATE is queued for each row. The queued statements run only
 * after the result set is closed, and a DataAccessException during the probe or the select ends
 * the update with no changes.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.accounting.ScheduledQuotaManager;
import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.DayOfWeekData;
import com.valvizo.table.ScheduledQuotaTable;
import com.valvizo.types.RepeatOptionType;
import com.valvizo.util.CalendarUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class ScheduledQuotaSettingsDataUpdate extends BaseDataUpdate
{
    public ScheduledQuotaSettingsDataUpdate()
    {
    }

    @Override
	public void performUpdate() throws Exception
	{
		ScheduledQuotaManager settingsManager = new ScheduledQuotaManager();
		QueryRunner runner = new QueryRunner(getWorkUnit());
		List<String> sqlUpdates = new ArrayList<String>();

		// get current quota schedule settings for all records
		ResultSet resultSet = null;
		try
		{
			// first check if table contains the month field at all.  If not then GET OUT
			boolean containsMonths = false;
			// The always-false WHERE returns no rows but still supplies column metadata, so the
			// columns can be checked without reading any data.
			resultSet = runner.executeSqlQuery("select * from " + ScheduledQuotaTable.Table + " where 1 = 0");
			ResultSetMetaData rsMetadata = resultSet.getMetaData();
			for(int i = 1; i <= rsMetadata.getColumnCount(); i++)
			{
				String nextColName = rsMetadata.getColumnName(i);
				// Matching ignores case and works by substring, so any column whose name contains
				// the Months field name counts.
				if (nextColName.toUpperCase().contains(ScheduledQuotaTable.Months.getFieldName().toUpperCase()))
				{
					containsMonths = true;
					break;
				}
			}
			runner.closeResultSet(resultSet);

			if (!containsMonths)
			{
				return;
			}

			// if the table contains the months field then do the conversion
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT ").append(ScheduledQuotaTable.ScheduleKey).append(", ")
						 .append(ScheduledQuotaTable.Months).append(", ")
						 .append(ScheduledQuotaTable.Days).append(", ")
						 .append(ScheduledQuotaTable.DayOfWeek).append(", ")
						 .append(ScheduledQuotaTable.EffectiveDate).append(", ")
						 .append(ScheduledQuotaTable.ExpirationDate)
				.append(" FROM ").append(ScheduledQuotaTable.Table);
			resultSet = runner.executeSqlQuery(sql.toString());
		}
		catch (DataAccessException ignore)
		{
			// A failed probe or select ends the update quietly with nothing written; the result
			// set is closed before returning.
			runner.closeResultSet(resultSet);
			return;
		}

		try
		{
			while(resultSet.next())
			{
				// Columns are read by position, so this order must match the SELECT list built
				// above.
				int resultField = 1;
				int scheduleKey = resultSet.getInt(resultField++);
				String months = resultSet.getString(resultField++);
				String days = resultSet.getString(resultField++);
				String dowStr = resultSet.getString(resultField++);
				DayOfWeekData dow = DayOfWeekData.buildFrom(dowStr);
				// Each timestamp is turned into a date-time string and parsed back into a
				// Calendar, the type getSpecificDates takes.
				String effStr = CalendarUtil.getDateTimeString(resultSet.getTimestamp(resultField++));
				Calendar startDate = CalendarUtil.parseDateTimeToCalendar(effStr);
				String expStr = CalendarUtil.getDateTimeString(resultSet.getTimestamp(resultField++));
				Calendar endDate = CalendarUtil.parseDateTimeToCalendar(expStr);

				// start dates in the past are moved to today
				if (startDate.before(new GregorianCalendar()))
				{
					// Any start earlier than now, even earlier today, becomes today with the time
					// cleared; for example, yesterday 09:00 becomes today 00:00. The end date is
					// kept as read.
					startDate = CalendarUtil.clearTime(new GregorianCalendar());
				}

				String specificDates = settingsManager.getSpecificDates(months, days, dow, startDate, endDate);
				StringBuilder updateSql = new StringBuilder();
				// The driver's getSqlString renders both text values as SQL literals, while the
				// integer schedule key is appended directly.
				updateSql.append("UPDATE ").append(ScheduledQuotaTable.Table)
					.append(" SET ").append(ScheduledQuotaTable.SpecificDates).append(" = ").append(runner.getDbDriver().getSqlString(specificDates)).append(", ")
					.append(" ").append(ScheduledQuotaTable.RepeatOption).append(" = ").append(runner.getDbDriver().getSqlString(RepeatOptionType.SpecificDates.getName()))
					.append(" WHERE ").append(ScheduledQuotaTable.ScheduleKey).append(" = ").append(scheduleKey);

				// Statements are queued instead of run here, so no UPDATE touches the table while
				// its rows are still being read.
				sqlUpdates.add(updateSql.toString());
			}
		}
		finally
		{
			runner.closeResultSet(resultSet);
		}

		// Each queued statement runs on its own through the same runner, one per row that was
		// read.
		for (String sql : sqlUpdates)
		{
			runner.executeSql("Set scheduled quota calculated specific dates from previous settings and set repeat option to SpecificDates", sql);
		}
	}
}
