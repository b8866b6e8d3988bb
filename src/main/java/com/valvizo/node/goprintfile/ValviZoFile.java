/*
 * Serializable pairing of a file's name and modified date with its raw bytes. The constructor
 * stores both references as given and the getters return them, so the byte array is shared with
 * callers.
 */
package com.valvizo.node.goprintfile;

import java.io.Serializable;

public class ValviZoFile implements Serializable
{
    private static final long serialVersionUID = -7911572938331931765L;

    private ValviZoFileInfo fileInfo = null;
    private byte[] fileData = null;

    public ValviZoFile( ValviZoFileInfo fileInfo, byte[] fileData )
    {
        this.fileInfo = fileInfo;
        this.fileData = fileData;
    }

    public ValviZoFileInfo getFileInfo()
    {
        return fileInfo;
    }

    public byte[] getFileData()
    {
        return fileData;
    }

}
