/*
 * Wraps the reply to a PurchasePrivilege call: JAXB binds the single PurchasePrivilegeResult
 * element to a StatusResponse field, and the getter and setter only read and replace it.
 */
package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "purchasePrivilegeResult"
})
@XmlRootElement(name = "PurchasePrivilegeResponse")
public class PurchasePrivilegeResponse {

    // Stays null when the reply carries no result element, so callers must check it before use.
    @XmlElement(name = "PurchasePrivilegeResult", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected StatusResponse purchasePrivilegeResult;

    public StatusResponse getPurchasePrivilegeResult() {
        return purchasePrivilegeResult;
    }

    public void setPurchasePrivilegeResult(StatusResponse value) {
        this.purchasePrivilegeResult = value;
    }

}
