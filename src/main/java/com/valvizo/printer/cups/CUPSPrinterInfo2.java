/*
 * Minimal IPrinterInfo2 for a CUPS queue that holds only the server name, queue name and spool
 * directory passed to the constructor. The queue name serves as both printer name and share name.
 * Every other string getter and getStatus return null, and every numeric getter returns 0, so
 * callers receive placeholders rather than values read from CUPS.
 */
package com.valvizo.printer.cups;

import com.valvizo.printer.IPrinterInfo2;
import com.valvizo.printer.win32.PrinterStatus;

public class CUPSPrinterInfo2 implements IPrinterInfo2 {
	private String serverName;
	private String queueName;
	private String spoolDirectory;
	
	public CUPSPrinterInfo2(String serverName, String queueName, String spoolDirectory){
		this.serverName = serverName;
		this.queueName = queueName;
		this.spoolDirectory = spoolDirectory;
	}
	
	public String getServerName() {
		return serverName;
	}

	public String getPrinterName() {
		return queueName;
	}
    /**
     * Returns the same queue name as getPrinterName.
     */
    public String getShareName(){
    	return queueName;
    }
    public String getPortName(){
    	return null;
    }
    public String getDriverName(){
    	return null;
    }
    public String getComment(){
    	return null;
    }
    public String getLocation(){
    	return null;
    }
    public String getSepFile(){
    	return null;
    }
    public String getPrintProcessor(){
    	return null;
    }
    public String getDataType(){
    	return null;
    }
    public String getParameters(){
    	return null;
    }

    public long getAttributes(){
    	return 0;
    }
    
    public long getPriority(){
    	return 0;
    }
    
    public long getDefaultPriority(){
    	return 0;
    }
    
    public long getStartTime(){
    	return 0;
    }
    
    public long getUntilTime(){
    	return 0;
    }
    
    /**
     * Always null here, so code that reads the status of a CUPS printer must handle null.
     */
    public PrinterStatus getStatus(){
    	return null;
    }
    
    public long getJobCount(){
    	return 0;
    }
    
    public long getAveragePPM(){
    	return 0;
    }

	@Override
	public String getSpoolDirectory() {
		return spoolDirectory;
	}
}
