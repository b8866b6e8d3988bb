package com.obvaren.cocad.value;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * @brief beep definition
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder = {"frequency", "duration", "repetitions"})
public class Beep {

    // Fields carry no annotations; with XmlAccessType.NONE only the annotated getters are mapped,
    // as freq, dur and rep.
    private int frequency;          /**< beep frequency */
    private int duration;           /**< beep duration */
    private int repetitions;        /**< beep repetitions (number) */

    /**
     * @param frequency beep frequency
     * @param duration beep duration
     * @param repetitions beep repetitions
     */
    public Beep(int frequency, int duration, int repetitions) {
        this.frequency = frequency;
        this.duration = duration;
        this.repetitions = repetitions;
    }

    /**
     * Default constructor
     */
    public Beep() {
        // Default beep: 800 for frequency, 500 for duration, 3 repetitions; JAXB uses this no-arg
        // constructor when it reads XML, so absent elements keep these values.
        this(800, 500, 3);
    }

    /**
     * Set frequency
     * @param frequency frequency value
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    /**
     * Get frequency
     * @return frequency value
     */
    @XmlElement (name = "freq")
    public int getFrequency() {
        return frequency;
    }

    /**
     * Set duration
     * @param duration duration value
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Get duration
     * @return duration value
     */
    @XmlElement (name = "dur")
    public int getDuration() {
        return duration;
    }

    /**
     * Set repetitions (number)
     * @param repetitions repetitions value
     */
    public void setRepetitions(int repetitions) {
        this.repetitions = repetitions;
    }

    /**
     * Get repetitions (number)
     * @return repetitions value
     */
    @XmlElement (name = "rep")
    public int getRepetitions() {
        return repetitions;
    }
}
