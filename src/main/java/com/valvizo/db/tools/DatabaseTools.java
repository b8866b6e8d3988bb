package com.valvizo.db.tools;

import com.valvizo.db.SQLDriverManager;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.DatabaseDriver;
import com.valvizo.util.StrUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to perform various queries against the database to determine connection status, 
 * and other database information. 
 * 
 */
public class DatabaseTools {
    private Logger log = LoggerFactory.getLogger(DatabaseTools.class);
    public static final int DB_TEST_NO_DRIVER = 0;
    public static final int DB_TEST_NO_CONNECTION = 1;
    public static final int DB_TEST_SUCCESS = 2;
    
    private DatabaseDriver driver;
    private String server;
    private String dbName;
    private String schema;
    private String username;
    private String password;
    private String lastError;
    
    public DatabaseTools(DatabaseDriver driver, String server, String dbName, String schema, String username,
    		String password) {
    	
    	this.driver = driver;
    	// Blank or empty arguments are stored as null, so every getter and the URL and connection
    	// calls below see null, never "", for an omitted value.
    	this.server = StrUtil.isEmpty(server) ? null:server;
    	this.dbName = StrUtil.isEmpty(dbName) ? null:dbName;
    	this.schema = StrUtil.isEmpty(schema) ? null:schema;
    	this.username = StrUtil.isEmpty(username) ? null:username;
    	this.password = StrUtil.isEmpty(password) ? null:password;
    }
    
    public DatabaseDriver getDriver() {
    	return(driver);
    }
    
    public String getServer() {
    	return(server);
    }
    
    public String getDbName() {
    	return(dbName);
    }
    
    public String getSchema() {
    	return(schema);
    }
    
    public String getUsername() {
    	return(username);
    }
    
    public String getPassword() {
    	return(password);
    }
    
    public String getLastError() {
    	return(this.lastError);
    }
    
    
	/**
     * Performs a test of database connection. Returns {@link DatabaseTools#DB_TEST_NO_DRIVER} if the driver class
     * cannot be loaded, {@link DatabaseTools#DB_TEST_NO_CONNECTION} if a connection
     * cannot be established to the database with the database information specified in the object. 
     * Returns {@link DatabaseTools#DB_TEST_SUCCESS} if a connection was successfully established.
     * @return {@link DatabaseTools#DB_TEST_NO_DRIVER}, {@link DatabaseTools#DB_TEST_NO_CONNECTION}, {@link DatabaseTools#DB_TEST_SUCCESS} 
     */
    public int testConnection() {
    	
    	String driverClass = driver.getDriverClassName();
    	
    	/* First make sure we can actually load the driver. */
    	try {
			// Loading through the context class loader with initialize=true runs the driver's
			// static initializer. A missing driver is reported as DB_TEST_NO_DRIVER rather than as
			// a connection failure.
			Class.forName(driverClass, true, Thread.currentThread().getContextClassLoader());
		} catch (ClassNotFoundException e) {
			this.lastError = e.getMessage();
			return(DB_TEST_NO_DRIVER);
		}

    	Connection connection = null;
        try {
			String url = driver.createUrl(server, dbName);
			SQLDriverManager driverManager = new SQLDriverManager();
			// Opening the connection is the whole test. No query is run, and the connection is
			// closed straight away in the finally block.
			connection = driverManager.getConnection(driverClass, url, username, password);
		} catch (SQLException e) {
			log.warn(e.getMessage(), e);
			this.lastError = e.getMessage();
			return(DB_TEST_NO_CONNECTION);
		}
        finally {
        	if(connection != null) {
        		// A failure while closing is ignored, so a test that connected still reports
        		// DB_TEST_SUCCESS.
        		try {connection.close();} catch(SQLException e){}
        	}
        }
        
        return(DB_TEST_SUCCESS);
    }
    
    /**
     * Appends a CSV listing of the database's tables and their columns to the given file.
     * @param theFile existing file to append the listing to
     * @throws FileNotFoundException if the file does not exist
     * @throws IOException
     * @throws DataAccessException
     */
    public void generateCsvSchema(File theFile) throws FileNotFoundException, IOException, DataAccessException {
    	
    	// The file must already exist. The output is appended to it and never creates it.
    	if (theFile.exists() == false) {
    		throw new FileNotFoundException("No file was specified or file does not exist");
    	}
    	
    	final String SEPARATOR = "\n";
    	final String DELIMITER = ",";
    	final String TABLE = "TABLE";
    	final String COLUMN = "COLUMN";
    	
    	Connection connection = null;
        try {
			String driverClass = driver.getDriverClassName();
			String url = driver.createUrl(server, dbName);
			SQLDriverManager driverManager = new SQLDriverManager();
			connection = driverManager.getConnection(driverClass, url, username, password);
			
			String catalog = connection.getCatalog();
			DatabaseMetaData dbMetaData = connection.getMetaData();
			
			// First get the tables
			ResultSet tableResultSet = null;
			List<String> tableList = null;
			try {
				// Only entries of type "TABLE" are listed, so views and system objects are left
				// out. A null schema does not narrow the search by schema.
				tableResultSet = dbMetaData.getTables(catalog, this.schema, null, new String[] {"TABLE"});
				// The fetch size only sets the starting capacity of the list. The list still grows
				// to hold every table.
				tableList = new ArrayList<String>(tableResultSet.getFetchSize());
				while(tableResultSet.next()) {
					tableList.add(tableResultSet.getString("TABLE_NAME"));
				}
			}
			finally {
				if(tableResultSet != null) {
					tableResultSet.close();
				}
			}
			
			// Now that we have a list of tables, iterate through them and get columns
			StringBuilder allContent = new StringBuilder();
			// Two leading newlines separate this listing from whatever the file already holds.
			allContent.append(SEPARATOR);
			allContent.append(SEPARATOR);
			for(String tableName : tableList) {
				// Each row has the form "TABLE,name," or "COLUMN,name," with a trailing delimiter.
				// For example: "TABLE,users,\nCOLUMN,id,\n".
				allContent.append(TABLE).append(DELIMITER).append(tableName).append(DELIMITER).append(SEPARATOR);
				
				ResultSet columnResultSet = null;
				try {
					// Columns are looked up with a null catalog, so this lookup is not narrowed by
					// the catalog used for the table list.
					columnResultSet = dbMetaData.getColumns(null, this.schema, tableName, null);
					while(columnResultSet.next()) {
						String columnName = columnResultSet.getString("COLUMN_NAME");
						allContent.append(COLUMN).append(DELIMITER).append(columnName).append(DELIMITER).append(SEPARATOR);
					}
				}
				finally {
					if(columnResultSet != null) {
						columnResultSet.close();
					}
				}
				// A blank line ends each table's block.
				allContent.append(SEPARATOR);
			}
			
			// Using our built string, write it out to the file
			FileWriter fileWriter = null;
			try {
				// The second argument opens the file in append mode, so existing content is kept.
				fileWriter = new FileWriter(theFile, true);
				fileWriter.write(allContent.toString());
			}
			
			finally {
				if(fileWriter != null) {
					
					fileWriter.close();
				}
			}
			
		} 
        catch (SQLException e) {
			log.warn(e.getMessage(), e);
			// SQL failures are logged and rethrown as DataAccessException. IO failures propagate
			// unchanged.
			throw new DataAccessException(e.getMessage(), e);
		}
        finally {
        	if(connection != null) {
        		try {connection.close();} catch(SQLException e){}
        	}
        }
    	
    }
    
}
