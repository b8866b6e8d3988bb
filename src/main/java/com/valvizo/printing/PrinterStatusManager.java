package com.valvizo.printing;

import com.valvizo.snmp.PrinterStatus;
import com.valvizo.types.RegExPattern;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class abstracts status checking and manages the rules defined for identifying Printer problems (and error codes) that dictate whether a site should be considered "available" or not.
 * 
 * These status rules are going to be dependent on the gear within any particular site, so this class is essential because it allows us to:
 * <UL>
 *   <LI>Set client-specific rules (because one business might consider color going out to be an error, while another might not want to get alerts on that situation)</LI>
 *   <LI>Fine tune the platform per site (because some particular quirky model may run into errors often, and constitute false alerts)</LI>
 * </UL>
 */
public class PrinterStatusManager {
	
	private final static Logger log = LoggerFactory.getLogger(PrinterStatusManager.class);
	
	
	/** 
	 * The set of fatal regex patterns which define stock system errors that render the printer unavailable.
	 */
	public static final String[] stockFatalStatii = {
			"^OFFLINE.*",
			"^PAPER JAM.*",
			"^PAPER OUT.*",
			"^ERROR.*",
			"^NO TONER.*",
			"^NOT AVAILABLE.*",
			"^UNAVAILABLE.*",
			"^OUTPUT BIN FULL.*",
			"^USER INTERVENTION.*",
			"^OUT OF TONER.*",
			"^TRAY \\d OPEN.*",  // Mark me unavailable if someone left an empty tray open
			"^INSERT TRAY \\d.*", // Mark me unavailable if someone "accidentally" leaves a tray "closed" but with no paper. 
			"^LOAD TRAY \\d.*",
			"JAM IN TRAY \\d.*",
			".*JAM IN.*"
			};
	
	/** 
	 * The set of nonfatal regex patterns which, by default, should NOT set a printer as "unavailable". Logic exists in the "isStatusAvailable" routine below that determines, 
	 * based on the tray states, whether a site should still be marked as available (or not) in the case that status retrieves one of these errors.
	 */
	public static final String[] stockNonFatalStatii = {
			"^DOOR OPEN.*",
			"^LOW TONER.*"	,
			"^TRAY \\d EMPTY.*"
			};
	
	
	private static final PrinterStatusManager instance = new PrinterStatusManager();
	public static final PrinterStatusManager getInstance() {
		return instance;
	}
	
	
	/* **************************************************************************
	 * These objects keep the compiled patterns that correspond to fatal and
	 * non-fatal system statuses.
	 * **************************************************************************
	 */
	private final Object patternUpdateLock = new Object();
	private List<Pattern> fatalStatiiPatterns = null;
	private List<Pattern> nonfatalStatiiPatterns = null;
	
	private PrinterStatusManager() {
	}
	
	/**
	 * This method permits one to access the list of status patterns that are considered an unavailable system state (one that should result in an "Unavailable" flag).
	 * This will contain a UNION of patterns from the stock pattern set and patterns defined by the "gtx.snmp.unavailable.regex.n" system properties
	 * (where 'n' is a counter that starts at 1 and continues until an empty value is encountered).
	 * @return the fatal status patterns
	 */
	public List<Pattern> getFatalStatusPatterns()  {
		// Built once on first use and then cached, so changing the regex system properties later
		// has no effect on this instance.
		if (fatalStatiiPatterns == null) {
			synchronized(patternUpdateLock) {
				fatalStatiiPatterns = new ArrayList<Pattern>();

				int patternIndex = 1;
				String pattern;
				// Reads regex.1, regex.2 and so on until a property is missing or empty; a gap
				// such as 1 and 3 with no 2 stops the scan at 2, so 3 is never read.
				while (((pattern = System.getProperty("gtx.snmp.unavailable.regex." + (patternIndex++))) != null) && (pattern.length() != 0)) {
					try {
						// Property patterns ignore case, and a pattern that does not compile is
						// logged and skipped instead of aborting the whole list.
						fatalStatiiPatterns.add(Pattern.compile(pattern, Pattern.CASE_INSENSITIVE));
					} catch (PatternSyntaxException ex) {
						log.info("Ignoring bad pattern: " + pattern, ex);
					}
				}
				
				// Now Add in the stock values as well.
				for (String stockFatalPattern : stockFatalStatii) {
					// Property patterns come first and the stock patterns are always appended, so
					// configuration can add fatal statuses but cannot remove a stock one.
					fatalStatiiPatterns.add(Pattern.compile(stockFatalPattern));
				}
			}
		} // end if patterns are null
		
		return fatalStatiiPatterns;
	} // end getFatalStatusPatterns()
	
	/**
	 * This method permits one to access the list of status patterns that are considered non-fatal. If these arise, they constitute an error that needs to be logged, and will be subject to rules in
	 * this class that dictate whether status should be downgraded depending on the presence of this error, but are 
	 * not inherently going to result in an "Unavailable" status determination.
	 * This will contain a UNION of patterns from the stock pattern set and patterns defined by the "gtx.snmp.nonfatal.regex.n" system properties
	 * (where 'n' is a counter that starts at 1 and continues until an empty value is encountered).
	 * @return the non-fatal status patterns
	 */
	public List<Pattern> getNonFatalStatusPatterns()  {
		if (nonfatalStatiiPatterns == null) {
			synchronized(patternUpdateLock) {
				nonfatalStatiiPatterns = new ArrayList<Pattern>();
				int patternIndex = 1;
				String pattern;
				// Same scan rule as the fatal list: the first missing or empty index ends the
				// list.
				while (((pattern = System.getProperty("gtx.snmp.nonfatal.regex." + (patternIndex++))) != null) && (pattern.length() != 0)) {
					try {
						nonfatalStatiiPatterns.add(Pattern.compile(pattern, Pattern.CASE_INSENSITIVE));
					} catch (PatternSyntaxException ex) {
						log.info("Ignoring nonfatal pattern: " + pattern, ex);
					}
				}
				
				// Now Add in the stock values as well.
				for (String stockNonFatalPattern : stockNonFatalStatii) {
					// Stock non-fatal patterns are always included after any configured ones.
					nonfatalStatiiPatterns.add(Pattern.compile(stockNonFatalPattern));
				}
			}
		} // end if patterns are null
		
		return nonfatalStatiiPatterns;
	} // end getNonFatalStatusPatterns()
	
	
	
	
	/**
	 * Returns true if the status is fatal. Typically, a site should be disabled if the status is fatal ...although it must be kept in mind that such function is determined by other logic up in the chain.
	 * @param status the console status text
	 * @return true if the status matches a fatal pattern
	 */
	public boolean isStatusFatal(String status) {
		// "Ready" statuses are magic and indicate prev errors were cleared.  Never counted as "fatal", regardless of the value.
		if ((status == null) || (status.length() == 0) || (status.compareToIgnoreCase("READY") == 0)) {
			// Null, empty and "READY" in any case are never fatal, even if a configured pattern
			// would match them.
			return false;
		}
		
		Matcher matcher;
		for (Pattern fatalPattern : this.getFatalStatusPatterns()) {
			// The status is upper-cased before matching, which is what lets the case-sensitive
			// stock patterns match lower-case console text.
			matcher = fatalPattern.matcher(status.toUpperCase());
			// matches() needs the whole string to match, which is why the stock patterns end in
			// ".*".
			if (matcher.matches()) {
				return true;
			}
		} // end looping through patterns to find matches

		return false;
	} // end isStatusFatal()
	
	/**
	 * Returns true if the status is non-fatal. No site should be disabled just because the status is nonfatal
	 * (non-fatal is a subset of standard error statii, basically for when system is at risk of reaching an error level)
	 * @param status the console status text
	 * @return true if the status matches a non-fatal pattern
	 */
	public boolean isStatusNonFatal(String status) {
		// "Ready" statuses are magic and indicate prev errors were cleared.  Never counted as "non-fatal", regardless of the value.
		if ((status == null) || (status.length() == 0) || (status.compareToIgnoreCase("READY") == 0)) {
			// Null, empty and "READY" in any case are never non-fatal either.
			return false;
		}

		Matcher matcher;
		for (Pattern nonfatalPattern : this.getNonFatalStatusPatterns()) {
			matcher = nonfatalPattern.matcher(status.toUpperCase());
			if (matcher.matches()) {
				return true;
			}
		} // end looping through patterns to find matches

		return false;
	} // end isStatusNonFatal()
	
	/**
	 * Determines whether a status set should result in a "Unavailable" determination.
	 * @param printerStatus the SNMP-derived printer status, may be null
	 * @param textStatus the console status text; taken from printerStatus when null
	 * @return false if the printer should be considered unavailable
	 */
	public boolean isStatusAvailable(final PrinterStatus printerStatus, String textStatus) {
		// Passing null to both parameter lists means you really wanted to ask about a global default 
		// ...so we would return a value appropriate for any call centric to current technology, which at the moment is true.
		if ((printerStatus == null) && (textStatus == null)) {
			// With no status object and no text there is nothing to judge, so the printer counts
			// as available.
			return true;
		}

		if (textStatus == null) {
			// Explicit text wins; the console text from printerStatus is used only when no text
			// was given.
			textStatus = printerStatus.getConsoleText();
		}
		
		// First, test the string for fatal strings. If they exist ... then we're a "not available" result right off the bat.
		boolean fatalStatus = this.isStatusFatal(textStatus);
		if (fatalStatus) {
			// Any fatal match makes the printer unavailable, whatever the trays report.
			return false;
		}
		
		// If we're still available, we may be seeing a "NonFatal" status that we need to investigate
		boolean nonfatalStatus = this.isStatusNonFatal(textStatus);
		// The tray check runs only when a non-fatal status matched and a status object is present.
		if (nonfatalStatus && (printerStatus != null)) {
			String[] trays;
			int totalTrays = 0;
			int unavailableTrays = 0;

			if (printerStatus.getTrayLevels() != null) {
				// Each line of the tray levels is one tray; a tray counts as unavailable when its
				// line contains "EMPTY/FEED".
				trays = RegExPattern.PATTERN_LINE.split(printerStatus.getTrayLevels());

				for (String tray : trays) {
					totalTrays++;
					if (tray.contains("EMPTY/FEED")) {
						unavailableTrays++;
					}
				}
			}

			// When not every tray is empty, the count restarts from the tray status lines that
			// contain "UNAVAILABLE", compared against the tray total taken from the levels.
			if (unavailableTrays != totalTrays) {
				// not every tray is empty, so count the trays reported as unavailable instead
				unavailableTrays = 0;
				if (printerStatus.getTrayStatus() != null) {
					trays = RegExPattern.PATTERN_LINE.split(printerStatus.getTrayStatus());

					for (String tray : trays) {
						if (tray.contains("UNAVAILABLE")) {
							unavailableTrays++;
						}
					}
				}
			}


			// With no tray levels both counts are 0, so a printer that reports no trays is judged
			// unavailable. Example: 3 level lines, 1 empty, and 3 UNAVAILABLE status lines gives 3
			// == 3, so unavailable.
			if (unavailableTrays == totalTrays) {
				// every tray is empty or unavailable, so mark me as unavailable.
				return false;
			}
		}
		
		return true;
	} // end isStatusAvailable()
	
	
	/**
	 * Judges from the status object's own console text.
	 */
	public boolean isStatusAvailable(final PrinterStatus printerStatus) {
		return isStatusAvailable(printerStatus, null);
	}
	
	public boolean isStatusAvailable(String textStatus) {
		// Text only, with no tray data, so only the fatal patterns can make this return false.
		return isStatusAvailable(null, textStatus);
	}
	
	
}
