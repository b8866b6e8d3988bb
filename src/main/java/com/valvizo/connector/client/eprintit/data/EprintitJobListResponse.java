/*
 * Holds the result of a job-list call: a success flag, an error code and message, a list of
 * EprintJobInfo entries and a paging string. XmlAccessType.NONE binds only what is annotated, so
 * each element maps through its @XmlElement getter and matching setter, never through the fields
 * directly. The no-argument constructor, which JAXB needs for unmarshalling, starts from success
 * false and error code 0.
 */
package com.valvizo.connector.client.eprintit.data;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement
public class EprintitJobListResponse {
    private Boolean success;
    private Integer errorCode;
    private String errorMessage;
    private List<EprintJobInfo> data;
    /**
     * Paging details are kept as one unparsed string.
     */
    private String paging;

    public EprintitJobListResponse(Boolean success, Integer errorCode, String errorMessage, List<EprintJobInfo> data, String paging){
        this.success = success;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.data = data;
        this.paging = paging;
    }

    public EprintitJobListResponse(){
        // Unmarshalling calls setters only for elements present in the input, so absent ones keep
        // these defaults.
        this(false, 0, null, null, null);
    }

    @XmlElement
    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    @XmlElement
    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    @XmlElement
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @XmlElement
    public List<EprintJobInfo> getData() {
        return data;
    }

    public void setData(List<EprintJobInfo> data) {
        this.data = data;
    }

    @XmlElement
    public String getPaging() {
        return paging;
    }

    public void setPaging(String paging) {
        this.paging = paging;
    }
    

}
