package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for the ReleasePrintJobsResponse element.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ReleasePrintJobsResult" type="{http://tempuri.org/}response" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "releasePrintJobsResult" })
@XmlRootElement(name = "ReleasePrintJobsResponse")
public class ReleasePrintJobsResponse {

	// The result is typed as Response, the schema's "response" type, not StatusResponse as in the
	// purchase reply. It may be null when the element is absent.
	@XmlElement(name = "ReleasePrintJobsResult")
	protected Response releasePrintJobsResult;

	/**
	 * Gets the value of the releasePrintJobsResult property.
	 * 
	 * @return possible object is {@link Response }
	 * 
	 */
	public Response getReleasePrintJobsResult() {
		return releasePrintJobsResult;
	}

	/**
	 * Sets the value of the releasePrintJobsResult property.
	 * 
	 * @param value
	 *            allowed object is {@link Response }
	 * 
	 */
	public void setReleasePrintJobsResult(Response value) {
		this.releasePrintJobsResult = value;
	}

}
