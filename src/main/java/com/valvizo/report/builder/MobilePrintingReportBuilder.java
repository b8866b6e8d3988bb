/*
 * Lists print jobs with their mobile user name by combining rows from PrintJob and DequedJob in a
 * UNION ALL. Each half is joined to its print server, its queue and an optional mobile user link.
 * One WHERE clause is built first and appended to both halves, so every filter applies to both job
 * sets alike. The result is sorted by submission time, newest first, and passed to createReport.
 */
package com.valvizo.report.builder;

import com.valvizo.exception.AppException;
import com.valvizo.report.ReportSourceData;
import com.valvizo.types.ReportLayoutType;

import java.util.Calendar;

import net.sf.jasperreports.engine.JasperPrint;

public class MobilePrintingReportBuilder extends BaseReportBuilder
{
   public MobilePrintingReportBuilder(ReportSourceData sourceData, ReportLayoutType layoutType)
   {
      super(sourceData, layoutType);
   }

   public JasperPrint buildReport(Calendar startDate, Calendar endDate, int linkKey, int releaseCode, int server, int queue) throws AppException
   {
      StringBuilder reportQuery = new StringBuilder();
      // The filter is built separately so the same text can follow each SELECT. Both halves use
      // the aliases PS and PQ, which lets the server and queue filters work in either half.
      StringBuilder sqlWhere = new StringBuilder();
      
      sqlWhere.append(" WHERE claimedbyuser IN ('B','C','G','P', 'Z')");
    
      // With both dates given, BETWEEN makes the range inclusive. With only one date, the bound is
      // strict, so a job submitted exactly at startDate is kept in the first case but dropped in
      // the second. With neither date, no date filter is added.
      if(startDate != null && endDate != null)
      {
         sqlWhere.append(" AND submitted BETWEEN ");
         sqlWhere.append(getDbDriver().getSqlDateTime(startDate));
         sqlWhere.append(" AND ");
         sqlWhere.append(getDbDriver().getSqlDateTime(endDate));
      }
      else
      {
         if (startDate != null) 
         {
            sqlWhere.append(" AND submitted > ");
            sqlWhere.append(getDbDriver().getSqlDateTime(startDate));
         }
         if (endDate != null)
         {
            sqlWhere.append(" AND submitted < ");
            sqlWhere.append(getDbDriver().getSqlDateTime(endDate));
         }
      }
            
      // Each numeric filter applies only when its value is above zero, so passing 0 or a negative
      // value skips that filter.
      if (linkKey > 0) 
      {
         sqlWhere.append(" AND linkkey = ");
         sqlWhere.append(Integer.toString(linkKey));
      }
      if (releaseCode > 0)
      {
         // The release code is written as a quoted string, so 1234 gives passwd = '1234'.
         sqlWhere.append(" AND passwd = '");
         sqlWhere.append(Integer.toString(releaseCode));
         sqlWhere.append('\'');
      }
      if (server> 0)
      {
         sqlWhere.append(" AND PS.printserverid = ");
         sqlWhere.append(Integer.toString(server));
      }
      if (queue > 0) 
      {         sqlWhere.append(" AND PQ.queueno = ");
         sqlWhere.append(Integer.toString(queue));
      }

      // The trailing space keeps the WHERE text apart from the next keyword, because "UNION ALL "
      // and "ORDER BY " are appended with no leading space.
      sqlWhere.append(' ');

      // Build the main select statement
      reportQuery.append("SELECT ");
      reportQuery.append("PS.printservername, ");
      reportQuery.append("PQ.queuename, ");
      reportQuery.append("PJ.jobno, ");
      // COALESCE turns a missing mobile user link into an empty string, so jobs without a link
      // still appear with a blank name. The same column alias in both halves keeps the union's
      // columns aligned.
      reportQuery.append("COALESCE(BL.mobileusername, '')  mobileusername, ");
      reportQuery.append("PJ.username, ");
      reportQuery.append("PJ.pages, ");
      reportQuery.append("PJ.documenttitle, ");
      reportQuery.append("PJ.submitted ");
      reportQuery.append("FROM ");
      reportQuery.append("PrintServer PS ");
      reportQuery.append("INNER JOIN PrintQueue PQ ");
      reportQuery.append("ON PS.printserverid = PQ.printserverid ");
      reportQuery.append("INNER JOIN PrintJob PJ ");
      reportQuery.append("ON PQ.printserverid = PJ.printserverid ");
      reportQuery.append("AND PQ.queueno = PJ.queueno ");
      reportQuery.append("LEFT OUTER JOIN MobileUserLink BL ");
      reportQuery.append("ON PJ.mobileuserlinkkey = BL.linkkey ");
      
      reportQuery.append(sqlWhere.toString());
      // UNION ALL does not remove duplicates, so a job present in both tables is listed twice.
      reportQuery.append("UNION ALL ");
      reportQuery.append("SELECT ");
      reportQuery.append("PS.printservername, ");
      reportQuery.append("PQ.queuename, ");
      reportQuery.append("DJ.jobno, ");
      reportQuery.append("COALESCE(BU.mobileusername, '')  mobileusername, ");
      reportQuery.append("DJ.username, ");
      reportQuery.append("DJ.pages, ");
      reportQuery.append("DJ.documenttitle, ");
      reportQuery.append("DJ.submitted ");
      reportQuery.append("FROM ");
      reportQuery.append("PrintServer PS ");
      reportQuery.append("INNER JOIN PrintQueue PQ ");
      reportQuery.append("ON PS.printserverid = PQ.printserverid ");
      reportQuery.append("INNER JOIN DequedJob DJ ");
      reportQuery.append("ON PQ.printserverid = DJ.printserverid ");
      reportQuery.append("AND PQ.queueno = DJ.queueno ");
      reportQuery.append("LEFT OUTER JOIN MobileUserLink BU ");
      reportQuery.append("ON DJ.mobileuserlinkkey = BU.linkkey ");
      reportQuery.append(sqlWhere.toString());
      // Placed after the second half, this ORDER BY sorts the whole union by the submitted column
      // that both halves share.
      reportQuery.append("ORDER BY ");
      reportQuery.append("submitted DESC");
                  
      return createReport("Mobile Printing Jobs Report", reportQuery.toString());
   }
}
