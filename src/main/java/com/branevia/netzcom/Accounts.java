package com.branevia.netzcom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfnetZcomAccount complex type: the accounts of one client.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfnetZcomAccount", propOrder = {"account"})
public class Accounts {

    // Each entry is written as one account element in the XML, and nil entries are allowed.
    @XmlElement(name = "netZcomAccount", nillable = true)
    protected List<Account> account;

    /**
     * Gets the value of the account property: the live list, created on first use.
     */
    public List<Account> getAccount() {
        // Callers add to the returned list directly, since there is no setter.
        if (account == null) {
            account = new ArrayList<Account>();
        }
        return this.account;
    }

}
