/*
 * Builds the meter read report, with one row per meter read item joined to its parent meter read.
 * CASE expressions turn the item's codes into readable labels. Rows are filtered by a date range
 * and, optionally, by customer or site name. Literal values pass through the database driver's
 * getSqlString, getSqlInt and getSqlDateTime, so they are written in that driver's SQL syntax. The
 * finished SQL and a title go to createReport.
 */
package com.valvizo.report.builder;

import com.valvizo.exception.AppException;
import com.valvizo.report.ReportSourceData;
import com.valvizo.table.MeterReadItemTable;
import com.valvizo.table.MeterReadTable;
import com.valvizo.table.ZPayActivityTable;
import com.valvizo.types.JobType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.types.ReportOrderByType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.MetricPaperSize;

import java.util.Calendar;

import net.sf.jasperreports.engine.JasperPrint;

public class MeterReadReportBuilder extends BaseReportBuilder
{
   public MeterReadReportBuilder(ReportSourceData sourceData, ReportLayoutType layoutType)
   {      super(sourceData, layoutType);
   }
   
   /**
    * startDate and endDate are always written into the WHERE clause, while customerName and
    * siteName are added only when non-empty.
    */
   public JasperPrint buildReport(
      Calendar startDate,
      Calendar endDate,
      String customerName,
      String siteName,
      String deviceName,
      JobType jobType,
      MetricPaperSize paperSize,
      PayMethodType payMethodType,
      ReportOrderByType orderBy
   ) throws AppException
   {
      StringBuilder completeSQL = new StringBuilder();
      // The aliases are kept in variables so that the SELECT, FROM, WHERE and ORDER BY all name
      // the two tables the same way.
      String meterReadAlias = "mr";
      String meterReadItemAlias = "mri";

      completeSQL
         .append("SELECT ")
         .append(meterReadAlias).append('.').append(MeterReadTable.MeterReadID).append(", ")
         .append(meterReadAlias).append('.').append(MeterReadTable.CustomerName).append(", ")
         .append(meterReadAlias).append('.').append(MeterReadTable.SiteName).append(", ")
         .append(meterReadAlias).append('.').append(MeterReadTable.DeviceName).append(", ")
         .append(meterReadAlias).append('.').append(MeterReadTable.PrintCash).append(", ")
         .append(meterReadAlias).append('.').append(MeterReadTable.PrintCreditCard).append(", ")
         .append(meterReadAlias).append('.').append(MeterReadTable.PrintByPass).append(", ")
         .append(meterReadItemAlias).append('.').append(MeterReadItemTable.EntryNo).append(", ");
         // Maps job type codes to labels. Any code other than the three listed, including null (an
         // equality test on null is never true), falls through ELSE to 'Fax'.
         completeSQL.append(" CASE ")
         .append(" WHEN ").append(meterReadItemAlias).append('.').append(MeterReadItemTable.JobTypeKey).append(" = ").append(getDbDriver().getSqlString("C")).append(" THEN ").append("'Copy'")
         .append(" WHEN ").append(meterReadItemAlias).append('.').append(MeterReadItemTable.JobTypeKey).append(" = ").append(getDbDriver().getSqlString("P")).append(" THEN ").append("'Print'")
         .append(" WHEN ").append(meterReadItemAlias).append('.').append(MeterReadItemTable.JobTypeKey).append(" = ").append(getDbDriver().getSqlString("S")).append(" THEN ").append("'Scan'")
         .append(" ELSE ").append("'Fax'")
         .append(" END ")
         .append(" AS ").append("\"jobType\"").append(", ");
         completeSQL.append(meterReadItemAlias).append('.').append(MeterReadItemTable.PaperSize).append(", ");
         // Only the 'Y' colour code gives 'Color', and every other value is reported as 'B&W'. For
         // payment, only the cash and credit-card IDs from PayMethodType get their own labels, and
         // anything else becomes 'Bypass'.
         completeSQL
         .append(" CASE ")
         .append(" WHEN ").append(meterReadItemAlias).append('.').append(MeterReadItemTable.Color).append(" = ").append(getDbDriver().getSqlString("Y")).append(" THEN ").append("'Color'")
         .append(" ELSE ").append("'B&W'")
         .append(" END ")
         .append(" AS ").append("\"color-bw\"").append(", ")
         .append(" CASE ")
         .append(" WHEN ").append(meterReadItemAlias).append('.').append(MeterReadItemTable.PayMethodID).append(" = ").append(getDbDriver().getSqlInt(PayMethodType.CASH.getMethodID())).append(" THEN ").append("'Cash-Coin'")
         .append(" WHEN ").append(meterReadItemAlias).append('.').append(MeterReadItemTable.PayMethodID).append(" = ").append(getDbDriver().getSqlInt(PayMethodType.CREDIT_CARD.getMethodID())).append(" THEN ").append("'Credit-Card'")
         .append(" ELSE ").append("'Bypass'")
         .append(" END ")
         .append(" AS ").append("\"payMethod\"").append(", ")
         .append(meterReadItemAlias).append('.').append(MeterReadItemTable.Count).append(", ")
         .append(meterReadAlias).append('.').append(MeterReadTable.CreatedDate);

      // The two tables are listed with a comma, so the join condition sits in the WHERE clause
      // below. Without it, every read would pair with every item.
      completeSQL
         .append(" FROM ").append(MeterReadTable.Table).append(" ").append(meterReadAlias).append(", ")
         .append(MeterReadItemTable.Table).append(" ").append(meterReadItemAlias);
      completeSQL
         .append(" WHERE ");
      // The trailing AND is safe because the date bounds below are always appended after it, so
      // the clause never ends on a dangling AND.
      completeSQL
       .append(meterReadAlias).append(".").append(MeterReadTable.MeterReadID)
       .append(" = ")
       .append(meterReadItemAlias).append(".").append(MeterReadTable.MeterReadID).append(" AND ");
      
      // When both names are given, only customerName is used; siteName applies only when
      // customerName is empty. The value is trimmed and upper-cased to match UPPER(column), so "
      // acme " becomes 'ACME'. No wildcards are added, so LIKE matches the whole value unless the
      // caller's text contains % or _.
      if( !StrUtil.isEmpty(customerName) || !StrUtil.isEmpty(siteName)){
    	    	  if(!StrUtil.isEmpty(customerName)){
    	  		completeSQL.append(" UPPER(").append(ZPayActivityTable.CustomerName).append(") like ").append(getDbDriver().getSqlString(customerName.trim().toUpperCase()));
    	  }
    	  else if(!StrUtil.isEmpty(siteName)){
    		  completeSQL.append(" UPPER(").append(ZPayActivityTable.SiteName).append(") like ").append(getDbDriver().getSqlString(siteName.trim().toUpperCase()));
    	  }
    	  // This AND joins the name filter to the date bounds that always follow.
    	  completeSQL.append(" AND ");
      }
    
	  // Both date bounds are inclusive, because they use >= and <=.
	  completeSQL.append(ZPayActivityTable.CreatedDate).append(" >= ").append(getDbDriver().getSqlDateTime(startDate)).append(" AND ");
	  completeSQL.append(ZPayActivityTable.CreatedDate).append(" <= ").append(getDbDriver().getSqlDateTime(endDate));
     
      // Newest meter reads come first by descending ID, and within one read its items follow in
      // entry order.
      completeSQL
      .append(" ORDER BY ").append(meterReadAlias).append('.').append(MeterReadTable.MeterReadID).append(" DESC,")
      .append(meterReadItemAlias).append('.').append(MeterReadItemTable.EntryNo);

      return createReport("Meter Read Report", completeSQL.toString());
   }
}
