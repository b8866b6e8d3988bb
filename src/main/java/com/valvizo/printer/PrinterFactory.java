package com.valvizo.printer;

import com.valvizo.printer.win32.Printer;
import com.valvizo.types.PrintSpoolerType;

/**
 * Factory to encapsulate the 
 * instantiation of the 
 * different Printer providers
 */
public class PrinterFactory {
	/**
	 * Get an instance of IPrinter supplied by the native print spooler (Windows, CUPS, LPR)
	 */
	public static IPrinter getPrinter(PrintSpoolerType spooler){
		// Windows is also the fallback for a null or unlisted spooler type, so callers always
		// receive a printer.
		if(PrintSpoolerType.Windows.equals(spooler)){
			return new Printer();
		}
		else if(PrintSpoolerType.LPRng.equals(spooler)){
				// Fully qualified names are used because all three providers share the class name
				// Printer.
				return new com.valvizo.printer.lpr.Printer();			
		}else if(PrintSpoolerType.CUPS.equals(spooler)){
			return new com.valvizo.printer.cups.Printer();			
		}
		
		// Any other value, null included, falls back to the Windows printer.
		return new Printer();
	}
}
