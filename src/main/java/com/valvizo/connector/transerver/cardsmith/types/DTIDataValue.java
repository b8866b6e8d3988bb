/*
 * Pairs a value with the data element it belongs to; readValue builds one from raw text through
 * the parser chosen for that element, and format turns it back into text using the element's data
 * type and maximum length.
 */
package com.valvizo.connector.transerver.cardsmith.types;

public class DTIDataValue<V> {

    private V value;
    private DTIDataElement element;

    public DTIDataValue(DTIDataElement element, V value) {
        this.element = element;
        this.value = value;
    }

    /**
     * Resolves the element by numeric id and throws IllegalArgumentException when findElement
     * returns null, so this path never leaves a null element.
     */
    public DTIDataValue(int fieldId, V value) {
        this.element = DTIDataElement.findElement(fieldId);
        if (this.element == null) {
            throw new IllegalArgumentException("The data element with an id of " + fieldId + " has not been defined");
        }
        this.value = value;
    }

    public static DTIDataValue<?> readValue(DTIDataElement element, String value) {
        return DTIParser.getInstance(element).parse(value);
    }

    public static DTIDataValue<?> readValue(int fieldId, String value) {
        DTIDataElement element = DTIDataElement.findElement(fieldId);
        if (element == null) {
            throw new IllegalArgumentException("The data element with an id of " + fieldId + " has not been defined");
        }

        return DTIDataValue.readValue(element, value);
    }

    public String format() {
        return element.getDTIDataType().format(value, element.getMaxLen());
    }

    public void setValue(V value) {
        this.value = value;
    }

    public V getValue() {
        return this.value;
    }

    public DTIDataElement getDTIDataElement() {
        return this.element;
    }
}
