/*
 * Holds the connection and account settings for one Account of this kind: server, port, TLS flag,
 * timeout, customer number, terminal ID, bill type, offline flag and card-present override. Each
 * setter passes the current and the new value to the inherited setModified, and only then assigns
 * the field. The constructor sets the entity type, and no setter in this class changes it again.
 */
package com.valvizo.value;

import com.valvizo.types.EntityType;

public class Heartland extends Account
{
    private static final long serialVersionUID = 4092041293973932362L;

    private String server;
    /**
     * Until a setter runs, the defaults are port 21793, TLS on, timeout 20, bill type 0 and
     * offline transactions off. Server, terminal ID and card-present override start null, and
     * customer number starts at 0.
     */
    private int port = 21793;
    private boolean isTLS = true;
    private int timeout = 20;
    private int customerNo;
    private String terminalID;
    private int billType = 0;
    private boolean allowOffline = false;
    private String cardPresentOverride;

    public Heartland() {
        setEntityType( EntityType.CBORDCSXMLEntity );
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        // setModified receives the old value first, so it must run before the assignment. Swapping
        // the two lines would hand it the new value twice. Every setter in this class keeps this
        // order.
        setModified( this.server, server );
        this.server = server;
    }

    public int getPort() {
        return port;
    }
    
    public void setPort(int port) {
        setModified( this.port, port );
        this.port = port;
  }
    public boolean isTLS() {
        return isTLS;
    }

    public void setTLS(boolean isTLS) {
        setModified( this.isTLS, isTLS );
        this.isTLS = isTLS;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        setModified( this.timeout, timeout );
        this.timeout = timeout;
    }

    public int getCustomerNo() {
        return customerNo;
    }

    public void setCustomerNo(int customerNo) {
        setModified( this.customerNo, customerNo );
        this.customerNo = customerNo;
    }

    public String getTerminalID() {
        return terminalID;
    }

    public void setTerminalID(String terminalID) {
        setModified( this.terminalID, terminalID );
        this.terminalID = terminalID;
    }

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        setModified( this.billType, billType );
        this.billType = billType;
    }

    /**
     * @return the allowOffline
     */
    public boolean isAllowOfflineTrans() {
        return allowOffline;
    }

    /**
     * @param allowOffline
     *            the allowOffline to set
     */
    public void setAllowOfflineTrans(boolean allowOffline) {
        // The field is called allowOffline, but bean-style introspection sees it as the property
        // allowOfflineTrans, through this accessor pair.
        setModified( this.allowOffline, allowOffline );
        this.allowOffline = allowOffline;
    }

    /**
     * @return the cardPresentOverride
     */
    public String getCardPresentOverride() {
        return cardPresentOverride;
    }

    /**
     * @param cardPresentOverride
     *            the cardPresentOverride to set
     */
    public void setCardPresentOverride(String cardPresentOverride) {
        setModified( this.cardPresentOverride, cardPresentOverride );
        this.cardPresentOverride = cardPresentOverride;
    }

}
