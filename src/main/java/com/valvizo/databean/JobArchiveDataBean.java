/*
 * Stores and finds job archive records, each tying a print job and file name to a print server,
 * queue, target queue and archive type. makeDTO turns one row into a JobArchive, and persist
 * writes one back. The query overloads narrow the table by combinations of server, queue, type,
 * job key, file name and creation date. Most of them sort descending on the first selected column.
 * getNextAuditID works out the next archive ID from the largest one stored.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SortDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.JobArchiveTable;
import com.valvizo.types.JobArchiveType;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.JobArchive;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

/**
 *
 * Job archive Data Bean
 *
 */
public class JobArchiveDataBean extends DataBean
{

	public JobArchiveDataBean()
	{
		super();
	}

	public JobArchiveDataBean(SqlWorkUnit sqlWorkUnit)
	{
		super(sqlWorkUnit);
	}

	/**
	 * ArchiveID feeds both the archiveID field and the DTO key, so the two always hold the same
	 * number after a read. ArchiveType is stored as an int and turned back into a JobArchiveType
	 * with findByKey.
	 */
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
	{
		if (dto instanceof JobArchive)
		{
			JobArchive jobArchive = (JobArchive)dto;
			jobArchive.setArchiveID(getInt(rs, JobArchiveTable.ArchiveID));
			jobArchive.setPrintServerKey(getInt(rs, JobArchiveTable.PrintServerKey));
			jobArchive.setPrintQueueNum(getInt(rs, JobArchiveTable.PrintQueueNum));
			jobArchive.setPrintjobkey(getInt(rs, JobArchiveTable.Printjobkey));
			jobArchive.setFileName(getString(rs, JobArchiveTable.FileName));
			jobArchive.setArchiveType(JobArchiveType.findByKey(getInt(rs, JobArchiveTable.ArchiveType)));
			jobArchive.setCreatedDate(getDate(rs, JobArchiveTable.CreatedDate));
			jobArchive.setTargetQueueNum(getInt(rs, JobArchiveTable.TargetQueueNo));
			jobArchive.setRecharge(getBoolean(rs, JobArchiveTable.Recharge));
			jobArchive.setKey(getInt(rs, JobArchiveTable.ArchiveID));
		}
	}

	/**
	 * ArchiveID is not written as a field; persistDTO handles the key through PK_JobArchive. The
	 * archive type is written as its int key, so getArchiveType() must not be null or getKey()
	 * throws NullPointerException.
	 */
	public JobArchive persist(JobArchive jobArchive) throws DataAccessException
	{
		UpdateDef ud = new UpdateDef(JobArchiveTable.Table, getDbDriver());
		ud.addField(JobArchiveTable.PrintServerKey, jobArchive.getPrintServerKey());
		ud.addField(JobArchiveTable.PrintQueueNum, jobArchive.getPrintQueueNum());
		ud.addField(JobArchiveTable.Printjobkey, jobArchive.getPrintjobkey());
		ud.addField(JobArchiveTable.FileName, jobArchive.getFileName());
		ud.addField(JobArchiveTable.ArchiveType, jobArchive.getArchiveType().getKey());
		ud.addField(JobArchiveTable.CreatedDate, jobArchive.getCreatedDate());
		ud.addField(JobArchiveTable.TargetQueueNo, jobArchive.getTargetQueueNum());
		ud.addField(JobArchiveTable.Recharge, jobArchive.isRecharge());
		persistDTO(jobArchive, ud, JobArchiveTable.PK_JobArchive);
		return jobArchive;
	}

	public List<JobArchive> getAllJobArchives() throws DataAccessException
	{
		QueryDef qd = new QueryDef(JobArchiveTable.Table, getDbDriver());
		// Sort position 1 means the first column of the select list; descending puts the largest
		// values first.
		qd.addSortPosition(1, SortDef.SORT_DESCENDING);
		return getList(JobArchive.class, qd.getSelectSQL());
	}

	public List<JobArchive> getAllJobArchives(JobArchiveType type) throws DataAccessException
	{
		QueryDef qd = new QueryDef(JobArchiveTable.Table, getDbDriver());
		// type must not be null, because getKey() is called on it.
		qd.addParameter(JobArchiveTable.ArchiveType, type.getKey());
		qd.addSortPosition(1, SortDef.SORT_DESCENDING);
		return getList(JobArchive.class, qd.getSelectSQL());
	}

	/**
	 * Matches on the print job key alone and returns a single record through getDTO.
	 */
	public JobArchive getJobArchive(int jobKey) throws DataAccessException
	{
		QueryDef qd = new QueryDef(JobArchiveTable.Table, getDbDriver());
		qd.addParameter(JobArchiveTable.Printjobkey, jobKey);
		return getDTO(JobArchive.class, qd.getSelectSQL());
	}

	/**
	 * Server, queue and file name together pick out one archived file on one server's queue.
	 */
	public JobArchive getJobArchive(int serverKey, int queueNo, String fileName) throws DataAccessException
	{
		QueryDef qd = new QueryDef(JobArchiveTable.Table, getDbDriver());
		qd.addParameter(JobArchiveTable.PrintServerKey, serverKey);
		qd.addParameter(JobArchiveTable.PrintQueueNum, queueNo);
		qd.addParameter(JobArchiveTable.FileName, fileName);
		return getDTO(JobArchive.class, qd.getSelectSQL());
	}

	public List<JobArchive> getAllJobArchives(int serverKey, int queueNo, JobArchiveType type) throws DataAccessException
	{
		QueryDef qd = new QueryDef(JobArchiveTable.Table, getDbDriver());
		qd.addParameter(JobArchiveTable.PrintServerKey, serverKey);
		qd.addParameter(JobArchiveTable.PrintQueueNum, queueNo);
		qd.addParameter(JobArchiveTable.ArchiveType, type.getKey());
		qd.addSortPosition(1, SortDef.SORT_DESCENDING);
		return getList(JobArchive.class, qd.getSelectSQL());
	}

	/**
	 * The archive type is always JobArchiveType.New, whatever the caller wants. A null
	 * archivedSince drops the date filter. The comparison is strictly greater than, so a record
	 * created exactly at archivedSince is left out.
	 */
	public List<JobArchive> getAllJobArchives(int serverKey, int queueNo, Calendar archivedSince) throws DataAccessException
	{
		QueryDef qd = new QueryDef(JobArchiveTable.Table, getDbDriver());
		qd.addParameter(JobArchiveTable.PrintServerKey, serverKey);
		qd.addParameter(JobArchiveTable.PrintQueueNum, queueNo);
		qd.addParameter(JobArchiveTable.ArchiveType, JobArchiveType.New.getKey());
		if (archivedSince != null)
		{
			qd.addParameter(new QueryParameter(JobArchiveTable.CreatedDate, ">", archivedSince));
		}
		qd.addSortPosition(1, SortDef.SORT_DESCENDING);
		return getList(JobArchive.class, qd.getSelectSQL());
	}

	public List<JobArchive> getAllJobArchives(int serverKey, JobArchiveType type) throws DataAccessException
	{
		QueryDef qd = new QueryDef(JobArchiveTable.Table, getDbDriver());
		qd.addParameter(JobArchiveTable.PrintServerKey, serverKey);
		qd.addParameter(JobArchiveTable.ArchiveType, type.getKey());
		qd.addSortPosition(1, SortDef.SORT_DESCENDING);
		return getList(JobArchive.class, qd.getSelectSQL());
	}

	/**
	 * Starts at 1 and, if the query returns a row, becomes MAX(ArchiveID) + 1; for example, a
	 * largest ID of 41 gives 42. On an empty table MAX yields SQL NULL, which JDBC getInt reads as
	 * 0, so the result is 1. If the query throws SQLException, or any other exception is caught,
	 * the method returns whatever nextID holds at that point, 1 unless the increment already ran.
	 */
	public int getNextAuditID()
	{
            int nextID = 1;

            try
            {
                // next ID is one past the current maximum archive ID
                String sql = "SELECT MAX(" + JobArchiveTable.ArchiveID + ')'
                                        + " FROM " + JobArchiveTable.Table;

                try
                {
                    // begin() and the end() in the finally block bracket the query, so end() runs
                    // even when the SQLException catch returns early.
                    begin();

                    ResultSet rs = executeSqlQuery(sql);
                    try
                    {
                        if (rs.next())
                        {
                            nextID = rs.getInt(1);
                            nextID++;
                        }
                    }
                    finally
                    {
                        // The result set is closed in the inner finally, before end() runs in the
                        // outer one.
                        closeResultSet(rs);
                    }
                }
                catch (SQLException ignoreE)
                {
                    return nextID;
                }
                finally
                {
                    end();
                }
            }
            catch( Exception dae ){}

            return nextID;
	}
}
