/*
 * Holds one labelled URL and the key of the ResourceLinks group it belongs to; setters report old
 * and new values to setModified before storing.
 */
package com.valvizo.value;

/**
 * One labelled URL of a ResourceLinks group.
 */
public class ResourceLink extends DataTransferObject {
    private static final long serialVersionUID = -740368676386831615L;

    /**
     * Refers to the group by key only; it is 0 until set, and nothing here checks that the group
     * exists.
     */
    private int resourceLinksKey;
    private String label;
    private String url;

    public int getResourceLinksKey() { return resourceLinksKey; }
    public void setResourceLinksKey(int resourceLinksKey) {
        setModified(this.resourceLinksKey, resourceLinksKey);
        this.resourceLinksKey = resourceLinksKey;
    }
    public String getLabel() { return label; }
    public void setLabel(String label) {
        setModified(this.label, label);
        this.label = label;
    }
    public String getUrl() { return url; }
    public void setUrl(String url) {
        setModified(this.url, url);
        this.url = url;
    }
}
