/*
 * Carries catalog details for one printer queue, given by print server key and queue number, plus
 * an optional location key, comment, model and resource links key. Both int keys start at -1 and
 * both Integer keys start at null. Setters call setModified with the old and new values first,
 * except setQueueNo, which assigns directly.
 */
package com.valvizo.value;

public class PrinterCatalog extends DataTransferObject
{
    private static final long serialVersionUID = 2564391036585263165L;

    private int printServerKey = -1;
	private int queueNo = -1;
	private Integer locationKey = null;
	private String comment;
	private String model;
	private Integer resourceLinksKey = null;

	public int getPrintServerKey() {
		return printServerKey;
	}

	public void setPrintServerKey(int printServerKey) {
		setModified(this.printServerKey, printServerKey);
		this.printServerKey = printServerKey;
	}

	public int getQueueNo() {
		return queueNo;
	}

	public void setQueueNo(int queueNo) {
		this.queueNo = queueNo;
	}

	public Integer getLocationKey() {
		return locationKey;
	}

	public void setLocationKey(Integer locationKey) {
		setModified(this.locationKey, locationKey);
		this.locationKey = locationKey;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		setModified(this.comment, comment);
		this.comment = comment;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		setModified(this.model, model);
		this.model = model;
	}

	public Integer getResourceLinksKey() {
		return resourceLinksKey;
	}

	public void setResourceLinksKey(Integer resourceLinksKey) {
		setModified(this.resourceLinksKey, resourceLinksKey);
		this.resourceLinksKey = resourceLinksKey;
	}

}
