/*
 * JAXB binding for the HRecordList type: a sequence of HRecord string elements collected into one
 * list.
 */
package com.valvizo.connector.transerver.multiplan;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HRecordList", propOrder = {
    "hRecord"
})
public class History {

    // Because the element is nillable, an HRecord marked xsi:nil unmarshals to a null entry in the
    // list.
    @XmlElement(name = "HRecord", namespace = "http://www.zalberia.com/namespaces/netZcom", nillable = true)
    protected List<String> hRecord;


    // Creates the list on first call and returns the live list itself, so callers add or remove
    // records through it; the class has no setter.
    public List<String> getHRecord() {
        if (hRecord == null) {
            hRecord = new ArrayList<String>();
        }
        return this.hRecord;
    }

}
