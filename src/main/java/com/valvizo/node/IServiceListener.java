/*
 * Callback that receives a class name and a new service state.
 */
package com.valvizo.node;

import com.valvizo.types.ServiceStateType;

public interface IServiceListener {
	
	public void statusUpdate(String className, ServiceStateType state);
}
