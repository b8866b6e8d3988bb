package com.valvizo.paypoint;

import com.valvizo.acl.ACLPermissionManager;
import com.valvizo.databean.BlackboardDataBean;
import com.valvizo.databean.CBORDCSGoldDataBean;
import com.valvizo.databean.CBORDCSXMLDataBean;
import com.valvizo.databean.CBORDOdysseyPCSDataBean;
import com.valvizo.databean.CardSmithDataBean;
import com.valvizo.databean.HeartlandDataBean;
import com.valvizo.databean.MultiplanDataBean;
import com.valvizo.databean.NuVisionDataBean;
import com.valvizo.databean.PayPointDataBean;
import com.valvizo.databean.PayPointPurseDataBean;
import com.valvizo.databean.PayStationDataBean;
import com.valvizo.databean.PaymentOverrideDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.databean.PelmeLinOneCardDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.PurseBalance;
import com.valvizo.extended.PurseUsage;
import com.valvizo.payment.PaymentManager;
import com.valvizo.purse.PurseManager;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.ACLEntityType;
import com.valvizo.types.EntityType;
import com.valvizo.types.PayMethodType;
import com.valvizo.util.DateUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Account;
import com.valvizo.value.Blackboard;
import com.valvizo.value.CBORDCSGold;
import com.valvizo.value.CBORDCSXML;
import com.valvizo.value.CBORDOdysseyPCS;
import com.valvizo.value.CardSmith;
import com.valvizo.value.Heartland;
import com.valvizo.value.Multiplan;
import com.valvizo.value.NuVision;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.PaymentOverride;
import com.valvizo.value.Purse;
import com.valvizo.value.PelmeLinOneCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Manager for creating the different payment source components
 */
public class PayPointManager {

    /**
     * Return all purses, ordered
     */
    public List<Purse> getAllPurses() throws DataAccessException{
        return new PurseManager().getOrderedPurses();
    }

    /**
     * return a list of all transaction server Accounts. Subtypes Account instances can be cast as needed.
     */
    public List<? extends Account> getAllTranServers() throws DataAccessException {
        // Results from every server type are gathered into one list in a fixed type order; types
        // with no accounts add nothing.
        List<Account> list = new ArrayList<>();

        BlackboardDataBean blackboardData = new BlackboardDataBean();
        list.addAll(blackboardData.getAllBlackboards());

        CardSmithDataBean cardSmithData = new CardSmithDataBean();
        list.addAll(cardSmithData.getAllCardSmiths());

        CBORDCSGoldDataBean csgoldData = new CBORDCSGoldDataBean();
        list.addAll(csgoldData.getAllCSGolds());

        CBORDCSXMLDataBean csxmlData = new CBORDCSXMLDataBean();
        list.addAll(csxmlData.getAllCSXmls());

        CBORDOdysseyPCSDataBean cbordData = new CBORDOdysseyPCSDataBean();
        list.addAll(cbordData.getAllCBords());

        HeartlandDataBean heartlandData = new HeartlandDataBean();
        list.addAll(heartlandData.getAllHeartlands());

        MultiplanDataBean multiplanData = new MultiplanDataBean();
        list.addAll(multiplanData.getAllMultiplans());

        NuVisionDataBean nuvisionData = new NuVisionDataBean();
        list.addAll(nuvisionData.getAllNuVisions());

        PelmeLinOneCardDataBean pelmelinOneCardData = new PelmeLinOneCardDataBean();
        list.addAll(pelmelinOneCardData.getAllPelmeLinOneCards());

        return list;
    }

    /**
     * Return all possible allowed purses for the specified PayPoint
     * @param payPointKey ID of PayPoint
     * @return list of all possible PayPointPurses valid for given PayPoint key
     * @throws DataAccessException if DB access fails
     */
    public List<PayPointPurse> getAllowedPurseList(int payPointKey) throws DataAccessException {
        PayPointPurseDataBean payPointPurseData = new PayPointPurseDataBean();
        return payPointPurseData.getPayPointPurses(payPointKey);
    }

    private PayPointPurse findPurse(PurseBalance userPurse, List<PayPointPurse> payPointPurseList) {
        for(PayPointPurse payPointPurse: payPointPurseList) {
            // Keys are compared as primitives, so a purse missing from the list makes this return
            // null, and the caller treats null as not available.
            if(userPurse.getPurseKey() == payPointPurse.getPurseKey()) {
                return payPointPurse;
            }
        }
        return null;
    }

    /**
     * Set the available purses for the current logged-in user on the user's token
     * @throws DataAccessException if DB access fails
     */
    public void setAvailablePursesByPayPoint(ValviZoUserToken token, int payPointKey, final int pointOfSaleAccountKey) throws DataAccessException {

        PaymentOverrideDataBean poBean = new PaymentOverrideDataBean();
        // The PayPoint purse bean is built around the same override bean that is used above.
        PayPointPurseDataBean pppBean = new PayPointPurseDataBean(poBean);

        // map of purse key to its payment overrides
        List<PaymentOverride> poList = poBean.getOverrides(payPointKey, pointOfSaleAccountKey);
        final Map<Integer, String[]> purseKeyToOverrideMap = new HashMap<>(poList.size());
        for(PaymentOverride po : poList) {
            purseKeyToOverrideMap.put(po.getPurseKey(), po.getOverridesArray());
        }

        // only purses available in this PayPoint
        final List<PayPointPurse> payPointPurses = pppBean.getPayPointPurses(payPointKey);

        List<PurseBalance> allUserPurses = token.getPurseBalances().getAllPurseBalances();
        List<PurseBalance> availableUserPurses = new ArrayList<>();

        // weed out purses not available at this PayPoint, inactive or disabled; attach tran server and overrides
        for(PurseBalance userPurse : allUserPurses) {
            PayPointPurse p2Purse = findPurse(userPurse, payPointPurses);
            if (p2Purse != null
                    && userPurse.isActive()
                    && !userPurse.isDisabled()) {

                // A null tran server key on the PayPoint purse leaves the purse's own key in place
                // rather than clearing it.
                if(p2Purse.getTranServerKey() != null) {
                    userPurse.setTranServerKey(p2Purse.getTranServerKey());
                }

                // The result is null when no override exists for this purse. That null is still
                // set, so it clears any overrides left from an earlier PayPoint on the same token.
                String[] overrides = purseKeyToOverrideMap.get(userPurse.getPurseKey());
                userPurse.setPaymentOverrides(overrides);

                availableUserPurses.add(userPurse);
            }
        }


        // have to order purses by the PayPoint purse list
        Collections.sort(availableUserPurses, new Comparator<PurseBalance>() {
            @Override
            public int compare(PurseBalance purse1, PurseBalance purse2) {

                // Purses that are not found in the PayPoint list keep index 0 and sort together
                // with the first entry. Every purse in availableUserPurses came through findPurse,
                // so each one has a real index here.
                int index1 = 0;
                int index2 = 0;
                // The scan is linear for each comparison, which makes the whole sort roughly n log
                // n times the PayPoint list size. This is fine for short purse lists. It does not
                // stop at the first match, so if a purse key appears twice, the last position
                // wins.
                for(int i = 0; i < payPointPurses.size(); i++) {
                    PayPointPurse ppp = payPointPurses.get(i);
                    if(ppp.getPurseKey() == purse1.getPurseKey()) {
                        index1 = i;
                    } if(ppp.getPurseKey() == purse2.getPurseKey()) {
                        index2 = i;
                    }
                }
                // Indexes are small list positions, so the subtraction cannot overflow. A negative
                // result orders purse1 first, so with indexes 0 and 2 the result is -2.
                return index1 - index2;
            }
        });

        // Credit limits are calculated only after filtering and ordering, so they cover just the
        // purses this PayPoint offers.
        PaymentManager.calculateCreditLimits(token.getValviZoUser(), availableUserPurses);

        // The key and the purse list are set together, so the token's available purses always
        // match the PayPoint it records.
        token.getPurseBalances().setPayPointKey(payPointKey);
        token.getPurseBalances().setAvailablePurseBalances(availableUserPurses);
    }

    /**
     * Returns a purse list only including value card and cash purses, the ones usable without a user login.
     * @param payPointKey PayPoint to look up purses defined for it
     * @return the value card and cash purses defined for the PayPoint
     * @throws DataAccessException if DB access fails
     */
    public List<Purse> getUserlessPursesByPayPoint(int payPointKey) throws DataAccessException {
        List<Purse> purses = new PurseDataBean().getPursesByPayPoint(payPointKey);
        List<Purse> userlessPurses = new ArrayList<>();
        for(Purse purse : purses) {
            // Only value card and cash purses are kept. Every other pay method needs a logged-in
            // user.
            if (purse.getPayMethod().isBaseType(PayMethodType.VALUECARD) || purse.getPayMethod().isBaseType(PayMethodType.CASH)) {
                userlessPurses.add(purse);
            }
        }
        return userlessPurses;
    }

    /**
     * determine if any user (Kiosk or WebClient) purses exist for the given PayPoint
     * @param payPointKey PayPoint to check user purse availablility
     * @return true if any user (Kiosk or WebClient) purses are available
     * @throws DataAccessException if DB access fails
     */
    public Boolean isUserPurseAvailable(int payPointKey) throws DataAccessException {
        List<Purse> purses = new PurseDataBean().getPursesByPayPoint(payPointKey);
        for(Purse purse : purses) {
            // This is the inverse of the userless filter, so the two methods always partition the
            // PayPoint's purses between them.
            if (!purse.getPayMethod().isBaseType(PayMethodType.VALUECARD)
                    && !purse.getPayMethod().isBaseType(PayMethodType.CASH)
                ) {
                return Boolean.TRUE; // no need to check entire set, just find one valid user purse
            }
        }
        return Boolean.FALSE;
    }

    /**
     * return an existing PayPoint
     * @param payPointKey unique ID for PayPoint to lookup
     * @return PayPoint specified
     * @throws DataAccessException if DB access fails
     */
    public PayPoint getPayPoint(int payPointKey) throws DataAccessException {
        PayPointDataBean paypointData = new PayPointDataBean();
        return paypointData.getPayPointByKey(payPointKey);
    }

    /**
     * Save the given PayPoint, PayPointPurse, and PaymentOverride instances. Modified and existing state used to
     * determine what RDBMS state needs to change.
     * @param payPoint PayPoint to be saved
     * @param paypointPurseList list of possible purses for this PayPoint
     * @param paymentOverrideList list of payment overrides defined for this PayPoint
     * @return PayPoint persisted
     * @throws DataAccessException if DB access fails
     */
    public PayPoint savePayPoint(PayPoint payPoint, List<PayPointPurse> paypointPurseList, List<PaymentOverride> paymentOverrideList) throws DataAccessException{
        // All PayPoint, purse and override writes share one new work unit, so they commit or roll
        // back together.
        SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
        try {
            sqlWorkUnit.begin();
            PayPointDataBean paypointData = new PayPointDataBean(sqlWorkUnit);
            PayPointPurseDataBean payPointPurseDataBean = new PayPointPurseDataBean(sqlWorkUnit);
            PaymentOverrideDataBean paymentOverrideDataBean = new PaymentOverrideDataBean(sqlWorkUnit);
            // update both the paypoint and the paypoint purses
            if(payPoint.isModified()) {
                payPoint.setUpdateDate(DateUtil.getCurrentTimestamp());
                payPoint = paypointData.persist(payPoint);
            }

            // flag any old, but now deleted, paypointPurse instances as removed
            List<Integer> allowedPurseKeys = new ArrayList<>();
            for(PayPointPurse paypointPurse : paypointPurseList) {
                allowedPurseKeys.add(paypointPurse.getPurseKey());
            }
            // This reads through the same work unit, so the result includes the PayPoint row that
            // may have just been persisted.
            List<PayPointPurse> dbPurses = payPointPurseDataBean.getPayPointPurses(payPoint.getKey());
            Iterator<PayPointPurse> dbPurseIter = dbPurses.iterator();
            while(dbPurseIter.hasNext()) {
                PayPointPurse payPointPurse = dbPurseIter.next();
                Integer purseKey = payPointPurse.getPurseKey();
                // The check is a linear contains on a list, and the Integer values are compared
                // with equals, so boxing does not affect the match.
                if(!allowedPurseKeys.contains(purseKey)) {
                    // no longer around, delete from DB and from the existing list
                    payPointPurse.setDeleted(true);
                    payPointPurseDataBean.persist(payPointPurse);
                    // Removing the deleted row here means the update pass below only matches rows
                    // that are still allowed.
                    dbPurseIter.remove();
                }
            }

            // remaining existing entries are persisted as updates, the others as new rows
            for(PayPointPurse payPointPurse : paypointPurseList) {
                Integer purseKey = payPointPurse.getPurseKey();
                PayPointPurse existingPayPointPurse = null;
                dbPurseIter = dbPurses.iterator();
                while(dbPurseIter.hasNext()) {
                    PayPointPurse checkPurse = dbPurseIter.next();
                    // getPurseKey is compared with an Integer through ==. Java unboxes the Integer
                    // when the getter returns a primitive int. It compares references when both
                    // sides are Integer objects.
                    if(checkPurse.getPurseKey() == purseKey) {
                        // The incoming entry is stored rather than the database row. Only its
                        // non-null state matters for the persistent flag below.
                        existingPayPointPurse = payPointPurse;
                        break;
                    }
                }
                // New PayPoints only get their key from the persist call above, so each purse is
                // rebound to it here.
                payPointPurse.setPayPointKey(payPoint.getKey()); // may be new
                if(existingPayPointPurse != null) {
                    // Marking the entry persistent makes the data bean treat it as an update of
                    // the existing row rather than a new insert.
                    payPointPurse.setPersistent(true); // may not be set...
                }

                payPointPurseDataBean.persist(payPointPurse);
            }

            // replace all payment overrides for this PayPoint with the given ones
            paymentOverrideDataBean.deletePayPointOverrides(payPoint.getKey());

            for(PaymentOverride paymentOverride : paymentOverrideList) {
                PaymentOverride po = paymentOverride;
                po.setPayPointKey(payPoint.getKey()); // may be new
                paymentOverrideDataBean.persist(po);
            }
        } catch(DataAccessException ex) {
            // The rollback is only flagged here; the actual rollback or commit happens in end() in
            // the finally block, which runs on every path.
            sqlWorkUnit.rollbackOnEnd();
            throw ex;
        } finally {
            // A RuntimeException skips the catch block, so it does not flag a rollback before
            // end() runs.
            sqlWorkUnit.end();
        }
        return payPoint;
    }

    /**
     * set deleted flag on all PayPointPurse entries, then on the PayPoint
     * @param payPointKey ID of PayPoint to be deleted
     * @return persisted PayPoint instance
     * @throws DataAccessException if access fails
     */
    public PayPoint deletePayPoint(int payPointKey) throws DataAccessException {
        // Purse rows and the PayPoint row are flagged deleted in one work unit, so either all of
        // them change or none do.
        SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
        try {
            sqlWorkUnit.begin();
            PayPointDataBean paypointData = new PayPointDataBean(sqlWorkUnit);
            PayPointPurseDataBean payPointPurseDataBean = new PayPointPurseDataBean(sqlWorkUnit);
            List<PayPointPurse> purseList = payPointPurseDataBean.getPayPointPurses(payPointKey);
            for(PayPointPurse purse : purseList) {
                purse.setDeleted(true);
                payPointPurseDataBean.persist(purse);
            }

            PayPoint paypoint = paypointData.getPayPointByKey(payPointKey);
            // The row is flagged deleted rather than removed, so it stays readable afterwards.
            paypoint.setDeleted(true);
            return paypointData.persist(paypoint);
        } catch(DataAccessException ex) {
            sqlWorkUnit.rollbackOnEnd();
            throw ex;
        } finally {
            sqlWorkUnit.end();
        }
    }

    /**
     * for a given transaction server, build the valuable descriptors for user feedback
     * @param tranServer transaction server account to describe
     * @return description text, empty for unknown account types
     */
    public static String buildTranServerDescription(Account tranServer) {

        StringBuilder description = new StringBuilder();

        if(tranServer instanceof Blackboard) {
            Blackboard bbServer = (Blackboard) tranServer;
            description.append(bbServer.getAccountID());
            description.append(" Terminal ").append(bbServer.getTerminalNo());
            description.append(" Tender ").append(bbServer.getTenderNo());
            // -1 marks the absence of a secondary tender, so the "/n" suffix is left out. With
            // tenders 5 and -1 the output is "Tender 5"; with 5 and 7 it is "Tender 5/7".
            if(bbServer.getSecondaryTenderNo() != -1) {
                description.append('/').append(bbServer.getSecondaryTenderNo());
            }

        } else if(tranServer instanceof CardSmith) {

            CardSmith cardSmithServer = (CardSmith) tranServer;
            description.append(cardSmithServer.getAccountID());
            description.append(" Terminal ").append(cardSmithServer.getCardAcceptorTerminalID());

        } else if(tranServer instanceof CBORDCSGold) {

            CBORDCSGold cbordServer = (CBORDCSGold) tranServer;
            description.append(cbordServer.getAccountID());
            description.append(" Location ").append(cbordServer.getLocationNo());
            if(!StrUtil.isEmpty(cbordServer.getPlanCode())) {
                description.append(" Plan ").append(cbordServer.getPlanCode());
            }

        } else if(tranServer instanceof CBORDCSXML) {

            CBORDCSXML cbordServer = (CBORDCSXML) tranServer;
            description.append(cbordServer.getAccountID());
            description.append(" Location ").append(cbordServer.getLocation());
            if(!StrUtil.isEmpty(cbordServer.getSecondaryLocation())) {
                description.append(" / ").append(cbordServer.getSecondaryLocation());
            }
            if(!StrUtil.isEmpty(cbordServer.getPlanCode())) {
                description.append(" Plan ").append(cbordServer.getPlanCode());
                // The secondary plan is shown only when a primary plan exists, even if the
                // secondary is set on its own.
                if(!StrUtil.isEmpty(cbordServer.getSecondaryPlanCode())) {
                    description.append(" / ").append(cbordServer.getSecondaryPlanCode());
                }
            }

        } else if(tranServer instanceof CBORDOdysseyPCS) {

            CBORDOdysseyPCS cbordServer = (CBORDOdysseyPCS) tranServer;
            description.append(cbordServer.getAccountID());
            description.append(" Terminal ").append(cbordServer.getTerminalNo());
            description.append(" Tender ").append(cbordServer.getTenderNo());

        } else if(tranServer instanceof Heartland) {
            Heartland heartlandServer = (Heartland) tranServer;
            description.append(heartlandServer.getAccountID());
            description.append(" Terminal ").append(heartlandServer.getTerminalID());
            description.append(" BillType ").append(heartlandServer.getBillType());

        } else if(tranServer instanceof Multiplan) {

            Multiplan multiplanServer = (Multiplan) tranServer;
            description.append(multiplanServer.getAccountID());
            description.append(" Endpoint ").append(multiplanServer.getEndpoint());
            description.append(" Terminal ").append(multiplanServer.getDeviceID());
        } else if(tranServer instanceof NuVision) {

            NuVision nuvisionServer = (NuVision) tranServer;
            description.append(nuvisionServer.getAccountID());
            description.append(" Device ").append(nuvisionServer.getDeviceAddress());
            description.append(" Type ").append(nuvisionServer.getPacketType().getDescription());

        } else if(tranServer instanceof PelmeLinOneCard) {

            PelmeLinOneCard pelmeLinOneCardServer = (PelmeLinOneCard) tranServer;
            description.append(pelmeLinOneCardServer.getAccountID());
            description.append(" Endpoint ").append(pelmeLinOneCardServer.getWebServiceUrl());
        }

        // Any other Account subtype, or a null tranServer, gives an empty string, because
        // instanceof is false for null.
        return description.toString();
    }

    private void populatePurseInfo(PurseUsage purseUsage) throws DataAccessException {
        PurseDataBean purseDataBean = new PurseDataBean();
        String purseName = purseDataBean.getPurseName(purseUsage.getPurseKey());
        purseUsage.setPurseName(purseName);
        String className = purseDataBean.getClassName(purseUsage.getPurseKey());
        purseUsage.setClassName(className);
    }

    /**
     * find PayStation references to the given PaySource (Purse) within a PayPoint
     * @param payPointKey PayPoint ID which contains PaySource of interest
     * @param purseKey PaySource (Purse) of interest
     * @return PurseUsage containing all references, unused if there are none
     * @throws DataAccessException if access fails
     */
    public PurseUsage getPaySourcePurseUseage(int payPointKey, int purseKey) throws DataAccessException {

        PurseUsage purseUsage = new PurseUsage();
        purseUsage.setPurseKey(purseKey);

        List<String> payStationNames = new PayStationDataBean().getPayStationsUsingPurseByPayPoint(payPointKey, purseKey);
        for(String payStationName : payStationNames) {
            purseUsage.addUsage(EntityType.PayStationEntity.getDescription(), payStationName);
        }

        // fill in purse info if used
        if(purseUsage.isUsed()) {
            populatePurseInfo(purseUsage);
        }

        return purseUsage;
    }

    /**
     * Find names of all PayPoints that reference the given PaySource
     * @param purseKey PaySource (Purse) of interest
     * @return PurseUsage containing all references, unused if there are none
     * @throws DataAccessException if access fails
     */
    public PurseUsage getPayPointPurseUsage(int purseKey) throws DataAccessException {
        PurseUsage purseUsage = new PurseUsage();
        purseUsage.setPurseKey(purseKey);
        List<String> payPointNames = new PayPointDataBean().getPayPointNamesUsingPurse(purseKey);
        for(String payPointName : payPointNames) {
            purseUsage.addUsage("PayPoint", payPointName);
        }

        // fill in purse info if used
        if(purseUsage.isUsed()) {
            populatePurseInfo(purseUsage);
        }

        return purseUsage;
    }

    /**
     * compile list of PayPoints the user is allowed to access
     * @param userToken secure transfer of current logged-in user info
     * @param workUnit unit of work used to read the PayPoints
     */
    public List<PayPoint> getAllowedPayPoints(ValviZoUserToken userToken, SqlWorkUnit workUnit) throws DataAccessException {
        List<PayPoint> allowedPayPoints = new ArrayList<>();

        ACLPermissionManager aclPermissionManager = new ACLPermissionManager();
        // Every PayPoint is read first and then filtered one by one through the ACL check, which
        // costs one permission check per PayPoint.
        List<PayPoint> payPointList = new PayPointDataBean(workUnit).getAllPayPoints();
        for(PayPoint payPoint : payPointList) {
            if (aclPermissionManager.hasAccess(ACLEntityType.PayPoint, payPoint.getKey(), userToken)) {
                allowedPayPoints.add(payPoint);
            }
        }

        return allowedPayPoints;
    }
}
