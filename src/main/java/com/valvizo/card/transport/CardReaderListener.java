/*
 * Callbacks that receive each chunk of bytes written to or read from the reader.
 */
package com.valvizo.card.transport;

/**
 * 接口CardReaderListener
 *
 */

public interface CardReaderListener {
    void onCardReaderSend(byte[] data);
    void onCardReaderReceive(byte[] data);
}
