package com.valvizo.connector.transerver.multiplan;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Class for DepartmentsList complex type.
 *
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(name = "DepartmentsList", propOrder = {
    "department"
})
public class ClientDepartments {

    // Access type NONE means only annotated fields are bound, so an unannotated field added here
    // is never serialized; nillable allows nil entries, which arrive as null items in the list.
    @XmlElement(name = "Department", namespace = "http://www.zalberia.com/namespaces/netZcom", nillable = true)
    protected List<String> department;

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
     * {@link String }
     *
     *
     */
    public List<String> getDepartment() {
        // Created lazily so callers never receive null; an absent element and an empty list
        // therefore look the same.
        if (department == null) {
            department = new ArrayList<String>();
        }
        return this.department;
    }

}
