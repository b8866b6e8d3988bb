/*
 * Serves a vending terminal's NetLink requests. The constructor binds five commands to actions.
 * identifyPacket names each incoming message's data fields for its command and copies the account,
 * PIN and PIN flag onto the message, and the actions then read fields by those names.
 * Authorization and balance requests log the user in and run a balance inquiry through inherited
 * helpers before comparing or reporting the balance. Deduct and add requests convert AMOUNT from
 * hundredths and hand the message to the inherited debit or credit. Each successful reply carries
 * getBalanceInUnits, read after the operation.
 */
package com.valvizo.connector.device.netlink;

import com.valvizo.connector.device.netlink.types.NetLinkCommand;
import com.valvizo.connector.device.netlink.types.NetLinkError;
import com.valvizo.connector.device.netlink.types.NetLinkPacketType;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.extended.Price;
import com.valvizo.value.NetLink;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a 7020 version of a vending terminal.
 */
public class NetLinkVending7020 extends NetLinkDevice implements Serializable {

	private static final long serialVersionUID = -1696244315452938637L;
   private static final Logger log = LoggerFactory.getLogger(NetLinkVending7020.class);
   
   /**
    * Column name that only deduct requests carry, as a twelfth field after the shared eleven.
    */
   private static final String ITEMNO_FIELD =  "ITEMNO";
   
   public NetLinkVending7020(NetLink p_configuration) {
      // Each handled command gets its own action instance; ResetNotification uses a
      // ResetNotificationAction that is not declared in this class.
      super(p_configuration); 
      
		registerAction(NetLinkCommand.GetAuthorization,new GetAuthorizationAction());
		registerAction(NetLinkCommand.GetBalance,new GetBalanceAction());
		registerAction(NetLinkCommand.DeductBalance,new DeductBalanceAction());
      registerAction(NetLinkCommand.AddBalance,new AddBalanceAction());
		
		registerAction(NetLinkCommand.ResetNotification, new ResetNotificationAction());   
   }

   @Override
   protected void identifyPacket(NetLinkMessage p_message) {
      // Starts empty, so ResetNotification and any unexpected command end up with no named columns
      // at all.
      List<String> columnNames = new ArrayList<String>();
      
      // Authorization, balance and add requests all use the same eleven names, ONLINE through PIN.
      if (p_message.getCommand().equals(NetLinkCommand.GetAuthorization)){
         columnNames.add("ONLINE");
         columnNames.add("USER");
         columnNames.add("OPERATOR");
         columnNames.add("AMOUNT");
         columnNames.add("APPID");
         columnNames.add("TRANNO");
         columnNames.add("DATE");
         columnNames.add("TIME");
         columnNames.add("TRANCODE");
         columnNames.add("PINENABLED");
         columnNames.add("PIN");
      }
      else if (p_message.getCommand().equals(NetLinkCommand.GetBalance)) {
         columnNames.add("ONLINE");
         columnNames.add("USER");
         columnNames.add("OPERATOR");
         columnNames.add("AMOUNT");
         columnNames.add("APPID");
         columnNames.add("TRANNO");
         columnNames.add("DATE");
         columnNames.add("TIME");
         columnNames.add("TRANCODE");
         columnNames.add("PINENABLED");
         columnNames.add("PIN");
      }
      else if (p_message.getCommand().equals(NetLinkCommand.DeductBalance)) {
         columnNames.add("ONLINE");
         columnNames.add("USER");
         columnNames.add("OPERATOR");
         columnNames.add("AMOUNT");
         columnNames.add("APPID");
         columnNames.add("TRANNO");
         columnNames.add("DATE");
         columnNames.add("TIME");
         columnNames.add("TRANCODE");
         columnNames.add("PINENABLED");
         columnNames.add("PIN");
         // Only the deduct list gains ITEMNO, so hasColumn("ITEMNO") is true for deduct messages
         // alone.
         columnNames.add("ITEMNO");
      }
      else if (p_message.getCommand().equals(NetLinkCommand.AddBalance)) {
         columnNames.add("ONLINE");
         columnNames.add("USER");
         columnNames.add("OPERATOR");
         columnNames.add("AMOUNT");
         columnNames.add("APPID");
         columnNames.add("TRANNO");
         columnNames.add("DATE");
         columnNames.add("TIME");
         columnNames.add("TRANCODE");
         columnNames.add("PINENABLED");
         columnNames.add("PIN");
      } 
      else if (!p_message.getCommand().equals(NetLinkCommand.ResetNotification)) {
         log.debug("Unexpected NetLink Vending Terminal command " + p_message.getCommand().getKey() + " - " + p_message.getCommand().getName());
      }
      
      // Names must be set before the hasColumn and getDataElement lookups below, which resolve
      // fields by these names.
      p_message.setColumnNames(columnNames);   
      
      // The account id is set only when a USER column exists, so a ResetNotification message never
      // gets one here.
      if (p_message.hasColumn("USER"))
        p_message.setAccountId(p_message.getDataElement("USER"));
      
      // With a PINENABLED field, PIN checking is on only for "Y" or "y"; "N", "1" or an empty
      // value all turn it off. Without that field, PIN checking is switched on with an empty PIN.
      if (p_message.hasColumn("PINENABLED")) {
         // Every list above that has PINENABLED also has PIN, so with the current lists the
         // empty-PIN branch is not reached.
         if (p_message.hasColumn("PIN"))
            p_message.setPin(p_message.getDataElement("PIN"));
         else
            p_message.setPin("");
         
         p_message.setPinEnabled(p_message.getDataElement("PINENABLED").equalsIgnoreCase("Y"));
      }
      else {
         p_message.setPinEnabled(true);
         p_message.setPin("");
      }

   }
  
	/**
	 * Approves a purchase amount only if the user's balance covers it; otherwise the reply is a
	 * negative packet.
	 */
	private class GetAuthorizationAction implements NetLinkAction {
	   private static final long serialVersionUID = -6335600699765600626L;

	   @Override
		public void perform(NetLinkMessage p_requestmessage,NetLinkMessage p_responsemessage) throws NetLinkException {
	      // Login and balance inquiry run before getCurrentBalance and getBalanceInUnits are read
	      // below.
	      LoginRequestToken request = createLoginRequestToken(p_requestmessage);
	      ValviZoUserToken token = authorizeUser(request);
	      performBalanceInquiry(request,token);
	      
	      // AMOUNT is in hundredths: "1250" becomes 12.5. A non-numeric value throws
	      // NumberFormatException out of perform, because this action does not catch it the way
	      // deduct and add do.
	      float authamount = Float.parseFloat(p_requestmessage.getDataElement("AMOUNT"));
	      authamount = authamount / 100F;
	      
	      // An equal balance is approved: a balance of 12.50 against a request of 12.50 passes,
	      // and the reply carries the balance in units.
	      if (getCurrentBalance().greaterThanOrEqualTo(new Price(authamount)))	
	         p_responsemessage.setData(NetLinkMessageFactory.getBalance(getBalanceInUnits()));
	      else {
	         log.debug("denied authorization of " + authamount + " for account " + p_requestmessage.getAccountId());
	         
	         // A shortfall is answered as a negative packet carrying the CredLimitExceed error.
	         p_responsemessage.setPacketType(NetLinkPacketType.Negative);
            p_responsemessage.setData(NetLinkMessageFactory.getErrorMessage(NetLinkError.CredLimitExceed));
	      }	      
		}
	}
	
	/**
	 * Reports the balance after the same login and inquiry sequence used for authorization, adding
	 * the purse name to the reply.
	 */
	private class GetBalanceAction implements NetLinkAction {
	   private static final long serialVersionUID = -4731223879201504515L;

	   public void perform(NetLinkMessage p_requestmessage,NetLinkMessage p_responsemessage) throws NetLinkException {
	      LoginRequestToken request = createLoginRequestToken(p_requestmessage);
	      ValviZoUserToken token = authorizeUser(request);
	      performBalanceInquiry(request,token);
	   
	      p_responsemessage.setData(NetLinkMessageFactory.getBalanceMessage(getBalanceInUnits(),getPurseBalance().getPurseName()));
	   }
	}
	
	private class DeductBalanceAction implements NetLinkAction {
      private static final long serialVersionUID = 9218180460388468135L;

	   /**
	    * Converts AMOUNT from hundredths to the debit amount, e.g. "250" becomes 2.5.
	    */
	   public void perform(NetLinkMessage p_requestmessage,NetLinkMessage p_responsemessage) throws NetLinkException {
	      try {
	         float charge = Float.parseFloat(p_requestmessage.getDataElement("AMOUNT"));
	         p_requestmessage.setDebitAmount(charge / 100F);
	      }
	      catch (NumberFormatException e) { 
	         // An unparseable amount becomes 0, which sends the request down the no-debit branch
	         // below.
	         p_requestmessage.setDebitAmount(0);
	      }	      
	      
   		// A zero or negative amount, e.g. "0" or "-50", is not debited; the reply reports a
   		// balance of "0" and an activity message records a session timeout.
   		if (p_requestmessage.getDebitAmount() <= 0){
   		   p_responsemessage.setData(NetLinkMessageFactory.getBalance("0"));
            addActivityMessage("session timeout for account "+p_requestmessage.getAccountId());
   		}
   		else {
   		   // The terminal's transaction number is set on the message before it is passed to debit.
   		   p_requestmessage.setTranNo(p_requestmessage.getDataElement("TRANNO"));
   		   p_requestmessage.getDataElement(ITEMNO_FIELD);
            
   		   try {
   		      // A failed debit is logged with its amount and account and then rethrown, so no
   		      // balance reply is set.
   		      debit(p_requestmessage);
   		   }
   		   catch (NetLinkException e) {
   		      if (log.isDebugEnabled())
   		         log.info("Failed to debit " + p_requestmessage.getDebitAmount() + " for account " + p_requestmessage.getAccountId() + ": " + e.getMessage(), e);
   		      else
   		         log.info("Failed to debit " + p_requestmessage.getDebitAmount() + " for account " + p_requestmessage.getAccountId() + ": " + e.getMessage());
   		      
   		      throw e;
   		   }	         
   			            
            // The balance is read after debit, so the reply shows the amount left after the
            // charge.
            p_responsemessage.setData(NetLinkMessageFactory.getBalance(getBalanceInUnits()));
   		}  
	   }
	}
	
	/**
	 * Mirrors the deduct action but credits the account; add requests carry no ITEMNO field.
	 */
	private class AddBalanceAction implements NetLinkAction {
      private static final long serialVersionUID = -5871629495654021454L;

	   public void perform(NetLinkMessage p_requestmessage,NetLinkMessage p_responsemessage) throws NetLinkException {
	      try {
	         float credit = Float.parseFloat(p_requestmessage.getDataElement("AMOUNT"));
	         // "500" becomes a credit of 5.0; a non-numeric value falls to 0 and takes the
	         // no-credit branch.
	         p_requestmessage.setCreditAmount(credit / 100F);
         }
         catch (NumberFormatException e) { 
           p_requestmessage.setCreditAmount(0);
        }	      
	      
         // A zero or negative credit is not applied; the reply reports "0" and a session timeout
         // is recorded.
         if (p_requestmessage.getCreditAmount() <= 0){
            p_responsemessage.setData(NetLinkMessageFactory.getBalance("0"));
            addActivityMessage("session timeout for account "+p_requestmessage.getAccountId());
         }
         else {
            try {
               // The transaction number is set inside the try, just before credit.
               p_requestmessage.setTranNo(p_requestmessage.getDataElement("TRANNO"));
               credit(p_requestmessage);
            }
            catch (NetLinkException e) {
               if (log.isDebugEnabled())
                  log.info("Failed to credit " + p_requestmessage.getCreditAmount() + " for account " + p_requestmessage.getAccountId() + ": " + e.getMessage(), e);
               else
                  log.info("Failed to credit " + p_requestmessage.getCreditAmount() + " for account " + p_requestmessage.getAccountId() + ": " + e.getMessage());
               // A failed credit is rethrown after logging, so no balance reply is set for it.
               throw e;
            }      
                     
            // Reports the balance read after the credit was applied.
            p_responsemessage.setData(NetLinkMessageFactory.getBalance(getBalanceInUnits()));            
         }	      
	   }
   }	
}
