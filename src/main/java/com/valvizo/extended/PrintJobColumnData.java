package com.valvizo.extended;

import com.valvizo.types.PrintJobColumnType;
import com.valvizo.types.RegExPattern;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data class for the column display of print jobs.
 *
 */
public class PrintJobColumnData implements Serializable{

	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = -1320200626380685667L;

	/**
	 * List of enabled column types in display order.
	 */
	private List<PrintJobColumnType> columnTypeList = null;
	
    /**
     * This is the default string value for a collection of display columns.
     */
    public static final String DEFAULT_COLUMN_DATA = 
    	PrintJobColumnType.DateTimeColumn.getKey()+
    	','+
    	PrintJobColumnType.PrinterColumn.getKey()+
    	','+
    	PrintJobColumnType.TitleColumn.getKey()+
    	','+
    	PrintJobColumnType.PagesColumn.getKey()+
    	','+
    	PrintJobColumnType.PriceColumn.getKey();

    /**
     * This will be the default constructor for the object. 
     * @param data String containing customized column data.
     */
    public PrintJobColumnData(String data) {
    	// A null string leaves the list null. The other methods dereference it, so they expect a
    	// non-null string.
    	if (data != null) {
	    	String[] columnKeys = RegExPattern.PATTERN_COMMA.split(data);
	    	columnTypeList = new ArrayList<PrintJobColumnType>();
	    	for (String columnKey : columnKeys) {
	    		// Unknown keys are dropped without error. A key repeated in the string is kept
	    		// each time.
	    		PrintJobColumnType columnType = PrintJobColumnType.findByKey(columnKey);    	
	    		if (columnType != null) {
	    			columnTypeList.add(columnType);
	    		}
	    	}
    	}
    }

    /**
     * This will retrive the customize column data as a comma delimited string.
     * @return Collection of columns as comma delimited string.
     */
    public String getAsDbString() {
    	// Rebuilds the same comma format the constructor reads, in current display order.
    	StringBuilder dbString = new StringBuilder();
    	
    	for (PrintJobColumnType columnType : columnTypeList) {
    		if (dbString.length() > 0) {
    			dbString.append(',');
    		}
    		dbString.append(columnType.getKey());
    	}
    	
    	return dbString.toString();
    }
    
    /**
     * Get a copy to ensure original list is not modified in enabled columns.
     * @return List of PrintJobColumnTYpe.
     */
    public List<PrintJobColumnType> getColumnTypesAsList() {
    	// The copy is read-only, so callers cannot change the column order or enabled set through
    	// it.
    	return Collections.unmodifiableList(new ArrayList<PrintJobColumnType>(columnTypeList));
    }
    
    /** 
     * Set a column to be enabled in the column list.
     * @param columnType PrintJobColumnType of column to enable for display.
     */
    public void setEnabled(PrintJobColumnType columnType) {
    	// A newly enabled column goes to the end of the order and is never added twice.
    	if (!columnTypeList.contains(columnType)) {
    		columnTypeList.add(columnType);
    	}
    }
    
    /**
     * Set a column to be disabled in the column list.
     * @param columnType PrintJobColumnType of column to disable.
     */
    public void setDisabled(PrintJobColumnType columnType) {
    	if (columnTypeList.contains(columnType)) {
    		columnTypeList.remove(columnType);
    	}
    }
    
    /**
     * Check if a column is currently enabled.
     * @param columnType PrintJobColumnType to check.
     * @return true if column is currently enabled.
     */
    public boolean isEnabled(PrintJobColumnType columnType) {
    	return columnTypeList.contains(columnType);
    }
    
    /**
     * Changed position of column in the list.
     * @param columnType PrintJobColumnType.
     */
    public void moveUp(PrintJobColumnType columnType) {
    	if (isEnabled(columnType)) {
    		// The column is removed and reinserted one slot earlier. With [A,B,C], moving B up
    		// gives [B,A,C].
    		int prevIndex = columnTypeList.indexOf(columnType);
    		// The first column cannot move further up.
    		if (prevIndex > 0) {
    			columnTypeList.remove(columnType);
    			columnTypeList.add(prevIndex - 1, columnType);
    		}
    	}
    }    

    /**
     * Change position of column in the list.
     * @param columnType PrintJobColumnType.
     */
    public void moveDown(PrintJobColumnType columnType) {    	
    	if (isEnabled(columnType)) {
    		// After removal the list is one shorter, so prevIndex + 1 is still a valid slot. With
    		// [A,B,C], moving B down gives [A,C,B].
    		int prevIndex = columnTypeList.indexOf(columnType);
    		// The last column cannot move further down.
    		if (prevIndex < columnTypeList.size() - 1) {
    			columnTypeList.remove(columnType);
    			columnTypeList.add(prevIndex + 1, columnType);
    		}
    	}
    }
    
    /** 
     * Create hash code from the comma delimited column data.
     * @return int hash value. 
     */
    @Override
    public int hashCode() {
    	// Order matters for the hash, so the same columns in a different order hash differently.
    	return getAsDbString().hashCode();
    }
    
    /**
     * Check for equality between two objects.
     * @param obj Object to compare to.
     * @return true if hash values are the same.
     */
    @Override
    public boolean equals(Object obj) {
    	if (this == obj) {
    		return true;
    	}
    	
    	if (obj instanceof PrintJobColumnData) {
    		// Equality compares only the hash codes of the comma strings, not the lists
    		// themselves.
    		return hashCode() == obj.hashCode();
    	}
    	
    	return false;
    }
    
	
}
