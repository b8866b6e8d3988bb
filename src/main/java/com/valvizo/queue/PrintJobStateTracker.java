/*
 * Tracks the JobState of each job number in one queue. Single-job reads and writes lock the map,
 * while the batch helpers first collect the job numbers in a given state and then update or remove
 * them, moving jobs between states in bulk, for example every Hold job to Process.
 */
package com.valvizo.queue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintJobStateTracker
{
	private int queueNo;
	private Map<Integer, JobState> jobNumToJobStateMap = new HashMap<Integer, JobState>();

	public PrintJobStateTracker(int queueNo)
	{
		this.queueNo = queueNo;
	}

	public int getQueueNo()
	{
		return queueNo;
    }

	/**
	 * Copies the keys into a new list, so the caller can keep it after the map changes.
	 */
	public List<Integer> getJobNumbers()
	{
		return new ArrayList<Integer>(jobNumToJobStateMap.keySet());
	}

	public JobState getJobState(int jobNo)
	{
		synchronized (jobNumToJobStateMap)
		{
			return jobNumToJobStateMap.get(jobNo);
		}
	}

	/**
	 * Returns false when the job is absent, so asking with a null state also gives false.
	 */
	public boolean isJobState(int jobNo, JobState jobState)
	{
		JobState oldJobstate = getJobState(jobNo);
		if (oldJobstate != null)
		{
			if (oldJobstate.equals(jobState))
			{
				return true;
			}
		}

		return false;
	}

	public void setJobState(int jobNo, JobState state)
	{
		synchronized (jobNumToJobStateMap)
		{
			jobNumToJobStateMap.put(jobNo, state);
		}
	}

	/**
	 * Each job is set under its own lock acquisition, so other threads can see a partly updated
	 * batch.
	 */
	public void setJobsToState(List<Integer> jobNumbersList, JobState state) {
		if (jobNumbersList == null || jobNumbersList.size() == 0) return;
		
		for (int nextJobNo: jobNumbersList) {
			setJobState(nextJobNo, state);
		}
	}

	public void removeJob(int jobNo)
	{
		synchronized (jobNumToJobStateMap)
		{
			jobNumToJobStateMap.remove(jobNo);
		}
	}

	/**
	 * Holds the lock across the whole loop; removeJob locks again, which Java's reentrant monitors
	 * allow.
	 */
	public void removeJobs(List<Integer> jobNumbersList)
	{
		synchronized (jobNumToJobStateMap)
		{
			for (int nextJobNo : jobNumbersList)
			{
				removeJob(nextJobNo);
			}
		}
	}

	public List<Integer> getJobNumbersInState(JobState jobState)
	{
		List<Integer> jobNumbersList = new ArrayList<Integer>();
		synchronized (jobNumToJobStateMap)
		{
			for (Map.Entry<Integer, JobState> integerJobStateEntry : jobNumToJobStateMap.entrySet())
			{
				JobState nextJobState = integerJobStateEntry.getValue();
				if (nextJobState.equals(jobState))
				{
					jobNumbersList.add(integerJobStateEntry.getKey());
				}
			}
		}

		return jobNumbersList;
	}

	public int getTotalJobCount()
	{
		synchronized (jobNumToJobStateMap)
		{
			return jobNumToJobStateMap.size();
		}
	}
	
	/**
	 * Counts jobs per state, then joins the counts in HashMap order, so two Track jobs and one
	 * Hold job give "[Track: 2, Hold: 1]" or "[Hold: 1, Track: 2]"; an empty tracker gives an
	 * empty string with no brackets.
	 */
	public String getJobsPerStateAsSummaryString()
	{
		Map<JobState, Integer> jobStateToTotalsMap = new HashMap<JobState, Integer>();
		synchronized (jobNumToJobStateMap)
		{
			for (Map.Entry<Integer, JobState> integerJobStateEntry : jobNumToJobStateMap.entrySet())
			{
				JobState nextJobState = integerJobStateEntry.getValue();
				if (jobStateToTotalsMap.containsKey(nextJobState))
				{
					Integer nextJobCount = jobStateToTotalsMap.get(nextJobState);
					nextJobCount++;
					jobStateToTotalsMap.put(nextJobState, nextJobCount);
				}
				else
				{
					jobStateToTotalsMap.put(nextJobState, 1);
				}
			}
		}


        StringBuilder summary = new StringBuilder();
		for (Map.Entry<JobState, Integer> jobStateIntegerEntry : jobStateToTotalsMap.entrySet())
		{
			Integer count = jobStateIntegerEntry.getValue();
			if (summary.length() > 0)
			{
				summary.append(", ");
			}
			summary.append(jobStateIntegerEntry.getKey().getDesc());
			summary.append(": ").append(count);
		}
        
		if (summary.length() > 0)
		{
			summary.insert(0, '[');
			summary.append(']');
		}
		
		return summary.toString();
	}

	/**
	 * Boxes the number and delegates to the Integer overload.
	 */
	public boolean isPresent(int jobNo)
	{
		return isPresent(new Integer(jobNo));
	}

	public boolean isPresent(Integer jobNo)
	{
		synchronized (jobNumToJobStateMap)
		{
			return jobNumToJobStateMap.containsKey(jobNo);
		}
	}

	public void unhold()
	{
		setJobsToState(getJobNumbersInState(JobState.Hold), JobState.Process);
    }

	/**
	 * Moves jobs in Hold to Wait; the lookup and the update take the lock separately.
	 */
	public void clearProcessed()
	{
		setJobsToState(getJobNumbersInState(JobState.Hold), JobState.Wait);
    }

	/**
	 * Drops every job that is in Wait when the lookup runs.
	 */
	public void clearWaiting()
	{
		removeJobs(getJobNumbersInState(JobState.Wait));
	}
}
