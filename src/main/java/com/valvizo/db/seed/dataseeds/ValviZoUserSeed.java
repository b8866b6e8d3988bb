package com.valvizo.db.seed.dataseeds;

import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.Account;
import com.valvizo.value.ValviZoUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Seeds the reserved accounts with their fixed keys (see the key constants of Account): the
 * system account, the admin and super admin, the deleted-user and deleted-device accounts that
 * take over the records of deleted users and devices, the guest user and the cash over account.
 * Only missing accounts are inserted. The admin signs in with the password "admin" until it is
 * changed; the other accounts have no password that can match.
 */
public class ValviZoUserSeed implements IDataSeed {
    private static final Logger log = LoggerFactory.getLogger(ValviZoUserSeed.class);

    /**
     * The one name fills both first and last name. The password is stored as passed, so callers
     * give either an encoded value or an empty string.
     */
    private static ValviZoUser createUser(int key, String accountID, String name, boolean active, String password) {
        ValviZoUser user = new ValviZoUser();

        user.setKey(key);
        user.setAccountID(accountID);
        user.setFirstName(name);
        user.setLastName(name);
        user.setActive(active);
        user.setPassword(password);
        user.setUpdateByUserID(UPDATEBY_SEEDER);

        return user;
    }

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        ValviZoUserDataBean userData = new ValviZoUserDataBean(sqlWorkUnit);

        // Array order is insert order. Each entry is matched by key only, so an existing row with
        // the same key but a different account ID is kept unchanged.
        ValviZoUser[] users = {
            createUser(Account.DEFAULT_SYSTEM_ACCOUNT_KEY, Account.SYSTEM_ACCOUNT_ID, "System", true, ""),
            createUser(Account.DEFAULT_ADMIN_ACCOUNT_KEY, "admin", "Administrator", true, MD5Base64.encode("admin")),
            createUser(Account.DEFAULT_DELETED_USER_ACCOUNT_KEY, "DELETEDUSER", "Deleted User", false, ""),
            createUser(Account.DEFAULT_SUPER_ADMIN_ACCOUNT_KEY, "superadmin", "Super Administrator", false, ""),
            createUser(Account.DEFAULT_SYSTEM_GUEST_USER_ACCOUNT_KEY, Account.GUEST_ACCOUNT_ID, "Guest", true, ""),
            createUser(Account.DEFAULT_CASH_OVER_ACCOUNT_KEY, "CASHOVER", "Cash Over", false, ""),
            createUser(Account.DEFAULT_DELETED_DEVICE_ACCOUNT_KEY, "DELETEDDEVICE", "Deleted Device", false, "")
        };

        // Each account is checked and seeded on its own, so one failure does not block the others.
        for (ValviZoUser user : users) {
            try {
                // A null result means no user with this key; any existing user, active or not, is
                // left untouched.
                if (userData.getUserByAccountKey(user.getKey()) == null) {
                    log.info("Account " + user.getAccountID() + " not found.  Seeding data...");
                    userData.persist(user);
                    log.info("... Account " + user.getAccountID() + " seeded.");
                }
            }
            catch (Exception ex) {
                // Any exception, not only data access errors, is caught per account.
                log.error("Unable to seed account " + user.getAccountID() + '.', ex);
            }
        }
    }
}
