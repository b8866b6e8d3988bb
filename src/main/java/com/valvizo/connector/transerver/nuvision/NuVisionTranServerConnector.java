/*
 * Charges a card and reads its balance by sending a request packet to the card device through the
 * NuVisionController singleton. The device settings are looked up by the purse's tran server key
 * through ConnectorToGTXClientBean. Both operations build the packet the same way: the configured
 * device address, the card number and the amount, then the configured packet type, then any purse
 * payment overrides applied on top. Errors are not thrown to the caller; they are caught and
 * recorded on the PurseBalance as an external system status. Credits and offline debits perform no
 * device call.
 */
package com.valvizo.connector.transerver.nuvision;

import com.valvizo.connector.transerver.EscrowAwareTranServerConnector;
import com.valvizo.exception.AppException;
import com.valvizo.extended.MiniReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.types.ExternalSystemStatusType;
import com.valvizo.types.NuVisionPacketType;
import com.valvizo.types.TransactionStatusType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.NuVision;
import com.valvizo.value.SimplifiedJobInfo;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.sql.Timestamp;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Perform Tran Server Operations with NuVision Stored Value Cards via NuVisionController
 */
public class NuVisionTranServerConnector extends EscrowAwareTranServerConnector
{
   private static final Logger log = LoggerFactory.getLogger(NuVisionTranServerConnector.class);

   /**
    * NuVision does not allow for crediting of any kind
    */
   public MiniReceipt credit(PaymentToken paymentToken, PurseBalance purseBalance, Price amount)
   {
      // No payment is added to this receipt, unlike the successful debit path, so a credit records
      // no amount.
      return new MiniReceipt();
   }

   /**
    * Perform a debit with the NuVision card associated with the payee account if
    * available
    */
   public MiniReceipt debit(
         PaymentToken paymentToken,
         PurseBalance purseBalance,
         Price amount,
         boolean partialPaymentAllowed,
         SimplifiedJobInfo simplifiedJobInfo,
         Boolean offLine, Timestamp postedDate)
   {
      // This receipt is returned unchanged on every failure path, so the caller sees no payment;
      // only a successful device response adds the amount below.
      MiniReceipt mr = new MiniReceipt();
      // Without a card number the method returns before any lookup or device call, and also skips
      // the purseBalance.invalidate() at the end.
      if (StrUtil.isEmpty(paymentToken.getCardNo()))
      {
         log.info(
               "No card number present on NuVision debit request for $" + amount + " from payee " + paymentToken.getUserAccountID() +
               '[' + paymentToken.getPayeeAccountKey() + ']' + " Passthrough: " + paymentToken.isUserlessPayment()
               );
         return mr;
      }
      try
      {
         // retrieve configuration information
         NuVision nv = ConnectorToGTXClientBean.getInstance().getNuVisionByAccountKey(purseBalance.getTranServerKey());
                  
         // The AppException thrown here is caught by the generic Exception handler below, which
         // marks the purse SystemOffline and copies the message into the status notes.
         if (nv == null)
         {
            throw new AppException(
                  "Unable to find Payment Connector.  Is the Purse properly configured at the PayPoint " +
                  getPayPointName(paymentToken) + '?');
         }

         // build the nuvision debit request
         NuVisionPacket req = new NuVisionPacket();
         req.setAddress(nv.getDeviceAddress());
         req.setCard(paymentToken.getCardNo());
         req.setAmount(amount);
         // A packet type is set only when the configuration has one; otherwise the packet keeps
         // the type it was built with.
         if (nv.getPacketType() != null)
            req.setType(nv.getPacketType());
         // Override slot 0 names a packet type and slot 1 holds a device address, and an empty
         // slot keeps the configured value; for example {"", "5"} keeps the configured type but
         // sends to address 5. A non-numeric address or a shorter array throws, and the generic
         // handler below records that as SystemOffline.
         if (purseBalance.hasPaymentOverrides())
         {
            String[] overrides = purseBalance.getPaymentOverrides();
            if (!StrUtil.isEmpty(overrides[0]))
               req.setType(NuVisionPacketType.find(overrides[0]));
            if (!StrUtil.isEmpty(overrides[1]))
               req.setAddress(Integer.parseInt(overrides[1]));
         }

         // request purchase
         NuVisionController controller = NuVisionController.getInstance();
         // The debug check guards an info-level call, so the card number and amount are logged
         // only when debug logging is enabled.
         if (log.isDebugEnabled())
            log.info("Sending "+req.getTypeDescription()+" request for card "+req.getCard()+" and amount "+req.getAmount());
         NuVisionPacket resp = controller.execute(nv, req);
         if (log.isDebugEnabled())
            log.info("Received "+resp.getTypeDescription()+" response with Ctl #"+resp.getCtlNo()+" and message '"+resp.getMessage()+'\'');
         // if response indicates error return empty (zero value) receipt
         if (resp.getSubType().equals(PacketSubType.FailWithMessage))
         {
            log.info("Failed to debit account '"+req.getCard()+"' for "+amount.formatCurrency()+": "+resp.getMessage());
            return mr;
         }

         // return a NuVision mini-receipt to caller
         mr.addPayment(amount);
         mr.setExtTranNo(Integer.toString(resp.getCtlNo()));
         mr.setMessage(resp.getMessage());
      }
      catch (ConnectException e)
      {
         if (log.isDebugEnabled())
            log.warn("Connect Exception performing NuVision debit request for account '"+paymentToken.getUserAccountID()+"': "+e.getMessage(), e);
         else
            log.warn("Connect Exception performing NuVision debit request: "+e.getMessage(), e);
         purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
      }
      catch (SocketTimeoutException e)
      {
         if (log.isDebugEnabled())
            log.warn("Socket Timeout Exception performing NuVision debit request for account '"+paymentToken.getUserAccountID()+"': "+e.getMessage(), e);
         else
            log.warn("Socket Timeout Exception performing NuVision debit request: "+e.getMessage(), e);
         purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
      }
      catch (IOException e)
      {
         if (log.isDebugEnabled())
            log.warn("IO Exception performing NuVision debit request for account '"+paymentToken.getUserAccountID()+"': "+e.getMessage(), e);
         else
            log.warn("IO Exception performing NuVision debit request: "+e.getMessage(), e);
         purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
      }
      catch (Exception e)
      {
         if (log.isDebugEnabled())
            log.warn("Exception performing NuVision debit request for account '"+paymentToken.getUserAccountID()+"': "+e.getMessage(), e);
         else
            log.warn("Exception performing NuVision debit request: "+e.getMessage(), e);
         purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
         purseBalance.setExternalSystemStatusNotes(e.getMessage());
      }

      // invalidate, to force re-read from core
      purseBalance.invalidate();

      return mr;
   }

   /**
    * Perform a balance inquiry with the NuVision card associated with the payee account
    */
   @Override
   public PurseBalance performBalanceInquiry(PaymentToken paymentToken, PurseBalance purseBalance)
   {
      // The credit limit is set only here and on a successful Pass response below. Every other
      // path therefore leaves it at zero, unless the superclass inquiry changes it.
      purseBalance.setCreditLimit(new Price(0));
      try
      {
         // The result of the superclass inquiry replaces purseBalance, so the rest of the method
         // and its handlers update that returned object. If the superclass call throws, the
         // handlers mark the original object instead.
         purseBalance = super.performBalanceInquiry(paymentToken, purseBalance);

         // bypass if card information has not yet been assigned
         if (StrUtil.isEmpty(paymentToken.getCardNo()))
         {
            if (log.isDebugEnabled())
               log.debug("NuVision card number not yet present for account "+paymentToken.getUserAccountID()+" Passthrough: "+paymentToken.isUserlessPayment());
            return purseBalance;
         }
         
         // retrieve configuration information
         NuVision nv = ConnectorToGTXClientBean.getInstance().getNuVisionByAccountKey(purseBalance.getTranServerKey());
         // Unlike debit, a missing configuration is handled here without an exception: the purse
         // is marked offline with a note, and the method returns before the final invalidate().
         if (nv == null) {
        	 purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
             purseBalance.setExternalSystemStatusNotes("Unable to find Payment Connector.  Is the Purse properly configured at the PayPoint ");
             return purseBalance;
         }

         // build the nuvision zero-amount request to determine the balance
         NuVisionPacket req = new NuVisionPacket();
         req.setAddress(nv.getDeviceAddress());
         req.setCard(paymentToken.getCardNo());
         req.setAmount(Price.Zero);
         if (nv.getPacketType() != null)
            req.setType(nv.getPacketType());
         if (purseBalance.hasPaymentOverrides())
         {
            String[] overrides = purseBalance.getPaymentOverrides();
            if (!StrUtil.isEmpty(overrides[0]))
               req.setType(NuVisionPacketType.find(overrides[0]));
            if (!StrUtil.isEmpty(overrides[1]))
               req.setAddress(Integer.parseInt(overrides[1]));
         }

         // request balance information
         NuVisionController controller = NuVisionController.getInstance();
         if (log.isDebugEnabled())
            log.info("Sending "+req.getTypeDescription()+" request for card "+req.getCard()+" and amount "+req.getAmount());
         NuVisionPacket resp = controller.execute(nv, req);
         if (log.isDebugEnabled())
            log.info("Received "+resp.getTypeDescription()+" response with Ctl #"+resp.getCtlNo()+" and message '"+resp.getMessage()+'\'');

         // The response is read only when the controller reports the device online. Otherwise the
         // purse is marked SystemOffline even though a response packet was returned.
         if (controller.isOnline(nv))
         {
            // Only a PassWithMessage response carries a balance; every other subtype, including
            // Transaction, is treated as an unknown account.
            if (resp.getSubType().equals(PacketSubType.PassWithMessage))
            {
                // retrieve and validate embedded balance
                resp.validate();
                String msg = resp.getMessage();
                String amountPrefix = "$";
                if (!msg.contains(amountPrefix))
                   throw new AppException("Invalid NuVision response: "+msg);
                // The balance is everything after the first "$". For example, with the message
                // "Balance $12.50", indexOf returns 8, amountStart is 9, and "12.50" goes to the
                // Price constructor. Any trailing text after the amount also reaches that
                // constructor; if it fails, the generic handler marks the purse SystemOffline.
                int amountStart = msg.indexOf(amountPrefix) + amountPrefix.length();
                Price balance = new Price(msg.substring(amountStart));
                if (log.isDebugEnabled())
                   log.debug("NuVision Balance Inquiry returned "+balance.formatCurrency()+" for account '"+req.getCard()+'\'');
                purseBalance.setCreditLimit(balance);
            }
            else
            {
               if (log.isDebugEnabled())
                  log.info("No account '"+resp.getCard()+"' found: "+resp.getMessage());
               else
                  log.info("No account found: "+resp.getMessage());
               purseBalance.setExternalSystemStatus(ExternalSystemStatusType.AccountInvalid);
               // Besides the AccountInvalid status, the purse is deactivated, so a declined lookup
               // turns off the account's purse.
               purseBalance.setActive(false);
            }
         }
         else // if NuVision machine is offline mark the current NuVision status as offline
            purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
      }
      catch (ConnectException e)
      {
         if (log.isDebugEnabled())
            log.warn("Connect Exception performing NuVision balance inquiry request for account '"+paymentToken.getUserAccountID()+"': "+e.getMessage(), e);
         else
            log.warn("Connect Exception performing NuVision balance inquiry request: "+e.getMessage(), e);
         purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
      }
      catch (SocketTimeoutException e)
      {
         if (log.isDebugEnabled())
            log.warn("Socket Timeout Exception performing NuVision balance inquiry request for account '"+paymentToken.getUserAccountID()+"': "+e.getMessage(), e);
         else
            log.warn("Socket Timeout Exception performing NuVision balance inquiry request: "+e.getMessage(), e);
         purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
      }
      catch (IOException e)
      {
         if (log.isDebugEnabled())
            log.warn("IO Exception performing NuVision balance inquiry request for account '"+paymentToken.getUserAccountID()+"': "+e.getMessage(), e);
         else
            log.warn("IO Exception performing NuVision balance inquiry request: "+e.getMessage(), e);
         purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
      }
      catch (Exception e)
      {
         // This handler logs without passing the exception, so no stack trace is written, and it
         // stores the message as status notes.
         if (log.isDebugEnabled())
            log.warn("Exception performing NuVision balance inquiry request for account '"+paymentToken.getUserAccountID()+"': "+e.getMessage());
         else
            log.warn("Exception performing NuVision balance inquiry request: "+e.getMessage());
         purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
         purseBalance.setExternalSystemStatusNotes(e.getMessage());
      }

      // invalidate, to force reread from core
      purseBalance.invalidate();

      return purseBalance;
   }
   
   /**
    * Offline debits are not performed: every call returns Unknown whatever the arguments.
    */
   public TransactionStatusType debitOfflineTran(int accountKey, Price amount, Map<String, String> offlineRequestMap) {
	   return TransactionStatusType.Unknown;
   }   
}
