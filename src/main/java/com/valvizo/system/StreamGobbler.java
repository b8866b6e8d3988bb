/*
 * Drains a process output stream on its own thread line by line, optionally copying each line to a
 * redirect stream and logging it at debug level when a type label is given and extreme logging is
 * on. warnIfCommandHangs starts a separate thread that logs a warning if a process is still alive
 * after a delay.
 */
package com.valvizo.system;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamGobbler extends Thread {

	private static final Logger log = LoggerFactory.getLogger(StreamGobbler.class);

	private InputStream is;
	private String type;
	private OutputStream os;

	public StreamGobbler(InputStream is, String type) {
		this(is, type, null);
	}

	public StreamGobbler(InputStream is, String type, OutputStream redirect) {
		super("StreamGobbler");
		this.is = is;
		this.type = type;
		this.os = redirect;
	}

	public void run() {
		try {
			PrintWriter pw = null;
			if (os != null) {
				pw = new PrintWriter(os);
			}

			try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
				String line = null;
				while ((line = br.readLine()) != null) {
					if (pw != null) {
						pw.println(line);
					}

					if (type != null && SystemProperties.getInstance().isExtremeLoggingEnabled()) {
						log.debug(type + '>' + line);
					}
				}

				if (pw != null) {
					pw.flush();
				}
			} finally {
				// Closing the writer also closes the redirect stream passed in.
				if (pw != null) {
					pw.close();
				}
			}
		} catch (IOException ioe) {
			log.error("Error in StreamGobbler", ioe);
			try {
				is.close();
			} catch (IOException ignore) {
			}
		}
	}

	public static void warnIfCommandHangs(String command, Process proc, int secondsToWait) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(secondsToWait * 1000);
					try {
						// exitValue throws IllegalThreadStateException while the process is still
						// running, which is how a hang is detected.
						proc.exitValue();
					} catch (IllegalThreadStateException ex) {
						log.warn("Command '" + command + "' has not ended after 2 minutes", ex);
					}
					// After the check, the thread blocks until the process ends.
					proc.waitFor();
				} catch (InterruptedException ex) {
				}
			}
		}).start();
	}
}
