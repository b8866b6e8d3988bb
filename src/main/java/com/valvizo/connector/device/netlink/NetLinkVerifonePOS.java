/*
 * Serves a Verifone POS terminal's NetLink requests. The constructor binds six commands to
 * actions, and identifyPacket names each message's fields for its command and derives the account
 * and PIN settings. The balance, deduct and add actions use inherited login, inquiry, debit and
 * credit helpers and reply with the resulting balance, and these three requests also carry a
 * MEDIACODE field. Add requests are screened by transaction code before crediting. Two further
 * commands need no account fields: one returns a key derived from the configured account ID and
 * the other returns the current date and time.
 */
package com.valvizo.connector.device.netlink;

import com.valvizo.connector.device.netlink.types.NetLinkCommand;
import com.valvizo.connector.device.netlink.types.NetLinkDataFormat;
import com.valvizo.connector.device.netlink.types.NetLinkPacketType;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.value.NetLink;

import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class supports Verifone POS terminals. 
 */
public class NetLinkVerifonePOS extends NetLinkDevice implements Serializable {
  private static final long serialVersionUID = -4840883146326887814L;
  private static final Logger log = LoggerFactory.getLogger(NetLinkVerifonePOS.class);
  
  /**
   * Binds each supported command to its action; ResetNotificationAction is not declared in this
   * class.
   */
  protected NetLinkVerifonePOS(NetLink configuration) {
    super(configuration);
    
    registerAction(NetLinkCommand.GetBalance, new GetBalanceAction());
    registerAction(NetLinkCommand.DeductBalance, new DeductBalanceAction());
    registerAction(NetLinkCommand.AddBalance, new AddBalanceAction());
    registerAction(NetLinkCommand.GetSecretKey, new GetSecretKeyAction());
    registerAction(NetLinkCommand.GetDateTime, new GetDateTimeAction());
    registerAction(NetLinkCommand.ResetNotification, new ResetNotificationAction());   
  }
  
  @Override
  protected void identifyPacket(NetLinkMessage p_message) {
    // Starts empty, so GetDateTime and ResetNotification messages keep no named columns.
    List<String> columnNames = new ArrayList<String>();
    // Balance, deduct and add requests share twelve names, the last being MEDIACODE.
    if (p_message.getCommand().equals(NetLinkCommand.GetBalance)) {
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
      columnNames.add("MEDIACODE");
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
      columnNames.add("MEDIACODE");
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
      columnNames.add("MEDIACODE");
    }
    else if (p_message.getCommand().equals(NetLinkCommand.GetSecretKey)) {
      // The secret-key request names only OPERATOR, so no account id is set, and because
      // PINENABLED is absent the PIN is enabled with an empty value.
      columnNames.add("OPERATOR");
    }
    else if (
        !p_message.getCommand().equals(NetLinkCommand.GetDateTime) &&
        !p_message.getCommand().equals(NetLinkCommand.ResetNotification)) {
      // GetDateTime and ResetNotification are expected to carry no fields, so only other commands
      // are logged; those still proceed with no columns.
      log.debug("Unexpected NetLink Verifone POS command " + p_message.getCommand().getKey() + " - " + p_message.getCommand().getName());
    }
    
    // Must precede the lookups below, which find fields by these names.
    p_message.setColumnNames(columnNames);
    
    // Only requests with a USER field get an account id.
    if (p_message.hasColumn("USER"))
      p_message.setAccountId(p_message.getDataElement("USER"));
    
    // PIN checking is on only when PINENABLED is "Y" or "y"; when the field is absent it is on
    // with an empty PIN.
    if (p_message.hasColumn("PINENABLED")) {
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
   * Logs the user in and runs a balance inquiry, then replies with the balance, the purse name and
   * the request's transaction code.
   */
  private class GetBalanceAction implements NetLinkAction {
    private static final long serialVersionUID = 1597375458730866413L;

    public void perform(NetLinkMessage p_requestmessage,NetLinkMessage p_responsemessage) throws NetLinkException {
      LoginRequestToken request = createLoginRequestToken(p_requestmessage);
      ValviZoUserToken token = authorizeUser(request);
      performBalanceInquiry(request, token);
      // The transaction code is taken from the login request token and copied onto the response.
      p_responsemessage.setTranCode(request.getTranCode());       
      p_responsemessage.setData(NetLinkMessageFactory.getBalanceMessage(getBalanceInUnits(), getPurseBalance().getPurseName()));
    }
  }
  
  private class DeductBalanceAction implements NetLinkAction {
    private static final long serialVersionUID = -901792512501424814L;

    /**
     * AMOUNT is in hundredths: "1999" becomes 19.99, and a non-numeric value becomes 0.
     */
    public void perform(NetLinkMessage p_requestmessage,NetLinkMessage p_responsemessage) throws NetLinkException {
      try {
        float charge = Float.parseFloat(p_requestmessage.getDataElement("AMOUNT"));
        p_requestmessage.setDebitAmount(charge / 100F);
      }
      catch (NumberFormatException e) { 
        p_requestmessage.setDebitAmount(0);
      }         
      
      // Zero or negative amounts are not debited; the reply reports "0" and a session timeout is
      // recorded.
      if (p_requestmessage.getDebitAmount() <= 0){
        p_responsemessage.setData(NetLinkMessageFactory.getBalance("0"));
        addActivityMessage("session timeout for account "+p_requestmessage.getAccountId());
      }
      else {
        // The transaction number is copied onto the message before debit uses it.
        p_requestmessage.setTranNo(p_requestmessage.getDataElement("TRANNO"));
        
        // Done with prep... execute the direct charge
        try {
          debit(p_requestmessage);                    
        }
        catch (NetLinkException e) {
          if (log.isDebugEnabled())
            log.info("Failed to debit " + p_requestmessage.getDebitAmount() + " for account " + p_requestmessage.getAccountId() + ": " +e.getMessage(), e);
          else
            log.info("Failed to debit " + p_requestmessage.getDebitAmount() + " for account " + p_requestmessage.getAccountId() + ": " +e.getMessage());
          
          // Rethrown after logging, so a failed debit leaves no balance reply set.
          throw e;
        }         
        
        // The balance is read after the debit, so the reply shows what remains.
        p_responsemessage.setData(NetLinkMessageFactory.getBalance(getBalanceInUnits()));
      }       
    }
  }
  
  private class AddBalanceAction implements NetLinkAction {
    private static final long serialVersionUID = -8896355327409211434L;

    /**
     * Credits the account when AMOUNT is positive, after checking any transaction code the
     * terminal sent.
     */
    public void perform(NetLinkMessage p_requestmessage,NetLinkMessage p_responsemessage) throws NetLinkException {
      try {
        float credit = Float.parseFloat(p_requestmessage.getDataElement("AMOUNT"));
        p_requestmessage.setCreditAmount(credit / 100F);
      }
      catch (NumberFormatException e) { 
        // An unparseable amount becomes 0 and skips the credit.
        p_requestmessage.setCreditAmount(0);
      }         
      
      // Zero or negative credits are answered with "0" and recorded as a session timeout.
      if (p_requestmessage.getCreditAmount() <= 0){
        p_responsemessage.setData(NetLinkMessageFactory.getBalance("0"));
        addActivityMessage("session timeout for account "+p_requestmessage.getAccountId());
      }
      else {
        try {
          p_requestmessage.setTranNo(p_requestmessage.getDataElement("TRANNO"));
          
          // Screening applies only to a present, non-empty TRANCODE: "4" is logged as a refund and
          // "5" as a credit, and both go on to credit. A missing or empty code credits without
          // screening.
          if (p_requestmessage.hasColumn("TRANCODE") && p_requestmessage.getDataElement("TRANCODE").length() > 0) {
            String trancode = p_requestmessage.getDataElement("TRANCODE");
            if (trancode.equals("4"))
              log.info("Preparing refund of " + p_requestmessage.getCreditAmount() + " for account " + p_requestmessage.getAccountId());
            else if (trancode.equals("5"))
              log.info("Preparing credit of " + p_requestmessage.getCreditAmount() + " for account " + p_requestmessage.getAccountId());
            else { 
              // Any other code, e.g. "7", is logged as an error.
              log.error("Unknown NetLink Verifone POS request message transaction code:  " + trancode);
              // Returning here skips both credit and the balance reply, so the response data stays
              // unset.
              return;
            }
          }
          
          credit(p_requestmessage);          
        }
        catch (NetLinkException e) {
          if (log.isDebugEnabled())
            log.info("Failed to credit " + p_requestmessage.getCreditAmount() + " for account " + p_requestmessage.getAccountId() + ": " +e.getMessage(), e);
          else
            log.info("Failed to credit " + p_requestmessage.getCreditAmount() + " for account " + p_requestmessage.getAccountId() + ": " + e.getMessage());
          // A failed credit is rethrown after logging, so no balance reply is set.
          throw e;
        }         
        
        // The balance is read after the credit, so it includes the added amount.
        p_responsemessage.setData(NetLinkMessageFactory.getBalance(getBalanceInUnits()));
      }      
    }
  } 

  /**
   * Returns a key derived only from the configured account ID. It lowercases the ID, hashes its
   * UTF-8 bytes with MD5, and passes the digest to UUID.nameUUIDFromBytes, which hashes again into
   * a type 3 UUID string. The same account ID in any letter case always yields the same key.
   */
  private class GetSecretKeyAction implements NetLinkAction {
    private static final long serialVersionUID = -1091603464653750647L;

    public void perform(NetLinkMessage p_requestmessage,NetLinkMessage p_responsemessage) throws NetLinkException {
      try {
        String key = configuration.getAccountID().toLowerCase();
        
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(key.getBytes("UTF-8"));
        UUID uuid = UUID.nameUUIDFromBytes(digest);
        
        p_responsemessage.setData(NetLinkMessageFactory.getMessage(uuid.toString()));
      }
      catch (Exception e) {
        // Any failure, such as a null account ID or no MD5 provider, is only logged, and the
        // response data is left unset.
        log.error(e.getMessage(), e);
      }
    }
  }
  
  /**
   * Replies with the current date and time in multi-line format, or with a negative packet if
   * building that reply fails.
   */
  private class GetDateTimeAction implements NetLinkAction, Serializable {
    private static final long serialVersionUID = -7702248395456582694L;

    public void perform(NetLinkMessage p_requestmessage,NetLinkMessage p_responsemessage) throws NetLinkException {
      try {
        p_responsemessage.setDataFormat(NetLinkDataFormat.MultiLine);        
        p_responsemessage.setData(NetLinkMessageFactory.getDateTime());
      }
      catch (Exception e) {
        // On failure the reply becomes a negative multi-line packet carrying a fixed quoted error
        // text, and the exception is logged.
        p_responsemessage.setPacketType(NetLinkPacketType.Negative);
        p_responsemessage.setDataFormat(NetLinkDataFormat.MultiLine);
        p_responsemessage.setData("\"An error occurred while~attempting to send current date time.\"");
        
        log.error("Exception while attempting to send current date time to NetLink Verifone POS: " + e.getMessage(), e);
      }
    }
  }
}
