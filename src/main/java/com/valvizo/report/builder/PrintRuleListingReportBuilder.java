/*
 * Lists every print rule from the rule table through a single-table QueryDef, with no filter and
 * sorted by rule name, and passes the generated SQL to createReport.
 */
package com.valvizo.report.builder;

import com.valvizo.exception.AppException;
import com.valvizo.report.ReportSourceData;
import com.valvizo.sql.QueryDef;
import com.valvizo.table.QRuleTable;
import com.valvizo.types.ReportLayoutType;

import net.sf.jasperreports.engine.JasperPrint;

public class PrintRuleListingReportBuilder extends BaseReportBuilder {

	public PrintRuleListingReportBuilder(ReportSourceData datasource, ReportLayoutType reportLayoutType) {
		super(datasource, reportLayoutType);
	}

	public JasperPrint buildReport() throws AppException {
		QueryDef queryDef = new QueryDef(QRuleTable.Table, getDataSource().getDatabaseDriver());
		queryDef.addSortField(QRuleTable.RuleName);
		return createReport("Print Rule Listing Report", queryDef.getSelectSQL());
	}
	
}
