/*
 * Watches one print queue on its own thread. run opens the printer through the service's spooler
 * and repeatedly hands its handle and this listener to a native notification call, reopening the
 * printer between passes until shutdown clears the restart flag. Job notifications enter onSetJob,
 * which looks up the job's tracked state in the service and routes to the redirect or the regular
 * handler. Those handlers pause, cancel or retag jobs and write new states back through the
 * service, while printer status notifications are logged and their last flags kept.
 */
package com.valvizo.queue;

import com.valvizo.printer.IPrinter;
import com.valvizo.printer.PrinterFactory;
import com.valvizo.printer.win32.JobStatus;
import com.valvizo.printer.win32.PrinterNotify;
import com.valvizo.printer.win32.PrinterStatus;
import com.valvizo.printer.win32.Win32Custom;
import com.valvizo.service.AgentService;
import com.valvizo.system.SystemProperties;
import com.valvizo.value.PrintQueue;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueueMonitor
extends Thread
implements PrinterNotify
{
	private static final Logger log = LoggerFactory.getLogger(QueueMonitor.class);

	private final AgentService service;
	private final int queueno;
    /**
     * Set to the opposite of the queue's isReverseDNS value in the constructor and passed to the
     * printer in run.
     */
    private boolean reverseDNS = true;
	private boolean recordingJobs = true;
	private IPrinter printer = null;
	private String printerName;
	private long lastStatusFlags = 0;
	private long lastPrinterStatusFlags = 0;
	/**
	 * Read by run after each native call returns and cleared by shutdown.
	 */
	private Boolean restartOnExit = true;
	
	public QueueMonitor(PrintQueue printQueue, AgentService service, boolean recordingJobs)
	{
		// The thread name carries the queue number, for example "QMon-q7" for queue 7.
		super ("QMon-q" + printQueue.getQueueNo());
        this.service = service;
		this.printerName = printQueue.getQueueName();
        this.queueno = printQueue.getQueueNo();
		this.reverseDNS = true;
		if (printQueue.isReverseDNS()) {
			this.reverseDNS = false;
		}
		this.recordingJobs = recordingJobs;
	}

	public int getQueueNo()
    {
        return queueno;
    }
	
	public String getQueueName()
	{
		return printerName;
	}

	public void run()
	{
		if (SystemProperties.getInstance().isExtremeLoggingEnabled())
		{
			log.info("Starting monitoring and notification thread for printer " + printerName);
		}

		try
		{
			// Any failure to obtain or open the printer ends the thread before the loop, with only
			// an info log.
			printer = PrinterFactory.getPrinter(service.getPrintSpooler());
			printer.open(printerName);
		}
		catch (Exception ex)
		{
			log.info("Print queue " + printerName + " cannot be monitored because it does not exist or is not permissioned properly");
			return;
		}
		
		// Read before the loop, so if shutdown has already run, the loop body never executes.
		boolean restart = restartOnExit.booleanValue();

		printer.setReverseDNS(reverseDNS);
		setPriority(MAX_PRIORITY);

		while (restart)
		{
			try
			{
				if (!printer.isOpen())
				{
					printer.open(printerName);
					log.info("Restarting notification thread for printer " + printerName);
				}
				
				// Passes this object as the PrinterNotify listener; the printer is closed only
				// after this call returns, and the next pass reopens it.
				Win32Custom.RunNativePrinterNotifyThread(printer.getHandle(), recordingJobs, this);
				printer.close();
				
				synchronized (restartOnExit)
				{
					restart = restartOnExit.booleanValue();
				}
			}
			catch (Exception ex)
			{
				log.error("Error with queue monitor " + printerName, ex);
					restart = false;
			}
		}

		printer = null;
		log.info("Stopped notification thread for printer " + printerName);
	}

	public void shutdown()
	{
		log.info("Shutting down queue monitor " + printerName);
		synchronized (restartOnExit)
		{
			// Cleared before the native quit, so when the native call returns in run the loop
			// reads false and stops.
			restartOnExit = false;
		}
		
		if (printer != null && printer.isOpen())
		{
			Win32Custom.QuitNativePrinterNotifyThread(printer.getHandle());
		}
	}

	public void setPrinter(IPrinter printer) {
		this.printer = printer;
	}

	public IPrinter getPrinter() {
		return printer;
	}

	public void onSetJob(long jobNo, long jobStatusFlags)
	{
		if (JobStatus.Printing.isSet(jobStatusFlags))
		{
			lastStatusFlags = jobStatusFlags;
		}
		
		// Exact text match: flags 0x2012 give "0x2012" and match, while 0x12012 or any extra bit
		// does not; the warning is logged either way, but the job is cancelled only when the load
		// balancer is active.
		String errorCode = "0x" + "2012";
		if (errorCode.equals("0x" + Long.toHexString(jobStatusFlags)))
    	{
    		log.warn("Printer " + printerName + " returned jobStatusFlag of 0x" + Long.toHexString(jobStatusFlags) + " for q" + queueno + " job " + jobNo + " and cancelling the job");
    		if (SystemProperties.getInstance().isLoadBalancerActive()) {
    			printer.cancelJob(jobNo);
    		}
    	}
		
		JobState currentJobState = service.getPrintJobState(queueno, (int)jobNo);
		if (currentJobState != null)
		{
			if (log.isDebugEnabled())
			{
			}
		}
		
		// A job marked for redirect, with or without release, goes to the redirect handler, which
		// is told which of the two applies.
		if (service.isJobRedirect(queueno, (int)jobNo) || service.isJobRedirectAndRelease(queueno, (int)jobNo))
		{
			handleRedirectJobs(jobNo, jobStatusFlags, currentJobState, service.isJobRedirectAndRelease(queueno, (int)jobNo));
		}
		else
		{
			handleRegularJobs(jobNo, jobStatusFlags, currentJobState);
		}
	}
	
	public void onPrinterStatusChange(long printerStatusFlags)
	{
		if (log.isTraceEnabled())
		{
			log.trace(getQueueName()+ " spooler status notification received: status=0x"+Long.toHexString(printerStatusFlags));
		}
		
		if (log.isDebugEnabled())
		{
			// Unknown has code 0 and (flags & 0) == 0 always holds, so Unknown is in every list;
			// with the load balancer active, each debug-enabled notification therefore also logs
			// the Unknown warning.
			List<PrinterStatus> statusList = PrinterStatus.getStatusList(printerStatusFlags);
			for (PrinterStatus status: statusList) {
				if (!status.equals(PrinterStatus.Unknown)) {
					log.debug("The status for print queue " + printerName + " shows the queue is: " + status.getDesc() + " and the code is " + printerStatusFlags);
				} else {
					if (SystemProperties.getInstance().isLoadBalancerActive()) {
						log.warn("The status for print queue " + printerName + " shows the queue is: Unknown and the code is " + printerStatusFlags);
					}
				}
			}
		}
		lastPrinterStatusFlags = printerStatusFlags;
	}
	
	public void onError(String message)
	{
		log.info("Queue " + printerName + ": " + message);
	}
	
	public void onTrace(String message)
	{
		if (log.isTraceEnabled())
		{
			log.trace(printerName + "\t" + message);
		}
	}
	
	private void handleRegularJobs(long jobNo, long jobStatusFlags, JobState currentJobState)
	{
		// A deleted job that is still untracked while recording is handled like a live job
		if ((JobStatus.Deleted.isSet(jobStatusFlags) || JobStatus.Deleting.isSet(jobStatusFlags))
				&& !(currentJobState == null && recordingJobs)) {
			// A deleted job outside the Release or Delete states is tagged ManualDiscard; one in
			// those states has its state set to null.
			if (currentJobState != JobState.Release && currentJobState != JobState.Delete)
			{
				service.setJobState(queueno, (int)jobNo, JobState.ManualDiscard);
			} else {
				service.setJobState(queueno, (int)jobNo, null);
			}
			return;
		}
		
		// While recording, a spooling job is paused unless it is already paused, and it is tagged
		// Track.
		if (recordingJobs && JobStatus.Spooling.isSet(jobStatusFlags)) {
			if (!JobStatus.Paused.isSet(jobStatusFlags))
			{
				printer.pauseJob(jobNo);
			}
			
			service.setJobState(queueno, (int)jobNo, JobState.Track);
		} else if (JobStatus.isPrintCapable(jobStatusFlags)) {
			// A tracked job that becomes print-capable is paused, moved to Process, and processing
			// is started; jobs already in Wait, Process or InProcess are paused again.
			if (currentJobState == JobState.Track)
			{
				printer.pauseJob(jobNo);
				service.setJobState(queueno, (int)jobNo, JobState.Process);
				service.runProcess();
			} else if (currentJobState == JobState.Wait || currentJobState == JobState.Process || currentJobState == JobState.InProcess) {
				printer.pauseJob(jobNo);
			}
		} else if (JobStatus.Paused.isSet(jobStatusFlags)) {
			// Reached only when the job is not print-capable; a paused Track job that is no longer
			// spooling moves to Process.
			if (currentJobState != null) {
				if (!JobStatus.Spooling.isSet(jobStatusFlags) && currentJobState == JobState.Track) {
					service.setJobState(queueno, (int)jobNo, JobState.Process);
					service.runProcess();
				}
			}
		}
		
		// A job that is printing, or restarting while unpaused, in Track, Wait, Process or
		// ManualDiscard gets two cancelJob calls; InProcess, Hold, Release and untracked jobs are
		// left alone.
		if (JobStatus.Printing.isSet(jobStatusFlags) || (JobStatus.Restart.isSet(jobStatusFlags) && !JobStatus.Paused.isSet(jobStatusFlags))) {
			if (currentJobState == JobState.Track || currentJobState == JobState.Wait || currentJobState == JobState.Process)
			{
				log.info("Force-deleting job due to attempts to bypass the Agent - q" + queueno + " job " + jobNo);
				printer.cancelJob(jobNo);
				printer.cancelJob(jobNo);
			} else if (currentJobState == JobState.ManualDiscard) {
				log.info("Force-deleting job due to multiple attempts to bypass the Agent - q" + queueno + " job " + jobNo);
				printer.cancelJob(jobNo);
				printer.cancelJob(jobNo);
			}
		}
	}

	private void handleRedirectJobs(long jobNo, long jobStatusFlags, JobState currentJobState, boolean release)
	{
		if ((JobStatus.Deleted.isSet(jobStatusFlags) || JobStatus.Deleting.isSet(jobStatusFlags))
				&& !(currentJobState == null && recordingJobs)) {
			// On deletion only the plain redirect flag is cleared, along with the job's state.
			service.setJobRedirect(queueno, (int)jobNo, false);
			service.setJobState(queueno, (int)jobNo, null);
		} else if (JobStatus.isPrintCapable(jobStatusFlags) || !JobStatus.Spooling.isSet(jobStatusFlags)) {
			if (release) {
				service.setJobRedirectAndRelease(queueno, (int)jobNo, false);
				service.setJobState(queueno, (int)jobNo, JobState.Release);
			} else {
				service.setJobRedirect(queueno, (int)jobNo, false);
				service.setJobState(queueno, (int)jobNo, JobState.Hold);
			}
		}
	}
	
	/**
	 * find needs an exact code, so combined flags such as 0x81 (Paused plus Offline) give null,
	 * and 0 gives Unknown.
	 */
	public PrinterStatus getLastPrinterStatusFlags()
	{
		return PrinterStatus.find(lastPrinterStatusFlags);
	}
}
