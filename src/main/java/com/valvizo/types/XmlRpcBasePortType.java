package com.valvizo.types;

import com.valvizo.system.SystemProperties;

/**
 * The configured port that an XML-RPC channel's port offset is added to: the GTX listener port or
 * the node listener port.
 */
public abstract class XmlRpcBasePortType
{
	public static final XmlRpcBasePortType GTXBasePort = new XmlRpcBasePortType( "GTX" )
	{
		@Override
		public int getBasePort()
		{
			// Read on every call rather than stored, so a changed property takes effect on the
			// next call.
			return SystemProperties.getInstance().getGTXListenerPort();
		}
	};

	public static final XmlRpcBasePortType NodeBasePort = new XmlRpcBasePortType( "Node" )
	{
		@Override
		public int getBasePort()
		{
			return SystemProperties.getInstance().getNodeListenerPort();
		}
	};

	private final String desc;

	/**
	 * Private, so the two anonymous subclasses are the only instances.
	 */
	private XmlRpcBasePortType( String desc )
	{
		this.desc = desc;
	}

	public abstract int getBasePort();

	@Override
	public String toString()
	{
		return desc;
	}
}
