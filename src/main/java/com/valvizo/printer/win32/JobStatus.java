/*
 * Defines job status flags as bit values; each constructor call registers its instance in a shared
 * map keyed by code, so find can return the instance for an exact code. isSet and isPrintCapable
 * test flags within a combined status value.
 */
package com.valvizo.printer.win32;

import java.util.HashMap;
import java.util.Map;

// Represents a print job status
public class JobStatus
	{
	protected JobStatus(long code, String desc)
		{
		this.code = code;
		this.desc = desc;
		hmAll.put(code, this);
		}

	private long code;
	private String desc;

	public final long getCode()
		{
		return code;
		}

	public final String getDesc()
		{
		return desc;
		}

	public final boolean isSet(long bitFlags)
		{
		// True only when every bit of this code is present; NoStatus has code 0, so its isSet is
		// true for any input.
		return (bitFlags & code) == code;
		}

	public final static JobStatus find(long code)
		{
		// Only single registered codes match; a combined value such as 0x18 returns null.
		if (!hmAll.containsKey(code))
			return null;
		return hmAll.get(code);
		}

	public final static boolean isPrintCapable(long jobStatus)
		{
		// 0x18 (Spooling plus Printing) gives true, 0x08 gives false, 0 gives true.
		return jobStatus == NoStatus.code || Printing.isSet(jobStatus);
		}

	/**
	 * Must stay above the constants: static fields initialise in textual order, and each
	 * constant's constructor writes to this map.
	 */
	private final static Map<Long, JobStatus> hmAll = new HashMap<Long, JobStatus>();

	public final static JobStatus
		NoStatus = new JobStatus(0x0L, "No Status"),
		Paused = new JobStatus(0x01L, "Paused"),
		Error = new JobStatus(0x02L, "Error"),
		Deleting = new JobStatus(0x04L, "Deleting"),
		Spooling = new JobStatus(0x08L, "Spooling"),
		Printing = new JobStatus(0x10L, "Printing"),
		Offline = new JobStatus(0x20L, "Offline"),
		PaperOut = new JobStatus(0x40L, "Paper Out"),
		Printed = new JobStatus(0x80L, "Printed"),
		Deleted = new JobStatus(0x100L, "Deleted"),
		Blocked = new JobStatus(0x200L, "Blocked"),
		UserIntervention = new JobStatus(0x400L, "User Intervention"),
		Restart = new JobStatus(0x800L, "Restart"),
		JobStatusComplete = new JobStatus(0x1000L, "Complete"),
		Retained = new JobStatus(0x2000L, "Retained"),
		RenderingLocally = new JobStatus(0x4000L, "Rendering Locally");
	}
