package com.valvizo.connector.transerver.multiplan;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Class for ClientIDList complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClientIDList", propOrder = {
    "clientID"
})
public class ClientIDs {

    // Entries may be null because the element is nillable.
    @XmlElement(name = "ClientID", namespace = "http://www.zalberia.com/namespaces/netZcom", nillable = true)
    protected List<String> clientID;

    /**
     * Gets the value of the clientID property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the clientID property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getClientID().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getClientID() {
        // Created lazily on first access, so an empty result returns an empty live list rather
        // than null.
        if (clientID == null) {
            clientID = new ArrayList<String>();
        }
        return this.clientID;
    }

}
