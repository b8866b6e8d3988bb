package com.valvizo.card.reader;

/**
 * Represents the state of a Danyl card reader ("Ready", "Value", etc.).
 */
public class DanylReaderState {
    /**
     * Numeric identifier for the state, unique among the constants below.
     */
    private final int id;

    private final String name;

    /**
     * Private so the constants below are the only instances, which lets callers compare states
     * with ==.
     */
    private DanylReaderState(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Returns the numeric id of this reader state value.
     * @return the numeric id of this reader state value
     */
    public int getId() {
        return this.id;
    }

    /**
     * Returns the name of this reader state value.
     * @return the name of this reader state value
     */
    public String getName() {
        return this.name;
    }

    /**
     * Ready is the idle state set on open and after eject; Value is set once a balance has been
     * read.
     */
    public static final DanylReaderState Ready = new DanylReaderState(1, "Ready");
    public static final DanylReaderState PreRead = new DanylReaderState(2, "Pre-read");
    public static final DanylReaderState Insert = new DanylReaderState(3, "Insert");
    public static final DanylReaderState Value = new DanylReaderState(4, "Value");
    public static final DanylReaderState Busy = new DanylReaderState(5, "Busy");
}
