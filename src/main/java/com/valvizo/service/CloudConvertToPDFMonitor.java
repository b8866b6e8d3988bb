/*
 * Polls every napTime milliseconds for cloud print jobs in NEW status and starts a
 * ConvertToPDFThread for each, keyed by submit ID, with at most maxNumberOfThreads running at
 * once. threadsRuning is the shared set of running conversions: run adds entries and
 * removeJobInProcess drops them, both under that map's lock, so a freed slot can be reused on the
 * next poll. The single instance is created lazily and discarded by abort.
 */
package com.valvizo.service;

import com.valvizo.databean.CloudPrintJobDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.types.CloudPrintJobStatus;
import com.valvizo.value.CloudPrintJob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudConvertToPDFMonitor extends Thread
{
    private static Logger log = LoggerFactory.getLogger(CloudConvertToPDFMonitor.class);
    private boolean abortThread = false;
    private int maxNumberOfThreads = 5;
    private static CloudConvertToPDFMonitor instance;
    private List<Integer> jobInProcess = new ArrayList<Integer>();
    private CloudPrintJobDataBean cloudPrintJobDataBean = new CloudPrintJobDataBean();
    private int napTime = 1000;
    private boolean isSleeping = true;
    private HashMap<Integer,  ConvertToPDFThread> threadsRuning = new HashMap<Integer, ConvertToPDFThread>();

    /**
     * Both branches return the same field; creation happens under the class lock so two first
     * callers cannot build two monitors.
     */
    public static CloudConvertToPDFMonitor getInstance()
    {
        synchronized (CloudConvertToPDFMonitor.class)
        {
            if (instance == null)
            {
                instance = new CloudConvertToPDFMonitor();
            }
            else
            {
                return instance;
            }
        }
        return instance;
    }
    
    public void removeJobInProcess(Integer job)
    {
        synchronized (this.threadsRuning)
        {
            this.threadsRuning.remove(job);
        }
    }

    @Override
    public void run()
    {
        while (!abortThread)
        {

            try
            {
                List<CloudPrintJob> cloudPrintJobList = null;
                // Only DataAccessException is handled here, after which the thread still sleeps
                // and polls again.
                cloudPrintJobList = cloudPrintJobDataBean.getAllCloudPrintJobsForStatus(CloudPrintJobStatus.NEW.getId());
                for (CloudPrintJob cloudPrintJob : cloudPrintJobList)
                {
                    if (log.isDebugEnabled())
                    {
                        log.debug("ThreadsRunning Size: " + this.threadsRuning.size());
                    }
                    
                    // The size check, duplicate check and insert run under one lock, so a
                    // concurrent removeJobInProcess cannot interleave between them.
                    synchronized (this.threadsRuning)
                    {
                    if (this.threadsRuning.size() < maxNumberOfThreads)
                    {
                        // A job still in NEW status on a later poll while its conversion runs is
                        // not started twice; with all 5 slots full the job is skipped and retried
                        // on a later poll.
                        if ( !this.threadsRuning.containsKey(cloudPrintJob.getSubmitID()) )
                        {
                            ConvertToPDFThread convert = new ConvertToPDFThread(this, cloudPrintJob);
                            this.threadsRuning.put(cloudPrintJob.getSubmitID(), convert);
                            convert.start();
                        }
                    }
                    }
                }
            }

            catch (DataAccessException e)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("Exception " + e.getMessage());
                }
            }

            // Sleep . . .
            try
            {
                isSleeping = true;
                Thread.sleep(napTime);
                isSleeping = false;
            }
            catch (InterruptedException e)
            {
                // absorb
            }
        }
    }

    /**
     * Ends the loop; getInstance afterwards returns a new, unstarted monitor.
     */
    public void abort()
    {
        abortThread = true;
        instance = null;
        // Only a sleeping thread is interrupted; one in the middle of a poll finishes that pass
        // and exits at the loop check.
        if (isSleeping)
            interrupt();
    }

    @Override
    protected void finalize() throws Throwable
    {
        abortThread = true;
        super.finalize();
    }

}
