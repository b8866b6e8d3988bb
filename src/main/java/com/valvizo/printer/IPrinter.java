package com.valvizo.printer;

import com.valvizo.extended.ServerQueue;
import com.valvizo.printer.win32.JobInfo2;
import com.valvizo.service.AgentService;
import com.valvizo.value.PrintJob;

import java.io.File;

/**
 * Printer interface used by the different
 * print spoolers (LPR, CUPS, Windows)
 *
 */
public interface IPrinter {
    /**
     * Invalid job number
     */
    public static final int INVALID_JOB_NO = -1;
    
    /**
     * Native handle of the open queue; its meaning depends on the spooler implementation.
     */
    public long getHandle();

    /**
     * Set the reverse DNS lookup on the print server

     * @param reverseDNS true = RDNS lookup enabled
     * @param reverseDNS false = RDNS lookup disabled 
     */
    public void setReverseDNS(
	    boolean reverseDNS);
    
    /**
     * Returns the reverse DNS lookup setting last applied through setReverseDNS.
     */
    public boolean getReverseDNS();
    
    /**
     * Returns every spool file held for the job; a job can be spooled as several files.
     */
    public File[] getSpoolFiles(
	    int jobNo);
    
    /**
     * Convenience for jobs whose data sits in a single spool file.
     */
    public File getFirstSpoolFile(
	    int jobNo);
  	  
    /**
     * Opens a print queue
     * 
     * @param name Name of print queue to open
     */
    public void open(
	    String name);
    	
    /**
     * Closes a print queue
     */
    public void close();

    /**
     * Get information about the open printer
     */
    public IPrinterInfo2 getInfo();
    
    /**
     * Pause a printer queue
     */
    public void pause();
    	
    /**
     * Resume a printer queue
     */
    public void resume();
    
    /**
     * Purge the printer queue.
     */
    public void purge();
    	
    /**
     * Get an array containing the current jobs in the printer
     */
    public JobInfo2[] getJobList();
  
    /**
     * Get information about a single job
     */
    public JobInfo2 getJob(long jobNo);

    /**
     * Pause a job in a print queue.
     * 
     * @param jobNo Job number
     */
    public void pauseJob(
	    long jobNo);
	    
    /**
     * Resume a job in a print queue.
     * 
     * @param jobNo Job number
     */
    public void resumeJob(
	    long jobNo);
    
    /**
     * Cancel a job in a print queue.
     * 
     * @param jobNo Job number
     */
    public void cancelJob(
	    long jobNo);

    /**
     * Position a job within a print queue.
     * 
     * @param destRank Destination rank
     * @param jobNo Job number
     */
    public void positionJob(
	    long destRank,
	    long jobNo);
    
    /**
     * Schedule a job in queue.
     * 
     * @param jobNo Job number
     */
    public void scheduleJob(
	    long jobNo);

    /**
     * Redirect a job to a different print queue
     *
     * @param printJob A PrintJob instance
     * @param printQueue Current queue the job resides in
     * @param destPrinter Destination queue
     * @param service Instance of the AgentService service
     */
	public int redirectJob(PrintJob printJob, ServerQueue printQueue, IPrinter destPrinter, AgentService service, boolean bConlistSpoolfiles );
    
    /**
     * True between a successful open and the matching close.
     */
    public boolean isOpen();
    
    /**
     * Adds the given files to the job's spool; the returned int is whatever the implementation
     * reports for the added files.
     */
    public int addSpoolFilesToQueue(PrintJob job, boolean bDataFile, int iSpoolCount, File[] files);
    
    /**
     * Appends the raw bytes as a new spool file of the given job.
     */
    public int addSpoolFile(int jobNo, byte[] buf);
}
