/*
 * Supplies seven fixed demo print jobs through eight parallel static lists, which the static
 * initializer fills when the class loads. Each job's fields sit at the same index in every list,
 * and the getters read them back by that index. getNumberOfPrintJobs gives the bound. The jobs are
 * grouped by workstation name: three on LABPC01, two on LABPC02 and two on LABPC03.
 */
package com.valvizo.demomode;

import com.valvizo.extended.Price;

import java.util.ArrayList;
import java.util.List;

public class DemoPrintJobData
{
	/**
	 * addPrintJob appends to all eight lists together, which keeps them equal in length and
	 * index-aligned.
	 */
	private static final List<String> workstationNames = new ArrayList<String>();
	private static final List<String> printJobTitles = new ArrayList<String>();
	private static final List<Price> totalCosts = new ArrayList<Price>();
	private static final List<Integer> printJobPages = new ArrayList<Integer>();
	private static final List<Integer> printJobCopies = new ArrayList<Integer>();
	private static final List<Long> printJobByteSize = new ArrayList<Long>();
	private static final List<Integer> printJobPaperLength = new ArrayList<Integer>();
	private static final List<Integer> printJobPaperWidth = new ArrayList<Integer>();

	static
	{
		// LabPC01 print jobs
		addPrintJob("LABPC01", "Research Paper.doc", new Price(0.50), 5, 1, 492300, 1100, 850);
		addPrintJob("LABPC01", "Bibliography.doc", new Price(0.20), 2, 1, 12500, 1100, 850);
		addPrintJob("LABPC01", "Analysis.xls", new Price(0.10), 1, 1, 35700, 1100, 850);

		// LabPC02 print jobs        
		addPrintJob("LABPC02", "Hand Out.doc", new Price(1.00), 2, 5, 20500, 1900, 1300);
		addPrintJob("LABPC02", "Thesis.doc", new Price(4.00), 1, 40, 670800, 1100, 850);

		// LabPC03 print jobs
		addPrintJob("LABPC03", "http://www.college.edu/schedule", new Price(0.00), 4, 1, 41200, 1100, 850);
		addPrintJob("LABPC03", "Report.doc", new Price(0.20), 2, 1, 37600, 1100, 850);
		addPrintJob("LABPC03", "Lab Writeup.doc", new Price(0.60), 3, 2, 22400, 1100, 850);
	}
	
	/**
	 * Arguments run in this order: workstation, title, total price, pages, copies, byte size,
	 * paper length, paper width. For example, Thesis.doc is 1 page, 40 copies, 670800 bytes, 1100
	 * by 850. Every job uses 1100 by 850 except Hand Out.doc, which uses 1900 by 1300.
	 */
	private static void addPrintJob(String theWorkstation, String theTitle, Price thePrice, int thePages, int theCopies, long byteSize, int paperLength, int paperWidth)
	{
		workstationNames.add(theWorkstation);
		printJobTitles.add(theTitle);
		totalCosts.add(thePrice);
		printJobPages.add(thePages);
		printJobCopies.add(theCopies);
		printJobByteSize.add(byteSize);
		printJobPaperLength.add(paperLength);
		printJobPaperWidth.add(paperWidth);
	}

	/**
	 * This size bounds all getters; an index outside 0 to 6 throws IndexOutOfBoundsException.
	 */
	public static int getNumberOfPrintJobs()
	{
		return workstationNames.size();
	}
	
	public static String getWorkstation(int index)
	{
		return workstationNames.get(index);
	}

	public static String getTitle(int index)
	{
		return printJobTitles.get(index);
	}

	public static Price getPrice(int index)
	{
		return totalCosts.get(index);
	}

	/**
	 * The stored Integer is unboxed to int here, and the same happens in getCopies; getByteSize
	 * unboxes a Long to long.
	 */
	public static int getPages(int index)
	{
		return printJobPages.get(index);
	}

	public static int getCopies(int index)
	{
		return printJobCopies.get(index);
	}

	public static long getByteSize(int index)
	{
		return printJobByteSize.get(index);
	}
	
	/**
	 * Unlike getPages and getCopies, the two paper getters return the boxed Integer as stored.
	 */
	public static Integer getPaperLength(int index)
	{
		return printJobPaperLength.get(index);
	}
	
	public static Integer getPaperWidth(int index)
	{
		return printJobPaperWidth.get(index);
	}
}
