/*
 * Describes one print server: its name, operating system and Java version, paths to the LPR, LPC
 * and LPRM tools, port, spool and certificate directories, spooler type, last configuration time
 * and mobile service settings. Unlike the queue classes, it extends DataTransferObject and defines
 * no getKeys. Every setter passes the old and new value to setModified before storing the new one.
 * getPrintSpoolerSafe gives callers a non-null spooler type even when none is set.
 */
package com.valvizo.value;

import com.valvizo.extended.PrintServerDisplayOptions;
import com.valvizo.types.PrintSpoolerType;

import java.sql.Timestamp;

public class PrintServer extends DataTransferObject
{
    private static final long serialVersionUID = -7135713311576738988L;

    private String printServerName;
    private String osName;
    private String osVersion;
    private String javaVersion;
    /**
     * Each server starts with its own display options object rather than null, so
     * getDisplayOptions returns null only after null has been set.
     */
    private PrintServerDisplayOptions displayOptions = new PrintServerDisplayOptions();
    //Paths to LPR, LPC and LPRM binaries
    private String lprPath;
    private String lpcPath;
    private String lprmPath;
    /**
     * Boxed, so it can be null while no port is set, unlike the int fields here.
     */
    private Integer port;
    private String spoolFileDirectory;
    private String certificateDirectory;
    private PrintSpoolerType printSpooler;
    /**
     * The last time the server was configured for all queues.
     */
    private Timestamp lastConfigured;

    /**
     * Defaults to a single space, not null or empty, so checks for null or emptiness do not detect
     * the default.
     */
    private String mobileConnectorPName = " ";
    private int mobileServiceAccountKey = 0;
    /**
     * Starts at -1, while the account key above starts at 0, so the two mobile fields use
     * different unset values.
     */
    private int mobileServiceQueueNo = -1;

    public String getPrintServerName()
    {
        return printServerName;
    }

    public void setPrintServerName(String printServerName)
    {
        setModified(this.printServerName, printServerName);
        this.printServerName = printServerName;
    }

    public String getOsName()
    {
        return osName;
    }

    public void setOsName(String osName)
    {
        setModified(this.osName, osName);
        this.osName = osName;
    }

    public String getOsVersion()
    {
        return osVersion;
    }

    public void setOsVersion(String osVersion)
    {
        setModified(this.osVersion, osVersion);
        this.osVersion = osVersion;
    }

    public String getJavaVersion()
    {
        return javaVersion;
    }

    public void setJavaVersion(String javaVersion)
    {
        setModified(this.javaVersion, javaVersion);
        this.javaVersion = javaVersion;
    }

    public PrintServerDisplayOptions getDisplayOptions()
    {
        return displayOptions;
    }

    public void setDisplayOptions(PrintServerDisplayOptions displayOptions)
    {
        setModified(this.displayOptions, displayOptions);
        this.displayOptions = displayOptions;
    }

    public String getLprPath()
    {
        return lprPath;
    }

    public void setLprPath(String lprPath)
    {
        setModified(this.lprPath, lprPath);
        this.lprPath = lprPath;
    }

    public String getLpcPath()
    {
        return lpcPath;
    }

    public void setLpcPath(String lpcPath)
    {
        setModified(this.lpcPath, lpcPath);
        this.lpcPath = lpcPath;
    }

    public String getLprmPath()
    {
        return lprmPath;
    }

    public void setLprmPath(String lprmPath)
    {
        setModified(this.lprmPath, lprmPath);
        this.lprmPath = lprmPath;
    }

    public Integer getPort()
    {
        return port;
    }

    public void setPort(Integer port)
    {
        setModified(this.port, port);
        this.port = port;
    }

    public String getSpoolFileDirectory()
    {
        return spoolFileDirectory;
    }

    public void setSpoolFileDirectory(String spoolFileDirectory)
    {
        setModified(this.spoolFileDirectory, spoolFileDirectory);
        this.spoolFileDirectory = spoolFileDirectory;
    }

    public String getCertificateDirectory()
    {
        return certificateDirectory;
    }

    public void setCertificateDirectory(String certificateDirectory)
    {
        setModified(this.certificateDirectory, certificateDirectory);
        this.certificateDirectory = certificateDirectory;
    }

    public PrintSpoolerType getPrintSpoolerSafe()
    {
    	// Falls back to Windows when no spooler is set. For example, a newly built server returns
    	// Windows here but null from getPrintSpooler.
    	return printSpooler != null ? printSpooler : PrintSpoolerType.Windows;
    }

    public PrintSpoolerType getPrintSpooler()
    {
        return printSpooler;
    }

    public void setPrintSpooler(PrintSpoolerType printSpooler)
    {
        setModified(this.printSpooler, printSpooler);
        this.printSpooler = printSpooler;
    }

    public Timestamp getLastConfigured()
    {
        // Returns the stored Timestamp itself. java.sql.Timestamp is mutable, so changing it in
        // place alters this object without going through setLastConfigured or setModified.
        return lastConfigured;
    }

    public void setLastConfigured(Timestamp lastConfigured)
    {
        setModified(this.lastConfigured, lastConfigured);
        this.lastConfigured = lastConfigured;
    }

	public String getMobileConnectorPName() {
		return mobileConnectorPName;
	}

	public void setMobileConnectorPName(String mobileConnectorPName) {
		setModified(this.mobileConnectorPName, mobileConnectorPName);
		this.mobileConnectorPName = mobileConnectorPName;
	}

	public int getMobileServiceAccountKey() {
		return mobileServiceAccountKey;
	}

	public void setMobileServiceAccountKey(int mobileServiceAccountKey) {
		setModified(this.mobileServiceAccountKey, mobileServiceAccountKey);
		this.mobileServiceAccountKey = mobileServiceAccountKey;
	}

	public int getMobileServiceQueueNo() {
		return mobileServiceQueueNo;
	}

	public void setMobileServiceQueueNo(int mobileServiceQueueNo) {
		setModified(this.mobileServiceQueueNo, mobileServiceQueueNo);
		this.mobileServiceQueueNo = mobileServiceQueueNo;
	}	
}
