package com.valvizo.service;

import com.valvizo.databean.CloudPrintJobDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.databean.ZPayDeviceDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.types.CloudPrintJobStatus;
import com.valvizo.util.DateUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.CloudPrintJob;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.valvizo.value.ZPayDevice;
import com.zalberia.netzcoreprint.PrintFile;
import com.zalberia.netzcoreprint.PrintFileNoSync;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts one cloud print job to PDF on its own thread and tells the monitor when it is done,
 * whether it succeeded or not.
 */
public class ConvertToPDFThread extends Thread
{
	private static Logger log = LoggerFactory.getLogger(ConvertToPDFThread.class);
	
	private boolean abortThread = false;
	
	private CloudPrintJobDataBean cloudPrintJobDataBean = new CloudPrintJobDataBean();
	private ZPayDeviceDataBean zPayDeviceDataBean = new ZPayDeviceDataBean();
	private PrintServerDataBean printServerDataBean = new PrintServerDataBean();
	private PrintQueueDataBean printQueueDataBean = new PrintQueueDataBean();
	
	private CloudConvertToPDFMonitor monitor;
	
	private PrintServer printServer = null;
	
	private CloudPrintJob cloudPrintJob;
	
	public ConvertToPDFThread(CloudConvertToPDFMonitor monitor, CloudPrintJob cloudPrintJob)
	{
		this.monitor = monitor;
		this.cloudPrintJob = cloudPrintJob;
	}
	
	@Override
	public void run()
	{	
		try
		{
			// Only the first print server returned is used. A null server or one with a negative
			// key is rejected further down with PRINT_SERVER_NOT_FOUND.
			List<?> printServers = printServerDataBean.getAllPrintServers();
			if(!printServers.isEmpty())
			{
				printServer = (PrintServer) printServers.get(0);
			}
			
			//update the cloudPrintJob to converting status
			this.cloudPrintJob.setStatus(CloudPrintJobStatus.CONVERTING_DOCUMENT_TO_PDF);
			this.cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
			// Persisting the CONVERTING status before any check means the stored job shows it is
			// being worked on while the checks run.
			this.cloudPrintJob = cloudPrintJobDataBean.persist(this.cloudPrintJob);
			
			String fileName = this.cloudPrintJob.getFileName();
			
			
			//FInd if there is QueueNo for the SiteCode...
			PrintQueue printQueue = null;
			// Each rejection below reloads the job by key, sets a final status, persists it,
			// notifies the monitor and returns. Any exception in these checks ends as
			// REJECTED_EXCEPTION.
			try
			{
				//check if job is too old...
				boolean timeExpired = timeExpired(cloudPrintJob.getCreatedDate());
				
				if(timeExpired)
				{
					if(log.isDebugEnabled())
					{
						log.debug("Time Expired for cloud print job id " + cloudPrintJob.getKey());
					}
					
					// The job is reloaded from the store before the failure status is set, so the
					// status is written onto the stored record rather than onto the copy held by
					// this thread.
					this.cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
					this.cloudPrintJob.setStatus(CloudPrintJobStatus.TIME_EXPIRED);
					this.cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
					this.cloudPrintJob = cloudPrintJobDataBean.persist(this.cloudPrintJob);
					
					removeJobInProcess();
					return;
				}
				//check if sitecode was provided...
				else if(StrUtil.isEmpty(cloudPrintJob.getSiteCode()))
				{		
					if(log.isDebugEnabled())
					{
						log.debug("There is no SiteCode provided in the request for " + cloudPrintJob.getKey());
					}
					
					this.cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
					this.cloudPrintJob.setStatus(CloudPrintJobStatus.MISSING_SITECODE);
					this.cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
					this.cloudPrintJob = cloudPrintJobDataBean.persist(this.cloudPrintJob);
					
					removeJobInProcess();
					return;
				}
				
				//we now have a valid sitecode so we can check for the MOBILE Queue..
				ZPayDevice zPayDevice = zPayDeviceDataBean.getZPayDeviceByName(cloudPrintJob.getSiteCode());
				// A mobile queue number below 10 counts as not set, the same as having no device
				// for the site code.
				if(zPayDevice == null || zPayDevice.getMobileServiceQueueNo() < 10)
				{		
					if(log.isDebugEnabled())
					{
						log.debug("Mobile Print Queue is not set for SiteCode: " + cloudPrintJob.getSiteCode());
					}
					
					this.cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
					this.cloudPrintJob.setStatus(CloudPrintJobStatus.MISSING_MOBILE_QUEUE);
					this.cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
					this.cloudPrintJob = cloudPrintJobDataBean.persist(this.cloudPrintJob);
					
					removeJobInProcess();
					return;
				}
				
				/*
				 * make sure a PrintServer was found
				 */
				else if(printServer == null || printServer.getKey() < 0)
				{
					this.cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
					this.cloudPrintJob.setStatus(CloudPrintJobStatus.PRINT_SERVER_NOT_FOUND);
					this.cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
					this.cloudPrintJob = cloudPrintJobDataBean.persist(this.cloudPrintJob);
					
					removeJobInProcess();
					return;
				}
				
				//we try to get the PrintQueue instance from PrintServer and QueueNo...
				printQueue = printQueueDataBean.getPrintQueue(printServer.getKey(), zPayDevice.getMobileServiceQueueNo());
				if(printQueue == null)
				{
					this.cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
					this.cloudPrintJob.setStatus(CloudPrintJobStatus.PRINT_QUEUE_NOT_FOUND);
					this.cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
					this.cloudPrintJob = cloudPrintJobDataBean.persist(this.cloudPrintJob);
					
					removeJobInProcess();
					return;
				}
			}
			catch(Exception pqEx)
			{
				if(log.isDebugEnabled())
				{
					log.debug("Exception while trying to get PrintQUeue: " + pqEx.toString());
				}
				
				this.cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
				this.cloudPrintJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
				this.cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
				this.cloudPrintJob = cloudPrintJobDataBean.persist(this.cloudPrintJob);
				
				removeJobInProcess();
				return;
			}
			
			//PrintServer and PrintQueue were fetched, so we can proceed
			// handle the conversion part
			
			if(fileName != null )
			{
				fileName = fileName.toLowerCase();
				// Image formats
				if( fileName.toLowerCase().endsWith(".png") ||
					fileName.toLowerCase().endsWith(".gif") ||
					fileName.toLowerCase().endsWith(".jpg") ||
					fileName.toLowerCase().endsWith(".jpeg")||
					fileName.toLowerCase().endsWith(".bmp")
					)
				{
					// Extensions are matched case-insensitively, since the file name was
					// lower-cased above before the image, txt, log and office checks.
					PrintFileNoSync printFile = new PrintFileNoSync();
					// we get the PDF name and update the cloudPrintJob!
					this.cloudPrintJob = printFile.getPDFFileNameForImage(this.cloudPrintJob);
					// a failed conversion leaves the job rejected
					if(cloudPrintJob.getStatus().equals(CloudPrintJobStatus.REJECTED_EXCEPTION))
					{
						this.cloudPrintJob = cloudPrintJobDataBean.persist(this.cloudPrintJob);
						
						removeJobInProcess();
						return;
					}
					// we get the Filename of the generated PDF
					fileName = this.cloudPrintJob.getFileName();
				}
			
				//we handle here TXT too as PDF
				if(fileName.endsWith(".txt") || fileName.endsWith(".log") )
				{
					// This runs after the image step, so it tests the file name that step may have
					// replaced.
					PrintFileNoSync printFile = new PrintFileNoSync();
					//we get the PDF name and update the cloudPrintJob!
					this.cloudPrintJob = printFile.getPDFFileNameFromTxt(this.cloudPrintJob);
					//we get the Filename of the generated PDF
					fileName = this.cloudPrintJob.getFileName();
					//we update the DB because we basically change the filename, to the generated PDF
					this.cloudPrintJob = cloudPrintJobDataBean.persist(this.cloudPrintJob);
				}
				
				//check for errors state...
				if(printServer == null || printQueue == null)
				{
					// The checks above return early when the server or queue is missing, so this
					// branch is reached only if one of them is still null here.
					this.cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
					this.cloudPrintJob.setStatus(CloudPrintJobStatus.ONENOTE_BAD_DRIVER);
					this.cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
					this.cloudPrintJob = cloudPrintJobDataBean.persist(this.cloudPrintJob);
					
					removeJobInProcess();
					return;
				}
				//MS Documents Format Check
				else if(	fileName.endsWith(".docx")		||
							fileName.endsWith(".doc") 		||
							fileName.endsWith(".dot") 		||
							fileName.endsWith(".dotx") 		||
							fileName.endsWith(".docm")  	||
							fileName.endsWith(".rtf") 		||
							fileName.endsWith(".wpd") 		||
							
							fileName.endsWith(".xls")  		||
							fileName.endsWith(".xlsx") 		||
							fileName.endsWith(".xlsm") 		||
							fileName.endsWith(".xlsb") 		||
							fileName.endsWith(".xlt")  		||
							fileName.endsWith(".xltx")		||
							fileName.endsWith(".xltm")		||
							fileName.endsWith(".csv")		||
							
							fileName.endsWith(".ppt")		||
							fileName.endsWith(".pptx")		||
							fileName.endsWith(".pptm")		||
							fileName.endsWith(".pps")		||
							fileName.endsWith(".ppsx")		||
							fileName.endsWith(".ppsm")		||
							fileName.endsWith(".pot")		||
							fileName.endsWith(".potx")		||
							fileName.endsWith(".potm")		||
							
							fileName.endsWith(".msg")		||
							fileName.endsWith(".vcf")		||
							fileName.endsWith(".ics")		||
							
							fileName.endsWith(".odt")       ||
							fileName.endsWith(".odp")       ||
							fileName.endsWith(".ods")
						)
				{
					// A REJECTED_EXCEPTION result or a thrown exception stops the job here.
					try
					{
						if(log.isDebugEnabled())
						{
							log.debug("Microsoft Document: " + cloudPrintJob.getFileName() +
								" is about to be converted into PDF.");
						}
						
						//here we get the pdf file name and also we update the cloudPrintJob to converted..
						this.cloudPrintJob = PrintFile.getInstance().
							getPDFFileForMSDoc(
										this.cloudPrintJob, 
										printServer.getKey(), 
										printQueue.getQueueNo(),
										cloudPrintJobDataBean);
						
						//we check for the status for converting into PDF...
						if(cloudPrintJob.getStatus().equals(CloudPrintJobStatus.REJECTED_EXCEPTION))
						{
							if(log.isDebugEnabled())
							{
								log.debug("Could not convert into PDF for Cloud PrintJOB ID: "+ cloudPrintJob.getKey());
							}
							
							removeJobInProcess();
							return;
						}
						
					}
					catch(Exception exMS)
					{
						if(log.isDebugEnabled())
						{
							log.debug("Exception: when trying to convert MS into PDF" + exMS.toString());
						}
						
						this.cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
						this.cloudPrintJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
						this.cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
						this.cloudPrintJob = cloudPrintJobDataBean.persist(this.cloudPrintJob);
						
						removeJobInProcess();
						return;
					}
				}
			}
				
			//we need to update the job to set to PDF so the dispacher will send it to the device!
			cloudPrintJob.setStatus(CloudPrintJobStatus.PDF_DOCUMENT);
			// Every job that gets here is marked PDF_DOCUMENT. This includes jobs whose extension
			// matched no branch and jobs with a null file name.
			cloudPrintJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
			cloudPrintJobDataBean.persist(cloudPrintJob);
			
			
			//close the thread and updated the monitor
			monitor.removeJobInProcess(cloudPrintJob.getSubmitID());
		}
		catch(Exception e)
		{
			if(log.isDebugEnabled())
			{
				log.debug("Exceptoin: " + e.toString());
			}
			
			// the job must not stay in converting status, which no monitor picks up again
			try
			{
				CloudPrintJob failedJob = cloudPrintJobDataBean.getCloudPrintJob(cloudPrintJob.getKey());
				failedJob.setStatus(CloudPrintJobStatus.REJECTED_EXCEPTION);
				failedJob.setLastUpdate(new Timestamp(System.currentTimeMillis()));
				cloudPrintJobDataBean.persist(failedJob);
			}
			catch(Exception exStatus)
			{
			}
			
			removeJobInProcess();
			return;
		}
	}
	
	/**
	 * Every early exit goes through here, so the monitor always drops the submit ID before the
	 * thread ends.
	 */
	private void removeJobInProcess()
	{
		monitor.removeJobInProcess(cloudPrintJob.getSubmitID());
		abort();
	}
	
	public void abort()
	{
		abortThread = true;
		// The interrupt only sets this thread's interrupt flag. Because run returns straight after
		// calling this, it acts as a final cleanup.
		this.interrupt();
	}
	
	/**
	 * A job counts as expired once more than 10 minutes have passed since it was created. For
	 * example, created at 0 ms, it is expired once the current time exceeds 600000 ms. A null date
	 * throws inside the try and yields false, so the job is not expired.
	 */
	private boolean timeExpired(Timestamp createdDate)
	{
		boolean expired = false;
		try
		{
			Timestamp actualTimeStampDate = null;
			Date actual;
			actual = new Date();
			actualTimeStampDate = new Timestamp(actual.getTime());
			//we add 10 minutes in MS... if not success discard job...
			expired = (createdDate.getTime() + 10*DateUtil.MILLIS_IN_MINUTE) < actualTimeStampDate.getTime();
		}
		catch(Exception e)
		{
			
		}
		return expired;
	}
}
