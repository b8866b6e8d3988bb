/*
 * Pairs a search name type with a name value and a machine value. Equality, hashing and toString
 * use only the type and the name value.
 */
package com.valvizo.value;

import com.valvizo.types.SearchNameType;

import java.util.Objects;

public class NameSelection extends DataTransferObject {

	private static final long serialVersionUID = -6208275945927370153L;

	public NameSelection(){}
    public NameSelection(SearchNameType nameType, String nameValue, String machineValue){
        this.nameType = nameType;
        this.nameValue = nameValue;
        this.machineValue = machineValue;
    }

    private SearchNameType nameType;
    private String nameValue;
    private String machineValue;

    /**
     * Two selections with the same type and name value are equal even when their machine values
     * differ, so a HashSet keeps only one of them. The instanceof check also accepts subclasses.
     */
    @Override
    public boolean equals(Object that) {
        if(this == that) return true;
        if(that instanceof NameSelection){
            NameSelection other = (NameSelection) that;
            return Objects.equals(nameType, other.nameType) && Objects.equals(nameValue, other.nameValue);
        }
        return false;
    }
    @Override
    public int hashCode() {
        // Combined hash of nameType and nameValue; either may be null.
        return Objects.hash(nameType, nameValue);
    }

    public SearchNameType getNameType() {
        return nameType;
    }
    /**
     * These setters do not call setModified, unlike the other classes shown here. Changing
     * nameType or nameValue changes hashCode, so set them before the object goes into a hash-based
     * collection.
     */
    public void setNameType(SearchNameType nameType) {
        this.nameType = nameType;
    }
    public String getNameValue() {
        return nameValue;
    }
    public void setNameValue(String nameValue) {
        this.nameValue = nameValue;
    }
    public String getMachineValue() {
        return machineValue;
    }
    public void setMachineValue(String machineValue) {
        this.machineValue = machineValue;
    }

    /**
     * The machine value is left out of the text.
     */
    @Override
    public String toString() {
        return "NameSelection{" +
                "nameType=" + nameType +
                ", nameValue='" + nameValue + '\'' +
                '}';
    }
}
