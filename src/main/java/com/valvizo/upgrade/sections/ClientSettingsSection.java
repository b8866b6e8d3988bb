/*
 * Copies each row of the GS3 ClientSettings table into a GS4 client settings record for the web
 * client, and turns a non-empty PageHeader value into a bulletin board linked to the same pay
 * point. Labels and messages are read by column position from one query, with fallbacks for empty
 * sign-in and guest labels. The authorization type and payment location come from the GS3 system
 * policy's client type, not from the row. The pay point key comes from the inherited
 * getPayPointKey helper, which is given the policy's client purse and three client IDs, and both
 * GS3 JDBC resources are closed in a finally block even when a persist throws.
 */
package com.valvizo.upgrade.sections;

import com.valvizo.databean.BulletinBoardDataBean;
import com.valvizo.databean.ClientSettingsDataBean;
import com.valvizo.databean.PayPointBulletinDataBean;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.ClientAuthType;
import com.valvizo.types.ClientPaymentLocation;
import com.valvizo.upgrade.GS3SystemPolicy;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.upgrade.UpgradePart;
import com.valvizo.upgrade.UpgradePartType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.BulletinBoard;
import com.valvizo.value.ClientSettings;
import com.valvizo.value.PayPointBulletin;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Migrates the client settings to the new ValviZo4 database
 *
 */
public class ClientSettingsSection extends BasePointOfSaleSection {

    @Override
    public void performUpgrade(SqlWorkUnit gs3WorkUnit, SqlWorkUnit gs4WorkUnit, UpgradeContext upgradeContext) throws Exception {
        Statement gs3Statement = null;
        ResultSet queryResults = null;
        // All three data beans are built on the GS4 work unit, so the settings, the board and the
        // pay point link are all written through that one unit.
        ClientSettingsDataBean clientData = new ClientSettingsDataBean(gs4WorkUnit);
        BulletinBoardDataBean bulletinData = new BulletinBoardDataBean(gs4WorkUnit);
        PayPointBulletinDataBean payPointData = new PayPointBulletinDataBean(gs4WorkUnit);
        // The ClientSettings part is advanced once per GS3 row at the bottom of the loop, after
        // the optional bulletin board has been saved.
        UpgradePart clientSettingsPart = upgradeContext.getUpgradePart(UpgradePartType.ClientSettings);
        
        try {
            gs3Statement = gs3WorkUnit.getConnection().createStatement();
            // The twelve columns are read back by position, so the order of this select list must
            // match the getString indexes below.
            queryResults = gs3Statement.executeQuery("SELECT SignInLabel, PayAtStationLabel, UpdateJobsLabel, CancelLabel, CloseLabel, InvalidLoginMsg, PageHeader, PageFooter, LoginHeader, LoginFooter, ClientTitle, SummaryMsg FROM ClientSettings");
            
            // The policy is fetched once before the loop, and every row uses the same client type
            // and pay point inputs from it.
            GS3SystemPolicy systemPolicy = upgradeContext.getUpgradeDBInfo().getGS3SystemPolicy(gs3WorkUnit);
            while (queryResults.next()) {
                
                // The key is resolved again for each row from the same policy values, and it is
                // used both on the settings and on the bulletin link below.
                int payPointKey = getPayPointKey(upgradeContext, gs3WorkUnit, gs4WorkUnit, systemPolicy.getClientPurse(), systemPolicy.getClientBlackBoardID(), systemPolicy.getClientCBordID(), systemPolicy.getClientNuVisionID());
                
                ClientSettings gs4Settings = new ClientSettings();
                gs4Settings.setAccountID("Web Client");
                gs4Settings.setPayPointKey(payPointKey);
                gs4Settings.setSignInLabel(queryResults.getString(1));        // SignInLabel
                if (StrUtil.isEmpty(gs4Settings.getSignInLabel())) gs4Settings.setSignInLabel("Sign In"); // Make sure this is not null or empty
                
                gs4Settings.setPayAtStationLabel(queryResults.getString(2)); // PayAtStationLabel
                gs4Settings.setUpdateJobsLabel(queryResults.getString(3)); // UpdateJobsLabel
                if (StrUtil.isEmpty(gs4Settings.getUpdateJobsLabel())) gs4Settings.setUpdateJobsLabel("I'm a guest"); // Make sure this is not null or empty
                gs4Settings.setCancelLabel(queryResults.getString(4)); // CancelLabel
                gs4Settings.setCloseLabel(queryResults.getString(5)); // CloseLabel
                gs4Settings.setInvalidLoginMsg(queryResults.getString(6));  // InvalidLoginMsg
                // PageHeader has no settings field in GS4; it is held here and becomes bulletin
                // board content after the settings are saved.
                String bulletinBoardData = queryResults.getString(7);        // PageHeader
                gs4Settings.setPageFooter(queryResults.getString(8));       // PageFooter
                // The two GS3 texts are joined with a single space, so a header "Use your ID" and
                // a footer "then press Enter" give "Use your ID then press Enter".
                gs4Settings.setLoginInstructions(queryResults.getString(9) + ' ' + queryResults.getString(10));    // LoginHeader, LoginFooter  
                gs4Settings.setClientTitle(queryResults.getString(11));     // ClientTitle
                gs4Settings.setSummaryMsg(queryResults.getString(12));      // SummaryMsg
                gs4Settings.setUpdateByUserID("GS3 Upgrade");
                
                // Set client pay method from the GS3 client type
                if (systemPolicy.getClientType().equalsIgnoreCase("a")) {
                  // Client types are matched ignoring case: a gives Quota at the pay station, g
                  // gives Both at the pay station, e and w both give Quota at either location, and
                  // q gives Quota at the workstation.
                  gs4Settings.setAuthType(ClientAuthType.Quota);
                  gs4Settings.setPaymentLocation(ClientPaymentLocation.PayStation);
                } else if (systemPolicy.getClientType().equalsIgnoreCase("g")) {
                  gs4Settings.setAuthType(ClientAuthType.Both);
                  gs4Settings.setPaymentLocation(ClientPaymentLocation.PayStation);
                } else if (systemPolicy.getClientType().equalsIgnoreCase("e")) {
                  gs4Settings.setAuthType(ClientAuthType.Quota);
                  gs4Settings.setPaymentLocation(ClientPaymentLocation.Both);
                } else if (systemPolicy.getClientType().equalsIgnoreCase("w")) {
                  gs4Settings.setAuthType(ClientAuthType.Quota);
                  gs4Settings.setPaymentLocation(ClientPaymentLocation.Both);
                } else if (systemPolicy.getClientType().equalsIgnoreCase("q")) {
                  gs4Settings.setAuthType(ClientAuthType.Quota);
                  gs4Settings.setPaymentLocation(ClientPaymentLocation.WorkStation);
                } else {
                  // Any other client type sets both values to None instead of failing the upgrade.
                  gs4Settings.setAuthType(ClientAuthType.None);
                  gs4Settings.setPaymentLocation(ClientPaymentLocation.None);
                }
                
                // Save the client settings
                gs4Settings = clientData.persist(gs4Settings);
                
                // Migrate the bulletin board data. In GS3, this was a single text field
                // stored as the PageHeader value in the client settings data. 
                
                if (!StrUtil.isEmpty(bulletinBoardData)) {
                    // Save the board in the GS4 database
                    BulletinBoard bulletinBoard = new BulletinBoard();
                    // The board is made active, with start and end limits that in practice never
                    // apply.
                    bulletinBoard.setActive(true);
                    bulletinBoard.setContent(bulletinBoardData);
                    Calendar cal = new GregorianCalendar();
                    // Only the year is changed, so the start is the current month, day and time in
                    // 1900 and the end is that same moment in 2200.
                    cal.set(Calendar.YEAR, 1900);
                    bulletinBoard.setStartDateTime(new Timestamp(cal.getTimeInMillis()));
                    cal.set(Calendar.YEAR, 2200);
                    bulletinBoard.setEndDateTime(new Timestamp(cal.getTimeInMillis()));
                    // The account ID is always Web Client here, so the board is named Web Client
                    // Bulletin Board.
                    bulletinBoard.setName(gs4Settings.getAccountID() + " Bulletin Board");
                    bulletinData.persist(bulletinBoard);
                    
                    // Create a PayPointBulletin object in the GS4 database
                    PayPointBulletin payPointBulletin = new PayPointBulletin();
                    // The link shows the bulletin only to the web client, not at the station, and
                    // ties it to the same pay point key as the client settings.
                    payPointBulletin.setAllowedAtStation(false);
                    payPointBulletin.setAllowedAtWebClient(true);
                    payPointBulletin.setBulletinKey(bulletinBoard.getKey());
                    payPointBulletin.setPayPointKey(payPointKey);
                    payPointData.persist(payPointBulletin);
                    
                    // Records in the upgrade status that at least one bulletin board was migrated.
                    upgradeContext.getUpgradeStatus().setBulletinBoards(true);
                }
          
                clientSettingsPart.processedPart();
            }
        } finally {
            // The result set is closed before its statement, and each is checked for null because
            // an earlier step may have thrown before it was created.
            if (queryResults != null) queryResults.close();
            if (gs3Statement != null) gs3Statement.close();
        }     
    }


}
