package com.valvizo.connector.transerver.multiplan;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DeviceStatus complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DeviceStatus">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="AllowedOperations" type="{http://schemas.microsoft.com/2003/10/Serialization/Arrays}ArrayOfstring" minOccurs="0"/>
 *         &lt;element name="DeviceID" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="DeviceType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="status" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeviceStatus", propOrder = {
    "allowedOperations",
    "deviceID",
    "deviceType",
    "status"
})
public class DeviceStatus {

    // Each AllowedOperations element becomes one list entry. A missing element leaves the field
    // null, not empty, because there is no lazy initialisation here.
    @XmlElement(name = "AllowedOperations", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected List<String> allowedOperations;
    // DeviceID is an Integer so that an absent element yields null instead of 0.
    @XmlElement(name = "DeviceID", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer deviceID;
    @XmlElement(name = "DeviceType", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String deviceType;
    // This field has no @XmlElement, so it binds under field access as an element named "status"
    // with no explicit namespace. Its type is boxed, so it may be null.
    protected Integer status;

    /**
     * Gets the value of the allowedOperations property.
     * 
     * @return
     *     possible object is
     *     {@link List<String> }
     *     
     */
    public List<String> getAllowedOperations() {
        // Unlike the list getters in CustomFields and Departments, this can return null. Callers
        // must check before iterating.
        return allowedOperations;
    }

    /**
     * Sets the value of the allowedOperations property.
     * 
     * @param value
     *     allowed object is
     *     {@link List<String> }
     *     
     */
    public void setAllowedOperations(List<String> value) {
        // The given list reference is stored as-is, with no copy made.
        this.allowedOperations = value;
    }

    /**
     * Gets the value of the deviceID property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getDeviceID() {
        return deviceID;
    }

    /**
     * Sets the value of the deviceID property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setDeviceID(Integer value) {
        this.deviceID = value;
    }

    /**
     * Gets the value of the deviceType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Sets the value of the deviceType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDeviceType(String value) {
        this.deviceType = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getStatus() {
        // This returns null when no status element was present, so compare with care rather than
        // unboxing directly.
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setStatus(Integer value) {
        this.status = value;
    }

}
