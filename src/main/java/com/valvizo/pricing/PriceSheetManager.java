package com.valvizo.pricing;

import com.valvizo.databean.AuthProfileDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.PriceSheetDataBean;
import com.valvizo.databean.PriceSheetEntryDataBean;
import com.valvizo.databean.QRuleDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.Price;
import com.valvizo.extended.QRuleData;
import com.valvizo.ldap.LDAPManager;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.AuthenticationType;
import com.valvizo.types.PriceBasisType;
import com.valvizo.types.PriceMethodType;
import com.valvizo.types.QRuleOptionType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.AuthProfile;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.PriceSheet;
import com.valvizo.value.PriceSheetEntry;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintJobDiscount;
import com.valvizo.value.QRule;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 This applies the PriceSheet rules selected by a Quota Rule to a Print Job.
 It contains several utility methods to help calculate the total Price for a given
 Print Job.
<pre>
 PriceSheetEntries are grouped in 2 ways.
 
 <b>PriceMethod</b>
 PriceSheetEntries have a priceMethod.  It is either "Price" (which is the full or base entry for the set),
 "Adjust" (which adjusts the base entry) or "Free" (which makes the whole job free).
 
 <b>PriceBasisType</b>
 The PriceSheet entry also has a pricebasis of either a
 "Page" (which charges by the count of pages)
 or a "Job" (which charges by the job regardless of page count)
 and for certain filters "Length" or "Area" (by size of paper).
 
 The total is calculated by:
 1. Finding the "Price" entry matching the submit time (or else the base entry) and
 		charging the pages against it; pages beyond the initial pages are charged
 		at the page cost.
 2. Looping through the "Adjust" entries matching the job's QRuleData and time filter
 		and adding each of them to the price.
 3. Multiplying by the copies and, if active, applying a discount based on the
 		user's card prefix.
</pre>
**/

public class PriceSheetManager {
	private static final Logger log = LoggerFactory.getLogger(PriceSheetManager.class);

	private final static Pattern PATTERN_USER = Pattern.compile(StrUtil.makeRegExSafe("${User}"), Pattern.CASE_INSENSITIVE);
	private PriceSheetEntryDataBean priceSheetEntryData = new PriceSheetEntryDataBean();
	
	//////////////
	//
	// Quota Rule -> Price Sheet Functions
	//
	/////////////
	/**
	 *  This will calculate and Price the total cost of the this print job based
	 *  on its QRuleData and print job characteristics + the select Price Sheet.
	 *  
	 * @param priceSheetKey
	 * @param printJob
	 * @return  the total full priced for the job
	 * @throws DataAccessException
	 */
	public Price computeTotalCost(int priceSheetKey, PrintJob printJob) throws DataAccessException {

		QRuleData qRuleData = printJob.getQRuleData();
		assert(qRuleData!=null);

		Date submitted = printJob.getSubmitted();
		int totalpages = printJob.getPages();
		int copies = printJob.getCopies();
		int colorPages = 0;
		if (printJob.isColor())
			colorPages = printJob.getColorPages();
		boolean duplex = printJob.isDuplex();
		Price totalcost = new Price();
		
		// Paper sizes are in hundredths of an inch (1100 × 850 is 11 × 8.5), and these defaults
		// are used when the job reports no size. The length thresholds 2800, 3556 and 4318 in
		// computeEntryCost use the same unit.
		int length = 1100;  //Default to size Letter
		int width = 850;    //Default to size Letter
		if (printJob.getPaperLength() != null)
			length = printJob.getPaperLength().intValue();
		if (printJob.getPaperWidth() != null)
			width = printJob.getPaperWidth().intValue();
			
		PriceSheetEntry priceSheetEntry = null;

		Calendar calendar = new GregorianCalendar();
		calendar.setTime(submitted);
		
		boolean match = false;
		
		PriceMethodType[] priceMethodTypes = null;
		priceMethodTypes = new PriceMethodType[] {PriceMethodType.Price};
		List<PriceSheetEntry> priceSheetEntries = getPriceSheetEntries(priceSheetKey, priceMethodTypes, qRuleData);
		if (priceSheetEntries.size() > 0) {
			// try to find a priceSheetEntry matching the current time
			for (PriceSheetEntry priceEntry : priceSheetEntries) {
				if (isTimeFilterApplicable(calendar, priceEntry)) {
					priceSheetEntry = priceEntry;
					match = true;
					break;
				}
			}
			if (!match) {
				priceSheetEntry = getBasePriceSheetEntry(priceSheetKey);
			}
		} else {
			priceSheetEntry = getBasePriceSheetEntry(priceSheetKey);
		}
		
		// The base cost is computed once per job; the adjustments below are added to it per
		// page-set before copies are applied.
		totalcost = totalcost.add(computeEntryCost(priceSheetEntry, totalpages, colorPages, length, width, qRuleData, duplex));
			
		priceMethodTypes = new PriceMethodType[] {PriceMethodType.Adjust, PriceMethodType.Free};
		List<PriceSheetEntry> priceSheetAdjustments = getPriceSheetEntries(priceSheetKey, priceMethodTypes, qRuleData);
		for (PriceSheetEntry adjustment : priceSheetAdjustments) {
			// An adjustment tied to a rule applies only when the job's QRuleData contains that
			// rule. Entries with no rule apply to every job, subject to the time filter.
			if (adjustment.getRuleID() != null) {
				if (!qRuleData.has(adjustment.getRuleID()))
					continue;
			}
			if (!isTimeFilterApplicable(calendar, adjustment))
				continue;
			
			// Free short-circuits the loop: adjustments already added and those still to come are
			// discarded, and the result is a zero Price. The order of the list from
			// getPriceSheetEntries therefore only matters up to the first applicable Free entry.
			if (adjustment.getPriceMethod().equals(PriceMethodType.Free))
				//If brute forcing the entry into a rule to "Free" them, we don't calcuate anything
				//return a "Free" price of $0.00 and not add any other pricing!
				return new Price();
				
			totalcost = totalcost.add(computeEntryCost(adjustment, totalpages, colorPages, length, width, qRuleData, duplex));
		}
		// Copies multiply the summed base and adjustment cost. A Free adjustment returns before
		// this step, so it stays free for any copy count.
		totalcost = totalcost.multiply(copies);

		if (log.isDebugEnabled())
			log.debug("Original cost for the job is: $" + totalcost + " " + printJob.getClaimedByUser().getDesc());


		// Now apply the discounts (if applicable) and return the discounted cost
		if (SystemProperties.getInstance().isDiscountActive()) {
			// The discount is applied after the copies multiplication, so it scales the whole job
			// total.
			if (!printJob.getDiscountApplied()) {
				priceSheetEntries = getPriceSheetEntries(priceSheetKey, priceMethodTypes, qRuleData);
				String discountMultiplier = getDiscountMultiplier(printJob, priceSheetEntries);

				// A null or exactly "1" multiplier leaves the cost unchanged and does not mark the
				// job. The comparison is textual, so a string such as "1.00" still takes the
				// discount path and sets the flag.
				if (discountMultiplier != null && !"1".equals(discountMultiplier)) {
					Price newTotalcost = totalcost.multiply(new Float(discountMultiplier));
					// The flag is set only when a discount is actually returned, so a repeat call
					// on the same job skips the discount block.
					printJob.setDiscountApplied(true);
					if (log.isDebugEnabled()) {
						log.debug("Applying discount. Multiplier is " + discountMultiplier + ". Original cost is $" + totalcost + " and the new discounted cost is $" + newTotalcost);
					}
					return newTotalcost;
				}
			}
		}

		return totalcost;
	}


	private String getDiscountMultiplier(PrintJob printJob, List<PriceSheetEntry> priceSheetEntries) {
		String multiplier = "1";
		ValviZoUser valviZoUser = null;
		// Any lookup failure or a missing user or card yields "1", meaning no discount.
		if (printJob.getValviZoUsername() != null) {
			try {
				valviZoUser = new ValviZoUserDataBean().getUserByAccountID(printJob.getValviZoUsername());
				if (valviZoUser != null && valviZoUser.getCardNo() != null) {
					String cardNumber = valviZoUser.getCardNo();
					multiplier = getPriceSheetMultiplier(multiplier, priceSheetEntries, cardNumber);
				}
				return multiplier;
			} catch (DataAccessException dae) {
				return multiplier;
			}
		} else {
			return multiplier;
		}

	}

	/**
	 * This test the Quota Rule vs LDAP attributes
	 * @param queueRuleKey
	 * @param userName
	 * @return
	 * @throws DataAccessException
	 */
	public boolean isLDAPPriceSheetRuleMatch(int queueRuleKey, String userName) throws DataAccessException {
		boolean isMatch = false;

		QRuleDataBean qb = new QRuleDataBean();
		QRule qRule = qb.getQRuleByKey(queueRuleKey);

		if (qRule != null) {
			// "${User}" in the group names is replaced case-insensitively by the user name before
			// the LDAP check. A blank or missing group list never matches.
			if (qRule.getGroupNames() != null && qRule.getGroupNames().trim().length() != 0) {
				// replace the group name string with user name
				String groupNames = PATTERN_USER.matcher(qRule.getGroupNames()).replaceAll(Matcher.quoteReplacement(userName));

				// we get the LDAP Key assigned to the rule then get the corresponding AuthProfile object
				int ldapKey = qRule.getLdapKey().intValue();
				AuthProfileDataBean authDB = new AuthProfileDataBean();
				AuthProfile authProfile = authDB.getByAuthTypeAndKey(AuthenticationType.LDAP, ldapKey);
				// if the profile is set up but not active, no filters will be run at all
				if (authProfile != null && authProfile.isActive()) {
					LDAPManager ldapManager = new LDAPManager();
					ldapManager.loadLdapSettings(qRule.getLdapKey());
					isMatch = ldapManager.isLDAPPriceSheetRuleMatch(qRule, groupNames);
				} else {
					log.debug("Skipping LDAP filter match because LDAP connector is inactive");
				}
			}
		}

		return isMatch;
	}

	/**
	 * Test the Price Sheet time-fitler to see if it is applicable
	 * @param calendar
	 * @param entry
	 * @return
	 */
	private boolean isTimeFilterApplicable(Calendar calendar, PriceSheetEntry entry) {
		boolean applicable = false;

		// Base entries and entries without a time filter always apply, whatever the submit time.
		if (entry.isUsingTimeFilter() == false || entry.isBaseEntry()) {
			// this entry is a base entry (times don't matter) or does not use the time filter
			applicable = true;
		} else {
			// this entry uses the time filter.  compare it based on the current time and day
			if (entry.getDayOfWeekData().hasDayFrom(calendar)) {
				//ok we have a day match, now check the time, of day!
				int printtime = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
				if (((entry.getHourStart() * 100 + entry.getMinuteStart()) <= printtime) && (entry.getHourEnd() * 100 + entry.getMinuteEnd()) >= printtime) {
					//now we have a total match, i.e. day and time of day!
					applicable = true;
				} else {
					applicable = false;
				}
			} else {
				//dont' bother since the day is out of whack
				applicable = false;
			}
		}

		return applicable;
	}

	/**
	 *  This is a utility method that will take an individual price sheet entry and add it 
	 *  to the total based on print job filters.
	 *  It also uses its value based on the price rule entry - i.e. it could be added to the base item
	 *  or be a free item
	 * @param entry
	 * @param totalpages
	 * @param colorPages
	 * @param length
	 * @param width
	 * @param qRuleData
	 * @param duplex
	 * @return that totalcost of this entry only
	 */
	private double computeEntryCost(PriceSheetEntry entry, int totalpages, int colorPages, int length, int width, QRuleData qRuleData, boolean duplex) {
		double totalCalculatedCost = 0;

		PriceBasisType priceBasis = entry.getPriceBasis();
		assert(priceBasis!=null);
		
		// A Job-basis entry charges its initial page cost once, ignoring page count, size and
		// duplex.
		if (priceBasis.equals(PriceBasisType.Job)) {
			//"Job" (which charges by the job regardless of page count)
			// No surprise there.  If we are just doing an Job flat fee we
			// know the init_pages does not matter so this makes for faster performance
			totalCalculatedCost = entry.getInitialPageCost().toDouble();
			return totalCalculatedCost;
		} else if (priceBasis.equals(PriceBasisType.Length)) {
			//still based on total length
			double lengthDouble = length / 254.0;
			if (length <= entry.getInitialPages()) {
                totalCalculatedCost = totalpages * lengthDouble * entry.getInitialPageCost().toDouble();
				return totalCalculatedCost;
			} else {
                totalCalculatedCost = entry.getInitialPages() * entry.getInitialPageCost().toDouble();
                totalCalculatedCost += (totalpages - entry.getInitialPages()) * lengthDouble * entry.getPageCost().toDouble();
                return totalCalculatedCost;
			}
		} else if (priceBasis.equals(PriceBasisType.Area)) {
			// For example, Letter 1100 × 850 gives 935000 / 64516.0 ≈ 14.49.
			double area = length * width / 64516.0;
			if (area <= entry.getInitialPages()) {
                totalCalculatedCost = totalpages * area * entry.getInitialPageCost().toDouble();
			} else {
                double cost = entry.getInitialPages() * entry.getInitialPageCost().toDouble();
                cost += (totalpages - entry.getInitialPages()) * area * entry.getPageCost().toDouble();
                // Convert to a whole penny value
                totalCalculatedCost = Price.fromPennies(Price.toWholePennies(cost));
			}
			return totalCalculatedCost;
		} else {
			if (totalpages <= entry.getInitialPages()) {
                totalCalculatedCost = totalpages * entry.getInitialPageCost().toDouble();
				return  totalCalculatedCost;
			} else {
                // This is the cost of the initial pages. The branches below mostly assign rather
                // than add, so it survives only where "+=" is used.
                totalCalculatedCost = entry.getInitialPages() * entry.getInitialPageCost().toDouble();
			}
		}

		// Page-basis Price entries pick their per-page rate from the duplex rule (4), the color
		// rule (3) or the large-paper rules, depending on paper length and system settings.
		if (entry.getPriceMethod().equals(PriceMethodType.Price)) {

			PriceSheetEntry baseSheetEntry = null;
			try {
				baseSheetEntry = getBasePriceSheetEntry(entry.getPriceSheetKey());
			} catch (DataAccessException dae) {
				dae.printStackTrace();
			}
			PriceMethodType[] priceMethodTypes = new PriceMethodType[] {PriceMethodType.Price};
			List<PriceSheetEntry> priceSheetEntries = null;
			try {
				priceSheetEntries = getPriceSheetEntries(entry.getPriceSheetKey(), priceMethodTypes, qRuleData);
			} catch (DataAccessException d) {
				d.printStackTrace();
			}



			// check to see if we have valid duplex pricing (rule 4)
			PriceSheetEntry duplexPriceSheetEntry = null;
			boolean duplexPricing = false;
			if (duplex) {
				// Duplex pricing needs a rule-4 entry among the job's Price entries whose own
				// method is Price. Otherwise the job is priced as simplex.
				if (priceSheetEntries == null || priceSheetEntries.size() == 0) {
				} else {
					duplexPriceSheetEntry = getPriceSheetWithRuleID(4, priceSheetEntries);
				}
				if (duplexPriceSheetEntry != null) {
					if (duplexPriceSheetEntry.getPriceMethod().equals(PriceMethodType.Price)) {
						// we have duplex printing pricing
						duplexPricing = true;
					}
				}
			}

			if (duplex && duplexPricing) {
				// we are looking at a duplex print job and we are pricing by the page.
				totalCalculatedCost = (totalpages - duplexPriceSheetEntry.getInitialPages()) * duplexPriceSheetEntry.getPageCost().toDouble();
			} else if (length <= 2800) {
				// we are looking at regular paper size and we are pricing by the page.

				if (priceSheetEntries == null || priceSheetEntries.size() == 0) {
					totalCalculatedCost = (totalpages - entry.getInitialPages()) * baseSheetEntry.getPageCost().toDouble();
				} else {
					// check to see if we have valid color pricing (rule 3)
					if (SystemProperties.getInstance().isPageLevelColorDetectionActive() || SystemProperties.getInstance().isCloudPrinting()) {
						PriceSheetEntry priceSheetColorEntry = getPriceSheetWithRuleID(3, priceSheetEntries);
						if (priceSheetColorEntry == null) {
							
							if (baseSheetEntry.getPriceBasis().equals(PriceBasisType.Job)) {
								//"Job" (which charges by the job regardless of page count)
								// No surprise there.  If we are just doing an Job flat fee we
								// know the init_pages does not matter so this makes for faster performance
								totalCalculatedCost = baseSheetEntry.getPageCost().toDouble();
							} else if (baseSheetEntry.getPriceBasis().equals(PriceBasisType.Length)) {
								totalCalculatedCost = calculateCostByLength(length, entry.getInitialPages(), baseSheetEntry.getInitialPageCost(), baseSheetEntry.getPageCost(), totalpages);
							} else if (baseSheetEntry.getPriceBasis().equals(PriceBasisType.Area)) {
								totalCalculatedCost = calculateCostByArea(length, width, entry.getInitialPages(), baseSheetEntry.getInitialPageCost(), baseSheetEntry.getPageCost(), totalpages);
							} else {
								totalCalculatedCost = (totalpages - entry.getInitialPages()) * baseSheetEntry.getPageCost().toDouble();
							}
						} else {
							// With color pages, pages beyond the color entry's initial pages are
							// added at the color rate on top of the initial-page cost. The
							// remaining branches run only when no pages exceed the free allowance.
							if (colorPages > 0) {
								int pagesForCharging = totalpages - priceSheetColorEntry.getInitialPages();
								if (pagesForCharging > 0) {
									totalCalculatedCost += pagesForCharging * priceSheetColorEntry.getPageCost().toDouble(); 
								} else if (pagesForCharging - colorPages == 0) {
									totalCalculatedCost = colorPages * priceSheetColorEntry.getPageCost().toDouble(); 
								} else if (pagesForCharging - colorPages > 0) {
									totalCalculatedCost = colorPages * priceSheetColorEntry.getPageCost().toDouble(); 
									totalCalculatedCost += (pagesForCharging - colorPages) * baseSheetEntry.getPageCost().toDouble();
								}
							} else {
								// free pages are taken from the base entry
								int pagesForCharging = totalpages - baseSheetEntry.getInitialPages();
								if (pagesForCharging > 0) {
									totalCalculatedCost += pagesForCharging * baseSheetEntry.getPageCost().toDouble();
								}
							}
						}
					} else {
						if (entry.getPriceBasis().equals(PriceBasisType.Job)) {
							//"Job" (which charges by the job regardless of page count)
							totalCalculatedCost = entry.getPageCost().toDouble();
						} else if (entry.getPriceBasis().equals(PriceBasisType.Length)) {
							totalCalculatedCost = calculateCostByLength(length, entry.getInitialPages(), entry.getInitialPageCost(), baseSheetEntry.getPageCost(), totalpages);
						} else if (entry.getPriceBasis().equals(PriceBasisType.Area)) {
							totalCalculatedCost = calculateCostByArea(length, width, entry.getInitialPages(), entry.getInitialPageCost(), baseSheetEntry.getPageCost(), totalpages);
						} else {
							totalCalculatedCost = (totalpages - entry.getInitialPages()) * baseSheetEntry.getPageCost().toDouble();
						}
					}
				}
			} else if (length > 2800 && length <= 3556) {
				if (entry.getPriceBasis().equals(PriceBasisType.Job)) {
					//"Job" (which charges by the job regardless of page count)
					totalCalculatedCost = entry.getPageCost().toDouble();
				} else if (entry.getPriceBasis().equals(PriceBasisType.Length)) {
					totalCalculatedCost = calculateCostByLength(length, entry.getInitialPages(), entry.getInitialPageCost(), baseSheetEntry.getPageCost(), totalpages);
				} else if (entry.getPriceBasis().equals(PriceBasisType.Area)) {
					totalCalculatedCost = calculateCostByArea(length, width, entry.getInitialPages(), entry.getInitialPageCost(), baseSheetEntry.getPageCost(), totalpages);
				} else {
					// we are looking at large paper and we are pricing by the page.
					totalCalculatedCost = calculatePageCost(entry.getPriceSheetKey(), priceMethodTypes, 7, 
							9, totalpages, colorPages, entry.getInitialPages(), baseSheetEntry);
				}				
			} else if (length > 3556 && length <= 4318) {
				if (entry.getPriceBasis().equals(PriceBasisType.Job)) {
					//"Job" (which charges by the job regardless of page count)
					totalCalculatedCost = entry.getPageCost().toDouble();
				} else if (entry.getPriceBasis().equals(PriceBasisType.Length)) {
					totalCalculatedCost = calculateCostByLength(length, entry.getInitialPages(), entry.getInitialPageCost(), baseSheetEntry.getPageCost(), totalpages);
				} else if (entry.getPriceBasis().equals(PriceBasisType.Area)) {
					totalCalculatedCost = calculateCostByArea(length, width, entry.getInitialPages(), entry.getInitialPageCost(), baseSheetEntry.getPageCost(), totalpages);
				} else {
					// we are looking at large paper and we are pricing by the page.
					totalCalculatedCost = calculatePageCost(entry.getPriceSheetKey(), priceMethodTypes, 8, 
							10, totalpages, colorPages, entry.getInitialPages(), baseSheetEntry);
				}
			} else if (length > 4318) {
				if (entry.getPriceBasis().equals(PriceBasisType.Job)) {
					//"Job" (which charges by the job regardless of page count)
					totalCalculatedCost = entry.getPageCost().toDouble();
				} else if (entry.getPriceBasis().equals(PriceBasisType.Length)) {
					totalCalculatedCost = calculateCostByLength(length, entry.getInitialPages(), entry.getInitialPageCost(), baseSheetEntry.getPageCost(), totalpages);
				} else if (entry.getPriceBasis().equals(PriceBasisType.Area)) {
					totalCalculatedCost = calculateCostByArea(length, width, entry.getInitialPages(), entry.getInitialPageCost(), baseSheetEntry.getPageCost(), totalpages);
				} else {
					// we are looking at large paper and we are pricing by the page.
					totalCalculatedCost = calculatePageCost(entry.getPriceSheetKey(), priceMethodTypes, 5, 
							11, totalpages, colorPages, entry.getInitialPages(), baseSheetEntry);
				}
			}
		} else if (entry.getPriceMethod().equals(PriceMethodType.Adjust) && entry.getRuleID() != null && entry.getRuleID().intValue() == 4) {
			// duplex printing adjustment, charged according to the rule's color option
			try {
				QRuleDataBean ruleData = new QRuleDataBean();
				// get QRule
				QRule qRule = ruleData.getQRuleByKey(4);
				if (qRule == null) {
					totalCalculatedCost += (totalpages - entry.getInitialPages()) * entry.getPageCost().toDouble();
				} else {
					if (qRule.getColorOption().equals(QRuleOptionType.NAOption)) {
						totalCalculatedCost += (totalpages - entry.getInitialPages()) * entry.getPageCost().toDouble();
					} else if (qRule.getColorOption().equals(QRuleOptionType.YesOption)) {
						totalCalculatedCost += (colorPages - entry.getInitialPages()) * entry.getPageCost().toDouble();
					} else {
						totalCalculatedCost += (totalpages - entry.getInitialPages()) * entry.getPageCost().toDouble();
					}
				}
			} catch (Exception qRuleException) {
				if (log.isDebugEnabled())
					log.debug("Exception when Duplex Printing QRule: " + qRuleException.toString());
			}
		} else if (entry.getPriceMethod().equals(PriceMethodType.Adjust) && entry.getRuleID() != null && entry.getRuleID().intValue() == 7) {
			// we are looking at large paper Large_1 and we are pricing totalpages.
			if (length > 2796 && length <= 3556) {
				totalCalculatedCost = (totalpages - entry.getInitialPages()) * entry.getPageCost().toDouble();
			}
		} else if (entry.getPriceMethod().equals(PriceMethodType.Adjust) && entry.getRuleID() != null && entry.getRuleID().intValue() == 8) {
			// we are looking at large paper Large_2 and we are pricing totalpages.
			if (length > 3556 && length <= 4318) {
				totalCalculatedCost = (totalpages - entry.getInitialPages()) * entry.getPageCost().toDouble();
			}
		} else if (entry.getPriceMethod().equals(PriceMethodType.Adjust) && entry.getRuleID() != null && entry.getRuleID().intValue() == 5) {
			// we are looking at large paper Large_3 and we are pricing totalpages.
			if (length > 4318) {
				totalCalculatedCost = (totalpages - entry.getInitialPages()) * entry.getPageCost().toDouble();
			}
		} else if (entry.getPriceMethod().equals(PriceMethodType.Adjust) && entry.getRuleID() != null && entry.getRuleID().intValue() == 3) {
			// color adjustment: only the color pages are charged, with page level color detection
			if (colorPages > 0 && SystemProperties.getInstance().isPageLevelColorDetectionActive()) {
				totalCalculatedCost = colorPages * entry.getPageCost().toDouble();
			}
		} else if (entry.getPriceMethod().equals(PriceMethodType.Adjust) && entry.getRuleID() != null && entry.getRuleID().intValue() == 9) {
			// we are looking at large paper Large_1 and we are pricing totalpages.
			if (length > 2796 && length <= 3556) {
				totalCalculatedCost = (totalpages - entry.getInitialPages()) * entry.getPageCost().toDouble();
			}
		} else if (entry.getPriceMethod().equals(PriceMethodType.Adjust) && entry.getRuleID() != null && entry.getRuleID().intValue() == 10) {
			// we are looking at large paper Large_2 and we are pricing totalpages.
			if (length > 3556 && length <= 4318) {
				totalCalculatedCost = (totalpages - entry.getInitialPages()) * entry.getPageCost().toDouble();
			}
		} else if (entry.getPriceMethod().equals(PriceMethodType.Adjust) && entry.getRuleID() != null && entry.getRuleID().intValue() == 11) {
			// we are looking at large paper Large_3 and we are pricing totalpages.
			if (length > 4318) {
				totalCalculatedCost = (totalpages - entry.getInitialPages()) * entry.getPageCost().toDouble();
			}
		} 
		else if (entry.getPriceMethod().equals(PriceMethodType.Adjust) && entry.getRuleID() != null) { //custom or QRule Adjustments
			try {
				QRuleDataBean ruleData = new QRuleDataBean();
				// get QRule
				QRule qRule = ruleData.getQRuleByKey(entry.getRuleID());
				if (qRule == null) {
					totalCalculatedCost += (totalpages - entry.getInitialPages()) * entry.getPageCost().toDouble();
				} else {
                    if (log.isDebugEnabled()) {
                        log.debug("It is a custom Rule: " + qRule.getName());
                    }
					if (qRule.getColorOption().equals(QRuleOptionType.NAOption)) {
						totalCalculatedCost += (totalpages - entry.getInitialPages()) * entry.getPageCost().toDouble();
					} else if (qRule.getColorOption().equals(QRuleOptionType.YesOption)) {
						totalCalculatedCost += (colorPages - entry.getInitialPages()) * entry.getPageCost().toDouble();
					} else {
						totalCalculatedCost += (totalpages - entry.getInitialPages()) * entry.getPageCost().toDouble();
					}
				}				
			} catch (Exception qRuleException) {
                if (log.isDebugEnabled()) {
                    log.debug("Exception when Duplex Printing QRule: " + qRuleException.toString());
                }
			}
		}
		return totalCalculatedCost;
	}

	/**
	 *  This is utility method that calculates the cost of this individual entry.
	 * @param length
	 * @param width
	 * @param initialPages
	 * @param initialPageCost
	 * @param pageCost
	 * @param totalpages
	 * @return
	 */
	private double calculateCostByArea(int length, int width, int initialPages, Price initialPageCost, Price pageCost, int totalpages) {
		// Same area formula and penny rounding as the Area branch in computeEntryCost.
		double area = length * width / 64516.0;
		if (area <= initialPages) {
			return totalpages * area * initialPageCost.toDouble();
		} else {
			double cost = initialPages * initialPageCost.toDouble();
            cost += (totalpages - initialPages) * area * pageCost.toDouble();
            // Convert to a whole penny value
            return Price.fromPennies(Price.toWholePennies(cost));
		}
	}

	/**
	 * This is utility method that calculates the cost of this individual entry.
	 * @param length
	 * @param initialPages
	 * @param initialPageCost
	 * @param pageCost
	 * @param totalpages
	 * @return
	 */
	private double calculateCostByLength(int length, int initialPages, Price initialPageCost, Price pageCost, int totalpages) {
		// Same length formula as the Length branch in computeEntryCost.
		double lengthDouble = length / 254.0;
		if (length <= initialPages) {
			return totalpages * lengthDouble * initialPageCost.toDouble();
		} else {
			return initialPages * initialPageCost.toDouble() + (totalpages - initialPages) * lengthDouble * pageCost.toDouble();
		}
	}

	/**
	 * This "bands" the price based upon the transition pages by the page price desired
	 * @param priceSheetKey
	 * @param priceTypes
	 * @param pageQRuleID
	 * @param colorPageRuleID
	 * @param totalPages
	 * @param colorPages
	 * @param initialPages
	 * @param baseSheetEntry
	 * @return the page cost
	 */
	private double calculatePageCost(int priceSheetKey, PriceMethodType[] priceTypes, int pageQRuleID, int colorPageRuleID, int totalPages, int colorPages, int initialPages, PriceSheetEntry baseSheetEntry) {

		double calculatedCost = 0;
		
		List<PriceSheetEntry> sheetEntries = null;
		
		QRuleData ruleData = new QRuleData();
		ruleData.add(pageQRuleID);
		ruleData.add(colorPageRuleID);
		ruleData.add(3);
		
		try {
			sheetEntries = getPriceSheetEntries(priceSheetKey, priceTypes, ruleData);
		} catch (DataAccessException d) {
			d.printStackTrace();
		}
		
		if (sheetEntries == null || sheetEntries.size() == 0) {
			calculatedCost = (totalPages - initialPages) * baseSheetEntry.getPageCost().toDouble();
		} else {
			// calculate page cost
			PriceSheetEntry priceSheetEntry = getPriceSheetWithRuleID(pageQRuleID, sheetEntries);
			if (priceSheetEntry == null) {
				// page cost Price Sheet entry does not exist => use base entry
				priceSheetEntry = baseSheetEntry;
			}

			if (SystemProperties.getInstance().isPageLevelColorDetectionActive()) {

				// calculate the price for color pages, falling back to the general color rule (3)
				PriceSheetEntry colorPriceSheetEntry = getPriceSheetWithRuleID(colorPageRuleID, sheetEntries);
				if (colorPriceSheetEntry ==  null)
					colorPriceSheetEntry = getPriceSheetWithRuleID(3, sheetEntries);
				if (colorPriceSheetEntry == null) {
					// color price sheet entry does not exist => we do not charge for color!
					calculatedCost = (totalPages - initialPages) * priceSheetEntry.getPageCost().toDouble();
				} else {
					// pro-rate the cost for color pages and page pages.
					if (initialPages == 0) {
						// no free pages
						calculatedCost = colorPages * colorPriceSheetEntry.getPageCost().toDouble(); 
						calculatedCost += (totalPages - colorPages) * priceSheetEntry.getPageCost().toDouble();
					} else if (colorPages == 0) {
						// when no color pages
						calculatedCost = (totalPages - initialPages) * priceSheetEntry.getPageCost().toDouble();
					} else {
						// The free pages are taken from the black-and-white share. For example, 10
						// pages, 2 free and 3 color cost 5 × page + 3 × color.
						calculatedCost = (totalPages - initialPages - colorPages) * priceSheetEntry.getPageCost().toDouble();
						calculatedCost += colorPages * colorPriceSheetEntry.getPageCost().toDouble();
					}
				}
			} else {
				calculatedCost = (totalPages - initialPages) * priceSheetEntry.getPageCost().toDouble();
			}
		} 
		return calculatedCost;
	}

	/**
	 * @param ruleID
	 * @return price sheet entry matching the rule ID
	 */
	private PriceSheetEntry getPriceSheetWithRuleID(Integer ruleID, List<PriceSheetEntry> priceSheetEntries) {
		PriceSheetEntry priceSheetEntry = null;

		boolean found = false;
		for (int i = 0; i < priceSheetEntries.size() && !found; i++) {
			if (ruleID.equals(priceSheetEntries.get(i).getRuleID())) {
				found = true;
				priceSheetEntry = priceSheetEntries.get(i);
			}
		}
		return priceSheetEntry;
	}

	//////////////
	//
	// PriceSheetEntry Functions
	//
	/////////////

	/**
     * @param priceSheetKey - the price sheet key to return an PriceSheet for
     * @throws DataAccessException if the data cannot be accessed
     * @return a PriceSheet
     */
	public PriceSheet getPriceSheet(int priceSheetKey) throws DataAccessException {
		PriceSheetDataBean priceSheetData = new PriceSheetDataBean();
		return priceSheetData.getPriceSheet(priceSheetKey);
	}

	
	/**
     * Saves the provided priceSheet back to the database
     *
     * @param priceSheet to be saved
     * @return the priceSheet after it has been saved
	 * @throws DataAccessException if the data cannot be accessed
     */
	public PriceSheet savePriceSheet(PriceSheet priceSheet) throws DataAccessException {
		PriceSheetDataBean priceSheetData = new PriceSheetDataBean();
		return priceSheetData.persist(priceSheet);
	}
		
	public PriceSheet savePriceSheetWithBaseEntry(PriceSheet priceSheet) throws DataAccessException {
		// Saving the sheet and creating its base entry share one new work unit, so a failure in
		// either rolls both back. end() runs on every path.
		SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
		try {
			sqlWorkUnit.begin();

			PriceSheetDataBean priceSheetData = new PriceSheetDataBean(sqlWorkUnit);
			PriceSheetEntryDataBean entryData = new PriceSheetEntryDataBean(sqlWorkUnit);

			priceSheet = priceSheetData.persist(priceSheet);

			// Get an existing base entry if there is one
			PriceSheetEntry basePriceSheetEntry = entryData.getBasePriceSheetEntry(priceSheet.getKey());
			// A base entry is created only when the sheet has none, so saving twice does not add a
			// second one.
			if (basePriceSheetEntry == null) {
				//Add Base Entry
				if (log.isDebugEnabled())
					log.debug("Did not find a Price Sheet entry for " + priceSheet.getName() + " - adding a new one");
				basePriceSheetEntry = generateBasePriceSheetEntryFor(priceSheet.getKey());
				entryData.persist(basePriceSheetEntry);
			}

		} catch (Exception ex) {
			sqlWorkUnit.rollbackOnEnd();
			String errorMsg = "Error persisting Price Sheet data: " + ex.getMessage();
			if (log.isErrorEnabled())
				log.error(errorMsg, ex);
			throw new DataAccessException(errorMsg, ex);
		} finally {
			sqlWorkUnit.end();
		}
		return priceSheet;
	}

	
	/**
	 * Deletes the price sheet indicated by priceSheetKey and all related price sheet entries
	 *
	 * @param priceSheetKey indicating the price sheet to delete
	 * @return the deleted price sheet
	 * @throws DataAccessException if something bad happens
	 */
	public PriceSheet deletePriceSheet(int priceSheetKey) throws DataAccessException {
		// Entries and the sheet are soft-deleted in one work unit. The sheet is marked deleted
		// after its entries.
		SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
		PriceSheetEntryDataBean priceSheetEntryData = new PriceSheetEntryDataBean(sqlWorkUnit);
		PriceSheetDataBean priceSheetData = new PriceSheetDataBean(sqlWorkUnit);
		PriceSheet priceSheet = null;
		try {
			sqlWorkUnit.begin();
			List<PriceSheetEntry> entries = priceSheetEntryData.getPriceSheetEntries(priceSheetKey);
			for (PriceSheetEntry entry : entries) {
				entry.setDeleted(true);
				priceSheetEntryData.persist(entry);
			}
			priceSheet = priceSheetData.getPriceSheet(priceSheetKey);
			priceSheet.setDeleted(true);
			priceSheet = priceSheetData.persist(priceSheet);
		} finally {
			sqlWorkUnit.end();
		}
		return priceSheet;
	}

	
	/**
	 * Generates and returns a new PriceSheetEntry for the provided priceSheetKey.  This entry is modeled with all
	 * the defaults as a base entry would be.
	 *
	 * @param priceSheetKey for which the new PriceSheetEntry is to be generated
	 * @return a new PriceSheetEntry
	 * @see PriceSheetEntry
	 * @see com.valvizo.types.PriceMethodType
	 * 
	 */
	public PriceSheetEntry generateBasePriceSheetEntryFor(int priceSheetKey) {

		// Entry number -1 identifies the base entry. It has no rule ID, so it never appears in
		// rule-ID lookups.
		PriceSheetEntry priceSheetEntry = new PriceSheetEntry();
		priceSheetEntry.setPriceSheetKey(priceSheetKey);
		// the base entry uses entry number -1
		priceSheetEntry.setEntryNo(-1);
		priceSheetEntry.setRuleID(null);
		priceSheetEntry.setPriceMethod(PriceMethodType.Price);
		// The "Price Basis Type" defaults to "by page".
		priceSheetEntry.setPriceBasis(PriceBasisType.Page);
		return priceSheetEntry;
	}

	
	/**
     * @param priceSheetKey - the price sheet key to return an PriceSheetEntry from
     * @param entryNo - the PriceSheetEntry entryNo to return on the PriceSheet
     * @throws DataAccessException if the data cannot be accessed
     * @return a PriceSheetEntry or null if none matches
     */
	public PriceSheetEntry getPriceSheetEntry(int priceSheetKey, int entryNo) throws DataAccessException {
		return priceSheetEntryData.getPriceSheetEntry(priceSheetKey, entryNo);
	}

	
	/**
	 * Given a priceSheetKey, this fetches the base price sheet entry.
	 *
	 * @param priceSheetKey for which data is related
	 * @return the base price sheet entry
	 * @throws DataAccessException if the data cannot be accessed
	 */
	public PriceSheetEntry getBasePriceSheetEntry(int priceSheetKey) throws DataAccessException {
		return priceSheetEntryData.getBasePriceSheetEntry(priceSheetKey);
	}

	
	/**
     * Returns a List of PriceSheetEntry's that are associated with priceSheetKey
     * that match either of the PriceMethodType's if provided and or, if a qRuleData is given to match those entries as well.
     *
     * @param priceSheetKey identifies the price sheet from which entries should be pulled
     * @param priceMethodTypes - if populated will return only entries that match those priceMethodTypes
     * @param qRuleData - if populated will return only entries matching teh qRuleData and PriceMethodType
     * @return the List of matching entries
     * @throws DataAccessException if the data cannot be accessed
     */
	public List<PriceSheetEntry> getPriceSheetEntries(int priceSheetKey, PriceMethodType[] priceMethodTypes, QRuleData qRuleData) throws DataAccessException {
		return priceSheetEntryData.getPriceSheetEntries(priceSheetKey, priceMethodTypes, qRuleData);
	}

	
	/**
     * Saves the provided priceSheetEntry back to the database
     *
     * @param priceSheetEntry to be saved
     * @return the priceSheetEntry after it has been saved
	 * @throws DataAccessException
     */
	public PriceSheetEntry savePriceSheetEntry(PriceSheetEntry priceSheetEntry) throws DataAccessException {
		return priceSheetEntryData.persist(priceSheetEntry);
	}

	
	/**
	 * Marks the provided entry as deleted and saves it.
	 *
	 * @param priceSheetKey for the PriceSheetEntry
	 * @param entryNo for the PriceSheetEntry
	 * @return the deleted price sheet entry
	 * @throws DataAccessException if the data cannot be accessed
	 */
	public PriceSheetEntry deletePriceSheetEntry(int priceSheetKey, int entryNo) throws DataAccessException {
		PriceSheetEntry entry = priceSheetEntryData.getPriceSheetEntry(priceSheetKey, entryNo);
		entry.setDeleted(true);
		return priceSheetEntryData.persist(entry);
	}

	
	/**
	 * Moves the provided priceSheetEntry up or down 1 spot by adjusting the entryNo of the two entries that identify
	 * it's position.
	 *
	 * @param priceSheetKey for the PriceSheetEntry
	 * @param entryNo for the PriceSheetEntry
	 * @param offset indicating to move up (-1) or down (1)
	 * @throws DataAccessException if no entry to swap with is found
	 */
	public void movePriceSheetEntry(int priceSheetKey, int entryNo, int offset) throws DataAccessException {
		//Figure out our from,to order positions
		PriceSheetEntry entry1 = getPriceSheetEntry(priceSheetKey, entryNo);
		PriceSheetEntry entry2 = null;

		// Skips over gaps in entry numbers, for example 3 → 4 (missing) → 5, trying at most 19
		// steps in either direction before giving up.
		while (offset > -20 && offset < 20) {
			entry2 = getPriceSheetEntry(priceSheetKey, entryNo + offset);
			if (entry2 != null)
				break;
			offset = offset > 0 ? offset + 1 : offset - 1;
		}

		if (entry2 == null)
			throw new DataAccessException("Could not find an entry to swap positions with");

		// Only the entry numbers are swapped, and both entries are saved separately outside a
		// shared work unit.
		int swapEntryNo = entry2.getEntryNo();
		entry2.setEntryNo(entry1.getEntryNo());
		entry1.setEntryNo(swapEntryNo);

		savePriceSheetEntry(entry1);
		savePriceSheetEntry(entry2);
	}

	
	/**
	 * This method performes more granular discounts or fee increases based up a list of PriceSheetEntries
	 * that specify discounts for card prefix matches as opposed to login/LDAP user rules
	 * 
	 * The percent is the amount of the original.  E.g. discount of 20% is 80% multiplier
	 * 
	 * In the end this is what we are after!
	 * price = (price) x (1-(%discount/100))
	 * 
	 * @param multiplier
	 * @param priceSheetEntries
	 * @param cardNumber
	 * @return
	 */
	private String getPriceSheetMultiplier(String multiplier, List<PriceSheetEntry> priceSheetEntries, String cardNumber) 
	{
		if (StrUtil.isEmpty(cardNumber)) {
			if (log.isDebugEnabled())
				log.debug("Card number is not found, and the multiplier is " + multiplier);
			return multiplier;
		}

		// Card numbers starting with "<" are treated as not valid and keep the incoming multiplier
		// unchanged.
		if (cardNumber.startsWith("<")) {
			if (log.isDebugEnabled())
				log.debug("A valid card number is not found, and the multiplier is " + multiplier);
			return multiplier;
		}

		//We put the card prefixes into 6 buckets based on the number of digits in the prefix
		Map<String, PrintJobDiscount> discountMap6Char = new Hashtable<String, PrintJobDiscount>();
		Map<String, PrintJobDiscount> discountMap5Char = new Hashtable<String, PrintJobDiscount>();
		Map<String, PrintJobDiscount> discountMap4Char = new Hashtable<String, PrintJobDiscount>();
		Map<String, PrintJobDiscount> discountMap3Char = new Hashtable<String, PrintJobDiscount>();
		Map<String, PrintJobDiscount> discountMap2Char = new Hashtable<String, PrintJobDiscount>();
		Map<String, PrintJobDiscount> discountMap1Char = new Hashtable<String, PrintJobDiscount>();

		//ok, first lets populate the Card Prefixes into buckets by their number of digits
		for (PriceSheetEntry priceSheetEntry : priceSheetEntries) {
			PrintJobDiscount printJobDiscount = new PrintJobDiscount();
			printJobDiscount.setDiscountPercentage(priceSheetEntry.getDiscountPercentage());
			String pattern = priceSheetEntry.getCardPrefix();
			// also remove the * in case it is entered, and remove spaces
			pattern = pattern.replace("*", "").trim();
			String id = pattern;
			printJobDiscount.setPrefix(pattern);
			

			// Prefixes are bucketed by length after stripping "*" and trimming. A length of 0 or
			// more than 6 falls into the one-character map under its full text, so it can only
			// match a one-character slice of the card.
			switch (pattern.length()) {
				case 6: {
						// Within a bucket a later entry with the same prefix replaces an earlier
						// one, so the last entry in list order wins.
						discountMap6Char.put(id, printJobDiscount);
						break;
					}
				case 5: {
						discountMap5Char.put(id, printJobDiscount);
					break;
				}
				case 3: {
						discountMap3Char.put(id, printJobDiscount);
					break;
				}
				case 4: {
						discountMap4Char.put(id, printJobDiscount);
					break;
				}
				case 2: {
						discountMap2Char.put(id, printJobDiscount);
					break;
				}
				//Assume anything else is a single digit prefix
				default: {
						discountMap1Char.put(id, printJobDiscount);
				}
			}
		}

		//First assume their is no discount/multiplier effect!
		BigDecimal discountPercentage = new BigDecimal(100);
		boolean found = false;
		String prefix = null;
		PrintJobDiscount printJobDiscount = null;
		//If we have a card number, try to match on the discount rules!
		if (cardNumber != null && cardNumber.length() > 6) {
			String firstSixChar = cardNumber.substring(0, 6);

			//Go from the MOST specific rule to least specific rule
			//6 digit due firstSixChar digit
			if (!found && discountMap6Char.containsKey(firstSixChar)) {
				printJobDiscount = discountMap6Char.get(firstSixChar);
				found = true;
				prefix = firstSixChar;
				//      100% -  30%  =   70% (i.e. 30% off)
				discountPercentage = discountPercentage.subtract(new BigDecimal(printJobDiscount.getDiscountPercentage()));
			}

			//5 digit due firstSixChar digit
			if (!found && discountMap5Char.containsKey(firstSixChar.substring(0, 5))) {
				printJobDiscount = discountMap5Char.get(firstSixChar.substring(0, 5));
				found = true;
				prefix = firstSixChar.substring(0, 5);
				discountPercentage = discountPercentage.subtract(new BigDecimal(printJobDiscount.getDiscountPercentage()));
			}

			//4 digit due firstSixChar digit
			if (!found && discountMap4Char.containsKey(firstSixChar.substring(0, 4))) {
				printJobDiscount = discountMap4Char.get(firstSixChar.substring(0, 4));
				found = true;
				prefix = firstSixChar.substring(0, 4);
				discountPercentage = discountPercentage.subtract(new BigDecimal(printJobDiscount.getDiscountPercentage()));
			}

			//3 digit due firstSixChar digit
			if (!found && discountMap3Char.containsKey(firstSixChar.substring(0, 3))) {
				printJobDiscount = discountMap3Char.get(firstSixChar.substring(0, 3));
				found = true;
				prefix = firstSixChar.substring(0, 3);
				discountPercentage = discountPercentage.subtract(new BigDecimal(printJobDiscount.getDiscountPercentage()));
			}

			//2 digit due firstSixChar digit
			if (!found && discountMap2Char.containsKey(firstSixChar.substring(0, 2))) {
				printJobDiscount = discountMap2Char.get(firstSixChar.substring(0, 2));
				found = true;
				prefix = firstSixChar.substring(0, 2);
				discountPercentage = discountPercentage.subtract(new BigDecimal(printJobDiscount.getDiscountPercentage()));
			}

			//1 digit due firstSixChar digit
			if (!found && discountMap1Char.containsKey(firstSixChar.substring(0, 1))) {
				printJobDiscount = discountMap1Char.get(firstSixChar.substring(0, 1));
				found = true;
				prefix = firstSixChar.substring(0, 1);
				discountPercentage = discountPercentage.subtract(new BigDecimal(printJobDiscount.getDiscountPercentage()));
			}
		}

		// Turns the remaining percentage into a factor and scales the incoming multiplier by it.
		// For example, a 20% discount leaves 80, 80 / 100 = 0.8, and 0.8 × "1" gives "0.8".
		// Dividing by 100 always ends in a finite decimal, so BigDecimal.divide cannot throw here.
		String newMultiplier = discountPercentage.divide(new BigDecimal(100)).multiply(new BigDecimal(multiplier)).toString();

		if (log.isDebugEnabled()) {
			if (found) {
				log.debug("Discount for the card number " + cardNumber + " based on card-prefix of " + prefix + " and the multiplier is " + newMultiplier);
			} else {
				log.debug("No discount found for card number " + cardNumber + " based on card-prefix.  and the multiplier is " + newMultiplier);
			}
		}

		return newMultiplier;
	}

}
