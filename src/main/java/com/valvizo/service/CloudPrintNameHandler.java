/*
 * Runs a singleton polling thread that, after a one-second pause and then once per second,
 * resolves cloud print jobs waiting for a print name. Jobs that already have a print name and a
 * positive print job key go, with their PrintJob and upload path, to
 * PrintFile.handleCloudPrintName. Jobs still without a name more than a minute after creation get
 * "Unknown_User" and are persisted. Each job has its own try block, so one failure does not stop
 * the rest of the pass, and abort ends the loop by flag and interrupt.
 */
package com.valvizo.service;

import com.valvizo.databean.CloudPrintJobDataBean;
import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.types.CloudPrintJobStatus;
import com.valvizo.util.DateUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.CloudPrintJob;
import com.valvizo.value.PrintJob;
import com.zalberia.netzcoreprint.PrintFile;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudPrintNameHandler extends Thread
{
    private static Logger log = LoggerFactory.getLogger(CloudPrintNameHandler.class);
    private static CloudPrintNameHandler instance = new CloudPrintNameHandler();
    private boolean abortThread = false;
    private boolean isSleeping = true;
    private int napTime = 1000;

    public static CloudPrintNameHandler getInstance()
    {
        return instance;
    }

    public void abort()
    {
        abortThread = true;

        if (isSleeping)
        {
            interrupt();
        }
    }

    @Override
    public void run()
    {
        // short pause before the first pass
        try
        {
            Thread.sleep(napTime);
        }
        catch (InterruptedException e)
        {
            // absorb
        }

        while (!abortThread)
        {
            try
            {
                processCloudJobPrintName();                                        
            }
            catch (Exception ex)
            {
                log.debug("Exception while running CPU Thread Monitoring: " + ex.getMessage());
            }

            //sleep until next execution
            try
            {
                isSleeping = true;
                sleep(napTime);
                isSleeping = false;
            }
            catch (InterruptedException ex)
            {
                // Without the abort flag an interrupt only shortens the wait before the next pass.
                if (abortThread)
                {
                    break;
                }
            }
        }
    }    

    private void processCloudJobPrintName()
    {
        try
        {
            CloudPrintJobDataBean cloudPrintJobDataBean = new CloudPrintJobDataBean();
            List<CloudPrintJob> cloudPrintJobList = cloudPrintJobDataBean.getAllCloudPrintJobsForStatus(CloudPrintJobStatus.WAITING_FOR_PRINTNAME.getId());
            for (CloudPrintJob cloudPrintJob : cloudPrintJobList)
            {
                try
                {
                if ( !StrUtil.isEmpty(cloudPrintJob.getPrintName()) && cloudPrintJob.getPrintjobKey() > 0)
                {                                                           
                    // The stored file name is prefixed by the job key, e.g. key 42 and file a.pdf
                    // give 42_a.pdf under the fixed upload directory.
                    String fileName = Integer.toString(cloudPrintJob.getKey()) + "_" + cloudPrintJob.getFileName();
                    String fullFileName = "C://CloudPrinting//UploadedFiles//" + fileName;
                    PrintJob printJob = new PrintJobDataBean().getPrintJob(cloudPrintJob.getPrintjobKey());
                    PrintFile.getInstance().handleCloudPrintName(printJob, cloudPrintJob, fullFileName, cloudPrintJobDataBean, false);
                }
                else if (timeExpired(cloudPrintJob.getCreatedDate()) && StrUtil.isEmpty(cloudPrintJob.getPrintName()))
                {
                    // Reloads the job by key before setting the name, so the persisted copy is the
                    // stored one rather than the list entry; if the job stays in this status, a
                    // later pass sends it down the first branch once its print job key is
                    // positive.
                    cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
                    cloudPrintJob.setPrintName("Unknown_User");
                    cloudPrintJob = cloudPrintJobDataBean.persist(cloudPrintJob);
                }
                }
                catch (Exception ex)
                {
                    if (log.isDebugEnabled())
                    {
                        log.debug("Exception while processing cloud print job's print name: " + ex.toString());
                    }
                }
            }
        }
        catch (Exception ex)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Exception while processing cloud print job's print name: " + ex.toString());
            }
        }

    }
    
    /**
     * Strictly more than one minute must have passed: created at t, a check at t+60001 ms returns
     * true and at t+60000 ms false.
     */
    private boolean timeExpired(Timestamp createdDate)
    {
        boolean expired = false;
        try
        {
            Timestamp actualTimeStampDate = null;

            Date actual = new java.util.Date();
            actualTimeStampDate = new Timestamp(actual.getTime());

            // A null createdDate throws here and is swallowed, so such a job is treated as not
            // expired and never defaulted.
            expired = ((createdDate.getTime() + DateUtil.MILLIS_IN_MINUTE) < actualTimeStampDate.getTime());
        }
        catch (Exception e)
        {

        }
        return expired;
    }

}
