package com.valvizo.upgrade.sections;

import com.valvizo.databean.PayPointDataBean;
import com.valvizo.databean.PayPointPurseDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.extended.Price;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.TranServerType;
import com.valvizo.upgrade.GS3CostCenter;
import com.valvizo.upgrade.GS3SystemPolicy;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.Purse;

import java.sql.Timestamp;

/**
 * This section of the upgrade will handle the creation of all pay_point and
 * pay_point_purse records. The complexity of this section is dependent upon
 * Blackboard, CBord, and NuVision integration.
 */
public abstract class BasePointOfSaleSection implements IUpgradeSection
{
    /**
     * Performs all of the work involved with finding/creating the various
     * pos related entities in GS4 for the given GS3 IDs.
     * 
     * @param upgradeContext    For tracking ID mappings.
     * @param gs3WorkUnit       For reading from GS3 database.
     * @param gs4WorkUnit       For reading from GS4 database.
     * @param gs3PurseKey       key of the GS3 purse to find the pay point for.
     * @param gs3BlackboardKey  key of the GS3 blackboard responsible for the
     *                          given purse.
     * @param gs3CBordKey       key of the GS3 cbord responsible for the given
     *                          purse.
     * @param gs3NuVisionKey    key of the GS3 NuVision responsible for the
     *                          given purse.
     * @return                  key of the gs4 pay point identified by the
     *                          given GS3 IDs.
     * @throws Exception        if anything is wonky.
     */
    protected int getPayPointKey(
        UpgradeContext upgradeContext,
        SqlWorkUnit gs3WorkUnit,
        SqlWorkUnit gs4WorkUnit,
        int gs3PurseKey,
        Integer gs3BlackboardKey,
        Integer gs3CBordKey,
        Integer gs3NuVisionKey
    ) throws Exception
    {
        // see if the pay point is already created.
        Integer payPointKey = 
            upgradeContext.
                getUpgradeIDTracker().
                    getPayPoint(
                        gs3PurseKey,
                        gs3BlackboardKey,
                        gs3CBordKey,
                        gs3NuVisionKey
                    );
        // A pay point is built only once for each distinct combination of purse and device keys;
        // later calls with the same four keys return the tracked key and create nothing.
        if (payPointKey == null)
        {
            // create the various data beans we will need.
            PayPointDataBean payPointDataBean = 
                new PayPointDataBean(gs4WorkUnit);
            PurseDataBean purseDataBean = new PurseDataBean(gs4WorkUnit);
            PayPointPurseDataBean payPointPurseDataBean = 
                new PayPointPurseDataBean(gs4WorkUnit);
    
            // create the pay point.
            PayPoint payPoint = new PayPoint();
            // create the pay point's name.
            StringBuilder payPointName = new StringBuilder();
            payPointName.
                append("PayPoint ").
                append(
                    upgradeContext.
                        getUpgradeDBInfo().
                            getGS3PurseName(
                                gs3WorkUnit,
                                gs3PurseKey
                            )
                );
            // Each device adds a suffix, so a purse with Blackboard and CBord yields a name like
            // "PayPoint Color + Blackboard + CBord".
            if (gs3BlackboardKey != null)
                payPointName.append(" + Blackboard");
            if (gs3CBordKey != null)
                payPointName.append(" + CBord");
            if (gs3NuVisionKey != null)
                payPointName.append(" + NuVision");
            payPoint.setName(payPointName.toString());
            // populate rest of the values of the pay point from the system
            // policy.
            GS3SystemPolicy gs3SystemPolicy = 
                upgradeContext.
                    getUpgradeDBInfo().
                        getGS3SystemPolicy(gs3WorkUnit);
            // Only "y" in any case enables the flag, so an empty or other value leaves it off; a
            // null policy value would throw here.
            payPoint.setAllowPasswordChange(
                gs3SystemPolicy.getAllowPINChange().equalsIgnoreCase("y")
            );
            // Self serve is always off for upgraded pay points, whatever the system policy holds.
            payPoint.setAllowSelfServe(false);
            payPoint.setAutoFillUserName(
                gs3SystemPolicy.getAutoFillUserName().equalsIgnoreCase("y")
            );
            // The check is case-sensitive: only "A" yields "Available" and anything else,
            // including "a", yields "Credit".
            payPoint.setBalanceLabel(
                gs3SystemPolicy.getUserFundDisplay().equals("A")
                    ? "Available" : "Credit"
            );
            payPoint.setLogonIdPrompt(gs3SystemPolicy.getLogonIDPrompt());
            payPoint.setLogonIdSuffix(gs3SystemPolicy.getLogonIDDefaultText());
            payPoint.setPinPrompt(gs3SystemPolicy.getPINPrompt());
            String clientType = gs3SystemPolicy.getClientType();
            // A client is required only for the client types P, A, G and W, in any case.
            payPoint.setRequireClient(
                clientType.equalsIgnoreCase("P") ||
                clientType.equalsIgnoreCase("A") ||
                clientType.equalsIgnoreCase("G") ||
                clientType.equalsIgnoreCase("W")
            );
            // set the unit conversion rate for this pay point.
            Float unitConversion = gs3SystemPolicy.getUnitConversion();
            // With no conversion rate in the policy the pay point keeps its default unit
            // conversion.
            if (unitConversion != null)
                payPoint.setUnitConversion(new Price(unitConversion.floatValue()));
            // persist the pay point.
            payPoint = payPointDataBean.persist(payPoint);
            // The key is read after persist and returned at the end; the tracker is mapped before
            // the purses are linked, so the same key is reused even if linking fails partway.
            payPointKey = payPoint.getKey();
            // track
            upgradeContext.
                getUpgradeIDTracker().
                    mapPayPoint(
                        gs3PurseKey,
                        gs3BlackboardKey,
                        gs3CBordKey,
                        gs3NuVisionKey,
                        payPoint.getKey()
                    );
            // associate each gs4 class's purses with this pay point via pay
            // point purses. the gs3 cost centers correspond to the gs4
            // classes; each gs4 class has one quota purse, which is always
            // linked, and blackboard, cbord and nuvision purses are linked
            // (and created if missing) when this purse uses those devices.
            for (Object o : upgradeContext.getUpgradeDBInfo().getGS3CostCenters(gs3WorkUnit))
            {
                // The cost center list must be fully upgraded first, because each cost center and
                // purse pair must already map to a GS4 class key.
                GS3CostCenter costCenter = (GS3CostCenter)o;
                int gs4ClassKey = 
                    upgradeContext.
                        getUpgradeIDTracker().
                            getGS4ClassKeyFromGS3CostCenterAndGS3Purse(
                                costCenter.getCostCenterId(),
                                gs3PurseKey
                            );
                // find the quota purse for the gs4 class mapped by the gs3
                // cost center.
                Purse gs4Purse = 
                    purseDataBean.getPurseByClassAndPayMethod(
                        gs4ClassKey,
                        PayMethodType.QUOTA
                    );
                // create the pay point/purse for the quota pos.
                PayPointPurse payPointPurse = new PayPointPurse();
                payPointPurse.setPayPointKey(payPoint.getKey());
                // The class is expected to already have a quota purse; none is created here, so a
                // missing one ends in a null dereference.
                payPointPurse.setPurseKey(gs4Purse.getKey());
                payPointPurseDataBean.persist(payPointPurse);

                // link the blackboard
                if (gs3BlackboardKey != null)
                {
                    // The Blackboard section must have run before this, since the tracker has to
                    // hold the GS4 key for this GS3 Blackboard.
                    int gs4BlackboardKey =
                        upgradeContext.
                            getUpgradeIDTracker().
                                getGS4BlackboardKey(gs3BlackboardKey);
                    // make sure we create the blackboard purse.
                    gs4Purse = 
                        purseDataBean.getPurseByClassAndPayMethod(
                            gs4ClassKey,
                            PayMethodType.BLACKBOARD
                        );
                    // The device purse is created only the first time; later pay points for the
                    // same class reuse it, so each class holds at most one purse of each device
                    // pay method made here.
                    if (gs4Purse == null)
                    {
                        gs4Purse = new Purse();
                        gs4Purse.setActive(true);
                        gs4Purse.setPayMethod(PayMethodType.BLACKBOARD);
                        gs4Purse.setClassKey(gs4ClassKey);
                        gs4Purse.setPurseName("Blackboard");
                        gs4Purse.setUpdateByUserID("GS3 Upgrade");
                        gs4Purse.setUpdateDate(new Timestamp(System.currentTimeMillis()));
                        gs4Purse = purseDataBean.persist(gs4Purse);
                    }
                    // create the pay point/purse bridge
                    payPointPurse = new PayPointPurse();
                    payPointPurse.setPayPointKey(payPoint.getKey());
                    payPointPurse.setPurseKey(gs4Purse.getKey());
                    // Unlike the quota link, device links carry the GS4 server key and type so
                    // transactions reach the right connector.
                    payPointPurse.setTranServerKey(gs4BlackboardKey);
                    payPointPurse.setTranServerType(TranServerType.BLACKBOARD);
                    payPointPurseDataBean.persist(payPointPurse);
                }

                // link the cbord
                if (gs3CBordKey != null)
                {
                    // The CBord section must already have mapped this GS3 CBord to a GS4 key.
                    int gs4CbordKey =
                        upgradeContext.
                            getUpgradeIDTracker().
                                getGS4CBordKey(gs3CBordKey);
                    // make sure we create the cbord purse.
                    gs4Purse = 
                        purseDataBean.getPurseByClassAndPayMethod(
                            gs4ClassKey,
                            PayMethodType.ODYSSEYPCS
                        );
                    if (gs4Purse == null)
                    {
                        gs4Purse = new Purse();
                        gs4Purse.setActive(true);
                        gs4Purse.setPayMethod(PayMethodType.ODYSSEYPCS);
                        gs4Purse.setClassKey(gs4ClassKey);
                        gs4Purse.setPurseName("Odyssey PSC");
                        gs4Purse.setUpdateByUserID("GS3 Upgrade");
                        gs4Purse.setUpdateDate(new Timestamp(System.currentTimeMillis()));
                        gs4Purse = purseDataBean.persist(gs4Purse);
                    }
                    // create the pay point/purse bridge
                    payPointPurse = new PayPointPurse();
                    payPointPurse.setPayPointKey(payPoint.getKey());
                    payPointPurse.setPurseKey(gs4Purse.getKey());
                    payPointPurse.setTranServerKey(gs4CbordKey);
                    payPointPurse.setTranServerType(TranServerType.CBORD_OdysseyPCS);
                    payPointPurseDataBean.persist(payPointPurse);
                }

                // link the nuvision
                if (gs3NuVisionKey != null)
                {
                    // The NuVision servers must already be mapped by their own section before pay
                    // points are built.
                    int gs4NuVisionKey =
                        upgradeContext.
                            getUpgradeIDTracker().
                                getGS4NuVisionKey(gs3NuVisionKey);
                    // make sure we create the NuVision purse.
                    gs4Purse = 
                        purseDataBean.getPurseByClassAndPayMethod(
                            gs4ClassKey,
                            PayMethodType.NUVISION
                        );
                    if (gs4Purse == null)
                    {
                        gs4Purse = new Purse();
                        gs4Purse.setActive(true);
                        gs4Purse.setPayMethod(PayMethodType.NUVISION);
                        gs4Purse.setClassKey(gs4ClassKey);
                        gs4Purse.setPurseName("NuVision");
                        gs4Purse.setUpdateByUserID("GS3 Upgrade");
                        gs4Purse.setUpdateDate(new Timestamp(System.currentTimeMillis()));
                        gs4Purse = purseDataBean.persist(gs4Purse);
                    }
                    // create the pay point/purse bridge
                    payPointPurse = new PayPointPurse();
                    payPointPurse.setPayPointKey(payPoint.getKey());
                    payPointPurse.setPurseKey(gs4Purse.getKey());
                    payPointPurse.setTranServerKey(gs4NuVisionKey);
                    payPointPurse.setTranServerType(TranServerType.NUVISION);
                    payPointPurseDataBean.persist(payPointPurse);
                }
            }
        }
        // The result is either the tracked key or the key of the pay point created just now.
        return payPointKey;
    }
}
