package com.valvizo.connector.transerver.multiplan;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Departments complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Departments">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="netZcomDepartments" type="{http://www.zalberia.com/namespaces/netZcom}netZcomDepartments" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(name = "Departments", propOrder = {
    "department"
})
public class Departments {

    // Access type NONE means only annotated members are bound. This field is the only one bound,
    // and each entry is a netZcomDepartments element, which may be nil.
    @XmlElement(name = "netZcomDepartments", namespace = "http://www.zalberia.com/namespaces/netZcom", nillable = true)
    protected List<Department> department;

    /**
     * Gets the value of the department property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the department property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDepartment().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Department }
     * 
     * 
     */
    public List<Department> getDepartment() {
        // Lazy creation means callers get an empty list, never null, when no netZcomDepartments
        // elements were present.
        if (department == null) {
            department = new ArrayList<Department>();
        }
        // The internal list is returned directly. Changes to it are reflected on the next marshal.
        return this.department;
    }

}
