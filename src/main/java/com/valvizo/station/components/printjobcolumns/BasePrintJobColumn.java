/*
 * Defines the print job table columns. Each subclass fixes a column type, header name, width and
 * alignment, and turns a job into display text and a string used for sorting. Every constructed
 * column registers itself in a static map keyed by its type. The static initializer creates one
 * instance of each known column, so lookups by type succeed as soon as this class is initialized.
 */
package com.valvizo.station.components.printjobcolumns;

import com.valvizo.extended.PrintJobExtended;
import com.valvizo.types.PrintJobColumnType;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for print job column data.
 */
public abstract class BasePrintJobColumn {
	/**
	 * Filled only by the constructor; a later instance with the same type replaces the earlier
	 * entry.
	 */
	private static final Map<PrintJobColumnType, BasePrintJobColumn> columnTypeToColumnMap = new HashMap<PrintJobColumnType, BasePrintJobColumn>();
	
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;
	
	private final PrintJobColumnType columnType;
	private final String displayName;
	private final int width;
	private final int alignment;
	
	static {
		new DateTimePrintJobColumn();
		new PrinterPrintJobColumn();
		new TitlePrintJobColumn();
		new PagesPrintJobColumn();
		new CopiesPrintJobColumn();
		new TotalPagesPrintJobColumn();
		new PricePrintJobColumn();
		new ColorPrintJobColumn();
		new DuplexPrintJobColumn();
		new PaperSizePrintJobColumn();
		new PaperPrintJobColumn();
	}
	
	protected BasePrintJobColumn(PrintJobColumnType columnType, String displayName, int width, int alignment) {
		this.columnType = columnType;
		this.displayName = displayName;
		this.width = width;
		this.alignment = alignment;
		
		columnTypeToColumnMap.put(this.columnType, this);
	}
	
	/**
	 * Returns null for a type that has no registered column.
	 */
	public static BasePrintJobColumn findColumnByName(PrintJobColumnType columnType) {
		return columnTypeToColumnMap.get(columnType);
	}
	
	public PrintJobColumnType getColumnType() {
		return columnType;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getAlignment() {
		return alignment;
	}
	
	/**
	 * Columns return false by default; the ones whose display text may span lines override this to
	 * return true.
	 */
	public boolean isWrapRequired() {
		return false;
	}
	
	public abstract String getDisplayValue(PrintJobExtended printJob);
	public abstract String getSortValue(PrintJobExtended printJob);
}
