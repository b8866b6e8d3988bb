/*
 * Per-request holder that pairs a RequestData with an ActionMessage and a numeric id.
 * createFromRequest stores the context in the request's own attributes. Later calls with the same
 * RequestData therefore return that same context and its collected messages.
 */
package com.valvizo.dispatch.data;

import java.io.Serializable;

public class ActionContext implements Serializable
{
	private static final long serialVersionUID = 7840820909044448136L;

	private long contextId;

	private RequestData requestData;

	private static final class ActionContextSerializer
	{
		private static long nextContextId = 0;

		/**
		 * Synchronized on the nested class, so concurrent constructions get distinct ids; the
		 * count starts at 0 on each class load and is not serialized.
		 */
		public synchronized static long getNextContextId()
		{
			return nextContextId++;
		}
	}

	private final ActionMessage actionMessage = new ActionMessage();

	protected static final String REQUEST_ACTION_CONTEXT = "_actionContext";

	protected ActionContext( RequestData requestData )
	{
		contextId = ActionContextSerializer.getNextContextId();

		this.requestData = requestData;
	}

	public static ActionContext createFromRequest( RequestData requestData )
	{
		if( requestData.getAttribute( REQUEST_ACTION_CONTEXT ) != null )
			return ( ActionContext )requestData.getAttribute( REQUEST_ACTION_CONTEXT );

		ActionContext actionContext = new ActionContext( requestData );
		requestData.setAttribute( REQUEST_ACTION_CONTEXT, actionContext );

		return actionContext;
	}

	/**
	 * Allows access to the generated context id.
	 * 
	 * @return this context id
	 */
	public long getContextId()
	{
		return contextId;
	}

	/**
	 * 
	 * @return the request data associated with this ActionContext
	 */
	public RequestData getRequestData()
	{
		return requestData;
	}

	protected void setRequestData( RequestData requestData )
	{
		this.requestData = requestData;
	}

	/**
	 * Reads and writes go straight to the current RequestData, so replacing it with setRequestData
	 * changes what these see.
	 */
	public Object getAttribute( String name )
	{
		return requestData.getAttribute( name );
	}

	public void setAttribute( String name, Object value )
	{
		requestData.setAttribute( name, value );
	}

	public ActionMessage getActionMessage()
	{
		return actionMessage;
	}

}
