package com.valvizo.imagecache;

import java.io.Serializable;
import java.util.Calendar;

/**
 * An image fetched by the ImageServer, kept in the ImageCache with its content type and the time
 * it was fetched.
 */
public class CachedImage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String contentType;
	/**
	 * The setters and getters share the array and the Calendar themselves, so a caller who changes
	 * them changes the cached entry.
	 */
	private byte[] image;
	private Calendar date;

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}
}
