/*
 * Immutable serializable pair of a file name and its store file type; both are set once in the
 * constructor, only read afterwards, and neither is checked for null.
 */
package com.valvizo.node.goprintfile;

import com.valvizo.types.ValviZoStoreFileType;

import java.io.Serializable;

public class ValviZoStoreFile implements Serializable {

	private static final long serialVersionUID = 7570496197153477560L;
	private String filename;
	private ValviZoStoreFileType fileType;

	public ValviZoStoreFile(String filename, ValviZoStoreFileType fileType) {
		this.filename = filename;
		this.fileType = fileType;
	}

	public String getFilename() {
		return filename;
	}

	public ValviZoStoreFileType getFileType() {
		return fileType;
	}
}
