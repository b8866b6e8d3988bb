/*
 * One decoded value together with its tag, the attribute ID attached to it, and any embedded
 * bytes.
 */
package com.valvizo.pagecount.pclxl.tags;

public class Nugget {
    public final PCLXLTag tag;
    public final Object value;
    public int attr = 0;
    public byte[] dataArray = null;

    public Nugget(PCLXLTag tag, Object value) {
        this.tag = tag;
        this.value = value;
    }

    @Override
    public String toString() {
        return ("attr:" + attr + ' ' + tag + '=' + value);
    }
}
