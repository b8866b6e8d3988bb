package com.valvizo.dispatch.action.schedulejobs;

import com.valvizo.csv.CSVFile;
import com.valvizo.databean.AccountImportDataBean;
import com.valvizo.dispatch.action.importusers.ImportUsersHelper;
import com.valvizo.dispatch.action.importusers.ImportUsersResult;
import com.valvizo.value.AccountImport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The purpose of this class is to help facilitate the import of users from
 * a CSV Account Mapping Page.
 */
public class ScheduleImportUsersHelper 
{
    
    public final static String CSV_ARCHIVE_DIR = "CSV_ARCHIVE";
    
    public final static String CSV_ERROR_DIR = "CSV_ERROR";
    
    private static AccountImport accountImportMap = null;
    
    private static AccountImportDataBean accountImportDataBean = new AccountImportDataBean();

    private static String savedPathString = null;
    
    private static Path savedPath = null;

    private final static String CSV_AUTO = "CSV_AUTO";
    
    private static final int SLEEP_TIME = 2500;
    
    protected static final Logger log = LoggerFactory.getLogger(ScheduleImportUsersHelper.class);    
    
    /**
     * Loads the default mapping at construction. If the load fails, accountImportMap may stay null
     * and savedPath is then not refreshed.
     */
    public ScheduleImportUsersHelper()
    {
        try {
            // get the account mapping page (if exists) from the database
            accountImportMap = ImportUsersHelper.getDefaultAccountImport();

        }catch (Exception e) {
            log.error("Unable to retrieve Account Mapping.");
        }
        if (isCSVMapAvaiable()) {
            savedPath = getSavedPath();
        }
    }
    
    // the account mapping loaded from the database
    public static AccountImport getAccountImportMap() {
    	return accountImportMap;
    }   

    public static Path getSavedPath() {
    	Path savedPath = null;
    	// Needs a non-null accountImportMap. It also refreshes savedPathString, which createDir
    	// relies on.
    	savedPathString = accountImportMap.getImportDirName();
        if (savedPathString != null) {
            savedPath = Paths.get(savedPathString);                
        }
    	return savedPath;
    }
    
    /**
     * Create the directory as passed in under the import directory
     * @param newDirName the directory to create under the import directory
     * @return true if the directory did not exist and was created
     */
    private boolean createDir(String newDirName)
    {
    	boolean isCreated = false;
        // create the new directory (if not exist)
    	File newDir = new File(savedPathString + "/" + newDirName);
        if ( !newDir.exists()) {
            try{
                // mkdir's return value is ignored, so true is also returned when creation fails
                // for a non-security reason.
                newDir.mkdir();
                isCreated = true;
            }
            catch(SecurityException se) { 
                log.error(CSV_AUTO + "Unable to create " + newDir.toString() + " : " + se.getMessage());
            } 
        }      
    	return isCreated;
    }
    
    /**
     * Check if specified path is valid
     * @param newPath the new path to be checked
     */
    public boolean isValidWatchDir(Path newPath)
    {
    	boolean isValid = true;
    	try {    		
    		// NOFOLLOW_LINKS makes a symbolic link to a directory count as invalid.
    		isValid = (boolean)Files.getAttribute(newPath, "basic:isDirectory", LinkOption.NOFOLLOW_LINKS);            
        }catch (IOException ioe) {
        	log.error(CSV_AUTO + "Invalid Import users CSV path:" + ioe.getMessage());
        	isValid = false;
        }        	
    	return isValid;
    }
    
    /**
     * Update the AccountImport with the latest info (save to the DB)
     * @param newImportDir the new import directory
     * @return true if the archive and error directories were created
     */
    public boolean updateImportDirName(String newImportDir)
    {
    	boolean isUpdatedDirName = false;
    	if (isCSVMapAvaiable()) {
    		accountImportMap.setImportDirName(newImportDir);
            try {
            	accountImportDataBean.persist(accountImportMap); 
            	savedPath = getSavedPath();
            }catch (Exception e) {
                log.error(CSV_AUTO + "Unable to save the CSV Account Mapping.");
            }
        }
    	// create necessary directories for (CSV_ERROR and CSV_ARCHIVE)
        if (createDir(CSV_ARCHIVE_DIR) && createDir(CSV_ERROR_DIR)) {
        	isUpdatedDirName = true;
        }
        return isUpdatedDirName;
    }

    public boolean isCSVMapAvaiable()
    {
    	if (accountImportMap == null) {
    		return false;
    	}
    	return true;
    }
    
    // move files to CSV_ARCHIVE or CSV_ERROR directories
    private void moveFile(String dir, String fileName) { 
    	if (ImportUsersHelper.IS_WINDOWS) {
    		// On Windows a leading "/C:/" style prefix is reduced to "C:/" so that the string can
    		// be joined to the import directory as a relative part.
    		dir = dir.replaceFirst("^/(.:/)", "$1");
    		fileName = fileName.replaceFirst("^/(.:/)", "$1");
    	}
    	// Both paths are built from the saved import directory, not from the pathString being
    	// watched, so moves only work when the two name the same directory.
    	Path target = Paths.get(savedPath.toAbsolutePath().toString(), "/" + dir + "/" + fileName);
	    Path sourceFile = Paths.get(savedPath.toAbsolutePath().toString() + "/" + fileName);
	    try { 	    	
	    	// need to create the target CSV_ARCHIVE or CSV_ERROR directories if does not exists
	        createDir(dir);
	        // Without a CopyOption, the move throws if the target name already exists in the
	        // archive or error directory. The error is logged and the source file stays in place.
	        Files.move(sourceFile, target);	  			
		} catch (IOException e) {          
           log.error(CSV_AUTO + ": Unable to move NewPath: " + sourceFile.toString() + " to " + target.toString());	           
        }
    }
    
    /**
     * Start a thread that watches the CSV directory while scheduled CSV import is turned on
     * @param pathString the CSV directory to watch
     */
    private void schedule(final String pathString) {
    	// check if it is a valid directory name first
        if (ImportUsersHelper.isValidDirectoryName()) {
        	// The loop ends only when scheduled CSV import is turned off. Each pass first scans
        	// the directory for files that are already there, then blocks in scheduleService until
        	// new files are created.
        	new Thread( new Runnable() {
        		@Override
        		public void run() {
        			// Records that a watch is running before the loop starts. Invalid directory
        			// names instead clear the flag and the stored CSV directory.
        			ImportUsersHelper.updateWatchFile(true);
        			// continue watching for new incoming CSV files as long as schedule CSV is turn on 
                	while (ImportUsersHelper.getIsScheduleCSV()) {                	    
                	    // First, process all the CSV files available in the dir.
                	    processFilesFromWatchDirectory(pathString);
                		// continue watching... In between archived, this will be loop again to re-watch the dir for new CSV file dropped
                	    scheduleService(pathString);
                	}
        		}
        	}).start();        	
        } else {
        	ImportUsersHelper.updateWatchFile(false);
        	ImportUsersHelper.updateCSVDir("");
        }
    }
    
    /**
     * We are watching the CSV WatchDir for CSV file(s). Before we start watching, we need to check if there are any 
     * CSV files already there before we started the watch and process them.
     * @param pathString CSV WatchDir in which we need to process existing CSV files
     */
    private void processFilesFromWatchDirectory(String pathString) {
        try {
            Path tempDir = Paths.get(pathString);
            DirectoryStream<Path> stream = Files.newDirectoryStream(tempDir);
            Iterator<Path> iter = stream.iterator();
            while (iter.hasNext()) {
                Path filePath = iter.next();
                if (Files.isRegularFile(filePath)) {
                    // Matches ".csv" anywhere in the lowercased path, not only as the extension,
                    // so "a.csv.bak" is also treated as CSV.
                    if (filePath.toString().toLowerCase().contains(".csv".toLowerCase())){
                        try {
                            // The pause before and after each file, 2.5 s each, gives writers time
                            // to finish, so each file adds at least 5 s to a scan.
                            Thread.sleep(SLEEP_TIME);
                            
                            // CSV file found, now forward files to processCsvFile() for processing
                            processCsvFile(pathString, filePath.getFileName());
                            Thread.sleep(SLEEP_TIME);
                        } catch (InterruptedException e) {
                           log.error(CSV_AUTO + " Error processing CSV files already in " + pathString + " : " + e.getMessage());
                        }
                        
                    } else {
                        log.info(CSV_AUTO + ": file found in " + pathString + " which is " + filePath.toString()+ " not a CSV file");
                    }
                }                 
              
            }
            
        }catch (Exception e) {
            log.error(CSV_AUTO + ": Error invalid CSV DIR: " + pathString);
        }
    }
    
    /**
     * Start watching the CSV directory for CSV files
     * @param pathString the CSV directory to watch
     */
    public void watchDirectoryPath(String pathString)
    {
    	schedule(pathString);        	
    }
    
    /**
     * Watch the CSV directory for newly created files and process them
     * @param pathString the CSV directory to watch
     */
	private void scheduleService(String pathString)
    {   			
		Path path = Paths.get(pathString);
		if (!isValidWatchDir(path)) {
			log.error(CSV_AUTO + ": Error invalid CSV DIR: " + pathString);
			return;
		}

		FileSystem fs = path.getFileSystem();
		try (WatchService service = fs.newWatchService()) {
			// We register the path to the service
			// We watch for creation events
			path.register(service, StandardWatchEventKinds.ENTRY_CREATE);
			WatchKey key = null;
			while (ImportUsersHelper.getIsScheduleCSV()) {
				// Wait for key to be signaled
				key = service.take();
				WatchEvent.Kind<?> kind = null;
				for (WatchEvent<?> watchEvent : key.pollEvents()) {
					// Get the type of the event
					kind = watchEvent.kind();
					if (StandardWatchEventKinds.OVERFLOW == kind) {
						// the OVERFLOW event is not of our interest
						continue;
					} else if (StandardWatchEventKinds.ENTRY_CREATE == kind) {							
						Path inputPath = (Path) watchEvent.context();
						// CSV file found, now pass it to processCsvFile() to process the CSV file
						Thread.sleep(SLEEP_TIME);
                        
						// skip the file if scheduled CSV import was turned off meanwhile
						if (ImportUsersHelper.getIsScheduleCSV()) {
						    processCsvFile(pathString, inputPath);    
						}						
						
						Thread.sleep(SLEEP_TIME);                            						
					}
				}
				// A key that cannot be reset means the directory is no longer watchable. In that
				// case the method returns and the outer loop scans again.
				if (!key.reset()) {
					break; // loop
				}
			}
		} catch (IOException ioe) {
			// An interrupt ends this watch pass only; the outer loop keeps running while the
			// schedule is on.
			ioe.printStackTrace();
		} catch (InterruptedException ie) {
			ie.printStackTrace();        	
		}    		
    }

    /**
     * Handles one file named by inputPath inside pathString. Directories are skipped. A file that
     * cannot be opened or parsed, or whose import reports failure, goes to CSV_ERROR; a successful
     * import goes to CSV_ARCHIVE. A file that is left in place is picked up again on the next
     * directory scan.
     */
    public void processCsvFile(String pathString, Path inputPath) {
    	Boolean isFolder = false;
    	Path newPath = Paths.get(pathString, inputPath.getFileName().toString());
    	boolean isContinueProcess = true;
        // Initialize the fileinputStream called inputFile
        InputStream inputFile = null;
        try {
        	// If the attribute cannot be read, for example because the file was already moved
        	// away, isFolder stays false and processing continues, so the open below fails and the
        	// file is sent to CSV_ERROR.
        	isFolder = (Boolean) Files.getAttribute(newPath, "basic:isDirectory", LinkOption.NOFOLLOW_LINKS);
        	if (isFolder) {
        		isContinueProcess = false;
        	} 		                        	
		} catch (IOException ioe) {
			log.error(CSV_AUTO + ": Error determining if the path: " + newPath.toString() + ": " + ioe.getMessage());
		}
        
		if (isContinueProcess) {
			// Now we try to import the users
			try {
				inputFile = Files.newInputStream(newPath);
			} catch (Exception ex) {
				log.error(CSV_AUTO + ":Error converting CSV File, possibly invalid data: " + ex.getMessage());
				moveFile(CSV_ERROR_DIR, inputPath.toString());
				isContinueProcess = false;
			}
		}
        
        CSVFile csvFile = new CSVFile();
        if (isContinueProcess) {
        	log.info(CSV_AUTO + ": FileName : " + newPath);
	        // load the CSV file with the new file      
	        try { 
	        	csvFile.open(inputFile);
			} catch (Exception ex) {
				log.error(CSV_AUTO + ":Error reading CSV File, possibly invalid data: " + ex.getMessage());
				moveFile(CSV_ERROR_DIR, inputPath.toString());
				isContinueProcess = false;
			}
		}
        
		ImportUsersResult importUsersResult = null;
		if (isContinueProcess) {
			if (csvFile != null) {
			// then use the import all function to import accounts from CSV and improve code 
			// reuse and single point of change
			importUsersResult = ImportUsersHelper.importUsers(accountImportMap, csvFile, CSV_AUTO);
			} else {
				isContinueProcess = false;
			}
		}
        
		if (isContinueProcess) {				
			if (importUsersResult != null) {				
				if (importUsersResult.isResultFlag()) {						
						moveFile(CSV_ARCHIVE_DIR, inputPath.toString());
						
						log.info(CSV_AUTO + ": imported: " + importUsersResult.getNewUserList().size() + " user(s)" + importUsersResult.getMsg());
						
				} else {
					moveFile(CSV_ERROR_DIR, inputPath.toString());
					log.info(CSV_AUTO + ": negative : " + importUsersResult.getMsg());
				}
			} else {
				isContinueProcess = false;
			}
		}        
    }

}
