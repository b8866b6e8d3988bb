/*
 * Holds one setting as five strings: section, name, value, type and description. Each has a getter
 * and a setter, and the setter passes the old and the new value to setModified before storing.
 */
package com.valvizo.value;

/**
 * A named setting value within a section.
 */
public class Param extends DataTransferObject {
    private static final long serialVersionUID = 4473656064435802874L;

    private String section;
    private String name;
    private String value;
    /**
     * The type is free text, and nothing here checks the value against it. All five fields start
     * null.
     */
    private String type;
    private String description;

    public String getSection() { return section; }
    public void setSection(String section) {
        setModified(this.section, section);
        this.section = section;
    }
    public String getName() { return name; }
    public void setName(String name) {
        setModified(this.name, name);
        this.name = name;
    }
    public String getValue() { return value; }
    public void setValue(String value) {
        setModified(this.value, value);
        this.value = value;
    }
    public String getType() { return type; }
    public void setType(String type) {
        setModified(this.type, type);
        this.type = type;
    }
    public String getDescription() { return description; }
    public void setDescription(String description) {
        setModified(this.description, description);
        this.description = description;
    }
}
