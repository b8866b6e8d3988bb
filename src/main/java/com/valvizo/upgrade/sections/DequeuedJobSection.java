/*
 * Copies GS3 dequeued print jobs newer than a cutoff into the GS4 dequeued job table, using one
 * prepared insert that is reused for every row. The cutoff is the current date moved back by the
 * configured number of months. Each job's GS3 print server and queue numbers are translated
 * through the upgrade ID tracker, and jobs whose queue has no mapping are skipped without being
 * counted. Rule and account IDs are translated the same way, flag columns are turned into Y or N,
 * and the page count is reduced to one copy, with progress logged every thousand migrated jobs.
 */
package com.valvizo.upgrade.sections;

import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.table.DequeuedJobTable;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.upgrade.UpgradePart;
import com.valvizo.upgrade.UpgradePartType;
import com.valvizo.util.StrUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migrates the dequeued print jobs to the new ValviZo4 database
 *
 */
public class DequeuedJobSection implements IUpgradeSection {

    /**
     * Used only for the periodic progress messages.
     */
    private static final Logger log = LoggerFactory.getLogger(DequeuedJobSection.class);
    
    @Override
    public void performUpgrade(SqlWorkUnit gs3WorkUnit, SqlWorkUnit gs4WorkUnit, UpgradeContext upgradeContext) throws Exception {
        Statement gs3Statement = null;
        PreparedStatement gs4Stmt = null;
        ResultSet queryResults = null;
        UpgradePart dequeuedJobPart = upgradeContext.getUpgradePart(UpgradePartType.DequeuedJobs);

        try {   
            gs3Statement = gs3WorkUnit.getConnection().createStatement();
            
            // Prepare an insert statement
            StringBuilder sb = new StringBuilder();
            // The column names come from DequeuedJobTable constants, and their order here fixes
            // the meaning of parameter indexes 1 to 29 set below, with OriginalQueueNo last.
            sb.append("insert into ").append(DequeuedJobTable.Table.getSchemaAndTableName());
            sb.append(" (").append(DequeuedJobTable.Key).append(", ");
            sb.append(DequeuedJobTable.PrintServerKey).append(", ");
            sb.append(DequeuedJobTable.QueueNo).append(", ");
            sb.append(DequeuedJobTable.JobNo).append(", ");
            sb.append(DequeuedJobTable.Submitted).append(", ");
            sb.append(DequeuedJobTable.DequeueAction).append(", ");
            sb.append(DequeuedJobTable.DequeueDate).append(", ");
            sb.append(DequeuedJobTable.TotalCost).append(", ");
            sb.append(DequeuedJobTable.AmountPaid).append(", ");
            sb.append(DequeuedJobTable.Protocol).append(", ");
            sb.append(DequeuedJobTable.Copies).append(", ");
            sb.append(DequeuedJobTable.MachineName).append(", ");
            sb.append(DequeuedJobTable.MachineIP).append(", ");
            sb.append(DequeuedJobTable.UserName).append(", ");
            sb.append(DequeuedJobTable.DocumentTitle).append(", ");
            sb.append(DequeuedJobTable.NotifyName).append(", ");
            sb.append(DequeuedJobTable.BigByteSize).append(", ");
            sb.append(DequeuedJobTable.Duplex).append(", ");
            sb.append(DequeuedJobTable.Orientation).append(", ");
            sb.append(DequeuedJobTable.PaperLength).append(", ");
            sb.append(DequeuedJobTable.PaperWidth).append(", ");
            sb.append(DequeuedJobTable.PrintQuality).append(", ");
            sb.append(DequeuedJobTable.Color).append(", ");
            sb.append(DequeuedJobTable.Collated).append(", ");
            sb.append(DequeuedJobTable.DequeByRule).append(", ");
            sb.append(DequeuedJobTable.PointOfSaleAccountKey).append(", ");
            sb.append(DequeuedJobTable.DequeuedAccountKey).append(", ");
            sb.append(DequeuedJobTable.Pages).append(", ");
            sb.append(DequeuedJobTable.OriginalQueueNo).append(") ");
            // There are twenty-nine placeholders, one per listed column, so adding a column needs
            // both a placeholder and a matching setter.
            sb.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

            // Prepared once on the GS4 connection and refilled with all 29 parameters before each
            // executeUpdate.
            gs4Stmt = gs4WorkUnit.getConnection().prepareStatement(sb.toString());
            
            // Migrate only jobs that are not older the number of months specified
            // in the upgrade options
            Calendar minDate = new GregorianCalendar();
            minDate.set(Calendar.HOUR, 0);
            minDate.set(Calendar.MINUTE, 0);
            minDate.set(Calendar.SECOND, 0);
            minDate.set(Calendar.MILLISECOND, 0);
            // Moves the cutoff back by the configured months, so with 6 configured and today in
            // September the cutoff lands in March, and with 0 it stays in the current month.
            minDate.add(Calendar.MONTH, (-1 * upgradeContext.getUpgradeOptions().getDequeuedJobMonths()));  
            
            // DequeDate must be strictly greater than the cutoff, which the GS3 database driver
            // turns into a SQL date literal, and the 28 selected columns are read back by
            // position.
            queryResults = gs3Statement.executeQuery("SELECT PrintJobID, PrintServerID, QueueNo, JobNo, Submitted, DequeAction, DequeDate, TotalCost, AmountPaid, Protocol, Copies, MachineName, MachineIP, UserName, DocumentTitle, NotifyName, ByteSize, Duplex, Orientation, PaperLength, PaperWidth, PrintQuality, Color, Collated, DequeByRule, paystationid, accountkey, totalpages from DequedJob WHERE DequeDate > " + gs3WorkUnit.getDataSource().getDatabaseDriver().getSqlDate(minDate));
            while (queryResults.next()) {
                // Copy the data from the GS3 database to the GS4 database
                gs4Stmt.setInt(1, queryResults.getInt(1));
                int printServerID = queryResults.getInt(2);
                int queueNo = queryResults.getInt(3);
                // Get the GS4 print server key, and original queue number for this print job's queue
                List<Object> printQueueData = upgradeContext.getUpgradeIDTracker().getGS4PrintQueueKeys(printServerID, queueNo);
                // A null result means the tracker has no GS4 queue for this server and queue pair,
                // so the job is dropped and not counted on the part.
                if (printQueueData != null) {
                  // Element 0 of the tracker list is the GS4 print server key and element 1 is the
                  // original queue number, which fills both QueueNo and OriginalQueueNo.
                  gs4Stmt.setInt(2, ((Integer)printQueueData.get(0)).intValue());
                  // OriginalQueueNo
                  int oQueue = ((Integer)printQueueData.get(1)).intValue();
                  gs4Stmt.setInt(3, oQueue);
                  gs4Stmt.setInt(4, queryResults.getInt(4));
                  gs4Stmt.setTimestamp(5, queryResults.getTimestamp(5));
                  gs4Stmt.setString(6, queryResults.getString(6));
                  gs4Stmt.setTimestamp(7, queryResults.getTimestamp(7));
                  gs4Stmt.setDouble(8, queryResults.getDouble(8));
                  gs4Stmt.setDouble(9, queryResults.getDouble(9));
                  gs4Stmt.setString(10, queryResults.getString(10));
                  int copies = queryResults.getInt(11);   // Copies
                  gs4Stmt.setInt(11, copies);
                  gs4Stmt.setString(12, queryResults.getString(12));    // MachineName
                  gs4Stmt.setString(13, queryResults.getString(13));       // MachineIP
                  gs4Stmt.setString(14, queryResults.getString(14));        // UserName
                  gs4Stmt.setString(15, queryResults.getString(15));   // DocumentTitle
                  gs4Stmt.setString(16, queryResults.getString(16));      // NotifyName
                  gs4Stmt.setLong(17, queryResults.getLong(17));      // ByteSize
                  // A GS3 value of s, in either case, becomes N and any other value becomes Y.
                  gs4Stmt.setString(18, (queryResults.getString(18).equalsIgnoreCase("s") ? "N" : "Y"));  // Duplex
                  gs4Stmt.setString(19, queryResults.getString(19));    // Orientation
                  String columnValue = queryResults.getString(20); // PaperLength
                  // Paper sizes arrive as text: a null or empty value is written as SQL NULL, and
                  // anything else is parsed to an integer.
                  if (!StrUtil.isEmpty(columnValue)) gs4Stmt.setInt(20, Integer.parseInt(columnValue));
                  else gs4Stmt.setNull(20, Types.INTEGER);
                  
                  columnValue = queryResults.getString(21);   // PaperWidth
                  if (!StrUtil.isEmpty(columnValue)) gs4Stmt.setInt(21, Integer.parseInt(columnValue));
                  else gs4Stmt.setNull(21, Types.INTEGER);
                  
                  gs4Stmt.setString(22, queryResults.getString(22));    // PrintQuality
                  // Color and Collated keep Y only when the GS3 value is y or Y, and every other
                  // value becomes N.
                  gs4Stmt.setString(23, (queryResults.getString(23).equalsIgnoreCase("y") ? "Y" : "N"));   // Color
                  gs4Stmt.setString(24, (queryResults.getString(24).equalsIgnoreCase("y") ? "Y" : "N"));   // Collated
                  columnValue = queryResults.getString(25);   // DequeByRule
                  // A non-empty GS3 rule ID is replaced by the GS4 queue rule key from the
                  // tracker, and no rule gives NULL.
                  if (!StrUtil.isEmpty(columnValue)) gs4Stmt.setInt(25, upgradeContext.getUpgradeIDTracker().getGS4QRuleKey(Integer.parseInt(columnValue)));
                  else gs4Stmt.setNull(25, Types.INTEGER);

                  columnValue = queryResults.getString(26);   // paystationid - PointOfSaleAccountKey
                  // The PointOfSaleAccountKey always ends up stored as null
                  if (!StrUtil.isEmpty(columnValue)) gs4Stmt.setInt(26, upgradeContext.getUpgradeIDTracker().getGS4PayStationKey(Integer.parseInt(columnValue)));
                  gs4Stmt.setNull(26, Types.INTEGER);
                  
                  columnValue = queryResults.getString(27);   // accountkey - DequeuedAccountKey
                  // The GS3 account key is translated to the GS4 account key through the tracker,
                  // and an empty value gives NULL.
                  if (!StrUtil.isEmpty(columnValue)) gs4Stmt.setInt(27, upgradeContext.getUpgradeIDTracker().getGS4AccountKey(Integer.parseInt(columnValue)));
                  else gs4Stmt.setNull(27, Types.INTEGER);
                  
                  // GS3 stores the total page count for this job including all the
                  // copies (page count times copies). GS4 stores the page count of one copy
                  int pageCount = queryResults.getInt(28);
                  // Dividing by copies gives the pages in one copy: 12 total pages over 3 copies
                  // gives 4. Integer division truncates, so 10 over 3 gives 3, and zero copies
                  // skips the division and keeps the total.
                  if (copies != 0) pageCount = pageCount / copies;
                  gs4Stmt.setInt(28, pageCount);
                  // Parameter 29 is OriginalQueueNo and repeats the queue number used for
                  // parameter 3.
                  gs4Stmt.setInt(29, oQueue);
                  gs4Stmt.executeUpdate();
                  dequeuedJobPart.processedPart();
                  // Logs when the running count is a multiple of 1000, such as at 1000 and 2000,
                  // and shows it against the part's total count.
                  if (dequeuedJobPart.getProcessedCount() % 1000 == 0) log.info("Migrated " + dequeuedJobPart.getProcessedCount() + " dequeued print jobs so far, out of " + dequeuedJobPart.getPartCount());
                }
            } 
            
        } finally {
            // The GS3 result set and statement are closed even when an insert throws.
            if (queryResults != null) queryResults.close();
            if (gs3Statement != null) gs3Statement.close();
        }
    }

}
