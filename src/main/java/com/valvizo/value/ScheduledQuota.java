/*
 * Holds one quota schedule as a change-tracked value object: an amount, the purse it applies to,
 * an active window between the effective and expiration timestamps, and repeat settings. The
 * repeat settings are split across a repeat option, daily, weekly and monthly frequencies, weekday
 * flags, month days and specific dates. Every setter first passes the current field and the new
 * value to the inherited setModified and only then assigns, so the base class sees the old value
 * before it is replaced. The update timestamp accessors override ones declared by the base class,
 * but the value itself is held here.
 */
package com.valvizo.value;

import com.valvizo.extended.DayOfWeekData;
import com.valvizo.extended.Price;
import com.valvizo.types.RepeatOptionType;

import java.sql.Timestamp;

public class ScheduledQuota extends DataTransferObject {

	private static final long serialVersionUID = 1877039693359247673L;

	public static final String wildcardKey = "*";

	private String scheduleID;
	private int purseKey;
	private boolean active;
	private boolean applyToNewUser;
	/**
	 * Starts as an empty Price, so the amount is not null after construction; the getter hands out
	 * this same object, so edits made through it skip setModified.
	 */
	private Price quotaAmt = new Price(); // NOT NULL
	private boolean accrue; // TRUE: accrue unused quota, FALSE: do not accrue
	/**
	 * Defaults to all weekdays selected; unlike setQuotaAmt, the setter stores the passed object
	 * itself rather than a copy.
	 */
	private DayOfWeekData weeklyDays = DayOfWeekData.getAllAsObject();
	private Timestamp effectiveDate;
	private Timestamp expirationDate;
	/**
	 * Set to the construction time, so a new object already carries an update time before any
	 * setter runs.
	 */
	private Timestamp updateDate = new Timestamp(System.currentTimeMillis());
	private String updateByUserID;
	/**
	 * Starts at Never; its accessors are named getRepeatOptionType and setRepeatOptionType rather
	 * than after the field.
	 */
	private RepeatOptionType repeatOption = RepeatOptionType.Never;

	private int dailyFreq;
	private int weeklyFreq;
	private int monthlyFreq;
	/**
	 * Month days and specific dates start as empty strings, not null, so they can be read without
	 * a null check until a setter stores null.
	 */
	private String monthlyDays = "";
	private String specificDates = "";

	public String getScheduleID() {
		return scheduleID;
	}

	public void setScheduleID(String scheduleID) {
		setModified(this.scheduleID, scheduleID);
		this.scheduleID = scheduleID;
	}

	public int getPurseKey() {
		return purseKey;
	}

	public void setPurseKey(int purseKey) {
		setModified(this.purseKey, purseKey);
		this.purseKey = purseKey;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		setModified(this.active, active);
		this.active = active;
	}

	public boolean isApplyToNewUser() {
		return applyToNewUser;
	}

	public void setApplyToNewUser(boolean applyToNewUser) {
		setModified(this.applyToNewUser, applyToNewUser);
		this.applyToNewUser = applyToNewUser;
	}

	public Price getQuotaAmt() {
		return quotaAmt;
	}

	public void setQuotaAmt(Price quotaAmt) {
		// setModified is given the caller's object, while the field keeps a fresh copy, so later
		// changes to the caller's Price do not reach this schedule.
		setModified(this.quotaAmt, quotaAmt);
		this.quotaAmt = new Price(quotaAmt); // copy
	}

	public boolean isAccrue() {
		return accrue;
	}

	public void setAccrue(boolean accrue) {
		setModified(this.accrue, accrue);
		this.accrue = accrue;
	}

	public DayOfWeekData getWeeklyDays() {
		return weeklyDays;
	}

	public void setWeeklyDays(DayOfWeekData weeklyDays) {
		setModified(this.weeklyDays, weeklyDays);
		this.weeklyDays = weeklyDays;
	}

	public Timestamp getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(Timestamp effectiveDate) {
		setModified(this.effectiveDate, effectiveDate);
		this.effectiveDate = effectiveDate;
	}

	public Timestamp getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Timestamp expirationDate) {
		setModified(this.expirationDate, expirationDate);
		this.expirationDate = expirationDate;
	}

	@Override
	public Timestamp getUpdateDate() {
		return updateDate;
	}

	@Override
	public void setUpdateDate(Timestamp updateDate) {
		setModified(this.updateDate, updateDate);
		this.updateDate = updateDate;
	}

	public String getUpdateByUserID() {
		return updateByUserID;
	}

	public void setUpdateByUserID(String updateByUserID) {
		setModified(this.updateByUserID, updateByUserID);
		this.updateByUserID = updateByUserID;
	}

	public RepeatOptionType getRepeatOptionType() {
		return repeatOption;
	}

	public void setRepeatOptionType(RepeatOptionType repeatOption) {
		setModified(this.repeatOption, repeatOption);
		this.repeatOption = repeatOption;
	}

	public int getDailyFreq() {
		return dailyFreq;
	}

	public void setDailyFreq(int dailyFreq) {
		setModified(this.dailyFreq, dailyFreq);
		this.dailyFreq = dailyFreq;
	}

	public int getMonthlyFreq() {
		return monthlyFreq;
	}

	public void setMonthlyFreq(int monthlyFreq) {
		setModified(this.monthlyFreq, monthlyFreq);
		this.monthlyFreq = monthlyFreq;
	}

	public String getMonthlyDays() {
		return monthlyDays;
	}

	public void setMonthlyDays(String monthlyDays) {
		setModified(this.monthlyDays, monthlyDays);
		this.monthlyDays = monthlyDays;
	}

	public int getWeeklyFreq() {
		return weeklyFreq;
	}

	public void setWeeklyFreq(int weeklyFreq) {
		setModified(this.weeklyFreq, weeklyFreq);
		this.weeklyFreq = weeklyFreq;
	}

	public void setSpecificDates(String specificDates) {
		setModified(this.specificDates, specificDates);
		this.specificDates = specificDates;
	}

	public String getSpecificDates() {
		return specificDates;
	}
}
