/*
 * Builds and runs the SQL for the ledger report. It reads current rows from the transaction ledger
 * table and archived rows from the transaction history table, joins each half to purse and account
 * data, and applies the same optional filters to both halves. The two SELECTs are merged with
 * UNION and sorted by column position, and the SQL text goes to the inherited createReport. Each
 * filter writes into two WHERE builders in step, so the active and archive halves always carry
 * matching conditions.
 */
package com.valvizo.report.builder;

import com.valvizo.exception.AppException;
import com.valvizo.report.ReportSourceData;
import com.valvizo.table.AccountTable;
import com.valvizo.table.CPadTouchscreenTable;
import com.valvizo.table.ObvarenTable;
import com.valvizo.table.ClientSettingsTable;
import com.valvizo.table.NetLinkTable;
import com.valvizo.table.NetZcomTable;
import com.valvizo.table.PayStationTable;
import com.valvizo.table.PurseTable;
import com.valvizo.table.TranHistoryTable;
import com.valvizo.table.TranLedgerTable;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.PayReasonType;
import com.valvizo.types.PayStationType;
import com.valvizo.types.PaymentSourceType;
import com.valvizo.types.ReportGroupByType;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.types.ReportOrderByType;

import java.util.Calendar;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * One report builder for ledger data. It holds no state of its own: everything it needs comes from
 * the constructor and the buildReport arguments.
 */
public class LedgerReportBuilder extends BaseReportBuilder {

	/**
	 * Hands the data source and layout to the base builder. buildReport later uses the base
	 * builder's getDbDriver and createReport.
	 */
	public LedgerReportBuilder(ReportSourceData sourceData,
			ReportLayoutType layoutType) {
		super(sourceData, layoutType);
	}

	/**
	 * Builds the query by hand, one clause at a time, then returns the filled report. A key of -1
	 * and a null object or enum mean "no filter" for that argument. An account that is null or all
	 * blanks also means no filter. Example: every key -1, every type null and no dates gives two
	 * plain SELECTs joined by UNION, with no WHERE and no ORDER BY.
	 */
	public JasperPrint buildReport(Calendar startDate, Calendar endDate,
			String account, int purseKey, int classKey, PayMethodType payMethod,
			int pointOfSaleKey, int payPointKey, ReportGroupByType groupBy,
			ReportOrderByType orderBy, PayReasonType payReasonType, PayStationType payStationType,
			PaymentSourceType paymentSourceType,
			boolean includeCopier) throws AppException {

		// The aliases are shared between the SELECT lists, joins, WHERE clauses and subqueries, so
		// renaming one means changing every place it is used. tla and tha are second aliases of
		// the ledger and history tables for the point-of-sale subqueries, so they do not clash
		// with tl and th.
		String TranLedgerAlias = "tl";
		String LedgerAlias = "tla";
		String TranHistoryAlias = "th";
		String HistoryAlias = "tha";
		String PurseAlias = "purse";
		String AccountAlias = "acct";
		String clientSettingsAlias = "cts";
		String obvarenAlias = "cip";
		String cpadAlias = "cpd";
		String netLinkAlias = "nlk";
		String payStationAlias = "pst";
		String netzcomDeviceAlias = "netd";

		// create select statements for active and archive data
		StringBuilder activeQuery = new StringBuilder();
		// The active and archive SELECT lists must keep the same column count and order. UNION
		// matches columns by position, and the ORDER BY below refers to them by number.
		StringBuilder archiveQuery = new StringBuilder();

		// selection criteria for active data
		activeQuery.append("SELECT ");
		// Result column positions are 1 TranKey, 2 TranSeq, 3 AccountKey, 4 AccountType, 5
		// TranDate, 6 TranType, 7 Debit, 8 Credit, 9 Note, 10 PurseName, 11 PayMethod, 12
		// AccountID, 13 PayReasonType, 14 PayStationType and 15 PaymentSource. Adding or moving a
		// column shifts the ORDER BY numbers.
		activeQuery.append(TranLedgerAlias).append('.')
				.append(TranLedgerTable.TranKey).append(", ");
		activeQuery.append(TranLedgerAlias).append('.')
		.append(TranLedgerTable.TranSeq).append(", ");
		activeQuery.append(TranLedgerAlias).append('.')
				.append(TranLedgerTable.AccountKey).append(", ");
		activeQuery.append(TranLedgerAlias).append('.')
				.append(TranLedgerTable.AccountType).append(", ");
		activeQuery.append(TranLedgerAlias).append('.')
				.append(TranLedgerTable.TranDate).append(", ");
		activeQuery.append(TranLedgerAlias).append('.')
				.append(TranLedgerTable.TranType).append(", ");
		activeQuery.append(TranLedgerAlias).append('.')
				.append(TranLedgerTable.Debit).append(", ");
		activeQuery.append(TranLedgerAlias).append('.')
				.append(TranLedgerTable.Credit).append(", ");
		activeQuery.append(TranLedgerAlias).append('.')
				.append(TranLedgerTable.Note).append(", ");
		activeQuery.append(PurseAlias).append('.')
				.append(PurseTable.PurseName).append(", ");
		activeQuery.append(PurseAlias).append('.').append(PurseTable.PayMethod)
				.append(", ");
		activeQuery.append(AccountAlias).append('.')
				.append(AccountTable.AccountID).append(", ");
		activeQuery.append(TranLedgerAlias).append('.').append(TranLedgerTable.PayReasonType)
		.append(", ");
		activeQuery.append(TranLedgerAlias).append('.').append(TranLedgerTable.PayStationType)
		.append(", ");
		activeQuery.append(TranLedgerAlias).append('.').append(TranLedgerTable.PaymentSource);

		// selection criteria for archive data
		archiveQuery.append("SELECT ");
		// Mirrors the active column list so the archive rows line up position by position in the
		// UNION.
		archiveQuery.append(TranHistoryAlias).append('.')
				.append(TranHistoryTable.TranKey).append(", ");
		archiveQuery.append(TranHistoryAlias).append('.')
				.append(TranHistoryTable.TranSeq).append(", " );
		archiveQuery.append(TranHistoryAlias).append('.')
				.append(TranHistoryTable.AccountKey).append(", ");
		archiveQuery.append(TranHistoryAlias).append('.')
				.append(TranHistoryTable.AccountType).append(", ");
		archiveQuery.append(TranHistoryAlias).append('.')
				.append(TranHistoryTable.TranDate).append(", ");
		archiveQuery.append(TranHistoryAlias).append('.')
				.append(TranHistoryTable.TranType).append(", ");
		archiveQuery.append(TranHistoryAlias).append('.')
				.append(TranHistoryTable.Debit).append(", ");
		archiveQuery.append(TranHistoryAlias).append('.')
				.append(TranHistoryTable.Credit).append(", ");
		archiveQuery.append(TranHistoryAlias).append('.')
				.append(TranHistoryTable.Note).append(", ");
		archiveQuery.append(PurseAlias).append('.')
				.append(PurseTable.PurseName).append(", ");
		archiveQuery.append(PurseAlias).append('.').append(PurseTable.PayMethod)
				.append(", ");
		archiveQuery.append(AccountAlias).append('.')
				.append(AccountTable.AccountID).append(", ");
		archiveQuery.append(TranHistoryAlias).append('.').append(TranLedgerTable.PayReasonType)
		.append(", ");
		archiveQuery.append(TranHistoryAlias).append('.').append(TranLedgerTable.PayStationType)
		.append(", ");
		archiveQuery.append(TranHistoryAlias).append('.').append(TranLedgerTable.PaymentSource);

		// from clause for active and archive data
		activeQuery.append(" FROM ").append(TranLedgerTable.Table).append(' ')
				.append(TranLedgerAlias);

		// Purse and account are LEFT JOINs, so a ledger row still appears when it has no matching
		// purse or account, with those columns NULL.
		archiveQuery.append(" FROM ").append(TranHistoryTable.Table).append(' ')
				.append(TranHistoryAlias);

		// left joins for active data
		activeQuery.append(" LEFT JOIN ").append(PurseTable.Table).append(' ')
				.append(PurseAlias);
		activeQuery.append(" ON ").append(TranLedgerAlias).append('.')
				.append(TranLedgerTable.PurseKey).append(" = ");
		activeQuery.append(PurseAlias).append('.').append(PurseTable.PurseKey);

		activeQuery.append(" LEFT JOIN ").append(AccountTable.Table)
				.append(' ').append(AccountAlias);
		activeQuery.append(" ON ").append(TranLedgerAlias).append('.')
				.append(TranLedgerTable.AccountKey).append(" = ");
		activeQuery.append(AccountAlias).append('.')
				.append(AccountTable.AccountKey);

		// These extra joins are added only when a pay point is asked for, and only under this same
		// test as the pay point WHERE clause further down. That clause refers to the cts, cip,
		// netd, nlk and pst aliases, which exist only when these joins are present. None of the
		// joined columns is selected. So when one account matches several rows, the extra copies
		// are identical, and UNION folds them into one.
		if (payPointKey != -1) {
			activeQuery.append(" LEFT JOIN ").append(ClientSettingsTable.Table)
					.append(' ').append(clientSettingsAlias);
			activeQuery
					.append(" ON ")
					.append(TranLedgerAlias)
					.append('.')
					.append(TranLedgerTable.AccountKey)
					.append('=')
					.append(clientSettingsAlias)
					.append('.')
					.append(ClientSettingsTable.AccountKey);

			// Each of these joins links the transaction row's own account key to the device or
			// settings table's account key. The pay point test below can then look at whichever of
			// them exists for the account.
			activeQuery.append(" LEFT JOIN ").append(ObvarenTable.Table)
					.append(' ').append(obvarenAlias);
			activeQuery.append(" ON ").append(TranLedgerAlias).append('.')
					.append(TranLedgerTable.AccountKey).append('=')
					.append(obvarenAlias).append('.')
					.append(ObvarenTable.AccountKey);

			activeQuery.append(" LEFT JOIN ")
					.append(NetZcomTable.Table).append(' ')
					.append(netzcomDeviceAlias);
			activeQuery.append(" ON ").append(TranLedgerAlias).append('.')
			.append(TranLedgerTable.AccountKey).append('=')
			.append(netzcomDeviceAlias).append('.')
			.append(CPadTouchscreenTable.AccountKey);

			activeQuery.append(" LEFT JOIN ").append(NetLinkTable.Table)
					.append(' ').append(netLinkAlias);
			activeQuery.append(" ON ").append(TranLedgerAlias).append('.')
					.append(TranLedgerTable.AccountKey).append('=')
					.append(netLinkAlias).append('.')
					.append(NetLinkTable.AccountKey);

			activeQuery.append(" LEFT JOIN ").append(PayStationTable.Table)
					.append(' ').append(payStationAlias);
			activeQuery.append(" ON ").append(TranLedgerAlias).append('.')
					.append(TranLedgerTable.AccountKey).append('=')
					.append(payStationAlias).append('.')
					.append(PayStationTable.AccountKey);
		}

		// left joins for archive data
		archiveQuery.append(" LEFT JOIN ").append(PurseTable.Table).append(' ')
				.append(PurseAlias);
		archiveQuery.append(" ON ").append(TranHistoryAlias).append('.')
				.append(TranHistoryTable.PurseKey).append(" = ");
		archiveQuery.append(PurseAlias).append('.').append(PurseTable.PurseKey);

		archiveQuery.append(" LEFT JOIN ").append(AccountTable.Table)
				.append(' ').append(AccountAlias);
		archiveQuery.append(" ON ").append(TranHistoryAlias).append('.')
				.append(TranHistoryTable.AccountKey).append(" = ");
		archiveQuery.append(AccountAlias).append('.')
				.append(AccountTable.AccountKey);

		// Same pay-point joins as the active half, keyed on the history row's account key. Keep
		// both blocks in step so the two WHERE clauses can refer to the same aliases.
		if (payPointKey != -1) {
			archiveQuery.append(" LEFT JOIN ")
					.append(ClientSettingsTable.Table).append(' ')
					.append(clientSettingsAlias);
			archiveQuery
					.append(" ON ")
					.append(TranHistoryAlias)
					.append('.')
					.append(TranHistoryTable.AccountKey)
					.append('=')
					.append(clientSettingsAlias)
					.append('.')
					.append(ClientSettingsTable.AccountKey);

			archiveQuery.append(" LEFT JOIN ").append(ObvarenTable.Table)
					.append(' ').append(obvarenAlias);
			archiveQuery.append(" ON ").append(TranHistoryAlias).append('.')
					.append(TranHistoryTable.AccountKey).append('=')
					.append(obvarenAlias).append('.')
					.append(ObvarenTable.AccountKey);

			archiveQuery.append(" LEFT JOIN ")
					.append(NetZcomTable.Table).append(' ')
					.append(netzcomDeviceAlias);
			archiveQuery.append(" ON ").append(TranHistoryAlias).append('.')
			.append(TranHistoryTable.AccountKey).append('=')
			.append(netzcomDeviceAlias).append('.')
			.append(CPadTouchscreenTable.AccountKey);

			archiveQuery.append(" LEFT JOIN ").append(NetLinkTable.Table)
					.append(' ').append(netLinkAlias);
			archiveQuery.append(" ON ").append(TranHistoryAlias).append('.')
					.append(TranHistoryTable.AccountKey).append('=')
					.append(netLinkAlias).append('.')
					.append(NetLinkTable.AccountKey);

			archiveQuery.append(" LEFT JOIN ").append(PayStationTable.Table)
					.append(' ').append(payStationAlias);
			archiveQuery.append(" ON ").append(TranHistoryAlias).append('.')
					.append(TranHistoryTable.AccountKey).append('=')
					.append(payStationAlias).append('.')
					.append(PayStationTable.AccountKey);
		}

		// where clauses for active and archive data
		StringBuilder activeQueryWhereCondition = new StringBuilder();
		// Every filter below appends to both builders together. So their emptiness always agrees,
		// and testing only the active builder is enough to decide whether each half needs " AND ".
		StringBuilder archiveQueryWhereCondition = new StringBuilder();

		// exclude transactions that contain a deposit
		if (PayReasonType.PAY_REASON_DEPOSIT_WITHOUT.equals(payReasonType)) {
			// For the "deposit without" choice, a row is kept only when no row with the same
			// TranKey has the reason 'Deposit'. Example: transaction 500 with rows of reason Sale
			// and Deposit loses all its rows, while transaction 501 with only Sale rows stays.
			// This choice is not used as an equality filter on the reason column further down.
			String activeDepositExclusion = "";
			activeQueryWhereCondition.append(TranLedgerAlias).append('.').append(TranLedgerTable.TranKey);
			activeDepositExclusion = " not in (select TranKey from tranledger where payreasontype = 'Deposit'  and TranKey = ";
			activeDepositExclusion += TranLedgerAlias + "." + TranLedgerTable.TranKey ;
			activeDepositExclusion += ")";
			activeQueryWhereCondition.append(activeDepositExclusion);
			
			archiveQueryWhereCondition.append(TranHistoryAlias).append('.').append(TranLedgerTable.TranKey);
			String archiveDepositExclusion= "";
			archiveDepositExclusion = " not in (select TranKey from TranHistory where payreasontype = 'Deposit' and TranKey = ";
			archiveDepositExclusion += TranHistoryAlias + "." + TranHistoryTable.TranKey;
			archiveDepositExclusion += ")";		
			archiveQueryWhereCondition.append(archiveDepositExclusion);
		}

		// Both date bounds are inclusive and are turned into SQL literals by the database driver,
		// so their format follows the driver. Either bound may be given on its own.
		if (startDate != null) {
			if (activeQueryWhereCondition.length() != 0) {
				activeQueryWhereCondition.append(" AND ");
				archiveQueryWhereCondition.append(" AND ");
			}

			// active data where condition
			activeQueryWhereCondition.append(TranLedgerAlias).append('.')
					.append(TranLedgerTable.TranDate).append(" >= ")
					.append(getDbDriver().getSqlDateTime(startDate));

			// archive date where condition
			archiveQueryWhereCondition.append(TranHistoryAlias).append('.')
					.append(TranHistoryTable.TranDate).append(" >= ")
					.append(getDbDriver().getSqlDateTime(startDate));
		}

		// An end date alone gives an upper bound with no lower bound. With both dates, the result
		// is "TranDate >= start AND TranDate <= end".
		if (endDate != null) {
			// active data where condition
			if (activeQueryWhereCondition.length() != 0) {
				activeQueryWhereCondition.append(" AND ");
				archiveQueryWhereCondition.append(" AND ");
			}

			activeQueryWhereCondition.append(TranLedgerAlias).append('.')
					.append(TranLedgerTable.TranDate).append(" <= ")
					.append(getDbDriver().getSqlDateTime(endDate));

			// archive date where condition
			archiveQueryWhereCondition.append(TranHistoryAlias).append('.')
					.append(TranHistoryTable.TranDate).append(" <= ")
					.append(getDbDriver().getSqlDateTime(endDate));
		}

		// Matches the account ID text from the joined account table, quoted by the driver's
		// getSqlString. Rows whose account join found nothing have a NULL AccountID and so are
		// dropped whenever this filter is set.
		if (account != null && account.trim().length() != 0) {
			if (activeQueryWhereCondition.length() != 0) {
				activeQueryWhereCondition.append(" AND ");
				archiveQueryWhereCondition.append(" AND ");
			}

			activeQueryWhereCondition.append(AccountAlias).append('.')
					.append(AccountTable.AccountID).append(" = ")
					.append(getDbDriver().getSqlString(account));

			archiveQueryWhereCondition.append(AccountAlias).append('.')
					.append(AccountTable.AccountID).append(" = ")
					.append(getDbDriver().getSqlString(account));
		}

		// Filters on the purse key stored on the transaction row itself, not on the joined purse.
		// So it works even when the purse row is missing.
		if (purseKey != -1) {
			if (activeQueryWhereCondition.length() != 0) {
				activeQueryWhereCondition.append(" AND ");
				archiveQueryWhereCondition.append(" AND ");
			}

			activeQueryWhereCondition.append(TranLedgerAlias).append('.')
					.append(TranLedgerTable.PurseKey).append(" = ")
					.append(purseKey);

			archiveQueryWhereCondition.append(TranHistoryAlias).append('.')
					.append(TranHistoryTable.PurseKey).append(" = ")
					.append(purseKey);
		}

		// Class key and pay method are tested on the LEFT JOINed purse columns. As with the
		// account filter, a set value removes rows that have no purse match.
		if (classKey != -1) {
			if (activeQueryWhereCondition.length() != 0) {
				activeQueryWhereCondition.append(" AND ");
				archiveQueryWhereCondition.append(" AND ");
			}

			activeQueryWhereCondition.append(PurseAlias).append('.')
					.append(PurseTable.ClassKey).append(" = ").append(classKey);

			archiveQueryWhereCondition.append(PurseAlias).append('.')
					.append(PurseTable.ClassKey).append(" = ").append(classKey);
		}

		// The pay method is compared by its numeric method ID, written unquoted into the SQL.
		if (payMethod != null) {
			if (activeQueryWhereCondition.length() != 0) {
				activeQueryWhereCondition.append(" AND ");
				archiveQueryWhereCondition.append(" AND ");
			}

			activeQueryWhereCondition.append(PurseAlias).append('.')
					.append(PurseTable.PayMethod).append(" = ")
					.append(payMethod.getMethodID());

			archiveQueryWhereCondition.append(PurseAlias).append('.')
					.append(PurseTable.PayMethod).append(" = ")
					.append(payMethod.getMethodID());
		}

		// Keeps every row of a transaction when any row with the same TranKey has this account
		// key, not just the matching row. Example: transaction 500 has sequence 1 on account 10
		// and sequence 2 on account 42. With pointOfSaleKey 42, both rows of 500 are returned.
		if (pointOfSaleKey != -1) {
			if (activeQueryWhereCondition.length() != 0) {
				activeQueryWhereCondition.append(" AND ");
				archiveQueryWhereCondition.append(" AND ");
			}

			activeQueryWhereCondition.append(" EXISTS (SELECT * FROM ")
					.append(TranLedgerTable.Table).append(' ')
					.append(LedgerAlias).append(" WHERE ").append(LedgerAlias)
					.append('.').append(TranLedgerTable.AccountKey)
					.append(" = ").append(pointOfSaleKey).append(" AND ")
					.append(LedgerAlias).append('.')
					.append(TranLedgerTable.TranKey).append(" = ")
					.append(TranLedgerAlias).append('.')
					.append(TranLedgerTable.TranKey).append(')');

			archiveQueryWhereCondition.append(" EXISTS (SELECT * FROM ")
					.append(TranHistoryTable.Table).append(' ')
					.append(HistoryAlias).append(" WHERE ").append(HistoryAlias)
					.append('.').append(TranHistoryTable.AccountKey)
					.append(" = ").append(pointOfSaleKey).append(" AND ")
					.append(HistoryAlias).append('.')
					.append(TranHistoryTable.TranKey).append(" = ")
					.append(TranHistoryAlias).append('.')
					.append(TranHistoryTable.TranKey).append(')');
		}

		// A row passes when any one branch matches the pay point. The branches are the joined
		// settings, device, link or pay-station row for the row's own account, or a settings,
		// pay-station or netzcom row for the account on the sequence 1 row of the same
		// transaction. So a transaction is kept when either its own account or its first-sequence
		// account belongs to the pay point.
		if (payPointKey != -1) {
			if (activeQueryWhereCondition.length() != 0) {
				activeQueryWhereCondition.append(" AND ");
				archiveQueryWhereCondition.append(" AND ");
			}

			activeQueryWhereCondition
					.append('(')
					.append(clientSettingsAlias).append('.')
					.append(ClientSettingsTable.PayPointKey)
					.append('=')
					.append(payPointKey)
					.append(" OR ")
					.append(obvarenAlias).append('.')
					.append(ObvarenTable.PayPointKey)
					.append('=')
					.append(payPointKey)
					.append(" OR ")
					.append(netzcomDeviceAlias)
					.append('.')
					.append(CPadTouchscreenTable.PayPointKey)
					.append('=')
					.append(payPointKey)
					.append(" OR ")
					.append("(exists (select 1 from ClientSettings s where s.accountkey = (select t2.accountkey from tranledger t2 where t2.TranKey = ")
					.append(TranLedgerAlias)
					.append(".TranKey and t2.transeq = 1) and s.PayPointKey = ")
					.append(payPointKey)
					.append("))")
					.append(" OR ")

					.append("(exists (select 1 from paystation s where s.accountkey = (select t2.accountkey from tranledger t2 where t2.TranKey = ")
					.append(TranLedgerAlias)
					.append(".TranKey and t2.transeq = 1) and s.PayPointKey = ")
					.append(payPointKey)
					.append("))")
					.append(" OR ")
					.append("(exists (select 1 from netzcom s where s.accountkey = (select t2.accountkey from tranledger t2 where t2.TranKey = ")
					.append(TranLedgerAlias)
					.append(".TranKey and t2.transeq = 1) and s.PayPointKey = ")
					.append(payPointKey)
					.append("))")
					.append(" OR ")
					.append(netLinkAlias)
					.append('.')
					.append(NetLinkTable.PayPointKey)
					.append('=')
					.append(payPointKey)
					.append(" OR ")
					.append(payStationAlias)
					.append('.')
					.append(PayStationTable.PayPointKey)
					.append('=')
					.append(payPointKey)
					.append(')');

			// The EXISTS subqueries here read TranHistory, so archived rows are checked against
			// the sequence 1 row in TranHistory.
			archiveQueryWhereCondition
					.append('(')
					.append(clientSettingsAlias).append('.')
					.append(ClientSettingsTable.PayPointKey)
					.append('=')
					.append(payPointKey)
					.append(" OR ")
					.append(obvarenAlias).append('.')
					.append(ObvarenTable.PayPointKey)
					.append('=')
					.append(payPointKey)
					.append(" OR ")
					.append(netzcomDeviceAlias)
					.append('.')
					.append(CPadTouchscreenTable.PayPointKey)
					.append('=')
					.append(payPointKey)
					.append(" OR ")
					.append("(exists (select 1 from ClientSettings s where s.accountkey = (select t2.accountkey from TranHistory t2 where t2.TranKey = ")
					.append(TranHistoryAlias)
					.append(".TranKey and t2.transeq = 1) and s.PayPointKey = ")
					.append(payPointKey)
					.append("))")
					.append(" OR ")

					.append("(exists (select 1 from paystation s where s.accountkey = (select t2.accountkey from TranHistory t2 where t2.TranKey = ")
					.append(TranHistoryAlias)
					.append(".TranKey and t2.transeq = 1) and s.PayPointKey = ")
					.append(payPointKey)
					.append("))")
					.append(" OR ")
					.append("(exists (select 1 from netzcom s where s.accountkey = (select t2.accountkey from TranHistory t2 where t2.TranKey = ")
					.append(TranHistoryAlias)
					.append(".TranKey and t2.transeq = 1) and s.PayPointKey = ")
					.append(payPointKey)
					.append("))")
					.append(" OR ")
					.append(netLinkAlias)
					.append('.')
					.append(NetLinkTable.PayPointKey)
					.append('=')
					.append(payPointKey)
					.append(" OR ")
					.append(payStationAlias)
					.append('.')
					.append(PayStationTable.PayPointKey)
					.append('=')
					.append(payPointKey)
					.append(')');
		}

		// Pay reason, pay-station type and payment source are compared as quoted strings built
		// from each enum's getId(). The deposit-without choice is excluded here because the NOT IN
		// clause at the top already handled it.
		if (payReasonType != null && !PayReasonType.PAY_REASON_DEPOSIT_WITHOUT.equals(payReasonType)) {
			if (activeQueryWhereCondition.length() != 0) {
				activeQueryWhereCondition.append(" AND ");
				archiveQueryWhereCondition.append(" AND ");
			}
			activeQueryWhereCondition.append(TranLedgerAlias).append('.')
			.append(TranLedgerTable.PayReasonType).append(" = '")
			.append(payReasonType.getId().toString()).append("'");
			
			archiveQueryWhereCondition.append(TranHistoryAlias).append('.')
			.append(TranHistoryTable.PayReasonType).append(" = '")
			.append(payReasonType.getId().toString()).append("'") ;
		}

		// Filters on the pay-station type recorded on the transaction row. This does not depend on
		// the pay-point joins above.
		if (payStationType != null) {
			if (activeQueryWhereCondition.length() != 0) {
				activeQueryWhereCondition.append(" AND ");
				archiveQueryWhereCondition.append(" AND ");
			}

			activeQueryWhereCondition.append(TranLedgerAlias).append('.')
			.append(TranLedgerTable.PayStationType).append(" = '")
			.append(payStationType.getId().toString()).append("'");
			
			archiveQueryWhereCondition.append(TranHistoryAlias).append('.')
			.append(TranHistoryTable.PayStationType).append(" = '")
			.append(payStationType.getId().toString()).append("'");				
		}

		// The cash-to-account swap only reassigns the local parameter. The caller's value is
		// unchanged, and both halves get the same account payment source id.
		if (paymentSourceType != null) {
			if (activeQueryWhereCondition.length() != 0) {
				activeQueryWhereCondition.append(" AND ");
				archiveQueryWhereCondition.append(" AND ");
			}

			// cash payments are stored with the account payment source
			if( paymentSourceType != null &&  paymentSourceType.equals(PaymentSourceType.PAYMENT_SOURCE_CASH))
				paymentSourceType = PaymentSourceType.PAYMENT_SOURCE_ACCOUNT;

			activeQueryWhereCondition.append(TranLedgerAlias).append('.')
			.append(TranLedgerTable.PaymentSource).append(" = '")
			.append(paymentSourceType.getId().toString()).append("'") ;
			
			archiveQueryWhereCondition.append(TranHistoryAlias).append('.')
			.append(TranHistoryTable.PaymentSource).append(" = '")
			.append(paymentSourceType.getId().toString()).append("'") ;
		}

		// Add Group By (use column index of union)
		// Add Order By (use column index of union)
		// Group By Param ==> Order By parm
		// Order By Param


		StringBuilder orderByCondition = new StringBuilder();

		// Group and order choices become result column numbers. Account sorts by 3 (AccountKey),
		// pay method by 11 (purse PayMethod), and transaction type by 6 (TranType). Any other
		// grouping adds nothing.
		if (groupBy != null) {
			if (groupBy.equals(ReportGroupByType.Account)) {
				orderByCondition.append('3');
			} else if (groupBy.equals(ReportGroupByType.PaymethodType)) {
				orderByCondition.append("11");
			} else if (groupBy.equals(ReportGroupByType.TransactionType)) {
				orderByCondition.append('6');
			}
		}

		// Date ordering adds column 5 (TranDate) after any grouping column. Example: grouping by
		// Account with date ordering gives "3, 5".
		if (orderBy != null && orderBy.equals(ReportOrderByType.TransactionDate)) {
			if (orderByCondition.length() != 0) {
				orderByCondition.append(", ");
			}
			orderByCondition.append('5');
		}

		// Each WHERE keyword is added only when that half has a condition, so an unfiltered half
		// stays a plain SELECT with its joins.
		StringBuilder completeSQL = new StringBuilder();
		completeSQL.append(activeQuery);

		if (activeQueryWhereCondition.length() != 0) {
			completeSQL.append(" WHERE ");
			completeSQL.append(activeQueryWhereCondition);
		}

		// UNION, not UNION ALL, so rows that are identical across or within the two halves are
		// returned once.
		completeSQL.append(" UNION ");
		completeSQL.append(archiveQuery);

		if (archiveQueryWhereCondition.length() != 0) {
			completeSQL.append(" WHERE ");
			completeSQL.append(archiveQueryWhereCondition);
		}

		// DESC is appended once, after the last column. In "ORDER BY 3, 5 DESC" only TranDate is
		// descending, and AccountKey keeps SQL's default ascending order.
		if (orderByCondition.length() != 0) {
			completeSQL.append(" ORDER BY ");
			completeSQL.append(orderByCondition);
			completeSQL.append(" DESC");
		}

		// The finished SQL text and report title go to the base builder, which produces the
		// JasperPrint returned to the caller.
		return createReport("Ledger Report", completeSQL.toString());
	}
}
