/*
 * Holds the repeated ClientID elements of a client ID list as strings, which JAXB fills through
 * the field.
 */
package com.branevia.netzcom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClientIDList", propOrder = {
    "clientID"
})
public class ClientIDs {

    @XmlElement(name = "ClientID", nillable = true)
    protected List<String> clientID;

    // Lazily creates an empty list, so callers add IDs to it directly, since the class has no
    // setter.
    public List<String> getClientID() {
        if (clientID == null) {
            clientID = new ArrayList<String>();
        }
        return this.clientID;
    }

}
