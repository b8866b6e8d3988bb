/*
 * Migrates queue rules from the old QRule table, updating the new-database rule with the same name
 * or creating one if none exists. Each result is persisted and its key mapped from the old RuleID,
 * which the print queue section uses for auto-discard rules.
 */
package com.valvizo.upgrade.sections;

import com.valvizo.databean.QRuleDataBean;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.QRuleMatch;
import com.valvizo.types.QRuleOptionType;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.upgrade.UpgradePart;
import com.valvizo.upgrade.UpgradePartType;
import com.valvizo.value.QRule;

import java.sql.ResultSet;
import java.sql.Statement;

public class QRuleSection implements IUpgradeSection {

	public QRuleSection() {
		super();
	}

	public void performUpgrade(final SqlWorkUnit gs3WorkUnit, final SqlWorkUnit gs4WorkUnit, final UpgradeContext upgradeContext)	throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		QRuleDataBean qRuleDataBean = new QRuleDataBean(gs4WorkUnit);
		UpgradePart updatePart = upgradeContext.getUpgradePart(UpgradePartType.QRules);
		try {
			stmt = gs3WorkUnit.getConnection().createStatement();
			rs = stmt.executeQuery("select RuleID, RuleName, Description, MatchOption, BytesLT, BytesGT, PagesLT, PagesGT, OversizedPaper, Color, Duplex, UserNames, GroupNames, TitlePatterns, SearchSpoolFile FROM QRule");
			while (rs.next()) {
				int oldRuleId = rs.getInt(1);
				String ruleName = rs.getString(2);
				QRule gs4QRule = qRuleDataBean.getQRuleByName(ruleName);
				if (gs4QRule == null) {
					gs4QRule = new QRule();
					gs4QRule.setName(ruleName);
				}

				gs4QRule.setDescription(rs.getString(3));
				gs4QRule.setMatchOption(QRuleMatch.find(rs.getString(4)));
				// Zero in the size and page limit columns means no limit; the setter is skipped,
				// so a rule found by name keeps whatever limit it already had.
				int longValue = rs.getInt(5);
				if (longValue != 0) {
					// The size is read as an int and widened to long.
					gs4QRule.setBytesLT((long) longValue);
				}

				longValue = rs.getInt(6);
				if (longValue != 0) {
					gs4QRule.setBytesGT((long) longValue);
				}
				int intValue = rs.getInt(7);
				if (intValue != 0) {
					gs4QRule.setPagesLT(intValue);
				}
				intValue = rs.getInt(8);
				if (intValue != 0) {
					gs4QRule.setPagesGT(intValue);
				}
				int option = rs.getInt(9);
				// Only the value 1 turns an option on; 0, 2 or any other number gives NoOption.
				if (option == 1) {
					gs4QRule.setOversizedPaperOption(QRuleOptionType.YesOption);
				} else {
					gs4QRule.setOversizedPaperOption(QRuleOptionType.NoOption);
				}
				option = rs.getInt(10);
				if (option == 1) {
					gs4QRule.setColorOption(QRuleOptionType.YesOption);
				} else {
					gs4QRule.setColorOption(QRuleOptionType.NoOption);
				}
				option = rs.getInt(11);
				if (option == 1) {
					gs4QRule.setDuplexOption(QRuleOptionType.YesOption);
				} else {
					gs4QRule.setDuplexOption(QRuleOptionType.NoOption);
				}
				gs4QRule.setUserNames(rs.getString(12));
				gs4QRule.setGroupNames(rs.getString(13));
				gs4QRule.setTitlePatterns(rs.getString(14));
				// As with the limits, zero leaves the search spool setting of an existing rule
				// unchanged.
				intValue = rs.getInt(15);
				if (intValue != 0) {
					gs4QRule.setSearchSpoolFile(intValue);
				}

				// The persisted instance is kept because its key is the one mapped for later
				// sections.
				gs4QRule = qRuleDataBean.persist(gs4QRule);
				upgradeContext.getUpgradeIDTracker().mapQRule(oldRuleId, gs4QRule.getKey());
				updatePart.processedPart();
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}
}
