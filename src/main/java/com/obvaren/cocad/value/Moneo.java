/*
 * Pairs a Moneo identifier with an offset, a length and a MoneoFormat, written to XML in the order
 * id, offset, len, type. Only the annotated getters are bound, because the access type is NONE.
 * The no-argument constructor, which JAXB needs, starts offset and length at 0 and format at
 * ASCII.
 */
package com.obvaren.cocad.value;

import com.obvaren.cocad.types.MoneoFormat;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * @brief Moneo identifiers structure
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder = {"identifier", "offset","length","format"})
public class Moneo {
	
	private String identifier;   /**< Identifier */
	private int offset;          /**< Offset */
	private int length;          /**< Length */
	private MoneoFormat format;  /**< Format */

	/**
         * @brief Moneo identifiers structure
         */
	public Moneo(String identifier, int offset, int length, MoneoFormat format) {
		this.identifier = identifier;
		this.offset = offset;
		this.length = length;
		this.format = format;
	}

	public Moneo() {
		this("0000000000", 0, 0, MoneoFormat.ASCII);
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	// The identifier is read and written as the element id.
	@XmlElement (name = "id")
	public String getIdentifier() {
		return identifier;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	@XmlElement
	public int getOffset() {
		return offset;
	}

	public void setLength(int length) {
		this.length = length;
	}

	@XmlElement (name = "len")
	public int getLength() {
		return length;
	}

	public void setFormat(MoneoFormat format) {
		this.format = format;
	}

	// The format travels under the element name type and as its XML token, so BINARY appears as
	// bin rather than BINARY.
	@XmlElement (name = "type")
	public MoneoFormat getFormat() {
		return format;
	}
}
