package com.evrirex.sgml;

/**
 * An attribute as written in a tag: its name, its value (Tag.NO_VAL when it has none) and the
 * offsets of the name and value within the tag text (-1 for the value of a valueless attribute).
 */
public class RealAttribute {

    private final String value;
    private final int nameStart;
    private final int valueStart;
    private final int valueEnd;

    public RealAttribute(String name, String value, int nameStart, int valueStart, int valueEnd) {
        this.value = value;
        this.nameStart = nameStart;
        this.valueStart = valueStart;
        this.valueEnd = valueEnd;
    }

    public String getValue() {
        return value;
    }

    public int getNameStart() {
        return nameStart;
    }

    public int getValueStart() {
        return valueStart;
    }

    public int getValueEnd() {
        return valueEnd;
    }
}
