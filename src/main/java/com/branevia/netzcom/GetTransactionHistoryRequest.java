/*
 * Asks for transaction history with a Request, an optional date range and paging values, written
 * in the order request, DTfrom, DTto, PageSize, PagesToSkip. All five elements are optional, so
 * any of them may be null after unmarshalling, and each is left out on output when null.
 */
package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "request",
    "dTfrom",
    "dTto",
    "pageSize",
    "pagesToSkip"
})
@XmlRootElement(name = "GetTransactionHistory")
public class GetTransactionHistoryRequest {

    @XmlElement(name = "request", required = false)
    protected Request request;
    // propOrder names the Java fields dTfrom and dTto, not the XML names DTfrom and DTto, and it
    // must match the fields exactly or the JAXB context fails to build.
    @XmlElement(name = "DTfrom", required = false)
    protected XMLGregorianCalendar dTfrom;
    @XmlElement(name = "DTto", required = false)
    protected XMLGregorianCalendar dTto;
    // These values are only carried here: this class does not check that they are positive or that
    // DTfrom comes before DTto.
    @XmlElement(name = "PageSize", required = false)
    protected Integer pageSize;
    @XmlElement(name = "PagesToSkip", required = false)
    protected Integer pagesToSkip;

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request value) {
        this.request = value;
    }

    public XMLGregorianCalendar getDTfrom() {
        return dTfrom;
    }

    public void setDTfrom(XMLGregorianCalendar value) {
        this.dTfrom = value;
    }

    public XMLGregorianCalendar getDTto() {
        return dTto;
    }

    public void setDTto(XMLGregorianCalendar value) {
        this.dTto = value;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer value) {
        this.pageSize = value;
    }

    public Integer getPagesToSkip() {
        return pagesToSkip;
    }

    public void setPagesToSkip(Integer value) {
        this.pagesToSkip = value;
    }

}
