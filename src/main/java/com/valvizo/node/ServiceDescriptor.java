/*
 * Serializable description of a service: its state, last message, autostart flag, required files
 * and one queued action, plus a transient running module and control event. setInstance wraps the
 * module in an inner adapter that writes the outer state and message while start and stop run. The
 * state therefore moves through Starting or Stopping to Online, Idle or Failed. Queuing an action
 * wakes the control event if one is attached. The module and the event are transient, so they are
 * null on a deserialized copy.
 */
package com.valvizo.node;

import com.valvizo.node.goprintfile.ValviZoStoreFile;
import com.valvizo.threading.Event;
import com.valvizo.types.ServiceActionType;
import com.valvizo.types.ServiceStateType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ServiceDescriptor implements Serializable{
	private static final long serialVersionUID = 8831879020505609903L;
	private String lastMessage;
	private ServiceStateType currentState;
	private boolean isAutomatic;
	private final List<ValviZoStoreFile> requiredFiles;
	private ServiceActionType queuedAction;
	private transient IServiceModule instance;
	private transient Event controlThreadEvent;
	
	public ServiceDescriptor()
	{
		this.lastMessage = null;
		this.currentState = ServiceStateType.Idle;
		this.isAutomatic = false;
		this.requiredFiles = new ArrayList<ValviZoStoreFile>();
		this.queuedAction = null;
		this.instance = null;
		this.controlThreadEvent = null;
	}
	
	public abstract String getName();
	
	public abstract String getClassName();
	
	public abstract boolean isRemotable();
	
	public String getLastMessage()
	{
		return this.lastMessage;
	}
	
	public void setLastMessage(String message)
	{
		this.lastMessage = message;
	}
	
	public IServiceModule getInstance()
	{
		return this.instance;
	}
	
	public void setInstance(IServiceModule instance)
	{
		// Because of the wrapper, start and stop calls made through getInstance keep currentState
		// and lastMessage up to date.
		if(instance != null)
			this.instance = new ServiceModuleAdapter(instance);
		else
			this.instance = null;
	}
	
	public void setAutomatic(boolean autostart)
	{
		this.isAutomatic = autostart;
	}
	
	public boolean isAutomatic()
	{
		return this.isAutomatic;
	}
	
	public boolean isOnline()
	{
		return this.currentState.equals(ServiceStateType.Online);
	}
	
	public ServiceStateType getState()
	{
		return this.currentState;
	}
	
	public void setState(ServiceStateType state)
	{
		this.currentState = state;
	}
	
	protected void addRequiredFiles(List<ValviZoStoreFile> files)
	{
		this.requiredFiles.addAll(files);
	}
	
	public List<ValviZoStoreFile> getRequiredFiles()
	{
		// Returns the internal list itself, so changes made by a caller alter this descriptor.
		return this.requiredFiles;
	}
	
	public ServiceActionType getQueuedAction()
	{
		return this.queuedAction;
	}
	
	public void setQueuedAction(ServiceActionType action)
	{
		this.queuedAction = action;
		
		// The event is signalled on every call, including when the action is cleared to null.
		if(this.controlThreadEvent != null)
			this.controlThreadEvent.signal();
	}
	
	public void setControlThreadEvent(Event controlThreadEvent)
	{
		this.controlThreadEvent = controlThreadEvent;
	}
	
	public void updateServiceDescriptor(ServiceDescriptor service)
	{
		// Copies only the state and message; the autostart flag, queued action, files and instance
		// stay as they were.
		this.currentState = service.currentState;
		this.lastMessage = service.lastMessage;
	}
	
	private class ServiceModuleAdapter implements IServiceModule
	{
		private final IServiceModule delegate;
		
		public ServiceModuleAdapter(IServiceModule delegate)
		{
			this.delegate = delegate;
		}
		
		@Override
		public void startService() throws Exception {
			// Any state other than Online, including Failed, may be started.
			if(currentState.equals(ServiceStateType.Online))
			{
				throw new IllegalStateException("Service is already started");
			}
			else
			{
				lastMessage = "Starting...";
				currentState = ServiceStateType.Starting;
			}
			
			try
			{
				this.delegate.startService();
				lastMessage = null;
				currentState = ServiceStateType.Online;
			}
			catch(Exception ex)
			{
				// The failure text stays in lastMessage and the exception is rethrown to the
				// caller.
				lastMessage = ex.toString();
				currentState = ServiceStateType.Failed;
				throw ex;
			}
		}

		@Override
		public Map<String, String> getUserURLs() {
			return this.delegate.getUserURLs();
		}

		@Override
		public void stopService() throws Exception {
			// Any state other than Idle, including Failed or Starting, lets a stop go ahead.
			if(currentState.equals(ServiceStateType.Idle))
			{
				throw new IllegalStateException("Service is already stopped");
			}
			else
			{
				lastMessage = "Stopping...";
				currentState = ServiceStateType.Stopping;
			}
			
			try
			{
				this.delegate.stopService();				
				// On success the message is cleared and the state returns to Idle; on failure the
				// state becomes Failed, as it does for start.
				lastMessage = null;
				currentState = ServiceStateType.Idle;
			}
			catch(Exception ex)
			{
				lastMessage = ex.toString();
				currentState = ServiceStateType.Failed;
				throw ex;
			}
		}
		
		@Override
		public void addListener(IServiceListener listener) {
			this.delegate.addListener(listener);
		}

		@Override
		public void removeListener(IServiceListener listener) {
			this.delegate.removeListener(listener);
		}

		@Override
		public void clearListeners() {
			this.delegate.clearListeners();
		}

		@Override
		public List<IServiceListener> getListeners() {
			return this.delegate.getListeners();
		}
	}
}
