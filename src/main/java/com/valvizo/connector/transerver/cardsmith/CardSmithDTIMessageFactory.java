/*
 * Builds outgoing CardSmith DTI request messages from a CardSmith configuration, filling the
 * standard header fields in a fixed order. The transaction sequence number comes from the GTX key
 * service and falls back to 1 when that call fails, and the terminal and merchant ids are read
 * from the CardSmith object at the time of each call.
 */
package com.valvizo.connector.transerver.cardsmith;

import com.valvizo.connector.transerver.cardsmith.types.DTIDataElement;
import com.valvizo.connector.transerver.cardsmith.types.DTIDataValue;
import com.valvizo.connector.transerver.cardsmith.types.MessageType;
import com.valvizo.connector.transerver.cardsmith.types.ProcessingCode;
import com.valvizo.system.Version;
import com.valvizo.value.CardSmith;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardSmithDTIMessageFactory {

	
	private CardSmith cardSmith;
	

	private static final Logger log = LoggerFactory.getLogger(CardSmithDTIController.class);
		
	public CardSmithDTIMessageFactory(CardSmith cardSmith) {
		this.cardSmith = cardSmith;
	}
	/**
	 * Fields are added in the order they will appear in the XML, and a new timestamp is taken on
	 * every call.
	 */
	public CardSmithDTIMessage newMessage(MessageType messageType, ProcessingCode pcode, boolean isCardPresent) {
		List<DTIDataValue<?>> fields = new ArrayList<DTIDataValue<?>>();
		fields.add(new DTIDataValue<MessageType>(DTIDataElement.MTI, messageType));
		fields.add(new DTIDataValue<ProcessingCode>(DTIDataElement.PCODE, pcode));
		fields.add(new DTIDataValue<Date>(DTIDataElement.TRANS_DATETIME, new Date()));		
		// Stays 1 when the key request throws, so repeated failures send the same sequence number.
		int tranSeqNo = 1;
		try {
			// The key is scoped per terminal by appending the terminal ID, so each terminal gets
			// its own sequence.
			tranSeqNo = ConnectorToGTXClientBean.getInstance().getNextKey("CardSmith", "Terminal"+cardSmith.getCardAcceptorTerminalID(),999999);			
		} catch (Exception ex){
			log.info("Unable to get the next transaction sequence from the GTX: " + ex.getMessage());	
		}		
		fields.add(new DTIDataValue<Integer>(DTIDataElement.STAN, tranSeqNo));
		// Only two entry-mode values are produced: 22 when the card is present and 12 otherwise.
		if (isCardPresent)
			fields.add(new DTIDataValue<Integer>(DTIDataElement.POS_ENTRY_MODE, 22));			
		else 
			fields.add(new DTIDataValue<Integer>(DTIDataElement.POS_ENTRY_MODE, 12));
		fields.add(new DTIDataValue<>(DTIDataElement.TID, cardSmith.getCardAcceptorTerminalID()));
		fields.add(new DTIDataValue<>(DTIDataElement.MID, cardSmith.getCardAcceptorID()));
		fields.add(new DTIDataValue<Integer>(DTIDataElement.CURRENCY_CODE, 840));
		// The software version field combines the running build's full version with the fixed DTI
		// protocol label.
		fields.add(new DTIDataValue<String>(DTIDataElement.TERM_SOFTWARE_VERS, "ValviZo-"+Version.getFullVersion()+"^DTI XML v.2.0.1"));		

		return new CardSmithDTIMessage(fields);
	}
}
