package com.valvizo.service;

import com.valvizo.databean.CloudPrintJobDataBean;
import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.DequeueJobsContext;
import com.valvizo.printing.PrintJobManager;
import com.valvizo.types.DequeueActionType;
import com.valvizo.util.DateUtil;
import com.valvizo.value.Account;
import com.valvizo.value.CloudPrintJob;
import com.valvizo.value.PrintJob;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Background loop that discards print jobs whose cloud job is waiting on a retry and has not been
 * updated for more than 3 minutes. It checks every napTime ms.
 */
public class JobDownloadMonitor extends Thread 
{
	private static Logger log = LoggerFactory.getLogger(JobDownloadMonitor.class);
	
	private volatile boolean abortThread = false;
	
	private static JobDownloadMonitor instance;
	
	private PrintJobDataBean printJobDataBean = new PrintJobDataBean();
	private CloudPrintJobDataBean cloudPrintJobDataBean = new CloudPrintJobDataBean();
	
	//check every 10 seconds...
	private int napTime = 10000;
	
	//true while the thread sleeps between checks
	private boolean isSleeping = true;
	
	//may hold the running conversion threads...
	private HashMap<Integer, ConvertToPDFThread> threadsRuning = new HashMap<Integer, ConvertToPDFThread>();
	
	/*
	 * 
	 * 	Singleton instance of the monitor thread
	 * 
	 */ 
	public static JobDownloadMonitor getInstance()
	{
		// The lazy creation happens under the class lock, so concurrent callers get the same
		// instance.
		synchronized (JobDownloadMonitor.class) 
		{
			if ( instance == null )
			{
				instance = new JobDownloadMonitor();
			}
		}
		return instance;
	}
	
	@Override
	public void run()
	{
		// periodically discard cloud print jobs that have waited too long
		while (!abortThread)
		{ 
			try
			{
				// retrieve print job details...
				List<PrintJob> printJobsList = null;
				
				printJobsList = printJobDataBean.getCurrentPrintJobs();
				
				//check if job exceeds three minutes
				for (PrintJob printJob: printJobsList) 
				{
					try
					{
						//we try to get content of that PrintJoboBject
						CloudPrintJob cloudPrintJob = cloudPrintJobDataBean.
							getCloudPrintJobForPrintJobID(printJob.getKey());
						if(cloudPrintJob != null)
						{
							//check if there is a waiting job, and the time expires!...
							if(cloudPrintJob.getRetry() == 1)
							{
								 // Without an update date the age cannot be measured, so the job
								 // is left as it is.
								 if(cloudPrintJob.getUpdateDate() == null)
								 {
									 log.debug("something is wrong");
									 continue;
								 }
								 
								if(timeExpired(cloudPrintJob.getUpdateDate()))
								{
									/////DISCARD THE JOB...
									////1. initialize our data holder
									DequeueJobsContext jobsContainer = new DequeueJobsContext();
									//2. add the action type for dequeuing
									jobsContainer.addSettingForDequeuing(DequeueActionType.Discard);
									//3. add the job to be dequeued to the correct container
									jobsContainer.add(DequeueActionType.Discard, printJob.getKey());
									//4. now dequeue the job 
									int pointOfSaleAccountKey = Account.NO_ACCOUNT_KEY;
									// The discard runs with no point-of-sale account.
									PrintJobManager.getInstance().dequeueAndArchiveJobs(jobsContainer, pointOfSaleAccountKey, 1);
								}
							}
						}
						
					}
					catch(Exception exHandle)
					{
						if(log.isDebugEnabled())
						{
							log.debug("Exception when handling CloudPrintJob Monitor: " + exHandle.toString());
						}
					}
				}
			}
			catch(DataAccessException e)
			{
				if(log.isDebugEnabled())
				{
					log.debug("Exception " + e.getMessage());
				}
			}
			
			try 
			{
				// put the thread to sleep...
				isSleeping = true;
				// isSleeping starts out true, so an abort before the first sleep still interrupts
				// the thread.
				Thread.sleep(napTime);
				isSleeping = false;
			} 
			catch (InterruptedException e) 
			{
				//woken up early, e.g. by abort()
			} 	
		}
	}
	
	public void abort()
	{
		// The interrupt only cuts the current sleep short. The loop stops once it sees
		// abortThread set.
		abortThread = true;
		if(isSleeping)
		{
			this.interrupt();
		}
	}
	
	protected void finalize() throws Throwable 
	{
		abortThread = true;
		super.finalize();
	}
	
	/**
	 * A job counts as expired once more than 3 minutes (180000 ms) have passed since its last
	 * update. A null timestamp yields false.
	 */
	private boolean timeExpired(Timestamp lastUpdated)
	{
		boolean expired = false;
		try
		{
			Timestamp actualTimeStampDate = null;
			Date actual;
			actual = new Date();
			actualTimeStampDate = new Timestamp(actual.getTime());
			//we add 3minutes in MS... if not success discard job...
			expired = (lastUpdated.getTime() + 3*DateUtil.MILLIS_IN_MINUTE) < actualTimeStampDate.getTime();
		}
		catch(Exception e)
		{
			
		}
		return expired;
	}
	
}
