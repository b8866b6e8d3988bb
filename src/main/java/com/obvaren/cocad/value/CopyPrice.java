package com.obvaren.cocad.value;

import com.obvaren.cocad.types.CopyFormat;
import com.obvaren.cocad.types.InkType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * @brief copy price definition
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
@XmlType (propOrder = {"format", "ink", "price", "access","duplex"})
public class CopyPrice {
    private CopyFormat format;      /**< copy format @see CopyFormat*/
    private InkType ink;            /**< ink type @see InkType*/
    private int price;              /**< price*/
    // Unlike CopierCounters, duplex here is an int, not a boolean, and access has no field
    // comment.
    private boolean access;
    private int duplex;


    /**
     * Constructor
     * @param format Copy format
     * @param ink Ink type
     */
    public CopyPrice(CopyFormat format, InkType ink, int price, boolean access, int duplex) {
        // The propOrder fixes the XML element order as format, ink, price, access, duplex; a
        // renamed getter must be renamed there too.
        this.format = format;
        this.ink = ink;
        this.price = price;
        this.access = access;
        this.duplex = duplex;
    }

    public CopyPrice() {
        // Defaults: DEFAULT format, ANY ink, price 0, no access, duplex 0; JAXB starts from these
        // when it reads XML.
        this(CopyFormat.DEFAULT, InkType.ANY, 0 , false,0);
    }

    /**
     * Set Format
     * @param format format value
     */
    public void setFormat(CopyFormat format) {
        this.format = format;
    }

    /**
     * Get Format
     * @return format value
     */
    @XmlElement
    public CopyFormat getFormat() {
        return format;
    }

    /**
     * Set Ink type
     * @param ink Ink type
     */
    public void setInk(InkType ink) {
        this.ink = ink;
    }

    /**
     * Get Ink type
     * @return Ink type
     */
    @XmlElement
    public InkType getInk() {
        return ink;
    }

    /**
     * Set Price
     * @param price price value
     */
    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * Get Price
     * @return price value
     */
    @XmlElement
    public int getPrice() {
        return price;
    }

    /**
     * Set access
     * @param access access value
     */
    public void setAccess(boolean access) {
        this.access = access;
    }

    /**
     * Get access
     * @return access value
     */
    @XmlElement
    public boolean isAccess() {
        return access;
    }

    public void setDuplex(int duplex) {
        this.duplex = duplex;
    }

    @XmlElement
    public int getDuplex() {
        return duplex;
    }
}
