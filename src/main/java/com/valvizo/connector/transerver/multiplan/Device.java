package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for netZcomDevice complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="netZcomDevice">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="DeviceType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ID" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="Name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="deviceStatus" type="{http://www.zalberia.com/namespaces/netZcom}DeviceStatus" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "netZcomDevice", propOrder = {
    "deviceType",
    "deviceID",
    "deviceName",
    "deviceStatus"
})
public class Device {

    // The propOrder above fixes the wire order as DeviceType, ID, Name, deviceStatus. Reordering
    // fields does not change that, but renaming a field requires updating propOrder.
    @XmlElement(name = "DeviceType", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String deviceType;
    // ID has no namespace attribute, unlike its siblings. It therefore binds to the default
    // namespace for this type instead of the explicit netZcom one. It is boxed, so it can be null
    // even though the schema's int is required.
    @XmlElement(name = "ID")
    protected Integer deviceID;
    // Name is stored in deviceName. The XML element name and the Java name differ, so match on the
    // element name when tracing payloads.
    @XmlElement(name = "Name", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String deviceName;
    // This is the nested status object. It is null when the element is absent, so callers must
    // null-check it before reading the status code or the allowed operations.
    @XmlElement(name = "deviceStatus", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected DeviceStatus deviceStatus;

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
     * Gets the value of the deviceID property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getDeviceID() {
        // Null is possible here if the ID element was missing, despite the schema marking it as
        // mandatory.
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
     * Gets the value of the deviceName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Sets the value of the deviceName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDeviceName(String value) {
        this.deviceName = value;
    }

    /**
     * Gets the value of the deviceStatus property.
     * 
     * @return
     *     possible object is
     *     {@link DeviceStatus }
     *     
     */
    public DeviceStatus getDeviceStatus() {
        // This returns null when no deviceStatus element was sent.
        return deviceStatus;
    }

    /**
     * Sets the value of the deviceStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link DeviceStatus }
     *     
     */
    public void setDeviceStatus(DeviceStatus value) {
        this.deviceStatus = value;
    }

}
