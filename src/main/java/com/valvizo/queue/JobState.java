/*
 * Defines a fixed set of job states, each a code and a description, and registers each one in a
 * shared list as its constant is created; find looks a state up by code.
 */
package com.valvizo.queue;

import java.util.ArrayList;
import java.util.List;

public class JobState
{
    private int code;
    private String desc;

	private static final List<JobState> statusList = new ArrayList<JobState>();

    /**
     * Private, so the list holds only the constants below, in declaration order.
     */
    private JobState(int code, String desc) {
        this.code = code;
        this.desc = desc;
		statusList.add(this);
	}

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

	public final static List<JobState> getList()
	{
		return statusList;
    }

	/**
	 * Linear scan of the list; returns null for an unregistered code such as 0.
	 */
	public static JobState find(int code)
	{
		for (JobState jobState : statusList)
		{
			if (code == jobState.code) {
				return jobState;
			}
		}
		
		return null;
	}

	public final static JobState Track =  new JobState(1, "Track");
    public final static JobState Process = new JobState(2, "Process");
	/**
	 * Code 10 sits between 2 and 3, so getList yields codes 1, 2, 10, 3, 4 and onward.
	 */
	public final static JobState InProcess = new JobState(10, "Processing");

    public final static JobState Hold = new JobState(3, "Hold");
    public final static JobState Wait = new JobState(4, "Wait");

    public final static JobState Delete = new JobState(5, "Delete");
    public final static JobState ManualDiscard = new JobState(6, "ManualDiscard");
	public final static JobState Redirect = new JobState(7, "Redirect");
	public final static JobState Release = new JobState(8, "Release");
	public final static JobState Requeue = new JobState(9, "Requeue");
}
