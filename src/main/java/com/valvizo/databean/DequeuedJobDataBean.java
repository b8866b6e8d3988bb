/*
 * Maps print jobs between Java objects and the dequeued-job table, and answers queries that span
 * both finished jobs in that table and jobs still being dequeued in the print job table. Reads
 * build a QueryDef or raw SQL and return results through getDTO, getList or getSimpleObject. For
 * each row, makeDTO fills a PrintJob or PrintJobExtended. Most list queries build two matching
 * QueryDefs, one per table, and merge them into one combined QueryDef, so callers get a single
 * list. Writes cover saving one job, moving jobs of removed accounts onto placeholder accounts,
 * and purging by date or by queue. An hourly page summary is built in SQL for each supported
 * database vendor.
 */
package com.valvizo.databean;

import com.valvizo.db.resource.QueryFactory;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.extended.PrintJobStats;
import com.valvizo.extended.QRuleData;
import com.valvizo.sql.ParameterGroup;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.DequeuedJobTable;
import com.valvizo.table.MobileUserLinkTable;
import com.valvizo.table.PrintJobTable;
import com.valvizo.table.PrintQueueTable;
import com.valvizo.table.PrintServerTable;
import com.valvizo.table.QRuleTable;
import com.valvizo.types.ClaimedByUserType;
import com.valvizo.types.DequeueActionType;
import com.valvizo.value.Account;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.PrintJob;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 *  This class handles all database requests for the DequeuedJob table.
 *
 */
public class DequeuedJobDataBean
    extends DataBean
{
    /**
     * Creates a bean without passing anything to DataBean, leaving setup to DataBean's no-argument
     * constructor.
     */
    public DequeuedJobDataBean()
    {
    }

    /**
     * Passes an existing SqlWorkUnit to DataBean so this bean's statements can run inside it.
     */
    public DequeuedJobDataBean(SqlWorkUnit sqlWorkUnit)
    {
        super(sqlWorkUnit);
    }

    /**
     * Builds on another DatabaseAccessor, which is handed to DataBean unchanged.
     */
    public DequeuedJobDataBean(DatabaseAccessor otherAccessor)
    {
        super(otherAccessor);
    }

    /**
     * Overrides DataBean's row mapping to fill a DTO from the current row of rs. The two type
     * checks are independent rather than else-if, so an object of both types gets the joined
     * columns first and then every dequeued-job column.
     */
    @Override
    protected void makeDTO(DataTransferObject dto, ResultSet rs)
        throws SQLException
    {
        if (dto instanceof PrintJobExtended)
        {
            PrintJobExtended printJobExtended = (PrintJobExtended) dto;

            // These columns belong to the print server, queue, rule and mobile link tables, so
            // only rows from a query that joins those tables carry them.
            printJobExtended.setPrintServerName(getString(rs, PrintServerTable.PrintServerName));
            printJobExtended.setPrintQueueName(getString(rs, PrintQueueTable.QueueName));
            printJobExtended.setAutoDiscardName(getString(rs, QRuleTable.RuleName));
            printJobExtended.setAutoDiscardDesc(getString(rs, QRuleTable.Description));

            printJobExtended.setMobileUserLinkKey(getInt(rs, MobileUserLinkTable.LinkKey));
            printJobExtended.setMobileUsername(getString(rs, MobileUserLinkTable.MobileUsername));
            printJobExtended.setMobileUserAccountKey(getInt(rs, MobileUserLinkTable.AccountKey));
        }

        if (dto instanceof PrintJob)
        {
            PrintJob dequedJob = (PrintJob) dto;

            // Every column read below except Key is written back in persist, so adding or renaming
            // a column means changing both methods.
            dequedJob.setKey(getInt(rs, DequeuedJobTable.Key));
            dequedJob.setPrintServerKey(getInt(rs, DequeuedJobTable.PrintServerKey));
            dequedJob.setQueueNo(getInt(rs, DequeuedJobTable.QueueNo));

            dequedJob.setOriginalQueueNo(getInt(rs, DequeuedJobTable.OriginalQueueNo));
            dequedJob.setJobNo(getInt(rs, DequeuedJobTable.JobNo));

            dequedJob.setSubmitted(getDate(rs, DequeuedJobTable.Submitted));

            // The stored action text is turned back into the enum by find; persist writes
            // getKey(), so the two must round-trip.
            dequedJob.setDequeAction(DequeueActionType.find(getString(rs, DequeuedJobTable.DequeueAction)));
            dequedJob.setDequeDate(getDate(rs, DequeuedJobTable.DequeueDate));

            // Prices are read through getPrice and written back as doubles in persist.
            dequedJob.setTotalCost(getPrice(rs, DequeuedJobTable.TotalCost));
            dequedJob.setAmountPaid(getPrice(rs, DequeuedJobTable.AmountPaid));
            dequedJob.setPages(getInt(rs, DequeuedJobTable.Pages));
            dequedJob.setCopies(getInt(rs, DequeuedJobTable.Copies));
            dequedJob.setProtocol(getString(rs, DequeuedJobTable.Protocol));

            dequedJob.setMachineName(getString(rs, DequeuedJobTable.MachineName));
            dequedJob.setMachineIP(getString(rs, DequeuedJobTable.MachineIP));
            dequedJob.setUserName(getString(rs, DequeuedJobTable.UserName));
            dequedJob.setDocumentTitle(getString(rs, DequeuedJobTable.DocumentTitle));
            dequedJob.setNotifyName(getString(rs, DequeuedJobTable.NotifyName));
            dequedJob.setByteSize(getLong(rs, DequeuedJobTable.BigByteSize));

            dequedJob.setDuplex(getBoolean(rs, DequeuedJobTable.Duplex));
            dequedJob.setOrientation(getChar(rs, DequeuedJobTable.Orientation));
            dequedJob.setPaperLength(getIntOptional(rs, DequeuedJobTable.PaperLength));
            dequedJob.setPaperWidth(getIntOptional(rs, DequeuedJobTable.PaperWidth));
            dequedJob.setPrintQuality(getChar(rs, DequeuedJobTable.PrintQuality));
            dequedJob.setColor(getBoolean(rs, DequeuedJobTable.Color));
            dequedJob.setCollated(getBoolean(rs, DequeuedJobTable.Collated));

            dequedJob.setDequeByRule(getIntOptional(rs, DequeuedJobTable.DequeByRule));
            dequedJob.setPointOfSaleAccountKey(getInt(rs, DequeuedJobTable.PointOfSaleAccountKey));

            dequedJob.setCollectTranKeyRef(getInt(rs, DequeuedJobTable.CollectTranKeyRef));
            dequedJob.setPaymentTranKeyRef(getInt(rs, DequeuedJobTable.PaymentTranKeyRef));

            dequedJob.setDequeuedAccountKey(getInt(rs, DequeuedJobTable.DequeuedAccountKey));

            dequedJob.setPasswd(getString(rs, DequeuedJobTable.Passwd));
            // The TrueRuleIDs text is parsed into QRuleData here and serialised again with
            // getAsDbString in persist.
            dequedJob.setQRuleData(QRuleData.buildFrom(getString(rs, DequeuedJobTable.TrueRuleIDs)));
            dequedJob.setPrintProcessorException(getString(rs, DequeuedJobTable.PrintProcessorException));

            // Claimed-by follows the same pattern as the dequeue action: find on read, getKey on
            // write.
            dequedJob.setClaimedByUser(ClaimedByUserType.find(getString(rs, DequeuedJobTable.ClaimedByUser)));
            dequedJob.setValviZoUsername(getString(rs, DequeuedJobTable.ValviZoUsername));
            dequedJob.setMobileUserLinkKey(getInt(rs, DequeuedJobTable.MobileUserLinkKey));
            dequedJob.setDiscountApplied(getBoolean(rs, DequeuedJobTable.DiscountApplied));

            dequedJob.setDepartmentCode(getString(rs, DequeuedJobTable.DepartmentCode));
            dequedJob.setColorPages(getInt(rs, DequeuedJobTable.ColorPages));
            dequedJob.setSiteCode(getString(rs, DequeuedJobTable.SiteCode));
            dequedJob.setPageRange(getString(rs, DequeuedJobTable.PageRange));
        }
    }

    /**
     * Copies the job's fields into an UpdateDef, hands it to persistDTO and returns the same
     * object. The action, claimed-by, total cost, amount paid and rule-data getters are
     * dereferenced, so each of these must be non-null.
     */
    public PrintJob persist(PrintJob dequeuedJob)
        throws DataAccessException
    {
        UpdateDef updateDef = new UpdateDef(DequeuedJobTable.Table, getDbDriver());

        updateDef.addField(DequeuedJobTable.PrintServerKey, dequeuedJob.getPrintServerKey());
        updateDef.addField(DequeuedJobTable.QueueNo, dequeuedJob.getQueueNo());
        updateDef.addField(DequeuedJobTable.OriginalQueueNo, dequeuedJob.getOriginalQueueNo());
        updateDef.addField(DequeuedJobTable.JobNo, dequeuedJob.getJobNo());
        updateDef.addField(DequeuedJobTable.Submitted, dequeuedJob.getSubmitted());

        // Enums are stored by key, the form makeDTO passes to find.
        updateDef.addField(DequeuedJobTable.DequeueAction, dequeuedJob.getDequeAction().getKey());
        updateDef.addField(DequeuedJobTable.DequeueDate, dequeuedJob.getDequeDate());

        updateDef.addField(DequeuedJobTable.TotalCost, dequeuedJob.getTotalCost().toDouble());
        updateDef.addField(DequeuedJobTable.AmountPaid, dequeuedJob.getAmountPaid().toDouble());
        updateDef.addField(DequeuedJobTable.Pages, dequeuedJob.getPages());
        updateDef.addField(DequeuedJobTable.Protocol, dequeuedJob.getProtocol());
        updateDef.addField(DequeuedJobTable.Copies, dequeuedJob.getCopies());

        updateDef.addField(DequeuedJobTable.MachineName, dequeuedJob.getMachineName());
        updateDef.addField(DequeuedJobTable.MachineIP, dequeuedJob.getMachineIP());
        updateDef.addField(DequeuedJobTable.UserName, dequeuedJob.getUserName());
        updateDef.addField(DequeuedJobTable.DocumentTitle, dequeuedJob.getDocumentTitle());
        updateDef.addField(DequeuedJobTable.NotifyName, dequeuedJob.getNotifyName());
        updateDef.addField(DequeuedJobTable.BigByteSize, dequeuedJob.getByteSize());

        updateDef.addField(DequeuedJobTable.Duplex, dequeuedJob.getDuplex());
        updateDef.addField(DequeuedJobTable.Orientation, dequeuedJob.getOrientation());
        updateDef.addField(DequeuedJobTable.PaperLength, dequeuedJob.getPaperLength());
        updateDef.addField(DequeuedJobTable.PaperWidth, dequeuedJob.getPaperWidth());
        updateDef.addField(DequeuedJobTable.PrintQuality, dequeuedJob.getPrintQuality());
        updateDef.addField(DequeuedJobTable.Color, dequeuedJob.isColor());
        updateDef.addField(DequeuedJobTable.Collated, dequeuedJob.isCollated());

        updateDef.addField(DequeuedJobTable.DequeByRule, dequeuedJob.getDequeByRule());

        updateDef.addField(DequeuedJobTable.PointOfSaleAccountKey, dequeuedJob.getPointOfSaleAccountKey());
        updateDef.addField(DequeuedJobTable.CollectTranKeyRef, dequeuedJob.getCollectTranKeyRef());
        updateDef.addField(DequeuedJobTable.PaymentTranKeyRef, dequeuedJob.getPaymentTranKeyRef());

        updateDef.addField(DequeuedJobTable.DequeuedAccountKey, dequeuedJob.getDequeuedAccountKey());

        updateDef.addField(DequeuedJobTable.Passwd, dequeuedJob.getPasswd());
        updateDef.addField(DequeuedJobTable.ClaimedByUser, dequeuedJob.getClaimedByUser().getKey());
        updateDef.addField(DequeuedJobTable.TrueRuleIDs, dequeuedJob.getQRuleData().getAsDbString());
        updateDef.addField(DequeuedJobTable.PrintProcessorException, dequeuedJob.getPrintProcessorException());

        updateDef.addField(DequeuedJobTable.ValviZoUsername, dequeuedJob.getValviZoUsername());
        updateDef.addField(DequeuedJobTable.MobileUserLinkKey, dequeuedJob.getMobileUserLinkKey());
        updateDef.addField(DequeuedJobTable.DiscountApplied, dequeuedJob.getDiscountApplied());

        updateDef.addField(DequeuedJobTable.DepartmentCode, dequeuedJob.getDepartmentCode());
        updateDef.addField(DequeuedJobTable.ColorPages, dequeuedJob.getColorPages());
        updateDef.addField(DequeuedJobTable.SiteCode, dequeuedJob.getSiteCode());
        updateDef.addField(DequeuedJobTable.PageRange, dequeuedJob.getPageRange());

        // The job's key is not among the fields above; persistDTO receives the primary-key name
        // alongside the job and the field list.
        persistDTO(dequeuedJob, updateDef, DequeuedJobTable.PK_DEQUEDJOB);

        return dequeuedJob;
    }

    /**
     * Looks up one job by key in the dequeued-job table only, so a job still in the print job
     * table is not found here.
     */
    public PrintJob getDequeuedPrintJob(int printJobKey)
        throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(DequeuedJobTable.Table, getDbDriver());
        queryDef.addParameter(DequeuedJobTable.Key, printJobKey);

        return getDTO(PrintJob.class, queryDef.getSelectSQL());
    }

    /**
     * This method returns a list of all print jobs that were dequeued
     * by the given user at a date that is after the passed dateStart.
     *
     * @param user - the User to search for
     * @param dateStart - the date to find jobs after
     *
     * @return a list of PrintJob objects.
     *
     * @throws DataAccessException if a data read error occurs
     */
    public List<PrintJob> getDequeuedJobsByUserAfterDequeueDate(ValviZoUser user, Calendar dateStart)
        throws DataAccessException
    {
        // user must be non-null because its key is read. A null dateStart drops the date test and
        // returns every job for that account. The test is strict, so a job dequeued exactly at
        // dateStart is left out, unlike the >= used by the per-server queries below.
        QueryDef queryDef = new QueryDef(DequeuedJobTable.Table, getDbDriver());
        queryDef.addParameter(DequeuedJobTable.DequeuedAccountKey, user.getKey());

        if (dateStart != null)
            queryDef.addParameter(new QueryParameter(DequeuedJobTable.DequeueDate, ">", dateStart));

        return getList(PrintJob.class, queryDef.getSelectSQL());
    }
    
    /**
     * This method returns a list of dequeued print jobs, filtered on the
     * user name and the ValviZo user name.
     *
     * @return a list of PrintJob objects.
     *
     * @throws DataAccessException if a data read error occurs
     */
    public List<PrintJob> getDequeuedJobs()
        throws DataAccessException
    {
        // No server, queue or date test is added, so the result spans the whole table and only the
        // user-name group narrows it.
        QueryDef queryDef = new QueryDef(DequeuedJobTable.Table, getDbDriver());

        // The three tests are joined with OR, so a row is kept if it matches any one of them. For
        // example, a job with UserName "anonymous" is still kept when its ValviZoUsername is null.
        QueryParameter gpUsername = new QueryParameter(DequeuedJobTable.UserName, "!=", "anonymous");
        QueryParameter gpValviZoUserName = new QueryParameter(DequeuedJobTable.ValviZoUsername, "!=", Account.GUEST_ACCOUNT_ID);
        // The null check sits in the operator text with an empty value. It keeps rows whose
        // ValviZoUsername is unset, which the != test alone would not, since SQL != against NULL
        // is never true.
        QueryParameter gpValviZoUserNameNull = new QueryParameter(DequeuedJobTable.ValviZoUsername, " IS NULL", "");
        ParameterGroup userGroup = new ParameterGroup("OR", new QueryParameter[] { gpUsername, gpValviZoUserName, gpValviZoUserNameNull });
        queryDef.addParameter(userGroup);

        return getList(PrintJob.class, queryDef.getSelectSQL());
    }

    /**
     * Passes a null action, so neither half of the combined query tests the dequeue action.
     */
    public List<PrintJob> getDequeuedPrintJobs(int printServerKey, ListStringData printJobKeyData)
        throws DataAccessException
    {
        DequeueActionType noDequeueAction = null;

        return getDequeuedPrintJobs(printServerKey, printJobKeyData, noDequeueAction);
    }
    
    /**
     * Tells whether a job matching all six values exists in the dequeued-job table or the print
     * job table. Only the Print action is ever looked up.
     */
    public Boolean isDequeuedPrintJob(int printServerKey, int queueNumber, long jobNumber, DequeueActionType dequeueAction, String documentTitle, String userName)
    	throws DataAccessException
    {
    	// Starts false and becomes true only when the query below returns at least one row.
    	Boolean dequeued = false;
    	
        // Any other action, including null, returns false without a query. This also keeps
        // dequeueAction.getKey() below from running on null.
        if (!DequeueActionType.Print.equals(dequeueAction))
            return dequeued;

        // -------------------------------------------------------------------------------------
        // In most situations this method will only select records from the dequeued jobs table.
        // However, in the case of a delete action, the job could be in the dequeuing state still
        // and records will need to be selected from the print job table.
        // -------------------------------------------------------------------------------------
    	QueryDef dequeuedQueryDef = new QueryDef(DequeuedJobTable.Table, getDbDriver());
        dequeuedQueryDef.addParameter(DequeuedJobTable.PrintServerKey, printServerKey);
        dequeuedQueryDef.addParameter(DequeuedJobTable.QueueNo, queueNumber);
        dequeuedQueryDef.addParameter(DequeuedJobTable.JobNo, jobNumber);
        dequeuedQueryDef.addParameter(DequeuedJobTable.DequeueAction, dequeueAction.getKey());
        dequeuedQueryDef.addParameter(DequeuedJobTable.DocumentTitle, documentTitle);
        dequeuedQueryDef.addParameter(DequeuedJobTable.UserName, userName);
        
        QueryDef currentJobsQueryDef = new QueryDef(PrintJobTable.Table, getDbDriver());
        // The print job half is bound by the same server, queue, job number, action, title and
        // user name, so any matching row in either table makes the result true.
        currentJobsQueryDef.addParameter(PrintJobTable.PrintServerKey, printServerKey);
        currentJobsQueryDef.addParameter(PrintJobTable.QueueNo, queueNumber);
        currentJobsQueryDef.addParameter(PrintJobTable.JobNo, jobNumber);
        currentJobsQueryDef.addParameter(PrintJobTable.DequeueAction, dequeueAction.getKey());
        currentJobsQueryDef.addParameter(PrintJobTable.DocumentTitle, documentTitle);
        currentJobsQueryDef.addParameter(PrintJobTable.UserName, userName);
        
        // The two definitions are merged into one select; only whether it returns any row is used.
        QueryDef queryDef = new QueryDef(dequeuedQueryDef, currentJobsQueryDef, getDbDriver());
            
        if (getList(PrintJob.class, queryDef.getSelectSQL()).size() > 0)    
        	dequeued = true;

        return dequeued;
    }
    
    /**
     * Returns jobs on one server whose keys appear in printJobKeyData, looking in both tables.
     */
    public List<PrintJob> getDequeuedPrintJobs(int printServerKey, ListStringData printJobKeyData, DequeueActionType dequeueAction)
        throws DataAccessException
    {
        // A null or empty key list returns a new empty list without querying, so the IN lists
        // below are never built from no keys.
        if (printJobKeyData == null || printJobKeyData.hasNoData())
            return new ArrayList<PrintJob>(0);

        // -------------------------------------------------------------------------------------
        // In most situations this method will only select records from the dequeued jobs table.
        // However, in the case of a delete action, the job could be in the dequeuing state still
        // and records will need to be selected from the print job table.
        // -------------------------------------------------------------------------------------

        QueryDef dequeuedQueryDef = new QueryDef(DequeuedJobTable.Table, getDbDriver());
        dequeuedQueryDef.addParameter(DequeuedJobTable.PrintServerKey, printServerKey);
        // A null action adds no action test to either half; a non-null one is applied to both.
        if (dequeueAction != null)
            dequeuedQueryDef.addParameter(DequeuedJobTable.DequeueAction, dequeueAction.getKey());
        // The same key list is matched against each table's own Key column.
        dequeuedQueryDef.addParameter(new QueryParameter(DequeuedJobTable.Key, "IN", printJobKeyData.getEntryStringForSqlWithParens()));

        // This half has no <> None test. With a null action, a print job row matches on server and
        // key alone; the extended variant below adds that test.
        QueryDef currentJobsQueryDef = new QueryDef(PrintJobTable.Table, getDbDriver());
        currentJobsQueryDef.addParameter(PrintJobTable.PrintServerKey, printServerKey);
        if (dequeueAction != null)
            currentJobsQueryDef.addParameter(PrintJobTable.DequeueAction, dequeueAction.getKey());
        currentJobsQueryDef.addParameter(new QueryParameter(PrintJobTable.Key, "IN", printJobKeyData.getEntryStringForSqlWithParens()));

        QueryDef queryDef = new QueryDef(dequeuedQueryDef, currentJobsQueryDef, getDbDriver());

        return getList(PrintJob.class, queryDef.getSelectSQL());
    }

    /**
     * Returns every job for a server dequeued at or after dequeuedSince, from both tables. A null
     * dequeuedSince removes the date limit from both halves.
     */
    public List<PrintJob> getDequeuedPrintJobs(int printServerKey, Calendar dequeuedSince)
        throws DataAccessException
    {
        QueryDef dequeuedQueryDef = new QueryDef(DequeuedJobTable.Table, getDbDriver());
        dequeuedQueryDef.addParameter(DequeuedJobTable.PrintServerKey, printServerKey);

        if (dequeuedSince != null)
        {
            QueryParameter dequeuedSinceParam;
            dequeuedSinceParam = new QueryParameter(DequeuedJobTable.DequeueDate, ">=", dequeuedSince);
            dequeuedQueryDef.addParameter(dequeuedSinceParam);
        }

        // Print job rows count only when their action is not None, which limits this half to jobs
        // in the dequeuing state.
        QueryDef currentJobsQueryDef = new QueryDef(PrintJobTable.Table, getDbDriver());
        currentJobsQueryDef.addParameter(PrintJobTable.PrintServerKey, printServerKey);
        currentJobsQueryDef.addParameter(
            new QueryParameter(PrintJobTable.DequeueAction, "<>", DequeueActionType.None.getKey()));

        // The date test is repeated against the print job table's own DequeueDate column, since
        // each half filters separately.
        if (dequeuedSince != null)
        {
            QueryParameter dequeuedSinceParam;
            dequeuedSinceParam = new QueryParameter(PrintJobTable.DequeueDate, ">=", dequeuedSince);
            currentJobsQueryDef.addParameter(dequeuedSinceParam);
        }

        QueryDef queryDef = new QueryDef(dequeuedQueryDef, currentJobsQueryDef, getDbDriver());

        return getList(PrintJob.class, queryDef.getSelectSQL());
    }

    /**
     * Adds the count of jobs already in the dequeued-job table for one queue to the count of print
     * job rows for it whose action is not None. For example, 5 moved jobs and 2 still dequeuing
     * give 7. Neither count has a date limit. Both keys are ints and are placed into the SQL text
     * directly.
     */
    public int getDequeuedPrintJobCount(int printServerKey, int printQueueNo)
        throws DataAccessException
    {
        // first query will get the jobs that have already been dequeued
        String sql = " SELECT COUNT(*) FROM " + DequeuedJobTable.Table
                + " WHERE " + DequeuedJobTable.PrintServerKey + " = " + printServerKey
                + " AND " + DequeuedJobTable.QueueNo + " = " + printQueueNo;

        Integer dequeuedJobCount = getSimpleObject(Integer.class, sql);

        // second we will find the jobs that are in the dequeuing state
        sql = " SELECT COUNT(*) FROM " + PrintJobTable.Table
                + " WHERE " + PrintJobTable.PrintServerKey + " = " + printServerKey
                + " AND " + PrintJobTable.QueueNo + " = " + printQueueNo
                + " AND " + PrintJobTable.DequeueAction + " <> '" + DequeueActionType.None.getKey() + '\'';

        // The None key is wrapped in single quotes in the SQL above because the action is compared
        // as text.
        Integer dequeuingJobCount = getSimpleObject(Integer.class, sql);

        // Both counts are unboxed and added.
        return dequeuedJobCount + dequeuingJobCount;
    }

    /**
     * Same as the server-wide version, but both halves are also limited to printQueueNo.
     */
    public List<PrintJob> getDequeuedPrintJobs(int printServerKey, int printQueueNo, Calendar dequeuedSince)
        throws DataAccessException
    {
        QueryDef dequeuedQueryDef = new QueryDef(DequeuedJobTable.Table, getDbDriver());
        dequeuedQueryDef.addParameter(DequeuedJobTable.PrintServerKey, printServerKey);
        dequeuedQueryDef.addParameter(DequeuedJobTable.QueueNo, printQueueNo);

        if (dequeuedSince != null)
        {
            QueryParameter dequeuedSinceParam;
            dequeuedSinceParam = new QueryParameter(DequeuedJobTable.DequeueDate, ">=", dequeuedSince);
            dequeuedQueryDef.addParameter(dequeuedSinceParam);
        }

        QueryDef currentJobsQueryDef = new QueryDef(PrintJobTable.Table, getDbDriver());
        currentJobsQueryDef.addParameter(PrintJobTable.PrintServerKey, printServerKey);
        currentJobsQueryDef.addParameter(PrintJobTable.QueueNo, printQueueNo);
        currentJobsQueryDef.addParameter(
            new QueryParameter(PrintJobTable.DequeueAction, "<>", DequeueActionType.None.getKey()));

        if (dequeuedSince != null)
        {
            QueryParameter dequeuedSinceParam;
            dequeuedSinceParam = new QueryParameter(PrintJobTable.DequeueDate, ">=", dequeuedSince);
            currentJobsQueryDef.addParameter(dequeuedSinceParam);
        }

        QueryDef queryDef = new QueryDef(dequeuedQueryDef, currentJobsQueryDef, getDbDriver());

        return getList(PrintJob.class, queryDef.getSelectSQL());
    }

    /**
     * Passes a null action, so no action equality test is added to either half.
     */
    public List<PrintJobExtended> getDequeuedPrintJobsExtended(int printServerKey, ListStringData printJobKeyData)
        throws DataAccessException
    {
        DequeueActionType noDequeueAction = null;

        return getDequeuedPrintJobsExtended(printServerKey, printJobKeyData, noDequeueAction);
    }
    /**
     * Extended form of the key-list lookup. Each half starts from a QueryFactory query, so rows
     * also carry server, queue, rule and mobile-link names. A null or empty key list returns an
     * empty list without querying.
     */
    public List<PrintJobExtended> getDequeuedPrintJobsExtended(int printServerKey, ListStringData printJobKeyData, DequeueActionType dequeueAction)
        throws DataAccessException
    {
        if (printJobKeyData == null || printJobKeyData.hasNoData())
            return new ArrayList<PrintJobExtended>(0);

        // -------------------------------------------------------------------------------------
        // In most situations this method will only select records from the dequeued jobs table.
        // However, in the case of a delete action, the job could be in the dequeuing state still
        // and records will need to be selected from the print job table.
        // -------------------------------------------------------------------------------------

        QueryDef dequeuedQueryDef = QueryFactory.generateDequedJobExtended(getDbDriver());
        // The server test uses the PrintServerTable column rather than the job table's own, so it
        // relies on the factory query including the print server table.
        dequeuedQueryDef.addParameter(PrintServerTable.PrintServerKey, printServerKey);
        if (dequeueAction != null)
            dequeuedQueryDef.addParameter(DequeuedJobTable.DequeueAction, dequeueAction.getKey());
        dequeuedQueryDef.addParameter(new QueryParameter(DequeuedJobTable.Key, "IN", printJobKeyData.getEntryStringForSqlWithParens()));

        QueryDef currentJobsQueryDef = QueryFactory.generatePrintJobExtended(getDbDriver());
        currentJobsQueryDef.addParameter(PrintServerTable.PrintServerKey, printServerKey);
        if (dequeueAction != null)
            currentJobsQueryDef.addParameter(PrintJobTable.DequeueAction, dequeueAction.getKey());
        currentJobsQueryDef.addParameter(new QueryParameter(PrintJobTable.Key, "IN", printJobKeyData.getEntryStringForSqlWithParens()));
        // With a non-null action this adds to the equality test above. Passing None makes the two
        // contradict, so only dequeued-job rows can match. With a null action, it keeps print job
        // rows limited to jobs whose action is set.
        currentJobsQueryDef.addParameter(new QueryParameter(PrintJobTable.DequeueAction, "<>", DequeueActionType.None.getKey()));

        QueryDef queryDef = new QueryDef(dequeuedQueryDef, currentJobsQueryDef, getDbDriver());

        // Rows map to PrintJobExtended, so makeDTO fills the joined names as well as every base
        // field.
        return getList(PrintJobExtended.class, queryDef.getSelectSQL());
    }

    /**
     * Extended per-server list since a date, with both halves filtered on the server table's key.
     * A null dequeuedSince leaves out the date test in both halves.
     */
    public List<PrintJobExtended> getDequeuedPrintJobsExtended(int printServerKey, Calendar dequeuedSince)
        throws DataAccessException
    {
        QueryDef dequeuedQueryDef = QueryFactory.generateDequedJobExtended(getDbDriver());
        dequeuedQueryDef.addParameter(PrintServerTable.PrintServerKey, printServerKey);

        if (dequeuedSince != null)
        {
            QueryParameter dequeuedSinceParam = new QueryParameter(DequeuedJobTable.DequeueDate, ">=", dequeuedSince);
            dequeuedQueryDef.addParameter(dequeuedSinceParam);
        }

        QueryDef currentJobsQueryDef = QueryFactory.generatePrintJobExtended(getDbDriver());
        currentJobsQueryDef.addParameter(PrintServerTable.PrintServerKey, printServerKey);

        if (dequeuedSince != null)
        {
            QueryParameter dequeuedSinceParam = new QueryParameter(PrintJobTable.DequeueDate, ">=", dequeuedSince);
            currentJobsQueryDef.addParameter(dequeuedSinceParam);
        }

        // As in the other extended queries, print job rows are kept only when their action is not
        // None.
        currentJobsQueryDef.addParameter(new QueryParameter(PrintJobTable.DequeueAction, "<>", DequeueActionType.None.getKey()));
        QueryDef queryDef = new QueryDef(dequeuedQueryDef, currentJobsQueryDef, getDbDriver());

        return getList(PrintJobExtended.class, queryDef.getSelectSQL());
    }

    /**
     * Extended per-queue list. It matches the per-server version with QueueNo added to both
     * halves, each tested on its own table's column.
     */
    public List<PrintJobExtended> getDequeuedPrintJobsExtended(int printServerKey, int printQueueNo, Calendar dequeuedSince)
        throws DataAccessException
    {
        QueryDef dequeuedQueryDef = QueryFactory.generateDequedJobExtended(getDbDriver());
        dequeuedQueryDef.addParameter(PrintServerTable.PrintServerKey, printServerKey);
        dequeuedQueryDef.addParameter(DequeuedJobTable.QueueNo, printQueueNo);

        if (dequeuedSince != null)
        {
            QueryParameter dequeuedSinceParam = new QueryParameter(DequeuedJobTable.DequeueDate, ">=", dequeuedSince);
            dequeuedQueryDef.addParameter(dequeuedSinceParam);
        }

        QueryDef currentJobsQueryDef = QueryFactory.generatePrintJobExtended(getDbDriver());
        currentJobsQueryDef.addParameter(PrintServerTable.PrintServerKey, printServerKey);
        currentJobsQueryDef.addParameter(PrintJobTable.QueueNo, printQueueNo);

        if (dequeuedSince != null)
        {
            QueryParameter dequeuedSinceParam = new QueryParameter(PrintJobTable.DequeueDate, ">=", dequeuedSince);
            currentJobsQueryDef.addParameter(dequeuedSinceParam);
        }

        currentJobsQueryDef.addParameter(new QueryParameter(PrintJobTable.DequeueAction, "<>", DequeueActionType.None.getKey()));

        QueryDef queryDef = new QueryDef(dequeuedQueryDef, currentJobsQueryDef, getDbDriver());

        return getList(PrintJobExtended.class, queryDef.getSelectSQL());
    }

    /**
     * Moves every dequeued job of accountKey onto the placeholder deleted-user account instead of
     * deleting the rows. Afterwards, lookups by the old key, such as
     * getDequeuedJobsByUserAfterDequeueDate, find nothing.
     */
    public void setAsDeletedAccount(int accountKey)
        throws DataAccessException
    {
        UpdateDef updateDef = new UpdateDef(DequeuedJobTable.Table, getDbDriver());
        updateDef.addField(DequeuedJobTable.DequeuedAccountKey, Account.DEFAULT_DELETED_USER_ACCOUNT_KEY);
        updateDef.addParameter(DequeuedJobTable.DequeuedAccountKey, accountKey);
        executeSql("Update deleted account dequeued jobs", updateDef.getUpdateSQL());
    }

    /**
     * Same reassignment as setAsDeletedAccount, but to the deleted-device placeholder; accountKey
     * is the account being removed.
     */
    public void setAsDeletedDevice(int accountKey)
        throws DataAccessException
    {
        UpdateDef updateDef = new UpdateDef(DequeuedJobTable.Table, getDbDriver());
        updateDef.addField(DequeuedJobTable.DequeuedAccountKey, Account.DEFAULT_DELETED_DEVICE_ACCOUNT_KEY);
        updateDef.addParameter(DequeuedJobTable.DequeuedAccountKey, accountKey);
        executeSql("Update deleted device account dequeued jobs", updateDef.getUpdateSQL());
    }

    /**
     *  Purges all dequeued print jobs that were dequeued on or before
     *  lastDequeuedDate.
     *
     * @return the number of print jobs purged by this method.
     */
    public int purgePrintJobs(Calendar lastDequeuedDate)
        throws DataAccessException
    {
        // The cutoff is inclusive and turned into a SQL literal by the driver's getSqlDateTime.
        // For example, a cutoff of midnight also deletes a job dequeued at exactly midnight. Rows
        // in the print job table are not touched.
        String deleteSQL = "DELETE FROM " + DequeuedJobTable.Table
                + " WHERE " + DequeuedJobTable.DequeueDate + " <= "
                + getDbDriver().getSqlDateTime(lastDequeuedDate);

        return executeSql("Purging dequeued jobs", deleteSQL);
    }

    /**
     *  Purges all dequeued print job records for a given queue
     *
     * @return the number of print job records purged
     */
    public int purgeQueuePrintJobs(int printServerKey, int queueNo)
        throws DataAccessException
    {
        // No fields are added: the UpdateDef only holds the server and queue conditions that
        // getDeleteSQL turns into a DELETE. Dequeue dates are not checked, so every record for
        // that queue goes.
        UpdateDef updateDef = new UpdateDef(DequeuedJobTable.Table, getDbDriver());
        updateDef.addParameter(DequeuedJobTable.PrintServerKey, printServerKey);
        updateDef.addParameter(DequeuedJobTable.QueueNo, queueNo);

        return executeSql("Purging dequeued jobs for print queue", updateDef.getDeleteSQL());
    }
    
    /**
     * Sums pages for each hour of dequeue date across the whole dequeued-job table, with one
     * PrintJobStats per hour in ascending time order.
     */
    public List<PrintJobStats> getCurrentPrintJobStatsByHour() 
    	throws DataAccessException {
		 StringBuilder sqlStatement = new StringBuilder();
		 
	     // Each vendor gets its own expression to cut a date down to the hour; the three sums are
	     // identical in every branch.
	     if (getDbDriver().isPostgreSQL()) {
	    	 // Each job counts as pages times copies. A 3-page job with 2 copies adds 6 to
	    	 // pages_submitted, and also 6 to pages_printed if its action is Print, or to
	    	 // pages_deleted if Discard or Expired. Other actions count only as submitted. The
	    	 // action column is compared with each type's toString() value.
	    	 sqlStatement
	    	 	.append( "SELECT date_trunc('hour', dequedate) as timepoint ")
	    	 	.append( ", sum(dj.pages * dj.copies) as pages_submitted ") 
	    	 	.append( ", sum(CASE dj.dequeaction WHEN '" ).append(	DequeueActionType.Print.toString() ).append(	"' THEN dj.pages * dj.copies ELSE 0 END ) as pages_printed ")
	    	 	.append( ", sum(CASE WHEN dj.dequeaction in ('").append(DequeueActionType.Discard.toString()).append("','").append(DequeueActionType.Expired.toString()).append("') THEN dj.pages * dj.copies ELSE 0 END) as pages_deleted ")
	    	    .append(" FROM ").append(DequeuedJobTable.Table).append( " dj" ) 
	    	 	.append("  GROUP BY TIMEPOINT ORDER BY 1" );	    	 
	     }
	     else if (getDbDriver().isOracle()) {
	    	 // Oracle truncates with the 'HH' format, so 10:47 becomes 10:00 on the same day.
	    	 sqlStatement
	    	 	.append( "SELECT trunc(dj.dequedate, 'HH') as timepoint ")
	    	 	.append( ", sum(dj.pages * dj.copies) as pages_submitted ") 
	    	 	.append( ", sum(CASE dj.dequeaction WHEN '" ).append(	DequeueActionType.Print.toString() ).append(	"' THEN dj.pages * dj.copies ELSE 0 END ) as pages_printed ")
	    	 	.append( ", sum(CASE WHEN dj.dequeaction in ('").append(DequeueActionType.Discard.toString()).append("','").append(DequeueActionType.Expired.toString()).append("') THEN dj.pages * dj.copies ELSE 0 END) as pages_deleted ")
	    	    .append(" FROM ").append(DequeuedJobTable.Table).append( " dj" )
	    	 	.append("  GROUP BY trunc(dj.dequedate, 'HH') ORDER BY 1" );	    	 
	     }
	     else if (getDbDriver().isMSSQL()) {
	    	 // Counting whole hours since date 0 and adding them back to 0 drops minutes and
	    	 // seconds, so 10:47 also becomes 10:00.
	    	 sqlStatement
	    	 	.append( "SELECT dateadd(hour, datediff(hour, 0, dj.DequeDate), 0) as timepoint ")
	    	 	.append( ", sum(dj.pages * dj.copies) as pages_submitted ") 
	    	 	.append( ", sum(CASE dj.dequeaction WHEN '" ).append(	DequeueActionType.Print.toString() ).append(	"' THEN dj.pages * dj.copies ELSE 0 END ) as pages_printed ")
	    	 	.append( ", sum(CASE WHEN dj.dequeaction in ('").append(DequeueActionType.Discard.toString()).append("','").append(DequeueActionType.Expired.toString()).append("') THEN dj.pages * dj.copies ELSE 0 END) as pages_deleted ")
	    	    .append(" FROM ").append(DequeuedJobTable.Table).append( " dj" )
	    	 	.append("  GROUP BY dateadd(hour, datediff(hour, 0, dj.DequeDate), 0) ORDER BY 1" );	    	 	    	 
	     }

	    // begin and end bracket the query; end runs in the outer finally even when the query or
	    // the row mapping fails.
	    try {
	        begin();
	        
		     ResultSet rs = executeSqlQuery(sqlStatement.toString());
		     List<PrintJobStats> list = new ArrayList<PrintJobStats>();
		
		     // The inner finally closes the result set before the outer finally calls end.
		     try {
				while (rs.next()) {
					PrintJobStats printJobStats = new PrintJobStats();
					// Columns are read by the aliases written in the SQL above, so renaming an
					// alias means changing it here as well.
					printJobStats.setDequeDate(rs.getTimestamp("timepoint"));
					printJobStats.setTotalPagesSubmitted(rs.getInt("pages_submitted"));
					printJobStats.setTotalPagesPrinted(rs.getInt("pages_printed"));
					printJobStats.setTotalPagesDeleted(rs.getInt("pages_deleted"));				
					list.add(printJobStats);
				}
			 } catch (SQLException ex) {
				// SQL errors while reading rows are rethrown as DataAccessException, carrying the
				// driver's message and the original exception.
				throw new DataAccessException("SQL error retrieving records: " + ex.getMessage(), ex);
			 } finally {
				closeResultSet(rs);
			 }
			return list; 
	    } finally {
	    	end();
	    }
    }
    
    // Get the first Dequeued job time  
    public Timestamp getFirstDequeuedJobTime() throws DataAccessException {
 	   // The table and column names are written literally here rather than taken from
 	   // DequeuedJobTable.
 	   String getJobTime = "select min(dequedate) from dequedjob";
 	   // Stays null when the table is empty, since min over no rows is SQL NULL. It also stays
 	   // null when any exception occurs, because the catch below discards it.
 	   Timestamp firstTime = null;
 	   
 	   try {
 		   
 		   ResultSet rs = executeSqlQuery(getJobTime);
 		   try {
 			   if (rs.next()) {
 				   // The column is read by position, since databases name an unaliased min()
 				   // differently.
 				   firstTime =  rs.getTimestamp(1);
 			   }
 		   } finally {
 			   // Closed whether or not a row was read; an exception from closing is also caught
 			   // below.
 			   closeResultSet(rs);
 		   }
 	   }
 	   catch (Exception e) {
 		   
 	   }
 
 	   return firstTime;
 	              
    }
}
