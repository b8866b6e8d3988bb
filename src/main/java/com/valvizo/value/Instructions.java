/*
 * Data object for a named piece of instruction text with a stock flag that starts false. Each
 * setter passes the old and new value to the inherited setModified before assigning the field.
 */
package com.valvizo.value;

public class Instructions extends DataTransferObject 
{
    private static final long serialVersionUID = 433844551877749684L;

    private String instructions;
    private String name;
    private boolean stock = false;

    public String getInstructions() {
        return instructions;
    }
    public void setInstructions(String instructions) {
        setModified(this.instructions, instructions);
        this.instructions = instructions;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        setModified(this.name, name);
        this.name = name;
    }
    public boolean isStock() {
        return stock;
    }
    public void setStock(boolean stock) {
        setModified(this.stock, stock);
        this.stock = stock;
    }
}
