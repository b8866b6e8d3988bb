/*
 * Singleton front end that owns at most one print-hammer thread at a time and lets callers start,
 * stop and inspect a run. Status and configuration come from whichever thread was last created,
 * including one that has already finished, and are null only before the first start.
 */
package com.valvizo.printhammer;

import com.valvizo.exception.AppException;

public class PrintHammerManager {
	private static final PrintHammerManager instance = new PrintHammerManager();
	
	private PrintHammerThread printHammerThread = null;
			
	private PrintHammerManager() {
	}
	
	public static PrintHammerManager getInstance() {
		return instance;
	}
	
	public boolean isThreadRunning() {
		if (printHammerThread != null)
			return printHammerThread.isRunning();
		return false;
	}
	
	public void startPrintHammer(PrintHammerConfiguration printHammerConfig) throws AppException {
		if (printHammerConfig == null)
			throw new IllegalArgumentException("A Print Hammer Configuration must be specified.");
		
		// A finished thread is replaced because a Java thread can be started only once; a thread
		// that exists but has not yet run is reused.
		if (printHammerThread == null || printHammerThread.isHasRun()) {
			printHammerThread = new PrintHammerThread();
			printHammerThread.setName("printHammerThread");
		}
		
		if (printHammerThread.isRunning())
			throw new AppException("Print Hammer already running.");
		
		printHammerThread.startPrintHammer(printHammerConfig);
	}
	
	public void stopPrintHammer() throws AppException {
		if (printHammerThread != null && printHammerThread.isRunning())
			printHammerThread.abortPrintHammer();
		else
			throw new AppException("No Print Hammer running.");
	}
	
	public PrintHammerConfiguration getCurrentConfiguration() {
		if (printHammerThread != null)
			return printHammerThread.getPrintHammerConfig();
		return null;
	}
	
	public PrintHammerStatus getCurrentStatus() {
		if (printHammerThread != null)
			return printHammerThread.getPrintHammerStatus();
		return null;
	}
}
