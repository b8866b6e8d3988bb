/*
 * Rewrites placeholder markers in stored templates into the ${Name} form: in LDAP user masks and
 * search filters, in external-auth commands and SQL queries, and in pay point insufficient-funds
 * and partial-payment messages. Each of the three record types is loaded in full, edited in memory
 * and persisted record by record, whether or not its text changed.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.ExternalAuthDataBean;
import com.valvizo.databean.LDAPDataBean;
import com.valvizo.databean.PayPointDataBean;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ExternalAuth;
import com.valvizo.value.LDAP;
import com.valvizo.value.PayPoint;

import java.util.List;

public class MessageMarkerDataUpdate extends BaseDataUpdate {

	@Override
	public void performUpdate() throws Exception {

		LDAPDataBean ldapDataBean = new LDAPDataBean( getWorkUnit() );
		ExternalAuthDataBean externalAuthDataBean = new ExternalAuthDataBean( getWorkUnit() );
		PayPointDataBean payPointDataBean = new PayPointDataBean( getWorkUnit() );

		List<LDAP> ldaps = ldapDataBean.getAllLDAPs();
		for (LDAP ldap : ldaps) {
			String userMask = ldap.getUserMask();
			if (userMask != null) {
				// replaceAll reads a raw $ in the replacement as a group reference, so the ${User}
				// text goes through makeRegExSafe first; for example uid=%user%,ou=people becomes
				// uid=${User},ou=people.
				userMask = userMask.replaceAll(StrUtil.makeRegExSafe("%user%"), StrUtil.makeRegExSafe("${User}"));
				ldap.setUserMask(userMask);
			}

			String searchAndAuthFilter = ldap.getSearchAuthFilter();
			if (searchAndAuthFilter != null) {
				searchAndAuthFilter = searchAndAuthFilter.replaceAll(StrUtil.makeRegExSafe("%user%"), StrUtil.makeRegExSafe("${User}"));
				ldap.setSearchAuthFilter(searchAndAuthFilter);
			}

			ldapDataBean.persist(ldap);
		}

		List<ExternalAuth> externalAuths = externalAuthDataBean.getAllExternalAuths();
		for (ExternalAuth externalAuth : externalAuths) {

			String cmd = externalAuth.getCmd();
			if (cmd != null) {
				// Matching is case-sensitive, so external-auth text is converted only where it
				// uses the upper-case %USER% and %PWD% markers, unlike the lower-case %user%
				// handled for LDAP.
				cmd = cmd.replaceAll(StrUtil.makeRegExSafe("%USER%"), StrUtil.makeRegExSafe("${User}"));
				cmd = cmd.replaceAll(StrUtil.makeRegExSafe("%PWD%"), StrUtil.makeRegExSafe("${Password}"));
				externalAuth.setCmd(cmd);
			}

			String sqlQuery = externalAuth.getSqlQuery();
			if (sqlQuery != null) {
				sqlQuery = sqlQuery.replaceAll(StrUtil.makeRegExSafe("%USER%"), StrUtil.makeRegExSafe("${User}"));
				sqlQuery = sqlQuery.replaceAll(StrUtil.makeRegExSafe("%PWD%"), StrUtil.makeRegExSafe("${Password}"));
				externalAuth.setSqlQuery(sqlQuery);
			}

			externalAuthDataBean.persist(externalAuth);
		}
		
		List<PayPoint> payPoints = payPointDataBean.getAllPayPoints();
		for (PayPoint payPoint : payPoints) {

			// Each message gets all four replacements in turn, so Paid <PaidAmount> of <TotalCost>
			// becomes Paid ${PaidAmount} of ${TotalCost}.
			String insufficientFunds = payPoint.getInsufficientFundsMessage();
			if (insufficientFunds != null) {
				// The angle-bracket patterns are passed as regexes without escaping; < and > have
				// no special meaning in a Java regex, so <PurseName> matches literally.
				insufficientFunds = insufficientFunds.replaceAll("<PurseName>", StrUtil.makeRegExSafe("${PurseName}"));
				insufficientFunds = insufficientFunds.replaceAll("<TotalCost>", StrUtil.makeRegExSafe("${TotalCost}"));
				insufficientFunds = insufficientFunds.replaceAll("<PaidAmount>", StrUtil.makeRegExSafe("${PaidAmount}"));
				insufficientFunds = insufficientFunds.replaceAll("<UnpaidAmount>", StrUtil.makeRegExSafe("${UnpaidAmount}"));
				
				payPoint.setInsufficientFundsMessage(insufficientFunds);
			}

			String partialPayment = payPoint.getPartialPaymentMessage();
			if (partialPayment != null) {
				partialPayment = partialPayment.replaceAll("<PurseName>", StrUtil.makeRegExSafe("${PurseName}"));
				partialPayment = partialPayment.replaceAll("<TotalCost>", StrUtil.makeRegExSafe("${TotalCost}"));
				partialPayment = partialPayment.replaceAll("<PaidAmount>", StrUtil.makeRegExSafe("${PaidAmount}"));
				partialPayment = partialPayment.replaceAll("<UnpaidAmount>", StrUtil.makeRegExSafe("${UnpaidAmount}"));
								
				payPoint.setPartialPaymentMessage(partialPayment);
			}

			payPointDataBean.persist(payPoint);
		}
	}
}
