/*
 * Reports the state of a device as the DeviceStatus XML type: the operations it currently allows,
 * its ID and type, and a numeric status code.
 */
package com.branevia.netzcom;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeviceStatus", propOrder = {
    "allowedOperations",
    "deviceID",
    "deviceType",
    "status"
})
public class DeviceStatus {

    // Each allowed operation is written as its own repeated AllowedOperations element, and a null
    // list writes none.
    @XmlElement(name = "AllowedOperations", required = false)
    protected List<String> allowedOperations;
    @XmlElement(name = "DeviceID")
    protected Integer deviceID;
    @XmlElement(name = "DeviceType", required = false)
    protected String deviceType;
    // Without @XmlElement, field access still maps this field, to an element named status after
    // the field itself.
    protected Integer status;

    public List<String> getAllowedOperations() {
        return allowedOperations;
    }

    public void setAllowedOperations(List<String> value) {
        this.allowedOperations = value;
    }

    public Integer getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(Integer value) {
        this.deviceID = value;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String value) {
        this.deviceType = value;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer value) {
        this.status = value;
    }

}
