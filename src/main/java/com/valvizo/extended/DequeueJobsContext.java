/*
 * Collects job keys grouped by dequeue action and records which actions count toward dequeuing and
 * which toward archiving. Jobs go in through add and actions through the two setting methods.
 * Counts and ListStringData results are then read by walking those settings lists in the order the
 * actions were registered. Job lists and settings are cleared independently.
 */
package com.valvizo.extended;

import com.valvizo.types.DequeueActionType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DequeueJobsContext implements Serializable {
	
	private static final long serialVersionUID = -5735293023749449976L;
	
	/**
	 * Keyed by the action's String key, so actions that share a key share one list.
	 */
	private Map<String, List<Integer>> dequeueActionKeyToJobKeyListMap = new HashMap<String, List<Integer>>();
	private List<DequeueActionType> dequeueActionsForDequeueList = new ArrayList<DequeueActionType>();
	private List<DequeueActionType> dequeueActionsForArchiveList = new ArrayList<DequeueActionType>();
	private boolean archiveWithTolerance = true;  
	
	public void clearJobLists() {
		dequeueActionKeyToJobKeyListMap.clear();
	}
	
	public void clearDequeueActionSettings() {
		dequeueActionsForDequeueList.clear();
		dequeueActionsForArchiveList.clear();
	}
	
	/**
	 * Skips an action that is already present by equals, so each action is walked only once by
	 * getDequeueList.
	 */
	public void addSettingForDequeuing(DequeueActionType dequeueActionType) {
		if (!this.dequeueActionsForDequeueList.contains(dequeueActionType)) {
			this.dequeueActionsForDequeueList.add(dequeueActionType);
		}
	}
	
	/**
	 * A read-only copy, so settings added later do not appear in a list already handed out.
	 */
	public List<DequeueActionType> getDequeueSettings() {
		return Collections.unmodifiableList(new ArrayList<DequeueActionType>(this.dequeueActionsForDequeueList));
	}
	
	public void addSettingForArchiving(DequeueActionType dequeueActionType) {
		if (!this.dequeueActionsForArchiveList.contains(dequeueActionType)) {
			this.dequeueActionsForArchiveList.add(dequeueActionType);
		}
	}
	
	public List<DequeueActionType> getArchivingSettings() {
		return Collections.unmodifiableList(new ArrayList<DequeueActionType>(this.dequeueActionsForArchiveList));
	}
	
	/**
	 * Appends the job key to the list of the given action; duplicates are kept.
	 * 
	 * @param dequeueAction
	 * @param jobKey
	 */
	public void add(DequeueActionType dequeueAction, int jobKey) {
		// getList returns an unstored list for an unknown key, so this put is what keeps the first
		// job of an action.
		List<Integer> retrievedList = getList(dequeueAction);
		retrievedList.add(jobKey);
		dequeueActionKeyToJobKeyListMap.put(dequeueAction.getKey(), retrievedList);
	}
	
	/**
	 * For a known key this is the stored list itself, so changing it changes the context; an
	 * unknown key yields a fresh empty list that is not stored.
	 */
	public List<Integer> getList(DequeueActionType dequeueAction) {
		List<Integer> retrievedList = dequeueActionKeyToJobKeyListMap.get(dequeueAction.getKey());
		if (retrievedList == null) {
			retrievedList = new ArrayList<Integer>();
		}
		return retrievedList;
	}
	
	public List<Integer> getList(String dequeueActionKey) {
		List<Integer> retrievedList = dequeueActionKeyToJobKeyListMap.get(dequeueActionKey);
		if (retrievedList == null) {
			retrievedList = new ArrayList<Integer>();
		}
		return retrievedList;
	}
	
	public int getListCount(DequeueActionType dequeueAction) {
		return getList(dequeueAction).size();
	}
	
	public int getListCount(String dequeueActionKey) {
		return getList(dequeueActionKey).size();
	}
	
	/**
	 * Counts every key in the map, even actions in neither settings list: add(A,5), add(A,5),
	 * add(B,7) gives 3.
	 */
	public int getTotalCount() {
		int jobCount = 0;
		for (String dequeueActionKey : dequeueActionKeyToJobKeyListMap.keySet()) { //allow for duplicates across lists. 
			jobCount += getListCount(dequeueActionKey);
		}
		return jobCount;
	}
	
	/**
	 * Counts only actions registered for archiving: with the jobs above and only B registered, the
	 * result is 1.
	 */
	public int getArchivedCount() {
		int count = 0;
		for (DequeueActionType nextType : dequeueActionsForArchiveList) {
			count += getListCount(nextType);
		}
		return count;
	}
	
	public ListStringData getListStringData(DequeueActionType dequeueAction) {
		ListStringData listData = new ListStringData();
		listData.addList(getList(dequeueAction));
		return listData;
	}
	
	public ListStringData getDequeueList() {
		ListStringData listData = new ListStringData();
		for (DequeueActionType nextType : dequeueActionsForDequeueList) {
			listData.addList(getList(nextType));
		}
		return listData;
	}
	
	public ListStringData getArchiveList() {
		ListStringData listData = new ListStringData();
		for (DequeueActionType nextType : dequeueActionsForArchiveList) {
			listData.addList(getList(nextType));
		}
		return listData;
	}

	public boolean isArchiveWithTolerance() {
		return archiveWithTolerance;
	}

	public void setArchiveWithTolerance(boolean b) {
		this.archiveWithTolerance = b;
	}
	
}
