package com.valvizo.connector.transerver.multiplan;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfCustomField complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfCustomField">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="CustomField" type="{http://www.zalberia.com/namespaces/netZcom}CustomField_old" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfCustomField", propOrder = {
    "customField"
})
public class CustomFields {

    // Each list entry maps to one CustomField element in the netZcom namespace. Because the
    // element is nillable, an entry may be null, and it is then written with xsi:nil rather than
    // dropped.
    @XmlElement(name = "CustomField", namespace = "http://www.zalberia.com/namespaces/netZcom", nillable = true)
    protected List<CustomField> customField;

    /**
     * Gets the value of the customField property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the customField property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCustomField().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CustomField }
     * 
     * 
     */
    public List<CustomField> getCustomField() {
        // The list is created lazily. A freshly built or unmarshalled object with no CustomField
        // elements therefore returns an empty list here, never null.
        if (customField == null) {
            customField = new ArrayList<CustomField>();
        }
        // The live list is returned, so callers add or remove entries through it. No setter
        // exists.
        return this.customField;
    }

}
