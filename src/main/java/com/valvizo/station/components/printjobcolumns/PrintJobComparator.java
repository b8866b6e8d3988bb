package com.valvizo.station.components.printjobcolumns;

import com.valvizo.extended.PrintJobExtended;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Generic print job comparator used to sort print job lists.
 */
public class PrintJobComparator implements Comparator<PrintJobExtended>, Serializable {
	/**
	 * Orders print jobs by the sort string of one column.
	 */
	private static final long serialVersionUID = 8300293306858359605L;
	
	public static final int SORT_DIRECTION_UNSET = 0;
	public static final int SORT_DIRECTION_DESCENDING = 1;
	public static final int SORT_DIRECTION_ASCENDING = 2;
	
	// Assumes that getSortValue() returns a value that can
	// be compared to other lines that use the same compare
	// columns.
	private final BasePrintJobColumn compareColumn;
	private final int compareDirection;
	
	public PrintJobComparator(BasePrintJobColumn compareColumn, int compareDirection) {
		this.compareColumn = compareColumn;
		this.compareDirection = compareDirection;
	}
	
	public int compare(PrintJobExtended job1, PrintJobExtended job2) {
		if (compareDirection == SORT_DIRECTION_ASCENDING) { 
			// Only ascending keeps natural string order; descending and unset both reverse it.
			return compareColumn.getSortValue(job1).compareTo(compareColumn.getSortValue(job2));
		} else {
			// Negating compareTo gives the reverse order without swapping arguments.
			return -1 * (compareColumn.getSortValue(job1).compareTo(compareColumn.getSortValue(job2)));
		}
	}
}
