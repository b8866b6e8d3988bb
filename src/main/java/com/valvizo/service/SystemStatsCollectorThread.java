/*
 * Samples system statistics once an hour and stores one SystemStats row for each stat type that
 * has data. run() sleeps an hour, reads the count and money totals from the cached
 * SystemStatsCollector, clears the collector, then persists PaymentsCollected from the money
 * totals, WebClientSessions from the live session count, and every other type from the count
 * totals. shutdown() sets the flag and interrupts the sleep, so the loop exits without a final
 * collection.
 */
package com.valvizo.service;

import com.valvizo.cache.CacheManager;
import com.valvizo.cache.SystemStatsCollector;
import com.valvizo.databean.SystemStatsDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.Price;
import com.valvizo.servlet.ActiveSessionTracker;
import com.valvizo.types.SystemStatType;
import com.valvizo.util.DateUtil;
import com.valvizo.value.SystemStats;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemStatsCollectorThread extends Thread {

	private static final Logger log = LoggerFactory.getLogger(SystemStatsCollectorThread.class);
	
	/**
	 * Set by shutdown(); checked after each sleep so that a shutdown interrupt skips collection
	 * and ends the loop.
	 */
	private boolean shutdown = false;

	private static SystemStatsCollectorThread instance = new SystemStatsCollectorThread();
	
	public SystemStatsCollectorThread() {
		// Gives the thread a fixed name so it can be recognized in thread dumps and logs.
		super("SystemStatsCollector");
	}
	
	public static SystemStatsCollectorThread getInstance() {
		return instance;
	}

	public void run() {
		while (shutdown == false) {
			// An interrupt without a shutdown only ends the sleep early, so a collection then runs
			// before the full hour has passed.
			try {
				Thread.sleep(3600000L); // 1 Hour in Milliseconds
			} catch (InterruptedException ex) {
			}
			
			if (shutdown == false) {
			
				SystemStatsCollector collector = CacheManager.getSystemStatsCollector();
				
				// Both maps are read before clearCollectors() runs, so the rows below come from
				// these snapshots and not from the collector's later contents.
				Map<SystemStatType,Integer> countStats = collector.getAllCountStats();
				Map<SystemStatType,Price> moneyStats = collector.getAllMoneyStats();
				collector.clearCollectors();
				
				for (SystemStatType statType : SystemStatType.getAll()) {
					try {
						// Each stat type is saved on its own; a DataAccessException is logged and
						// the loop continues with the next type.
						SystemStatsDataBean systemStatsDataBean = new SystemStatsDataBean();
						if (statType.equals(SystemStatType.PaymentsCollected)) {
							Price amount = moneyStats.get(statType);
							if (amount != null) {
								SystemStats stat = new SystemStats();
								stat.setMeasureId(statType.getMeasureId());
								stat.setSampleTime(DateUtil.getCurrentTimestamp());
				                stat.setSampleMoney(amount);
				                systemStatsDataBean.persist(stat);
							}
						} else if (statType.equals(SystemStatType.WebClientSessions)) {
							// Unlike the other types, session counts are read live from
							// ActiveSessionTracker at sampling time, and a count of zero is not
							// stored.
							int count = ActiveSessionTracker.getWebClientSessionCount();
							if (count > 0) {
								SystemStats stat = new SystemStats();
								stat.setMeasureId(statType.getMeasureId());
								stat.setSampleTime(DateUtil.getCurrentTimestamp());
				                stat.setSampleCount(count);
				                systemStatsDataBean.persist(stat);
							}
						} else {
							Integer count = countStats.get(statType);
							// Types with no entry or with a count of zero produce no row; for
							// example, a count of 3 is stored, while a count of 0 is skipped.
							if (count != null && count > 0) {
								SystemStats stat = new SystemStats();
								stat.setMeasureId(statType.getMeasureId());
								stat.setSampleTime(DateUtil.getCurrentTimestamp());
				                stat.setSampleCount(count);
				                systemStatsDataBean.persist(stat);
							}
						}
					} catch (DataAccessException dae) {
						log.error("Error on saving " + statType.getName() + " Stat"
								, dae);
					}
				}
			}
		}
	}
	
	public void shutdown() {
		shutdown = true;
		this.interrupt();
	}
	
}
