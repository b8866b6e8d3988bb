/**
 * Sets this package's default XML namespace and makes its JAXB elements namespace-qualified by
 * default.
 */
@XmlSchema(namespace = "http://www.zalberia.com/namespaces/netZcom", elementFormDefault = XmlNsForm.QUALIFIED)
package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
