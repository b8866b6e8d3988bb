/*
 * Writes one day's accounting data as four CSV files and a readme into the nightly exports folder.
 * The constructor fixes the day as the calendar day before construction and passes it to the
 * exporter. performTask checks the policy's export flag, makes sure the folder exists, purges aged
 * files, calls prepare, and stops if no data is available. Each CSV is written through its own
 * stream in its own try block, so a failed file is logged and the rest are still written.
 * purgeOldFiles reads its retention days from the same cached system policy.
 */
package com.valvizo.nightlyprocess.processtasks;

import com.valvizo.accounting.export.AccountingDataExporter;
import com.valvizo.cache.CacheManager;
import com.valvizo.exception.DataAccessException;
import com.valvizo.system.SystemProperties;
import com.valvizo.util.DateUtil;
import com.valvizo.value.SystemPolicy;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountingDataExportNightlyTask extends BaseNightlyProcessTask {

	/**
	 * The logger
	 */
	private static final Logger log = LoggerFactory.getLogger(AccountingNightlyTask.class);
	
	/**
	 * The export filename prefixes
	 */
	private static final String ACCOUNT_EXPORT_PREFIX = "Accounts-";
	private static final String TRANHISTORY_EXPORT_PREFIX = "TranHistory-";
	private static final String PURSE_EXPORT_PREFIX = "Purse-";
	private static final String ALL_ACTIVE_ACCOUNTS_EXPORT_PREFIX = "AllActiveAccounts-";
	
	/**
	 * The file extension
	 */
	private static final String EXPORT_EXTENSION = ".csv";
	
	/**
	 * The exporter utility
	 */
	private final AccountingDataExporter exporter;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return "Export Account Data Process";
	}	

	/**
	 * Ctor
	 */
	public AccountingDataExportNightlyTask() {
		// Configure the export with yesterday's date
		Calendar yesterday = new GregorianCalendar();
		// Adding -1 day rolls the month and year as needed and keeps the clock time. The date is
		// taken once here, so every run of this instance exports the same day, read back later
		// through getStartDateTime.
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		this.exporter = new AccountingDataExporter(yesterday);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void performTask() {
		SystemPolicy systemPolicy = CacheManager.getSystemPolicyCache().getSystemPolicy();
		
		// If option to run is turned off, then quit
		if (!systemPolicy.isExportData()) {
			log.info("Export data option is not enabled, skipping accounting data export");
			return;
		}
		
		// Otherwise make sure directory exists
		File exportFolder = new File(SystemProperties.getInstance().getNightlyExportsPath());
		// mkdirs also creates missing parent folders; whether the folder is usable is judged by
		// the exists check that follows, not by mkdirs' return value.
		if (!exportFolder.isDirectory()) {
			exportFolder.mkdirs();
		}
		if (!exportFolder.exists()) {
			// Couldn't find or create directory
			log.info("Accounting data export path of '" + exportFolder.getAbsolutePath() + "' cannot be found or created.");
			return;			
		}
		
		// Delete old files
		this.purgeOldFiles(exportFolder);
		
		// Prepare the data
		try {
			// prepare must run before isDataAvailable and the exports; if it throws, nothing is
			// written, but aged files have already been purged.
			exporter.prepare();
		} catch (DataAccessException ex) {
			log.error("Nightly accounting data export process failed to start", ex);
			return;
		}
		if (!exporter.isDataAvailable()) {
			// Nothing to do because no transactions
			log.info("Nightly accounting data export process found no transactions for day of " + DateUtil.formatDate(exporter.getStartDateTime()) + " - skipping export to avoid producing sparse files");
			return;
		}
		
		// Get filenames
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// All four names share the start date formatted as yyyyMMdd, in the default time zone,
		// giving names like Accounts-yyyyMMdd.csv. A rerun for the same day overwrites them, since
		// FileOutputStream truncates an existing file.
		File accountExportFile = new File(exportFolder, ACCOUNT_EXPORT_PREFIX + sdf.format(exporter.getStartDateTime().getTime()) + EXPORT_EXTENSION);
		File allActiveAccountsExportFile = new File(exportFolder, ALL_ACTIVE_ACCOUNTS_EXPORT_PREFIX + sdf.format(exporter.getStartDateTime().getTime()) + EXPORT_EXTENSION);
		File tranHistoryExportFile = new File(exportFolder, TRANHISTORY_EXPORT_PREFIX + sdf.format(exporter.getStartDateTime().getTime()) + EXPORT_EXTENSION);
		File purseExportFile = new File(exportFolder, PURSE_EXPORT_PREFIX + sdf.format(exporter.getStartDateTime().getTime()) + EXPORT_EXTENSION);
		
		// Start the process
		log.info("Nightly accounting data export process starting with " + exporter.getCountOfAccountsHavingActivity() + " accounts to export...");
		
		// produce the tranhistory records export file
		try {
			// Opening the file sits in the outer try, so a failure to create it skips only this
			// export. The finally flushes and closes even when the exporter throws
			// DataAccessException, leaving what was written so far in the file; an IOException
			// from writing or closing reaches the outer catch.
			FileOutputStream fos = new FileOutputStream(tranHistoryExportFile);
			
			try {
				exporter.exportTranHistoryData(fos);
			} catch (DataAccessException ex) {
				log.warn("Failed to produce transaction export file '" + tranHistoryExportFile.getAbsolutePath() + "': " + ex.getMessage(), ex);
			} finally {
				fos.flush();
				fos.close();
			}					
		} catch (IOException ex) {
			log.warn("Failed to produce transaction export file '" + tranHistoryExportFile.getAbsolutePath() + "': " + ex.getMessage(), ex);
		}	
		
		// produce the account records export file
		try {
			FileOutputStream fos = new FileOutputStream(accountExportFile);
			
			try {
				exporter.exportAccountData(fos);
			} catch (DataAccessException ex) {
				log.warn("Failed to produce accounts export file '" + accountExportFile.getAbsolutePath() + "': " + ex.getMessage(), ex);
			} finally {
				fos.flush();
				fos.close();
			}					
		} catch (IOException ex) {
			log.warn("Failed to produce accounts export file '" + accountExportFile.getAbsolutePath() + "': " + ex.getMessage(), ex);
		}		
		
		// produce the all active accounts records export file
		try {
			FileOutputStream fos = new FileOutputStream(allActiveAccountsExportFile);
			
			try {
				exporter.exportAllActiveAccountsData(fos);
			} catch (DataAccessException ex) {
				log.warn("Failed to produce all active accounts export file '" + allActiveAccountsExportFile.getAbsolutePath() + "': " + ex.getMessage(), ex);
			} finally {
				fos.flush();
				fos.close();
			}					
		} catch (IOException ex) {
			log.warn("Failed to produce all active accounts export file '" + allActiveAccountsExportFile.getAbsolutePath() + "': " + ex.getMessage(), ex);
		}		
		
		// produce the purses records export file
				try {
					FileOutputStream fos = new FileOutputStream(purseExportFile);
					
					try {
						exporter.exportPurseData(fos);
					} catch (DataAccessException ex) {
						log.warn("Failed to produce purse export file '" + purseExportFile.getAbsolutePath() + "': " + ex.getMessage(), ex);
					} finally {
						fos.flush();
						fos.close();
					}					
				} catch (IOException ex) {
					log.warn("Failed to produce purses export file '" + purseExportFile.getAbsolutePath() + "': " + ex.getMessage(), ex);
				}
		
				
		// Write the readme.txt
        try {
        	// The readme has a fixed name, so each run overwrites the previous one; only
        	// IOException is caught for it.
        	FileOutputStream fos = new FileOutputStream(new File(exportFolder, README_FILENAME));
        	
        	try {
        		exporter.exportReadme(fos);
        	} finally {
        		fos.flush();
        		fos.close();
        	}
        } catch (IOException burp) {
            log.warn("Error writing readme.txt for exported accounting data", burp);
        }
		
		log.info("Nightly accounting data export process is complete.");
	}
	
	/**
	 * The readme filename
	 */
	private static final String README_FILENAME = "readme.txt";	
	
	/**
	 * Delete older export files
	 */
	private void purgeOldFiles(File exportFolder) {
		// Determine how many days back to retain
		// The default is 14 days (2 weeks)
		int retainDays = CacheManager.getSystemPolicyCache().getSystemPolicy().getExportRetainDays();
		// A zero or negative setting falls back to the default, so this value can't switch purging
		// off.
		if (retainDays < 1) {
			retainDays = 14;
		}
		
		// Determine cut-off age
		Calendar oldestAge = new GregorianCalendar();
		// Example: with 14 retain days the threshold is now minus 14 days; a file last modified 15
		// days ago is deleted and one modified 13 days ago is kept. Age comes from modification
		// time, not from the date in the name.
		oldestAge.add(Calendar.DAY_OF_MONTH, -1 * retainDays);
		final long ageThreshold = oldestAge.getTimeInMillis();
		
		// Get old files
		File[] oldFiles = exportFolder.listFiles(new FileFilter() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public boolean accept(File path) {
				// Lowercasing the name and both prefixes makes the match case-insensitive; only
				// regular .csv files starting with the Accounts- or TranHistory- prefix and
				// modified before the threshold are returned.
				String filename = path.getName().toLowerCase();
				return path.isFile()
					&& filename.endsWith(EXPORT_EXTENSION)
					&& (filename.startsWith(ACCOUNT_EXPORT_PREFIX.toLowerCase()) || filename.startsWith(TRANHISTORY_EXPORT_PREFIX.toLowerCase()))
					&& (path.lastModified() < ageThreshold);
			}		
		});
		
		// Delete them
		for (File oldFile : oldFiles) {
			// A failed delete is logged and the loop goes on with the remaining files.
			if (!oldFile.delete()) {
				log.warn("Failed to delete old export file: " + oldFile.getAbsolutePath());
			}
		}
	}
	
}
