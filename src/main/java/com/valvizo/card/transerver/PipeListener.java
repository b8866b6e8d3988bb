/*
 * Callback interface with two hooks, one for text data received and one for text data sent.
 */
package com.valvizo.card.transerver;

public interface PipeListener {

	void onDataReceived(String data);

	void onDataSent(String data);
}
