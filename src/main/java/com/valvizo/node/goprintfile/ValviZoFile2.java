/*
 * Serializable pairing of file metadata with either raw bytes or a deprecated flag.
 */
package com.valvizo.node.goprintfile;

import java.io.Serializable;

public class ValviZoFile2 implements Serializable
{
    private static final long serialVersionUID = 6466548700263617669L;

    private ValviZoFileInfo2 fileInfo = null;
    private boolean deprecated;
    private byte[] fileData = null;

    /**
     * An entry built this way carries no data. The bytes constructor always sets deprecated to
     * false, so from the public constructors a deprecated entry never holds bytes.
     */
    public ValviZoFile2( ValviZoFileInfo2 fileInfo, boolean deprecated )
    {
        this( fileInfo, deprecated, null );
    }
    
    public ValviZoFile2( ValviZoFileInfo2 fileInfo, byte[] fileData )
    {
        this( fileInfo, false, fileData );
    }
    
    /**
     * Both public constructors route here, so every field is assigned in one place.
     */
    private ValviZoFile2( ValviZoFileInfo2 fileInfo, boolean deprecated, byte[] fileData )
    {
        this.fileInfo = fileInfo;
        this.deprecated = deprecated;
        this.fileData = fileData;
    }

    public ValviZoFileInfo2 getFileInfo()
    {
        return fileInfo;
    }

    public boolean isDeprecated()
    {
        return deprecated;
    }
    
    public byte[] getFileData()
    {
        return fileData;
    }
}
