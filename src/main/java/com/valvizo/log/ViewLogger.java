/*
 * Writes each given message at info level to an SLF4J logger named after this class.
 */
package com.valvizo.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewLogger {
	private static final Logger log = LoggerFactory.getLogger(ViewLogger.class);
	
	public ViewLogger() {
		// empty
	}
	
	public void log(String message) {
		log.info(message);
	}
}
