/*
 * Maps a pay method to the transaction-server connector that handles it.
 */
package com.valvizo.connector;

import com.valvizo.types.PayMethodType;

public interface ITranServerConnectorFactory {

	public ITranServerConnector getTranServerConnector(PayMethodType payMethod);
}
