/*
 * Marks a named component as running by writing a name.running file, holding the start time, into
 * the logs directory on start and deleting it on stop.
 */
package com.valvizo.system;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartupFile {
	private static final Logger log = LoggerFactory.getLogger(StartupFile.class);

	private final String name;
	private final File runningFile;

	public StartupFile(String name) {
		this.name = name;
		runningFile = new File(SystemProperties.getInstance().getLogsDirectory(), name + ".running");
	}

	public String getName() {
		return name;
	}

	public File getRunningFile() {
		return runningFile;
	}

	/**
	 * An existing file is left untouched and only warned about; write failures are logged, and the
	 * file is returned in every case.
	 */
	public File onStart() {
		if (runningFile.exists()) {
			log.warn("Startup file " + runningFile.getAbsolutePath() + " already exists.");
		} else {
			try {
				FileWriter fw = new FileWriter(runningFile);
				fw.write(new Date().toString());
				fw.flush();
				fw.close();

				log.debug("Startup file created: " + runningFile.getAbsolutePath());
			} catch (Exception ex) {
				log.error("Error creating startup file " + runningFile.getAbsolutePath() + ": " + ex.getMessage(), ex);
			}
		}

		return runningFile;
	}

	public void onStop() {
		// Rebuilds the path from the logs directory as read at stop time rather than reusing
		// runningFile.
		File agentFile = new File(SystemProperties.getInstance().getLogsDirectory(), name + ".running");
		if (agentFile.exists()) {
			agentFile.delete();
		}
	}
}
