/*
 * Periodically samples JVM heap usage and reports it, either as a line written to a given stream
 * or through the logger at a level chosen by usage. run loops until abort sets the shutdown flag
 * and signals the event the loop waits on between samples.
 */
package com.valvizo.system;

import com.valvizo.threading.Event;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.NumberFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemoryMonitor implements Runnable {
	private static final Logger log = LoggerFactory.getLogger(MemoryMonitor.class);

	public static final double MB = 1024.0D * 1024.0D;

	private int delayMS;
	private final PrintWriter out;
	private final Event waitOnSleep = new Event(true);
	private boolean shutdown = false;

	public MemoryMonitor(int delayMS) {
		// use the logger for output
		this.out = null;
		this.delayMS = delayMS;
	}

	public MemoryMonitor(OutputStream writeTo, int delayMS) {
		this.out = new PrintWriter(writeTo);
		this.delayMS = delayMS;
	}

	public void run() {
		final NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);

		StringBuilder stats = new StringBuilder(80);

		Runtime r = Runtime.getRuntime();

		// A do-while, so one sample is taken even if abort was called before run.
		do {
			// Usage is measured against the max heap, not the allocated heap: 600 MB used of a
			// 1000 MB max gives 60 percent.
			final double percent = ((double) (r.totalMemory() - r.freeMemory()) / (double) r.maxMemory()) * 100;

			// At 10 percent or less nothing is reported for that round.
			if (percent > 10) {
				// build memory statistics
				stats.append("Memory => Max: ");
				stats.append(nf.format(r.maxMemory() / MB));
				stats.append("MB  Allocated: ");
				stats.append(nf.format(r.totalMemory() / MB));
				stats.append("MB  Free: ");
				stats.append(nf.format(r.freeMemory() / MB));
				stats.append("MB  Used: ");
				stats.append(nf.format((r.totalMemory() - r.freeMemory()) / MB));
				stats.append("MB  ");
				stats.append(nf.format(percent));
				stats.append('%');

				if (out != null) {
					out.println(stats.toString());
					out.flush();
				} else {
					// pick the log level by memory usage
					if (percent > 90) {
						log.error("MEMORY CRITICAL  " + stats.toString());
					} else if (percent > 70) {
						log.warn("MEMORY LOW  " + stats.toString());
					} else {
						log.info(stats.toString());
					}
				}

				// now reset stats
				stats.delete(0, stats.length());
			}

			waitOnSleep.waitForSingleObject(delayMS);
		} while (!shutdown);
	}

	public void abort() {
		shutdown = true;
		waitOnSleep.signal();
	}
}
