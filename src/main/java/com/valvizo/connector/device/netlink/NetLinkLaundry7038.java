/*
 * Serves laundry requests that query an account balance and deduct a charge. Reset notifications
 * go to the base class's shared action. identifyPacket names a request's fields by command, sets
 * the account id from USER and decides the PIN state. The two inner actions read fields by those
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
 * Class for processing NLT7038 packets.
 * <p>
 *
 */
public class NetLinkLaundry7038 extends NetLinkDevice implements Serializable {

    private static final long serialVersionUID = 2180421805307780998L;
    private static final Logger log = LoggerFactory.getLogger(NetLinkLaundry7038.class);

    /**
     * Instantiates a new NetLink Laundry 7038 based on device configuration.
     *
     * @param configuration device configuration
     */
    public NetLinkLaundry7038(NetLink configuration) {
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
        // Both handled commands get the same eleven fields in the same order. ResetNotification
        // and unexpected commands keep an empty list.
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
            // ResetNotification is expected but has no columns, so only other commands produce
            // this debug line.
            log.debug("Unexpected NetLink Laundry Master command " + netLinkRequestMessage.getCommand().getKey() + " - "
                    + netLinkRequestMessage.getCommand().getName());
        }
        netLinkRequestMessage.setColumnNames(columnNames);
        // user
        if (netLinkRequestMessage.hasColumn("USER")) {
            // The account id is taken from USER only when that column exists.
            netLinkRequestMessage.setAccountId(netLinkRequestMessage.getDataElement("USER"));
        }
        // pin
        if (netLinkRequestMessage.hasColumn("PINENABLED")) {
            if (netLinkRequestMessage.hasColumn("PIN")) {
                netLinkRequestMessage.setPin(netLinkRequestMessage.getDataElement("PIN"));
            } else {
                netLinkRequestMessage.setPin("");
            }
            // The field is compared ignoring case, so "Y" and "y" enable PIN checking and anything
            // else disables it.
            netLinkRequestMessage.setPinEnabled(netLinkRequestMessage.getDataElement("PINENABLED").equalsIgnoreCase("Y"));
        } else {
            // When PINENABLED is absent, PIN checking defaults to on with an empty PIN.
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
            // The three calls run in this order before the balance getters are used. A
            // NetLinkException from any of them ends the action before any response data is set.
            LoginRequestToken loginRequestToken = createLoginRequestToken(netLinkRequestMessage);
            ValviZoUserToken authorizeUser = authorizeUser(loginRequestToken);
            performBalanceInquiry(loginRequestToken, authorizeUser);
            netLinkResponseMessage.setData(NetLinkMessageFactory.getBalance(getBalanceInUnits()));
            // The second setData call builds a balance message that includes the name of the
            // current purse.
            netLinkResponseMessage.setData(NetLinkMessageFactory.getBalanceMessage(getBalanceInUnits(), getPurseBalance().getPurseName()));
        }
    }

    private class DeductBalanceAction implements NetLinkAction {
        private static final long serialVersionUID = -7466636935449163839L;

        @Override
        public void perform(NetLinkMessage netLinkRequestMessage, NetLinkMessage netLinkResponseMessage)
                throws NetLinkException {
            try {
                // AMOUNT is in hundredths: "125" becomes 1.25. Text that does not parse as a float
                // becomes 0.
                float unitsAmount = Float.parseFloat(netLinkRequestMessage.getDataElement("AMOUNT"));
                netLinkRequestMessage.setDebitAmount(unitsAmount / 100);
            } catch (NumberFormatException nfx) {
                netLinkRequestMessage.setDebitAmount(0.0f);
            }
            // A zero, negative or unparseable amount skips the debit: the reply reports "0" and
            // the event is logged as a session timeout.
            if (netLinkRequestMessage.getDebitAmount() <= 0.0f) {
                netLinkResponseMessage.setData(NetLinkMessageFactory.getBalance("0"));
                addActivityMessage("session timeout for account " + netLinkRequestMessage.getAccountId());
            } else {
                // The transaction number is stored on the request first so that debit receives it
                // along with the amount.
                netLinkRequestMessage.setTranNo(netLinkRequestMessage.getDataElement("TRANNO"));

                try {
                    // If debit fails, the amount and account are logged at info level, with the
                    // stack trace only when debug is enabled. The exception is then rethrown
                    // without setting a reply.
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
                // After a successful debit, the reply carries the remaining balance in units.
                netLinkResponseMessage.setData(NetLinkMessageFactory.getBalance(getBalanceInUnits()));
            }

        }

    }

}
