package com.valvizo.nightlyprocess.processtasks;

/**
 * A unit of nightly work, known by its description.
 */
public interface INightlyProcessTask {

	/**
	 * The task description
	 * @return the task description
	 */
	public String getDescription();
	
	/**
	 * Performs the nightly process
	 */
	public void performTask() throws Exception;
	
}
