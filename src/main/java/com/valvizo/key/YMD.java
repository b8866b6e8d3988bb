/*
 * Holds a date as public year, month (1-12) and day fields and packs it into one int that counts
 * 31-day months and 372-day years from 2000, as the license decoder reads it.
 */
package com.valvizo.key;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class YMD 
{
	public int year;
	public int month;
	public int day;

	/**
	 * Uses today's date in the default time zone.
	 */
	public YMD() 
	{
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		year  = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH)+1;
		day   = calendar.get(Calendar.DAY_OF_MONTH);
	}

	public YMD(int year, int month, int day) 
	{
		this.year  = year;
		this.month = month;
		this.day   = day;
	}

	public YMD(Calendar calendar) 
	{
		this.year  = calendar.get(Calendar.YEAR);
		this.month = calendar.get(Calendar.MONTH)+1;
		this.day   = calendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getSerial()
	{
		// Nothing is validated, so day 31 of any month packs and unpacks unchanged.
		return 372*(year-2000) + 31*(month-1) + (day-1);
	}

	public void setSerial(int serializedDate)
	{
		// For 400: 400 / 372 = 1 gives year 2001; 400 % 372 = 28 gives month 1 and day 29.
		year  = 2000 + serializedDate/372;
		month = 1 + (serializedDate % 372)/31;
		day   = 1 + (serializedDate % 372) % 31;
	}

	@Override
	public String toString()
	{
		NumberFormat nf4 = NumberFormat.getIntegerInstance();
		nf4.setMinimumIntegerDigits(4);
		nf4.setGroupingUsed(false);

		// Grouping is left on, which has no effect for values below 1000.
		NumberFormat nf2 = NumberFormat.getIntegerInstance();
		nf2.setMinimumIntegerDigits(2);

		return    nf4.format(year) 
		+ '-' + nf2.format(month) 
		+ '-' + nf2.format(day);
	}
}
