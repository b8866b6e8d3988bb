/*
 * Caches the members of the Windows groups named in the print server's QRules, so membership
 * checks do not query Windows each time. reloadWindowsGroupData clears the map and, for each rule
 * with group names and no LDAP key, splits the names, normalizes them to trimmed upper case and
 * lists each distinct group's users through Win32Custom. isUserInGroupList then matches a user
 * name, normalized the same way, against the cached lists. Both methods lock the instance, so a
 * check waits until a reload has finished and never sees a half-built map.
 */
package com.valvizo.service;

import com.valvizo.printer.win32.Win32Custom;
import com.valvizo.types.RegExPattern;
import com.valvizo.value.QRule;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsUserGroupCache {
    private final static Logger log = LoggerFactory.getLogger(WindowsUserGroupCache.class);

    /**
     * Keys are trimmed upper-case group names with a server or domain prefix; values are
     * upper-case user names.
     */
    private final Map<String, List<String>> winGroupNameToWinUserListMap;

    public WindowsUserGroupCache() {
        // holds user list per group -  {group1, {user1, user2, user3, ...}, group2, {user1, user2, ...} }
        this.winGroupNameToWinUserListMap = new HashMap<String, List<String>>();
    }

    /**
     * Reset and reload map.
     *
     * @param printServerQRules qrules of the print server.
     */
    public synchronized void reloadWindowsGroupData(List<QRule> printServerQRules) {
        // Clearing first drops groups that no rule names any more.
        winGroupNameToWinUserListMap.clear();
        for (QRule nextQRule : printServerQRules) {
            if (nextQRule.hasGroupNames()
                    && nextQRule.getLdapKey() == null  // for ldapPriceSheet the group is a ldap group, not local group
                    ) {
                String[] groupNamesSplit = RegExPattern.PATTERN_SEMI.split(nextQRule.getGroupNames());
                List<String> groupNameList = Arrays.asList(groupNamesSplit);
                for (String groupName : groupNameList) {
                    // Normalized so that " dom\sales " and "DOM\Sales" share one key, "DOM\SALES".
                    groupName = groupName.trim().toUpperCase();
                    try {
                        // A group named by several rules is listed only once per reload.
                        if (!winGroupNameToWinUserListMap.containsKey(groupName)) {
                            // Splits at the last backslash: "DOM\SALES" gives server "DOM" and
                            // group "SALES", and "\\SRV\PRINT" gives "\\SRV" and "PRINT".
                            int lastSlash = groupName.lastIndexOf('\\');
                            if (lastSlash != -1) {
                                String server = groupName.substring(0, lastSlash);
                                String groupname = groupName.substring(lastSlash + 1);
                                log.info("Enumerating users in group " + groupname + " from domain/server " + server);
                                String userListAsString = Win32Custom.GetUsersInGroup(server, groupname);
                                // A null result leaves the group out of the map, so checks against
                                // it return false.
                                if (userListAsString != null) {
                                    List<String> userList = Arrays.asList(RegExPattern.PATTERN_SEMI.split(userListAsString.trim().toUpperCase()));
                                    winGroupNameToWinUserListMap.put(groupName, userList);
                                    log.info("Found " + userList.size() + " users in Windows group " + groupname);
                                } else {
                                    log.info("No users found in Windows group " + groupname);
                                }
                            } else {
                                log.warn("Invalid Windows group " + groupName + " -- must use domain\\group or \\\\server\\group syntax");
                            }
                        }
                    } catch (Exception e) {
                        log.warn("Error loading users for Windows group " + groupName + ':' + e.toString(), e);
                    }
                }
            }
        }
    }

    /**
     * Does one of the provided groups contain user name.
     *
     * @param groupNames list of group
     * @param userName   user name to check.
     * @return true if there is a group that contains user name
     */
    public synchronized boolean isUserInGroupList(List<String> groupNames, String userName) {
        // Same trim and upper-case step as in the reload, so "bob " matches a cached "BOB"; groups
        // absent from the map are skipped.
        userName = userName.trim().toUpperCase();
        for (String groupName : groupNames) {
            groupName = groupName.trim().toUpperCase();
            if (winGroupNameToWinUserListMap.containsKey(groupName)) {
                List<String> userList = winGroupNameToWinUserListMap.get(groupName);
                if (userList.contains(userName)) return true;
            }
        }
        return false;
    }
}
