/*
 * Holds the name and header text of a resource link group; ResourceLink rows point back to it
 * through resourceLinksKey, and setters report changes to setModified.
 */
package com.valvizo.value;

/**
 * A named group of resource links shown under a header.
 */
public class ResourceLinks extends DataTransferObject {
    private static final long serialVersionUID = 6812570433121890797L;

    private String name;
    private String header;

    public String getName() { return name; }
    public void setName(String name) {
        setModified(this.name, name);
        this.name = name;
    }
    public String getHeader() { return header; }
    public void setHeader(String header) {
        setModified(this.header, header);
        this.header = header;
    }
}
