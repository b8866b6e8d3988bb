package com.branevia.netzcom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for HRecordList complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HRecordList", propOrder = {"hRecord"})
public class History {

    // Because nillable is true, a null entry in the list is written as an element marked xsi:nil
    // instead of being dropped, so the list positions are kept on the wire.
    @XmlElement(name = "HRecord", nillable = true)
    protected List<String> hRecord;

    /**
     * Gets the value of the hRecord property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the hRecord property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getHRecord().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getHRecord() {
        // The list is created lazily so callers never get null; an absent or empty HRecordList and
        // a freshly built object both yield an empty mutable list.
        if (hRecord == null) {
            hRecord = new ArrayList<String>();
        }
        return this.hRecord;
    }

}
