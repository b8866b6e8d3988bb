package com.valvizo.upgrade;

import com.valvizo.db.DataSource;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.action.ControlCenterAction;
import com.valvizo.dispatch.action.upgrade.ConfigureGS3DatabaseAction;
import com.valvizo.dispatch.action.upgrade.InitialUpgradeAction;
import com.valvizo.dispatch.action.upgrade.UpgradeChangesAction;
import com.valvizo.dispatch.action.upgrade.UpgradeStartAction;
import com.valvizo.dispatch.action.upgrade.UpgradeStatusAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.sql.SqlWorkUnit;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds onto the UpgradeContext during the upgrade process.  Ensures
 * that only one instance of the context exists.
 */
public class UpgradeManager
{
    private static Logger log =
                   LoggerFactory.getLogger(UpgradeManager.class);

  /**
   * Created on first getInstance and replaced by resetInstance; both are synchronized on the
   * class.
   */
  private static UpgradeManager instance = null;
  
  /** The current upgrade context */
  private UpgradeContext context;
  
  /** Holds the state to Dispatchable mapping */
  private StateMapper stateMapper;
  
  /**
   * Creates a new instance.
   */
  private UpgradeManager()
  {
    // A new manager always begins in the initial state with a fresh context.
    context = new UpgradeContext(UpgradeState.getInitial());
    stateMapper = new StateMapper();
  }
  
  /**
   * Retrieves the single instance of the UpgradeManager.
   * 
   * @return the single UpgradeManager instance.
   */
  public static final synchronized UpgradeManager getInstance()
  {
    if(instance == null)
    {
      // resetInstance is reused here so the first creation and a reset build the manager the same
      // way.
      resetInstance();
    }
    
    return instance;
  }
  
  /**
   * Resets the Singleton instance to a clean state.
   */
  public static final synchronized void resetInstance()
  {
    // Any caller still holding the old instance keeps its old context; later getInstance calls see
    // the new one.
    instance = new UpgradeManager();
  }
  
  /**
   * Starts the upgrade.  Spins off a thread that is responsible for
   * running the upgrade.
   */
  public synchronized void startUpgrade()
  {
    // create a thread to run the upgrade logic
    UpgradeRunner upgradeRunner = new UpgradeRunner(context);
    // The upgrade runs on its own thread so this call returns at once.
    Thread upgradeThread = new Thread(upgradeRunner);
    upgradeThread.setName("GS3 to GS4 Upgrade Thread");
    upgradeThread.start();
    // The runner is stored in the context only after the thread has started.
    context.setUpgradeRunner(upgradeRunner);
  }

  /**
   * Retrieves the UpgradeContext instance.
   * 
   * @return the current UpgradeContext
   */
  public UpgradeContext getContext()
  {
    return context;
  }
  
  /**
   * Handles the transition to the Initial State.
   */
  public final void doInitial()
  {
    context.setUpgradeState(UpgradeState.getInitial());
    context.setDispatchable(stateMapper.getDispatchable(
                                             context.getUpgradeState()));
  }
  
  /**
   * Handles the transition to the next State.
   */
  public final void doNext()
  {
    // set to 'upgrade in progress'
    context.setUpgradeInProgress();
    // In the Final state there is no next state; the upgrade returns to the control center and is
    // marked complete instead.
    if(context.getUpgradeState().equals(UpgradeState.Final))
    {
      // go back to the control center
      context.setDispatchable(Action.getDispatchable(
                                          ControlCenterAction.class));
      
      // now, set the upgrade as complete!
      context.setUpgradeComplete();
    }
    else
    {
      // The dispatchable is looked up after the state changes, so it always matches the new state.
      context.setUpgradeState(UpgradeState.getNext(context.getUpgradeState()));
      context.setDispatchable(stateMapper.getDispatchable(
                                               context.getUpgradeState()));
    }
  }
  
  /**
   * Handles the transition to the previous State.
   */
  public final void doPrev()
  {
    // No boundary check is made here; the result depends on what getPrev returns for the current
    // state.
    context.setUpgradeState(UpgradeState.getPrev(context.getUpgradeState()));
    context.setDispatchable(stateMapper.getDispatchable(
                                             context.getUpgradeState()));
  }

  /**
   * Converts a UpgradeState to a Dispatchable that can process that UpgradeState.
   * Uses Actions and WebViews.
   */
  private static class StateMapper
  {
    private final Map<UpgradeState, Dispatchable> stateToDispatchableMap;
    
    public StateMapper()
    {
      stateToDispatchableMap = new HashMap<UpgradeState, Dispatchable>();
      buildMap();
    }
    
    /**
     * Builds the map.
     */
    private void buildMap()
    {
      // Each UpgradeState needs an entry here; a state left out makes getDispatchable return null
      // for it.
      stateToDispatchableMap.put(UpgradeState.Initial, 
                             Action.getDispatchable(InitialUpgradeAction.class));
      stateToDispatchableMap.put(UpgradeState.UpgradeInstructions, 
                             WebView.upgradeInstructionsView);
      stateToDispatchableMap.put(UpgradeState.ConfigureGS3Database,
                             Action.getDispatchable(ConfigureGS3DatabaseAction.class));
      stateToDispatchableMap.put(UpgradeState.UpgradeConfiguration, 
                             WebView.upgradeConfigureView);
      stateToDispatchableMap.put(UpgradeState.UpgradeChanges, 
                             Action.getDispatchable(UpgradeChangesAction.class));
      stateToDispatchableMap.put(UpgradeState.UpgradeStart, 
                             Action.getDispatchable(UpgradeStartAction.class));
      stateToDispatchableMap.put(UpgradeState.UpgradeStatus, 
                             Action.getDispatchable(UpgradeStatusAction.class));
      stateToDispatchableMap.put(UpgradeState.Final,
                             WebView.upgradeDoneView);
    }    
    
    /**
     * Retrieves a Dispatchable that can process the given UpgradeState.
     * 
     * @param upgradeState the UpgradeState to get the Dispatchable for.
     * @return the corresponding Dispatchable or null.
     */
    public Dispatchable getDispatchable(UpgradeState upgradeState)
    {
      return stateToDispatchableMap.get(upgradeState);
    }
  }
  
  /**
   * Counts the rows of the given table, 0 if nothing is returned.
   */
  private int getEntryCount(Connection conn, String tableName)
  throws SQLException
{
	// The table name is appended directly to the SQL text, so callers pass fixed names only.
	Statement stmt = null;
	ResultSet resultSet = null;
	try
	{
		stmt = conn.createStatement();
		
		resultSet =
			stmt.executeQuery("select count(*) from " + tableName);
		
		// Returns 0 if the query yields no row; the finally block closes the result set and
		// statement on every path, including the early return.
		if(resultSet.next())
		{
			return resultSet.getInt(1);
		}
	}
	finally
	{
		if(resultSet != null)
		{
			resultSet.close();
		}
		
		if(stmt != null)
		{
			stmt.close();
		}
	}
	return 0;
}	

  /**
   * Recalculate GS3 Database information.  Does not do everything
   * collectionGS3DatabaseInfo does.  Recounts the print queues and the
   * dequeued jobs according to the current upgrade options.
   * 
   * @throws Exception all exceptions thrown
   */
  public final void recalculateGS3DatabaseInfo()
  throws Exception
  {
    DataSource dataSource = null;
    Connection conn = null;
    Statement stmt = null;
    ResultSet resultSet = null;

    try
    {
      // Only the print queue and dequeued job parts are counted again, since these are the ones
      // that depend on the upgrade options.
      UpgradeDBInfo upgradeDBInfo = context.getUpgradeDBInfo();

      // open up the data source, and get the info out we need
      dataSource = DataSource.getNewInstance();
      String url = upgradeDBInfo.getDriver().createUrl(upgradeDBInfo.getServer(),
                                                       upgradeDBInfo.getDatabase());
      
      dataSource.open(
      		upgradeDBInfo.getDriver().getDriverClassName(),
                      url,
                      upgradeDBInfo.getSchema(),
                      upgradeDBInfo.getUserId(),
                      upgradeDBInfo.getPassword());
      
      conn = dataSource.acquireConnection();
      stmt = conn.createStatement();
      
      // populate PrintQueues Part
      String queueQuery = "select count(*) from PrintQueue";
      // When disabled queues are not upgraded, only Active queues are counted.
      if(!context.getUpgradeOptions().isUpgradeDisabledPrintQueues())
      {
        queueQuery = queueQuery + " WHERE Status = 'Active'";
      }
      resultSet = stmt.executeQuery(queueQuery);
     
      int printQueues = 0;
      if(resultSet.next())
      {
        printQueues = resultSet.getInt(1);
      }
      // The recounted parts are added to the existing status, leaving the other counted parts in
      // place.
      context.getUpgradeStatus().addUpgradePart(new UpgradePart(UpgradePartType.PrintQueues, printQueues));
      
      Calendar date = new GregorianCalendar();
      // The cutoff is midnight today moved back by the configured number of months; with 3 months
      // on a given day it is midnight on that day three months earlier. Jobs dequeued after this
      // count.
      date.set(Calendar.HOUR_OF_DAY,0);  // truncate to the day
      date.set(Calendar.MINUTE,0);
      date.set(Calendar.SECOND,0);
      date.set(Calendar.MILLISECOND,0);
      date.add(Calendar.MONTH, -1 * context.getUpgradeOptions().getDequeuedJobMonths());

      // The date literal comes from the database driver, so the SQL date format matches the GS3
      // database in use.
      resultSet = stmt.executeQuery("SELECT count(*) FROM DequedJob WHERE DequeDate > " +
                                          dataSource.getDatabaseDriver().getSqlDate(date));


      int dequeuedJobs = 0;
      if(resultSet.next())
      {
        dequeuedJobs = resultSet.getInt(1);
      }
      context.getUpgradeStatus().addUpgradePart(new UpgradePart(UpgradePartType.DequeuedJobs, dequeuedJobs));
    }
    finally
    {
      // Close failures are caught so that the data source below is still closed.
      try
      {
        if(resultSet != null)
        {
          resultSet.close();
        }
        if(stmt != null)
        {
          stmt.close();
        }
        if(conn != null)
        {
          conn.close();
        }
      }
      catch(Exception e)
      {
        // close failures are ignored
      }
      if(dataSource != null)
      {
        dataSource.close();
      }
    }
  }
  
  /**
   * Collects information from the provided GS3 database.  For speed,
   * part total numerical information is recorded, but percentages are
   * not calculated.
   */
  public final void collectionGS3DatabaseInfo()
  throws Exception
  {
    DataSource dataSource = null;
    Connection conn = null;
    Statement stmt = null;
    ResultSet resultSet = null;
  
    try
    {
      UpgradeDBInfo upgradeDBInfo = context.getUpgradeDBInfo();
  
      // open up the data source, and get the info out we need
      dataSource = DataSource.getNewInstance();
      String url = upgradeDBInfo.getDriver().createUrl(upgradeDBInfo.getServer(),
                                                       upgradeDBInfo.getDatabase());
      
      dataSource.open(
          upgradeDBInfo.getDriver().getDriverClassName(),
                      url,
                      upgradeDBInfo.getSchema(),
                      upgradeDBInfo.getUserId(),
                      upgradeDBInfo.getPassword());
  
      conn = dataSource.acquireConnection();
      
      // The Purse count is kept because the Classes total below needs it.
      int purses = getEntryCount(conn,"purse");
      
      // Retrieve count information and other necessary information
      
      // Quickie check on the Purse table to get the bucket names in a table
      // we can "look up"
      Map<Integer,String> purseIdToNameMap = new HashMap<Integer,String>();
      stmt = conn.createStatement();
      // Purse names are stored so later steps can look up a purse name by id.
      resultSet = stmt.executeQuery("select Purse, PurseName from Purse");
      while(resultSet.next())
      {
        int purseId = resultSet.getInt(1);
        String purseName = resultSet.getString(2);
        purseIdToNameMap.put(purseId, purseName);
      }
      upgradeDBInfo.setPurseIdToNameMap(purseIdToNameMap);
      
      // Check disabled queues.
      SqlWorkUnit gs3WorkUnit = SqlWorkUnit.requiresNew(dataSource);
      // Disabled queues are checked inside a separate work unit on this data source, begun and
      // ended around the check.
      gs3WorkUnit.begin();
      upgradeDBInfo.checkDisabledQueues(gs3WorkUnit);
      gs3WorkUnit.end();
      
      Map<UpgradePartType, UpgradePart> upgradePartTypeToPartMap =
        new HashMap<UpgradePartType, UpgradePart>();
  
      // One GS4 Class is counted per CostCenter and Purse pair, e.g. 4 purses and 10 cost centers
      // give 40 classes.
      upgradePartTypeToPartMap.put(UpgradePartType.Classes, 
		      new UpgradePart(UpgradePartType.Classes, purses * getEntryCount(conn,"CostCenter")));
      upgradePartTypeToPartMap.put(UpgradePartType.QRules, 
      		new UpgradePart(UpgradePartType.QRules, getEntryCount(conn,"QRule")));
      upgradePartTypeToPartMap.put(UpgradePartType.PriceSheetEntries, 
      		new UpgradePart(UpgradePartType.PriceSheetEntries, getEntryCount(conn,"PriceSheetEntry")));
      upgradePartTypeToPartMap.put(UpgradePartType.PriceSheets, 
      		new UpgradePart(UpgradePartType.PriceSheets, getEntryCount(conn,"PriceSheet")));
      upgradePartTypeToPartMap.put(UpgradePartType.Dns, 
      		new UpgradePart(UpgradePartType.Dns, getEntryCount(conn,"DNS")));
      upgradePartTypeToPartMap.put(UpgradePartType.Blackboard, 
      		new UpgradePart(UpgradePartType.Blackboard, getEntryCount(conn,"BlackBoard")));
      upgradePartTypeToPartMap.put(UpgradePartType.CBord, 
      		new UpgradePart(UpgradePartType.CBord, getEntryCount(conn,"CBORD")));
      upgradePartTypeToPartMap.put(UpgradePartType.Nuvision, 
      		new UpgradePart(UpgradePartType.Nuvision, getEntryCount(conn,"NuVision")));
      upgradePartTypeToPartMap.put(UpgradePartType.ExternalAuth, 
      		new UpgradePart(UpgradePartType.ExternalAuth, getEntryCount(conn,"ExternalAuth")));
      upgradePartTypeToPartMap.put(UpgradePartType.NDSAuth, 
      		new UpgradePart(UpgradePartType.NDSAuth, getEntryCount(conn,"NDSAuth")));
      upgradePartTypeToPartMap.put(UpgradePartType.LDAPAuth, 
      		new UpgradePart(UpgradePartType.LDAPAuth, getEntryCount(conn,"LDAP")));
      upgradePartTypeToPartMap.put(UpgradePartType.ScheduledAllowances, 
      		new UpgradePart(UpgradePartType.ScheduledAllowances, getEntryCount(conn,"ScheduledAllowance")));
      upgradePartTypeToPartMap.put(UpgradePartType.ScheduledQuotas, 
      		new UpgradePart(UpgradePartType.ScheduledQuotas, getEntryCount(conn,"ScheduledQuota")));
      upgradePartTypeToPartMap.put(UpgradePartType.QuotaUsers, 
      		new UpgradePart(UpgradePartType.QuotaUsers, getEntryCount(conn,"QuotaUser")));
      upgradePartTypeToPartMap.put(UpgradePartType.AdminUsers, 
      		new UpgradePart(UpgradePartType.AdminUsers, getEntryCount(conn,"AdminUsers")));
      upgradePartTypeToPartMap.put(UpgradePartType.SystemPolicy, 
      		new UpgradePart(UpgradePartType.SystemPolicy, getEntryCount(conn,"SystemPolicy")));
      upgradePartTypeToPartMap.put(UpgradePartType.PrintServers, 
      		new UpgradePart(UpgradePartType.PrintServers, getEntryCount(conn,"PrintServer")));
      upgradePartTypeToPartMap.put(UpgradePartType.ClientSettings, 
      		new UpgradePart(UpgradePartType.ClientSettings, getEntryCount(conn,"ClientSettings")));
      upgradePartTypeToPartMap.put(UpgradePartType.NetLinks, 
      		new UpgradePart(UpgradePartType.NetLinks, getEntryCount(conn,"NetLink")));
      upgradePartTypeToPartMap.put(UpgradePartType.PayStations, 
      		new UpgradePart(UpgradePartType.PayStations, getEntryCount(conn,"PayStation")));
  
      // The whole part map is replaced here, unlike recalculateGS3DatabaseInfo, which adds single
      // parts.
      context.getUpgradeStatus().setUpgradePartTypeToPartMap(upgradePartTypeToPartMap);
    }
    finally
    {
      try
      {
        if(resultSet != null)
        {
          resultSet.close();
        }
        if(stmt != null)
        {
          stmt.close();
        }
        if(conn != null)
        {
          conn.close();
        }
      }
      catch(Exception e)
      {
        // close failures are ignored
      }
      if(dataSource != null)
      {
        dataSource.close();
      }
    }
  }
}
