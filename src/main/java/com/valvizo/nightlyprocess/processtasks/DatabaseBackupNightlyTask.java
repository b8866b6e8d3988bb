/*
 * Runs the database backup configured in the system policy, then deletes aged backup files from
 * the backup path. Markers in the command string are replaced with the current time parts, the
 * backup path, a fixed file prefix and the database connection details. The result runs either as
 * SQL through a data bean or as an operating system process, depending on the backup option.
 * Purging matches only regular files that start with that same prefix. maskPassword keeps the
 * database password out of the logged command.
 */
package com.valvizo.nightlyprocess.processtasks;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.SystemPolicyDataBean;
import com.valvizo.db.ValviZoDataSource;
import com.valvizo.sql.PropertyMarker;
import com.valvizo.system.StreamGobbler;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.BackupOptionType;
import com.valvizo.util.DateUtil;
import com.valvizo.value.SystemPolicy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseBackupNightlyTask extends BaseNightlyProcessTask {

	/**
	 * The logger
	 */
	private static final Logger log = LoggerFactory.getLogger(DatabaseBackupNightlyTask.class);
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return "Database Backup Process";
	}	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void performTask() throws Exception {
		// Get the system policy
		SystemPolicy systemPolicy = CacheManager.getSystemPolicyCache().getSystemPolicy();
		
		// Backup path must not reference itself
		if (systemPolicy.hasBackupPath() && systemPolicy.getBackupPath().contains(PropertyMarker.BackupPath.getMarker())) {
			// A backup path containing its own marker is rejected before anything runs, so both
			// the backup and the purge are skipped.
			log.warn("Backup path cannot reference itself. Ceasing nightly db backup and purging operations.");
			return;
		}
		
		// Execute backup command
		if (systemPolicy.hasBackupCommand()) {
			String command = systemPolicy.getBackupCommand();
			boolean hasBackupPathInCommand = systemPolicy.getBackupCommand().contains(PropertyMarker.BackupPath.getMarker());
			
			// Ensure proper parameters passed
			if (!hasBackupPathInCommand || systemPolicy.hasBackupPath()) {
				try {
					// Reached when the command doesn't use the backup path marker, or uses it and
					// a path is set; the folder is created or checked only when the command writes
					// into it.
					if (hasBackupPathInCommand) {
						// Make sure backup path exists
						File dir = new File(systemPolicy.getBackupPath());
						if (!dir.exists()) {
							boolean createdFullPath = dir.mkdirs();
							if (!createdFullPath) {
								log.warn("Cannot purge old database backup files because backup path could not be created: " + dir.getAbsolutePath());
								// These returns leave performTask entirely, so the purge step
								// below is skipped as well.
								return;		
							}
						} else if (!dir.isDirectory()) {
							log.warn("Cannot purge old database backup files when invalid backup path specified: " + dir.getAbsolutePath());
							return;													
						}
					}

					// Perform marker substitutions
					Timestamp now = DateUtil.cal2Timestamp(new GregorianCalendar());
					// All time markers come from one timestamp, so the parts agree even if the
					// clock passes midnight during substitution.
					command = PropertyMarker.TimeAll.substitute(command, DateUtil.longDateFormatForFile.format(now));
					command = PropertyMarker.TimeYear.substitute(command, DateUtil.yearDateFormat.format(now));
					command = PropertyMarker.TimeMonth.substitute(command, DateUtil.monthDateFormat.format(now));
					command = PropertyMarker.TimeDay.substitute(command, DateUtil.dayDateFormat.format(now));
					command = PropertyMarker.BackupPath.substitute(command, systemPolicy.getBackupPath());
					// This prefix must match the one the purge filter looks for, or new backups
					// would never be purged.
					command = PropertyMarker.BackupPrefix.substitute(command, "gs4-");
					command = PropertyMarker.DbName.substitute(command, SystemProperties.getInstance().getDbDatabase());
					command = PropertyMarker.DbPassword.substitute(command, ValviZoDataSource.getInstance().getPassword());
					command = PropertyMarker.DbUsername.substitute(command, ValviZoDataSource.getInstance().getUsername());
					String databaseHost = SystemProperties.getInstance().getDbServer();
					String databasePort = "";
					// Only the first colon splits host from port: a server value of dbhost:5432
					// gives host dbhost and port 5432. With no colon, the port marker is replaced
					// by an empty string.
					if (databaseHost.contains(":")) {
						int separationIndex = databaseHost.indexOf((int)':');
						databasePort = databaseHost.substring(separationIndex + 1);
						databaseHost = databaseHost.substring(0, separationIndex);
					}
					command = PropertyMarker.DbHost.substitute(command, databaseHost);
					command = PropertyMarker.DbPort.substitute(command, databasePort);
					// The unmasked command is what runs; only the logged copy hides the password.
					String loggedCommand = maskPassword(command, ValviZoDataSource.getInstance().getPassword());

					// Execute the command
					BackupOptionType backupOption = systemPolicy.getBackupOption();
					if (BackupOptionType.sqlBackup.equals(backupOption)) {
						// Execute the backup
						log.info("Backup SQL Command: " + loggedCommand);
						new SystemPolicyDataBean().executeSqlBackup(command);
					} else if (BackupOptionType.customScriptBackup.equals(backupOption)) {
						// Execute the backup
						log.info("Backup Process Command: " + loggedCommand);
						// Runtime.exec with a single string splits it on whitespace with no shell
						// parsing, so quotes and redirection aren't interpreted. Closing the
						// child's stdin gives it end of input at once.
						Process process = Runtime.getRuntime().exec(command);
						process.getOutputStream().close();
						
						// Batch the stream
						ByteArrayOutputStream baosErr = new ByteArrayOutputStream();
						ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
						// Both gobblers are started before waitFor and joined after it, so both
						// streams are read while the process runs and are complete when logged.
						StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), "ERR", baosErr);
						StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream(), "OUT", baosOut);
						errorGobbler.start();
						outputGobbler.start();
						int exitValue = process.waitFor();
						errorGobbler.join();
						outputGobbler.join();

						// Check result
						log.info("Backup Process Exit Value: " + exitValue + " Output:\n" + baosOut.toString());
						if (baosErr.size() > 0) {
							log.info("Backup Process Errors: " + baosErr.toString());
						} else {
							log.info("No Backup Process Error Output");
						}					
					} else {
						log.warn("Cannot run backup command when invalid backup option specified: " + backupOption);
					}
				} catch (Exception ex) {
					log.error("Error performing database backup: " + ex.getMessage(), ex);
				}
			} else {
				// Missing back-up path
				log.warn("Backup command references the backup path marker, but no backup path is specified.");	
			}
		}
		
		// Purge older backup files
		if(systemPolicy.hasBackupPath()){
			try {
				File dir = new File(systemPolicy.getBackupPath());
				if (!dir.isDirectory()) {
					log.warn("Cannot purge old database backup files when invalid backup path specified: " + dir.getAbsolutePath());
					return;							
				} else if (!dir.exists()) {
					log.info("No old database backup files found for purging in backup path: " + dir.getAbsolutePath());
					return;										
				} else {
					
					// These must be file and be older than the specified number of days
					File[] backupFiles = dir.listFiles(new FileFilter() {
						@Override
						public boolean accept(File pathname) {
							return pathname.isFile() && pathname.getName().startsWith("gs4-");
						}
							
					});

					Calendar calendar = new GregorianCalendar();
					// A limit of zero or less turns purging off, so no backup file is deleted
					// for it.
					calendar.add(Calendar.DAY_OF_MONTH, -1 * systemPolicy.getBackupLimit());
					long ageThreshold = calendar.getTimeInMillis();
					
					for (File backupFile : backupFiles) {
						// Example: with a limit of 7, a prefixed file last modified 8 days ago is
						// deleted and one modified 6 days ago is kept. The prefix match is
						// case-sensitive.
						if (systemPolicy.getBackupLimit() > 0 && backupFile.lastModified() < ageThreshold) {
							if (!backupFile.delete()) {
								log.warn("Failed to delete purgable file: " + backupFile.getAbsolutePath());
							}
						}
					}
				}
			} catch (Exception ex) {
				log.error("Error purging old database backup files: " + ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * Hides the database password in a command that is written to the log
	 */
	private static String maskPassword(String command, String password) {
		// An empty password returns the command unchanged, because String.replace with an empty
		// target would insert the mask between every character. Otherwise every occurrence of the
		// password text is masked.
		if (password == null || password.isEmpty()) {
			return command;
		}
		return command.replace(password, "********");
	}
}
