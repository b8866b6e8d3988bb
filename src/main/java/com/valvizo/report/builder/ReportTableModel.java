package com.valvizo.report.builder;

import com.valvizo.databean.NetZcomDataBean;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.util.StrUtil;

import java.io.IOException;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import oracle.sql.CLOB;
import oracle.sql.TIMESTAMP;

/**
 * Subclasses the Swing table model to allow table display of a SQL
 * result set. The resultset's columns and types are dynamically
 * read in when the model is filled.
 *
 */
public class ReportTableModel extends AbstractTableModel {
	
	/**
	 * Column names and types are null until a fill method runs, so only getColumnCount is usable
	 * before then.
	 */
	private static final long serialVersionUID = -7261886961071541771L;

	protected String[] columnNames;
	protected Class<?>[] columnTypes;
	private List<Object[]> rowData = new ArrayList<Object[]>();  // arrayList of Object array

	/**
	 * Get the number of rows in the table model. This is required
	 * by the AbstractTableModel class.
	 */
	@Override
	public int getRowCount() {
		return rowData.size();
	}

	/**
	 * Get a table column's name. This is required by the
	 * AbstractTableModel class.
	 */
	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	/**
	 * Get the Object Row Data List (ListArray instance).
	 * 
	 * @return Object Row Data List instance.
	 */
	protected List<Object[]> getRowData() {
		return rowData;
	}

	/**
	 * Get a table column's index from its name.
	 */
	@Override
	public int findColumn(String columnName) {
		// A lookup that misses is retried with the lower-cased name, so a caller can pass upper-
		// or mixed-case names for columns whose labels are lower case.
		int colIndex = super.findColumn(columnName);
		if (colIndex == -1)
			colIndex = super.findColumn(columnName.toLowerCase());
		return colIndex;
	}

	/**
	 * Get the data type of a column. This is required by the
	 * AbstractTableModel class.
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return columnTypes[columnIndex];
	}

	/**
	 * Get the number of columns in the table model. This is required
	 * by the AbstractTableModel class.
	 */
	@Override
	public int getColumnCount() {
		// Returns 0 before any fill, so an empty table can be shown before the query has run.
		if (columnNames == null)
			return 0;
		else
			return columnNames.length;
	}

	/**
	 * Get a table row and column value/object. This is required by
	 * the AbstractTableModel class.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Each row array has the width the columns had when it was filled, so a column added later
		// by addColumn is not in rows already stored.
		final Object[] row  = rowData.get(rowIndex);
		
		return row[columnIndex];
	}
	
	/**
	 * Utility method to populate the ReportModel from the previously
	 * created PreparedStatement.
	 * @param reportResultSet  Result set to get the report data from. This
	 * method will read through the entire result set.
	 * @throws AppException if reading the result set fails.
	 */
	public void fillFromResultSet(final ResultSet reportResultSet) throws AppException {
		// Rows are appended to rowData, which is never cleared here, so filling the same model
		// twice keeps the earlier rows, while the column names and types are replaced.
		try {

			/* Get the result set meta data so we can auto
			 * create the list of dynamic columns.
			 */
			final ResultSetMetaData metaData = reportResultSet.getMetaData();
			final int columnCount = metaData.getColumnCount();
			columnNames = new String[columnCount];
			columnTypes = new Class[columnCount];

			for (int i = 0; i < columnCount; i++) {
				columnNames[i] = metaData.getColumnLabel(i + 1);
				try {
					// The declared class comes from the driver; if it cannot be loaded, the column
					// falls back to Object so the table can still render it.
					columnTypes[i] = Class.forName(metaData.getColumnClassName(i + 1));
					/* See if this is an Oracle TIMESTAMP type field, we convert it to java.sql.Timestamp */
					if (columnTypes[i].equals(TIMESTAMP.class)) {
						// The declared type must match the converted row values below, or
						// renderers that pick by column class would get the wrong object type.
						columnTypes[i] = Timestamp.class;
					}
					/* See if this is an Oracle CLOB type field, we convert it to a String */
					else if (columnTypes[i].equals(CLOB.class)) {
						columnTypes[i] = String.class;
					}
					
				}
				catch (ClassNotFoundException e1) {
					// An unknown type does not stop the fill; the column is only less precisely
					// typed.
					columnTypes[i] = Object.class;
				}
			}

			while (reportResultSet.next()) {
				final Object[] row = new Object[columnCount];

				for (int i = 0; i < columnCount; i++) {
					row[i] = reportResultSet.getObject(i + 1);
					
					/* we must convert TIMESTAMP Oracle objects to standard java.sql.Timestamp */
					if (row[i] instanceof TIMESTAMP)
						row[i] = ((TIMESTAMP) row[i]).timestampValue();
					
					/* we must convert CLOB Oracle objects to standard String - todo: need to handle large objects  - how ? */
					else if (row[i] instanceof CLOB) {
						final CLOB clob = (CLOB) row[i];

						final StringBuilder sbuf = new StringBuilder();
						// The CLOB is read through its character stream, fully into memory
						// in 4K chunks.
						final Reader  reader  = clob.getCharacterStream();
						try {
						    final int BUFF_SIZE = 4 * 1024; //4K custom buffer
						    char[] cbuf = new char[BUFF_SIZE];
						    
						    int charsRead = reader.read(cbuf);
						    while( -1 != charsRead ) {
						      sbuf.append(cbuf, 0, charsRead);
						      Arrays.fill(cbuf, '\0');
						      charsRead = reader.read(cbuf);
						    }
						    reader.close();
						} catch (IOException ioe) {
						    // An I/O failure on one CLOB aborts the whole fill with
						    // DataAccessException, not with AppException.
						    throw new DataAccessException("Error reading Oracle CLOB object", ioe);
						}
						
						row[i] = sbuf.toString();
						// An empty CLOB is stored as null, so an empty text and an SQL NULL look
						// the same to the report.
						if (((String)row[i]).length() == 0) {
							row[i] = null;
						}
					}
				}
				rowData.add(row);
			}
		}
		catch (SQLException sqle) {
			throw new AppException("Failed to build TableModel from ResultSet", sqle);
		}
	}

	/**
	 * Utility method to populate the ReportModel from the previously
	 * created PreparedStatement.
	 * @param reportResultSet  Result set to get the report data from. This
	 * method will read through the entire result set.
	 * @param description report description
	 * @throws AppException if reading the result set fails.
	 */
	public void fillFromResultSet(final ResultSet reportResultSet , final String description) throws AppException {
		try {

			/* Get the result set meta data so we can auto
			 * create the list of dynamic columns.
			 */
			
			final ResultSetMetaData metaData       = reportResultSet.getMetaData();
			// Both lists are loaded once per fill and reused for every row to decide whether an
			// account counts as a PayStation account.
			final List<String> eliteNames          = (new NetZcomDataBean()).getElitenames();      
			final List<String> eliteMacs           = (new NetZcomDataBean()).getAllMacAddress();  
			String previousPaySource               = null;
			
			final int columnCount =  metaData.getColumnCount();
			columnNames           =  new String[columnCount];
			columnTypes           =  new Class[columnCount];

			for (int i = 0; i < columnCount; i++) {
				columnNames[i] = metaData.getColumnLabel(i + 1);
				try {
					columnTypes[i] = Class.forName(metaData.getColumnClassName(i + 1));
					/* See if this is an Oracle TIMESTAMP type field, we convert it to java.sql.Timestamp */
					if (columnTypes[i].equals(TIMESTAMP.class)) {
						columnTypes[i] = Timestamp.class;
					}
					/* See if this is an Oracle CLOB type field, we convert it to a String */
					else if (columnTypes[i].equals(CLOB.class)) {
						columnTypes[i] = String.class;
					}
					
				}
				catch (ClassNotFoundException e1) {
					columnTypes[i] = Object.class;
				}
			}

			// Row reading is the same as in the single-argument fill, but each row may be adjusted
			// before it is stored.
			while (reportResultSet.next()) {
				final Object[] row = new Object[columnCount];

				for (int i = 0; i < columnCount; i++) {
					row[i] = reportResultSet.getObject(i + 1);
					
					/* we must convert TIMESTAMP Oracle objects to standard java.sql.Timestamp */
					if (row[i] instanceof TIMESTAMP)
						row[i] = ((TIMESTAMP) row[i]).timestampValue();
					
					/* we must convert CLOB Oracle objects to standard String - todo: need to handle large objects  - how ? */
					else if (row[i] instanceof CLOB) {
						final CLOB clob = (CLOB) row[i];

						final StringBuilder sbuf = new StringBuilder();
						final Reader  reader  = clob.getCharacterStream();
						try {
						    final int BUFF_SIZE = 4 * 1024; //4K custom buffer
						    char[] cbuf = new char[BUFF_SIZE];
						    
						    int charsRead = reader.read(cbuf);
						    while( -1 != charsRead ) {
						      sbuf.append(cbuf, 0, charsRead);
						      Arrays.fill(cbuf, '\0');
						      charsRead = reader.read(cbuf);
						    }
						    reader.close();
						} catch (IOException ioe) {
						    throw new DataAccessException("Error reading Oracle CLOB object", ioe);
						}
						
						row[i] = sbuf.toString();
						if (((String)row[i]).length() == 0) {
							row[i] = null;
						}
					}
				}
				// Every path below stores the row exactly once; any exception while inspecting it,
				// such as a cast failure or a null column, still falls through to the catch, which
				// stores the row unchanged.
				try {
					
					// Only the "Ledger Report" rows are adjusted, and they are read by position:
					// 11 account name, 12 pay reason, 13 station type, 14 pay source.
					if ((!StrUtil.isEmpty(description)) && "Ledger Report".equalsIgnoreCase(description) ) {
						
							String             accountName    = (String) row[11];
							String             stationType    = (String) row[13];
							String               payReason    = (String) row[12];
							String              paySource     = (String) row[14];
							boolean           payStationAccount = false;
							/*
                            PayStation records: guest rows are shown as paid by cash,
                            prints paid from an account are marked as Account.
							*/
							if (( ( !StrUtil.isEmpty(stationType) ) && "PayStation".equalsIgnoreCase(stationType.trim()))) {
								
							// A guest row at a PayStation always shows "Cash" as its pay source,
							// whatever the database returned.
							if ( "PayStation".equalsIgnoreCase(stationType.trim()) && "Guest".equalsIgnoreCase(accountName.trim()) ) {
								row[14] = "Cash";
								rowData.add(row);
								continue;
							}
							
							 // The account is looked up first by name and then by MAC address; a
							 // match in either list marks it as a PayStation account.
							 payStationAccount = isPayStationAccount(eliteNames,accountName.trim());
								if ( payStationAccount != true) {
									payStationAccount = isPayStationAccount(eliteMacs,accountName.trim());
								}
								if (payStationAccount) {
		     		                if ( StrUtil.isEmpty(payReason)) {
			                            rowData.add(row);
			                            continue;
		                            }
									if ( "Deposit".equals(payReason.trim())) {
										previousPaySource = (String) row[14];
										rowData.add(row);
										continue;
									}
									else if ( "Print".equals(payReason.trim())) {
										if (StrUtil.isEmpty(paySource.trim())) {
											rowData.add(row);
											continue;
										}
										// A Print row paid from an account is given the literal
										// "Account" pay source, regardless of its original letter
										// case.
										if ( "Account".equalsIgnoreCase(paySource.trim())) {
											row[14] = "Account";
											rowData.add(row);
											continue;
										}
										rowData.add(row);
										continue;
									}
									rowData.add(row);
									continue;
								}
								rowData.add(row);
	                            continue;
                           }
							else {
								rowData.add(row);
								continue;
							}
					  } else {
						 rowData.add(row);
					  }
					} catch (Exception e) {
					rowData.add(row);
				}
			}
		}
		catch (SQLException sqle) {
			throw new AppException("Failed to build TableModel from ResultSet", sqle);
		}
	}
  /**
   * Matching is by substring: an entry that contains the lower-cased account name counts, so the
   * list entries must be lower case to match. For example, the entry "lab-pc01" matches the
   * account "PC01".
   */
  private boolean isPayStationAccount(List<String> names ,String accountName) {
	   boolean found = false;
	   // An empty list never matches, and a null entry throws, which the caller's catch turns into
	   // storing the row unchanged.
	   Iterator<String> i = names.iterator();
	   while(i.hasNext()) {
		    String name =  i.next();
	        if (name.contains(accountName.toLowerCase()) ) {
            	found = true;
                break;
             }
        }	    
	   return found;
	 }

    /**
     * Add a column to this ResultSet table model.
     */
    protected int addColumn(String columnName, Class<?> columnType) {
    	// add the name of the column
    	final String[] colNamesCopy = new String[columnNames.length + 1];        
        // Only the column metadata grows; rows already stored keep their old length, so values for
        // the new column have to be added to the rows separately.
        System.arraycopy(columnNames, 0, colNamesCopy, 0, columnNames.length);
        final int indexAddedAt = colNamesCopy.length-1;
        colNamesCopy[indexAddedAt] = columnName;
        columnNames = colNamesCopy;

    	// add the type of the column
    	final Class<?>[] colTypesCopy = new Class[columnTypes.length + 1];
        System.arraycopy(columnTypes, 0, colTypesCopy, 0, columnTypes.length);
        colTypesCopy[indexAddedAt] = columnType;
        columnTypes = colTypesCopy;

        // The new column is always the last one, at the old column count.
        return indexAddedAt;
    }
}
