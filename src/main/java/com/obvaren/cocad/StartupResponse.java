/*
 * Describes the XML reply to startup: a return code, a version string, a time value, a reboot
 * delay and a Beep element, written in propOrder order from the annotated getters. Callers start
 * from the no-argument defaults or the full constructor and set fields before marshalling.
 */
package com.obvaren.cocad;

import com.obvaren.cocad.value.Beep;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlAccessorType(value = XmlAccessType.NONE)
@XmlType(propOrder = {
    "returnCode",
    "version",
    "time",
    "rebootDelay",
    "beep"
})
public class StartupResponse {
    
    private int returnCode;
    
    private String version;
    
    private long time;
    
    private long rebootDelay;
    
    private Beep beep;
    
    public StartupResponse(
            int returnCode,
            String version,
            long time,
            long rebootDelay,
            Beep beep) {
        this.returnCode = returnCode;
        this.version = version;
        this.time = time;
        this.rebootDelay = rebootDelay;
        this.beep = beep;
    }
    
    // Defaults are return code 500, an empty version, zero time, zero reboot delay and a new Beep
    // per response.
    public StartupResponse() {
        this(500, "", 0, 0, new Beep());
    }
    
    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }
    
    @XmlElement(name = "ret_code")
    public int getReturnCode() {
        return returnCode;
    }
    
    public void setVersion(String version) {
        this.version = version;
    }
    
    @XmlElement
    public String getVersion() {
        return version;
    }
    
    public void setTime(long time) {
        this.time = time;
    }
    
    @XmlElement
    public long getTime() {
        return time;
    }
    
    public void setRebootDelay(long rebootDelay) {
        this.rebootDelay = rebootDelay;
    }
    
    // Written as delay_reboot; both this and time are longs passed through unchanged, with no unit
    // conversion here.
    @XmlElement(name = "delay_reboot")
    public long getRebootDelay() {
        return rebootDelay;
    }
    
    public void setBeep(Beep beep) {
        this.beep = beep;
    }
    
    @XmlElement
    public Beep getBeep() {
        return beep;
    }
}
