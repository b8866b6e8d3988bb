package com.valvizo.printer.lpr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parsed view of one LPRng hf control file: job number, hold and done state, queue, user, host,
 * size and the names of the df data files it lists. Fields are filled by open and read through the
 * getters.
 */
public class LprControlFile
{
	private static final Logger log = LoggerFactory.getLogger(LprControlFile.class);
    // LPR job numbers can be represented with 3 or 6 digits
    private static final int SHORT_JOB_NUMBER_LENGTH = 3;
    private static final int LONG_JOB_NUMBER_LENGTH = 6;
    
    private static final String QUEUE_NAME_KEY          = "Q=";
    private static final String SUBMIT_DATE_TIME_KEY    = "D=";
    private static final String TITLES_KEY              = "J=";
    private static final String USER_NAME_KEY           = "P=";
    private static final String MACHINE_NAME_KEY        = "H=";
    private static final String DATA_FILE_COUNT_KEY     = "datafile_count=";
    private static final String FILE_HOSTNAME_KEY       = "file_hostname=";
    private static final String HELD_KEY                = "held=";
    private static final String HOLD_TIME_KEY           = "hold_time=";
    private static final String DONE_TIME_KEY           = "done_time=";
    private static final String BYTE_SIZE_KEY           = "size=";
    private static final String PRINTABLE_KEY           = "printable=";
    
    /**
     * False value in LPR file to indicate job is not on Hold.
     */
    private static final String FALSE_VALUE = "0x0";
    
    /**
     * True value in LPR file to indeicate job is on Hold.
     */
    private static final String TRUE_VALUE  = "0x1";
    
    // temp variable used for formatting job numbers for use in filenames
    private final NumberFormat nf = NumberFormat.getIntegerInstance();
    
    private long jobNo;
    private File hfControlFile;
    private boolean isHolding = false;
    private String doneTime;
    private String queueName;
    private String userName;
    private String machineName;
    private String submitTime;
    private long byteSize;
    private String[] dataFileNames;
    private String titles;
    
    /**
     * Parses the digits cut from the file name, so leading zeros are lost ("007" gives 7);
     * non-digits in that slice throw NumberFormatException.
     */
    public static final long getJobNoFromControlFileName(File controlFile, boolean useLongJobNumbers) throws Exception
    {
        final String jobNoStr = getJobNoStringFromControlFileName(controlFile,useLongJobNumbers);
        return Long.parseLong(jobNoStr);
    }

    /**
     * Skips the two-letter prefix and the one character after it, then takes 3 or 6 characters.
     * Example: "hfA123host" gives "123" with short numbers. A name shorter than 6 or 9 characters
     * throws StringIndexOutOfBoundsException.
     */
    public static final String getJobNoStringFromControlFileName(File controlFile, boolean useLongJobNumbers) throws Exception
    {
        int xfaOffset = 3;
        String jobNoStr;
        if(useLongJobNumbers)
            jobNoStr =  controlFile.getName().substring(xfaOffset, xfaOffset + LONG_JOB_NUMBER_LENGTH);
        else
            jobNoStr =  controlFile.getName().substring(xfaOffset, xfaOffset + SHORT_JOB_NUMBER_LENGTH);
        return jobNoStr;
    }

    /**
     * Minimum and maximum digits are both the job length, so 7 formats as "007" or "000007", with
     * no grouping separator. A wider number keeps only its low-order digits: 1234 with three
     * digits gives "234".
     */
    private int updateNumberFormatter(boolean useLongJobNumbers)
    {
       int jobNoLen = useLongJobNumbers? LONG_JOB_NUMBER_LENGTH : SHORT_JOB_NUMBER_LENGTH;
       nf.setGroupingUsed(false);
       nf.setMinimumIntegerDigits(jobNoLen);
       nf.setMaximumIntegerDigits(jobNoLen);   
       return jobNoLen;
    }
    
    /**
     * Opens the single hf file for this job number in the folder. No match, an unreadable folder
     * or more than one match all throw FileNotFoundException.
     */
    public void open(File spoolFolder, long jobNo, boolean useLongJobNumbers) throws Exception
    {
        final int jobNoLen = updateNumberFormatter(useLongJobNumbers);
        final String jobNoStr = nf.format(jobNo);
        
        // Scan spool directory looking for the hf control file of this job number
        File[] files = spoolFolder.listFiles(new FileFilter()
        {
        	public boolean accept(File file)
			{
	            String name = file.getName();
	            // The length check keeps both substrings in range; the character at index 2 is not
	            // checked, so any letter there matches.
	            if(name.length() >= 3 + jobNoLen)
	                if(name.substring(0, 2).equals("hf"))
	                    if(name.substring(3, 3 + jobNoLen).equals(jobNoStr))
	                        return true;
	            return false;
			}
        });
        if (files == null || files.length == 0)
        	throw new FileNotFoundException("Error: Failed to locate job #" + jobNo + " in " + spoolFolder.getAbsolutePath());
        
        if (files.length > 1)
        	throw new FileNotFoundException("Error: Found more than one (hf) control file for job #" + jobNo + " in " + spoolFolder.getAbsolutePath());

        open(files[0], useLongJobNumbers);        
    }
    
    /**
     * Method to open an LPR control file and determine the properties of the associated print job.
     * @param controlFile LPR control file being opened and read
     * @throws Exception 
     */
    public void open(File controlFile, boolean useLongJobNumbers) throws Exception
    {
        // Parsed first, so a badly named file throws before any field is reset.
        jobNo = getJobNoFromControlFileName(controlFile, useLongJobNumbers);
        
        hfControlFile = controlFile;
        // Only hold and done state are reset here; the other fields change only for keys present
        // in this file.
        isHolding = false;
        doneTime = null;
        
        int tempDataFileCount = 0;
        String fileHostname = null;
        
        // Open and read through the control file to get the job properties
        BufferedReader br = new BufferedReader(new FileReader(hfControlFile),512);
        try {
	        String line;
	        while((line = br.readLine()) != null)
	        {
	            // Keys are matched by prefix in this order and the first match wins; a repeated
	            // key keeps its last value.
	            if(line.startsWith(QUEUE_NAME_KEY))
	            {
	                queueName = line.substring(QUEUE_NAME_KEY.length());
	            }
	            else if(line.startsWith(SUBMIT_DATE_TIME_KEY))
	            {
	                submitTime = line.substring(SUBMIT_DATE_TIME_KEY.length());
	            }
	            else if(line.startsWith(TITLES_KEY))
	            {
	                titles = line.substring(TITLES_KEY.length());
	            }
	            else if(line.startsWith(USER_NAME_KEY))
	            {
	                userName = line.substring(USER_NAME_KEY.length());
	            }
	            else if(line.startsWith(MACHINE_NAME_KEY))
	            {
	                machineName = line.substring(MACHINE_NAME_KEY.length());
	            }
	            else if(line.startsWith(DATA_FILE_COUNT_KEY))
	            {
	                String dataFileCountString = line.substring(DATA_FILE_COUNT_KEY.length());
	                try
	                {
	                    // An unparsable count becomes 0, which leaves the job with no data file
	                    // names.
	                    tempDataFileCount = Integer.parseInt(dataFileCountString);
	                }
	                catch(NumberFormatException nfe)
	                {
	                    tempDataFileCount = 0;
	                }
	            }
	            else if(line.startsWith(BYTE_SIZE_KEY))
	            {
	                try
	                {
	                    byteSize = Long.parseLong(line.substring(BYTE_SIZE_KEY.length()));
	                }
	                catch(NumberFormatException nfe)
	                {
	                    // An unparsable size becomes 0, which triggers the calculation from the
	                    // data files below.
	                    byteSize = 0;
	                }
	            }
	            else if(line.startsWith(HOLD_TIME_KEY))
	            {
	                // A non-zero hold_time marks the job as held
	                if (line.endsWith(FALSE_VALUE))
	                    isHolding = false;
	                else
	                	isHolding = true;
	            }
                else if (!isHolding && line.startsWith(HELD_KEY))
	            {
	                // held= is also honoured, unless hold_time= already marked the job as held
	                if (line.endsWith(FALSE_VALUE))
	                	isHolding = false;
	                else
	                	isHolding = true;
	            }
                else if(line.startsWith(DONE_TIME_KEY))
	            {
	                // A done_time ending in 0x0 leaves doneTime null, so null means not done.
	                if (!line.endsWith(FALSE_VALUE))
	                    doneTime = line.substring(DONE_TIME_KEY.length());
	            }
                else if(line.startsWith(FILE_HOSTNAME_KEY))
	            {
	                fileHostname = line.substring(FILE_HOSTNAME_KEY.length());
	            }
	        }
        }
        finally {
            br.close();
        }
        
        // Without file_hostname, data file names use the H= host.
        if(fileHostname == null)
            fileHostname = machineName;

        String df = "df";
        String jobNoStr = getJobNoStringFromControlFileName(controlFile, useLongJobNumbers);
        char nextChar = 'A';

        // Data files are named df + letter (A, B, ...) + job number + host name
        
        // Initialise files array list
        dataFileNames = new String[tempDataFileCount];

        // Fill files array list
        for(int i=0;i<tempDataFileCount;i++)
        {
            // Example: two data files, job "123", host "srv" give "dfA123srv" and "dfB123srv". The
            // job string comes from the file name, so its leading zeros are kept.
            dataFileNames[i] = df + nextChar + jobNoStr + fileHostname;
            nextChar++;
            // Checked after the name is stored, so a count of 26 or more throws while naming the
            // 26th file.
            if(i >= 25)
                throw new Exception("Number of allowed files in a single job exceeded, from user " + userName + ", on machine " + machineName + ", for queue " + queueName);
        }

        // Calculate size if not found in the control file.
        if (byteSize == 0)
        {
            // File.length returns 0 for a missing data file, so absent files add nothing.
            for (File dataFile: getDataFiles())
            	byteSize += dataFile.length();
        }

        // Calculate queueName if not found in the control file.
        if (queueName == null)
            queueName = controlFile.getParentFile().getName();
    }
    
    public long getJobNo()
    {
    	return jobNo;
    }
    
    /**
     * Method to return LPR control file for this job where hold status is set.
     * @return File object for LPR control file
     */
    public File getHfControlFile()
    {
        return hfControlFile;
    }
    
    /**
     * Method to return array of data files associated with this print job.
     * @return Array of data files associated with this print job
     */
    public File[] getDataFiles()
    {
        // Valid only after open; names resolve against the control file's own directory, not the
        // folder given to open.
        File[] dataFiles = new File[dataFileNames.length];
        File spoolDirectory = hfControlFile.getParentFile();
        for(int i=0;i<dataFileNames.length;i++)
        	dataFiles[i] = new File(spoolDirectory, dataFileNames[i]);
        return dataFiles;
    }
    
    public boolean isHolding()
    {
    	return isHolding;
    }
    
    public String getDoneTime()
    {
        return doneTime;
    }
    
    public String getQueueName()
    {
        return queueName;
    }
    
    public String getUserName()
    {
        return userName;
    }
    
    public String getMachineName()
    {
        return machineName;
    }
    
    public String getSubmitTime()
    {
        return submitTime;
    }
    
    public long getByteSize()
    {
        return byteSize;
    }
    
    public String getTitles()
    {
        return titles;
    }
    
    /**
     * Method to obtain a list of all outstanding LPR print jobs associated 
     * with the specified queue name.
     * @param spoolFolder File object representing the spool directory to be scanned
     * @param queueName Name of queue for which print jobs should be retrieved
     * @param bUseLongJobNumbers Whether job numbers have 6 digits instead of 3
     * @return Array of LprControlFile objects populated with the associated print job infomation
     */
    public static final LprControlFile[] getJobList(File spoolFolder, String queueName, boolean bUseLongJobNumbers)
    {
        // Empty array for return if there was a problem
        LprControlFile[] lprFiles = new LprControlFile[0];
        
        // Get a listing of control files in the spool directory
        File[] files = spoolFolder.listFiles(new FileFilter()
        {
        	// This filter lets short names through; open then throws for them, and they are logged
        	// and skipped below.
        	public boolean accept(File file)
			{
				// Make sure we are looking at a control file whose name is at least 6 characters long
				if(file.getName().startsWith("hf"))
					if(file.getName().length() >= 6)
	                    return true;
				return false;
			}
		});
        
        // If no files found, return an empty array
        if (files == null || files.length == 0)
        	return lprFiles;
        
        // Iterate through the control files and create an LprControlFile object for each
        //  one that belongs to the requested queue
        List<LprControlFile> matchingFiles = new ArrayList<LprControlFile>();
        // Each file gets a fresh instance, so no values carry over between jobs.
        for (File file: files)
        {
        	LprControlFile lcf = new LprControlFile();
            try
            {
            	lcf.open(file, bUseLongJobNumbers);
                // Names match ignoring case; the queue may come from Q= or from the folder name.
                if(lcf.queueName.compareToIgnoreCase(queueName) == 0)
                    matchingFiles.add(lcf);
            }
            catch(Throwable ex)
            {
                // Any entry that fails shouldn't stop the other entries from processing.
                // This really just means that an entry was in the queue that gets ignored.
                log.warn("Failed to open LPRng control file " + file.getAbsolutePath(), ex);
            }
        }

        // The zero-length array only supplies the element type; toArray allocates one of the right
        // size.
        return matchingFiles.toArray(lprFiles);
    }

    public String toString()
    {
    	// Requires open to have run first.
    	return hfControlFile.getName();
    }
}
