package com.valvizo.connector.transerver.multiplan;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for the ArrayOfnetZcomAccount complex type: the accounts of one client.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfnetZcomAccount", propOrder = {"account"})
public class Accounts {

    // Each netZcomAccount element in the netZcom namespace becomes one entry, and nillable lets a
    // null entry appear as an xsi:nil element.
    @XmlElement(name = "netZcomAccount", namespace = "http://www.zalberia.com/namespaces/netZcom", nillable = true)
    protected List<Account> account;

    /**
     * Returns the live list, created on first use.
     */
    public List<Account> getAccount() {
        // Callers add through this list, as MultiplanController.execute does, so it must never
        // return null.
        if (account == null) {
            account = new ArrayList<Account>();
        }
        return this.account;
    }
}
