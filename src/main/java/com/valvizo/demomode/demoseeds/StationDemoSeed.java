package com.valvizo.demomode.demoseeds;

import com.valvizo.databean.PayStationDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.exception.DataAccessException;
import com.valvizo.key.DemoKeys;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.PayStation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a IDataSeed for seeding a demo release station 
 * 
 *
 */
public class StationDemoSeed implements IDataSeed {

	private static Logger log = LoggerFactory.getLogger(StationDemoSeed.class);
	
	@Override
	public void runSeed(SqlWorkUnit sqlWorkUnit) {
		// The demo station key is looked up first so that a rerun reuses the stored row; the fields below
		// are set on both new and existing stations.
		PayStationDataBean payStationDataBean = new PayStationDataBean(sqlWorkUnit);
		
		// Reuse the station if it already exists, otherwise create it
		PayStation payStation=null;
		try {
			payStation = payStationDataBean.getPayStation(DemoKeys.DEMO_STATION_KEY);
			if (payStation==null) {
				payStation = new PayStation();
				payStation.setAccountID("Demo Station");
				payStation.setUpdateByUserID("Demo Seeder");
				payStation.setPayPointKey(1);
				payStation.setKey(DemoKeys.DEMO_STATION_KEY);
				payStation.setPayStationBrandingKey(13);
				payStation.setShowPrintersUsed(false);
			}
			payStation.setCardReaderId(DemoKeys.DEMO_STATION_CARD_READER_ID);
			payStation.setCardReaderSettings("Value=5");
			// Purse 12 is the card purse created by PurseDemoSeed.
			payStation.setCardReaderPurseKey(12);
			// A branding key of -1 is treated as unset and replaced with the demo branding key 13.
			if (payStation.getPayStationBrandingKey() == -1) {
				payStation.setPayStationBrandingKey(13);
			}
			payStationDataBean.persist(payStation);
		} catch (DataAccessException ex) {
			// Errors are logged and swallowed, so a failed seed does not stop startup.
			log.error("Error attempt to seed demo ReleaseStation: "+ex.getMessage(), ex);
		}
		
	}

}
