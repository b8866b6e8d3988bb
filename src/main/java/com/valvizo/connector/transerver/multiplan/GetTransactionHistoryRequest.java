/*
 * JAXB binding for the GetTransactionHistory root element. It carries a Request, two
 * XMLGregorianCalendar values and two Integer values, each bound directly by field. propOrder
 * fixes the child order as request, DTfrom, DTto, PageSize, PagesToSkip, whatever order the
 * setters were called in. Each setter only replaces its own field, so callers may fill them in any
 * sequence before marshalling.
 */
package com.valvizo.connector.transerver.multiplan;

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

    @XmlElement(name = "request", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Request request;
    // propOrder lists the Java field names, such as dTfrom, not the XML names, such as DTfrom.
    // Renaming a field without updating propOrder makes JAXB reject the class when its context is
    // built.
    @XmlElement(name = "DTfrom", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected XMLGregorianCalendar dTfrom;
    @XmlElement(name = "DTto", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected XMLGregorianCalendar dTto;
    // These are boxed Integer rather than int, so a caller can leave them unset. A null produces
    // no PageSize or PagesToSkip element at all, whereas an int field would always emit a number,
    // 0 by default.
    @XmlElement(name = "PageSize", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer pageSize;
    @XmlElement(name = "PagesToSkip", namespace = "http://www.zalberia.com/namespaces/netZcom")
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
