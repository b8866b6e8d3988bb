/*
 * Builds user tokens (the user record, its class memberships with merged admin permissions, and
 * its purse balances), lists classes and purses, and creates, updates and deletes class
 * memberships, classes and users. Most deletions set a deleted flag and persist the row rather
 * than removing it. Public methods without a SqlWorkUnit open one with requiresNew, call begin,
 * delegate to the overload that takes a unit, and call end in finally. The delete, purge and
 * update wrappers also call rollbackOnEnd when a DataAccessException is thrown. The overloads that
 * take a unit let a caller run several steps in one unit. The class keeps no instance state; only
 * the static logger and one constant are shared.
 */
package com.valvizo.user;

import com.valvizo.accounting.ScheduledQuotaManager;
import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ACLPermissionDataBean;
import com.valvizo.databean.AccountBalanceDataBean;
import com.valvizo.databean.AccountDataBean;
import com.valvizo.databean.CashierJournalDataBean;
import com.valvizo.databean.ClassMemberDataBean;
import com.valvizo.databean.ClassPolicyDataBean;
import com.valvizo.databean.CreditCardTranDataBean;
import com.valvizo.databean.DequeuedJobDataBean;
import com.valvizo.databean.ValviZoClassDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.LoginHistoryDataBean;
import com.valvizo.databean.NetLinkDataBean;
import com.valvizo.databean.PayPointDataBean;
import com.valvizo.databean.PayPointPurseDataBean;
import com.valvizo.databean.PayStationDataBean;
import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.databean.PurseBalanceDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.databean.TransactionDataBean;
import com.valvizo.databean.UserSessionDataBean;
import com.valvizo.databean.UserSessionHistoryDataBean;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.ValviZoMembership;
import com.valvizo.extended.ValviZoPermissionMap;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.PurseBalance;
import com.valvizo.purse.PurseManager;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.AccountType;
import com.valvizo.types.ClassType;
import com.valvizo.types.PayMethodType;
import com.valvizo.value.Account;
import com.valvizo.value.AccountBalance;
import com.valvizo.value.ClassMember;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayStation;
import com.valvizo.value.Purse;
import com.valvizo.value.UserSession;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValviZoUserManager {
    
    private static final Logger log = LoggerFactory.getLogger(ValviZoUserManager.class);
    
    /**
     * Caps how many account IDs deleteClass lists in its refusal message, e.g. with 8 members it
     * shows 5 IDs followed by ",...3 more".
     */
    private static final int MAX_FAILED_DELETE_RELATIONS_TO_SHOW = 5;
    
    /**
     * Returns null when no session matches the ID, and otherwise whatever the account-key lookup
     * returns, which may itself be null. Both beans are built without a work unit.
     */
    public ValviZoUser getValviZoUserBySessionId(String sessionId) throws DataAccessException {
        
        UserSession userSession = new UserSessionDataBean().getUserSessionByID(sessionId);
        
        if (userSession == null) return null;
        
        ValviZoUserDataBean valvizoUserData = new ValviZoUserDataBean();
        
        return valvizoUserData.getUserByAccountKey(userSession.getUserAccountKey());
    }
    
    /**
     * Returns null both for an unknown session and for a session whose account has no user,
     * because getValviZoUserToken(int) yields null in that case.
     */
    public ValviZoUserToken getValviZoUserTokenBySession(String sessionId) throws DataAccessException {
        
        UserSession userSession = new UserSessionDataBean().getUserSessionByID(sessionId);
        
        ValviZoUserToken token = null;
        
        if (userSession != null) {
            token = getValviZoUserToken(userSession.getUserAccountKey());
        }
        
        return token;
    }
    
    /**
     * Builds the token of the default guest account and adds the guest class to the token's
     * membership object. The membership change is made only on the returned token; no ClassMember
     * is written here.
     */
    public ValviZoUserToken getGuestUserToken() throws DataAccessException {
        
        // This call opens and ends its own work unit, while the class lookup below uses a bean
        // created without one.
        ValviZoUserToken guestUserToken = getValviZoUserToken(Account.DEFAULT_SYSTEM_GUEST_USER_ACCOUNT_KEY);
        
        ValviZoClassDataBean classData = new ValviZoClassDataBean();
        
        ValviZoClass guestUsersClass = classData.getClassByKey(ValviZoClass.GUEST_USER_CLASS_KEY);
        
        guestUserToken.getMembership().addMembership(guestUsersClass);
        
        return guestUserToken;
        
    }

    /**
     * 
     * Queries the ValviZoUser Data
     * Gets the ValviZoMembership of the specified User (ValviZoUser)
     * Gets the PurseBalances for all Purses assoc. to classes of the specified User
     * Returns a ValviZoUserToken with all the basic info for an authenticated ValviZoUser (ValviZoUser does not have Classes or Purses in it)
     * 
     */
    public ValviZoUserToken getValviZoUserToken(String accountID) throws DataAccessException {

    	// The account ID is resolved to a user first, and the token is then rebuilt from the
    	// user's numeric key. That overload opens its own work unit, so the two lookups do not
    	// share one. An unknown ID gives null.
    	ValviZoUserDataBean valviZoUserDataBean = new ValviZoUserDataBean();
    	ValviZoUser user = valviZoUserDataBean.getUserByAccountID(accountID);
    	
    	ValviZoUserToken token = null;
    	
    	if (user != null) {
            token = getValviZoUserToken(user.getKey());
    	}
    	
        return token;
    }
    
    /**
     * 
     * Queries the ValviZoUser Data
     * Gets the ValviZoMembership of the specified User (ValviZoUser)
     * Gets the PurseBalances for all Purses assoc. to classes of the specified User
     * Returns a ValviZoUserToken with all the basic info for an authenticated ValviZoUser (ValviZoUser does not have Classes or Purses in it)
     * 
     */
    public ValviZoUserToken getValviZoUserToken(String accountID, SqlWorkUnit sqlWorkUnit) throws DataAccessException {

    	// Same as the overload above, but the ID lookup and the token build both run in the
    	// caller's work unit.
    	ValviZoUserDataBean valviZoUserDataBean = new ValviZoUserDataBean(sqlWorkUnit);
    	ValviZoUser user = valviZoUserDataBean.getUserByAccountID(accountID);
    	
    	ValviZoUserToken token = null;
    	
    	if (user != null) {
            token = getValviZoUserToken(user.getKey(), sqlWorkUnit);
    	}
    	
        return token;
    }
    
    /**
     * 
     * Queries the ValviZoUser Data
     * Gets the ValviZoMembership of the specified User (ValviZoUser)
     * Gets the PurseBalances for all Purses assoc. to classes of the specified User
     * Returns a ValviZoUserToken with all the basic info for an authenticated ValviZoUser (ValviZoUser does not have Classes or Purses in it)
     * 
     */
    public ValviZoUserToken getValviZoUserToken(int accountKey) throws DataAccessException {
        
        // The unit wraps a path that only calls data-bean getters, and no rollbackOnEnd is
        // requested. An exception propagates after end() runs in finally.
        SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
        
        try {
            sqlWorkUnit.begin();
            
            return getValviZoUserToken(accountKey, sqlWorkUnit);
            
        } finally {
            sqlWorkUnit.end();
        }        
    }
    
    /**
     * Same wrapper pattern as getValviZoUserToken(int), delegating to the QUOTA-only variant.
     */
    public ValviZoUserToken getValviZoUserTokenMac(int accountKey) throws DataAccessException {
        
        SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
        
        try {
            sqlWorkUnit.begin();
            
            return getValviZoUserTokenMac(accountKey, sqlWorkUnit);
            
        } finally {
            sqlWorkUnit.end();
        }        
    }
    
    /**
     * Queries the ValviZoUser Data
     * Gets the ValviZoMembership of the specified User (ValviZoUser)
     * Gets the PurseBalances for all Purses assoc. to classes of the specified User
     * Returns a ValviZoUserToken with all the basic info for an authenticated ValviZoUser (ValviZoUser does not have Classes or Purses in it)
     */
    public ValviZoUserToken getValviZoUserToken(int accountKey, SqlWorkUnit sqlWorkUnit) throws DataAccessException {
        
        ValviZoUserToken valviZoUserToken = null;
        
        ValviZoUserDataBean valviZoUserDataBean = new ValviZoUserDataBean(sqlWorkUnit);
        
        ValviZoUser user = valviZoUserDataBean.getUserByAccountKey(accountKey);
        
        // The token is built only when the user row exists. Membership and purse balances are
        // loaded in the same unit as the user.
        if (user != null) {
           ValviZoMembership membership = getValviZoMembership(accountKey, sqlWorkUnit);
           PurseBalanceDataBean purseBalanceData = new PurseBalanceDataBean(sqlWorkUnit);
           List<PurseBalance> allPurses = purseBalanceData.getPurseBalancesByUser(user);
           valviZoUserToken = new ValviZoUserToken();
           valviZoUserToken.setValviZoUser(user);
           valviZoUserToken.setMembership(membership);
           valviZoUserToken.getPurseBalances().setAllPurseBalances(allPurses);
        }
        
        return valviZoUserToken;
    }
    
    /**
     * Identical to getValviZoUserToken(int, SqlWorkUnit) except that only balances whose pay
     * method is QUOTA are kept. For example, balances with methods QUOTA, another method, QUOTA
     * give a list of two. The membership is not filtered.
     */
    public ValviZoUserToken getValviZoUserTokenMac(int accountKey, SqlWorkUnit sqlWorkUnit) throws DataAccessException {
        
        ValviZoUserToken valviZoUserToken = null;
        
        ValviZoUserDataBean valviZoUserDataBean = new ValviZoUserDataBean(sqlWorkUnit);
        
        ValviZoUser user = valviZoUserDataBean.getUserByAccountKey(accountKey);
        
        if (user != null) {
           ValviZoMembership membership = getValviZoMembership(accountKey, sqlWorkUnit);
           PurseBalanceDataBean purseBalanceData = new PurseBalanceDataBean(sqlWorkUnit);
           List<PurseBalance> allPurses = new ArrayList<PurseBalance>();
           for (PurseBalance purseBalance : purseBalanceData.getPurseBalancesByUser(user)) {
               if (purseBalance.getPayMethod().equals(PayMethodType.QUOTA)){
                   allPurses.add(purseBalance);
               }
           }
           valviZoUserToken = new ValviZoUserToken();
           valviZoUserToken.setValviZoUser(user);
           valviZoUserToken.setMembership(membership);
           valviZoUserToken.getPurseBalances().setAllPurseBalances(allPurses);
        }
        
        return valviZoUserToken;
    }
    
    /**
     * Queries the Class Membership for the specified accountKey
     * Queries the PermissionMap of each ADMIN class associated with the accountKey
     * Returns a ValviZoMembership with all classes and admin permissions of the account
     * 
     */
    public ValviZoMembership getValviZoMembership(int accountKey, SqlWorkUnit sqlWorkUnit) throws DataAccessException {
        
        // Runs one class query per membership row. Every class is added to the membership.
        // Permission maps are read and merged only for classes of type ADMIN, so a user in two
        // admin classes gets both maps added through addPermissions. An account with no members
        // gets an empty membership.
        ClassMemberDataBean classMemberData = new ClassMemberDataBean(sqlWorkUnit);
        
        ValviZoClassDataBean valvizoClassData = new ValviZoClassDataBean(sqlWorkUnit);
        
        ClassPolicyDataBean classPolicyData = new ClassPolicyDataBean(sqlWorkUnit);
        
        ValviZoMembership membership = new ValviZoMembership();  
        
        List<ClassMember> classMembership = classMemberData.getClassMembers(accountKey);
        
        for (ClassMember classMember : classMembership) {
            
            ValviZoClass valvizoClass = valvizoClassData.getClassByKey(classMember.getClassKey());
            
            if (valvizoClass.getClassType().equals(ClassType.ADMIN)) {
                
                ValviZoPermissionMap permissionMap = classPolicyData.getValviZoPermissionMapByClassKey(classMember.getClassKey());
                
                membership.addPermissions(permissionMap);
                
            }
            
            membership.addMembership(valvizoClass);

        }
        
        return membership;
    }
    
    /**
     * Returns the List of active Purses for the specified class
     * @param classKey
     * @throws DataAccessException
     */
    public List<Purse> getClassPurseList(int classKey) throws DataAccessException {
        
        // Keeps the data bean's order and drops purses whose active flag is false. The bean is
        // created without a work unit.
        List<Purse> purseList = new ArrayList<Purse>();
        
        PurseDataBean purseData = new PurseDataBean();

        List<Purse> dbPurseList = purseData.getPurseListForClass(classKey);
        
        for (Purse dbPurse : dbPurseList) {
            
            if (dbPurse.isActive()) {
                purseList.add(dbPurse);
            }
        }
        
        return purseList;
    }
    
    /**
     * Returns one Purse per allowed PayMethodType for the specified class: the stored Purse where one exists,
     * otherwise a new inactive Purse
     * @param classKey
     * @throws DataAccessException
     */
    public List<Purse> getClassPurseListWithInactives(int classKey) throws DataAccessException {
        
        // Output order follows the allowed pay methods from the license cache, not the stored
        // purses. Stored purses whose method is not allowed are left out. If two stored purses
        // share a method, the later one in the list wins. Example: allowed [A, B] with only A
        // stored gives [stored A, new inactive purse for B named by B's description].
        List<Purse> purseList = new ArrayList<Purse>();
        Map<PayMethodType, Purse> dbPurseMap = new HashMap<PayMethodType, Purse>();
        
        PurseDataBean purseData = new PurseDataBean();

        List<Purse> dbPurseList = purseData.getPurseListForClass(classKey);
        
        for (Purse dbPurse : dbPurseList) {
            dbPurseMap.put(dbPurse.getPayMethod(), dbPurse);
        }

        for (PayMethodType payMethod : CacheManager.getLicenseDataCache().getAllowedPayMethods()) {
            
            Purse purse; 
            
            if (dbPurseMap.containsKey(payMethod)) {
                
                purse = dbPurseMap.get(payMethod);
                
            } else {
                
                // The placeholder is built in memory only; this method does not persist it, so it
                // carries no stored key.
                purse = new Purse();
                purse.setClassKey(classKey);
                purse.setPayMethod(payMethod);
                purse.setActive(false);
                purse.setPurseName(payMethod.getMethodDesc());
            }

            purseList.add(purse);
        }       
        
        return purseList;
    }
    
    /**
     * Returns user and admin classes the token is not yet a member of; with a null token every
     * such class is returned. The key check is a linear list scan per class.
     */
    public List<ValviZoClass> getPotentialClassList(ValviZoUserToken valviZoUserToken) throws DataAccessException {
        List<ValviZoClass> classList = new ValviZoUserManager().getUserAndAdminClassList();
        List<Integer> userClassKeys = new ArrayList<Integer>();
        if (valviZoUserToken != null) {
            userClassKeys.addAll(valviZoUserToken.getMembership().getAllClassKeys());
        }
        List<ValviZoClass> potentialClassList = new ArrayList<ValviZoClass>();
        for (ValviZoClass gpClass: classList) {
            if (!userClassKeys.contains(gpClass.getKey())) {
                potentialClassList.add(gpClass);
            }
        }
        return potentialClassList;
    }
    
    /**
     * Same filtering as getPotentialClassList, but the candidates are only classes of type USERS.
     */
    public List<ValviZoClass> getPotentialUserClassList(ValviZoUserToken valviZoUserToken) throws DataAccessException {
        List<ValviZoClass> classList = new ValviZoUserManager().getUserClassList();
        List<Integer> userClassKeys = new ArrayList<Integer>();
        if (valviZoUserToken != null) {
            userClassKeys.addAll(valviZoUserToken.getMembership().getAllClassKeys());
        }
        List<ValviZoClass> potentialClassList = new ArrayList<ValviZoClass>();
        for (ValviZoClass gpClass: classList) {
            if (!userClassKeys.contains(gpClass.getKey())) {
                potentialClassList.add(gpClass);
            }
        }
        return potentialClassList;
    }
    
    /**
     * The map is sized to the list, and the HashMap does not keep the order that getOrderedPurses
     * returned.
     */
    public Map<Integer, Purse> getPurseKeyToPurseMapForAllPurses() throws DataAccessException {
        List<Purse> purseList = new PurseManager().getOrderedPurses();
        Map<Integer, Purse> purseKeyToPurseMap = new HashMap<Integer, Purse>(purseList.size());
        
        for (Purse purse: purseList) {
            purseKeyToPurseMap.put(purse.getKey(), purse);
        }
        
        return purseKeyToPurseMap;

    }
    
    /**
     * If two purses share a pay method, the later one in the list replaces the earlier. An empty
     * list gives an empty map, and a null list throws NullPointerException at the loop.
     */
    public Map<PayMethodType, Purse> getPayMethodToPurseMap(List<Purse> purseList) {
        
        Map<PayMethodType, Purse> payMethodToPurseMap = new HashMap<PayMethodType, Purse>();
        
        for (Purse purse : purseList) {
            payMethodToPurseMap.put(purse.getPayMethod(), purse);
        }
        
        return payMethodToPurseMap;
    }
    
    
    
    public ValviZoPermissionMap getClassPermissions(int classKey) throws DataAccessException {
        ClassPolicyDataBean classPolicyData = new ClassPolicyDataBean();
        return classPolicyData.getValviZoPermissionMapByClassKey(classKey);
    }
    
    /**
     * 
     * To delete a class:
     * - no user is assigned to the class,
     * - no reserved system classes with a class key < 20
     * - no ReleaseStation references a purse of that class,
     * - no transactions can be associated to any purse for that class,
     * - if any transactions are associated to a purse of that class, the class can not be deleted,
     * - purses, acl, and class policies are deleted for that class
     * 
     * @param classKey
     * @throws DataAccessException
     */
    public DeleteResult deleteClass(int classKey) throws DataAccessException {

        // The work unit and all beans are created before begin. The checks run in this order:
        // class exists, key not reserved, no members, no pay station referencing its purses, no
        // transactions on its purses. Each refusal returns before anything is written, so those
        // paths end the unit without calling rollbackOnEnd.
        SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();

        ClassPolicyDataBean classPolicyData = new ClassPolicyDataBean(sqlWorkUnit);
        ValviZoClassDataBean classData = new ValviZoClassDataBean(sqlWorkUnit);
        ClassMemberDataBean classMemberData = new ClassMemberDataBean(sqlWorkUnit);
        AccountDataBean accountData = new AccountDataBean(sqlWorkUnit);
        PurseDataBean purseData = new PurseDataBean(sqlWorkUnit);
        AccountBalanceDataBean accountBalanceData = new AccountBalanceDataBean(sqlWorkUnit);
        TransactionDataBean transData = new TransactionDataBean(sqlWorkUnit);
        NetLinkDataBean netLinkData = new NetLinkDataBean(sqlWorkUnit);
        PayStationDataBean payStationData = new PayStationDataBean(sqlWorkUnit);
        PayPointPurseDataBean payPointPurseData = new PayPointPurseDataBean(sqlWorkUnit);
        ACLPermissionDataBean aclPermissionData = new ACLPermissionDataBean(sqlWorkUnit);

        ValviZoClass valviZoClass = null;

        try {
            sqlWorkUnit.begin();

            valviZoClass = classData.getClassByKey(classKey);

            if (valviZoClass == null) {
                return DeleteResult.getNotDeletedResult("Cannot delete non-existant class with key "+classKey);
            }

            // The reserved-key check comes after the existence check, so an unknown reserved key
            // is reported as non-existent.
            if (classKey < ValviZoClass.START_OF_NON_RESERVED_CLASSES_KEY) {
                return DeleteResult.getNotDeletedResult("Cannot delete system reserved class "+valviZoClass.getClassName());
            }
            
            // With 7 members and 5 IDs fetched the message reads "...because 7 accounts still
            // reference it. [Accounts: a, b, c, d, e,...2 more]". With 1 member it reads "1
            // account still references it. [Account: a]".
            int accounts = classMemberData.getClassMemberCount(classKey);

            if (accounts > 0) {

                StringBuilder msg = new StringBuilder();

                msg.append("Cannot delete class ").append(valviZoClass.getClassName()).append(" because ");
                msg.append(accounts).append(" account").append(accounts == 1 ? "" : "s");
                msg.append(" still reference").append(accounts == 1 ? "s" : "").append(" it. ");

                List<Account> accountList = accountData.getAccountsByClassMember(classKey, MAX_FAILED_DELETE_RELATIONS_TO_SHOW);

                Iterator<Account> accountIterator = accountList.iterator();
                
                msg.append("[Account").append(accounts == 1 ? "" : "s").append(": ");

                while (accountIterator.hasNext()) {

                    Account account = accountIterator.next();

                    msg.append(account.getAccountID());

                    if (accountIterator.hasNext()) {
                        msg.append(", ");
                    }
                }

                // This runs only when the count exceeds the fetched IDs. ",..." is appended
                // directly after the last ID, without the separator used between IDs.
                if (accounts > accountList.size()) {
                    msg.append(",...").append(accounts - accountList.size()).append(" more");
                }

                msg.append(']');

                return DeleteResult.getNotDeletedResult(msg.toString());
            }
            
            // Unlike the account list, every referencing pay station is listed with no cap, each
            // identified by its account ID. The text calls them ReleaseStations, while the bracket
            // label says PayStation.
            List<PayStation> payStationList = payStationData.getPayStationsWithPurseFromClass(classKey);
            
            if (payStationList.size() > 0) {
                
                StringBuilder msg = new StringBuilder();
                
                msg.append("Cannot delete class ").append(valviZoClass.getClassName()).append(" because ");
                msg.append(payStationList.size()).append(" ReleaseStation").append(payStationList.size() == 1 ? "" : "s");
                msg.append(" still reference").append(payStationList.size() == 1 ? "s" : "").append(" it. ");
                
                Iterator<PayStation> payStationIterator = payStationList.iterator();
                
                msg.append("[PayStation").append(payStationList.size() == 1 ? "" : "s").append(": ");

                while (payStationIterator.hasNext()) {
                    
                    PayStation payStation = payStationIterator.next();

                    msg.append(payStation.getAccountID());

                    if (payStationIterator.hasNext()) {
                        msg.append(", ");
                    }
                }
                
                msg.append(']');

                return DeleteResult.getNotDeletedResult(msg.toString());
                
            }

            List<Integer> purseKeyList = purseData.getPurseKeyListForClass(classKey);
            
            // The keys are wrapped once here so that the three bulk deletes below can take the
            // same key list.
            ListStringData purseKeysData = new ListStringData();
            purseKeysData.addList(purseKeyList);
            
            boolean canDeletePurses = true;
            
            // Runs one count query per purse. The flag is checked at the top of each iteration, so
            // the loop exits on the pass after the first purse with transactions. With no purses
            // the flag stays true, and the bulk deletes still run with an empty key list.
            for (int purseKey : purseKeyList) {
                
                if (!canDeletePurses) {
                    break;
                }
                
                if (transData.getTransactionCountByPurseKey(purseKey) != 0) {
                    canDeletePurses = false;
                }
                
            }
            
            if (!canDeletePurses) {
                
                return DeleteResult.getNotDeletedResult("Cannot delete Class "+valviZoClass.getClassName()+" because it has transactions on related purses.");
                
            } else {
                
                // Rows keyed by purse (pay point links and account balances) are removed before
                // the purse rows they refer to.
                payPointPurseData.deletePayPointPurses(purseKeysData);
                accountBalanceData.deleteAccountBalances(purseKeysData);
                purseData.deletePurses(purseKeysData);
            }

            // Policies and ACL entries are removed, but the class itself is only flagged deleted
            // and persisted. The persisted copy replaces the local one for the success result.
            classPolicyData.deleteClassPolicies(classKey);
            aclPermissionData.deleteACLPermissions(classKey);
            valviZoClass.setDeleted(true);
            valviZoClass = classData.persist(valviZoClass);

        } catch (DataAccessException ex) {

            // Only DataAccessException requests rollback here; any other exception passes straight
            // to finally.
            sqlWorkUnit.rollbackOnEnd();
            
            throw ex;

        } finally {

            sqlWorkUnit.end();
        }
        
        // The success result is built after end() has run, from the class returned by persist.
        return DeleteResult.getYesDeletedResult(valviZoClass.getClassName()+" has been deleted successfully", valviZoClass);
        
    }
    
    /**
     * 
     * Returns all classes that have classType USERS
     * @throws DataAccessException
     *             if jdbc exception
     * @return List<ValviZoClass> of all user classes
     * 
     */
    public List<ValviZoClass> getUserClassList() throws DataAccessException {
        
        // Uses a bean without a work unit, like getAdminClassList.
        return new ValviZoClassDataBean().getAllClassesByType(ClassType.USERS);
    }
    
    /**
     * 
     * Returns all classes that have classType ADMIN
     * @throws DataAccessException
     *             if jdbc exception
     * @return List<ValviZoClass> of all admin classes
     * 
     */
    public List<ValviZoClass> getAdminClassList() throws DataAccessException {
        
        return new ValviZoClassDataBean().getAllClassesByType(ClassType.ADMIN);
    }
    
    /**
     * Returns all classes having specified ClassType with key mapped to class
     * 
     */
    public Map<Integer, ValviZoClass> getClassKeyToClassMap(ClassType classType) {
        
        // A DataAccessException is logged and swallowed, so a failed query returns an empty map
        // that callers cannot tell apart from a type with no classes.
        List<ValviZoClass> classList = new ArrayList<ValviZoClass>();
        
        try {
            classList.addAll(new ValviZoClassDataBean().getAllClassesByType(classType));
        } catch (DataAccessException ex) {
            log.warn("Error retrieving classes by type", ex);
        }
        
        Map<Integer, ValviZoClass> classKeyToClassMap = new HashMap<Integer, ValviZoClass>();
        
        for (ValviZoClass valviZoClass : classList) {
            classKeyToClassMap.put(valviZoClass.getKey(), valviZoClass);
        }
        
        return classKeyToClassMap;
    }
    
    /**
     * Returns a list of User and Admin classes
     */
    public List<ValviZoClass> getUserAndAdminClassList() throws DataAccessException {
        // Both types are fetched with one bean call instead of merging the two single-type lists.
        return new ValviZoClassDataBean().getAllClassesByTypes(new ClassType[]{ ClassType.USERS, ClassType.ADMIN });
    }
    
    /**
     * Deletes ClassMember asociation for accountKey and classKey
     * 
     * To delete a class Membership:
     * - there cannot be any account balance with non-zero amounts
     * - otherwise the class membership is deleted only
     * 
     * @param accountKey
     * @param classKey
     * @throws DataAccessException
     */
    public DeleteResult deleteClassMember(int accountKey, int classKey) throws DataAccessException {

        // Wraps the three-argument overload in its own unit. A thrown DataAccessException requests
        // rollback and is rethrown.
        SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();

        DeleteResult deleteResult = null;

        try {
            sqlWorkUnit.begin();

            deleteResult = deleteClassMember(accountKey, classKey, sqlWorkUnit);

            // A refused delete is rolled back as well. When called from deleteValviZoUser, earlier
            // memberships deleted in the same work unit are undone too.
            if (!deleteResult.isDeleted()) {

                sqlWorkUnit.rollbackOnEnd();
            }
            
        } catch (DataAccessException ex) {

            sqlWorkUnit.rollbackOnEnd();
            
            throw ex;

        } finally {

            sqlWorkUnit.end();
        }
        
        return deleteResult;
        
    }
    
    /**
     * Requires a caller-supplied unit and never calls rollbackOnEnd itself. It refuses, returning
     * a not-deleted result before any write, when the membership or user is missing or a balance
     * is non-zero. The membership row is flagged deleted, not removed.
     */
    public DeleteResult deleteClassMember(int accountKey, int classKey, SqlWorkUnit sqlWorkUnit) throws DataAccessException {

        if (sqlWorkUnit == null) {
            throw new DataAccessException("Cannot delete Class Member when no transaction work unit specified.");
        }

        ClassMemberDataBean classMemberData = new ClassMemberDataBean(sqlWorkUnit);

        ClassMember classMember = classMemberData.getClassMember(accountKey, classKey);

        if (classMember == null) {

            return DeleteResult.getNotDeletedResult("Cannot delete non-existant Class Membership with account key " + accountKey + " and class key " + classKey);
        }

        ValviZoUserDataBean valvizoUserData = new ValviZoUserDataBean(sqlWorkUnit);

        ValviZoUser valviZoUser = valvizoUserData.getUserByAccountKey(accountKey);

        if (valviZoUser == null) {

            return DeleteResult.getNotDeletedResult("Cannot delete Class Member of non-existant account with key " + accountKey);
        }

        PurseBalanceDataBean purseBalanceData = new PurseBalanceDataBean(sqlWorkUnit);

        // The zero-balance check is limited to the given class, so non-zero balances in the
        // account's other classes do not block this membership.
        boolean isEachUserPurseBalanceZero = purseBalanceData.isEachUserPurseBalanceZero(valviZoUser, classKey);

        if (!isEachUserPurseBalanceZero) {

            return DeleteResult.getNotDeletedResult("Cannot delete Class Member when account purses have one or more non-zero balance(s)  for account " + valviZoUser.getAccountID() + " with class key " + classKey);

        }

        classMember.setDeleted(true);

        classMember = classMemberData.persist(classMember);
        
        return DeleteResult.getYesDeletedResult("Class Member has been deleted successfully", classMember);
    }
    
    /**
     * 
     * To delete a user:
     * - there cannot be any account balance with non-zero amounts
     * - all class associated with user must be removed
     * - otherwise class membership is deleted
     * - the user is deleted only (not purged)
     * 
     * @param accountKey
     * @throws DataAccessException
     */
    public DeleteResult deleteValviZoUser(int accountKey) throws DataAccessException {

        // A refusal requests rollback so that memberships already flagged deleted by the loop in
        // the overload are undone. Example: classes 30 and 31, with 30 flagged and 31 refused for
        // a balance, leaves 30 unchanged after end().
        SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();

        DeleteResult deleteResult = null;

        try {
            sqlWorkUnit.begin();

            deleteResult = deleteValviZoUser(accountKey, sqlWorkUnit);

            if (!deleteResult.isDeleted()) {
                
                sqlWorkUnit.rollbackOnEnd();
            }

        } catch (DataAccessException ex) {

            sqlWorkUnit.rollbackOnEnd();

            throw ex;

        } finally {

            sqlWorkUnit.end();
        }

        return deleteResult;

    }
    
    /**
     * 
     * To delete a user:
     * - there cannot be any account balance with non-zero amounts
     * - all class associated with user must be removed
     * - otherwise class membership is deleted
     * - the user is deleted only (not purged)
     * 
     * @param accountKey
     * @throws DataAccessException
     */
    public DeleteResult deleteValviZoUser(int accountKey, SqlWorkUnit sqlWorkUnit) throws DataAccessException {

        // Memberships are deleted one at a time through the zero-balance check. The first refusal
        // is returned at once, and earlier flags stay pending in the shared unit, so the caller
        // decides whether to roll back. Only after every membership is removed are the account's
        // other records processed.
        ClassMemberDataBean classMemberData = new ClassMemberDataBean(sqlWorkUnit);

        List<ClassMember> classMemberList = classMemberData.getClassMembers(accountKey);

        for (ClassMember classMember : classMemberList) {

            DeleteResult deleteResult = deleteClassMember(accountKey, classMember.getClassKey(), sqlWorkUnit);

            if (!deleteResult.isDeleted()) {

                return deleteResult;
            }

        }

        // Jobs, print jobs, transactions, card transactions, cashier journal entries and balances
        // are marked with setAsDeletedAccount, while session history, sessions and login history
        // are purged by their own methods.
        DequeuedJobDataBean dequedJobData = new DequeuedJobDataBean(sqlWorkUnit);
        dequedJobData.setAsDeletedAccount(accountKey);

        PrintJobDataBean printJobData = new PrintJobDataBean(sqlWorkUnit);
        printJobData.setAsDeletedAccount(accountKey);
        
        TransactionDataBean tranData = new TransactionDataBean(sqlWorkUnit);
        // Transactions are moved to history before the account's transaction rows are marked as
        // belonging to a deleted account; the order of these two calls is kept as is.
        tranData.moveTransactionsToTranHistory(accountKey);
        tranData.setAsDeletedAccount(accountKey);

        CreditCardTranDataBean creditCardData = new CreditCardTranDataBean(sqlWorkUnit);
        creditCardData.setAsDeletedAccount(accountKey);
        
        CashierJournalDataBean cashierData = new CashierJournalDataBean(sqlWorkUnit);
        cashierData.setAsDeletedAccount(accountKey);
        
        AccountBalanceDataBean accountBalanceData = new AccountBalanceDataBean(sqlWorkUnit);
        accountBalanceData.setAsDeletedAccount(accountKey);

        UserSessionHistoryDataBean userSessionHistoryData = new UserSessionHistoryDataBean(sqlWorkUnit);
        userSessionHistoryData.purgeUserSessionHistory(accountKey);
        
        UserSessionDataBean userSessionData = new UserSessionDataBean(sqlWorkUnit);
        userSessionData.purgeUserSessions(accountKey);

        LoginHistoryDataBean loginHistoryData = new LoginHistoryDataBean(sqlWorkUnit);
        loginHistoryData.purgeLoginHistory(accountKey);

        ValviZoUserDataBean valvizoUserData = new ValviZoUserDataBean(sqlWorkUnit);
        // The user is read last, after all dependent records are handled, and is flagged deleted
        // and persisted rather than removed.
        ValviZoUser valviZoUser = valvizoUserData.getUserByAccountKey(accountKey);
        
        valviZoUser.setDeleted(true);

        valviZoUser = valvizoUserData.persist(valviZoUser);
        
        return DeleteResult.getYesDeletedResult("Account has been deleted successfully", valviZoUser);

    }
    
    /**
     * A void wrapper with no refusal path; only a DataAccessException triggers rollbackOnEnd
     * before it is rethrown.
     */
    public void purgeValviZoUser(int accountKey) throws DataAccessException {

        SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
        
        try {
            
            sqlWorkUnit.begin();
            
            purgeValviZoUser(accountKey, sqlWorkUnit);
            
        } catch (DataAccessException ex) {

            sqlWorkUnit.rollbackOnEnd();
            
            throw ex;

        } finally {

            sqlWorkUnit.end();
        }
    }
             
    /**
     * This is the same as deleteValviZoUser, except that memberships are flagged deleted without
     * the zero-balance check, so this cannot be refused.
     */
    public void purgeValviZoUser(int accountKey, SqlWorkUnit sqlWorkUnit) throws DataAccessException {

        ClassMemberDataBean classMemberData = new ClassMemberDataBean(sqlWorkUnit);

        List<ClassMember> classMemberList = classMemberData.getClassMembers(accountKey);
        
        // Each membership row is flagged and persisted on its own, and the persisted copy is not
        // kept. The steps after this loop match deleteValviZoUser(int, SqlWorkUnit).
        for (ClassMember classMember : classMemberList) {
            classMember.setDeleted(true);
            classMemberData.persist(classMember);
        }
        
        DequeuedJobDataBean dequedJobData = new DequeuedJobDataBean(sqlWorkUnit);
        dequedJobData.setAsDeletedAccount(accountKey);

        PrintJobDataBean printJobData = new PrintJobDataBean(sqlWorkUnit);
        printJobData.setAsDeletedAccount(accountKey);
        
        TransactionDataBean tranData = new TransactionDataBean(sqlWorkUnit);
        tranData.moveTransactionsToTranHistory(accountKey);
        tranData.setAsDeletedAccount(accountKey);
        
        CreditCardTranDataBean creditCardData = new CreditCardTranDataBean(sqlWorkUnit);
        creditCardData.setAsDeletedAccount(accountKey);
        
        CashierJournalDataBean cashierData = new CashierJournalDataBean(sqlWorkUnit);
        cashierData.setAsDeletedAccount(accountKey);
        
        AccountBalanceDataBean accountBalanceData = new AccountBalanceDataBean(sqlWorkUnit);
        accountBalanceData.setAsDeletedAccount(accountKey);

        UserSessionHistoryDataBean userSessionHistoryData = new UserSessionHistoryDataBean(sqlWorkUnit);
        userSessionHistoryData.purgeUserSessionHistory(accountKey);
        
        UserSessionDataBean userSessionData = new UserSessionDataBean(sqlWorkUnit);
        userSessionData.purgeUserSessions(accountKey);

        LoginHistoryDataBean loginHistoryData = new LoginHistoryDataBean(sqlWorkUnit);
        loginHistoryData.purgeLoginHistory(accountKey);

        ValviZoUserDataBean valvizoUserData = new ValviZoUserDataBean(sqlWorkUnit);
        ValviZoUser valviZoUser = valvizoUserData.getUserByAccountKey(accountKey);
        valviZoUser.setDeleted(true);
        valvizoUserData.persist(valviZoUser);

    }
    
    /**
     * Updates class memberships of the given accounts as internally managed
     * 
     * @param classKey
     * @throws DataAccessException 
     */
    public List<ClassMember> updateInternalClassMembers(ListStringData accountKeys, int classKey, String updatedByUserID) throws DataAccessException {
        
        // Every account key is handled in one unit, so a failure on any key rolls back the
        // memberships of all the keys.
        SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
        
        List<ClassMember> classMembers = null;
        
        try {
            sqlWorkUnit.begin();
            
            classMembers = updateClassMembers(accountKeys, classKey, updatedByUserID, false, sqlWorkUnit);
            
        } catch (DataAccessException ex) {
            
            sqlWorkUnit.rollbackOnEnd();
            
            throw ex;
            
        } finally {
            
            sqlWorkUnit.end();
        }
        
        return classMembers;
    }
    
    /**
     * The keys are converted to an int array and handled in order, each with quotas enabled for
     * new memberships. A key listed twice is processed twice. The returned list follows the key
     * order.
     */
    public List<ClassMember> updateClassMembers(ListStringData accountKeys, int classKey, String updatedByUserID, boolean external, SqlWorkUnit sqlWorkUnit) throws DataAccessException {
        
        List<ClassMember> classMembers = new ArrayList<ClassMember>();
        
        int[] keys = accountKeys.getIntArray();
        
        for (int key : keys) {
            
            ClassMember classMember = updateClassMember(key, classKey, updatedByUserID, external, sqlWorkUnit, true);

            classMembers.add(classMember);
        }
        
        return classMembers;
    }
    
    /**
     * Updates class membership as internally managed
     * 
     * @param classKey
     * @throws DataAccessException 
     */
    public ClassMember updateInternalClassMember(int accountKey, int classKey, String updatedByUserID) throws DataAccessException {
        
        // Single-account form of updateInternalClassMembers: internal membership, scheduled quotas
        // applied if new, and rollback on DataAccessException.
        SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
        
        ClassMember classMember = null;
        
        try {
            sqlWorkUnit.begin();
            
            classMember = updateClassMember(accountKey, 
                                            classKey, 
                                            updatedByUserID, 
                                            false, 
                                            sqlWorkUnit,
                                            true);
            
        } catch (DataAccessException ex) {
            
            sqlWorkUnit.rollbackOnEnd();
            
            throw ex;
            
        } finally {
            
            sqlWorkUnit.end();
        }
        
        return classMember;
    }
    
    /**
     * Creates or updates a class membership, marking it as externally or internally managed
     * 
     * Operations:
     *  Creates or updates the ClassMember with given classKey and accountKey, sets isExternal flag.
     *  Creates missing AccountBalances for given accountKey and all Purses belonging to given classKey.
     *          Ensures that the AccountBalances are not disabled.
     *  If the class membership is new and runScheduledQuota is set, then the 
     *          ScheduledQuotaManager applies the scheduled quotas of the class to the account.
     * 
     * @param accountKey
     * @param classKey
     * @param updatedByUserID
     * @throws DataAccessException 
     */
    public ClassMember updateClassMember(int accountKey, int classKey, String updatedByUserID, boolean external, SqlWorkUnit sqlWorkUnit, boolean runScheduledQuota) throws DataAccessException {
        
        if (sqlWorkUnit == null) {
            throw new DataAccessException("Cannot update Class Member when no transaction work unit specified.");
        }
        
        ClassMemberDataBean classMemberData = new ClassMemberDataBean(sqlWorkUnit);
        
        // A missing membership is replaced by a new ClassMember. Its transient state is captured
        // before persist, because that flag decides quota application after the row has been
        // written.
        ClassMember classMember = classMemberData.getClassMember(accountKey, classKey);
        
        classMember = (classMember == null) ? new ClassMember() : classMember;
        
        boolean isNewMembership = classMember.isTransient();
        
        classMember.setAccountKey(accountKey);
        
        classMember.setClassKey(classKey);
        
        classMember.setIsExternal(external);
        
        // The update date and user are overwritten on every call, for new and existing memberships
        // alike.
        classMember.setUpdateDate(new Timestamp(System.currentTimeMillis()));
        
        classMember.setUpdateByUserID(updatedByUserID);
        
        classMember = classMemberData.persist(classMember);

        // Runs on every call, not only for new memberships, so re-saving a membership re-enables
        // balances that setExternalPurseBalancesDisabled had disabled.
        setPurseBalancesEnabled(accountKey, classKey, sqlWorkUnit);
        
        if (isNewMembership && runScheduledQuota) {
            
            try {
                
                new ScheduledQuotaManager().applyScheduledQuotasByClassAndAccount(accountKey, classKey, updatedByUserID, sqlWorkUnit);
                
            } catch (AppException ex) {
                
                // The AppException is wrapped so that the wrappers' DataAccessException handlers
                // request rollback of the whole unit.
                throw new DataAccessException("Error applying Scheduled Quotas to new Class Membership: " + ex.getMessage(), ex);
                
            }
            
        }
        
        return classMember;
    }
    
    /**
     * Enables all AccountBalances for given accountKey and all Purses belonging to given classKey 
     * 
     * @param accountKey
     * @param classKey
     * @param sqlWorkUnit
     * @throws DataAccessException 
     */
    public void setPurseBalancesEnabled(int accountKey, int classKey, SqlWorkUnit sqlWorkUnit) throws DataAccessException {
        
        if (sqlWorkUnit == null) {
            throw new DataAccessException("Cannot enable Purse Balance(s) when no transaction work unit specified.");
        }
        
        PurseDataBean purseData = new PurseDataBean(sqlWorkUnit);
        
        // Returns early for a class with no purses, so no balance rows are locked or written.
        List<Purse> purseList = purseData.getPurseListForClass(classKey);
        
        if (purseList.size() == 0) return;  // no Purses in given classKey
        
        AccountBalanceDataBean accountBalanceData = new AccountBalanceDataBean(sqlWorkUnit);
        
        // Each balance is read with a lock, or created as a ContraAsset balance when missing, then
        // enabled and persisted. Example: purses 5 and 6, with a balance only for 5, re-enables
        // balance 5 and creates an enabled balance for 6.
        for (Purse purse : purseList) {
            
            AccountBalance accountBalance = accountBalanceData.getAccountBalanceWithLock(accountKey, purse.getKey());
            
            if (accountBalance == null) {
                
                accountBalance = new AccountBalance();
                accountBalance.setAccountKey(accountKey);
                accountBalance.setAccountType(AccountType.ContraAsset);
                accountBalance.setPurseKey(purse.getKey());
                
            }
            
            accountBalance.setDisabled(false);
            
            accountBalanceData.persist(accountBalance);
            
        }
        
    }
    
    /**
     * Disables the AccountBalances of given account for all Purses belonging to externally managed classes 
     * and deletes the account's externally managed admin class memberships that are not in externalMemberships
     * 
     * @param userAccountKey
     * @param externalMemberships
     * @param sqlWorkUnit
     * @throws DataAccessException 
     */
    public void setExternalPurseBalancesDisabled(int userAccountKey, List<Integer> externalMemberships, SqlWorkUnit sqlWorkUnit) throws DataAccessException {
        
        if (sqlWorkUnit == null) {
            throw new DataAccessException("Cannot disable Purse Balance(s) when no transaction work unit specified.");
        }
        
        ClassMemberDataBean classMemberData = new ClassMemberDataBean(sqlWorkUnit);
        
        List<Integer> externalClassKeyList = classMemberData.getExternalClassKeys(userAccountKey);
        
        // With no external memberships the method returns before the admin-class cleanup as well.
        if (externalClassKeyList.size() == 0) return;  // no external class memberships
        
        ValviZoClassDataBean gpclassData = new ValviZoClassDataBean(sqlWorkUnit);
        
        List<Integer> externalAdminClasses = gpclassData.getExternalAdminClassesForAccount(userAccountKey);
        
        // A null or empty externalMemberships removes every external admin membership of the
        // account. Otherwise only classes not in the list are removed, e.g. admin classes [40, 41]
        // with [41] given removes 40. The bean call takes the class key first.
        for(Integer classKey : externalAdminClasses) {
            if ((externalMemberships != null) && (externalMemberships.size() != 0)) {
                if (!externalMemberships.contains(classKey)) {
                    classMemberData.deleteClassMember(classKey, userAccountKey);
                }
            }
            else {
                classMemberData.deleteClassMember(classKey, userAccountKey);
            }
        }
        
        ListStringData classKeyListStringData = new ListStringData();
        
        classKeyListStringData.addList(externalClassKeyList);
        
        PurseDataBean purseData = new PurseDataBean(sqlWorkUnit);
        
        // The purse keys come from the external class list read before the deletions above, so
        // purses of admin classes just removed are still disabled.
        List<Integer> externalPurseKeyList = purseData.getPurseKeyListForClasses(classKeyListStringData);
        
        if (externalPurseKeyList.size() == 0) return; // no purses in externally-managed classes
        
        AccountBalanceDataBean accountBalanceData = new AccountBalanceDataBean(sqlWorkUnit);
        
        // Balances are only flagged disabled and not deleted; updateClassMember or
        // setPurseBalancesEnabled enable them again.
        for (Integer purseKey : externalPurseKeyList) {
            accountBalanceData.updateDisabledStatus(userAccountKey, purseKey, true);
        }
    }
    
    /**
     * 
     * Persists the ValviZoUser of the token, adding the self-serve class of the given PayPoint (if any) to its membership,
     * creates a ClassMember for each class of the membership and applies scheduled quotas to new memberships.
     * On any error the work is rolled back and the error is thrown as a DataAccessException.
     * 
     */
    public ValviZoUserToken createSelfServeValviZoUser(ValviZoUserToken userToken, int payPointKey) throws DataAccessException {
    	
    	// A null token skips all work and is returned as null.
    	if (userToken != null) {
            
            SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
            
            try {
                
                sqlWorkUnit.begin();

                ValviZoUserDataBean valvizoUserData = new ValviZoUserDataBean(sqlWorkUnit);
                
                ClassMemberDataBean classMemberData = new ClassMemberDataBean(sqlWorkUnit);

                // A pay point key of -1 skips the pay point lookup. Otherwise the pay point's
                // self-serve class, when set, joins the token's membership before the user is
                // persisted.
                if (payPointKey != -1) {
                    PayPointDataBean payPointDataBean = new PayPointDataBean(sqlWorkUnit);
                    ValviZoClassDataBean classDataBean = new ValviZoClassDataBean(sqlWorkUnit);
                    PayPoint payPoint = payPointDataBean.getPayPointByKey(payPointKey);
                    if (payPoint.getSelfServeUserClassKey() != null) {
                        ValviZoClass selfServeClass = classDataBean.getClassByKey(payPoint.getSelfServeUserClassKey());
                        userToken.getMembership().addMembership(selfServeClass);
                    }
                }
        
                // The persisted user replaces the token's user, so its key can be used as the
                // account key of each membership below.
                ValviZoUser valviZoUser = valvizoUserData.persist(userToken.getValviZoUser());

                userToken.setValviZoUser(valviZoUser);

                List<Integer> classKeys = userToken.getMembership().getAllClassKeys();

                if ((classKeys != null) && (classKeys.size() != 0)) {

                    for (int classKey : classKeys) {

                        ClassMember classMember = new ClassMember();

                        classMember.setClassKey(classKey);

                        classMember.setAccountKey(valviZoUser.getKey());

                        classMember.setUpdateByUserID(valviZoUser.getUpdateByUserID());
                        
                        // Existence is checked before persist, since afterwards the membership
                        // would always exist. Quotas are applied only when the row is new.
                        boolean isNewMembership = !classMemberData.hasClassMember(valviZoUser.getKey(), classKey);

                        classMemberData.persist(classMember);
                        
                        if (isNewMembership) {
                            
                            try {

                                new ScheduledQuotaManager().applyScheduledQuotasByClassAndAccount(classMember.getAccountKey(), classMember.getClassKey(), classMember.getUpdateByUserID(), sqlWorkUnit);

                            } catch (AppException ex) {

                                throw new DataAccessException("Error applying Scheduled Quotas to new Class Membership: " + ex.getMessage(), ex);
                            }

                        }
                        
                    }
                }

            } catch (Exception ex) {
                
                sqlWorkUnit.rollbackOnEnd();
                
                if (ex instanceof DataAccessException) {
                    throw (DataAccessException) ex;
                }
                
                throw new DataAccessException("Error creating self-serve user: " + ex.getMessage(), ex);
                
            } finally {
                
                sqlWorkUnit.end();
                
            }
            
    	}
        
        // Returns the same token object the caller passed in, now holding the persisted user and
        // any added self-serve class.
        return userToken;
    }
    
}
