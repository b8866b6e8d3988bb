/*
 * Holds one job record for XML exchange: its identifier, user, price, charge flag, title, time and
 * page counts. Because the access type is NONE, only the annotated getters become elements, and
 * propOrder fixes their order from jobid to duplex. Several of them use short names such as
 * userid, charge_u and pages_nb. The no-argument constructor, which JAXB needs to unmarshal, fills
 * in empty strings, zeros and false.
 */
package com.obvaren.cocad.value;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder = {"identifier", "price","user","charge","title","time","monochrome","colour","size","duplex"})
public class Job {
	
	private String identifier; /**< job id */
	private int price;         /**< job price */
	private String user;       /**< job user id */
	private boolean charge;	   /**< charge */
	private String title;      /**< job title */
	private long time;         /**< time */
	private int monochrome;	   /**< number of pages printed in monochrome mode */
	private int colour;	   /**< number of pages printed in colour mode */
	// Size is stored apart from monochrome and colour, and nothing here keeps it equal to their
	// sum, so callers must set all three.
	private int size;	   /**< number of pages */
	private boolean duplex;	   /**< duplex */

	public Job(String identifier, int price, String user, boolean charge, String title, long time, int monochrome, int colour, int size, boolean duplex) {
		this.identifier = identifier;
		this.price = price;
		this.user = user;
		this.charge = charge;
		this.title = title;
		this.time = time;
		this.monochrome = monochrome;
		this.colour = colour;
		this.size = size;
		this.duplex = duplex;
	}

	public Job() {
		// Empty strings rather than null keep the jobid, userid and title elements present when a
		// default Job is marshalled.
		this("", 0, "", false, "", 0, 0, 0, 0, false);
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	@XmlElement (name = "jobid")
	public String getIdentifier() {
		return identifier;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	@XmlElement
	public int getPrice() {
		return price;
	}

	public void setUser(String user) {
		this.user = user;
	}

	@XmlElement (name = "userid")
	public String getUser() {
		return user;
	}

	public void setCharge(boolean charge) {
		this.charge = charge;
	}

	// The flag is read and written as charge_u, not charge, so XML on either side must use that
	// name.
	@XmlElement (name = "charge_u")
	public boolean isCharge() {
		return charge;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@XmlElement
	public String getTitle() {
		return title;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@XmlElement
	public long getTime() {
		return time;
	}

	public void setMonochrome(int monochrome) {
		this.monochrome = monochrome;
	}

	@XmlElement (name = "pages_nb")
	public int getMonochrome() {
		return monochrome;
	}

	public void setColour(int colour) {
		this.colour = colour;
	}

	@XmlElement (name = "pages_col")
	public int getColour() {
		return colour;
	}

	public void setSize(int size) {
		this.size = size;
	}

	@XmlElement
	public int getSize() {
		return size;
	}

	public void setDuplex(boolean duplex) {
		this.duplex = duplex;
	}

	// This boolean getter uses the get prefix instead of is; the explicit @XmlElement still binds
	// it, with setDuplex, as the duplex element.
	@XmlElement
	public boolean getDuplex() {
		return duplex;
	}
}
