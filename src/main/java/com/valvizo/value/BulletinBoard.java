package com.valvizo.value;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Domain Object class for BulletinBoards
 * 
 */
public class BulletinBoard extends DataTransferObject implements Serializable {
	/**
	 * Kept fixed so serialized bulletin boards stay readable.
	 */
	private static final long serialVersionUID = 829344656879909085L;
	
	/** The name of the bulletin board */
    private String name;
	/** If the bulletin board is active */
    private boolean active;
	/** The start date/time of the bulletin board */
    private Timestamp startDateTime;
	/** The end date/time of the bulletin board */
    private Timestamp endDateTime;
	/** The content the bulletin board conveys */
    private String content;
    /** Class constructor */
	public BulletinBoard() {
	}
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		setModified(this.name, name);
		this.name = name;
	}
	
	/**
	 * @return the active
	 */
	public boolean isActive() {
		// Inactive by default.
		return active;
	}
	
	/**
	 * @param active the active to set
	 */
	public void setActive(boolean active) {
		setModified(this.active, active);
		this.active = active;
	}
	
	/**
	 * @return the startDateTime
	 */
	public Timestamp getStartDateTime() {
		return startDateTime;
	}
	
	/**
	 * @param startDateTime the startDateTime to set
	 */
	public void setStartDateTime(Timestamp startDateTime) {
		// No check ties the start to the end; either may be null, and the end may come before the
		// start.
		setModified(this.startDateTime, startDateTime);
		this.startDateTime = startDateTime;
	}
	
	/**
	 * @return the endDateTime
	 */
	public Timestamp getEndDateTime() {
		return endDateTime;
	}
	
	/**
	 * @param endDateTime the endDateTime to set
	 */
	public void setEndDateTime(Timestamp endDateTime) {
		setModified(this.endDateTime, endDateTime);
		this.endDateTime = endDateTime;
	}
	
	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}
	
	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		setModified(this.content, content);
		this.content = content;
	}
}
