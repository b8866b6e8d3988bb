/*
 * Describes one device as the netZcomDevice XML type, carrying its type, numeric ID, name and a
 * nested DeviceStatus; JAXB reads and writes the fields directly, in the order listed in
 * propOrder.
 */
package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "netZcomDevice", propOrder = {
    "deviceType",
    "deviceID",
    "deviceName",
    "deviceStatus"
})
public class Device {

    @XmlElement(name = "DeviceType", required = false)
    protected String deviceType;
    // No required flag is set, and the JAXB default is false, so the ID element may also be
    // missing and then unmarshals as null.
    @XmlElement(name = "ID")
    protected Integer deviceID;
    @XmlElement(name = "Name", required = false)
    protected String deviceName;
    // Unlike its siblings, this element keeps a lower-case name, so the XML must say deviceStatus,
    // not DeviceStatus.
    @XmlElement(name = "deviceStatus", required = false)
    protected DeviceStatus deviceStatus;

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String value) {
        this.deviceType = value;
    }

    public Integer getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(Integer value) {
        this.deviceID = value;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String value) {
        this.deviceName = value;
    }

    public DeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(DeviceStatus value) {
        this.deviceStatus = value;
    }

}
