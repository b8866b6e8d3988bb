/*
 * Serves copier requests that check an amount against an account balance and deduct a charge.
 * Reset notifications go to the base class's shared action. identifyPacket names a request's
 * fields by command, takes the account id from USER and sets the PIN state. The command actions
 * then read fields by those names. Both actions are inner classes that call the enclosing device's
 * login, balance and debit methods. Amounts arrive in hundredths and are divided by 100 before any
 * comparison or debit.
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
 * <p>
 * Class for processing NetLink Copier 7210 packets.
 *
 */
public class NetLinkCopier7210 extends NetLinkDevice implements Serializable {

    private static final long serialVersionUID = 2474363035164663734L;
    private static final Logger log = LoggerFactory.getLogger(NetLinkCopier7210.class);
    /**
     * Names of the twelve copy-count fields that DeductBalanceAction reads. They must match the
     * names that identifyPacket adds for DeductBalance.
     */
    private static final String NUMCOPIES01_FIELD = "NUMCOPIES01";
    private static final String NUMCOPIES02_FIELD = "NUMCOPIES02";
    private static final String NUMCOPIES03_FIELD = "NUMCOPIES03";
    private static final String NUMCOPIES04_FIELD = "NUMCOPIES04";
    private static final String NUMCOPIES05_FIELD = "NUMCOPIES05";
    private static final String NUMCOPIES06_FIELD = "NUMCOPIES06";
    private static final String NUMCOPIES07_FIELD = "NUMCOPIES07";
    private static final String NUMCOPIES08_FIELD = "NUMCOPIES08";
    private static final String NUMCOPIES09_FIELD = "NUMCOPIES09";
    private static final String NUMCOPIES10_FIELD = "NUMCOPIES10";
    private static final String NUMCOPIES11_FIELD = "NUMCOPIES11";
    private static final String NUMCOPIES12_FIELD = "NUMCOPIES12";

    /**
     * Instantiates a new NetLink Copier 7210 based on device configuration.
     *
     * @param configuration device configuration
     */
    public NetLinkCopier7210(NetLink configuration) {
        // Binds each of the three supported commands to its handler; this class registers no other
        // command.
        super(configuration);
        registerAction(NetLinkCommand.GetAuthorization, new GetAuthorizationAction());
        registerAction(NetLinkCommand.DeductBalance, new DeductBalanceAction());
        registerAction(NetLinkCommand.ResetNotification, new NetLinkDevice.ResetNotificationAction());
    }

    // Identify Packet Columns

    @Override
    protected void identifyPacket(NetLinkMessage netLinkRequestMessage) {
        // The list stays empty for ResetNotification and for any unexpected command, so those
        // requests get no named fields.
        List<String> columnNames = new ArrayList<>();
        if (netLinkRequestMessage.getCommand().equals(NetLinkCommand.GetAuthorization)) {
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
            columnNames.add("NUMCOPIES01");
            columnNames.add("NUMCOPIES02");
            columnNames.add("NUMCOPIES03");
            columnNames.add("NUMCOPIES04");
            columnNames.add("NUMCOPIES05");
            columnNames.add("NUMCOPIES06");
            columnNames.add("NUMCOPIES07");
            columnNames.add("NUMCOPIES08");
            columnNames.add("NUMCOPIES09");
            columnNames.add("NUMCOPIES10");
            columnNames.add("NUMCOPIES11");
            columnNames.add("NUMCOPIES12");
        } else if (!netLinkRequestMessage.getCommand().equals(NetLinkCommand.ResetNotification)) {
            log.debug("Unexpected NetLink Terminal command " + netLinkRequestMessage.getCommand().getKey() + " - "
                    + netLinkRequestMessage.getCommand().getName());
        }
        netLinkRequestMessage.setColumnNames(columnNames);
        // user
        if (netLinkRequestMessage.hasColumn("USER")) {
            // The account id is set only when a USER column exists; otherwise it is left
            // unchanged.
            netLinkRequestMessage.setAccountId(netLinkRequestMessage.getDataElement("USER"));
        }
        // pin
        if (netLinkRequestMessage.hasColumn("PINENABLED")) {
            if (netLinkRequestMessage.hasColumn("PIN")) {
                netLinkRequestMessage.setPin(netLinkRequestMessage.getDataElement("PIN"));
            } else {
                netLinkRequestMessage.setPin("");
            }
            // Only "Y" or "y" turns PIN checking on; any other value turns it off, though the PIN
            // text is still stored.
            netLinkRequestMessage.setPinEnabled(netLinkRequestMessage.getDataElement("PINENABLED").equalsIgnoreCase("Y"));
        } else {
            // With no PINENABLED column, PIN checking is forced on with an empty PIN.
            netLinkRequestMessage.setPinEnabled(true);
            netLinkRequestMessage.setPin("");
        }
    }

    // Command Handlers

    private class GetAuthorizationAction implements NetLinkAction {

        private static final long serialVersionUID = -6335600699765600626L;

        @Override
        public void perform(NetLinkMessage netLinkRequestMessage, NetLinkMessage netLinkResponseMessage)
                throws NetLinkException {
            // Login, authorization and balance inquiry run in this order before the balance
            // getters are read. A NetLinkException from any of them leaves the method before a
            // response is set.
            LoginRequestToken loginRequestToken = createLoginRequestToken(netLinkRequestMessage);
            ValviZoUserToken valviZoUserToken = authorizeUser(loginRequestToken);
            performBalanceInquiry(loginRequestToken, valviZoUserToken);

            String unit = netLinkRequestMessage.getDataElement("AMOUNT");
            // AMOUNT is in hundredths. For example, "250" becomes 2.5, and the balance must be at
            // least Price(2.5) for the request to be authorized.
            float requestingAuthForAmount = Float.parseFloat(unit) / 100;
            if (getCurrentBalance().greaterThanOrEqualTo(new Price(requestingAuthForAmount))) {
                netLinkResponseMessage.setData(NetLinkMessageFactory.getBalance(getBalanceInUnits()));
            } else {
                log.debug("denied authorization of " + requestingAuthForAmount + " for account " +
                        netLinkRequestMessage.getAccountId());
                // A shortfall turns the reply into a Negative packet that carries the
                // credit-limit-exceeded error instead of a balance.
                netLinkResponseMessage.setPacketType(NetLinkPacketType.Negative);
                netLinkResponseMessage.setData(NetLinkMessageFactory.getErrorMessage(NetLinkError.CredLimitExceed));
            }
        }
    }

    private class DeductBalanceAction implements NetLinkAction {

        private static final long serialVersionUID = 9218180460388468135L;

        @Override
        public void perform(NetLinkMessage netLinkRequestMessage, NetLinkMessage netLinkResponseMessage)
                throws NetLinkException {
            try {
                // For example, "175" gives a debit of 1.75. Unparseable text falls back to 0, so
                // it takes the no-charge branch below.
                float unitsAmount = Float.parseFloat(netLinkRequestMessage.getDataElement("AMOUNT"));
                netLinkRequestMessage.setDebitAmount(unitsAmount / 100);
            } catch (NumberFormatException nfx) {
                netLinkRequestMessage.setDebitAmount(0.0f);
            }
            // A zero or negative amount debits nothing: the reply reports a balance of "0" and the
            // event is logged as a session timeout.
            if (netLinkRequestMessage.getDebitAmount() <= 0.0f) {
                netLinkResponseMessage.setData(NetLinkMessageFactory.getBalance("0"));
                addActivityMessage("session timeout for account " + netLinkRequestMessage.getAccountId());
            } else {
                // The transaction number is stored on the request before debit, so the debit call
                // receives it together with the amount.
                netLinkRequestMessage.setTranNo(netLinkRequestMessage.getDataElement("TRANNO"));

                // read the number of copies fields; the values are not used
                netLinkRequestMessage.getDataElement(NUMCOPIES01_FIELD);
                netLinkRequestMessage.getDataElement(NUMCOPIES02_FIELD);
                netLinkRequestMessage.getDataElement(NUMCOPIES03_FIELD);
                netLinkRequestMessage.getDataElement(NUMCOPIES04_FIELD);
                netLinkRequestMessage.getDataElement(NUMCOPIES05_FIELD);
                netLinkRequestMessage.getDataElement(NUMCOPIES06_FIELD);
                netLinkRequestMessage.getDataElement(NUMCOPIES07_FIELD);
                netLinkRequestMessage.getDataElement(NUMCOPIES08_FIELD);
                netLinkRequestMessage.getDataElement(NUMCOPIES09_FIELD);
                netLinkRequestMessage.getDataElement(NUMCOPIES10_FIELD);
                netLinkRequestMessage.getDataElement(NUMCOPIES11_FIELD);
                netLinkRequestMessage.getDataElement(NUMCOPIES12_FIELD);

                try {
                    // On failure, the amount and account are logged at info level, with the stack
                    // trace only when debug is enabled. The exception is then rethrown, so no
                    // balance reply is set here.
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
