/*
 * Result of a file upload PUT, a success flag and a note, bound only through the annotated getters
 * and marshalled with note before success as propOrder sets.
 */
package com.valvizo.connector.client.eprintit.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement
@XmlType(propOrder = {"note", "success"})
public class UploadFilePutResponse {
	private boolean success;
    private String note;
    
    // Arguments come note first, the reverse of the field order.
    public UploadFilePutResponse(String note, boolean success)
    {
        this.success = success;
        this.note = note;
    }

    public UploadFilePutResponse()
    {
        // Defaults to a failed upload with no note.
        this(null, false);
    }

    @XmlElement
    public boolean getSuccess()
    {
        return success;
    }
    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    @XmlElement
    public String getNote()
    {
        return note;
    }

    public void setNote(String note)
    {
        this.note = note;
    }
}
