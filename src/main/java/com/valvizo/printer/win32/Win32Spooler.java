/*
 * Declares native static methods over the print spooler, covering printers, spool directories and
 * jobs, and loads the agent library that implements them when the class is initialized.
 * OpenPrinter returns a long and most other methods take a long hPrinter, while many results come
 * back as Strings whose layout is set by the native side.
 */
package com.valvizo.printer.win32;

import com.valvizo.util.LibraryUtil;

public class Win32Spooler
{
	static {
		// x86 selects the 32-bit library and x86_64 or amd64 select the 64-bit one; any other
		// value skips loading here.
		String jvmArch = System.getProperty("os.arch");
		if (jvmArch.equals("x86"))
        {
        	LibraryUtil.loadLibrary ("Agent-x86-32");
        }
		else if (jvmArch.equals("x86_64") || jvmArch.equals("amd64"))
        {
        	LibraryUtil.loadLibrary ("Agent-x86-64");
        }
	}

	public native static  int IsLocalSpoolerRunning();

	public native static  String EnumPrinters (String machineName);
	public native static  String GetSpoolDirectory (String printerName);
    public native static  String GetDefaultSpoolDirectory(String machineName);

    public native static  long OpenPrinter(String printerName);
	public native static  void ClosePrinter(long hPrinter);

	public native static  String GetPrinter(long hPrinter);

	public native static  void PausePrinter(long hPrinter);
	public native static  void ResumePrinter(long hPrinter);
	public native static  void PurgePrinter(long hPrinter);

	public native static  String EnumJobs (long hPrinter);
	public native static  String GetJob(long hPrinter, long jobNo, boolean wantsPrinterInfo, boolean wantsDocInfo);
	public native static  void PauseJob(long hPrinter, long jobNo);
	public native static  void ResumeJob(long hPrinter, long jobNo);
	public native static  void CancelJob(long hPrinter, long jobNo);
	public native static  void SetJobAttributes(long hPrinter, long jobNo, String userName, String documentName, String dataType, int position);
	public native static  void PositionJob(long hPrinter, long jobNo, long position);

	public native static  String AddJob(long hPrinter);
	public native static  void ScheduleJob(long hPrinter, long jobNo);
}
