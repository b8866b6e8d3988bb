/*
 * Reads build metadata from a classpath properties resource and parses dotted version strings.
 * Each property getter reloads the resource into one shared static Properties object before
 * reading from it. compareVersions compares up to four numeric fields, while getMajor, getMinor
 * and getReleaseNo pull single fields by dot position and return 0 when they cannot.
 */
package com.valvizo.system;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version {
	private static final String COPYRIGHT = "Copyright (c) 2003-2021 Acme Print Co.  All rights reserved.";
	private static final String VERSION_RESOURCE = "valvizo.version.properties";
	private static final Properties VERSION_PROPERTIES = new Properties();
	private static final String VERSION_PROPERTY = "valvizo.version";
	private static final String BUILDNO_PROPERTY = "valvizo.buildno";
	private static final String BUILDDATE_PROPERTY = "valvizo.builddate";

	/**
	 * Matches one or two digits, any single separator character, one or two digits, then up to two
	 * more optional digit runs, each after an optional separator character.
	 */
	private static final Pattern PATTERN_VERSION = Pattern.compile("^([\\d]{1,2}).{1}([\\d]{1,2}).{0,1}([\\d]{0,}).{0,1}([\\d]{0,})$");

	private static Properties getValviZoVersionProperties() {
		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(VERSION_RESOURCE);
		try {
			VERSION_PROPERTIES.load(is);
		} catch (IOException e) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		return VERSION_PROPERTIES;
	}

	public static String getFullVersion() {
		return getValviZoVersionProperties().getProperty(VERSION_PROPERTY) + '.' + getBuildNo();
	}

	public static String getVersion() {
		return getValviZoVersionProperties().getProperty(VERSION_PROPERTY);
	}

	public static String getCopyright() {
		return COPYRIGHT;
	}

	public static int compareVersions(String sourceVersion, String targetVersion) {
		Matcher source = PATTERN_VERSION.matcher(sourceVersion);
		Matcher target = PATTERN_VERSION.matcher(targetVersion);

		// Example: 3.2.10 against 3.10 gives fields 3,2,10,0 and 3,10,0,0, so the second field
		// decides and the result is -1.
		if (source.matches() && target.matches()) {
			for (int i = 1; i <= 4; i++) {
				int sourceDigit = 0;
				int targetDigit = 0;

				if (source.group(i).length() > 0) {
					sourceDigit = Integer.parseInt(source.group(i));
				}

				if (target.group(i).length() > 0) {
					targetDigit = Integer.parseInt(target.group(i));
				}

				if (sourceDigit > targetDigit) {
					return 1;
				} else if (sourceDigit < targetDigit) {
					return -1;
				}
			}
		} else {
			// When only one string matches, the matching one ranks higher; when neither matches,
			// the result is 0.
			if (source.matches()) {
				return 1;
			} else if (target.matches()) {
				return -1;
			}
		}

		return 0;
	}

	public static int getMajor(String version) {
		int major = 0;

		// 12.3.4 gives 12; a string with no dot or a non-numeric prefix gives 0.
		int dot = version.indexOf('.');
		if (dot != -1) {
			try {
				major = Integer.parseInt(version.substring(0, dot));
			} catch (NumberFormatException ex) {
			}
		}

		return major;
	}

	public static int getMinor(String version) {
		int minor = 0;

		// Needs two dots: 12.3 gives 0 because there is no second dot, while 12.3.4 gives 3.
		int dot = version.indexOf('.');
		int secondDot = -1;
		if (dot != -1) {
			secondDot = version.indexOf('.', dot + 1);
		}
		if (secondDot != -1) {
			try {
				minor = Integer.parseInt(version.substring(dot + 1, secondDot));
			} catch (NumberFormatException ex) {
			}
		}

		return minor;
	}

	public static int getReleaseNo(String version) {
		int buildNo = 0;

		int dot = version.indexOf('.');
		int secondDot = -1;
		if (dot != -1) {
			secondDot = version.indexOf('.', dot + 1);
		}
		if (secondDot != -1) {
			// Pull out the first number only
			int end = version.length();
			// 12.3.45-beta yields 45; 12.3.x leaves an empty number that fails to parse and yields
			// 0.
			for (int i = secondDot + 1; i < end; i++) {
				if (!Character.isDigit(version.charAt(i))) {
					end = i;
					break;
				}
			}

			try {
				buildNo = Integer.parseInt(version.substring(secondDot + 1, end));
			} catch (NumberFormatException ex) {
			}
		}

		return buildNo;
	}

	public static String getBuilddate() {
		return getValviZoVersionProperties().getProperty(BUILDDATE_PROPERTY);
	}

	public static int getBuildNo() {
		// Throws NumberFormatException if the build number property is missing or not numeric.
		return Integer.parseInt(getValviZoVersionProperties().getProperty(BUILDNO_PROPERTY));
	}
}
