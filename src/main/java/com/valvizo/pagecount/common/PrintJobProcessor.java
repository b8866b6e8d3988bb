/*
 * Contract for a printer-language handler: identify checks a file, process returns its page count
 * data.
 */
package com.valvizo.pagecount.common;

import java.io.File;
import java.io.IOException;

public interface PrintJobProcessor 
{
	public boolean identify(File file, String extension) throws IOException;
	
	public PageCountData process() throws IOException;
	
	public String getPrinterLanguageID();
}
