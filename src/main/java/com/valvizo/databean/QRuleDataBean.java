/*
 * Maps queue rule rows to QRule objects and back, and finds the rules tied to a print server.
 * makeDTO reads nullable size and page limits through the optional getters and turns stored option
 * strings back into enum values. persist writes those enums back as the same strings. The print
 * server lookup runs three separate joined queries, one for each place a rule can be referenced.
 * It merges their results and removes duplicates.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.LoadBalanceGroupTable;
import com.valvizo.table.PriceSheetEntryTable;
import com.valvizo.table.PrintQueueTable;
import com.valvizo.table.QRuleTable;
import com.valvizo.types.QRuleMatch;
import com.valvizo.types.QRuleOptionType;
import com.valvizo.util.ListUtils;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.QRule;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QRuleDataBean extends DataBean
{
	public QRuleDataBean()
	{
		super();
	}

	public QRuleDataBean(SqlWorkUnit sqlWorkUnit)
	{
		super(sqlWorkUnit);
	}

	/**
	 * Fills a QRule from the current row and does nothing for other DTO types. Byte limits, page
	 * limits, spool search and LDAP key use the optional getters, so empty columns stay empty
	 * rather than becoming zero.
	 */
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
	{
		if (dto instanceof QRule)
		{
			QRule qRule = (QRule)dto;

			qRule.setKey(getInt(rs, QRuleTable.Key));
			qRule.setName(getString(rs, QRuleTable.RuleName));
			qRule.setDescription(getString(rs, QRuleTable.Description));
			// The match option is stored as text and resolved with QRuleMatch.find. persist writes
			// getValue(), so both directions must agree on that string.
			qRule.setMatchOption(QRuleMatch.find(getString(rs,QRuleTable.MatchOption)));
			qRule.setBytesLT(getLongOptional(rs, QRuleTable.BigBytesLT));
			qRule.setBytesGT(getLongOptional(rs, QRuleTable.BigBytesGT));
			qRule.setPagesLT(getIntOptional(rs, QRuleTable.PagesLT));
			qRule.setPagesGT(getIntOptional(rs, QRuleTable.PagesGT));
			// The three option columns are stored as keys and resolved with findByKey. This
			// mirrors getKey() in persist.
			qRule.setOversizedPaperOption(QRuleOptionType.findByKey(getString(rs, QRuleTable.OversizedPaperOption)));
			qRule.setColorOption(QRuleOptionType.findByKey(getString(rs, QRuleTable.ColorOption)));
			qRule.setDuplexOption(QRuleOptionType.findByKey(getString(rs, QRuleTable.DuplexOption)));
			qRule.setUserNames(getString(rs, QRuleTable.UserNames));
			qRule.setGroupNames(getString(rs, QRuleTable.GroupNames));
			qRule.setTitlePatterns(getString(rs, QRuleTable.TitlePatterns));
			qRule.setSearchSpoolFile(getIntOptional(rs, QRuleTable.SearchSpoolFile));
			qRule.setLdapKey(getIntOptional(rs, QRuleTable.LDAPID));
			qRule.setAllowLdapRuleOnFailure(getBoolean(rs, QRuleTable.AllowLDAPOnFailure));
		}
	}

	/**
	 * Writes every rule column except the key, and lets persistDTO handle the key through
	 * PK_QRULE.
	 */
	public QRule persist(QRule qRule) throws DataAccessException
	{
		UpdateDef updateDef = new UpdateDef(QRuleTable.Table, this.getDbDriver());

		updateDef.addField(QRuleTable.RuleName, qRule.getName());
		updateDef.addField(QRuleTable.Description, qRule.getDescription());
		updateDef.addField(QRuleTable.MatchOption, qRule.getMatchOption().getValue());
		updateDef.addField(QRuleTable.BigBytesLT, qRule.getBytesLT());
		updateDef.addField(QRuleTable.BigBytesGT, qRule.getBytesGT());
		updateDef.addField(QRuleTable.PagesLT, qRule.getPagesLT());
		updateDef.addField(QRuleTable.PagesGT, qRule.getPagesGT());
		updateDef.addField(QRuleTable.OversizedPaperOption, qRule.getOversizedPaperOption().getKey());
		updateDef.addField(QRuleTable.ColorOption, qRule.getColorOption().getKey());
		updateDef.addField(QRuleTable.DuplexOption, qRule.getDuplexOption().getKey());
		updateDef.addField(QRuleTable.UserNames, qRule.getUserNames());
		updateDef.addField(QRuleTable.GroupNames, qRule.getGroupNames());
		updateDef.addField(QRuleTable.TitlePatterns, qRule.getTitlePatterns());
		updateDef.addField(QRuleTable.SearchSpoolFile, qRule.getSearchSpoolFile());
		updateDef.addField(QRuleTable.LDAPID,qRule.getLdapKey());
		updateDef.addField(QRuleTable.AllowLDAPOnFailure,qRule.isAllowLdapRuleOnFailure());

		this.persistDTO(qRule, updateDef, QRuleTable.PK_QRULE);

		return qRule;
	}

	/**
	 * Returns all rules ordered by rule name.
	 */
	public List<QRule> getAllQRules() throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(QRuleTable.Table, this.getDbDriver());

		queryDef.addSortField(QRuleTable.RuleName);

		return this.getList(QRule.class, queryDef.getSelectSQL());
	}

	public QRule getQRuleByKey(int key) throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(QRuleTable.Table, this.getDbDriver());

		queryDef.addParameter(QRuleTable.Key, key);

		return this.getDTO(QRule.class, queryDef.getSelectSQL());
	}


	/**
	 * Looks up a rule by exact name and returns it as a single DTO.
	 */
	public QRule getQRuleByName(String name) throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(QRuleTable.Table, this.getDbDriver());

		queryDef.addParameter(QRuleTable.RuleName, name);
		return this.getDTO(QRule.class, queryDef.getSelectSQL());
	}

	/** *****************************************************************************
	 * Returns a list of qrules for the print server
	 *
	 * @param printServerKey The key of the print server for which to get rules
	 * @return A list of the qrules attached to queues on the print server
	 */
	public List<QRule> getQRulesByPrintServer(int printServerKey) throws DataAccessException
	{
		QueryDef queryDef = null;
		// Collects the rows from all three queries in order: price sheet rules, then auto-discard
		// rules, then load balance rules. A rule found by more than one query appears more than
		// once here until the final step.
		List<QRule> finalQRulesList = new ArrayList<QRule>();
		List<QRule> nextQRulesList = null;

		// Rules referenced by price sheet entries of the server's queues.
		queryDef = new QueryDef(QRuleTable.Table, "qr", this.getDbDriver());
		queryDef.addTable(PriceSheetEntryTable.Table, "pse");
		queryDef.addTable(PrintQueueTable.Table, "pq");

		// Join Table
		JoinDef joinDef = new JoinDef(PriceSheetEntryTable.Table);
		joinDef.addParameter(PriceSheetEntryTable.RuleID, QRuleTable.Key);

		queryDef.addJoin(joinDef);

		// Join Table
		joinDef = new JoinDef(PrintQueueTable.Table);
		// Links price sheet entries to queues through the price sheet ID. This lets the print
		// server filter on the queue table reach the rules.
		joinDef.addParameter(PriceSheetEntryTable.PriceSheetKey, PrintQueueTable.PriceSheetID);

		queryDef.addJoin(joinDef);

		queryDef.addParameter(PrintQueueTable.PrintServerKey, printServerKey);

		nextQRulesList = this.getList(QRule.class, queryDef.getSelectSQL());
		finalQRulesList.addAll(nextQRulesList);

		// Rules used as auto-discard rules by the server's queues.
		queryDef = new QueryDef(QRuleTable.Table, "qr", this.getDbDriver());
		queryDef.addTable(PrintQueueTable.Table, "pq");

		// Join Table
		joinDef = new JoinDef(PrintQueueTable.Table);
		// Joins queues whose auto-discard rule key points at the rule.
		joinDef.addParameter(PrintQueueTable.AutoDiscardRuleKey, QRuleTable.Key);

		queryDef.addJoin(joinDef);
		queryDef.addParameter(PrintQueueTable.PrintServerKey, printServerKey);

		nextQRulesList = this.getList(QRule.class, queryDef.getSelectSQL());
		finalQRulesList.addAll(nextQRulesList);

		// Rules used by the server's load balance groups.
		queryDef = new QueryDef(QRuleTable.Table, "qr", this.getDbDriver());
		queryDef.addTable(LoadBalanceGroupTable.Table, "lbg");

		// Join Table
		joinDef = new JoinDef(LoadBalanceGroupTable.Table);
		// The load balance group's DBRRule column holds the rule key, and the group carries its
		// own print server key for the filter below.
		joinDef.addParameter(LoadBalanceGroupTable.DBRRule, QRuleTable.Key);

		queryDef.addJoin(joinDef);
		queryDef.addParameter(LoadBalanceGroupTable.PrintServerKey, printServerKey);

		nextQRulesList = this.getList(QRule.class, queryDef.getSelectSQL());

		finalQRulesList.addAll(nextQRulesList);

		// Collapses repeats across the three queries. For example, a rule priced by two entries
		// and also used as an auto-discard rule arrives three times and is returned once.
		return ListUtils.removeDuplicates(finalQRulesList);
	}
}
