/*
 * Command-line driver that runs page counting over files and directories and prints one summary
 * line per file. main walks the arguments in order: "-v" turns on debug system properties, a
 * directory has its top-level regular files processed, and a plain file is processed directly.
 * Each file goes through processFile, which calls PageCount.processFileData with fixed settings
 * and prints the summary with the byte size and elapsed time.
 */
package com.valvizo.pagecount;

import com.valvizo.pagecount.common.PageCountData;

import java.io.File;
import java.io.FileFilter;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Use this for page counting checking
 */
public class PageCountChecker {
	public static void main(String[] args) throws Exception {
		if (args == null || args.length == 0) {
			System.out.println(
					"PageCountChecker - Executes page counting for any files or directories given on the command line.");
			System.out.println("Syntax: PageCountChecker [-v] file1 [file2 ...]");
			System.out.println("Options: -v turn on verbose debug logging");
			System.out.println();
			System.out.println(
					"Specify one or more file or directory paths to perform page counting on those files.");
			// With no arguments only the usage text is printed, before any logging is set up, and
			// the program exits with status 0xff.
			System.exit(0xff);
		}

		// set up log4j for console logging
		Logger logger = Logger.getRootLogger();
		ConsoleAppender consoleAppender = new ConsoleAppender();
		consoleAppender.setLayout(new PatternLayout("%-5p\t%m%n"));
		consoleAppender.activateOptions();
		logger.addAppender(consoleAppender);

		// Arguments are handled left to right, so "-v" reaches only processors whose classes first
		// load after it; CanonIRProcessor, for one, reads its flag once when its class
		// initializes.
		for (String arg : args) {
			if (arg.equals("-v")) {
				System.setProperty("pjl.debug", "true");
				System.setProperty("canon.debug", "true");
				System.setProperty("postscript.debug", "true");
				System.setProperty("pcl.debug", "true");
				System.setProperty("hpgl2.debug", "true");
				System.setProperty("pcl6.debug", "true");
				System.setProperty("escp2.debug", "true");
			} else {
				File file = new File(arg);
				System.out.print("Processing " + arg + ':');
				if (file.isDirectory()) {
					// Takes only regular, non-hidden files directly inside the directory;
					// subdirectories are not walked and a file named PageCountChecker.txt is
					// skipped.
					File[] files = file.listFiles(new FileFilter() {
						public boolean accept(File pathname) {
							return pathname.isFile() && !pathname.getName().startsWith(".") && !pathname
									.getName().equalsIgnoreCase("PageCountChecker.txt");
						}
					});
					System.out.println(" " + files.length + " file" + (files.length == 1 ? "" : "s")
							+ " found");
					for (File f : files) {
						if (f.isFile())
							processFile(f);
					}
				} else if (file.isFile()) {
					System.out.println();
					processFile(file);
				} else if (!file.exists()) {
					System.out.println(" no files found.");
				}
			}
		}
	}

	/**
	 * Attempt page counting for the specified file
	 * 
	 * @param file	the file to process
	 */
	private static void processFile(File file) {
		long start = System.currentTimeMillis();
		// Every file is counted with sixty lines per page for text jobs and the same fixed
		// document title.
		PageCountData pagecountData = PageCount.processFileData(file, 60, "MS Edge");
		long end = System.currentTimeMillis();
		// Elapsed time covers only the processFileData call, in milliseconds.
		System.out.println(file.getName() + ": " + pagecountData.getSummary() + "[Bytes: " + file.length()
				+ "][Time Spent: " + (end - start) + "ms]");
	}
}
