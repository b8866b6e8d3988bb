/*
 * Serializable metadata used by ValviZoFile2. All three fields are set only in the constructor,
 * with no checks or setters, so any of them may be null. The stored Date and type references are
 * returned directly.
 */
package com.valvizo.node.goprintfile;

import com.valvizo.types.ValviZoStoreFileType;

import java.io.Serializable;
import java.util.Date;

/**
 * Like ValviZoFileInfo but also records the store file type.
 */
public class ValviZoFileInfo2 implements Serializable
{
    private static final long serialVersionUID = 7298137822392659323L;

    private String filename;
    private ValviZoStoreFileType fileType;
    private Date lastModifiedDate;

    public ValviZoFileInfo2( String filename, ValviZoStoreFileType fileType, Date lastModifiedDate )
    {
        this.filename = filename;
        this.fileType = fileType;
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getFilename()
    {
        return filename;
    }

    public ValviZoStoreFileType getFileType()
    {
        return fileType;
    }

    public Date getLastModifiedDate()
    {
        return lastModifiedDate;
    }
}
