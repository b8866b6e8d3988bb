/*
 * Empty abstract base that the nightly tasks extend to implement INightlyProcessTask.
 */
package com.valvizo.nightlyprocess.processtasks;

public abstract class BaseNightlyProcessTask implements INightlyProcessTask {
	
}
