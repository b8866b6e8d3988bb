/*
 * Pairs a job id with a path in public mutable fields.
 */
package com.valvizo.printer.win32;

public class AddJobInfo
{
	public long jobId;
	public String path;

	public AddJobInfo(long jobId, String path)
		{
		this.jobId = jobId;
		this.path = path;
		}
}
