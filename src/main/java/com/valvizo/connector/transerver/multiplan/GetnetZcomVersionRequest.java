/*
 * JAXB binding for an empty GetnetZcomVersion root element; marshalling an instance yields just
 * that element with no children or attributes.
 */
package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
@XmlRootElement(name = "GetnetZcomVersion")
public class GetnetZcomVersionRequest {


}
