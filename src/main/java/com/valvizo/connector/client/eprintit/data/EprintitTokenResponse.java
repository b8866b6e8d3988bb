package com.valvizo.connector.client.eprintit.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The reply to an ePRINTit token request; the access token is sent as the Bearer credential.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement
public class EprintitTokenResponse {
    /**
     * Only this element is mapped. A null or empty value is never stored as the client's token.
     */
    private String access_token;

    @XmlElement
    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
