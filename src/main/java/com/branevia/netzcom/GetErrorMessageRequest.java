/*
 * Asks for the text of an error by sending a Request, an error code and a language code,
 * marshalled in that order under the GetErrorMessage root element.
 */
package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "request",
    "errorCode",
    "languageCode"
})
@XmlRootElement(name = "GetErrorMessage")
public class GetErrorMessageRequest {

    @XmlElement(name = "request", required = false)
    protected Request request;
    // Holds a code such as the ERR_ constants in Enumerations, for example 13 for
    // ERR_CARD_EXPIRED; nothing here checks that the code is known.
    @XmlElement(name = "errorCode")
    protected Integer errorCode;
    // An Integer with no required flag, so it may be null, and then no languageCode element is
    // written.
    @XmlElement(name = "languageCode")
    protected Integer languageCode;

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer value) {
        this.errorCode = value;
    }

    public Integer getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(Integer value) {
        this.languageCode = value;
    }

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request value) {
        this.request = value;
    }

}
