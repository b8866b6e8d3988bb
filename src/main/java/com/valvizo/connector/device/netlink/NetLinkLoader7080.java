/*
 * Adapts one NetLink terminal model to the account system. The constructor binds each
 * NetLinkCommand to an action object. identifyPacket names the columns of a request's
 * comma-separated data for its command and pulls the account id and PIN settings out of them. The
 * registered action then reads the named values, calls the inherited credit, debit, login and
 * balance methods, and fills the response. identifyPacket must run before an action, because
 * lookups by column name throw while no names are set. Most actions catch their own exceptions and
 * answer with a Negative packet carrying a quoted message.
 */
package com.valvizo.connector.device.netlink;

import com.valvizo.connector.device.netlink.types.NetLinkCommand;
import com.valvizo.connector.device.netlink.types.NetLinkDataFormat;
import com.valvizo.connector.device.netlink.types.NetLinkError;
import com.valvizo.connector.device.netlink.types.NetLinkPacketType;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.NetLink;
import com.valvizo.value.PayPoint;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The actions are inner, non-static classes so they can call the device's inherited members, such
 * as authorizeUser, credit, debit, getBalanceInUnits, getPayPoint and configuration.
 */
public class NetLinkLoader7080 extends NetLinkDevice implements Serializable {
	
	private static final long serialVersionUID = 4888348826128619994L;
	
	private static final Logger log = LoggerFactory.getLogger(NetLinkLoader7080.class);
	
	// possible column names for the loader
	private static final String SWIPEDATA_FIELD = "SWIPEDATA";
	/**
	 * Column names shared by the layouts below. Of these, only BONUS_FIELD is read back by an
	 * action; the rest only hold their slot so that later columns land at the right index.
	 */
	private static final String DISPENSING_FIELD = "DISPENSING";
	private static final String FIRMWARE_FIELD  = "FIRMWARE";
	private static final String BONUS_FIELD = "BONUS";
	private static final String CARDLAST_FIELD = "CARDLAST";
    private static final String AUTHORIZATION_FIELD = "AUTHORIZATION";
    private static final String CARDTYPE_FIELD = "CARDTYPE";
	
    
	public NetLinkLoader7080(NetLink configuration) {
		super(configuration);
        
        // add action processors
        registerAction(NetLinkCommand.GetBalance, new GetBalanceAction());
        // The action object decides which columns it reads, so the layout identifyPacket builds
        // for a command must contain every column read by the action bound to that command.
        registerAction(NetLinkCommand.AddBalance, new AddBalanceAction());
        registerAction(NetLinkCommand.AddBalanceCreditMultiplan, new AddBalanceCreditMultiplanAction());
        registerAction(NetLinkCommand.AddBalanceCreditOther, new AddBalancePlusBonusAction());
        registerAction(NetLinkCommand.AddBalancePlusBonus, new AddBalanceCreditOtherAction());
        registerAction(NetLinkCommand.CreateAccount, new CreateAccountAction());
        registerAction(NetLinkCommand.DeductBalance, new DeductBalanceAction());
        registerAction(NetLinkCommand.GetDateTime, new GetDateTimeAction());
        registerAction(NetLinkCommand.ResetNotification, new ResetNotificationAction());
	}

	/**
	 * Parses data to extract additional meaning such as column names and set details as needed to the packet object
	 * @param request packet object
	 */
	@Override
	protected void identifyPacket(NetLinkMessage request) {
		// Decode the packet data values into column names based on the original command
        List<String> columnNames = new ArrayList<String>();
        // Each name's index in the list is the index of its value in the comma-split data. For
        // GetBalance data "Y,1001,7,500,...", USER resolves to "1001" and AMOUNT to "500".
        // Inserting or removing a name shifts every later column.
        if (request.getCommand().equals(NetLinkCommand.GetBalance)) {
            columnNames.add("ONLINE"); columnNames.add("USER");columnNames.add("OPERATOR");columnNames.add("AMOUNT");columnNames.add("APPID");
            columnNames.add("TRANNO");columnNames.add("DATE");
            columnNames.add("TIME");columnNames.add("TRANCODE");columnNames.add("PINENABLED");columnNames.add("PIN");columnNames.add(DISPENSING_FIELD);
            columnNames.add("RESERVED1");columnNames.add(FIRMWARE_FIELD);
        } else if (request.getCommand().equals(NetLinkCommand.AddBalance)) {
            columnNames.add("ONLINE"); columnNames.add("USER");columnNames.add("OPERATOR");columnNames.add("AMOUNT");columnNames.add("APPID");
            columnNames.add("TRANNO");columnNames.add("DATE");
            columnNames.add("TIME");columnNames.add("TRANCODE");columnNames.add("PINENABLED");columnNames.add("PIN");
            columnNames.add("RESERVED1");columnNames.add("RESERVED2");columnNames.add(FIRMWARE_FIELD);
        } else if (request.getCommand().equals(NetLinkCommand.AddBalanceCreditMultiplan)) {
            // This layout has no OPERATOR column, so AMOUNT sits at index 2 instead of 3.
            columnNames.add("ONLINE"); columnNames.add("USER");columnNames.add("AMOUNT");columnNames.add("APPID");
            columnNames.add("TRANNO");columnNames.add("DATE");
            columnNames.add("TIME");columnNames.add("TRANCODE");columnNames.add("PINENABLED");columnNames.add("PIN");columnNames.add(SWIPEDATA_FIELD);
            columnNames.add("RESERVED1");columnNames.add(FIRMWARE_FIELD);
        } else if (request.getCommand().equals(NetLinkCommand.AddBalanceCreditOther)) {
            columnNames.add("ONLINE"); columnNames.add("USER");columnNames.add("OPERATOR");columnNames.add("AMOUNT");columnNames.add("APPID");
            columnNames.add("TRANNO");columnNames.add("DATE");
            columnNames.add("TIME");columnNames.add("TRANCODE");columnNames.add("PINENABLED");columnNames.add("PIN");
            columnNames.add(CARDLAST_FIELD);columnNames.add(AUTHORIZATION_FIELD); columnNames.add(CARDTYPE_FIELD);
            columnNames.add(FIRMWARE_FIELD);
            
        } else if (request.getCommand().equals(NetLinkCommand.AddBalancePlusBonus)) {
            columnNames.add("ONLINE"); columnNames.add("USER");columnNames.add("OPERATOR");columnNames.add("AMOUNT");columnNames.add("APPID");
            columnNames.add("TRANNO");columnNames.add("DATE");
            columnNames.add("TIME");columnNames.add("TRANCODE");columnNames.add("PINENABLED");columnNames.add("PIN");
            // BONUS lands at index 12 here, after RESERVED1; the summing credit action reads it
            // from this slot.
            columnNames.add("RESERVED1");columnNames.add(BONUS_FIELD); columnNames.add(FIRMWARE_FIELD);
        } else if (request.getCommand().equals(NetLinkCommand.DeductBalance)) {
            columnNames.add("ONLINE"); columnNames.add("USER");columnNames.add("OPERATOR");columnNames.add("AMOUNT");columnNames.add("APPID");
            columnNames.add("TRANNO");columnNames.add("DATE");
            columnNames.add("TIME");columnNames.add("TRANCODE");columnNames.add("PINENABLED");columnNames.add("PIN");
            columnNames.add("RESERVED1");columnNames.add(FIRMWARE_FIELD);
        } else if (request.getCommand().equals(NetLinkCommand.CreateAccount)) {
            columnNames.add("ONLINE"); columnNames.add("USER");columnNames.add("OPERATOR");columnNames.add("AMOUNT");columnNames.add("APPID");
            columnNames.add("TRANNO");columnNames.add("DATE");
            // The CreateAccount layout stops at PIN, so no reserved or firmware values are
            // expected.
            columnNames.add("TIME");columnNames.add("TRANCODE");columnNames.add("PINENABLED");columnNames.add("PIN");
        } else if (request.getCommand().equals(NetLinkCommand.GetDateTime) || request.getCommand().equals(NetLinkCommand.ResetNotification)) {
            // these commands carry no column data
        } else {
            // An unknown command keeps the empty list, so the checks below find no columns and
            // take the PIN-enabled default.
            log.debug("Unexpected NetLink Loader command " + request.getCommand().getKey() + " - " + request.getCommand().getName());
        }
        
        // Names must be set before any lookup by name. A name whose value is missing from short
        // data yields "" rather than an error, because lookup by position returns "" past the end
        // of the data.
        request.setColumnNames(columnNames);
        
        if (request.hasColumn("USER")) {
			request.setAccountId(request.getDataElement("USER"));
		}
		if (request.hasColumn("PINENABLED")) {
			if (request.hasColumn("PIN")) {
				request.setPin(request.getDataElement("PIN"));
			} else {
				request.setPin(""); // no pin provided
			}
			// Only "Y" or "y" enables the PIN. "N", an absent value ("") or any other text
			// disables it.
			request.setPinEnabled(request.getDataElement("PINENABLED").equalsIgnoreCase("Y"));
		} else {
			// GetDateTime, ResetNotification and unknown commands have no PINENABLED column. They
			// end up with PIN checking on and an empty PIN.
			request.setPinEnabled(true); // column name for Y/N indicating if a pin is expected was not provided
			request.setPin(""); // no pin provided
		}	
	}
	
    private class GetBalanceAction implements NetLinkAction {

        private static final long serialVersionUID = 3245533585398757512L;

        public void perform(NetLinkMessage request, NetLinkMessage response) throws NetLinkException {
        	LoginRequestToken loginRequestToken = createLoginRequestToken(request);
            ValviZoUserToken token = authorizeUser(loginRequestToken);

            // The balance inquiry runs even when authorization returned a null token.
            performBalanceInquiry(loginRequestToken, token);
            try {
                // A balance of "0" is ambiguous. A null token means no account was found, so the
                // reply turns Negative with a plain message; an authorized account with nothing on
                // it gets "0". Any other value, such as "12.50", is sent unchanged, because
                // getBalance returns its argument.
                if ("0".equals(getBalanceInUnits())) { 
                    if (token == null) { 
                        response.setData("No Account Found");
                        response.setPacketType(NetLinkPacketType.Negative);
                    } else { 
                        response.setData("0");
                    }
                } else { 
                    response.setData(NetLinkMessageFactory.getBalance(getBalanceInUnits()));
                }
            } catch (Exception ex) {
                // Only the packet type changes here; the data keeps whatever was already set.
                response.setPacketType(NetLinkPacketType.Negative);
            }
        }        
    }
	
    private class AddBalanceAction implements NetLinkAction {

        private static final long serialVersionUID = -3917964945107630645L;
        
        public void perform(NetLinkMessage request, NetLinkMessage response) throws NetLinkException {
        	// AMOUNT arrives in hundredths, so "1250" becomes 12.5. A blank or non-numeric value
        	// makes parseFloat throw NumberFormatException, which this action does not catch, so
        	// it leaves perform.
        	request.setCreditAmount(Float.parseFloat(request.getDataElement("AMOUNT"))/100);
			request.setTranNo(request.getDataElement("TRANNO"));
            credit(request);
            response.setDataFormat(NetLinkDataFormat.MultiLine);
            // Sends the balance read after the credit as multi-line data.
            response.setData(NetLinkMessageFactory.getBalance(getBalanceInUnits()));
        }
    }

    /**
     * Static because it uses no device state. Every call fails with FeatureDisabled through the
     * declared NetLinkException.
     */
    private static class AddBalanceCreditMultiplanAction implements NetLinkAction {

        private static final long serialVersionUID = -2769420239673951887L;

        public void perform(NetLinkMessage request, NetLinkMessage response) throws NetLinkException {
            throw new NetLinkException(NetLinkError.FeatureDisabled, "Feature is not implemented");
        }

    }

    private class AddBalanceCreditOtherAction implements NetLinkAction {

        private static final long serialVersionUID = -7042672566106939553L;

        public void perform(NetLinkMessage request, NetLinkMessage response) throws NetLinkException {
            try {
            	// Adds BONUS to AMOUNT before scaling: AMOUNT "1000" and BONUS "250" credit
            	// (1000+250)/100 = 12.5. Under a layout without BONUS, getDataElement throws and
            	// the catch answers Negative.
            	request.setCreditAmount((Float.parseFloat(request.getDataElement("AMOUNT"))+Float.parseFloat(request.getDataElement(BONUS_FIELD)))/100);
				request.setTranNo(request.getDataElement("TRANNO"));
                credit(request);
                response.setDataFormat(NetLinkDataFormat.MultiLine);
                response.setData(NetLinkMessageFactory.getBalance(getBalanceInUnits()));
            } catch (Exception ex) {
                response.setPacketType(NetLinkPacketType.Negative);
                response.setDataFormat(NetLinkDataFormat.MultiLine);
                // The tilde splits the text over display lines, as getDisplayMessageData joins
                // lines with "~". The surrounding quotes follow the quoted data format used for
                // messages.
                response.setData("\"An error occurred while~attempting to add balance with bonus to account.\"");
                log.error("Exception while attempting to add balance with bonus to account via NetLink Loader: " 
                        + ex.getMessage(), ex);
            }
        }

    }

    private class AddBalancePlusBonusAction implements NetLinkAction {

        private static final long serialVersionUID = 4142141236884983101L;

        public void perform(NetLinkMessage request, NetLinkMessage response) throws NetLinkException {
            try {
            	// Credits AMOUNT alone, so "2000" gives 20.0. Columns such as CARDLAST,
            	// AUTHORIZATION and CARDTYPE are never read here.
            	request.setCreditAmount((Float.parseFloat(request.getDataElement("AMOUNT")))/100);
				request.setTranNo(request.getDataElement("TRANNO"));
                credit(request);
                response.setDataFormat(NetLinkDataFormat.MultiLine);
                response.setData(NetLinkMessageFactory.getBalance(getBalanceInUnits()));
            } catch (Exception ex) {
                response.setPacketType(NetLinkPacketType.Negative);
                response.setDataFormat(NetLinkDataFormat.MultiLine);
                response.setData("\"An error occurred while~attempting to add balance to account from external credit card.\"");
                log.error("Exception while attempting to add balance to account from external credit card via NetLink Loader: " 
                        + ex.getMessage(), ex);
            }
        }

    }

    private class CreateAccountAction implements NetLinkAction {
        
        private static final long serialVersionUID = 1898234297848100407L;

        public void perform(NetLinkMessage request, NetLinkMessage response) throws NetLinkException {
            try {
            	PayPoint payPoint = getPayPoint();
                // Creating an account is allowed only when the pay point permits self-service;
                // otherwise the reply is the Negative "not allowed" message.
                if (payPoint.isAllowSelfServe()) { 
                    String userId = request.getDataElement("USER");
                    // The id checked here comes straight from the USER column. The account built
                    // below uses request.getAccountId(), which identifyPacket filled from the same
                    // column.
                    boolean isUserIDInUse = ConnectorToGTXClientBean.getInstance().isAccountIDInUse(userId);
                    
                    if (isUserIDInUse) { 
                        response.setPacketType(NetLinkPacketType.Negative);
                        response.setDataFormat(NetLinkDataFormat.MultiLine);
                        response.setData("\"Account Name~already in use.\"");
                    } else { 
                        try { 
                            ValviZoUserToken userToken = new ValviZoUserToken(new ValviZoUser());
                        	ValviZoUser user = userToken.getValviZoUser();
                            user.setAccountID(request.getAccountId());
                            // The stored password is the MD5Base64 encoding of the PIN sent by the
                            // terminal. With no PIN column, the PIN is "" and that is what gets
                            // encoded.
                            user.setPassword(MD5Base64.encode(request.getPin()));
                            user.setUpdateByUserID(configuration.getAccountID());
                            
                            // The token returned by creation is then replaced by the login below,
                            // which authorizes the new account from the same request data before
                            // its balance is read.
                            userToken = ConnectorToGTXClientBean.getInstance().createSelfServeValviZoUser(userToken, payPoint.getKey());
                            
                            LoginRequestToken loginRequestToken = createLoginRequestToken(request);
                            userToken = authorizeUser(loginRequestToken);
                            performBalanceInquiry(loginRequestToken, userToken);
                            
                            response.setDataFormat(NetLinkDataFormat.MultiLine);
                            // The reply carries the balance, then the text, for example
                            // "\"0,Account Created\"". This is the same shape getBalanceMessage
                            // builds.
                            response.setData("\"" + getBalanceInUnits() + ",Account Created\"");
                        } catch (Exception ex) {
                            response.setPacketType(NetLinkPacketType.Negative);
                            response.setDataFormat(NetLinkDataFormat.MultiLine);
                            response.setData("\"Error in creating account.\"");
                            log.error("Error in creating new account: " + ex.getMessage(), ex);
                        }
                    }
                } else { 
                    response.setPacketType(NetLinkPacketType.Negative);
                    response.setDataFormat(NetLinkDataFormat.MultiLine);
                    response.setData("\"Creation of new~accounts is not~allowed.\"");
                }
            } catch (Exception ex) {
                response.setPacketType(NetLinkPacketType.Negative);
                response.setDataFormat(NetLinkDataFormat.MultiLine);
                response.setData("\"An error occurred while~attempting to create~your account.\"");
                log.error("Exception while attempting to create an account via NetLink Loader: " 
                        + ex.getMessage(), ex);
            }
            
        }

    }

    private class DeductBalanceAction implements NetLinkAction {

        private static final long serialVersionUID = 9042836952197482924L;

        public void perform(NetLinkMessage request, NetLinkMessage response) throws NetLinkException {
            try {
            	// Uses the same hundredths scaling as the credit actions, so "350" debits 3.5.
            	request.setDebitAmount(Float.parseFloat(request.getDataElement("AMOUNT"))/100);
				request.setTranNo(request.getDataElement("TRANNO"));
                debit(request);
                response.setDataFormat(NetLinkDataFormat.MultiLine);
                // Replies with the balance read after the debit.
                response.setData(NetLinkMessageFactory.getBalance(getBalanceInUnits()));
            } catch (Exception ex) {
                response.setPacketType(NetLinkPacketType.Negative);
                response.setDataFormat(NetLinkDataFormat.MultiLine);
                response.setData("\"An error occurred while~attempting to deduct balance from account.\"");
                log.error("Exception while attempting to deduct balance from account via NetLink Loader: " 
                        + ex.getMessage(), ex);
            }
        }

    }

    private class GetDateTimeAction implements NetLinkAction, Serializable {

        private static final long serialVersionUID = -8069390768636128352L;

        public void perform(NetLinkMessage request, NetLinkMessage response) throws NetLinkException {
            try {
                response.setDataFormat(NetLinkDataFormat.MultiLine);
                // Sends "\"1,dd/MM/yy,2,HH:mm:ss\"", built from the current time by the factory's
                // shared SimpleDateFormat instances.
                response.setData(NetLinkMessageFactory.getDateTime());
            } catch (Exception ex) {
                response.setPacketType(NetLinkPacketType.Negative);
                response.setDataFormat(NetLinkDataFormat.MultiLine);
                response.setData("\"An error occurred while~attempting to send current date time.\"");
                log.error("Exception while attempting to send current date time to NetLink Loader: " 
                        + ex.getMessage(), ex);
            } 
        }

    }
        
}
