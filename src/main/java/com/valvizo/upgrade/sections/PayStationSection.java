/*
 * Copies every row of the GS3 PayStation table into a GS4 pay station, translating old IDs through
 * the upgrade ID tracker, so print queues, purses and price data must already be mapped by earlier
 * sections. For each station it resolves the primary print queue and the pay point, then picks or
 * creates the purse the card reader charges. It fills the shared branding record from the first
 * row with a usable logo and creates a bulletin board tied to the pay point. Finally it records
 * the old-to-new station mapping and copies the secondary print queues from PayStationQueues.
 */
package com.valvizo.upgrade.sections;

import com.valvizo.databean.BulletinBoardDataBean;
import com.valvizo.databean.PayPointBulletinDataBean;
import com.valvizo.databean.PayPointPurseDataBean;
import com.valvizo.databean.PayStationBrandingDataBean;
import com.valvizo.databean.PayStationDataBean;
import com.valvizo.databean.PayStationQueuesDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.CardReaderType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.RegExPattern;
import com.valvizo.types.StationInitialViewType;
import com.valvizo.types.StationLogoType;
import com.valvizo.types.StationModeType;
import com.valvizo.types.StationPrinterSettingType;
import com.valvizo.upgrade.GS3CostCenter;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.upgrade.UpgradePart;
import com.valvizo.upgrade.UpgradePartType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.BulletinBoard;
import com.valvizo.value.PayPointBulletin;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.PayStation;
import com.valvizo.value.PayStationBranding;
import com.valvizo.value.PayStationQueue;
import com.valvizo.value.Purse;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * getPayPointKey, called below, is inherited from BasePointOfSaleSection.
 */
public class PayStationSection extends
		BasePointOfSaleSection
{
	

	/**
	 * Walks the station rows with one plain Statement and reruns a single prepared query per
	 * station for its queues, writing through GS4 data beans that all share gs4WorkUnit.
	 */
	public void performUpgrade(
							 SqlWorkUnit			gs3WorkUnit,
							 SqlWorkUnit      gs4WorkUnit,
							 UpgradeContext		upgradeContext) throws Exception {
		Statement stmt = null;
		PreparedStatement paystationQueuePreparedStmt= null;
		ResultSet resultSet = null;
		ResultSet paystationQueueResultSet = null;

		PurseDataBean purseDataBean = new PurseDataBean(gs4WorkUnit);
		PayPointPurseDataBean payPointPurseDataBean = new PayPointPurseDataBean(gs4WorkUnit);
		PayStationDataBean payStationDataBean = new PayStationDataBean(gs4WorkUnit);
		PayStationQueuesDataBean payStationQueueDataBean = new PayStationQueuesDataBean(gs4WorkUnit);
		BulletinBoardDataBean bulletinBoardDataBean = new BulletinBoardDataBean(gs4WorkUnit);
		PayPointBulletinDataBean payPointBulletinDataBean = new PayPointBulletinDataBean(gs4WorkUnit);
		PayStationBrandingDataBean payStationBrandingDataBean = new PayStationBrandingDataBean(gs4WorkUnit);
		UpgradePart upgradePart = upgradeContext.getUpgradePart(UpgradePartType.PayStations);
		// Shared across all rows, so only the first station whose logo is written updates the
		// branding record; later logos are ignored.
		boolean logoFound = false;
		
		try {
			stmt = gs3WorkUnit.getConnection().createStatement();
			// Prepared once outside the loop and rebound to each station's id.
			paystationQueuePreparedStmt = gs3WorkUnit.getConnection().prepareStatement(
					"SELECT PrintServerID, QueueNo FROM " +
					"PayStationQueues " +
					"WHERE PayStationID = ?");
			
			resultSet = stmt.executeQuery(
					"SELECT PayStationID, PayStationName, " +
					"Description, PayStationMode, " +
					"InitialView, Purse, " +
					"ShowKeys, OnscreenKeyboard, " +
					"AllowDelete, AllowRedirect, " +
					"AllowCopies, ShowPrintersUsed, " +
					"RefreshInterval, ResetTimeout, " +
					"RestartTimeout, PrimaryPrintServerID, " +
					"PrimaryQueueNo, DefaultPrinter, " +
					"CardReaderID, CardReaderSettings, " +
					"Interaction1, Interaction2, " +
					"Interaction3, BlackboardID, " +
					"CBordID, NuVisionID, " +
					"LogoType, LogoImage, " +
					"BulletinBoard FROM " +
					"PayStation");
				
			while (resultSet.next()) {
				
				PayStation payStation = new PayStation();

				// The GS3 id is only used for the tracker mapping and the queue lookup; the
				// station name in column 2 becomes the GS4 account ID.
				int payStationId = resultSet.getInt(1);
				payStation.setAccountID(resultSet.getString(2));
				payStation.setDescription(resultSet.getString(3));
				payStation.setPayStationMode(StationModeType.find(resultSet.getString(4)));
				payStation.setInitialView(StationInitialViewType.find(resultSet.getString(5)));
				
				int gs3Purse = resultSet.getInt(6);

				// Flags are stored as strings: only "y" or "Y" gives true, any other text gives
				// false, and a null column throws NullPointerException.
				payStation.setShowKeys(resultSet.getString(7).equalsIgnoreCase("y"));
				payStation.setOnscreenKeyboard(resultSet.getString(8).equalsIgnoreCase("y"));
				payStation.setAllowDelete(resultSet.getString(9).equalsIgnoreCase("y"));
				payStation.setAllowRedirect(resultSet.getString(10).equalsIgnoreCase("y"));
				payStation.setAllowCopies(resultSet.getString(11).equalsIgnoreCase("y"));
				payStation.setShowPrintersUsed(resultSet.getString(12).equalsIgnoreCase("y"));
				payStation.setRefreshInterval(resultSet.getInt(13));
				payStation.setResetTimeout(resultSet.getInt(14));
				payStation.setRestartTimeout(resultSet.getInt(15));
				// Every upgraded station points at branding key 0, which is the record the logo
				// step below reads and updates.
				payStation.setPayStationBrandingKey(0);
				
				// Primary print server
				int printServerID = resultSet.getInt(16);
				int queueNo = resultSet.getInt(17);
				// The tracker returns the GS4 print server key at index 0 and queue number at
				// index 1; a null result leaves the primary queue unset.
				List<Object> printQueueKeys = upgradeContext.getUpgradeIDTracker().getGS4PrintQueueKeys(printServerID, queueNo);
				if(printQueueKeys != null) {
					payStation.setPrimaryPrintServerKey((Integer) printQueueKeys.get(0));
					payStation.setPrimaryQueueNo((Integer)printQueueKeys.get(1));
				}

				payStation.setPrinterSettings(StationPrinterSettingType.findByKey(resultSet.getString(18)));

				// Read now but used only after the pay point key is known, because the value card
				// branch links its purse to that pay point.
				String cardReaderIDString = resultSet.getString(19);
				payStation.setPressActionDescription(resultSet.getString(21));
				payStation.setPaymentTypeDescription(resultSet.getString(22));
				payStation.setCardActionDescription(resultSet.getString(23));
				
				Integer gs3BlackboardKey = null;
				Integer gs3CBordKey = null;
				Integer gs3NuVisionkey = null;
				// A null or empty column leaves the key null; a non-numeric value throws
				// NumberFormatException from new Integer.
				String externalPaymentKey = resultSet.getString(24);
				if (!StrUtil.isEmpty(externalPaymentKey)) {
					gs3BlackboardKey = new Integer(externalPaymentKey);
				}
				externalPaymentKey = resultSet.getString(25);
				if (!StrUtil.isEmpty(externalPaymentKey)) {
					gs3CBordKey = new Integer(externalPaymentKey);
				}
				externalPaymentKey = resultSet.getString(26);
				if (!StrUtil.isEmpty(externalPaymentKey)) {
					gs3NuVisionkey = new Integer(externalPaymentKey);
				}
				// Computed before the card reader block, which needs the key when it creates a pay
				// point purse.
				int payPointKey = getPayPointKey(
						upgradeContext,
						gs3WorkUnit,
						gs4WorkUnit,
						gs3Purse,
						gs3BlackboardKey,
						gs3CBordKey,
						gs3NuVisionkey);


				payStation.setPayPointKey(payPointKey);
				
				// Card Readers
				if (cardReaderIDString != null) {
					Integer cardRearderID = new Integer(cardReaderIDString);
					// Only the first GS3 cost center is used to find the GS4 class; an empty list
					// makes get(0) throw IndexOutOfBoundsException.
					GS3CostCenter gs3CostCenter = upgradeContext.getUpgradeDBInfo().getGS3CostCenters(gs3WorkUnit).get(0);
					
					// Reader ids 50, 51 and 55 each look for a purse in the GS4 class with the
					// matching pay method; if found, the purse key is stored and the id is
					// replaced with the generic reader id from CardReaderType, otherwise the id
					// becomes null. Example: id 51 with a BLACKBOARD purse of key 12 stores purse
					// key 12 and the generic reader id.
					if (cardRearderID == 50) { //CBord
						int gs4ClassKey = upgradeContext.getUpgradeIDTracker().getGS4ClassKeyFromGS3CostCenterAndGS3Purse(gs3CostCenter.getCostCenterId(), gs3Purse);
						Purse cbordPurse = purseDataBean.getPurseByClassAndPayMethod(gs4ClassKey, PayMethodType.ODYSSEYPCS);
						if (cbordPurse == null){
							// CBord key must reference a valid GS4 Cbord Purse
							cardRearderID = null;
						}
						else {
							payStation.setCardReaderPurseKey(cbordPurse.getKey());
							cardRearderID = CardReaderType.Magtek.getId();
						}
					} else if (cardRearderID == 51) { //BlackBoard
						int gs4ClassKey = upgradeContext.getUpgradeIDTracker().getGS4ClassKeyFromGS3CostCenterAndGS3Purse(gs3CostCenter.getCostCenterId(), gs3Purse);
						Purse blackboardPurse = purseDataBean.getPurseByClassAndPayMethod(gs4ClassKey, PayMethodType.BLACKBOARD);
						if (blackboardPurse == null){
							// Blackboard key must reference a valid GS4 Blackboard Purse
							cardRearderID = null;
						}
						else {
							payStation.setCardReaderPurseKey(blackboardPurse.getKey());
							cardRearderID = CardReaderType.Magtek.getId();
						}
					} else if (cardRearderID == 55) { //NuVision
						int gs4ClassKey = upgradeContext.getUpgradeIDTracker().getGS4ClassKeyFromGS3CostCenterAndGS3Purse(gs3CostCenter.getCostCenterId(), gs3Purse);
						Purse nuvisionPurse = purseDataBean.getPurseByClassAndPayMethod(gs4ClassKey, PayMethodType.NUVISION);
						if (nuvisionPurse == null){
							// NuVision key must reference a valid GS4 NuVision Purse
							cardRearderID = null;
						}
						else {
							payStation.setCardReaderPurseKey(nuvisionPurse.getKey());
							cardRearderID = CardReaderType.Magtek.getId();
						}
					} else { // ValueCard
						// First look for the value card purse
						int gs4ClassKey = upgradeContext.getUpgradeIDTracker().getGS4ClassKeyFromGS3CostCenterAndGS3Purse(gs3CostCenter.getCostCenterId(), gs3Purse);
						Purse valueCardPurse = purseDataBean.getPurseByClassAndPayMethod(gs4ClassKey, PayMethodType.VALUECARD);
						
						// If the value card purse doesn't exist, create it
						if (valueCardPurse == null) {
							valueCardPurse = new Purse();
							valueCardPurse.setActive(true);
							valueCardPurse.setClassKey(gs4ClassKey);
							valueCardPurse.setPayMethod(PayMethodType.VALUECARD);
							valueCardPurse.setPurseName("Value Card");
							valueCardPurse.setUpdateByUserID("GS3 Upgrade");
							valueCardPurse.setUpdateDate(new Timestamp(System.currentTimeMillis()));
							// The persisted purse is kept because its key is needed for the pay
							// point link and the station below.
							valueCardPurse = purseDataBean.persist(valueCardPurse);
						}
						
						// If the GS3 paystation does not point to a pay point that already points to the value card purse, create the pay point purse
						if (payPointPurseDataBean.getPayPointPurse(payPointKey, valueCardPurse.getKey()) == null) {
							PayPointPurse payPointPurse = new PayPointPurse();
							payPointPurse.setPayPointKey(payPointKey);
							payPointPurse.setPurseKey(valueCardPurse.getKey());
							payPointPurseDataBean.persist(payPointPurse);					
						}
						payStation.setCardReaderPurseKey(valueCardPurse.getKey());
					}
					
					// Null here means a matching purse was missing, so the station ends up with no
					// card reader.
					payStation.setCardReaderId(cardRearderID);
					String cardReaderSettings = resultSet.getString(20);
					if (cardReaderSettings != null) {
						// GS3 separates settings with semicolons and GS4 with newlines, so
						// "a=1;b=2" becomes "a=1\nb=2"; settings are copied only when a reader id
						// was present.
						payStation.setCardReaderSettings(RegExPattern.PATTERN_SEMI.matcher(cardReaderSettings).replaceAll("\n"));
					}
				}
				
				// Build the branding for the pay stations
				String logoType = resultSet.getString(27);
				// The bytes are also turned into a String with the default charset, which serves
				// as the text logo and as the emptiness test for either kind.
				byte[] logoBytes = resultSet.getBytes(28);
				String logoString = null;
				if(logoBytes != null) {
					logoString = new String(logoBytes);	
				}
				
				if(!StrUtil.isEmpty(logoType) && 
					!StrUtil.isEmpty(logoString) && !logoFound) {
					// "Text" (any case) stores the string as a text logo; a type starting with
					// "image" (any case) stores the raw bytes; any other type leaves logoFound
					// false so a later station can still supply the logo.
					if(logoType.equalsIgnoreCase("Text")) {
						// add a text logo
						logoFound = true;
						PayStationBranding payStationBranding = payStationBrandingDataBean.getPayStationBranding(payStation.getPayStationBrandingKey());
						payStationBranding.setLogoType(StationLogoType.Text);
						payStationBranding.setLogoText(logoString);
						payStationBrandingDataBean.persist(payStationBranding);
					} else {
						// add an image logo
						if(logoType.toLowerCase().startsWith("image")) {
							logoFound = true;
							PayStationBranding payStationBranding = payStationBrandingDataBean.getPayStationBranding(payStation.getPayStationBrandingKey());
							payStationBranding.setLogoType(StationLogoType.Image);
							payStationBranding.setLogoImage(logoBytes);
							payStationBrandingDataBean.persist(payStationBranding);					
						}
						
					}					
				}
				
				// Save the bulletin board

				String bulletinBoardData = resultSet.getString(29);
				
				// save the paystation
				payStation.setUpdateByUserID("GS3 Upgrade");
				// The persisted copy carries the GS4 key that the tracker mapping and the queue
				// rows below need.
				payStation = payStationDataBean.persist(payStation);
				
				if (!StrUtil.isEmpty(bulletinBoardData)) {
					BulletinBoard bulletinBoard = new BulletinBoard();
					bulletinBoard.setActive(true);
					bulletinBoard.setContent(bulletinBoardData);
					// Start and end are made by changing only the year of the current date and
					// time, giving a wide display window.
					Calendar date = new GregorianCalendar();
					date.set(Calendar.YEAR, 1900);
					bulletinBoard.setStartDateTime(new Timestamp(date.getTimeInMillis()));
					date.set(Calendar.YEAR, 2200);
					bulletinBoard.setEndDateTime(new Timestamp(date.getTimeInMillis()));
					bulletinBoard.setName(payStation.getAccountID() + " Bulletin Board");
					
					bulletinBoardDataBean.persist(bulletinBoard);
	
					// assign to pay point
					PayPointBulletin payPointBulletin = new PayPointBulletin();
					payPointBulletin.setAllowedAtStation(true);
					payPointBulletin.setAllowedAtWebClient(false);
					payPointBulletin.setBulletinKey(bulletinBoard.getKey());
					payPointBulletin.setPayPointKey(payPointKey);
					payPointBulletinDataBean.persist(payPointBulletin);
					
					// Marks in the upgrade status that at least one bulletin board was created.
					upgradeContext.getUpgradeStatus().setBulletinBoards(true);
				}
				
				// keep track of the paystation id
				upgradeContext.getUpgradeIDTracker().mapPayStation(payStationId, payStation.getKey());
				
				// get printers and secondary print queues
				paystationQueuePreparedStmt.setInt(1, payStationId);
				// Each GS3 queue row becomes a PayStationQueue for the new station; rows whose
				// print queue has no GS4 mapping are skipped.
				paystationQueueResultSet = paystationQueuePreparedStmt.executeQuery();
				while(paystationQueueResultSet.next()) {
					printServerID = paystationQueueResultSet.getInt(1);
					queueNo = paystationQueueResultSet.getInt(2);
					printQueueKeys = upgradeContext.getUpgradeIDTracker().getGS4PrintQueueKeys(printServerID, queueNo);
					if(printQueueKeys != null) {
						PayStationQueue payStationQueue = new PayStationQueue();
						payStationQueue.setPayStationAccountKey(payStation.getKey());
						payStationQueue.setPrintServerKey((Integer) printQueueKeys.get(0));
						payStationQueue.setQueueNo((Integer)printQueueKeys.get(1));
						payStationQueueDataBean.persist(payStationQueue);
					}
				}
				// Progress is counted once per station, after all its related rows are written.
				upgradePart.processedPart();
			}
		} finally {
			if (resultSet != null) {
				resultSet.close();
			}

			if (stmt != null) {
				stmt.close();
			}
		}
	}

}
