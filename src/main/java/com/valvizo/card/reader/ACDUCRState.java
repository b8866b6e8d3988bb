package com.valvizo.card.reader;

/**
 * Represents the state of an ACD UCR card reader as reported by its status messages.
 */
public class ACDUCRState {
    private final int id;

    private final String name;

    /**
     * Private, so only the three constants below exist and states can be compared with ==, as the
     * readers do.
     */
    private ACDUCRState(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Unknown until the reader first reports; Ready when no card is in; CardIn while a card is
     * inserted.
     */
    public static final ACDUCRState Unknown = new ACDUCRState(0, "Unknown");
    public static final ACDUCRState Ready = new ACDUCRState(1, "Ready");
    public static final ACDUCRState CardIn = new ACDUCRState(2, "Card In");
}
