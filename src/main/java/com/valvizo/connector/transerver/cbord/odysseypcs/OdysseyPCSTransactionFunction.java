/*
 * Defines a closed set of Odyssey PCS transaction function constants, each holding the string code
 * sent to the host. The constructor is private, so the five shown instances are the only ones, and
 * they can be compared by identity.
 */
package com.valvizo.connector.transerver.cbord.odysseypcs;

public class OdysseyPCSTransactionFunction
{
	public final static OdysseyPCSTransactionFunction Sale = new OdysseyPCSTransactionFunction("51"); //51
	public final static OdysseyPCSTransactionFunction Void = new OdysseyPCSTransactionFunction("52"); //52
	public final static OdysseyPCSTransactionFunction ReportCardLost = new OdysseyPCSTransactionFunction("71");
	public final static OdysseyPCSTransactionFunction PatronInquiry = new OdysseyPCSTransactionFunction("72");
	public final static OdysseyPCSTransactionFunction FundsAvailableInquiry = new OdysseyPCSTransactionFunction("84");
	
	private final String code;
	private OdysseyPCSTransactionFunction(String code) {
		this.code = code;
	}
	
    public String getCode() {
    	return code;
    }
}
