/*
 * Applies scheduled quotas on the nights they fall due, but only when the system policy enables
 * nightly scheduled quota. It loads the current scheduled quotas and picks a due-date test from
 * each quota's repeat option. It then hands each due quota to one shared ScheduledQuotaManager,
 * which applies it with the reason "Scheduled Quota". When the policy flag is off, the task only
 * logs that it was skipped.
 */
package com.valvizo.nightlyprocess.processtasks;

import com.valvizo.accounting.ScheduledQuotaManager;
import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ScheduledQuotaDataBean;
import com.valvizo.extended.ScheduledQuotaExtended;
import com.valvizo.nightlyprocess.NightlyProcessThread;
import com.valvizo.types.RegExPattern;
import com.valvizo.types.RepeatOptionType;
import com.valvizo.util.CalendarUtil;
import com.valvizo.util.DateUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.ScheduledQuota;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduledQuotaNightlyTask extends BaseNightlyProcessTask {
	/**
	 * Logs under the NightlyProcessThread category, so this task's messages appear alongside the
	 * nightly thread's own.
	 */
	private static Logger log = LoggerFactory.getLogger(NightlyProcessThread.class);

	public ScheduledQuotaNightlyTask() {
	}

	@Override
	public String getDescription() {
		return "Scheduled Quota";
	}
	
	/**
	 * Returns true when the range is "*" or when current equals an entry in a comma-separated list
	 * of integers. For "1,15" with current 15, the second entry matches. If any element is not an
	 * integer, the whole range matches nothing.
	 */
	private boolean checkRange(String effectiveRange, int current) {
		if (effectiveRange.equalsIgnoreCase("*")) {
			return true;
		}
		String[] splitEffectiveRange = RegExPattern.PATTERN_COMMA.split(effectiveRange);
		if (!InputCheck.isIntArray(splitEffectiveRange)) {
			return false;
		}
		for (String aSplitEffectiveRange : splitEffectiveRange) {
			int effectiveEntry  = Integer.parseInt(aSplitEffectiveRange);
			if (effectiveEntry == current) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void performTask() throws Exception {
		if ( CacheManager.getSystemPolicyCache().getSystemPolicy().isNightlyScheduledQuota() ) {
			
			// Quotas are fetched as the extended type but iterated as ScheduledQuota, which is all
			// that the due-date checks and the apply call use.
			List<ScheduledQuotaExtended> currentScheduledQuotas = new ScheduledQuotaDataBean().getCurrentScheduledQuotaExtended();
			ScheduledQuotaManager scheduledQuotaManager = new ScheduledQuotaManager();
			
  		        for (ScheduledQuota scheduledQuota : currentScheduledQuotas) {
				//Apply DailyQuotas
				if (scheduledQuota.getRepeatOptionType().equals(RepeatOptionType.Daily)) {
					// Daily, weekly and monthly quotas pass their frequency and effective date to
					// the manager, which decides whether tonight is due. Weekly and monthly quotas
					// also pass their chosen days.
					if (scheduledQuotaManager.shouldApplyDailyQuota(scheduledQuota.getDailyFreq(), scheduledQuota.getEffectiveDate())) {
						scheduledQuotaManager.applyScheduledQuota(scheduledQuota, "Scheduled Quota", null);
					}
				}
				//Apply WeeklyQuotas
				else if (scheduledQuota.getRepeatOptionType().equals(RepeatOptionType.Weekly)) {
					if (scheduledQuotaManager.shouldApplyWeeklyQuota(scheduledQuota.getWeeklyFreq(), scheduledQuota.getEffectiveDate(), scheduledQuota.getWeeklyDays())) {
						scheduledQuotaManager.applyScheduledQuota(scheduledQuota, "Scheduled Quota", null);
					}	
				}
				//Apply MonthlyQuotas
				else if (scheduledQuota.getRepeatOptionType().equals(RepeatOptionType.Monthly)) {
					if (scheduledQuotaManager.shouldApplyMonthlyQuota(scheduledQuota.getMonthlyFreq(), scheduledQuota.getEffectiveDate(), scheduledQuota.getMonthlyDays())) {
						scheduledQuotaManager.applyScheduledQuota(scheduledQuota, "Scheduled Quota", null);
					}	
				}
				//Apply One time Quota
				else if (scheduledQuota.getRepeatOptionType().equals(RepeatOptionType.Never)) {
					// Never marks a one-time quota, so it is tested against its effective date
					// alone.
					if (scheduledQuotaManager.shouldApplySpecificDateQuota(scheduledQuota.getEffectiveDate())) {
						scheduledQuotaManager.applyScheduledQuota(scheduledQuota, "Scheduled Quota", null);
					}	
				}
				//Apply SpecificDate Quota
				else if (scheduledQuota.getRepeatOptionType().equals(RepeatOptionType.SpecificDates) && scheduledQuota.getSpecificDates().length() > 0) {
					String[] specificDates = RegExPattern.PATTERN_COMMA.split(scheduledQuota.getSpecificDates());
					List<String> specificDatesList = Arrays.asList(specificDates);
	
					// Each listed date is checked on its own, so the quota is applied once for
					// every date that is due. A date repeated in the list applies it again.
					for (String date : specificDatesList) {
						if (scheduledQuotaManager.shouldApplySpecificDateQuota(DateUtil.cal2Timestamp(CalendarUtil.parseDateToCalendar(date)))) {
							scheduledQuotaManager.applyScheduledQuota(scheduledQuota, "Scheduled Quota", null);
						}	 
					}
				}
			}
		}
		else {
			log.info("Skipping Scheduled Quota Nightly Task.");
		}
	}
}
