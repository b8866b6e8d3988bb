/*
 * Fixed transaction-type constants, each adding itself to a shared static map under its integer
 * code when built, so find can turn a code back into its constant; equality and hashing use only
 * the code.
 */
package com.valvizo.connector.transerver.cbord.csgold;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the CBORD CS Gold ETI transaction types.
 */
public class CSGoldTranType 
{
	private final int code;
	private final String name;
	/**
	 * Must stay declared above the constants because static initializers run in text order; below
	 * them it would still be null when their constructors call put.
	 */
	private static final Map<Integer, CSGoldTranType> htAll = new HashMap<Integer, CSGoldTranType>();

	private CSGoldTranType( int aCode, String aName )
	{
		code = aCode;
		name = aName;
		htAll.put( code, this );
	}


	public int getCode()
	{
		return code;
	}


	public String getName()
	{
		return name;
	}


	/**
	 * Returns null for a code with no constant, such as 5.
	 */
	public static final CSGoldTranType find( int aCode )
	{
		return htAll.get( aCode );
	}



	public static final CSGoldTranType BalanceInquiry = new CSGoldTranType( 4, "Balance Inquiry" );
	public static final CSGoldTranType DebitAccount = new CSGoldTranType( 8, "Debit Account" );
	public static final CSGoldTranType CreditAccount = new CSGoldTranType( 16, "Credit Account" );


	@Override
	public int hashCode() 
	{ 
		return code;
	}

	@Override
	public boolean equals( Object that )
	{
		if ( this == that )
			return true;
		if ( that instanceof CSGoldTranType )
			return this.hashCode() == that.hashCode();
		else
			return false;
	}
}
