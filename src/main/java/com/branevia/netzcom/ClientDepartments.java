/*
 * Holds a repeated Department element as a list of strings. With NONE access, JAXB binds only the
 * annotated field.
 */
package com.branevia.netzcom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.NONE)
@XmlType(name = "DepartmentsList", propOrder = {
    "department"
})
public class ClientDepartments {

    @XmlElement(name = "Department", nillable = true)
    protected List<String> department;

    // Creates the list on the first call, so it never returns null. Changes to the returned list
    // alter this object.
    public List<String> getDepartment() {
        if (department == null) {
            department = new ArrayList<String>();
        }
        return this.department;
    }

}
