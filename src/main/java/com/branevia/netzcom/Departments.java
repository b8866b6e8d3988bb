package com.branevia.netzcom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Departments complex type.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(name = "Departments", propOrder = {"department"})
public class Departments {

    // With XmlAccessType.NONE only annotated members bind, so this list is the only mapped
    // content.
    @XmlElement(name = "netZcomDepartments", nillable = true)
    protected List<Department> department;

    /**
     * Gets the value of the department property: the live list, created on first use.
     */
    public List<Department> getDepartment() {
        // The list is created on first use and returned live; add to it directly.
        if (department == null) {
            department = new ArrayList<Department>();
        }
        return this.department;
    }

}
