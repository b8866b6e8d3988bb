/*
 * Serializable value holding a filename and last-modified date, set only in the constructor, with
 * no setters. The Date object itself is stored and returned, so a caller's changes to it show
 * here.
 */
package com.valvizo.node.goprintfile;

import java.io.Serializable;
import java.util.Date;

public class ValviZoFileInfo implements Serializable
{
    private static final long serialVersionUID = 2519741721707425325L;

    private String filename;
    private Date lastModifiedDate;

    public ValviZoFileInfo( String filename, Date lastModifiedDate )
    {
        this.filename = filename;
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getFilename()
    {
        return filename;
    }

    public Date getLastModifiedDate()
    {
        return lastModifiedDate;
    }
}
