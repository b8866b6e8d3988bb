/*
 * Seeds two demo purses, a quota purse and a card purse, both active and under class key 4,
 * through a PurseDataBean bound to the caller's SqlWorkUnit. Each purse is marked persistent when
 * a row with its key already exists, and then both are persisted, so the seed can run again on
 * every boot.
 */
package com.valvizo.demomode.demoseeds;

import com.valvizo.databean.PurseDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.exception.DataAccessException;
import com.valvizo.key.DemoKeys;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.util.DateUtil;
import com.valvizo.value.Purse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a IDataSeed for seeding demo purses on boot
 * 
 *
 */
public class PurseDemoSeed implements IDataSeed 
{
	private static final Logger log = LoggerFactory.getLogger(PurseDemoSeed.class);

	/**
	 * Runs thru non-transactional demo purses and persists them
	 */
	@Override
	public void runSeed(SqlWorkUnit sqlWorkUnit) 
	{
		PurseDataBean purseDataBean = new PurseDataBean(sqlWorkUnit);
		
		Purse quotaPurse = new Purse();
		// Key 11 is the purse whose balance UserFundsDemoSeed reads and tops up.
		quotaPurse.setKey(11);
		quotaPurse.setClassKey(4);
		quotaPurse.setPayMethod(DemoKeys.DEMO_QUOTA_PURSE_TYPE);
		quotaPurse.setActive(true);
		quotaPurse.setPurseName("Campus Quota");
		quotaPurse.setUpdateDate(DateUtil.getCurrentTimestamp());
		quotaPurse.setUpdateByUserID("Demo Seeder");
		
		Purse cardPurse = new Purse();
		// Key 12 is the purse StationDemoSeed sets as the demo station's card reader purse.
		cardPurse.setKey(12);
		cardPurse.setClassKey(4);
		cardPurse.setPayMethod(DemoKeys.DEMO_CARD_PURSE_TYPE);
		cardPurse.setActive(true);
		cardPurse.setPurseName("Campus Card");
		cardPurse.setUpdateDate(DateUtil.getCurrentTimestamp());
		cardPurse.setUpdateByUserID("Demo Seeder");
		
		try 
		{
			// If the purse already exists set it as persistent
			if(purseDataBean.getPurse(11) != null)	quotaPurse.setPersistent(true);
			
			if(purseDataBean.getPurse(12) !=null)	cardPurse.setPersistent(true);
			
			// Both lookups come before either persist, so each purse already carries its
			// persistent flag when it is saved.
			purseDataBean.persist(quotaPurse);
			purseDataBean.persist(cardPurse);
		} 
		catch (DataAccessException ex) 
		{
			// An exception from any lookup or persist skips the steps after it, and it is only
			// logged, never rethrown.
			log.error("Error attempting to seed demo purse: " + ex.getMessage(), ex);
		}
	}
}
