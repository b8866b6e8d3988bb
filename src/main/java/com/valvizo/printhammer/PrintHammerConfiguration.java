/*
 * Holds the settings for one print-hammer run: the target queues, how the run ends, the pause
 * between jobs and which spool file to send. It is a plain bean with no checks of its own; the
 * status reads the duration settings and queue list when it is set up, and the thread reads them
 * on every loop.
 */
package com.valvizo.printhammer;

import com.valvizo.types.PrintHammerDurationType;
import com.valvizo.types.PrintHammerPrintJobDurationType;
import com.valvizo.types.PrintHammerSpoolFileType;
import com.valvizo.value.PrintQueue;

import java.io.Serializable;
import java.util.List;

public class PrintHammerConfiguration implements Serializable {
	private static final long serialVersionUID = 3041821550813101346L;
	
	private List<PrintQueue> printQueues;

	private PrintHammerDurationType durationType;
	private PrintHammerPrintJobDurationType printJobDurationType;
	/**
	 * Meaning depends on the duration types: seconds when the run is time-bound, otherwise a job
	 * count, either per queue or in total.
	 */
	private int duration;
	/**
	 * Passed straight to Thread.sleep, so it is in milliseconds.
	 */
	private int pauseBetweenJobs;
	private PrintHammerSpoolFileType spoolFileType;
	
	public List<PrintQueue> getPrintQueues() {
		return printQueues;
	}
	public void setPrintQueues(List<PrintQueue> printQueues) {
		this.printQueues = printQueues;
	}
	public PrintHammerDurationType getDurationType() {
		return durationType;
	}
	public void setDurationType(PrintHammerDurationType durationType) {
		this.durationType = durationType;
	}
	public PrintHammerPrintJobDurationType getPrintJobDurationType() {
		return printJobDurationType;
	}
	public void setPrintJobDurationType(PrintHammerPrintJobDurationType printJobDurationType) {
		this.printJobDurationType = printJobDurationType;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public int getPauseBetweenJobs() {
		return pauseBetweenJobs;
	}
	public void setPauseBetweenJobs(int pauseBetweenJobs) {
		this.pauseBetweenJobs = pauseBetweenJobs;
	}
	public PrintHammerSpoolFileType getSpoolFileType() {
		return spoolFileType;
	}
	public void setSpoolFileType(PrintHammerSpoolFileType spoolFileType) {
		this.spoolFileType = spoolFileType;
	}
}
