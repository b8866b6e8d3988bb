/*
 * Carries a department's code and name as a JAXB-bound record. Field access maps the two fields
 * straight onto the DepartmentCode and DepartmentName elements, in that order, and the getters and
 * setters only read and replace them.
 */
package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for netZcomDepartments complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "netZcomDepartments", propOrder = {"departmentCode", "departmentName"})
public class Department {

    // Neither element is required, so either field may still be null after unmarshalling.
    @XmlElement(name = "DepartmentCode", required = false)
    protected String departmentCode;
    @XmlElement(name = "DepartmentName", required = false)
    protected String departmentName;

    public String getDepartmentCode() {
        return departmentCode;
    }

    public void setDepartmentCode(String value) {
        this.departmentCode = value;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String value) {
        this.departmentName = value;
    }

}
