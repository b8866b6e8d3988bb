package com.obvaren.cocad.value;

import com.obvaren.cocad.types.CopyFormat;
import com.obvaren.cocad.types.InkType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * @brief copier counters definition
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
@XmlType
public class CopierCounters {

    private CopyFormat format;      /**< copy format @see CopyFormat*/
    private InkType ink;            /**< ink type @see InkType*/
    private int counter;            /**< counter value*/
    private boolean duplex;         /**< duplex (double-side) counter*/


    /**
     * @param format Copy format
     * @param ink Ink type
     * @param counter Counter value
     * @param duplex duplex (double-side) counter
     */
    public CopierCounters(CopyFormat format, InkType ink, int counter, boolean duplex) {
        this.format = format;
        this.ink = ink;
        this.counter = counter;
        this.duplex = duplex;
    }

    /**
     * Default constructor
     */
    public CopierCounters() {
        // No-arg form used by JAXB: DEFAULT format, ANY ink, counter 0, not duplex; missing XML
        // elements keep these values.
        this(CopyFormat.DEFAULT, InkType.ANY, 0, false);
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
     * Set Counter
     * @param counter Counter value
     */
    public void setCounter(int counter) {
        this.counter = counter;
    }

    /**
     * Get Counter
     * @return Counter value
     */
    @XmlElement (name = "ctr")
    public int getCounter() {
        return counter;
    }

    /**
     * Set Duplex (double-side counter)
     * @param duplex duplex value
     */
    public void setDuplex(boolean duplex) {
        this.duplex = duplex;
    }

    /**
     * Get Duplex (double-side counter)
     * @return duplex value
     */
    @XmlElement
    public boolean isDuplex() {
        return duplex;
    }

}
