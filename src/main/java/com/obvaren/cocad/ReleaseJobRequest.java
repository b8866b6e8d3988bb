/*
 * Binds an XML request to release print jobs: an account string, a notify flag, a list of Option
 * elements and a list of job identifiers. Only the annotated getters are mapped, in propOrder
 * order, and each setter pairs with its getter so JAXB can fill the fields from a request.
 */
package com.obvaren.cocad;

import com.obvaren.cocad.value.Option;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlAccessorType(value = XmlAccessType.NONE)
@XmlType(propOrder = {
    "account",
    "notify",
    "options",
    "jobList"
})
public class ReleaseJobRequest {
    
    private String account;
    
    private boolean notify;
    
    private List<Option> options;
    
    private List<String> joblist;
    
    public ReleaseJobRequest(
            String account,
            boolean notify,
            List<Option> options,
            List<String> joblist) {
        this.account = account;
        this.notify = notify;
        this.options = options;
        this.joblist = joblist;
    }
    
    // JAXB needs this no-argument form; the empty ArrayLists mean an absent options or jobids
    // section leaves an empty list, not null.
    public ReleaseJobRequest() {
        this("", false, new ArrayList<>(), new ArrayList<>());
    }
    
    public void setAccount(String account) {
        this.account = account;
    }
    
    @XmlElement(name = "acc")
    public String getAccount() {
        return account;
    }
    
    public void setNotify(boolean notify) {
        this.notify = notify;
    }
    
    @XmlElement(name = "notified")
    public boolean getNotify() {
        return notify;
    }
    
    public void setOptions(List<Option> options) {
        this.options = options;
    }
    
    @XmlElement
    public List<Option> getOptions() {
        return options;
    }
    
    public void setJobList(List<String> joblist) {
        this.joblist = joblist;
    }
    
    // Each job identifier is a separate jobids element; the getter returns the live list, so
    // callers that modify it change the request.
    @XmlElement(name = "jobids", required = false)
    public List<String> getJobList() {
        return joblist;
    }
}
