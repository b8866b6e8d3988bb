/*
 * Maps rows of CloudPrintJobTable to CloudPrintJob objects and back. makeDTO copies each column of
 * a result row into the object. persist copies the object's fields into an UpdateDef and hands it
 * to persistDTO together with the table's key. Each finder builds a QueryDef from equality
 * conditions, with a time window or sort order in some, and passes its SELECT text to getList for
 * lists or to getDTO for a single job. getNextCloudPrintJobID runs its own MAX query between begin
 * and end.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SortDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.CloudPrintJobTable;
import com.valvizo.types.CloudPrintJobStatus;
import com.valvizo.value.CloudPrintJob;
import com.valvizo.value.DataTransferObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class CloudPrintJobDataBean extends DataBean {

    public CloudPrintJobDataBean() {
        super();
    }

    public CloudPrintJobDataBean(SqlWorkUnit sqlWorkUnit) {
        super(sqlWorkUnit);
    }

    public CloudPrintJobDataBean(DatabaseAccessor otherAccessor) {
        super(otherAccessor);
    }

    /**
     * Only a CloudPrintJob target is filled, and any other DataTransferObject is left untouched.
     */
    protected void makeDTO(DataTransferObject d, ResultSet rs)
        throws SQLException {
        if (d instanceof CloudPrintJob) {
            CloudPrintJob dto = (CloudPrintJob)d;
            dto.setKey( getInt(rs, CloudPrintJobTable.CloudPrintID) );
            dto.setPrintName( getString(rs, CloudPrintJobTable.PrintName));
            dto.setSubmitID( getInt(rs, CloudPrintJobTable.SubmitID) );
            dto.setPassCode( getString(rs,  CloudPrintJobTable.PassCode) );
            dto.setCopies( getInt(rs, CloudPrintJobTable.Copy) );
            dto.setColor( getBoolean(rs, CloudPrintJobTable.Color) );
            dto.setDuplex( getBoolean(rs,  CloudPrintJobTable.Duplex) );
            dto.setPageRange( getString(rs, CloudPrintJobTable.PageRange) );
            dto.setSiteCode(getString(rs, CloudPrintJobTable.SiteCode));
            dto.setFileName(getString(rs, CloudPrintJobTable.FileName));
            // Status is stored as its numeric id, the same id persist writes through
            // getStatus().getId(), and is turned back into a CloudPrintJobStatus through find.
            CloudPrintJobStatus srv = CloudPrintJobStatus.find(getInt(rs, CloudPrintJobTable.Status));
            dto.setStatus(srv);
            dto.setPrintjobKey(getInt(rs, CloudPrintJobTable.PrintJobID));
            dto.setUrlPrint(getString(rs, CloudPrintJobTable.UrlPrint));
            dto.setCreatedDate(getDate(rs, CloudPrintJobTable.CreatedDate));
            dto.setRetry(getInt(rs, CloudPrintJobTable.Retry));
            dto.setUpdateDate(getDate(rs, CloudPrintJobTable.LastUpdate));
            dto.setOrigFileName(getString(rs, CloudPrintJobTable.OrigFileName));
            dto.setFileSizeKB(getInt(rs, CloudPrintJobTable.FileSizeKB));
            
            dto.setHostIP(getString(rs, CloudPrintJobTable.HostIP));
            dto.setHostName(getString(rs, CloudPrintJobTable.HostName));
            dto.setApplication(getString(rs, CloudPrintJobTable.Application));
            dto.setBuild(getString(rs, CloudPrintJobTable.Build));
        }
    }
    /**
     * Save the CloudPrintJob value object in the database.
     */
    public CloudPrintJob persist(CloudPrintJob dto) throws DataAccessException {
        /* create update definition */
        UpdateDef update = new UpdateDef(CloudPrintJobTable.Table, getDbDriver());

        /* add fields to insert */
        update.addField(CloudPrintJobTable.PrintName, dto.getPrintName());
        update.addField(CloudPrintJobTable.SubmitID, dto.getSubmitID());
        update.addField( CloudPrintJobTable.PassCode, dto.getPassCode());
        update.addField( CloudPrintJobTable.FileName, dto.getFileName());
        update.addField( CloudPrintJobTable.Copy, dto.getCopies());
        update.addField( CloudPrintJobTable.Color, dto.isColor());
        update.addField( CloudPrintJobTable.Duplex, dto.isDuplex());
        update.addField( CloudPrintJobTable.SiteCode, dto.getSiteCode());
        // getStatus() must be non-null here, because a job without a status throws
        // NullPointerException before anything is handed to persistDTO.
        update.addField( CloudPrintJobTable.Status, dto.getStatus().getId());
        update.addField( CloudPrintJobTable.PrintJobID, dto.getPrintjobKey());
        update.addField( CloudPrintJobTable.UrlPrint, dto.getUrlPrint());
        update.addField( CloudPrintJobTable.CreatedDate, dto.getCreatedDate());
        update.addField( CloudPrintJobTable.PageRange, dto.getPageRange());
        update.addField( CloudPrintJobTable.Retry, dto.getRetry());
        update.addField( CloudPrintJobTable.LastUpdate, dto.getLastUpdate());
        update.addField( CloudPrintJobTable.OrigFileName, dto.getOrigFileName());
        update.addField( CloudPrintJobTable.FileSizeKB, dto.getFileSizeKB());
        update.addField( CloudPrintJobTable.HostIP, dto.getHostIP());
        update.addField( CloudPrintJobTable.HostName, dto.getHostName());
        update.addField( CloudPrintJobTable.Application, dto.getApplication());
        update.addField( CloudPrintJobTable.Build, dto.getBuild());

        // The key column is not among the fields and is passed to persistDTO separately as the
        // primary key; the dto passed in is the same object returned.
        persistDTO(dto, update, CloudPrintJobTable.PK_CLOUDPRINTJOB);
        return dto;
    }

    /**
     * No parameters are added, so the SELECT covers every row in the table.
     */
    public List<CloudPrintJob> getAllCloudPrintJobs() throws DataAccessException {
        QueryDef query = new QueryDef(CloudPrintJobTable.Table, getDbDriver());
        return getList( CloudPrintJob.class, query.getSelectSQL());
    }

    /**
     * Get all of the CloudPrintJobs having the given status.
     */
    public List<CloudPrintJob> getAllCloudPrintJobsForStatus(int status ) throws DataAccessException {
        QueryDef query = new QueryDef(CloudPrintJobTable.Table, getDbDriver());
        query.addParameter( CloudPrintJobTable.Status, status);
        // last 2 hours.
        Calendar cal = Calendar.getInstance();
        // The cutoff comes from the local clock at the moment of the call, so a call at 15:00
        // matches jobs created at or after 13:00 and the window moves with each call.
        cal.add(Calendar.HOUR, -2);
        QueryParameter param = new QueryParameter( CloudPrintJobTable.CreatedDate, ">=", cal );
        
        query.addParameter(param);
        return getList(CloudPrintJob.class, query.getSelectSQL());
    }

    /**
     * Get the CloudPrintJob having the given id.
     */
    public CloudPrintJob getCloudPrintJob(int cloudPrintJobID) throws DataAccessException {
        QueryDef query = new QueryDef(CloudPrintJobTable.Table, getDbDriver());
        query.addParameter( CloudPrintJobTable.CloudPrintID, cloudPrintJobID);
        // The id condition alone is used, and the match comes back as a single CloudPrintJob
        // through getDTO rather than a list.
        return getDTO(CloudPrintJob.class, query.getSelectSQL());
    }

    /**
     * Only the print name filters here, so jobs of every status and age are returned.
     */
    public List<CloudPrintJob> getAllCloudPrintJobsForUser(String printName) throws DataAccessException {
        QueryDef query = new QueryDef(CloudPrintJobTable.Table, getDbDriver());
        query.addParameter(CloudPrintJobTable.PrintName, printName);
        return getList(CloudPrintJob.class, query.getSelectSQL());
    }

    // ready jobs created within the last 24 hours.
    public List<CloudPrintJob> getAllCloudPrintJobsForUserToday(String printName) throws DataAccessException {
        // Three conditions are combined: a matching print name, the READY status id, and a
        // creation time at most 24 hours before the call.
        QueryDef query = new QueryDef(CloudPrintJobTable.Table, getDbDriver());
        query.addParameter(CloudPrintJobTable.PrintName, printName);
        query.addParameter(CloudPrintJobTable.Status, CloudPrintJobStatus.READY.getId());
        Calendar cal = Calendar.getInstance();
        // Subtracting 24 hours, rather than going back to midnight, makes the window rolling: a
        // call at 09:00 includes jobs from 09:00 on the previous day.
        cal.add(Calendar.HOUR, -24);
        QueryParameter param = new QueryParameter( CloudPrintJobTable.CreatedDate, ">=", cal );
        
        query.addParameter(param);
        // CloudPrintID in descending order.
        query.addSortField(CloudPrintJobTable.CloudPrintID, SortDef.SORT_DESCENDING);
        return getList(CloudPrintJob.class, query.getSelectSQL());
    }

    /**
     * This overload also requires an exact status id, but unlike the Today variant it applies no
     * time window and no sort.
     */
    public List<CloudPrintJob> getAllCloudPrintJobsForUser(String printName, int status) throws DataAccessException {
        QueryDef query = new QueryDef(CloudPrintJobTable.Table, getDbDriver());
        query.addParameter(CloudPrintJobTable.PrintName, printName);
        query.addParameter(CloudPrintJobTable.Status, status);
        return getList(CloudPrintJob.class, query.getSelectSQL());
    }

    /**
     * The match on SubmitID comes back as one CloudPrintJob through getDTO.
     */
    public CloudPrintJob getCloudPrintJobWithSubmitID(int submitID) throws DataAccessException {
        QueryDef query = new QueryDef(CloudPrintJobTable.Table, getDbDriver());
        query.addParameter(CloudPrintJobTable.SubmitID, submitID);
        return getDTO(CloudPrintJob.class, query.getSelectSQL());
    }


    /**
     * The match on PrintJobID, the print job key stored on the cloud job, comes back as one
     * CloudPrintJob.
     */
    public CloudPrintJob getCloudPrintJobForPrintJobID(int printJobID) throws DataAccessException {
        QueryDef query = new QueryDef(CloudPrintJobTable.Table, getDbDriver());
        query.addParameter(CloudPrintJobTable.PrintJobID, printJobID);
        return getDTO(CloudPrintJob.class, query.getSelectSQL());
    }

     /**
      * Returns one more than the largest stored CloudPrintID, or 1 when no value could be read.
      */
     public int getNextCloudPrintJobID( ) {
        int result = 1;
        try {
            // When the highest stored id is 41, MAX gives 41 and the method returns 42.
            String sql = "SELECT MAX(" + CloudPrintJobTable.CloudPrintID + ")" +
                    " FROM " + CloudPrintJobTable.Table;
            try {
                begin();
                ResultSet r = executeSqlQuery(sql);
                try {
                    if (r.next()) {
                        // On an empty table MAX yields SQL NULL, which ResultSet.getInt reads as
                        // 0, so the result becomes 1.
                        result = r.getInt(1);
                        result++;
                    }
                } finally {
                    // The result set is closed in its own finally before end() runs, so it is
                    // released even if reading the value fails.
                    closeResultSet(r);
                }
            } catch (SQLException ex) {
                // fall back to the default id
            } finally {
                // end() pairs with begin() and runs whether or not the query threw.
                end();
            }
        } catch (Exception ex) {
        }
        // Any exception, including one from begin() or end(), leaves result at 1 or at the value
        // already computed.
        return result;
    }

   /**
    * deviceId is matched against the SiteCode column, alongside a fixed status id of 2 and a Retry
    * count of 0.
    */
   public List<CloudPrintJob> getAllReadyJobs(String deviceId) throws DataAccessException {
        QueryDef query = new QueryDef(CloudPrintJobTable.Table, getDbDriver());
        query.addParameter( CloudPrintJobTable.SiteCode, deviceId);
        query.addParameter( CloudPrintJobTable.Status, 2);
        query.addParameter( CloudPrintJobTable.Retry, 0);
        return getList(CloudPrintJob.class, query.getSelectSQL());
    }
    

}
