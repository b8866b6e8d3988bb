package com.valvizo.value;

import com.valvizo.extended.DayOfWeekData;
import com.valvizo.extended.Price;
import com.valvizo.types.PriceBasisType;
import com.valvizo.types.PriceMethodType;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Defines all columns of the
 * "PriceSheetEntry" as fields with corresponding getters/setters.
 */
public class PriceSheetEntry extends CompositeKeyDataTransferObject {
	// This value was generated for serialization among different versions
	private static final long serialVersionUID = -6791097598482821849L;
	/**
	 * -1 marks the base entry and -2 marks an unassigned entry. Numbers assigned to other entries
	 * start at 20.
	 */
	public static final int BASE_ENTRY_NO = -1;
	public static final int INVALID_ENTRY_NO = -2;
	public static final int STARTING_ENTRY_NO = 20;
	// member variables:
	private int priceSheetKey;
	private int entryNo;
	private DayOfWeekData dayOfWeekData;
	private int hourStart;
	private int minuteStart;
	private int hourEnd;
	private int minuteEnd;
	private boolean usingTimeFilter;
	/**
	 * ruleID is an Integer so that null can mean the entry was not set by a rule.
	 */
	private Integer ruleID;
	private PriceMethodType priceMethod;
	private PriceBasisType priceBasis;
	private Price initialPageCost;
	private int initialPages;
	private Price pageCost;
	private String cardPrefix;
	private int discountPercentage;

	public PriceSheetEntry() {
		super();
		// A new entry starts as invalid, so isBaseEntry is false until a number is set.
		this.entryNo = INVALID_ENTRY_NO;
		// By default the entry covers every day, 00:00 to 23:59, with the time filter off, so it
		// applies at all times.
		this.dayOfWeekData = DayOfWeekData.getAllAsObject();
		this.hourStart = 0;
		this.minuteStart = 0;
		this.hourEnd = 23;
		this.minuteEnd = 59;
		this.usingTimeFilter = false;
		this.ruleID = null;
		this.priceMethod = PriceMethodType.Price;
		this.priceBasis = PriceBasisType.Page;
		// Both cost fields start as fresh Price objects, so the formatting methods can call
		// formatCurrency without null checks.
		this.initialPageCost = new Price();
		this.initialPages = 0;
		this.pageCost = new Price();
		this.cardPrefix = null;
		this.discountPercentage = 0;
	}

	/**
	 * The key is priceSheetKey then entryNo, so entry numbers only need to be unique within one
	 * sheet.
	 */
	@Override
	public List<Object> getKeys() {
		List<Object> keyList = new ArrayList<Object>();
		keyList.add(this.priceSheetKey);
		keyList.add(this.entryNo);
		return keyList;
	}

	public int getPriceSheetKey() {
		return this.priceSheetKey;
	}

	public void setPriceSheetKey(int priceSheetKey) {
		setModified(this.priceSheetKey, priceSheetKey);
		this.priceSheetKey = priceSheetKey;
	}

	public boolean isBaseEntry() {
		return (this.entryNo == BASE_ENTRY_NO);
	}

	public int getEntryNo() {
		return this.entryNo;
	}

	public void setEntryNo(int entryNo) {
		setModified(this.entryNo, entryNo);
		this.entryNo = entryNo;
	}

	public DayOfWeekData getDayOfWeekData() {
		return this.dayOfWeekData;
	}

	public void setDayOfWeekData(DayOfWeekData dayOfWeekData) {
		setModified(this.dayOfWeekData, dayOfWeekData);
		this.dayOfWeekData = dayOfWeekData;
	}

	public int getHourStart() {
		return this.hourStart;
	}

	public void setHourStart(int hourStart) {
		setModified(this.hourStart, hourStart);
		this.hourStart = hourStart;
	}

	/**
	 * @return the minuteStart
	 */
	public int getMinuteStart() {
		return this.minuteStart;
	}

	/**
	 * @param minuteStart the minuteStart to set
	 */
	public void setMinuteStart(int minuteStart) {
		setModified(this.minuteStart, minuteStart);
		this.minuteStart = minuteStart;
	}

	public int getHourEnd() {
		return this.hourEnd;
	}

	public void setHourEnd(int hourEnd) {
		setModified(this.hourEnd, hourEnd);
		this.hourEnd = hourEnd;
	}

	/**
	 * @return the minuteEnd
	 */
	public int getMinuteEnd() {
		return this.minuteEnd;
	}

	/**
	 * @param minuteEnd the minuteEnd to set
	 */
	public void setMinuteEnd(int minuteEnd) {
		setModified(this.minuteEnd, minuteEnd);
		this.minuteEnd = minuteEnd;
	}

	/**
	 * @return the usingTimeFilter
	 */
	public boolean isUsingTimeFilter() {
		return this.usingTimeFilter;
	}

	/**
	 * @param usingTimeFilter the usingTimeFilter to set
	 */
	public void setUsingTimeFilter(boolean usingTimeFilter) {
		setModified(this.usingTimeFilter, usingTimeFilter);
		this.usingTimeFilter = usingTimeFilter;
	}

	/**
	 * @return The ruleID that was used to set this entry, if present
	 */
	public Integer getRuleID() {
		return this.ruleID;
	}

	/**
	 * @param ruleID The ruleID that was used to set this entry
	 */
	public void setRuleID(Integer ruleID) {
		setModified(this.ruleID, ruleID);
		this.ruleID = ruleID;
	}

	public PriceMethodType getPriceMethod() {
		return this.priceMethod;
	}

	public void setPriceMethod(PriceMethodType priceMethod) {
		setModified(this.priceMethod, priceMethod);
		this.priceMethod = priceMethod;
	}

	public PriceBasisType getPriceBasis() {
		return this.priceBasis;
	}

	public void setPriceBasis(PriceBasisType priceBasis) {
		setModified(this.priceBasis, priceBasis);
		this.priceBasis = priceBasis;
	}

	/**
	 * Get the cost charged for the initial pages
	 */
	public Price getInitialPageCost() {
		return this.initialPageCost;
	}

	/**
	 * Set the cost charged for the initial pages
	 */
	public void setInitialPageCost(Price initialPageCost) {
		setModified(this.initialPageCost, initialPageCost);
		this.initialPageCost = initialPageCost;
	}

	/**
	 * Get the number of pages that should be charged at the initialPageCost (only applies when PriceBasisType == PriceBasisType.Page)
	 */
	public int getInitialPages() {
		return this.initialPages;
	}

	/**
	 * Set the number of pages that should be charged at the initialPageCost (only applies when PriceBasisType == PriceBasisType.Page)
	 */
	public void setInitialPages(int initialPages) {
		setModified(this.initialPages, initialPages);
		this.initialPages = initialPages;
	}

	public Price getPageCost() {
		return this.pageCost;
	}

	public void setPageCost(Price pageCost) {
		setModified(this.pageCost, pageCost);
		this.pageCost = pageCost;
	}

	public String getFormattedPageCost() {
		// Free entries skip cost formatting, so their Price fields are never read here.
		if (this.priceMethod.equals(PriceMethodType.Free)) return "Free";

		String price = this.pageCost.formatCurrency() + " per " + this.priceBasis.getUnits();

		// The initial-page line is added only for page pricing with at least one initial page, for
		// example "$0.10 per page<br>$0.00 for first 5". It is HTML, joined with a br tag.
		if (this.priceBasis.equals(PriceBasisType.Page) && this.initialPages > 0)
			price += "<br>" + this.initialPageCost.formatCurrency() + " for first " + this.initialPages;

		return price;
	}

	/**
	 * @return the formatted days and time range for display
	 */
	public String getFormattedTime() {
		// An empty day set or a disabled filter both show as "Always" before any time is
		// formatted.
		if (this.dayOfWeekData.isEmpty() || !this.usingTimeFilter) return "Always";
		NumberFormat timeFormat = NumberFormat.getIntegerInstance();
		// With two-digit padding, 9 and 5 format as "09:05".
		timeFormat.setMinimumIntegerDigits(2);
		StringBuilder formattedDayTime = new StringBuilder();
		formattedDayTime
		.append(this.dayOfWeekData.getFormattedDays())
		.append(' ')
		.append(timeFormat.format(this.hourStart)).append(':').append(timeFormat.format(this.minuteStart))
		.append('-')
		.append(timeFormat.format(this.hourEnd)).append(':').append(timeFormat.format(this.minuteEnd));

		String s = formattedDayTime.toString();
		// A filter spanning the whole week and the whole day is shown as "Always". This depends on
		// getFormattedDays producing "Sun-Sat" for all days.
		if (s.equals("Sun-Sat 00:00-23:59"))
			return "Always";
		else
			return s;
	}

	/**
	 * @return the cardPrefix
	 */
	public String getCardPrefix() {
		return this.cardPrefix;
	}

	/**
	 * @param cardPrefix the cardPrefix to set
	 */
	public void setCardPrefix(String cardPrefix) {
		setModified(this.cardPrefix, cardPrefix);
		this.cardPrefix = cardPrefix;
	}

	/**
	 * @return the discountPercentage
	 */
	public int getDiscountPercentage() {
		return this.discountPercentage;
	}

	/**
	 * @param discountPercentage the discountPercentage to set
	 */
	public void setDiscountPercentage(int discountPercentage) {
		setModified(this.discountPercentage, discountPercentage);
		this.discountPercentage = discountPercentage;
	}
}
