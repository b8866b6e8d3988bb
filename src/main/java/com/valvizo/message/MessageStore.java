/*
 * Builds the messages shown to users after print jobs are released or dequeued. The count methods
 * choose the wording from the number: 0 reads "No jobs were", 1 reads "1 job was" and any other
 * value reads "N jobs were". Printer names are appended after " to " only when they are not blank,
 * and are trimmed first.
 */
package com.valvizo.message;

import com.valvizo.extended.ReleaseStatus;

public class MessageStore {

	public static String getJobsReleaseFailedMsg(boolean freeJobs)
	{
		StringBuilder msg = new StringBuilder();
		msg.append("A problem occurred and the ");
		if(freeJobs)
		{
			msg.append("free ");
		}
		msg.append("print jobs failed to be released.");
		return msg.toString();
	}
	
	public static String getJobsReleaseDelayMsg(boolean freeJobs,
			                                    String printerNames)
	{
		StringBuilder msg = new StringBuilder();
		msg.append("There was a problem releasing some ");
		if(freeJobs)
		{
			msg.append("free ");
		}
		msg.append("print jobs. There might be an issue printing ");
		if(printerNames!=null && printerNames.trim().length()>0)
		{
			msg.append(" to ");
			msg.append(printerNames.trim());
		}
		msg.append('.');
		return msg.toString();
	}
	
	public static String getJobsReleaseNormalMsg(int numJobs,
                                                 String printerNames)
	{
		StringBuilder msg = new StringBuilder();
		// For example, 3 jobs to "P1 " gives "3 jobs were released for printing to P1.", and 0
		// jobs with no printers gives "No jobs were released for printing."
		msg.append(numJobs==0?"No":Integer.toString(numJobs))
		   .append(" job").append(numJobs==1?" was":"s were")
		   .append(" released for printing");
		if(printerNames!=null && printerNames.trim().length()>0)
		{
			msg.append(" to ");
			msg.append(printerNames.trim());
		}
		msg.append('.');
		return msg.toString();
	}
	
	public static String getJobsReleaseNormalMsgForPayStation(ReleaseStatus releaseStatus)
	{
		StringBuilder msg = new StringBuilder();
		msg.append("The job");
		// Only a paid count above one gives the plural, so a count of 0 or 1 both read "The job
		// was released for printing...".
		if(releaseStatus.getPaidCount()>1)
			msg.append("s were");
		else
			msg.append(" was");
		msg.append(" released for printing...");
		return msg.toString();
	}
	
	public static String getJobsDequeuedMsg(int numJobs)
	{
		StringBuilder msg = new StringBuilder();
		msg.append(numJobs==0?"No":Integer.toString(numJobs))
		   .append(" job").append(numJobs==1?" was":"s were")
		   .append(" previously printed or deleted per system rules.");
		return msg.toString();
	}
	
	public static String getAllJobsDequeuedMsg()
	{
		return "All jobs were previously printed or deleted per system rules.";
	}
}
