/**
 * Puts this package's JAXB-mapped XML elements, nested child elements included, in this namespace.
 */
@XmlSchema(namespace = "http://types.secureLink.pelmelin.com", elementFormDefault = XmlNsForm.QUALIFIED)
package com.pelmelin.securelink.types;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
