/*
 * Collects and checks the connection settings for the GS3 database that the upgrade reads from.
 * When the verify button is submitted, validate requires the driver, server, user ID and password
 * fields, then runs three checks in order: load the JDBC driver class, connect to the driver's
 * default database if it has one, and connect to the named database; any failure adds messages and
 * stops. execute then copies the same request fields into an UpgradeDBInfo held by the shared
 * UpgradeContext and asks UpgradeManager to gather the GS3 data. Without the verify button,
 * execute seeds the form with PostgreSQL on localhost.
 */
package com.valvizo.dispatch.action.upgrade;

import com.valvizo.db.DataSource;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.sql.DatabaseDriver;
import com.valvizo.sql.databasedrivers.OracleDatabaseDriver;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.upgrade.UpgradeDBInfo;
import com.valvizo.upgrade.UpgradeManager;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.Validator;
import com.valvizo.webtags.ButtonTag;

/**
 * Handles the configuration of the GS3 database for the upgrade.
 *
 */
public class ConfigureGS3DatabaseAction extends BaseUpgradeAction
{
    /**
     * Button name whose presence switches both validate and execute from showing the form to
     * testing and saving the settings.
     */
    public static final String VERIFY_ACTION = "verifyConnection";
    
    /**
     * Request parameter names for the form fields; validate and execute read the same names, so a
     * rename must match the form.
     */
    public static final String FIELD_DRIVER_CLASS = "driverClass";
    public static final String FIELD_SERVER = "server";
    public static final String FIELD_DATABASE = "database";
    public static final String FIELD_SCHEMA = "schema";
    public static final String FIELD_USERID = "userId";
    public static final String FIELD_PASSWORD = "dbPassword";
    public static final String FIELD_ORACLE_DRIVER_TYPE = "oracleDriver";
    public static final String FIELD_ORACLE_DB_SERVICE = "oracleDbName";
    
    /**
     * Provides validation of fields and test of DB connection depending on which button is pressed.
     * 
     * @return  true if fields are valid.
     */
    public boolean validate()
    {
        if ( ButtonTag.isPressed(getWebRequestData(), VERIFY_ACTION) )
        {
            Validator validator = new Validator();

            // Database and schema are not required here, and the Oracle fields are read only when
            // the selected driver is Oracle.
            validator.check(!StrUtil.isEmpty(getWebRequestData().getParameter(FIELD_DRIVER_CLASS)), "A JDBC Driver must be selected.");
            validator.check(!StrUtil.isEmpty(getWebRequestData().getParameter(FIELD_SERVER)), "A Server must be provided.");
            validator.check(!StrUtil.isEmpty(getWebRequestData().getParameter(FIELD_USERID)), "A User ID must be provided.");
            validator.check(!StrUtil.isEmpty(getWebRequestData().getParameter(FIELD_PASSWORD)), "A Password must be provided.");
            
            // The connection tests run only when every required field passed; otherwise control
            // falls to the return false below this block.
            if ( checkValidator(validator) )
            {
                // Connect to default DB of this database instance for test.
                String driverClass = getWebRequestData().getParameter(FIELD_DRIVER_CLASS);
                // The driver is looked up from the submitted class name and used both for the
                // Oracle settings and for building the connection URLs.
                DatabaseDriver driver = DatabaseDriver.findByDriverClass(driverClass);
                String server = getWebRequestData().getParameter(FIELD_SERVER);
                String database = getWebRequestData().getParameter(FIELD_DATABASE);
                String schema = getWebRequestData().getParameter(FIELD_SCHEMA);
                String userId = getWebRequestData().getParameter(FIELD_USERID);
                String password = getWebRequestData().getParameter(FIELD_PASSWORD);

                if ( driver.isOracle() )
                {
                    String oracleDriverType = getWebRequestData().getParameter(FIELD_ORACLE_DRIVER_TYPE);
                    // An absent service flag stays false; Boolean.valueOf gives true only for
                    // "true" in any case, so "TRUE" yields true and "yes" yields false.
                    boolean oracleDbService = false;
                    if ( getWebRequestData().getParameter(FIELD_ORACLE_DB_SERVICE) != null )
                    {
                        oracleDbService = Boolean.valueOf(getWebRequestData().getParameter(FIELD_ORACLE_DB_SERVICE));
                    }
                    // The driver type and service flag are set on the driver before any URL is
                    // built or connection tested.
                    OracleDatabaseDriver oracleDriver = (OracleDatabaseDriver)driver;
                    oracleDriver.setDriverType(oracleDriverType);
                    oracleDriver.setDbNameAsService(oracleDbService);
                }

                // Test 1 - check driver class can be loaded.
                try
                {
                    // Loads and initializes the class through the thread's context class loader;
                    // if it is not found, validation stops with guidance to add the JAR and
                    // restart.
                    Class.forName(driverClass, true, Thread.currentThread().getContextClassLoader());
                }
                catch ( ClassNotFoundException ex )
                {
                    getActionMessage().addToNegativeContent("Failed to locate JDBC driver " + driverClass);
                    getActionMessage().addToNegativeContent("Please add vendor JAR file(s) to GS4/lib and restart the GS-4 service.", ex);
                    return false;
                }

                // Test 2 - connect to default DB for this driver, if there is one.
                DataSource dataSource = DataSource.getNewInstance();
                // Skipped when the driver reports no default database, going straight to the
                // database the admin chose.
                if ( !StrUtil.isEmpty(driver.getDefaultDatabase()) )
                {
                    // Reaching the server's default database first separates an unreachable server
                    // or bad credentials from a wrong database name.
                    String url = driver.createUrl(server, driver.getDefaultDatabase());
                    try
                    {
                        dataSource.testConnection(driver, url, userId, password);
                    }
                    catch ( Exception ex )
                    {
                        getActionMessage().addToNegativeContent("Database server is not accessible.  Failed to connect to default database at: " + url);
                        getActionMessage().addToNegativeContent("Check the Server, User ID, and Password settings.");
                        getActionMessage().addToNegativeContent("Make sure the database server is online and accessible from this node.", ex);
                        return false;
                    }
                }

                // Test 3 - connect to the DB set by admin.
                String url = driver.createUrl(server, database);
                try
                {
                    dataSource.testConnection(driver, url, userId, password);
                    // Success of this third connection is the only path on which validate returns
                    // true for a verify press.
                    return true;
                }
                catch ( Exception ex )
                {
                    getActionMessage().addToNegativeContent("Failed to connect to database " + database + " at: " + url);
                    getActionMessage().addToNegativeContent("Check the Server, User ID, and Password settings.");
                    getActionMessage().addToNegativeContent("Make sure the database server is online and accessible from this node.", ex);
                    return false;
                }
                catch ( Throwable t )
                {
                    // Errors such as a failing native driver library are reported instead of propagated.
                    getActionMessage().addToNegativeContent("A fatal error occurred while attempting to connect to the database.");
                    getActionMessage().addToNegativeContent("If using a driver which depends on native libraries, make sure those libraries are available.", t);
                    return false;
                }
            }
            
            // Reached when a required field was empty.
            return false;
        }
        else
        {
            // Without the verify button there is nothing to check, so a plain form request passes.
            return true;
        }
    }

    /**
     * Stores the current settings for later calculation.
     * 
     * @return  The next view to display.
     */
    public Dispatchable execute()
    {
        // This branch reads the same parameters again instead of sharing them with validate, so
        // both methods must change together.
        if ( ButtonTag.isPressed(getWebRequestData(), VERIFY_ACTION) )
        {
            String driverClass = getWebRequestData().getParameter(FIELD_DRIVER_CLASS);
            DatabaseDriver driver = DatabaseDriver.findByDriverClass(driverClass);
            String server = getWebRequestData().getParameter(FIELD_SERVER);
            String database = getWebRequestData().getParameter(FIELD_DATABASE);
            String schema = getWebRequestData().getParameter(FIELD_SCHEMA);
            String userId = getWebRequestData().getParameter(FIELD_USERID);
            String password = getWebRequestData().getParameter(FIELD_PASSWORD);
            
            // A new UpgradeDBInfo replaces whatever the context held, so earlier settings are not
            // merged in.
            UpgradeDBInfo upgradeDBInfo = new UpgradeDBInfo();
            upgradeDBInfo.setDriver(driver);
            upgradeDBInfo.setServer(server);
            upgradeDBInfo.setDatabase(database);
            upgradeDBInfo.setSchema(schema);
            upgradeDBInfo.setUserId(userId);
            upgradeDBInfo.setPassword(password);

            // The context belongs to the UpgradeManager singleton, so later wizard steps such as
            // UpgradeConfigureAction read this same UpgradeDBInfo.
            UpgradeManager upgradeManager = UpgradeManager.getInstance();
            UpgradeContext upgradeContext = upgradeManager.getContext();
            upgradeContext.setUpgradeDBInfo(upgradeDBInfo);
            // Set before the collection step, so the error path that shows the form again also has
            // the context.
            getWebRequestData().setAttribute("upgradeContext", upgradeContext);

            try
            {
                // On failure the error is logged and reported, and the configure form is shown
                // again instead of the confirmation view.
                upgradeManager.collectionGS3DatabaseInfo();
            }
            catch ( Exception ex )
            {
                log.error("Error encountered.", ex);
                getActionMessage().addToNegativeContent("Unexpected error encountered.", ex);
                return WebView.upgradeConfigureGS3Database;
            }
            
            return WebView.upgradeConfirmedGS3Database;
        }
        else
        {
            // First form load: defaults to PostgreSQL on localhost and leaves the other fields
            // unset for the admin to fill.
            UpgradeDBInfo upgradeDBInfo = new UpgradeDBInfo();
            upgradeDBInfo.setDriver(DatabaseDriver.JDBC_POSTGRESQL);
            upgradeDBInfo.setServer("localhost");

            UpgradeContext upgradeContext = UpgradeManager.getInstance().getContext();
            upgradeContext.setUpgradeDBInfo(upgradeDBInfo);
            getWebRequestData().setAttribute("upgradeContext", upgradeContext);

            return WebView.upgradeConfigureGS3Database;
        }
    }
}
