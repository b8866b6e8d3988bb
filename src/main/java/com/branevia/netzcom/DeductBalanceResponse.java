/*
 * Carries the Response returned for a DeductBalance call, bound by JAXB to the
 * DeductBalanceResponse root element with a single DeductBalanceResult child.
 */
package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "deductBalanceResult"
})
@XmlRootElement(name = "DeductBalanceResponse")
public class DeductBalanceResponse {

    // The XML name is capitalised while the field is not, and propOrder refers to the field name,
    // so a rename must change both.
    @XmlElement(name = "DeductBalanceResult", required = false)
    protected Response deductBalanceResult;

    public Response getDeductBalanceResult() {
        return deductBalanceResult;
    }

    public void setDeductBalanceResult(Response value) {
        this.deductBalanceResult = value;
    }

}
