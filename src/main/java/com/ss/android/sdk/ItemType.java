/*
 * Enum that gives each item kind a fixed int. fromValue scans all the constants for a match, so
 * numbers such as 0 or 2 give null and callers must handle that.
 */
package com.ss.android.sdk;

/**
 * Kind of media item, with the number it is stored and sent under.
 */
public enum ItemType {
    ESSAY(1),
    IMAGE(3),
    ARTICLE(4),
    ACTIVITY(5);

    private final int value;

    ItemType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for an unknown number.
     */
    public static ItemType fromValue(int value) {
        for (ItemType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
