/*
 * Maps pay point rows to PayPoint objects and back, with an entity cache in front of key lookups.
 * persist first normalises the object: the demo pay point is pinned to key 1 and a fixed name, and
 * empty messages get default templates. For a stored pay point marked deleted, it then marks its
 * bulletins, client settings and pay stations deleted through beans built on the same work unit,
 * and only after that writes the pay point itself. The getters query the pay point table alone or
 * joined with pay stations or purse links, and several of them put what they load into the cache.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.PayPointPurseTable;
import com.valvizo.table.PayPointTable;
import com.valvizo.table.PayStationTable;
import com.valvizo.types.RegExPattern;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ClientSettings;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointBulletin;
import com.valvizo.value.PayStation;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class PayPointDataBean extends DataBean
{

    public PayPointDataBean()
    {
        super();
    }

    public PayPointDataBean(SqlWorkUnit sqlWorkUnit)
    {
        super(sqlWorkUnit);
    }

    /**
     * This method creates a value object from the current row in a resultset.
     * 
     * @param value
     *            DataTransferObject
     */
    @Override
    protected void makeDTO(DataTransferObject value, ResultSet rs)
        throws SQLException
    {
        if (value instanceof PayPoint)
        {
            PayPoint paypoint = (PayPoint) value;
            
            paypoint.setKey(getInt(rs,PayPointTable.PayPointKey));
            paypoint.setName(getString(rs,PayPointTable.Name));
            paypoint.setLogonIdPrompt(getString(rs,PayPointTable.LogonIDPrompt));
            paypoint.setLogonIdSuffix(getString(rs,PayPointTable.LogonIDSuffix));
            paypoint.setAllowEmailChange(getBoolean(rs,PayPointTable.AllowEmailChange));
            // Column and property names differ for two flags: AllowPINChange feeds the password
            // change flag, and RequireWebClient (below) feeds the require client flag. persist
            // writes the same pairs back.
            paypoint.setAllowPasswordChange(getBoolean(rs,PayPointTable.AllowPINChange));
            paypoint.setAutoFillUserName(getBoolean(rs,PayPointTable.AutoFillUserName));
            paypoint.setBalanceLabel(getString(rs,PayPointTable.BalanceLabel));
            paypoint.setBalancePrefix(getString(rs,PayPointTable.BalancePrefix));
            paypoint.setBalanceSuffix(getString(rs,PayPointTable.BalanceSuffix));
            paypoint.setPinPrompt(getString(rs,PayPointTable.PINPrompt));
            paypoint.setUnitConversion(getPriceOptional(rs,PayPointTable.UnitConversion));
            paypoint.setPartialPaymentMessage(getString(rs,PayPointTable.PartialPaymentMadeMessage));
            paypoint.setInsufficientFundsMessage(getString(rs,PayPointTable.InsufficientFundsMessage));
            paypoint.setRequireClient(getBoolean(rs,PayPointTable.RequireWebClient));
            paypoint.setAllowSelfServe(getBoolean(rs,PayPointTable.AllowSelfServe));
            paypoint.setSelfServeUserClassKey(getIntOptional(rs,PayPointTable.SelfServeUserClassKey));
            paypoint.setHideAccountID(getBoolean(rs, PayPointTable.HideAccountID));
            paypoint.setDepartmentCode(getBoolean(rs, PayPointTable.DepartmentCode));
            paypoint.setCardPinRequired(getBoolean(rs,PayPointTable.CardPinRequired));
        }
    }

    /**
     * This method persists the current value object.
     * 
     * @param paypoint
     *            PayPoint
     */
    public PayPoint persist(PayPoint paypoint)
        throws DataAccessException
    {
        // The work unit comes from SqlWorkUnit.requires on this bean's own unit. The child beans
        // in the delete cascade are built on that same unit, so all their writes fall between this
        // begin and end.
        SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requires(this.getSqlWorkUnit());
        try
        {
            sqlWorkUnit.begin();

            UpdateDef updatePayPoint = new UpdateDef(PayPointTable.Table,
                                                             this.getDbDriver());
            // only one demo paypoint may exist and it always has key 1
            String strippedName = RegExPattern.PATTERN_SPACE.matcher(
                    paypoint.getName().trim().toLowerCase())
                .replaceAll("");
            String strippedDemoName = RegExPattern.PATTERN_SPACE.matcher(
                    "Demo PayPoint".trim().toLowerCase())
                .replaceAll("");
            // Both names are trimmed, lower-cased and stripped of PATTERN_SPACE matches before
            // comparing, so a name that differs from the demo name only in case or in those
            // characters counts as the demo name. In that case a new object takes key 1, and a
            // stored one whose key is not 1 is rejected.
            if (strippedName.equals(strippedDemoName))
            {
                if (!paypoint.isPersistent())
                {
                    paypoint.setKey(1);
                }
                else if (paypoint.getKey() != 1)
                {
                    // This is not a DataAccessException, so it bypasses rollbackOnEnd below and
                    // reaches only end().
                    throw new IllegalArgumentException("Renaming a PayPoint to " + paypoint.getName()
                                                       + " is not valid.  Please create a new PayPoint.");
                }
            }
            // change the name to make sure it is not a variant
            if (paypoint.getKey() == 1)
            {
                // Any object with key 1 is saved under this exact spelling, so renaming the demo
                // pay point has no effect and a variant such as "demo paypoint" is stored in this
                // form.
                paypoint.setName("Demo PayPoint");
            }
            // Defaults are set on the object before the fields are added, so both the stored row
            // and the returned object carry them. The ${...} markers stay as literal text here.
            if (StrUtil.isEmpty(paypoint.getPartialPaymentMessage()))
            {
                paypoint.setPartialPaymentMessage("You have made a partial payment of ${PaidAmount}. The remaining balance"
                                                  + " for your selected print jobs is ${UnpaidAmount}. Please select another"
                                                  + " payment method to pay the remaining balance.");
            }
            if (StrUtil.isEmpty(paypoint.getInsufficientFundsMessage()))
            {
                paypoint.setInsufficientFundsMessage("You have insufficient funds in your ${PurseName} account to pay for the"
                                                     + " selected print jobs. Please select another payment method or deselect"
                                                     + " some of your jobs to be printed. The amount being charged was "
                                                     + "${TotalCost}.");
            }
            // Every column is written on each save, including the name as adjusted above, while
            // the key goes to persistDTO separately through PK_PAYPOINT.
            updatePayPoint.addField(PayPointTable.Name,
                                    paypoint.getName());
            updatePayPoint.addField(PayPointTable.LogonIDSuffix,
                                    paypoint.getLogonIdSuffix());
            updatePayPoint.addField(PayPointTable.LogonIDPrompt,
                                    paypoint.getLogonIdPrompt());
            updatePayPoint.addField(PayPointTable.AllowEmailChange,
                                    paypoint.isAllowEmailChange());
            updatePayPoint.addField(PayPointTable.AllowPINChange,
                                    paypoint.isAllowPasswordChange());
            updatePayPoint.addField(PayPointTable.AutoFillUserName,
                                    paypoint.isAutoFillUserName());
            updatePayPoint.addField(PayPointTable.PINPrompt,
                                    paypoint.getPinPrompt());
            updatePayPoint.addField(PayPointTable.UnitConversion,
                                    paypoint.getUnitConversion());
            updatePayPoint.addField(PayPointTable.BalanceLabel,
                                    paypoint.getBalanceLabel());
            updatePayPoint.addField(PayPointTable.BalancePrefix,
                                    paypoint.getBalancePrefix());
            updatePayPoint.addField(PayPointTable.BalanceSuffix,
                                    paypoint.getBalanceSuffix());
            updatePayPoint.addField(PayPointTable.InsufficientFundsMessage,
                                    paypoint.getInsufficientFundsMessage());
            updatePayPoint.addField(PayPointTable.PartialPaymentMadeMessage,
                                    paypoint.getPartialPaymentMessage());
            updatePayPoint.addField(PayPointTable.RequireWebClient,
                                    paypoint.isRequireClient());
            updatePayPoint.addField(PayPointTable.AllowSelfServe,
                                    paypoint.isAllowSelfServe());
            updatePayPoint.addField(PayPointTable.SelfServeUserClassKey,
                                    paypoint.getSelfServeUserClassKey());
            updatePayPoint.addField(PayPointTable.HideAccountID,
                                    paypoint.isHideAccountID());
            updatePayPoint.addField(PayPointTable.DepartmentCode,
                                    paypoint.isDepartmentCode());
            updatePayPoint.addField(PayPointTable.CardPinRequired,
                                    paypoint.isCardPinRequired());

            // The cascade runs only for a stored pay point marked deleted, and it runs before the
            // pay point row is written. Each related bulletin, client setting and pay station is
            // persisted with its deleted flag set. Bulletins deleted this way also drop out of the
            // cached bulletin list through PayPointBulletinDataBean.persist.
            if (paypoint.isPersistent() && paypoint.isDeleted())
            {
                PayPointBulletinDataBean ppbDB = new PayPointBulletinDataBean(sqlWorkUnit);
                List<PayPointBulletin> ppbs = ppbDB.getPayPointBulletinsByPayPoint(paypoint.getKey());
                for (PayPointBulletin ppb : ppbs)
                {
                    ppb.setDeleted(true);
                    ppbDB.persist(ppb);
                }

                ClientSettingsDataBean clientSettingsDB = new ClientSettingsDataBean(sqlWorkUnit);
                List<ClientSettings> clientSettingsList = clientSettingsDB.getClientSettingsByPayPoint(paypoint.getKey());
                for (ClientSettings clientSettings : clientSettingsList)
                {
                    clientSettings.setDeleted(true);
                    clientSettingsDB.persist(clientSettings);
                }
                
                PayStationDataBean paystationDB = new PayStationDataBean(sqlWorkUnit);
                List<PayStation> payStationList = paystationDB.getPayStationsByPayPoint(paypoint.getKey());
                for (PayStation paystation : payStationList)
                {
                    paystation.setDeleted(true);
                    paystationDB.persist(paystation);
                }
            }

            persistDTO(paypoint,
                       updatePayPoint,
                       PayPointTable.PK_PAYPOINT);
            
            // After the write the object goes into the entity cache, and this happens for one just
            // marked deleted too.
            return this.putCachedEntity(paypoint);
        }
        catch (DataAccessException dae)
        {
            // Only a DataAccessException marks the work unit for rollback before end() runs; it is
            // then rethrown unchanged.
            sqlWorkUnit.rollbackOnEnd();
            throw dae;
        }
        finally
        {
            sqlWorkUnit.end();
        }
    }

    /**
     * Get all the PayPoints
     * 
     * @return List<PayPoint>
     */
    public List<PayPoint> getAllPayPoints()
        throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(PayPointTable.Table,
                                         this.getDbDriver());

        // Results are sorted by name, and each loaded pay point is put into the entity cache, so
        // later getPayPointByKey calls for these keys skip the database.
        queryDef.addSortField(PayPointTable.Name);
        List<PayPoint> paypoints = getList(PayPoint.class,
                                                   queryDef.getSelectSQL());
        for (PayPoint paypoint : paypoints)
        {
            this.putCachedEntity(paypoint);
        }

        return paypoints;
    }

    /**
     * Get all the PayPoints with the given name
     * 
     * @return List<PayPoint>
     */
    public List<PayPoint> getAllPayPoints(String payPointName)
        throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(PayPointTable.Table,
                                         this.getDbDriver());
        // Filters on the name column only, with no sort, and unlike the no-argument version it
        // leaves the entity cache untouched.
        queryDef.addParameter(PayPointTable.Name,
                              payPointName);
        return getList(PayPoint.class,
                                                   queryDef.getSelectSQL());
    }

    /**
     * Get a PayPoint by its key
     * 
     * @param key
     *            int
     * @return PayPoint
     */
    public PayPoint getPayPointByKey(int key)
        throws DataAccessException
    {
        // The entity cache is checked first. On a miss the row is queried by key, and the result
        // passes through putCachedEntity before it is returned.
        PayPoint paypoint = this.getCachedEntity(PayPoint.class,
                                                 key);
        if (paypoint != null)
        {
            return paypoint;
        }

        QueryDef queryDef = new QueryDef(PayPointTable.Table,
                                         this.getDbDriver());
        queryDef.addParameter(PayPointTable.PayPointKey,
                              key);

        paypoint = getDTO(PayPoint.class,
                          queryDef.getSelectSQL());

        return this.putCachedEntity(paypoint);
    }

    /**
     * Get the PayPoint that a PayStation belongs to
     * 
     * @param payStationKey
     *            int
     * @return PayPoint
     */
    public PayPoint getPayPointFromPayStation(int payStationKey)
        throws DataAccessException
    {
        // A cached PayStation gives the pay point key directly, so the lookup goes through
        // getPayPointByKey and its cache.
        PayStation paystation = this.getCachedEntity(PayStation.class,
                                                     payStationKey);
        if (paystation != null)
        {
            return this.getPayPointByKey(paystation.getPayPointKey());
        }

        QueryDef queryDef = new QueryDef(PayPointTable.Table,
                                         "pp",
                                         this.getDbDriver());
        // Otherwise the pay point and pay station tables are joined on pay point key, keeping the
        // row whose pay station AccountKey column equals payStationKey.
        queryDef.addTable(PayStationTable.Table,
                          "ps");
        queryDef.addParameter(PayPointTable.PayPointKey,
                              PayStationTable.PayPointKey);
        queryDef.addParameter(PayStationTable.AccountKey,
                              payStationKey);

        PayPoint paypoint = this.getDTO(PayPoint.class,
                                        queryDef.getSelectSQL());

        return this.putCachedEntity(paypoint);
    }

    /**
     * Get a list of PayPoint names that are using a purse
     * 
     * @param purseKey
     *            int
     * @return List<String>
     */
    public List<String> getPayPointNamesUsingPurse(int purseKey)
        throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(this.getDbDriver());
        queryDef.addTable(PayPointTable.Table,
                          "payPoint");
        queryDef.addTable(PayPointPurseTable.Table,
                          "payPointPurse");

        // The purse link table is left-joined on pay point key, and only the Name column is
        // selected, filtered on the given purse key. getSimpleList below returns that single
        // column as strings.
        JoinDef joinDef = new JoinDef(PayPointPurseTable.Table,
                                      JoinDef.LeftJoin);
        joinDef.addParameter(PayPointPurseTable.PayPointKey,
                             PayPointTable.PayPointKey);
        queryDef.addJoin(joinDef);
        queryDef.addField(PayPointTable.Name);
        queryDef.addParameter(PayPointPurseTable.PurseKey,
                              purseKey);

        return getSimpleList(String.class,
                             queryDef.getSelectSQL());
    }

    /**
     * Determine if there is already a demo paypoint on the system. Only one is
     * allowed per system
     * 
     * @return boolean
     */
    public boolean hasDemoPayPoint()
    {
        try
        {
            // Key 1 is the demo pay point's key, as persist enforces. A DataAccessException during
            // the lookup is swallowed and counts as no demo pay point, so the method returns
            // false.
            return this.getPayPointByKey(1) != null;
        }
        catch (DataAccessException dae)
        {}
        return false;
    }
}
