/*
 * Binds a startup request XML document with a single comment element; the no-argument constructor
 * starts it empty so JAXB can instantiate it, and the setter lets unmarshalling fill it.
 */
package com.obvaren.cocad;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(value = XmlAccessType.NONE)
public class StartupRequest {
    
    private String comment;
    
    public StartupRequest(String comment) {
        this.comment = comment;
    }
    
    public StartupRequest() {
        this("");
    }
    
    public void setComment(String comment) {
        this.comment = comment;
    }
    
    @XmlElement
    public String getComment() {
        return comment;
    }
}
