/*
 * Holds the fields of a PurchasePrivilege XML request so JAXB can marshal it. Field access binds
 * each protected field straight to an element. The propOrder list fixes the order of the seven
 * elements: operator credentials, client authentication, privilege ID and slot, payment method,
 * then vendor. The getters and setters only read and assign the fields, so callers fill them
 * before marshalling and read them after unmarshalling.
 */
package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Because access is by field, every propOrder entry must match a field name, so renaming a field
 * without updating this list breaks the binding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "operatorLogin",
    "operatorPassword",
    "clientAuth",
    "privilegeID",
    "privilegeSlot",
    "paymentMethod",
    "vendorID"
})
@XmlRootElement(name = "PurchasePrivilege")
public class PurchasePrivilegeRequest {

    // The three string fields marked required=false may stay null, and JAXB then leaves their
    // elements out of the output.
    @XmlElement(name = "OperatorLogin", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String operatorLogin;
    @XmlElement(name = "OperatorPassword", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String operatorPassword;
    @XmlElement(name = "ClientAuth", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected ClientAuthentication clientAuth;
    // Integer and Short are boxed so that a field left null is omitted from the XML rather than
    // written as zero.
    @XmlElement(name = "PrivilegeID", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer privilegeID;
    @XmlElement(name = "PrivilegeSlot", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer privilegeSlot;
    @XmlElement(name = "PaymentMethod", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Short paymentMethod;
    @XmlElement(name = "VendorID", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String vendorID;

    
    public String getOperatorLogin() {
        return operatorLogin;
    }

    public void setOperatorLogin(String value) {
        this.operatorLogin = value;
    }

    public String getOperatorPassword() {
        return operatorPassword;
    }

    public void setOperatorPassword(String value) {
        this.operatorPassword = value;
    }

    public ClientAuthentication getClientAuth() {
        return clientAuth;
    }

    public void setClientAuth(ClientAuthentication value) {
        this.clientAuth = value;
    }

    public Integer getPrivilegeID() {
        return privilegeID;
    }

    public void setPrivilegeID(Integer value) {
        this.privilegeID = value;
    }

    public Integer getPrivilegeSlot() {
        return privilegeSlot;
    }

    public void setPrivilegeSlot(Integer value) {
        this.privilegeSlot = value;
    }

    public Short getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(Short value) {
        this.paymentMethod = value;
    }

    public String getVendorID() {
        return vendorID;
    }

    public void setVendorID(String value) {
        this.vendorID = value;
    }

}
