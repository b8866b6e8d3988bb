/*
 * Card-data source lifecycle: open a port from string settings, poll or clear card data, then
 * close it.
 */
package com.valvizo.card.transport;

/**
 * 接口ICardDataProvider
 *
 */
public interface ICardDataProvider {
    void open(String portName, String bitRateString, String parityString, String dataBitsString, String stopBitsString) throws  Exception;
    void close();
    String getCardData();
    void clearCardDataBuffer();
}
