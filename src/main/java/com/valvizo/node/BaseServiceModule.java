/*
 * Base for service modules that keeps listeners in an ArrayList and lets subclasses broadcast
 * state changes to them through sendNotification.
 */
package com.valvizo.node;

import com.valvizo.types.ServiceStateType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseServiceModule implements IServiceModule {
	private List<IServiceListener> listeners;
	
	public BaseServiceModule()
	{
		this.listeners = new ArrayList<IServiceListener>();
	}

	@Override
	public void addListener(IServiceListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public void clearListeners() {
		this.listeners.clear();
	}

	@Override
	public List<IServiceListener> getListeners() {
		// Returns a snapshot, so later changes to this module's listeners do not alter the
		// returned list.
		return Collections.unmodifiableList(new ArrayList<IServiceListener>(this.listeners));
	}
	
	@Override
	public void removeListener(IServiceListener listener) {
		this.listeners.remove(listener);
	}
	
	protected void sendNotification(String className, ServiceStateType status) {		
		// Listeners are called in the order they were added, once for each time they were added.
		for(IServiceListener listener : this.listeners)
		{
			listener.statusUpdate(className, status);
		}
	}

}
