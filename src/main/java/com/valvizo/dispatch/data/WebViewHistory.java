package com.valvizo.dispatch.data;

import java.io.Serializable;

/**
 * A page the user visited, kept in the session for the header's "Return to ..." list.
 */
public class WebViewHistory implements Serializable
{
	/**
	 * The fixed UID keeps serialized session copies readable after compatible changes to this
	 * class.
	 */
	private static final long serialVersionUID = -5067374716526385915L;

	/**
	 * Both fields are final and set only in the constructor, so a stored entry never changes.
	 */
	private final String uri;
	private final String description;

	public WebViewHistory(String uri, String description)
	{
		this.uri = uri;
		this.description = description;
	}

	public String getUri()
	{
		return uri;
	}

	public String getDescription()
	{
		return description;
	}
}
