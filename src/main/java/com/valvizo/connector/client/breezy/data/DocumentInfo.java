package com.valvizo.connector.client.breezy.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A Breezy document as the agent needs it: its processing state, friendly name, release code and
 * the e-mail of the user who sent it.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "document")
public class DocumentInfo {
	/**
	 * With XmlAccessType.NONE only the annotated getters are bound, so a new property needs
	 * XmlElement on its getter or it stays null.
	 */
	private DocumentState document_state;
	private String friendly_name;
	private String release_code;
	private String user_email;

	/** The state of a document, e.g. "Completed" once it is ready to print. */
	@XmlAccessorType(XmlAccessType.NONE)
	public static class DocumentState {
		private String name;

		/**
		 * Only the state's name is mapped; other fields of the state are ignored.
		 */
		@XmlElement(name = "name")
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Element names must match the response keys exactly, underscores included.
	 */
	@XmlElement(name = "document_state")
	public DocumentState getDocument_state() {
		return document_state;
	}

	public void setDocument_state(DocumentState document_state) {
		this.document_state = document_state;
	}

	@XmlElement(name = "friendly_name")
	public String getFriendly_name() {
		return friendly_name;
	}

	public void setFriendly_name(String friendly_name) {
		this.friendly_name = friendly_name;
	}

	@XmlElement(name = "release_code")
	public String getRelease_code() {
		return release_code;
	}

	public void setRelease_code(String release_code) {
		this.release_code = release_code;
	}

	@XmlElement(name = "user_email")
	public String getUser_email() {
		return user_email;
	}

	public void setUser_email(String user_email) {
		this.user_email = user_email;
	}
}
