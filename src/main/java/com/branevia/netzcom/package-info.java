/**
 * Local elements bound in this package are read and written without a namespace.
 */
@XmlSchema(elementFormDefault = XmlNsForm.UNQUALIFIED)
package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
