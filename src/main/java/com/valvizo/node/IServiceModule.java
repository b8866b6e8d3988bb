/*
 * Contract for a startable and stoppable service that exposes named user URLs and manages a list
 * of status listeners.
 */
package com.valvizo.node;

import java.util.List;
import java.util.Map;

public interface IServiceModule {
	public void startService() throws Exception;
	
	public Map<String, String> getUserURLs();
	
	public void stopService() throws Exception;
	
	public void addListener(IServiceListener listener);
	
	public void removeListener(IServiceListener listener);
	
	public void clearListeners();
	
	public List<IServiceListener> getListeners();
}
