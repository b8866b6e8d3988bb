/*
 * Builds one day's accounting export. The constructor fixes a half-open window from the day's
 * start to the next day's start, prepare counts the accounts with entries in that window, and each
 * export method streams one CSV file. Every export passes a column array and a FROM clause to
 * export, which builds the SELECT and the header from the same array, binds the window timestamps
 * and formats each value by its JDBC type. Call prepare before isDataAvailable or
 * getCountOfAccountsHavingActivity; the export methods do not depend on one another, and each
 * opens and ends its own database use.
 */
package com.valvizo.accounting.export;

import com.valvizo.databean.DatabaseAccessor;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.table.AccountTable;
import com.valvizo.table.PurseTable;
import com.valvizo.table.TranHistoryTable;
import com.valvizo.table.ValviZoClassTable;
import com.valvizo.table.ValviZoUserTable;
import com.valvizo.util.CalendarUtil;
import com.valvizo.util.DateUtil;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * Exports one day of accounting data as CSV: that day's TranHistory entries, the accounts they
 * were posted to, all active user accounts and all purses. The day runs from midnight to midnight.
 */
public class AccountingDataExporter extends DatabaseAccessor {

	/** The columns of each file, in file order; each header is the column name. */
	private static final FieldDescriptor[] TRAN_COLUMNS = { TranHistoryTable.TranKey, TranHistoryTable.TranSeq,
		TranHistoryTable.TranDate, TranHistoryTable.AccountKey, AccountTable.AccountID, TranHistoryTable.AccountType,
		TranHistoryTable.PurseKey, PurseTable.PurseName, TranHistoryTable.TranType, TranHistoryTable.Debit,
		TranHistoryTable.Credit, TranHistoryTable.NoteTypeID, TranHistoryTable.Note, TranHistoryTable.PayReasonType,
		TranHistoryTable.PayStationType, TranHistoryTable.PaymentSource, TranHistoryTable.UpdateByUserID };
	/**
	 * Each array drives the SELECT list, the CSV header and the readme together, so adding or
	 * reordering a column changes all three at once.
	 */
	private static final FieldDescriptor[] ACCOUNT_COLUMNS = { AccountTable.AccountKey, AccountTable.AccountID,
		AccountTable.RefNo, AccountTable.EntityType, ValviZoUserTable.LastName, ValviZoUserTable.FirstName,
		ValviZoUserTable.Email, ValviZoUserTable.Active };
	private static final FieldDescriptor[] PURSE_COLUMNS = { PurseTable.PurseKey, PurseTable.PurseName,
		PurseTable.ClassKey, ValviZoClassTable.ClassName, PurseTable.PayMethod, PurseTable.Active,
		PurseTable.CreditLimit };

	/**
	 * These are the window bounds that every day query binds, start first.
	 */
	private final Calendar startDateTime;
	private final Calendar endDateTime;
	/**
	 * This stays 0 until prepare runs, and each later call to prepare overwrites it.
	 */
	private int countOfAccountsHavingActivity;

	public AccountingDataExporter(Calendar day) {
		// The day is cloned so that clearing its time leaves the caller's Calendar unchanged.
		startDateTime = (Calendar) day.clone();
		CalendarUtil.clearTime(startDateTime);
		// The end is cloned from the cleared start rather than from day, so it keeps the cleared
		// time of day.
		endDateTime = (Calendar) startDateTime.clone();
		// Adding one DAY_OF_MONTH moves by a calendar day and rolls over month and year ends.
		// Across a daylight-saving change the window can therefore be 23 or 25 hours long rather
		// than 24.
		endDateTime.add(Calendar.DAY_OF_MONTH, 1);
	}

	/** Counts the accounts that have history entries on the day. */
	public void prepare() throws DataAccessException {
		Integer count;
		try {
			// begin and end bracket the statement, and end runs in finally, so it follows even a
			// failed query.
			begin();
			PreparedStatement stmt = prepareStatement("SELECT COUNT(DISTINCT " + column(TranHistoryTable.AccountKey) + ") FROM "
				+ TranHistoryTable.Table + dayCondition(), dayStart(), dayEnd());
			try {
				// count is assigned only on success. If the query throws, the exception leaves the
				// method and the field keeps its previous value.
				count = getSimpleObject(Integer.class, stmt);
			} finally {
				closeStatement(stmt);
			}
		} finally {
			end();
		}
		// A null result counts as zero, so isDataAvailable returns false when no entry falls in
		// the window.
		countOfAccountsHavingActivity = count == null ? 0 : count;
	}

	public boolean isDataAvailable() {
		// This reflects only the last prepare call and reads false before the first one.
		return countOfAccountsHavingActivity > 0;
	}

	public Calendar getStartDateTime() {
		return startDateTime;
	}

	public int getCountOfAccountsHavingActivity() {
		return countOfAccountsHavingActivity;
	}

	public void exportTranHistoryData(OutputStream out) throws DataAccessException {
		// The left joins keep an entry even when its account or purse row is missing, leaving
		// those columns empty. Rows with equal dates fall in key order, then sequence order.
		export(out, TRAN_COLUMNS, " FROM " + TranHistoryTable.Table + join(AccountTable.Table, AccountTable.AccountKey,
			TranHistoryTable.AccountKey) + join(PurseTable.Table, PurseTable.PurseKey, TranHistoryTable.PurseKey)
			+ dayCondition() + " ORDER BY " + column(TranHistoryTable.TranDate) + ", " + column(TranHistoryTable.TranKey)
			+ ", " + column(TranHistoryTable.TranSeq), dayStart(), dayEnd());
	}

	/** The accounts that have history entries on the day. */
	public void exportAccountData(OutputStream out) throws DataAccessException {
		// The subquery uses the same window, so these are the accounts that prepare counted. The
		// IN test matches an account once, however many entries it has on the day.
		export(out, ACCOUNT_COLUMNS, accountsFrom() + " WHERE " + column(AccountTable.AccountKey) + " IN (SELECT "
			+ column(TranHistoryTable.AccountKey) + " FROM " + TranHistoryTable.Table + dayCondition() + ") ORDER BY "
			+ column(AccountTable.AccountKey), dayStart(), dayEnd());
	}

	/** The user accounts that are active now. */
	public void exportAllActiveAccountsData(OutputStream out) throws DataAccessException {
		// The true flag is bound through getSqlBooleanValue. Because of the left join, accounts
		// without a user row have a null Active value, which never equals the bound value, so they
		// are left out.
		export(out, ACCOUNT_COLUMNS, accountsFrom() + " WHERE " + column(ValviZoUserTable.Active) + " = ? ORDER BY "
			+ column(AccountTable.AccountKey), getSqlBooleanValue(true));
	}

	public void exportPurseData(OutputStream out) throws DataAccessException {
		// There are no bind values, so export prepares this statement with an empty values array.
		export(out, PURSE_COLUMNS, " FROM " + PurseTable.Table + join(ValviZoClassTable.Table, ValviZoClassTable.ClassKey,
			PurseTable.ClassKey) + " ORDER BY " + column(PurseTable.PurseKey));
	}

	/** Describes the exported files and their columns. */
	public void exportReadme(OutputStream out) {
		// The writer is flushed but never closed, so the caller's stream stays open for further
		// output.
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
		pw.println("Accounting data exported nightly; yyyyMMdd in a file name is the day the file covers.");
		pw.println("Values are comma separated, text in double quotes, dates as yyyy-MM-dd HH:mm:ss.");
		pw.println();
		readme(pw, "TranHistory-yyyyMMdd.csv", "the transaction entries of the day", TRAN_COLUMNS);
		readme(pw, "Accounts-yyyyMMdd.csv", "the accounts with transaction entries on the day", ACCOUNT_COLUMNS);
		readme(pw, "AllActiveAccounts-yyyyMMdd.csv", "all active user accounts at the time of the export", ACCOUNT_COLUMNS);
		readme(pw, "Purse-yyyyMMdd.csv", "all purses at the time of the export", PURSE_COLUMNS);
		pw.flush();
	}

	private static void readme(PrintWriter pw, String file, String contents, FieldDescriptor[] columns) {
		pw.println(file + ": " + contents + ".");
		for (FieldDescriptor column : columns) {
			// Each column line pairs the descriptor's field name with its description.
			pw.println("  " + column.getFieldName() + ": " + column.getFieldDescription());
		}
		pw.println();
	}

	private static String column(FieldDescriptor field) {
		// String concatenation takes the SQL names from the table and field descriptors' toString.
		return field.getTable() + "." + field;
	}

	private static String join(TableDescriptor table, FieldDescriptor field, FieldDescriptor on) {
		// A LEFT JOIN keeps every row on the left side even when on finds no match, with the
		// joined columns null.
		return " LEFT JOIN " + table + " ON " + column(field) + " = " + column(on);
	}

	private static String accountsFrom() {
		return " FROM " + AccountTable.Table + join(ValviZoUserTable.Table, ValviZoUserTable.AccountKey, AccountTable.AccountKey);
	}

	/** TranDate within the day, from its start (included) to the next day's start. */
	private static String dayCondition() {
		// The range is half-open: an entry exactly at the next midnight belongs to the next day,
		// so consecutive days never export it twice. The two placeholders must be bound in the
		// order start, then end.
		return " WHERE " + column(TranHistoryTable.TranDate) + " >= ? AND " + column(TranHistoryTable.TranDate) + " < ?";
	}

	private Timestamp dayStart() {
		return new Timestamp(startDateTime.getTimeInMillis());
	}

	private Timestamp dayEnd() {
		return new Timestamp(endDateTime.getTimeInMillis());
	}

	/** Writes the header and one line per row of SELECT columns + from, the values bound in order. */
	private void export(OutputStream out, FieldDescriptor[] columns, String from, Object... values)
		throws DataAccessException {
		// The SELECT list and the header are built in one loop over the same array, so result
		// column i lines up with header i.
		StringBuilder select = new StringBuilder("SELECT ");
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
		for (int i = 0; i < columns.length; i++) {
			select.append(i > 0 ? ", " : "").append(column(columns[i]));
			pw.print((i > 0 ? "," : "") + columns[i].getFieldName());
		}
		// The header is written before the query runs, so a failing query still leaves a header
		// line in out once the finally block flushes.
		pw.println();
		try {
			begin();
			PreparedStatement stmt = prepareStatement(select + from, values);
			try {
				ResultSet rs = stmt.executeQuery();
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					// JDBC numbers columns from 1, hence the shifted bounds.
					for (int i = 1; i <= columns.length; i++) {
						pw.print(i > 1 ? "," : "");
						pw.print(format(rs, md.getColumnType(i), i));
					}
					pw.println();
				}
				rs.close();
			} finally {
				closeStatement(stmt);
			}
		} catch (SQLException ex) {
			// The SQLException is wrapped in a DataAccessException that keeps the original as its
			// cause.
			throw new DataAccessException("SQL error exporting accounting data: " + ex.getMessage(), ex);
		} finally {
			// Flushing in finally makes the rows written before a failure reach out.
			pw.flush();
			end();
		}
	}

	private static String format(ResultSet rs, int type, int column) throws SQLException {
		// The text form is chosen by JDBC type. Dates go through DateUtil, decimals print plain,
		// integers print as read and everything else is quoted text, with SQL null always printed
		// as an empty field.
		switch (type) {
			case Types.DATE:
			case Types.TIMESTAMP:
				Timestamp ts = rs.getTimestamp(column);
				return ts == null ? "" : DateUtil.formatDateTime(ts);
			case Types.NUMERIC:
			case Types.DECIMAL:
				// toPlainString avoids exponent notation; for example, a value stored as 1E+3
				// prints as 1000.
				return rs.getBigDecimal(column) == null ? "" : rs.getBigDecimal(column).toPlainString();
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
			case Types.BIGINT:
				// Integers are left unquoted, so spreadsheet tools read them as numbers.
				String number = rs.getString(column);
				return number == null ? "" : number;
			default:
				String text = rs.getString(column);
				// Text is trimmed, inner quotes are doubled and the whole is wrapped in quotes.
				// For example, ` 5" disk ` becomes "5"" disk". An empty string prints as "",
				// unlike null, which prints nothing.
				return text == null ? "" : '"' + text.trim().replace("\"", "\"\"") + '"';
		}
	}
}
