/*
 * Declares four native static methods and loads the 32-bit or 64-bit agent library for them,
 * choosing by the JVM's os.arch value; any other architecture value loads nothing here.
 */
package com.valvizo.printer.win32;

import com.valvizo.util.LibraryUtil;

public class Win32Custom
{
	static {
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

	public native static void RunNativePrinterNotifyThread (long hPrinter, boolean showRemovedJobs, PrinterNotify listener);
	public native static void QuitNativePrinterNotifyThread(long hPrinter);
	public native static String GetUsersInGroup (String groupName, String domainServerName);
	public native static void SendWindowsMessage(String serviceName, String title, String message);
}
