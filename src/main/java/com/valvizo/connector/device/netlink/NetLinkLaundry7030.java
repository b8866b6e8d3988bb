/*
 * Serves laundry requests that query an account balance and deduct a charge. Reset notifications
 * go to the base class's shared action. identifyPacket names a request's fields by command, takes
 * the account id from USER and sets the PIN state. The two inner actions read fields by those
 * names and call the enclosing device's login, balance and debit methods. Deducted amounts arrive
 * in hundredths and are divided by 100.
 */
package com.valvizo.connector.device.netlink;

import com.valvizo.connector.device.netlink.types.NetLinkCommand;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.value.NetLink;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Class for processing NLT7030 packets.
 *
 */
public class NetLinkLaundry7030 extends NetLinkDevice implements Serializable {
    private static final long serialVersionUID = 2242672092129892111L;
    private static final Logger log = LoggerFactory.getLogger(NetLinkLaundry7030.class);

    /**
     * Instantiates a new NetLink Laundry 7030 based on device configuration.
     *
     * @param configuration device configuration
     */
    public NetLinkLaundry7030(NetLink configuration) {
        super(configuration);
        // Binds GetBalance, DeductBalance and ResetNotification to their handlers; this class
        // registers no other command.
        registerAction(NetLinkCommand.GetBalance, new GetBalanceAction());
        registerAction(NetLinkCommand.DeductBalance, new DeductBalanceAction());
        registerAction(NetLinkCommand.ResetNotification, new NetLinkDevice.ResetNotificationAction());
    }

    // Identify Packet Columns

    @Override
    protected void identifyPacket(NetLinkMessage netLinkRequestMessage) {
        // GetBalance and DeductBalance use the same eleven fields in the same order. The list
        // stays empty for ResetNotification and for any unexpected command.
        List<String> columnNames = new ArrayList<>();
        if (netLinkRequestMessage.getCommand().equals(NetLinkCommand.GetBalance)) {
            columnNames.add("ONLINE");
            columnNames.add("USER");
            columnNames.add("RESERVED1");
            columnNames.add("AMOUNT");
            columnNames.add("APPID");
            columnNames.add("TRANNO");
            columnNames.add("DATE");
            columnNames.add("TIME");
            columnNames.add("RESERVED2");
            columnNames.add("PINENABLED");
            columnNames.add("PIN");
        } else if (netLinkRequestMessage.getCommand().equals(NetLinkCommand.DeductBalance)) {
            columnNames.add("ONLINE");
            columnNames.add("USER");
            columnNames.add("RESERVED1");
            columnNames.add("AMOUNT");
            columnNames.add("APPID");
            columnNames.add("TRANNO");
            columnNames.add("DATE");
            columnNames.add("TIME");
            columnNames.add("RESERVED2");
            columnNames.add("PINENABLED");
            columnNames.add("PIN");
        } else if (!netLinkRequestMessage.getCommand().equals(NetLinkCommand.ResetNotification)) {
            // ResetNotification is expected and takes no columns, so only other commands are
            // logged here.
            log.debug("Unexpected NetLink Laundry Master command " + netLinkRequestMessage.getCommand().getKey() + " - "
                    + netLinkRequestMessage.getCommand().getName());
        }
        netLinkRequestMessage.setColumnNames(columnNames);
        // user
        if (netLinkRequestMessage.hasColumn("USER")) {
            // The account id changes only when a USER column is present.
            netLinkRequestMessage.setAccountId(netLinkRequestMessage.getDataElement("USER"));
        }
        // pin
        if (netLinkRequestMessage.hasColumn("PINENABLED")) {
            if (netLinkRequestMessage.hasColumn("PIN")) {
                netLinkRequestMessage.setPin(netLinkRequestMessage.getDataElement("PIN"));
            } else {
                netLinkRequestMessage.setPin("");
            }
            // Only "Y" or "y" enables PIN checking; any other value disables it, while the PIN
            // text is still kept.
            netLinkRequestMessage.setPinEnabled(netLinkRequestMessage.getDataElement("PINENABLED").equalsIgnoreCase("Y"));
        } else {
            // With no PINENABLED column, PIN checking is forced on with an empty PIN.
            netLinkRequestMessage.setPinEnabled(true);
            netLinkRequestMessage.setPin("");
        }
    }

    // Command Handlers

    private class GetBalanceAction implements NetLinkAction {

        private static final long serialVersionUID = 7249027954298492439L;

        @Override
        public void perform(NetLinkMessage netLinkRequestMessage, NetLinkMessage netLinkResponseMessage)
                throws NetLinkException {
            // Login, authorization and balance inquiry run in this order before the balance
            // getters are read. Any NetLinkException they throw ends the action with no response
            // data set.
            LoginRequestToken loginRequestToken = createLoginRequestToken(netLinkRequestMessage);
            ValviZoUserToken authorizeUser = authorizeUser(loginRequestToken);
            performBalanceInquiry(loginRequestToken, authorizeUser);
            netLinkResponseMessage.setData(NetLinkMessageFactory.getBalance(getBalanceInUnits()));
            // The second setData call builds a balance message that also names the purse of the
            // current purse balance.
            netLinkResponseMessage.setData(NetLinkMessageFactory.getBalanceMessage(getBalanceInUnits(), getPurseBalance().getPurseName()));
        }
    }

    private class DeductBalanceAction implements NetLinkAction {
        private static final long serialVersionUID = -7466636935449163839L;

        @Override
        public void perform(NetLinkMessage netLinkRequestMessage, NetLinkMessage netLinkResponseMessage)
                throws NetLinkException {
            try {
                // AMOUNT is in hundredths: "300" gives a debit of 3.0. Non-numeric text falls back
                // to 0.
                float unitsAmount = Float.parseFloat(netLinkRequestMessage.getDataElement("AMOUNT"));
                netLinkRequestMessage.setDebitAmount(unitsAmount / 100);
            } catch (NumberFormatException nfx) {
                netLinkRequestMessage.setDebitAmount(0.0f);
            }
            // A zero, negative or unparseable amount debits nothing: the reply shows a balance of
            // "0" and the event is recorded as a session timeout.
            if (netLinkRequestMessage.getDebitAmount() <= 0.0f) {
                netLinkResponseMessage.setData(NetLinkMessageFactory.getBalance("0"));
                addActivityMessage("session timeout for account " + netLinkRequestMessage.getAccountId());
            } else {
                // The transaction number is attached before debit so the debit call sees it with
                // the amount.
                netLinkRequestMessage.setTranNo(netLinkRequestMessage.getDataElement("TRANNO"));

                try {
                    // On failure, the amount and account are logged at info level, with the stack
                    // trace only under debug. The exception is then rethrown, leaving no balance
                    // reply.
                    debit(netLinkRequestMessage);
                } catch (NetLinkException nle) {
                    if (log.isDebugEnabled()) {
                        log.info("Failed to debit " + netLinkRequestMessage.getDebitAmount() + " for account " +
                                netLinkRequestMessage.getAccountId() + ": " + nle.getMessage(), nle);
                    } else {
                        log.info("Failed to debit " + netLinkRequestMessage.getDebitAmount() + " for account " +
                                netLinkRequestMessage.getAccountId() + ": " + nle.getMessage());
                    }
                    throw nle;
                }
                // On success, the reply carries the balance left after the debit, in units.
                netLinkResponseMessage.setData(NetLinkMessageFactory.getBalance(getBalanceInUnits()));
            }

        }

    }

}
