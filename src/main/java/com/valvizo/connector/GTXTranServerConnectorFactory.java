/*
 * Maps a pay method to a new transaction-server connector, with one connector class for each
 * supported base type. Any other type is rejected with IllegalArgumentException.
 */
package com.valvizo.connector;

import com.valvizo.connector.transerver.blackboard.BlackboardTranServerConnector;
import com.valvizo.connector.transerver.cardsmith.CardSmithTranServerConnector;
import com.valvizo.connector.transerver.cbord.csgold.CSGoldTranServerConnector;
import com.valvizo.connector.transerver.cbord.csxml.CSXMLTranServerConnector;
import com.valvizo.connector.transerver.cbord.odysseypcs.OdysseyPCSTranServerConnector;
import com.valvizo.connector.transerver.heartland.HeartlandTranServerConnector;
import com.valvizo.connector.transerver.multiplan.MultiplanTranServerConnector;
import com.valvizo.connector.transerver.nuvision.NuVisionTranServerConnector;
import com.valvizo.connector.transerver.touchnetonecard.PelmeLinOneCardTranServerConnector;
import com.valvizo.types.PayMethodType;

public class GTXTranServerConnectorFactory implements ITranServerConnectorFactory {

	/**
	 * A null payMethod fails with NullPointerException at the first isBaseType call, before the
	 * IllegalArgumentException branch is reached.
	 */
	public ITranServerConnector getTranServerConnector(PayMethodType payMethod) {
		// Checks run in this fixed order and the first base-type match wins, so a pay method
		// matching several constants gets the earlier connector. Each call builds a fresh
		// connector instance.
		if (payMethod.isBaseType(PayMethodType.BLACKBOARD))
			return new BlackboardTranServerConnector();
		else if (payMethod.isBaseType(PayMethodType.CARDSMITH))
			return new CardSmithTranServerConnector();
		else if (payMethod.isBaseType(PayMethodType.CSGOLD))
			return new CSGoldTranServerConnector();
		else if (payMethod.isBaseType(PayMethodType.CSXML))
			return new CSXMLTranServerConnector();
		else if (payMethod.isBaseType(PayMethodType.ODYSSEYPCS))
			return new OdysseyPCSTranServerConnector();
		else if (payMethod.isBaseType(PayMethodType.HEARTLAND))
			return new HeartlandTranServerConnector();
		else if (payMethod.isBaseType(PayMethodType.MULTIPLAN))
			return new MultiplanTranServerConnector();
		else if (payMethod.isBaseType(PayMethodType.NUVISION))
			return new NuVisionTranServerConnector();
		else if (payMethod.isBaseType(PayMethodType.PELMELIN_ONECARD))
			return new PelmeLinOneCardTranServerConnector();
		else
			throw new IllegalArgumentException("Unsupported Tran Server Type");
	}
}
